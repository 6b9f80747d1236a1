/*
 * Thrown by AbstractStore.checkNotYetStarted when the status is not started.
 */
package jeus.store;

public class NotYetStartedStoreException extends StoreException {
	public NotYetStartedStoreException() {
	}
	
	public NotYetStartedStoreException(String reason) {
		super(reason);
	}
}
