package jeus.store.journal;

/**
 *
 * thrown when state of log file reference is invalid.
 */
public class IllegalStateLogFileException extends JournalStoreException
{
	/**
	 * Carries only a message, with no extra fields beyond JournalStoreException.
	 */
	public IllegalStateLogFileException(String msg)
	{
		super(msg);
	}
}
