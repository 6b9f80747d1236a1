/*
 * Contract for objects that write to and read from either a ByteBuffer or a data stream;
 * JournalRegion returns 12 from getSerialDataLength, matching the bytes its serialize methods
 * write.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public interface JournalSerializable
{
	int getSerialDataLength();

	void serialize(ByteBuffer out) throws JournalStoreException;

	void serialize(DataOutput out) throws IOException, JournalStoreException;

	void deserialize(ByteBuffer in) throws JournalStoreException;

	void deserialize(DataInput in) throws IOException, JournalStoreException;
}
