/*
 * One journal record, written and read in this order: a RecordHeader, a 4-byte payload length, the
 * payload bytes from one or more ByteBuffers, and a RecordFooter. The total serialized size is
 * computed once and cached. The constructors store that size in the header, so deserialize can
 * check that the bytes it consumed match. Writing uses duplicates, so the caller's payload buffers
 * keep their positions. Reading slices the payload in place from a heap buffer but copies it from
 * a direct one. Records are ordered by connection id.
 */
package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

final class Record implements JournalSerializable, Comparable  {
    /**
     * Type codes kept in the header; getTypeString turns them into display names.
     */
    public static final byte RECORD_TYPE_INSERT = 0x01;
    public static final byte RECORD_TYPE_UPDATE = 0x02;
    public static final byte RECORD_TYPE_DELETE = 0x03;

    // Serialized layout: header, data length (int), data, footer.
    private RecordHeader header;
    private ByteBuffer[] data;
    private RecordFooter footer;
    /**
     * Cached serialized size, where 0 means not yet computed; code that changes the header's size
     * must reset it.
     */
    private int length;

    Record(byte status, JournalStoreRid rid, JournalStoreConnectionId connectionId,
           boolean recoverable, JournalXid xid, ByteBuffer[] data) {
        this(status, rid, null, connectionId, recoverable, xid, 0L, data);
    }

    Record(byte status, JournalStoreRid rid, JournalStoreRid[] deleteRids, JournalStoreConnectionId connectionId,
           boolean recoverable, JournalXid xid, ByteBuffer[] data) {
        this(status, rid, deleteRids, connectionId, recoverable, xid, 0L, data);
    }

    Record(byte status, JournalStoreRid rid, JournalStoreRid[] deleteRids, JournalStoreConnectionId connectionId,
           boolean recoverable, JournalXid xid, long logFileVersion, ByteBuffer[] data) {
        this.header = new RecordHeader(rid, deleteRids, connectionId, status, recoverable, xid, logFileVersion);
        this.footer = new RecordFooter();
        this.data = data;
        // Must run after data is set, because the computed length includes the payload.
        this.header.setRecordLength(this.getSerialDataLength());
    }

    Record() {
        this.header = new RecordHeader();
        this.footer = new RecordFooter();
    }

    public RecordHeader getHeader() {
        return header;
    }

    public RecordFooter getFooter() {
        return footer;
    }

    /**
     * Without resetting the cache first, the header would keep the record length computed before
     * the change.
     */
    public void changeToUpdate() {
        header.changeToUpdate();
        length = 0; // the header now holds a delete rid
        header.setRecordLength(this.getSerialDataLength());
    }

    public ByteBuffer[] getData() {
        return data;
    }

    public JournalStoreRid getRid() {
        return header.getRid();
    }

    public void setRid(JournalStoreRid rid) {
        header.setRid(rid);
    }

    public JournalStoreConnectionId getConnectionId() {
        return header.getConnectionId();
    }

    public byte getRecordType() {
        return header.getRecordType();
    }

    public long getLastModifiedTime() {
        return header.getLastModifiedTime();
    }

    public boolean isRecoverable() {
        return header.isRecoverable();
    }

    public boolean isDelete() {
        return (this.getRecordType() == RECORD_TYPE_DELETE);
    }

    public boolean isUpdate() {
        return (this.getRecordType() == RECORD_TYPE_UPDATE);
    }

    public boolean isInsert() {
        return (this.getRecordType() == RECORD_TYPE_INSERT);
    }

    public JournalXid getXid() {
        return header.getXid();
    }

    public long getLogFileVersion() {
        return header.getLogFileVersion();
    }

    public void setLogFileVersion(long version) {
        header.setLogFileVersion(version);
    }

    /**
     * Computed only on the first call and reused after that. Example: a 40-byte header, payload
     * buffers with 10 and 6 bytes remaining, and an 8-byte footer give 40 + 4 + 16 + 8 = 68.
     */
    public int getSerialDataLength() {
        if (this.length == 0) {
            length += header.getSerialDataLength();
            length += 4;
            length += getDataLength();
            length += footer.getSerialDataLength();
        }
        return length;
    }

    /**
     * Counts bytes from position to limit, so a buffer whose position has moved contributes less.
     */
    public int getDataLength() {
        int dataLength = 0;
        for (int i = 0; i < data.length; ++i) {
            dataLength += data[i].remaining();
        }
        return dataLength;
    }

    public void setLocation(RecordLocation location) {
        this.header.getRid().setLocation(location);
    }

    public RecordLocation getLocation() {
        return header.getRid().getLocation();
    }

    public void serialize(ByteBuffer buf) throws JournalStoreException {
        final int oldPosition = buf.position();
        // Checks for room first, so a buffer that is too short gets no partial write.
        if (buf.remaining() < getSerialDataLength()) {
            throw new InsufficientByteBufferException("Needed ByteBuffer's length is " + getSerialDataLength());
        }
        header.serialize(buf);
        int dataLength = getDataLength();
        buf.putInt(dataLength);
        for (int i = 0; i < data.length; ++i) {
            // duplicate() leaves data[i]'s position alone, so getDataLength stays the same and the
            // record can be written again.
            buf.put(data[i].duplicate());
        }
        footer.serialize(buf);
        final int newPosition = buf.position();
        // When this throws, the buffer's position has already advanced past what was written.
        if (newPosition - oldPosition != getSerialDataLength()) {
            throw new InvalidRecordLengthException("Expected record length is " + getSerialDataLength() +
                    ", but " + (newPosition - oldPosition));
        }
    }

    public void serialize(DataOutput out) throws IOException, JournalStoreException {
        header.serialize(out);
        int dataLength = getDataLength();
        out.writeInt(dataLength);
        for (int i = 0; i < data.length; ++i) {
            byte[] bytes = new byte[data[i].remaining()];
            data[i].duplicate().get(bytes);
            out.write(bytes);
        }
        footer.serialize(out);
    }

    public void deserialize(ByteBuffer buf) throws JournalStoreException {
        final long oldPosition = buf.position();
        header.deserialize(buf);
        int dataLength = buf.getInt();
        if (buf.remaining() < dataLength) {
            throw new InvalidRecordLengthException("Expected payload length is " + dataLength +
                    ", but " + buf.remaining());
        }
        // A direct source, such as a mapped file buffer, is copied into a heap buffer and then
        // flipped to position 0 and limit dataLength.
        if (buf.isDirect()) {
            this.data = new ByteBuffer[]{ByteBuffer.allocate(dataLength)};
            for (int i = 0; i < dataLength; ++i) {
                this.data[0].put(buf.get());
            }
            this.data[0].flip();
        } else {
            // The limit is cut to the payload end so the slice covers only the payload; then the
            // position moves past it and the old limit is restored. The slice shares the source's
            // bytes. Example: position 30, dataLength 16 and limit 100 give a 16-byte slice and
            // leave the position at 46.
            final int limit = buf.limit();
            final int dataLimit = buf.position() + dataLength;
            buf.limit(dataLimit);
            this.data = new ByteBuffer[]{buf.slice()};
            buf.position(dataLimit);
            buf.limit(limit);
        }
        footer.deserialize(buf);
        final long newPosition = buf.position();
        // Bytes consumed must equal the record length read from the header.
        if (header.getRecordLength() != newPosition - oldPosition) {
            throw new InvalidRecordLengthException("Expected record length is " + header.getSerialDataLength() +
                    ", but " + buf.remaining());
        }
    }

    /**
     * Does no length check against the header; readFully throws EOFException if the stream ends
     * early.
     */
    public void deserialize(DataInput in) throws IOException, JournalStoreException {
        header.deserialize(in);
        int dataLength = in.readInt();
        byte[] dataArray = new byte[dataLength];
        in.readFully(dataArray);
        this.data = new ByteBuffer[]{ByteBuffer.wrap(dataArray)};
        footer.deserialize(in);
    }

    /**
     * Compares only connection ids, so records from the same connection compare as equal.
     */
    public int compareTo(Object o) {
        return this.header.getConnectionId().compareTo(((Record) o).getConnectionId());
    }

    public JournalStoreRid[] getDeleteRids() {
        return this.header.getDeleteRids();
    }

    public String toString() {
        return header.getRid().toString();
    }

    /**
     * Widens the byte constants to match a short; any other value gives an empty string.
     */
    public static String getTypeString(short type) {
        switch (type) {
            case RECORD_TYPE_INSERT:
                return "DATA";
            case RECORD_TYPE_UPDATE:
                return "UPDATE";
            case RECORD_TYPE_DELETE:
                return "DELETE";
        }
        return "";
    }
}
