package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Serialized layout, in order: magic, record length, type, log file version, write time, rid,
 * delete flag with optional count and rids, connection id, recoverable flag, xa flag with optional
 * xid. getSerialDataLength, serialize and deserialize must keep this same order.
 */
public class RecordHeader implements JournalSerializable {

    /** Start of record magic */
    private static final byte[] START_OF_RECORD_MAGIC = "SOR".getBytes();

    /** Journal Store Record Identifier */
    private JournalStoreRid rid;

    /** Delete Record's Ids */
    private JournalStoreRid[] deleteRids;

    /** Connection's Id which uses this record */
    private JournalStoreConnectionId connectionId;

    /** Type of record */
    private byte recordType;

    /** Record 가 recoverable record인 경우  true  */
    private boolean recoverable;

    /** Add  record 또는 delete record가 복합 트랜잭션에 포함되는 경우 트랜잭션의 xid */
    private JournalXid xid;

    /** This record is written into which log file version? */
    private long logFileVersion;

    private long lastModifiedTime;

    /** Serialized length of this instance */
    private int length;

    /** Length of the whole record including header */
    private int recordLength;

    public RecordHeader() { }

    /**
     * Create <code>RecordHeader</code>
     * @param rid Journal Store Record Id
     * @param deleteRids Journal Store Delete Record Ids
     * @param connectionId journal store connection id
     * @param recordType type of record
     * @param recoverable is the record recoverable
     * @param xid xid of global transaction
     * @param logFileVersion version of the log file the record is written into
     */
    public RecordHeader(JournalStoreRid rid, JournalStoreRid[] deleteRids, JournalStoreConnectionId connectionId, byte recordType, boolean recoverable, JournalXid xid, long logFileVersion) {
        this.rid = rid;
        this.deleteRids = deleteRids;
        this.connectionId = connectionId;
        this.recordType = recordType;
        this.recoverable = recoverable;
        this.xid = xid;
        this.logFileVersion = logFileVersion;

        lastModifiedTime = System.currentTimeMillis();
    }

    public JournalStoreRid getRid() {
        return rid;
    }

    /**
     * Turns this header into an update that deletes its own rid. The cached length is reset and
     * recomputed because deleteRids has grown.
     */
    public void changeToUpdate() {
        recordType = Record.RECORD_TYPE_UPDATE;
        deleteRids = new JournalStoreRid[]{ rid };
        length = 0;
        getSerialDataLength();
    }

    public void setRid(JournalStoreRid rid) {
        this.rid = rid;
    }

    public JournalStoreRid[] getDeleteRids() {
        return deleteRids;
    }

    public JournalStoreConnectionId getConnectionId() {
        return connectionId;
    }

    public byte getRecordType() {
        return recordType;
    }

    /**
     * @return
     * <tt>true</tt> if this record is recoverable record
     * <tt>false</tt> otherwise
     */
    public boolean isRecoverable() {
        return recoverable;
    }

    /**
     * @return
     * <tt>RecordXid</tt> if this record is belong to a global transaction
     * <tt>null</tt> otherwise
     */
    public JournalXid getXid() {
        return xid;
    }

    public long getLogFileVersion() {
        return logFileVersion;
    }

    public void setLogFileVersion(long logFileVersion) {
        this.logFileVersion = logFileVersion;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public int getRecordLength() {
        return recordLength;
    }

    public void setRecordLength(int recordLength) {
        this.recordLength = recordLength;
    }

    /**
     * Zero means not computed, so the size is cached after the first call. Code that changes
     * deleteRids or xid must reset length, as changeToUpdate does. The fixed part is magic + 4 + 1
     * + 8 + 8 = 24 bytes when the magic is 3 bytes. With no delete rids and no xid the total is 24
     * + rid + 1 + connectionId + 2. rid and connectionId must be non-null.
     */
    public int getSerialDataLength() {
        if (length == 0) {
            length += START_OF_RECORD_MAGIC.length;
            length += Integer.BYTES;
            length += 1; // record type
            length += Long.BYTES;
            length += Long.BYTES;

            length += rid.getSerialDataLength();

            length += 1; // deleted record existence flag

            // The count and the rids are counted only when the array is non-empty. A null array
            // and an empty array both cost just the flag byte.
            if ((deleteRids != null) && deleteRids.length > 0) {
                length += Integer.BYTES;  // number of deleteRids
                for (int i=0; i<deleteRids.length; i++) {
                    JournalStoreRid deleteRid = deleteRids[i];
                    length += deleteRid.getSerialDataLength();
                }
            }

            length += connectionId.getSerialDataLength();
            length += 1; // recoverable
            length += 1; // xa record existence flag

            if (xid != null) {
                length += xid.getSerialDataLength();
            }
        }
        return length;
    }

    /**
     * Walks consecutive serialized records from the buffer's position up to its limit and
     * overwrites each header's log file version in place. Absolute get and put leave position and
     * limit unchanged. The region must hold only whole records whose record length field gives the
     * full size, because that field is the step to the next record.
     */
    public static void putLogFileVersion(ByteBuffer buffer, long logFileVersion) {
        int position = buffer.position();
        int limit = buffer.limit();

        int len = 0;
        while (position < limit) {
            // The version sits at magic + 4 + 1, which is byte 8 when the magic is 3 bytes.
            len = buffer.getInt(position + START_OF_RECORD_MAGIC.length); // record length follows the start magic

            // log file version follows the record type
            buffer.putLong(position + (START_OF_RECORD_MAGIC.length + Integer.BYTES + 1), logFileVersion);

            position += len;
        }
    }

    public static void putLogFileVersion(ByteBuffer[] buffers, long logFileVersion) {
        for (ByteBuffer buffer:buffers) {
            putLogFileVersion(buffer, logFileVersion);
        }
    }

    /**
     * recordLength must already be set through setRecordLength. The buffer needs
     * getSerialDataLength bytes of room.
     */
    @Override
    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.put(START_OF_RECORD_MAGIC);

        buffer.putInt(recordLength);
        buffer.put(recordType);
        buffer.putLong(logFileVersion);

        // The stored time is refreshed on every serialize, so it records the last write rather
        // than the creation time.
        lastModifiedTime = System.currentTimeMillis();
        buffer.putLong(lastModifiedTime);

        rid.serialize(buffer);

        // An empty array is written the same as null, as flag 0 with no count. After a read it
        // comes back as null.
        if ((deleteRids != null) && deleteRids.length > 0) {
            buffer.put((byte)1); // write deleted record existence flag
            buffer.putInt(deleteRids.length);

            for (int i=0; i<deleteRids.length; i++) {
                JournalStoreRid deleteRid = deleteRids[i];
                deleteRid.serialize(buffer);
            }

        } else {
            buffer.put((byte)0); // write deleted record existence flag
        }

        connectionId.serialize(buffer);

        buffer.put(recoverable?(byte)1:(byte)0); // recoverable flag

        buffer.put((xid != null)?(byte)1:(byte)0); // xa record existence flag

        if (xid != null) {
            xid.serialize(buffer);
        }
    }

    @Override
    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.write(START_OF_RECORD_MAGIC);

        output.writeInt(recordLength);
        output.write(recordType);
        output.writeLong(logFileVersion);

        lastModifiedTime = System.currentTimeMillis();
        output.writeLong(lastModifiedTime);

        rid.serialize(output);

        if ((deleteRids != null) && deleteRids.length > 0) {
            output.write((byte)1); // write deleted record existence flag
            output.writeInt(deleteRids.length);

            for (int i=0; i<deleteRids.length; i++) {
                JournalStoreRid deleteRid = deleteRids[i];
                deleteRid.serialize(output);
            }

        } else {
            output.write((byte)0); // write deleted record existence flag
        }

        connectionId.serialize(output);

        output.write(recoverable?1:0); // recoverable flag

        output.write((xid != null)?1:0); // xa record existence flag

        if (xid != null) {
            xid.serialize(output);
        }
    }

    /**
     * Only a flag byte equal to 1 counts as true. Any other value is read as false.
     */
    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        byte[] magic = new byte[START_OF_RECORD_MAGIC.length];
        buffer.get(magic);

        for (int i=0; i<magic.length; i++) {
            if (magic[i] != START_OF_RECORD_MAGIC[i]) {
                throw new InvalidRecordMagicException("Start of magic is invalid. '" + new String(magic) + "'");
            }
        }

        // read length including header
        recordLength = buffer.getInt();

        // record type
        recordType = buffer.get();

        // log file version
        logFileVersion = buffer.getLong();

        // last modified time
        lastModifiedTime = buffer.getLong();

        this.rid = new JournalStoreRid();
        this.rid.deserialize(buffer);

        boolean delete = buffer.get() == 1;

        // When the flag is not set, deleteRids keeps its earlier value. That is null on a freshly
        // constructed header.
        if (delete) {
            int deletedRecordCount = buffer.getInt();
            this.deleteRids = new JournalStoreRid[deletedRecordCount];
            for (int i=0; i<this.deleteRids.length; i++) {
                JournalStoreRid deleteRid = new JournalStoreRid();
                deleteRid.deserialize(buffer);
                this.deleteRids[i] = deleteRid;
            }
        }

        connectionId = new JournalStoreConnectionId();
        connectionId.deserialize(buffer);

        recoverable = buffer.get() == 1;

        boolean xa = buffer.get() == 1;

        // xid is left unchanged when the flag is absent, so a header reused for reading keeps its
        // old xid.
        if (xa) {
            xid = new JournalXid();
            xid.deserialize(buffer);
        }
    }

    public void deserialize(DataInput input) throws JournalStoreException, IOException {
        byte[] magic = new byte[START_OF_RECORD_MAGIC.length];
        input.readFully(magic);

        for (int i=0; i<magic.length; i++) {
            if (magic[i] != START_OF_RECORD_MAGIC[i]) {
                throw new InvalidRecordMagicException("Start of magic is invalid. '" + new String(magic) + "'");
            }
        }

        // read length including header
        recordLength = input.readInt();

        // record type
        recordType = input.readByte();

        // log file version
        logFileVersion = input.readLong();

        // last modified time
        lastModifiedTime = input.readLong();

        this.rid = new JournalStoreRid();
        this.rid.deserialize(input);

        boolean delete = input.readByte() == 1;

        if (delete) {
            int deletedRecordCount = input.readInt();
            this.deleteRids = new JournalStoreRid[deletedRecordCount];
            for (int i=0; i<this.deleteRids.length; i++) {
                JournalStoreRid deleteRid = new JournalStoreRid();
                deleteRid.deserialize(input);
                this.deleteRids[i] = deleteRid;
            }
        }

        connectionId = new JournalStoreConnectionId();
        connectionId.deserialize(input);

        recoverable = input.readByte() == 1;

        boolean xa = input.readByte() == 1;

        if (xa) {
            xid = new JournalXid();
            xid.deserialize(input);
        }
    }
}
