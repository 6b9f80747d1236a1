/*
 * Factory that creates Derby configs. To create a store, it sets the given config's vendor to
 * derby and its connection source to the Derby class name, then returns a plain JDBCStore with the
 * config's name.
 */
package jeus.store.derby;

import jeus.store.Store;
import jeus.store.StoreConfig;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreFactory;

public class DerbyStoreFactory extends JDBCStoreFactory {
	public StoreConfig createStoreConfig(String name) throws StoreException {
		return new DerbyStoreConfig(name);
	}

	/**
	 * The config must be a JDBCStoreConfig or the casts fail; it is changed in place, so the
	 * caller's object keeps these settings afterwards.
	 */
	protected final Store createStoreInternal(StoreConfig config) throws StoreException {
		((JDBCStoreConfig) config).setVendor("derby");
		((JDBCStoreConfig) config).setConnectionSource(DerbyConnectionSource.class.getName());
		return new JDBCStore(config.getName());
	}
}
