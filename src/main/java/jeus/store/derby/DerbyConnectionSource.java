/*
 * Connection source that backs the JDBC store with an embedded Derby database in the directory
 * named by the Derby config, and shuts that database down when the data source is closed.
 */
package jeus.store.derby;

import java.io.File;

import javax.sql.DataSource;

import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.platform.DerbyPlatform;
import jeus.store.jdbc.source.DataSourceConnectionSource;

public final class DerbyConnectionSource extends DataSourceConnectionSource {
	protected final DataSource createDataSource(JDBCStoreConfig config)  throws Exception{
		// The cast requires a DerbyStoreConfig; making the path absolute means a relative base-dir
		// resolves against the working directory.
		File dbDir = new File(((DerbyStoreConfig) config).getBaseDir());
		return DerbyPlatform.getEmbeddedDataSource(dbDir.getAbsolutePath());
	}

	protected final void closeDataSource(DataSource dataSource) {
		DerbyPlatform.shutdownEmbeddedDataSource(dataSource);
	}

	public String toString() {
		return "DerbyConnectionSource[base-dir=" + ((DerbyStoreConfig) config).getBaseDir() + "]";
	}
}
