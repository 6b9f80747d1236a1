/*
 * Store exception that is built from either a reason message or a wrapped cause.
 */
package jeus.store;

public class StoreConnectionIdException extends StoreException {
	public StoreConnectionIdException(String reason) {
		super(reason);
	}
	
	public StoreConnectionIdException(Throwable cause) {
		super(cause);
	}
}
