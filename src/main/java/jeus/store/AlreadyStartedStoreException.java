/*
 * Thrown by AbstractStore.start when the store is already started.
 */
package jeus.store;

public class AlreadyStartedStoreException extends StoreException {
	public AlreadyStartedStoreException() {
	}
	
	public AlreadyStartedStoreException(String reason) {
		super(reason);
	}
}
