package jeus.store.jdbc;

import jeus.store.StoreException;

/**
 * The <code>BatchedCommandExecutor</code> executes added <code>JDBCCommand</code>s as a batch.
 * <code>BatchedCommand</code>s are grouped and executed in a batch 
 * if requested <code>JDBCCommand</code>s are added within <code>"delayForBatch"</code> interval. 
 *
 */
final class BatchedCommandExecutor {
    // attributes ----------------------------------------------------------------------------------
    private BatchedCommand pendingCommand;
    /**
     * pendingCommand is the batch currently accepting commands. It is read and replaced only under
     * this object's lock.
     */
    private final BatchedCommandFactory factory;
    private final long delayForBatch;
    
    // constructors --------------------------------------------------------------------------------
    BatchedCommandExecutor(JDBCStoreConfig config, BatchedCommandFactory factory) {
        this.factory = factory;
        this.delayForBatch = config.getDelayForBatch();
    }
    
    // public --------------------------------------------------------------------------------------
    
    /**
     * Executes the given <code>JDBCCommand</code> asynchronously.
     * <code>JDBCCommand</code> is grouped with concurrent tasks 
     * and scheduled to be executed as a batch.
     * @param command a <code>JDBCCommand</code> to be executed.
     * @throws StoreException <code>StoreExcpetion</code> 
     */
    void execute(JDBCCommand command) throws StoreException {
        
        // The refered JDBCCommand will be executed by single thread
        BatchedCommand toBeExecuted = null;
        synchronized (this) {
            // A batch that is already executing refuses new commands, so a new one replaces it.
            // Only the thread that creates a batch runs it. Threads that join just return and must
            // await their own command.
            if ((this.pendingCommand == null)
                    || !this.pendingCommand.addJDBCCommand(command)) {
                pendingCommand = this.factory.createBatchedCommand();
                pendingCommand.addJDBCCommand(command);
                toBeExecuted = this.pendingCommand;
            }
        }
        
        if (toBeExecuted != null) {
            // The sleep gives other threads delayForBatch ms to join before execution. If
            // interrupted, the interrupt flag is restored and the batch runs at once.
            delay();
            toBeExecuted.execute();
        }
        
    }
    
    private void delay() {
        try {
            Thread.sleep(this.delayForBatch);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
    
    /**
     * Executes the given <code>JDBCCommand</code>s synchronously.
     * @param group an array of <code>JDBCCommand</code>s to be executed.
     * @throws StoreException 
     *             <code>StoreException</code> by store execption 
     *             and <code>JDBCStoreException</code> by other exceptions. 
     */
    void execute(JDBCCommand[] group) throws StoreException {
        // A private batch, not shared with pendingCommand, so the group runs alone and the call
        // waits for it.
        BatchedCommand batchedCommand = this.factory.createBatchedCommand();
        batchedCommand.addJDBCCommand(group);
        batchedCommand.executeAndWait();
    }

}
