/*
 * Declares a write into a LogFile that returns an int, a blocking await that may throw any
 * Throwable, and callbacks to the store for success with file id, version and offset, or for
 * failure, plus size and buffer-count queries.
 */
package jeus.store.journal;

import jeus.store.StoreException;

interface JournalWrite extends JournalTaskTarget
{
	int write (LogFile file) throws StoreException;
	
	void await () throws Throwable;
	
	void writeDone (JournalStore store, int logFileId, long logFileVersion, long offset);
	
	void writeFailed (JournalStore store, Throwable throwable);
	
	long getSizeToWrite ();
	
	boolean isSufficientToWrite ();
	
	int getWriteBufferCount ();
}
