package jeus.store.journal;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.FileChannel;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Random;
import java.util.logging.Level;

import jeus.store.util.LogUtils;
import jeus.util.logging.HexDumpUtility;
import jeus.util.logging.JeusLogger;

/**
 * jeus.store.journal.LogFile is responsible for managing data file. A jeus.store.journal.LogFile represents a physical file on filesystem.
 * It maintains its state for garbage collection.
 *
 */
class LogFile implements JournalSerializable, IndexSerializable {
	private static JeusLogger logger = LogUtils.getLogger(LogFile.class);

	static final String LOG_FILE_PREFIX = "log";

	static final String LOG_FILE_EXTENSION = ".log";

	/**
	 * Log file ids are formatted as exactly three digits, so id 7 gives "log007.log"; an id of
	 * four or more digits keeps only its last three, so 1234 gives "log234.log".
	 */
	private static final NumberFormat logFileNameFormat = NumberFormat.getNumberInstance();

	static {
		logFileNameFormat.setMinimumIntegerDigits(3);
		logFileNameFormat.setMaximumIntegerDigits(3);
		logFileNameFormat.setGroupingUsed(false);
		logFileNameFormat.setParseIntegerOnly(true);
		logFileNameFormat.setMaximumFractionDigits(0);
	}

	/*
	 * Identity of log file. version increases whenever log file is inactivated.
	 * It is stored in serialized record and used from finding valid log record.
	 */
	private int id;

	private long version;

	private boolean active;

	private boolean readOnly;

	private long activateTime;

	/*
	 * next and previous pointers to next in use or free log files.
	 */
	private LogFile next;

	private LogFile prev;

	// delegates managing log file.
	private File file;

	private RandomAccessFile dataInOut;

	private FileChannel channel;

	private long initialSize;

	private long lastSize;

	// current writing point of log file. it means file offset.
	private long offset;

	private long usage;

	private boolean force;

	// JournalStore record id list support
	private JournalStoreRidList ridList;

	private int writeBufferSize;

	// used for serialization
	private int length;

	private long overflowOffset;

	/* empty constructor for serialization */
	public LogFile() {
	}

	/*
	 * constructor for block log file.
	 */
	LogFile(int id) throws JournalStoreException {
		// Only the id is set here; open must be called before any I/O.
		this.id = id;
		active = false;
	}

	/*
	 * Opens log file for read and write.
	 */
	void open(JournalStoreConfig config) throws JournalStoreException {
		open(config, 0L);
	}

	void open(JournalStoreConfig config, ActiveMark activeMark) throws JournalStoreException {
		// A mark belonging to another file means this file is opened with mark 0.
		if (activeMark == null || activeMark.getLogFileId() != this.id) {
			open(config, 0L);
		} else {
			open(config, activeMark.getOffset());
		}
	}

	void open(JournalStoreConfig config, long activeMark) throws JournalStoreException {
		// saves config for use.
		force = config.isSyncForcefully();
		writeBufferSize = config.getMaxWriteBufferSize();
		ridList = new JournalStoreRidList();
		// Lowers any usage already held (deserialize sets it to offset) by the active-mark offset,
		// so only bytes past the mark count, e.g. offset 5000 and mark 1200 leave usage 3800.
		usage -= activeMark;
		// opens data file.
		File baseDir = new File(config.getBaseDir());
		if (!baseDir.exists()) {
			if (!baseDir.mkdirs()) {
				throw new JournalStoreException(
						"Failed to create journal store base directory '" + config.getBaseDir() + "'.");
			}
		}

		file = new File(baseDir, LOG_FILE_PREFIX + logFileNameFormat.format(id) + LOG_FILE_EXTENSION);
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Openning log file '" + file.getAbsolutePath() + "'.");
		}
		try {
			dataInOut = new RandomAccessFile(file, config.getLogFileMode());
			channel = dataInOut.getChannel();
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._9_LEVEL)) {
				logger.log(JeusMessage_JournalStore._9_LEVEL, JeusMessage_JournalStore._9,
						new Object[] { file.getAbsolutePath() }, e);
			}
			throw new JournalStoreException(e);
		}

		// extends the log file to its initial size if it is smaller.
		try {
			initialSize = config.getLogFileSize();
			// Only grows the file; a file already larger than initialSize keeps its length.
			if (dataInOut.length() < initialSize) {
				dataInOut.setLength(initialSize);
			}

			lastSize = getSize();
			// The cast truncates, e.g. initialSize 1,000,000 with factor 1.5 gives an
			// overflowOffset of 1,500,000.
			overflowOffset = (long)(initialSize * config.getOverflowFactor());
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._10_LEVEL)) {
				logger.log(JeusMessage_JournalStore._10_LEVEL, JeusMessage_JournalStore._10,
						new Object[] { file.getAbsolutePath() }, e);
			}
			// Closes the file so a failed open leaves no handle behind; a close failure is dropped
			// so the original exception is the one reported.
			try {
				dataInOut.close();
			} catch (IOException ce) {
				// the failure to open is reported
			}
			throw new JournalStoreException(e);
		}
	}

	/*
	 * Activate a log file.
	 */
	public void activate() throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Activating log file '" + file.getAbsolutePath() + "'. version=" + version);
		}
		active = true;
		readOnly = false;
		offset = usage = 0L;
		lastSize = getSize();
		activateTime = System.currentTimeMillis();
	}

	/*
	 * Returns identity of this LogFile. There is no two LogFiles have same id
	 * in the same JournalStore.
	 */
	public int getId() {
		return id;
	}

	/*
	 * Returns true if the block is in use, false if the block is in idle.
	 */
	public boolean isActive() {
		return active;
	}

	/*
	 * Returns time when this log file is activated.
	 */
	public long getActivateTime() {
		return activateTime;
	}

	/*
	 * Inactivate a log file for recycle.
	 */
	public void inactivate() {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Inactivating LogFile. id=" + id);
		}
		active = readOnly = false;
		lastSize = getSizeWithoutException();
		// Every write stamps this version into the record header, so bumping it makes records left
		// from before recycling fail the version check in readRecord.
		version++;
		offset = usage = 0L;
		ridList.clear();
	}

	/*
	 * Marks this log file is read only device.
	 */
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/*
	 * Checks if the LogFile is read only.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/*
	 * Returns the next block if it is inactive.
	 */
	public LogFile getNextInactive() {
		// Returns only the immediate next file, and only when it is inactive.
		if (next == null || next.isActive()) {
			return null;
		} else {
			return next;
		}
	}

	/*
	 * Returns an active block. 
	 * This method can be used to lookup alive block list among LogFiles.
	 */
	public LogFile getNextActive() {
		if (next == null || !next.isActive()) {
			return null;
		} else {
			return next;
		}
	}

	/*
	 * Returns next LogFile.
	 */
	public LogFile getNext() {
		return next;
	}

	/*
	 * Sets next LogFile.
	 */
	public void setNext(LogFile next) {
		this.next = next;
	}

	/*
	 * Returns previous LogFile.
	 */
	public LogFile getPrevious() {
		return prev;
	}

	/*
	 * Sets previous LogFile.
	 */
	public void setPrevious(LogFile prev) {
		this.prev = prev;
	}

	/*
	 * Synchronizes with underlying LogFile.
	 */
	public void sync() throws JournalStoreException {
		sync(false);
	}

	/*
	 * Synchronizes with underlying LogFile.
	 */
	public void sync(boolean metaData) throws JournalStoreException {
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Synchronizing log file '" + file.getAbsolutePath() + "'.");
		}
		try {
			// Forcing is skipped on a closed channel. A channel closed because the calling thread
			// was interrupted is also ignored, so sync then does nothing.
			if (channel.isOpen()) {
				channel.force(metaData);
			}
		} catch (ClosedByInterruptException e) {
			// Now it just ignore error if channel is closed by interrupt.
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._20_LEVEL)) {
				logger.log(JeusMessage_JournalStore._20_LEVEL, JeusMessage_JournalStore._20,
						new Object[] { file.getAbsolutePath() }, e);
			}
			throw new JournalStoreException(e);
		}
	}

	/*
	 * Closes LogFile.
	 */
	public void close() throws JournalStoreException {
		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "Closing log file '" + file.getAbsolutePath() + "'.");
		}
		try {
			// Flushes metadata too before closing. The finally clause closes the file even if sync
			// throws; a close failure then replaces the sync exception.
			sync(true);

			lastSize = getSize();
		} finally {
			try {
				dataInOut.close();
			} catch (IOException e) {
				if (logger.isLoggable(JeusMessage_JournalStore._21_LEVEL)) {
					logger.log(JeusMessage_JournalStore._21_LEVEL, JeusMessage_JournalStore._21,
							new Object[] { file.getAbsolutePath() }, e);
				}
				throw new JournalStoreException(e);
			}
		}
	}

	/*
	 * Writes record data on channel at current offset.
	 * It returns the number of channel write calls made.
	 */
	public int write(ByteBuffer[] data, long sizeToWrite) throws JournalStoreException {
		if (data.length == 1) {
			return write(data[0]);
		}
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Writing record data. size to write=" + sizeToWrite);
		}
		// The version goes into the header before writing so readRecord can reject records from an
		// earlier version.
		RecordHeader.putLogFileVersion(data, version);
		try {
			long written = 0L;
			int writeCount = 0;
			// The channel shares its position with dataInOut, and both readRecord methods move it,
			// so the write offset must be set again on every write.
			channel.position(offset);
			// A single channel write may write only part of the data; the loop repeats until
			// sizeToWrite bytes are out, and writeCount reports how many calls that took.
			while (sizeToWrite > written) {
				written += channel.write(data);
				writeCount++;
			}
			if (force) {
				sync();
			}
			// Offset and usage advance only after the full write and optional sync; on an
			// IOException they stay put, so the next write starts at the same offset.
			written(written);
			return writeCount;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._19_LEVEL)) {
				logger.log(JeusMessage_JournalStore._19_LEVEL, JeusMessage_JournalStore._19,
						new Object[] { file.getAbsolutePath(), String.valueOf(offset) }, e);
			}
			throw new JournalStoreException(e);
		}
	}

	/*
	 * Writes record data on channel at current offset.
	 * It returns the number of channel write calls made.
	 */
	public int write(ByteBuffer data) throws JournalStoreException {
		int sizeToWrite = data.remaining();
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Writing record data. size to write=" + sizeToWrite);
		}
		RecordHeader.putLogFileVersion(data, version);

		try {
			long written = 0L;
			int writeCount = 0;
			channel.position(offset);
			while (sizeToWrite > written) {
				written += channel.write(data);
				writeCount++;
			}
			if (force) {
				sync();
			}
			written(written);
			return writeCount;
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._19_LEVEL)) {
				logger.log(JeusMessage_JournalStore._19_LEVEL, JeusMessage_JournalStore._19,
						new Object[] { file.getAbsolutePath(), String.valueOf(offset) }, e);
			}
			throw new JournalStoreException(e);
		}
	}

	/*
	 * Adds record location to ridlist in this LogFile
	 */
	public void inserted(JournalStoreRid rid) {
		ridList.addLast(rid);
	}

	/*
	 * Removes record location of record id in this LogFile
	 */
	public void deleted(JournalStoreRid rid) {
		// A rid not in the list, e.g. deleted twice, changes nothing and is only logged.
		if (ridList.remove(rid)) {
			// The length must be read before the location is cleared on the next line. A negative
			// usage is only logged, not corrected.
			usage -= rid.getLocation().getLength();
			rid.setLocation(null);
			if (usage < 0L && logger.isLoggable(JeusMessage_JournalStore._31_LEVEL)) {
				logger.log(JeusMessage_JournalStore._31_LEVEL, JeusMessage_JournalStore._31,
						new Object[] { String.valueOf(id), String.valueOf(usage) });
			}
		} else {
			if (logger.isLoggable(Level.FINE)) {
				LogUtils.debug(logger, Level.FINE, "rid(" + rid + ") already exists.");
			}
		}
	}

	/*
	 * Returns usage of log file.
	 */
	public long getUsage() {
		return usage;
	}

	/*
	 * Returns usage ratio of log file, usage/initialSize.
	 */
	public float getUsageRatio() {
		// Writes may run past initialSize, so the ratio can exceed 1, e.g. usage 1,500,000 over
		// 1,000,000 gives 1.5.
		return (float) usage / (float) initialSize;
	}

	/*
	 * Updates offset and usage after record is written.
	 */
	private void written(long size) {
		offset += size;
		usage += size;
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Updating log file state. offset=" + offset + ", usage=" + usage
					+ ", size=" + getSizeWithoutException() + ".");
		}
	}

	/*
	 * Returns fetcher for this LogFile.
	 */
	public RecordFetcher fetch(long position) throws JournalStoreException {
		return new DataInputRecordFetcher(this, position);
	}

	/*
	 * Reads the record at the given offset.
	 */
	public Record readRecord(long offset) throws JournalStoreException {
		Record record = new Record();
		// reads header
		try {
			dataInOut.seek(offset);
			record.deserialize(dataInOut);
			if (record.getLogFileVersion() != version) {
				// check read version is equal log file's version.
				throw new InvalidLogFileVersionException("expected version is " + version + ", but "
						+ record.getLogFileVersion());
			}
			RecordLocation location = new RecordLocation(id, record.getLogFileVersion(), offset,
					record.getSerialDataLength());
			record.setLocation(location);
			return record;

		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._18_LEVEL)) {
				logger.log(JeusMessage_JournalStore._18_LEVEL, JeusMessage_JournalStore._18,
						new Object[] { file.getAbsolutePath(), String.valueOf(offset) }, e);
			}
			throw new JournalStoreException(e);
		}
	}

	/*
	 * Reads a record specified by RecordLocation.
	 */
	public Record readRecord(Record record, RecordLocation location) throws JournalStoreException {
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "reading a record. location=(" + location + ").");
		}

		// reads record data.
		ByteBuffer buffer = ByteBuffer.allocate(location.getLength());
		try {
			channel.position(location.getOffset());
			// A single read is made; a short read, or -1 at end of file, is reported as an invalid
			// record length.
			int read = channel.read(buffer);
			if (read != location.getLength()) {
				// check read size is equal to size in record location.
				throw new InvalidRecordLengthException("Expected record length is " + location.getLength()
						+ ", but " + read);
			}
		} catch (IOException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._16_LEVEL)) {
				logger.log(JeusMessage_JournalStore._16_LEVEL, JeusMessage_JournalStore._16,
						new Object[] { file.getAbsolutePath(), location }, e);
			}
			throw new JournalStoreException(e);
		}
		buffer.flip();
		// deserializes to create record.
		try {
			// The duplicate leaves the buffer's own position untouched; the hex dump reads the
			// backing array directly.
			record.deserialize(buffer.duplicate());
		} catch (JournalStoreException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._17_LEVEL)) {
				logger.log(JeusMessage_JournalStore._17_LEVEL, JeusMessage_JournalStore._17,
						new Object[] { file.getAbsolutePath(), location }, e);
			}
			if (logger.isLoggable(Level.FINEST)) {
				LogUtils.debug(logger, Level.FINEST, "Dumping record data."
						+ HexDumpUtility.getAsciiDump(buffer.array(), buffer.arrayOffset(), location.getLength()));
			}
			throw e;
		}
		record.setLocation(location);
		return record;
	}

	/*
	 * Returns current offset of this LogFile.
	 */
	public long getOffset() {
		return offset;
	}

	/*
	 * Returns current size of this LogFile.
	 */
	public long getSize() throws JournalStoreException {
		try {
			return channel.size();
		} catch (IOException e) {
			throw new JournalStoreException(e);
		}
	}

	/**
	 * get current LogFile size without exception
	 * @return if SUCCESS return actual size, but FAIL, return initialSize
	 */
	public long getSizeWithoutException() {
		try {
			return getSize();
		} catch (JournalStoreException e) {
			if (logger.isLoggable(JeusMessage_JournalStore._32_LEVEL)) {
				logger.log(JeusMessage_JournalStore._32_LEVEL, JeusMessage_JournalStore._32, getId(), e);
			}
			// Falls back to the configured initial size so callers in logging and state updates
			// need no exception handling.
			return initialSize;
		}
	}

	/*
	 * Returns true if the LogFile is sufficient for writeBufferSize.
	 */
	public boolean isSufficient() {
		// Example: initialSize 1,048,576, offset 1,000,000 and writeBufferSize 65,536 leave 48,576
		// bytes, so this returns false.
		return initialSize - offset >= writeBufferSize;
	}

	/**
	 * True indicates that this LogFile is overflowed
	 */
	public boolean isOverflowed() {
		return offset > this.overflowOffset;
	}

	/*
	 * Returns version of this LogFile.
	 */
	public long getVersion() {
		return version;
	}

	/*
	 * Returns next ActiveMark of emptyOffset at this LogFile. 
	 * returned ActiveMark may have next ActiveMark's logFileId.
	 */
	public ActiveMark getNextActiveMark(long emptyOffset) {
		long activeMarkOffset = ridList.getActiveMark(emptyOffset);
		// A file that cannot take another write buffer and holds no live data passes the mark on
		// to the next active file, recursing along the chain. With no next active file, the mark
		// sits at this file's write offset.
		if (!isSufficient() && getUsage() == 0L) {
			// no active record remains
			LogFile next = getNextActive();
			if (next == null) {
				return new ActiveMark(id, offset);
			}
			return next.getNextActiveMark(emptyOffset);
		}
		return new ActiveMark(id, activeMarkOffset);
	}

	public FileChannel getChannel() {
		return channel;
	}

	public RandomAccessFile getDataInOut() {
		return dataInOut;
	}

	/*
	 * Returns amount of data when it is serialized into disk.
	 */
	public int getSerialDataLength() {
		// Zero means not yet computed. The total is 4 + 1 + 8 + 8 + 1 + 8 = 30 bytes and must
		// match the field order of serialize and deserialize.
		if (length == 0) {
			length += Integer.SIZE / 8; // id
			length++; // active
			length += Long.SIZE / 8; // activateTime
			length += Long.SIZE / 8; // version
			length++; // readOnly
			length += Long.SIZE / 8; // offset
		}
		return length;
	}

	/*
	 * Serializes a record to ByteBuffer.
	 */
	public void serialize(ByteBuffer buffer) throws JournalStoreException {
		// Field order must stay the same in both serialize and both deserialize methods and in
		// getSerialDataLength.
		buffer.putInt(id);
		buffer.put(active ? (byte) 0x01 : (byte) 0x00);
		buffer.putLong(activateTime);
		buffer.putLong(version);
		buffer.put(readOnly ? (byte) 0x01 : (byte) 0x00);
		buffer.putLong(offset);
	}

	/*
	 * Serializes a record to DataOutput.
	 */
	public void serialize(DataOutput output) throws IOException, JournalStoreException {
		output.writeInt(id);
		output.writeByte(active ? (byte) 0x01 : (byte) 0x00);
		output.writeLong(activateTime);
		output.writeLong(version);
		output.writeByte(readOnly ? (byte) 0x01 : (byte) 0x00);
		output.writeLong(offset);
	}

	/*
	 * Deserializes a record from ByteBuffer.
	 */
	public void deserialize(ByteBuffer buffer) throws JournalStoreException {
		id = buffer.getInt();
		// Any byte other than 0x01 reads as false.
		active = buffer.get() == (byte) 0x01;
		activateTime = buffer.getLong();
		version = buffer.getLong();
		readOnly = buffer.get() == (byte) 0x01;
		offset = buffer.getLong();
		// Until the index or findLastOffset refines it, every byte up to the write offset counts
		// as in use.
		usage = offset;
	}

	/*
	 * Deserializes a record from DataInput.
	 */
	public void deserialize(DataInput input) throws IOException, JournalStoreException {
		id = input.readInt();
		active = input.readByte() == (byte) 0x01;
		activateTime = input.readLong();
		version = input.readLong();
		readOnly = input.readByte() == (byte) 0x01;
		offset = input.readLong();
		usage = offset;
	}

	public void serializeToIndex(DataOutput output) throws IOException, JournalStoreException {
		output.writeInt(id);
		// The count goes first so deserializeFromIndex knows how many rid entries to read.
		output.writeInt(ridList.size());
		Iterator<JournalStoreRid> i = getIterator();
		while (i.hasNext()) {
			JournalStoreRid rid = i.next();
			rid.serializeToIndex(output);
		}
	}

	public void deserializeFromIndex(DataInput input) throws IOException, JournalStoreException {
		int id = input.readInt(); // id
		if (id != this.id) {
			throw new JournalStoreException("LogFile id is not equal to index file id.");
		}
		int size = input.readInt();
		// Usage is rebuilt from the indexed region lengths; the rids are appended to whatever
		// ridList already holds.
		usage = 0L;
		for (int i = 0; i < size; i++) {
			JournalStoreRid rid = new JournalStoreRid();
			rid.deserializeFromIndex(input);
			inserted(rid);
			usage += rid.getLocation().getRegion().getLength();
		}
	}

	public void resetIndex() {
		usage = offset;
		ridList.clear();
	}

	/**
	 * Two LogFiles are equal whenever their ids match, whatever their version or state.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof LogFile) {
			return ((LogFile) obj).getId() == this.id;
		}
		return false;
	}

	public String toString() {
		return "id=" + id + ", version=" + version + ", size=" + lastSize + ", offset=" + offset + ", active="
				+ active + ", read only=" + readOnly;
	}

	/**
	 * Returns the offset-based active mark
	 * @return the offset-based active mark
	 */
	public long getActiveMark() {
		return ridList.getActiveMark(offset);
	}
	
	public void findLastOffset(ActiveMark activeMark) throws JournalStoreException {
		if (logger.isLoggable(JeusMessage_JournalStore._6_LEVEL)) {
			logger.log(JeusMessage_JournalStore._6_LEVEL, JeusMessage_JournalStore._6,
					new Object[] { file.getAbsolutePath(), String.valueOf(offset) });
		}

		Record record = null;
		long lastOffset = offset;
		try {
			// Scans from the current offset up to the size seen at open. The first record older
			// than activateTime is left from before activation, so its start becomes the end. A
			// RecordException also ends the scan, keeping the start of the record that failed.
			while (lastOffset < lastSize) {
				record = readRecord(lastOffset);
				if (record.getLastModifiedTime() < activateTime) {
					lastOffset = record.getLocation().getOffset();
					break;
				}
				lastOffset = record.getLocation().getRegion().getNextOffset();
			}
		} catch (RecordException e) {
			if (logger.isLoggable(Level.FINEST)) {
				LogUtils.debug(logger, Level.FINEST,
						"Exception occurred while finding offset in log file '" + file.getAbsolutePath() + "'.", e);
			}
		} finally {
			// Runs in finally so offset and usage are set even when a non-record exception escapes
			// the scan.
			offset = lastOffset;
			if (activeMark.getLogFileId() == this.id) {
				// Usage counts only bytes past the active mark in this file, e.g. offset 8000 and
				// mark 3000 give 5000.
				usage = offset - activeMark.getOffset();
			} else {
				usage = offset;
			}
			if (logger.isLoggable(JeusMessage_JournalStore._33_LEVEL)) {
				logger.log(JeusMessage_JournalStore._33_LEVEL, JeusMessage_JournalStore._33,
						new Object[] { file.getAbsolutePath(), String.valueOf(offset) });
			}
		}
	}

	public Iterator<JournalStoreRid> getIterator() {
		return ridList.iterator();
	}
	
	public long getLastSize() {
		return lastSize;
	}
	
	public static final void main(String args[]) throws IOException {
		File tmpFile = File.createTempFile("store", "write");
		RandomAccessFile io = new RandomAccessFile(tmpFile, "rwd");
		FileChannel channel = io.getChannel();
		byte[] data = new byte[32*1024];
		new Random(System.currentTimeMillis()).nextBytes(data);
		ByteBuffer buf = ByteBuffer.wrap(data);
		
		long startTime = System.currentTimeMillis();
		ByteBuffer[] bulk = new ByteBuffer[16];
		long off = 0;
		for (int i = 0; i < 512; i++) {
			bulk[i%16] = buf.duplicate();
			// Batches are written at i = 16, 32, ..., 496: 31 batches of sixteen 32 KiB buffers,
			// 16,252,928 bytes in all.
			if (i != 0 && (i % 16 == 0)) {
				channel.position(off);
				channel.write(bulk);
				off += buf.remaining() * bulk.length;
			}
		}
		long endTime = System.currentTimeMillis();
		System.out.println("Elasped Time : " + (endTime - startTime) + ", position=" + channel.size() + ", offset=" + off);
		io.close();
	}
}
