/*
 * FutureTask that also prints its own messages: LongRunCommand calls showStartMessage before
 * starting it and showEndMessage with the value get returns.
 */
package jeus.store.console;

import java.io.PrintWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public abstract class LongRunTask extends FutureTask {
	protected LongRunTask(Callable callable) {
		super(callable);
	}

	protected LongRunTask(Runnable runnable, Object result) {
		super(runnable, result);
	}

	public abstract void showStartMessage(PrintWriter writer);

	public abstract void showEndMessage(PrintWriter writer, Object result);
}
