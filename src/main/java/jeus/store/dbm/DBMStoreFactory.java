/*
 * Factory for the dbm store whose two creation methods both throw UnsupportedOperationException,
 * so neither a config nor a store can be obtained through it.
 */
package jeus.store.dbm;

import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreException;
import jeus.store.StoreFactory;

public class DBMStoreFactory extends StoreFactory {
	public StoreConfig createStoreConfig(String name) throws StoreException {
		throw new UnsupportedOperationException();
	}

	public Store createStore(StoreConfig config) throws StoreException {
		throw new UnsupportedOperationException();
	}
}
