/*
 * Connection id type for the dbm store; it declares no fields or methods of its own.
 */
package jeus.store.dbm;

import jeus.store.StoreConnectionId;

public class DBMStoreConnectionId implements StoreConnectionId {
}
