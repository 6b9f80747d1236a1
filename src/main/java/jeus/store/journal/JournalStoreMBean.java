/*
 * Management interface for a journal store: it adds write-buffer, physical-write, active-mark and
 * move statistics to the StoreMBean view, plus a compact operation that may throw StoreException.
 */
package jeus.store.journal;

import jeus.store.StoreException;
import jeus.store.StoreMBean;

public interface JournalStoreMBean extends StoreMBean
{
	public int getWriteBufferSize ();
	
	public long getFastestWriteTime ();
	
	public long getWriteBufferUsagePerBuffer ();
	
	public long getWrittenBytesPerWrite ();

	public ActiveMark getActiveMark ();
	
	public int getTotalActiveMarkUpdateCount ();
	
	public int getTotalPhysicalWriteCount ();

	public long getTotalWrittenBytes ();
	
	public int getTotalWriteBufferCount ();
	
	public int getTotalMoveCount ();
	
	public long getTotalMoveBytes ();
	
	public long getTotalMoveTime ();
	
	public long getMoveThroughput ();
	
	/**
	 * The only declared member that acts on the store rather than reading a figure.
	 */
	public void compact () throws StoreException;
}
