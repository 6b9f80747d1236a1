/*
 * Base for one database operation run on a store connection: execute borrows a connection, sets
 * auto-commit, prepares the statement, binds parameters, runs it, commits when not auto-commit and
 * always returns the connection. The outcome is recorded through executeDone or executeFailed,
 * which release a one-shot latch that await blocks on, so a thread can wait on a command executed
 * elsewhere and get its result or error.
 */
package jeus.store.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.concurrent.CountDownLatch;

import jeus.store.StoreException;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

/**
 * The <code>JDBCCommand</code> represents database commands and statements.
 * 
 *
 */
public abstract class JDBCCommand<T> {
    // constants -----------------------------------------------------------------------------------
    protected static JeusLogger logger = LogUtils.getLogger(JDBCCommand.class);
    
    // attributes ----------------------------------------------------------------------------------
    protected final JDBCStore store;
    protected final JDBCCommandFactory commandFactory;
    private StoreException error;
    private T result;
    private CountDownLatch latch;
    
    // constructors --------------------------------------------------------------------------------
    protected JDBCCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
        this.latch = new CountDownLatch(1);
        this.store = store;
        this.commandFactory = commandFactory;
    }
    
    // public --------------------------------------------------------------------------------------
    
    public abstract PreparedStatement prepareStatement(Connection conn) throws SQLException;
    
    public abstract T executeStatement(PreparedStatement stmt) throws SQLException, StoreException;
    
    public abstract void setParameters(PreparedStatement stmt) throws SQLException;
    
    /**
     * Plain commands run unbatched with auto-commit; a batch subclass overrides both.
     */
    protected boolean isBatchCommand() {
        return false;
    }

    protected boolean isAutoCommit() {
        return true;
    }
    /**
     * Execute the <code>JDBCCommand</code>. This method must block current thread.
     */
    public final void execute() {
        Connection conn = null;
        try {
            conn = this.store.getConnection(isBatchCommand());
            // isAutoCommit also decides whether commit and rollback run below, so it must answer
            // the same way throughout one execution.
            conn.setAutoCommit(isAutoCommit());

            PreparedStatement stmt = prepareStatement(conn);
            setParameters(stmt);
            T result = executeStatement(stmt);

            if (!isAutoCommit())
                conn.commit();

            executeDone(result);
        } catch (Throwable e) {
            if (!isAutoCommit() && (conn != null))
                try {
                    conn.rollback();
                } catch (SQLException re) {
                    if (logger.isLoggable(JeusMessage_JDBCStore._10_LEVEL))
                        logger.log(JeusMessage_JDBCStore._10_LEVEL, JeusMessage_JDBCStore._5, re);
                }
            
            executeFailed(e instanceof StoreException ?
                    (StoreException) e : new StoreException(e));
        } finally {
            // conn is still null here if getConnection threw, and is passed on as is.
            this.store.closeConnection(conn, isBatchCommand());
        }
    }
    
    /**
     * Execute the <code>JDBCCommand</code> and blocks until the command is finished.
     * @throws StoreException
     */
    public final T executeAndWait() throws StoreException {
        execute();
        // execute blocks until done, so the latch is already released and await returns at once
        // with the result or throws the error.
        return await();
    }
    
    /**
     * Blocks until the <code>JDBCCommand</code> is finished.
     * @throws StoreException
     */
    public final T await() throws StoreException {
        try {
            this.latch.await();
        } catch (InterruptedException e) {
            throw new JDBCStoreException(e);
        }
        
        if (error != null)
            throw error;
        
        return result;
    }
    
    /**
     * Called when the <code>JDBCCommand</code> is successfully finished.
     * @param result
     */
    public void executeDone(T result) {
        // A recorded error takes precedence: once set, later success calls change nothing.
        if (this.error != null)
            return;
        
        this.result = result;
        this.latch.countDown();
    }
    
    /**
     * Called when the <code>JDBCCommand</code> is successfully finished.
     */
    public void executeDone() {
        if (this.error != null)
            return;
        
        this.result = null;
        this.latch.countDown();
    }
    
    /**
     * Called when the <code>JDBCCommand</code> is failed.
     * @param error StoreExcetion
     */
    public void executeFailed(StoreException error) {
        // Only the first error is kept; later failures are ignored.
        if (this.error != null)
            return;
        
        this.error = error;
        this.latch.countDown();
    }
    
}
