/*
 * Store exception that carries the duplicated connection id but no message.
 */
package jeus.store;

public final class DuplicatedStoreConnectionIdException extends StoreException {
	private final String id;
	
	public DuplicatedStoreConnectionIdException(String id) {
		this.id = id;
	}
	
	/** 중복으로 지정된 connection id를 반환합니다. */
	public String getId() {
		return id;
	}
}
