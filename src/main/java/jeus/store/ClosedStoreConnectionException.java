/*
 * Store exception subtype with only a default constructor and no message.
 */
package jeus.store;

public class ClosedStoreConnectionException extends StoreException {

}
