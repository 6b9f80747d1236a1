/*
 * Thrown by open, start and close in AbstractStore once the store is closed.
 */
package jeus.store;

public class ClosedStoreException extends StoreException {
	public ClosedStoreException() {}
	
	public ClosedStoreException(String reason) {
		super(reason);
	}
}
