package jeus.store.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import jeus.store.Store;
import jeus.store.StoreException;
import jeus.store.journal.JeusMessage_JournalStore;
import jeus.util.logging.JeusLogger;

public class StoreTaskExecutor {
	private static final JeusLogger logger = LogUtils.getLogger(StoreTaskExecutor.class);

	private static final String THREAD_NAME_POSTFIX = "StoreTaskExecutor";

	/**
	 * This sentinel stops the runner and is matched by identity. It skips interceptors so none can
	 * replace it before the check.
	 */
	static final StoreTask ENDTASK = new StoreTask() {
		public Object getTarget() {
			return null;
		}

		public boolean isSkipInterceptors() {
			return true;
		}

		public void run() {
		}

		public void cancel() {
		}
	};

	private volatile boolean shutdown;

	private final Store store;
	private final BlockingQueue<StoreTask> queue;
	private final StoreTaskInterceptor[] interceptors;
	private final Runner runner;
	private Thread thread;

	/**
	 * StoreTaskInterceptorFactory object is used for creating StoreTaskInterceptor
	 * array object. Resulting StoreTaskInterceptor array object will be used at
	 * this StoreTaskExecutor.
	 *
	 * @param store target store
	 * @param interceptorFactory
	 */
	public StoreTaskExecutor(Store store, StoreTaskInterceptorFactory interceptorFactory) throws StoreException {
		this.store = store;
		this.runner = new Runner();
		this.queue = new LinkedBlockingQueue<StoreTask>();
		this.interceptors = interceptorFactory.createStoreTaskInterceptors();
	}

	protected class Runner implements Runnable {
		public void run() {
			try {
				// start() assigns thread before Thread.start(), which makes the field visible to
				// this loop.
				while (!thread.isInterrupted()) {
					synchronized (StoreTaskExecutor.this) {
						if (shutdown)
							break;
					}

					// This blocks until a task arrives. shutdownNow's interrupt ends the wait with
					// InterruptedException.
					StoreTask task = queue.take();

					if (!task.isSkipInterceptors()) {
						for (StoreTaskInterceptor interceptor : interceptors) {
							// An interceptor may return a different task. Once the returned task
							// skips interceptors, the rest of the chain is not consulted.
							task = interceptor.beforeExecute(StoreTaskExecutor.this, queue, task);
							if (task.isSkipInterceptors()) {
								break;
							}
						}
					}

					// Tasks still queued behind the sentinel are cancelled, not run.
					if (task == ENDTASK) {
						synchronized (StoreTaskExecutor.this) {
							shutdown = true;
							StoreTaskExecutor.this.notifyAll();
						}

						cancelTasks();
						break;
					}

					if (logger.isLoggable(Level.FINEST))
						LogUtils.debug(logger, Level.FINEST, task.toString());

					// A RuntimeException thrown here leaves the loop. The finally block then marks
					// shutdown and cancels everything still queued.
					task.run();

					if (!task.isSkipInterceptors()) {
						for (StoreTaskInterceptor interceptor : interceptors) {
							interceptor.afterExecute(task);
						}
					}
				}
			} catch (InterruptedException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._28_LEVEL))
					logger.log(JeusMessage_JournalStore._28_LEVEL, JeusMessage_JournalStore._28, e);
			} finally {
				// however the thread ends, the executor takes no more tasks and cancels those queued
				synchronized (StoreTaskExecutor.this) {
					thread = null;
					shutdown = true;
					StoreTaskExecutor.this.notifyAll();
				}
				cancelTasks();
			}
		}
	}

	/**
	 * start StoreTaskExecutor by initializing each StoreTaskInterceptor at the interceptors
	 * array assigned in constructor and starting a Thread that runs the Runner object as
	 * StoreTask processor.
	 *
	 * @exception StoreException if initialization of StoreTaskInterceptor is failed.
	 */
	public synchronized void start() throws StoreException {
		for (StoreTaskInterceptor interceptor : interceptors) {
			interceptor.init(store);

			if (logger.isLoggable(Level.FINE))
				LogUtils.debug(logger, Level.FINE, "Initializing JournalTaskInterceptor: " + interceptor);
		}

		thread = new Thread(runner, store.getName() + "-" + THREAD_NAME_POSTFIX);
		thread.start();
	}

	/**
	 * Non-blocking method that puts the assigned StoreTask to internal queue
	 * for further executed by Runner object. Once the executor is shut down,
	 * the task is cancelled instead.
	 * @param task
	 * @throws InterruptedException
	 */
	public synchronized void execute(StoreTask task) throws InterruptedException {
		// The queue is unbounded, so put does not block while the executor lock is held.
		if (!shutdown) {
			queue.put(task);
		} else {
			task.cancel();
		}
	}

	/**
	 * shutdown this StoreTaskExecutor after all currently queued StoreTask processed.
	 */
	public synchronized void shutdownAfterProcessingCurrentQueuedTasks() {
		// This does nothing if the executor was never started or is already shut down.
		if (thread != null && !shutdown) {
			try {
				queue.put(ENDTASK);
				while (!shutdown) {
					// wait() releases the lock, so execute can still add tasks behind ENDTASK. The
					// runner cancels those.
					wait(); // wait for completion
				}
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * shutdown this StoreTaskExecutor after current StoreTask is processed or
	 * being processed.
	 */
	public synchronized void shutdownAfterProcessingCurrentTask() {
		shutdown = true; // change flag before adding ENDTASK to break loop

		if (thread != null) {
			try {
				// Queued tasks are cancelled first, so the runner reaches ENDTASK right after the
				// task in progress, if any.
				cancelTasks();

				queue.put(ENDTASK);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private void cancelTasks() {
		StoreTask task;
		while ((task = queue.poll()) != null) {
			task.cancel();
		}
	}

	public synchronized void shutdownNow() {
		// The interrupt ends a blocking take. A running task that ignores interruption still
		// finishes before the loop exits.
		shutdown = true; // change flag before interrupting

		if (thread != null) {
			thread.interrupt();
			shutdownAfterProcessingCurrentTask();
		}
	}
}
