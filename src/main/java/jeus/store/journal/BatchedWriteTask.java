/*
 * Task wrapper that runs a BatchedWrite through JournalStore.write. When cancelled, it fails the
 * batch with CancelTaskException so its waiters are released with that error.
 */
package jeus.store.journal;

class BatchedWriteTask implements JournalWriteTask {

    protected final JournalStore store;
    protected final BatchedWrite batchedWrite;

    public BatchedWriteTask(JournalStore store, BatchedWrite batchedWrite) {
        this.store = store;
        this.batchedWrite = batchedWrite;
    }

    public Object getTarget() {
        return batchedWrite;
    }

    public boolean isSkipInterceptors() {
        // Interceptors are applied to this task.
        return false;
    }

    public void run() {
        store.write(batchedWrite);
    }

    public void cancel() {
        batchedWrite.writeFailed(store, new CancelTaskException());
    }

    public String toString() {
        return "BatchedWriteTask : " + batchedWrite.toString();
    }
}
