/*
 * Runs a task supplied by a subclass on a new thread and waits for it, printing a dot each time a
 * wait times out so the console shows progress. When the task is done it prints the task's end
 * message with its result.
 */
package jeus.store.console;

import java.io.PrintWriter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServerConnection;

import jeus.store.StoreMBean;

public abstract class LongRunCommand extends AbstractStoreCommand {
	public LongRunCommand(String queryName, String commandName, String simpleHelp, MBeanServerConnection utility) {
		super(queryName, commandName, simpleHelp, utility);
	}

	protected final void run(StoreMBean mbean, PrintWriter writer) throws Throwable {
		LongRunTask task = getLongRunTask(mbean);
		task.showStartMessage(writer);
		Thread thread = new Thread(task);
		thread.start();
		// With the default 1000 ms, a task lasting about 3.5 seconds prints three dots. If the
		// task throws, get throws ExecutionException out of run and no end message is printed.
		while (!task.isDone()) {
			try {
				task.get(getBlockingTimeout(), TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) {
				writer.print(".");
				writer.flush();
			}
		}
		task.showEndMessage(writer, task.get());
	}

	/**
	 * Milliseconds per wait, which is also the gap between progress dots; subclasses may override
	 * it.
	 */
	protected long getBlockingTimeout() {
		return 1000;
	}

	protected abstract LongRunTask getLongRunTask(StoreMBean mbean);
}
