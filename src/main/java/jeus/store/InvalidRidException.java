/*
 * Store exception with a reason and, optionally, a rid; getRid returns null after the reason-only
 * constructor.
 */
package jeus.store;

public final class InvalidRidException extends StoreException {
	private StoreRid rid;
	
	public InvalidRidException(StoreRid rid, String reason) {
		super(reason);
		this.rid = rid;
	}
	
	public InvalidRidException(String reason) {
		super(reason);
	}
	
	public StoreRid getRid() {
		return rid;
	}
}
