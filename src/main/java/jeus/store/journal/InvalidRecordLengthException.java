package jeus.store.journal;

/**
 * thrown when there was length of record not matched with expected length when record data was read from log file.
 */
public class InvalidRecordLengthException extends RecordException
{
	/**
	 * A RecordException subtype, so handlers catching RecordException also catch it.
	 */
	public InvalidRecordLengthException(String msg)
	{
		super(msg);
	}
}
