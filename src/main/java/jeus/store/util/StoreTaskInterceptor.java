/*
 * Hooks around executor tasks: init runs once at start, beforeExecute may replace a task, and
 * afterExecute follows each run.
 */
package jeus.store.util;

import java.util.concurrent.BlockingQueue;

import jeus.store.Store;
import jeus.store.StoreException;

public interface StoreTaskInterceptor {
	void init(Store store) throws StoreException;

	StoreTask beforeExecute(StoreTaskExecutor executor, BlockingQueue<StoreTask> queue, StoreTask task);

	void afterExecute(StoreTask task);
}
