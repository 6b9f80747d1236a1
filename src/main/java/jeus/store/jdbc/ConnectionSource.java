package jeus.store.jdbc;

import java.sql.Connection;

/**
 * The <code>ConnectionSource</code> provides and manages JDBC connections.
 *
 */
public interface ConnectionSource {
    // public --------------------------------------------------------------------------------------

    public void open(JDBCStore store, JDBCStoreConfig config) throws Exception;

    /**
     * Obtains <code>DatabasePlatform</code>.
     * @return DatabasePlatform
     */
    public DatabasePlatform getDatabasePlatform();
    
    /**
     * Obtains a JDBC <code>Connection</code> from this <code>ConnectionSource</code>.
     * The client should call <code>closeConnection(Connection, boolean)</code> to release the connection.
     * @return JDBC Connection
     * @throws Exception SQLException is thrown if the connection can not created due to 
     *                   JDBC level issues.
     */
    public Connection getConnection(boolean forBatch) throws Exception;
    
    /**
     * Returns the used <code>Connection</code> to this <code>ConnectionSource</code>.
     * @param conn The Connection to be released. 
     */
    public void closeConnection(Connection conn, boolean forBatch);
    
    /**
     * Closes this connection source.
     */
    public void close();

}
