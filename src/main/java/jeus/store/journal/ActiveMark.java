/*
 * Records a journal position, a log file id and byte offset, plus the time the mark was made. It
 * converts to and from a fixed 20-byte form through both ByteBuffer and DataInput/DataOutput.
 * Serialize and deserialize must keep the same field order, an int then two longs, or a mark
 * written by one will be misread by the other.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.nio.ByteBuffer;

public final class ActiveMark implements JournalSerializable, Serializable {
    private static final long serialVersionUID = -6022100013820780719L;

    private int logFileId;
    private long offset;
    private long activeMarkTime;

    public ActiveMark(int logFileId, long offset) {
        this.logFileId = logFileId;
        this.offset = offset;
        // The timestamp is taken at construction, so two marks for the same position made at
        // different times are not equal.
        this.activeMarkTime = System.currentTimeMillis();
    }

    /**
     * Leaves all fields zero for a later deserialize call to fill.
     */
    public ActiveMark() {
    }

    public int getLogFileId() {
        return logFileId;
    }

    public long getOffset() {
        return offset;
    }

    public long getActiveMarkTime() {
        return activeMarkTime;
    }

    public int getSerialDataLength() {
        // 4 bytes for the int id plus 8 for each long, giving 20.
        return 4 + 8 + 8;
    }

    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.putInt(logFileId);
        buffer.putLong(offset);
        buffer.putLong(activeMarkTime);
    }

    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.writeInt(logFileId);
        output.writeLong(offset);
        output.writeLong(activeMarkTime);
    }

    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        logFileId = buffer.getInt();
        offset = buffer.getLong();
        activeMarkTime = buffer.getLong();
    }

    public void deserialize(DataInput input) throws IOException, JournalStoreException {
        logFileId = input.readInt();
        offset = input.readLong();
        activeMarkTime = input.readLong();
    }

    public boolean equals(Object o) {
        if (o instanceof ActiveMark) {
            ActiveMark cmp = (ActiveMark)o;
            return cmp.logFileId == logFileId && cmp.offset == offset && cmp.activeMarkTime == activeMarkTime;
        }

        return false;
    }

    public String toString() {
        return "log-file-id=" + logFileId + ", offset=" + offset + ", active mark time = " + activeMarkTime;
    }
}
