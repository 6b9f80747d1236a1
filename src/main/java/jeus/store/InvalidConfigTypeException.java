/*
 * Store exception subtype that is created either without a message or with a reason.
 */
package jeus.store;

public class InvalidConfigTypeException extends StoreException {
	public InvalidConfigTypeException() {}
	
	public InvalidConfigTypeException(String reason) {
		super(reason);
	}
}
