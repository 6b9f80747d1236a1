/*
 * Reads one record: read() fills a new Record from the LogFileManager at the stored location and
 * returns only its first data buffer, while the rid is just kept and returned.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;

final class JournalRead implements JournalTaskTarget
{
	private final JournalStoreRid rid;

	private final RecordLocation location;

	private final LogFileManager lfm;

	public JournalRead(LogFileManager lfm, JournalStoreRid rid, RecordLocation rl)
	{
		this.rid = rid;
		this.lfm = lfm;
		this.location = rl;
	}

	public ByteBuffer read() throws JournalStoreException
	{
		Record rec = new Record();
		lfm.readRecord(rec, location);
		return rec.getData()[0];
	}

	public JournalStoreRid getRid()
	{ return rid; }

	@Override
	public String toString()
	{ return "JournalRead(rid=" + rid + ", location=(" + location + "))"; }
}
