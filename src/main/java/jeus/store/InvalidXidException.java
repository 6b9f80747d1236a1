/*
 * Store exception that holds the given Xid but carries no message.
 */
package jeus.store;

import javax.transaction.xa.Xid;

public final class InvalidXidException extends StoreException {
	private final Xid xid;
	
	public InvalidXidException(Xid xid) {
		this.xid = xid;
	}
	
	public Xid getXid() {
		return xid;
	}
}
