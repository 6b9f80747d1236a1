/*
 * Contract for types that write themselves to a DataOutput and rebuild themselves from a DataInput
 * for the index.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface IndexSerializable
{
	void serializeToIndex(DataOutput out) throws IOException, JournalStoreException;

	void deserializeFromIndex(DataInput in) throws IOException, JournalStoreException;
}
