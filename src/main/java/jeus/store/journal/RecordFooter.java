/*
 * Writes and checks the fixed end-of-record marker that closes a journal record, over either a
 * ByteBuffer or a DataOutput/DataInput stream. The serialized size is just the marker's byte
 * count, and reading throws InvalidRecordMagicException when the bytes differ.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

public class RecordFooter implements JournalSerializable {

    private static final byte[] END_OF_RECORD_MAGIC = "EOR".getBytes();

    private int length;

    public int getSerialDataLength() {
        // The length is computed lazily and cached; zero means it is not yet computed, so the
        // marker length is added only on the first call.
        if (length == 0) {
            length += END_OF_RECORD_MAGIC.length;
        }

        return length;
    }

    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.put(END_OF_RECORD_MAGIC);
    }

    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.write(END_OF_RECORD_MAGIC);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        byte[] magic = new byte[END_OF_RECORD_MAGIC.length];
        // The marker's length is consumed from the buffer before the check, so a mismatch still
        // leaves the position advanced.
        buffer.get(magic);

        for (int i=0; i<magic.length; i++) {
            if (magic[i] != END_OF_RECORD_MAGIC[i]) {
                throw new InvalidRecordMagicException("End of magic is invalid.'" + new String(magic) + "'");
            }
        }
    }

    public void deserialize(DataInput input) throws IOException, JournalStoreException {
        byte[] magic = new byte[END_OF_RECORD_MAGIC.length];
        input.readFully(magic);

        for (int i=0; i<magic.length; i++) {
            if (magic[i] != END_OF_RECORD_MAGIC[i]) {
                throw new InvalidRecordMagicException("End of magic is invalid.'" + new String(magic) + "'");
            }
        }
    }
}
