/*
 * Store exception subtype that carries only a reason message.
 */
package jeus.store;

public class AlreadyExistsStoreException extends StoreException {

	public AlreadyExistsStoreException(String reason) {
		super(reason);
	}

}
