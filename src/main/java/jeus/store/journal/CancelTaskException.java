/*
 * Journal store error with a fixed message saying the task executor was shut down;
 * BatchedWriteTask.cancel passes it to writeFailed.
 */
package jeus.store.journal;

public class CancelTaskException extends JournalStoreException {
    public CancelTaskException() {
        super("StoreTaskExecutor is shutdown.");
    }
}
