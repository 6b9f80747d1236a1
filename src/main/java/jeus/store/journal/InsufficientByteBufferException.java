package jeus.store.journal;

/**
 *
 * thrown when remaining of byte buffer is insufficient to store record location.
 */
public class InsufficientByteBufferException extends JournalStoreException
{
	/**
	 * Carries only a message, with no extra fields beyond JournalStoreException.
	 */
	public InsufficientByteBufferException(String msg)
	{
		super(msg);
	}
}
