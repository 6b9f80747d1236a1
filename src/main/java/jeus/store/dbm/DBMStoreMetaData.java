/*
 * Metadata for the dbm store that reports nothing: name, description, version and provider are
 * null, both version numbers are 0, and each batch support check returns false, so every batch
 * capability reads as absent.
 */
package jeus.store.dbm;

import jeus.store.StoreMetaData;

public class DBMStoreMetaData implements StoreMetaData {
	public String getStoreName() {
		// dummy
		return null;
	}

	public String getStoreDescription() {
		// dummy
		return null;
	}

	public String getStoreVersion() {
		// dummy
		return null;
	}

	public int getStoreMajorVersion() {
		// dummy
		return 0;
	}

	public int getStoreMinorVersion() {
		// dummy
		return 0;
	}

	public String getStoreProviderName() {
		// dummy
		return null;
	}

	public boolean supportsBatchInsert() {
		// dummy
		return false;
	}

	public boolean supportsBatchUpdate() {
		// dummy
		return false;
	}

	public boolean supportsBatchDelete() {
		// dummy
		return false;
	}
}
