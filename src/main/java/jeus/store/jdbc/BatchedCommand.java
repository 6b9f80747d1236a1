package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.util.LogUtils;

/**
 * The <code>BatchedCommand</code> is a super class for database commands which can executed as a batch.
 *
 */
public abstract class BatchedCommand extends JDBCCommand<Object> {
    // attributes ----------------------------------------------------------------------------------
    protected final List<JDBCCommand> commands;
    /**
     * Set once execution starts and never cleared. After that, addJDBCCommand returns false and
     * callers must start a new batch.
     */
    private volatile boolean disabled = false;
    
    // constructors --------------------------------------------------------------------------------
    protected BatchedCommand(JDBCStore store) {
        super(store, null);
        this.commands = new ArrayList<JDBCCommand>();
    }
    
    // public --------------------------------------------------------------------------------------
    
    /**
     * Adds a command into this batch. 
     * <code>BatchedCommandExecutor</code> will batch and execute added commands.
     * @param command added command.
     * @return <code>true</code> if the command is added. 
     *         <code>false</code> if the batch command is already prepared and can't further executed.
     */
    public final synchronized boolean addJDBCCommand(JDBCCommand command) {
        // Returning false tells BatchedCommandExecutor to create a fresh batch for this command.
        if (disabled)
            return false;
        
        this.commands.add(command);
        return true;
    }
    
    /**
     * Adds a command into this batch. 
     * <code>BatchedCommandExecutor</code> will batch and execute added commands.
     * @param group an array of JDBCCommand. Must not be null.
     * @return <code>true</code> if the command is added. 
     *         <code>false</code> if the batch command is already prepared and can't further executed.
     */
    public final synchronized boolean addJDBCCommand(JDBCCommand[] group) {
        if (disabled)
            return false;
        
        // The lock is held for the whole loop, so the group lands in the batch together, before
        // any execution.
        for (int i = 0; i < group.length; i++)
            this.commands.add(group[i]);
        
        return true;
    }
    
    final int getCommandCount() {
        return this.commands.size();
    }

    // JDBCCommand overrides -----------------------------------------------------------------------
    @Override
    protected final boolean isAutoCommit() {
        return false;
    }

    @Override
    final protected boolean isBatchCommand() {
        return true;
    }
    
    @Override
    public final void setParameters(PreparedStatement stmt) throws SQLException {
        // Do nothing. Parameters of each added command are set in executeStatement.
    }

    @Override
    public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
        // All added commands share the statement prepared by the first one, so they must use the
        // same SQL. The batch must hold at least one command before execution.
        return this.commands.get(0).prepareStatement(conn);
    }
    
    @Override
    public final synchronized Object executeStatement(PreparedStatement stmt) throws SQLException,
            StoreException {
        // Disabled before the empty check, so no command can join once execution has begun.
        disabled = true;

        if (commands.isEmpty())
            return null; 
                
        if (logger.isLoggable(Level.FINER))
            LogUtils.debug(logger, Level.FINER, "batched command count is " + this.commands.size());
        
        for (JDBCCommand command : this.commands) {
            // Each command binds its own parameters to the shared statement. Batch order follows
            // list order, so result[i] belongs to commands.get(i).
            command.setParameters(stmt);
            stmt.addBatch();
        }

        int[] result = stmt.executeBatch();
        checkResult(result);
        stmt.close();
        
        return null;
    }
    
    protected abstract void checkResult(int[] result) throws StoreException;

    @Override
    public final void executeDone(Object object) {
        // Releases the batch's own latch first, then each member's, so every thread waiting on a
        // member wakes.
        super.executeDone();
        
        for (JDBCCommand command : this.commands)
            command.executeDone();
    }
    
    @Override
    public final void executeFailed(StoreException error) {
        // The same error is handed to every member, so each waiter sees the batch failure.
        super.executeFailed(error);
        
        for (JDBCCommand command : this.commands)
            command.executeFailed(error);
    }
    
}
