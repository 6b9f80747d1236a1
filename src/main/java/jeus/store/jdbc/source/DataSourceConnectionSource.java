/*
 * Obtains connections from a DataSource looked up in JNDI when the store opens. openInternal
 * stores the DataSource and getConnection delegates to it. createDataSource and closeDataSource
 * are hooks that subclasses can replace.
 */
package jeus.store.jdbc.source;

import java.sql.Connection;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import jeus.store.jdbc.AbstractConnectionSource;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;

public class DataSourceConnectionSource extends AbstractConnectionSource {
	protected DataSource dataSource;

	public DataSourceConnectionSource() {
	}

	public DataSource getDataSource() {
		return dataSource;
	}
	
	@Override
    protected final void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception {
		// openInternal is final, so subclasses change how the DataSource is obtained only through
		// createDataSource.
		this.dataSource = createDataSource(config);
    }

	protected DataSource createDataSource(JDBCStoreConfig config) throws Exception {
	    // The config itself serves as the JNDI environment, and the context is closed in finally
	    // whether or not the lookup succeeds.
	    InitialContext ctx = new InitialContext(config);
	    try {
	        return (DataSource)ctx.lookup(config.getJndiBindingName());
	    } finally {
	        ctx.close();
	    }
    }

	@Override
	protected Connection getConnection() throws Exception {
		return dataSource.getConnection();
	}

	public void close() {
		closeDataSource(dataSource);
	}
	
	/**
	 * No-op by default; close passes the DataSource here so a subclass can release it.
	 */
	protected void closeDataSource(DataSource dataSource) {}

	@Override
	public String toString() {
		return "DataSourceConnectionSource[jndi-binding-name=" + config.getJndiBindingName() + ", data-source=" + dataSource.toString()
		        + "]";
	}
}
