package jeus.store.journal;

/**
 * thrown when log file version of record location and record id is different.
 */
public class InvalidLogFileVersionException extends RecordException
{
	/**
	 * A RecordException subtype, so handlers catching RecordException also catch it.
	 */
	public InvalidLogFileVersionException(String msg)
	{
		super(msg);
	}
}
