/*
 * Store configuration for the dbm type; it accepts only property names that begin with the
 * jeus.store.dbm. prefix.
 */
package jeus.store.dbm;

import jeus.store.StoreConfig;

public class DBMConfig extends StoreConfig {
	public static final String PROPERTY_PREFIX = "jeus.store.dbm.";

	public DBMConfig(String name) {
		super(name);
	}

	protected boolean accept(String name) {
		return name.startsWith(PROPERTY_PREFIX);
	}
}
