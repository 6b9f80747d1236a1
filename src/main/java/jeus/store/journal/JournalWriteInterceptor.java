/*
 * Hooks around the store's task executor. Before a task runs, and only if gathering is enabled and
 * more tasks are queued, consecutive BatchedWriteTasks at the queue head are merged into one
 * GatheringBatchedWriteTask. After every task, the log file manager handles overflow with the
 * strategies built in init. init must run first, because every field is set there.
 */
package jeus.store.journal;

import java.util.concurrent.BlockingQueue;

import jeus.store.Store;
import jeus.store.StoreException;
import jeus.store.util.LogUtils;
import jeus.store.util.StoreTask;
import jeus.store.util.StoreTaskExecutor;
import jeus.util.logging.JeusLogger;

public class JournalWriteInterceptor implements JournalTaskInterceptor
{
	private static final JeusLogger logger = LogUtils.getLogger (JournalWriteInterceptor.class);
	
	private JournalStore store;

	private LogFileManager lfm;
	
	private OverflowStrategy[] strategies;

	private boolean enableGatheringBatchedWrite;

	private JournalStoreConfig config;

	/**
	 * The store must be a JournalStore and its config a JournalStoreConfig, or the casts throw
	 * ClassCastException; a StoreException from fetching the log file manager is rewrapped.
	 */
	public void init (Store store) throws JournalStoreException
	{
		this.store = (JournalStore) store;
		
		try
		{
			lfm = this.store.getLogFileManager ();
		}
		catch (StoreException e)
		{
			throw new JournalStoreException (e);
		}
		config = (JournalStoreConfig) store.getConfig ();
		
		enableGatheringBatchedWrite = config.isGatheringBatchedWrite ();
		strategies = OverflowStrategyFactory.createOverflowStrategies (this.store);
	}

	public StoreTask beforeExecute (StoreTaskExecutor executor, BlockingQueue<StoreTask> queue, StoreTask task)
	{
		// With an empty queue there is nothing to merge, so the task runs as it came.
		if (enableGatheringBatchedWrite && task instanceof BatchedWriteTask && !queue.isEmpty ())
		{
			// The first write's maximum waiting thread count sets the gathering's capacity.
			GatheringBatchedWrite gatheringWrite = new GatheringBatchedWrite (((BatchedWrite) task.getTarget ()).getMaxWaitingThreadCount ());
			BatchedWrite firstWrite = (BatchedWrite) task.getTarget ();
			gatheringWrite.addBatchedWrite (firstWrite);

			while (!queue.isEmpty ())
			{
				// Peek, then poll only once the write is accepted, so a non-batched or rejected
				// task stays at the head: with B2, B3, X queued, B2 and B3 are merged and X
				// remains.
				task = queue.peek ();
				if (!(task instanceof BatchedWriteTask))	
					break;

				if (!gatheringWrite.addBatchedWrite ((BatchedWrite) task.getTarget ()))	
					break;

				queue.poll ();
			}

			return new GatheringBatchedWriteTask (store, gatheringWrite);
		}
		else
			return task;
	}

	/**
	 * Runs after every task, whatever its kind.
	 */
	public void afterExecute (StoreTask task)
	{
		lfm.handleOverflow (strategies);
	}
	
	/**
	 * Gives for example "JournalWriteInterceptor. gathering-batched-write=true,
	 * overflow-strategies=[a], [b]"; strategies is only set by init.
	 */
	public String toString ()
	{
		StringBuffer buffer = new StringBuffer ();
		
		buffer.append ("JournalWriteInterceptor. gathering-batched-write=").append (enableGatheringBatchedWrite).append (", ");	
		buffer.append ("overflow-strategies=");
		for (int i = 0; i < strategies.length; i++)
		{
			OverflowStrategy strategy = strategies[i];
			buffer.append ("[").append (strategy).append ("]");
			
			if (i + 1 < strategies.length)
			{
				buffer.append (", ");
			}
		}
		return buffer.toString ();
	}
}
