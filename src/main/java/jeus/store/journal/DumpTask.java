/*
 * Runs lfm.dump for a listener as a FutureTask, so callers can wait on the result. The task
 * reports the listener as its target and skips interceptors.
 */
package jeus.store.journal;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import jeus.store.StoreDumpListener;

final class DumpTask extends FutureTask implements JournalTask {

    private StoreDumpListener listener;

    DumpTask(final StoreDumpListener listener, final LogFileManager lfm) {
        super(new Callable() {
            public Object call() throws Exception {
                lfm.dump(listener);
                return null;
            }
        });

        this.listener = listener;
    }

    public Object getTarget() {
        return listener;
    }

    public boolean isSkipInterceptors() {
        return true;
    }

    public void cancel() {
        // Passing true interrupts the dump if it is already running.
        super.cancel(true);
    }
}
