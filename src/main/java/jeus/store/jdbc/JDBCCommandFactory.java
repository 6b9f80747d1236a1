/*
 * Base factory for the commands a JDBC store runs against one table, capturing the store, its
 * platform, the config and the table name at construction. Check, drop and truncate commands are
 * built here for every store; subclasses supply the schema, dump, recover, insert, delete, batched
 * delete, update and read commands.
 */
package jeus.store.jdbc;

import java.nio.ByteBuffer;

import jeus.store.StoreDumpListener;
import jeus.store.StoreRid;
import jeus.store.jdbc.command.CheckCommand;
import jeus.store.jdbc.command.DropCommand;
import jeus.store.jdbc.command.TruncateCommand;

/**
 * The <code>JDBCCommandFactory</code> creates <code>JDBCCommand</code>s.
 *
 */
public abstract class JDBCCommandFactory {
    // attributes ----------------------------------------------------------------------------------
    protected final JDBCStore store;
    protected final DatabasePlatform platform;
    protected final JDBCStoreConfig config;
    protected final String tableName;
    
    // constructors --------------------------------------------------------------------------------
    protected JDBCCommandFactory(JDBCStore store, JDBCStoreConfig config) {
        this.store = store;
        // Read once at construction, so the store must already return its platform when the
        // factory is created; a later change in the store is not seen here.
        this.platform = store.getDatabasePlatform();
        this.config = config;
        // Taken from the config once and then served unchanged by getTableName.
        this.tableName = config.getTableName();
    }
    
    // public --------------------------------------------------------------------------------------
    public String getTableName() {
        return tableName;
    }
    
    public final CheckCommand getCheckCommand() {
        // Only the check command is given the platform, unlike drop and truncate.
        return new CheckCommand(store, this, platform);
    }
    
    public final DropCommand getDropCommand() {
        return new DropCommand(store, this);
    }
    
    public final TruncateCommand getTruncateCommand() {
        return new TruncateCommand(store, this);
    }
    
    public abstract JDBCCommand getCreateSchemaCommand();
    
    public abstract JDBCCommand getDumpCommand(StoreDumpListener listener);
    
    public abstract JDBCCommand getRecoverCommand();
    
    public abstract JDBCCommand getDeleteUnrecoverableCommand();

    public abstract JDBCCommand getInsertCommand(long rid, boolean recoverable, String connectionId, ByteBuffer[] data);
    
    public abstract JDBCCommand getDeleteCommand(StoreRid rid);

    public abstract BatchedCommand getBatchedDeleteCommand(StoreRid[] rids);

    public abstract JDBCCommand getUpdateCommand(long rid, boolean recoverable,  ByteBuffer[] data);
    
    public abstract JDBCCommand<ByteBuffer> getReadCommand(long rid);

}
