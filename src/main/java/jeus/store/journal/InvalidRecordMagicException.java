package jeus.store.journal;

/**
 * thrown when there was record magic not matched with expected value when record data was read from log file.
 */
public class InvalidRecordMagicException extends RecordException
{
	/**
	 * A RecordException subtype, so handlers catching RecordException also catch it.
	 */
	public InvalidRecordMagicException(String msg)
	{
		super(msg);
	}
}
