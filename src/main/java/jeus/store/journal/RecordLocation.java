package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Serialized as 4 bytes of logFileId, 8 bytes of logFileVersion, then the region. That is 12 bytes
 * plus the region's own length.
 */
class RecordLocation implements JournalSerializable {

    private int logFileId;

    private long logFileVersion;

    /**
     * file offset and length of the record
     */
    private JournalRegion region;

    /**
     * 직렬화 길이바이트
     */
    private int length;

    /**
     * create a new instance
     *
     * @param logFileId log file id
     * @param logFileVersion log file version
     * @param offset record's file offset
     * @param length record's length
     */
    public RecordLocation(int logFileId, long logFileVersion, long offset, int length) {
        // The length argument is the record's length and goes into region. It does not set the
        // cached serialized length field.
        this.logFileId = logFileId;
        this.logFileVersion = logFileVersion;
        this.region = new JournalRegion(offset, length);
    }

    /**
     * region stays null until deserialize runs, so getOffset, getLength and getSerialDataLength
     * need that first.
     */
    public RecordLocation() {}

    public int getLogFileId() {
        return logFileId;
    }

    /**
     * @return 레코드의 파일 offset
     */
    public long getOffset() {
        return region.getOffset();
    }

    /**
     * @return 레코드의 길이
     */
    public int getLength() {
        return region.getLength();
    }

    /**
     * @return region
     */
    public JournalRegion getRegion() {
        return region;
    }

    /**
     * 이 인스턴스를 직렬화했을때 필요한 바이트의 길이
     *
     * @return 필요한 바이트 길이
     */
    @Override
    public int getSerialDataLength() {
        // Zero means not yet computed. The region's size is read once and then cached.
        if (length == 0) {
            length += Integer.BYTES;
            length += Long.BYTES;
            length += this.region.getSerialDataLength();
        }
        return length;
    }

    /**
     * 이 인스턴스를 바이트버퍼에 직렬화한다.
     *
     * @param buffer 바이트버퍼
     * @throws JournalStoreException 직렬화 도중 에러가 발생했을때
     */
    @Override
    public void serialize(ByteBuffer buffer) throws JournalStoreException {
        buffer.putInt(logFileId);
        buffer.putLong(logFileVersion);
        this.region.serialize(buffer);
    }

    /**
     * 이 인스턴스를 Output 스트림에 직렬화한다.
     *
     * @param output Output 스트림
     * @throws IOException Output 스트림에서 에러가 발생했을때
     * @throws JournalStoreException 직렬화 도중 에러가 발생했을때
     */
    @Override
    public void serialize(DataOutput output) throws IOException, JournalStoreException {
        output.writeInt(logFileId);
        output.writeLong(logFileVersion);
        this.region.serialize(output);
    }

    /**
     * 이 인스턴스를 바이트버퍼로부터 역직렬화한다.
     *
     * @param buffer 바이트버퍼
     * @throws JournalStoreException 역직렬화 도중 에러가 발생했을때
     */
    @Override
    public void deserialize(ByteBuffer buffer) throws JournalStoreException {
        logFileId = buffer.getInt();
        logFileVersion = buffer.getLong();

        // A new region replaces any earlier one instead of being filled in place.
        this.region = new JournalRegion();
        this.region.deserialize(buffer);
    }

    /**
     * 이 인스턴스를 Input 스트림으로부터 역직렬화한다.
     *
     * @param input Input 스트림
     * @throws IOException Input 스트림에서 에러가 발생했을때
     * @throws JournalStoreException 역직렬화 도중 에러가 발생했을때
     */
    @Override
    public void deserialize(DataInput input) throws IOException, JournalStoreException {
        logFileId = input.readInt();
        logFileVersion = input.readLong();

        this.region = new JournalRegion();
        this.region.deserialize(input);
    }

    @Override
    public String toString() {
        return "log file id=" + logFileId + ", log file version=" + logFileVersion + ", region=(" + region + ")";
    }

    public long getLogFileVersion() {
        return logFileVersion;
    }
}
