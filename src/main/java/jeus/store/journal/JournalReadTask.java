/*
 * Runs a JournalRead as a FutureTask, so the buffer, or the exception thrown by read(), reaches
 * callers through the Future; cancel() interrupts a running read, and isSkipInterceptors reports
 * true.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

class JournalReadTask extends FutureTask<ByteBuffer> implements JournalTask
{
	private final JournalRead read;
	
	public JournalReadTask(final JournalRead read)
	{
		super(new Callable<ByteBuffer>()
		{
			public ByteBuffer call() throws Exception
			{ return read.read(); }

		});
		
		this.read = read;
	}

	public Object getTarget()
	{ return read; }

	public boolean isSkipInterceptors()
	{ return true; }

	public void cancel()
	{ cancel(true); }

	public String toString()
	{ return "JournalReadTask :" + read; }
}
