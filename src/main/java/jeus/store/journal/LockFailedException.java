/*
 * JournalStoreException that can only be built from an IOException, which it passes to the
 * superclass as the cause.
 */
package jeus.store.journal;

import java.io.IOException;

public class LockFailedException extends JournalStoreException
{
	public LockFailedException (IOException cause)
	{
		super (cause);
	}
}
