/*
 * Thrown by AbstractStore.open when the store is opened or started.
 */
package jeus.store;

public class AlreadyOpenedStoreException extends StoreException {
	public AlreadyOpenedStoreException() {}
	
	public AlreadyOpenedStoreException(String reason) {
		super(reason);
	}
}
