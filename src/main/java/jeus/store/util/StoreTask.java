package jeus.store.util;

public interface StoreTask extends Runnable {
	Object getTarget();

	/**
	 * When true, the executor runs this task without calling any interceptor.
	 */
	boolean isSkipInterceptors();

	// cancel the task because StoreTaskExecutor is being shutdown.
	void cancel();
}
