/*
 * Registers a console command named compact that runs a journal store's compaction as a
 * LongRunCommand task, printing start and completion messages around it. getLongRunTask wraps the
 * store MBean in a CompactTask, whose Compact callable invokes compact on the MBean and returns
 * null.
 */
package jeus.store.journal.console;

import java.io.PrintWriter;
import java.util.concurrent.Callable;

import javax.management.MBeanServerConnection;

import jeus.store.StoreMBean;
import jeus.store.console.LongRunCommand;
import jeus.store.console.LongRunTask;
import jeus.store.journal.JournalStoreMBean;

public class CompactCommand extends LongRunCommand {
	public CompactCommand(String queryName, MBeanServerConnection utility) {
		super(queryName, "compact", "compact journal store log files", utility);
	}

	protected LongRunTask getLongRunTask(StoreMBean mbean) {
		return new CompactTask(mbean);
	}

	private class CompactTask extends LongRunTask {
		private StoreMBean mbean;

		@SuppressWarnings("unchecked")
		private CompactTask(StoreMBean mbean) {
			// The cast throws ClassCastException when given a store MBean that is not a
			// JournalStoreMBean, so this command only works against journal stores.
			super(new Compact((JournalStoreMBean) mbean));
			this.mbean = mbean;
		}

		public void showStartMessage(PrintWriter writer) {
			writer.println("compacting store(" + mbean.getName() + ") log files");
		}

		public void showEndMessage(PrintWriter writer, Object result) {
			writer.println("compacting store(" + mbean.getName() + ") log files is completed.");
		}
	}

	private class Compact implements Callable {
		private JournalStoreMBean mbean;

		private Compact(JournalStoreMBean mbean) {
			this.mbean = mbean;
		}

		public Object call() throws Exception {
			mbean.compact();
			return null;
		}
	}
}
