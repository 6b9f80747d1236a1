/*
 * Management view whose every method forwards straight to the wrapped JournalStore and returns its
 * answer, so each call reads the store's value at that moment. The class has no state of its own
 * beyond that store. getName, getConfig and the insert, update, read and delete figures are not
 * declared in JournalStoreMBean itself.
 */
package jeus.store.journal;

import jeus.store.StoreConfig;
import jeus.store.StoreException;

public class JournalStoreMBeanImpl implements JournalStoreMBean
{
	/**
	 * Set once by the constructor and never replaced, so one view always reports on the same
	 * store.
	 */
	protected final JournalStore store;

	/**
	 * Protected, so only this package or a subclass can create the view for a given store.
	 */
	protected JournalStoreMBeanImpl (JournalStore store)
	{
		this.store = store;
	}

	public String getName ()
	{
		return store.getName ();
	}
	
	public StoreConfig getConfig ()
	{
		return store.getConfig ();
	}
	
	public int getTotalConnectionCount ()
	{
		return store.getTotalConnectionCount ();
	}
	
	public int getWriteBufferSize ()
	{
		return store.getWriteBufferSize ();
	}
	
	public long getFastestWriteTime ()
	{
		return store.getFastestWriteTime ();
	}
	
	public long getWriteBufferUsagePerBuffer ()
	{
		return store.getWriteBufferUsagePerBuffer ();
	}
	
	public long getWrittenBytesPerWrite ()
	{
		return store.getWrittenBytesPerWrite ();
	}
	
	public ActiveMark getActiveMark ()
	{
		return store.getActiveMark ();
	}
	
	public int getTotalActiveMarkUpdateCount ()
	{
		return store.getTotalActiveMarkUpdateCount ();
	}

	public int getTotalPhysicalWriteCount ()
	{
		return store.getTotalPhysicalWriteCount ();
	}

	public long getTotalWrittenBytes ()
	{
		return store.getTotalWrittenBytes ();
	}

	public int getTotalWriteBufferCount ()
	{
		return store.getTotalWriteBufferCount ();
	}

	public int getTotalInsertCount ()
	{
		return store.getTotalInsertCount ();
	}

	public long getTotalInsertBytes ()
	{
		return store.getTotalInsertBytes ();
	}

	/**
	 * Like the other averages and throughputs, the value is whatever the store computes; nothing
	 * is derived here.
	 */
	public long getAverageInsertTime ()
	{
		return store.getAverageInsertTime ();
	}

	public long getInsertThroughput ()
	{
		return store.getInsertThroughput ();
	}

	public int getTotalUpdateCount ()
	{
		return store.getTotalUpdateCount ();
	}

	public long getTotalUpdateBytes ()
	{
		return store.getTotalUpdateBytes ();
	}

	public long getAverageUpdateTime ()
	{
		return store.getAverageUpdateTime ();
	}

	public long getUpdateThroughput ()
	{
		return store.getUpdateThroughput ();
	}

	public int getTotalReadCount ()
	{
		return store.getTotalReadCount ();
	}

	public long getAverageReadTime ()
	{
		return store.getAverageReadTime ();
	}

	public int getTotalDeleteCount ()
	{
		return store.getTotalDeleteCount ();
	}

	public long getAverageDeleteTime ()
	{
		return store.getAverageDeleteTime ();
	}

	public int getTotalMoveCount ()
	{
		return store.getTotalMoveCount ();
	}

	public long getTotalMoveBytes ()
	{
		return store.getTotalMoveBytes ();
	}

	public long getTotalMoveTime ()
	{
		return store.getTotalMoveTime ();
	}

	public long getMoveThroughput ()
	{
		return store.getMoveThroughput ();
	}

	/**
	 * Any StoreException from the store reaches the caller unchanged; this view adds no locking or
	 * retry.
	 */
	public void compact () throws StoreException
	{
		store.compact ();
	}
}
