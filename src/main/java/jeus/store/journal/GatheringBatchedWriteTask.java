/*
 * Wraps a GatheringBatchedWrite as a task: running it passes the batch to JournalStore.write, and
 * cancelling it fails every contained write with a CancelTaskException.
 */
package jeus.store.journal;

public final class GatheringBatchedWriteTask implements JournalWriteTask
{
	private final JournalStore store;

	private final GatheringBatchedWrite batchedWrite;

	public GatheringBatchedWriteTask(JournalStore store, GatheringBatchedWrite bw)
	{
		this.store = store;
		this.batchedWrite = bw;
	}

	public Object getTarget()
	{ return batchedWrite; }

	/**
	 * Unlike JournalReadTask, this task reports false here.
	 */
	public boolean isSkipInterceptors()
	{ return false; }

	public void run()
	{ store.write(batchedWrite); }

	public void cancel()
	{ batchedWrite.writeFailed(store, new CancelTaskException()); }

	@Override
	public String toString()
	{ return "GatheringBatchedWriteTask : " + batchedWrite.toString(); }
}
