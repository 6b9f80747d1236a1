/*
 * Base connection source that records the store and config, lets a subclass open its underlying
 * connections, then looks up a database platform by the configured vendor and initializes it.
 * Platform setup borrows a connection back through this same source, so the subclass must be able
 * to hand out connections once openInternal returns. Batch and non-batch requests share one path
 * here: the forBatch flag is ignored, null connections are skipped on release, and SQL errors on
 * close are logged instead of thrown.
 */
package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public abstract class AbstractConnectionSource implements ConnectionSource {
    // constants -----------------------------------------------------------------------------------
    protected static JeusLogger  logger = LogUtils.getLogger(ConnectionSource.class);

    // attributes ----------------------------------------------------------------------------------
    protected JDBCStore store;
    protected JDBCStoreConfig config;

    protected DatabasePlatform platform;

    // Public --------------------------------------------------------------------------------------
    
    public final void open(JDBCStore store, JDBCStoreConfig config) throws Exception {
        this.store = store;
        this.config = config;
        openInternal(store, config);
        // Must run after openInternal, because platform init calls getConnection on this source to
        // read driver metadata.
        createDatabasePlatform();
    }
    
    protected abstract void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception;
    
    private void createDatabasePlatform() throws Exception {
        platform = DatabasePlatformFactory.findPlatform(config.getVendor());
        platform.init(this);
    }

    @Override
    public DatabasePlatform getDatabasePlatform() {
        return platform;
    }

    @Override
    public Connection getConnection(boolean forBatch) throws Exception {
        return getConnection();
    }
    
    protected abstract Connection getConnection() throws Exception;

    @Override
    public void closeConnection(Connection conn, boolean forBatch) {
        if (conn == null)
            return;
        
        closeConnection(conn);
    }
    
    protected void closeConnection(Connection conn) {
        try {
            // The inner finally makes close run even if setAutoCommit throws; an error from either
            // call is logged and not passed to the caller.
            try {
                conn.setAutoCommit(false);
            } finally {
                conn.close();
            }
        } catch (SQLException e) {
            if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL))
                logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
        }
    }

}
