/*
 * Thrown by AbstractStore.checkNotYetOpened, which close calls, when the store is not opened.
 */
package jeus.store;

public class NotYetOpenedStoreException extends StoreException {
	public NotYetOpenedStoreException() {}
	
	public NotYetOpenedStoreException(String reason) {
		super(reason);
	}
}
