/*
 * Record id type for the dbm store; it adds no fields or methods.
 */
package jeus.store.dbm;

import jeus.store.StoreRid;

public class DBMStoreRid implements StoreRid {
}
