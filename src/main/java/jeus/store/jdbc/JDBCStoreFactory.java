/*
 * Makes JDBC stores. createStoreConfig returns a config named after the store. createStore checks
 * the config's type, builds the store through the overridable createStoreInternal, then opens it
 * with the config before returning it.
 */
package jeus.store.jdbc;

import jeus.store.InvalidConfigTypeException;
import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreException;
import jeus.store.StoreFactory;

/**
 * Store factory class of {@link JDBCStore}.
 */
public class JDBCStoreFactory extends StoreFactory {
	@Override
	public StoreConfig createStoreConfig(String storeName) throws StoreException {
		return new JDBCStoreConfig(storeName);
	}

	@Override
	public Store createStore(StoreConfig config) throws StoreException {
		// Any other config type, such as a journal store config, is rejected before a store is
		// built.
		if (!(config instanceof JDBCStoreConfig)) {
			throw new InvalidConfigTypeException("Expected type is jeus.store.jdbc.JDBCStoreConfig");
		}
		Store store = createStoreInternal(config);
		store.open(config);

		return store;
	}

	protected Store createStoreInternal(StoreConfig config) throws StoreException {
		return new JDBCStore(config.getName());
	}
}
