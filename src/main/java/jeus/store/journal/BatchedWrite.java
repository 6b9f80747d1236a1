/*
 * Collects serialized journal records from many threads into one buffer so they reach a log file
 * in a single write. Threads add records until the batch is disabled, and write then flips the
 * buffer and hands off its bytes. Afterwards writeDone assigns each record its location in buffer
 * order, or writeFailed stores an error. Synchronous callers block in await until either of these
 * sets done.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import jeus.store.StoreException;

class BatchedWrite implements JournalWrite {

    private final static long DEFAULT_MIN_RESPONSETIME = 0L;
    private final static long DEFAULT_MAX_RESPONSETIME = 1000L;

    protected ByteBuffer buffer;
    protected final int maxWaitingThreadCount;

    private final long minResponseTime;
    private final long maxResponseTime;

    /**
     * Number of synchronous adds accepted, capped by maxWaitingThreadCount.
     */
    protected volatile int waitingThreadCount;
    protected volatile int sizeToWrite;
    /**
     * True once the buffered bytes reach 75% of capacity.
     */
    protected volatile boolean sufficientToWrite;

    private volatile Throwable error;
    private volatile boolean disabled = false;

    protected CountDownLatch sufficientLatch = new CountDownLatch(1);
    protected final List<Record> records;
    protected final LogFileManager lfm;
    protected final RecordManager recordManager;

    protected final ReentrantLock lock;

    private volatile boolean done = false;

    public BatchedWrite(LogFileManager lfm, RecordManager recordManager, ByteBuffer buffer, int maxWaitingThreadCount) {
        this(new ReentrantLock(), lfm, recordManager, buffer, maxWaitingThreadCount, DEFAULT_MIN_RESPONSETIME, DEFAULT_MAX_RESPONSETIME);
    }

    public BatchedWrite(LogFileManager lfm, RecordManager recordManager, ByteBuffer buffer, int maxWaitingThreadCount, long minResponseTime, long
            maxResponseTime) {
        this(new ReentrantLock(), lfm, recordManager, buffer, maxWaitingThreadCount, minResponseTime, maxResponseTime);
    }

    public BatchedWrite(ReentrantLock lock, LogFileManager lfm, RecordManager recordManager, ByteBuffer buffer, int maxWaitingThreadCount, long
            minResponseTime, long maxResponseTime) {
        this.lock = lock;
        this.lfm = lfm;
        this.recordManager = recordManager;

        // A null buffer becomes an empty one, whose zero remaining space rejects every non-empty
        // add.
        this.buffer = buffer == null ? ByteBuffer.allocate(0) : buffer;
        this.maxWaitingThreadCount = maxWaitingThreadCount;

        this.minResponseTime = minResponseTime;
        this.maxResponseTime = maxResponseTime;

        records = new ArrayList<Record>();
    }

    public boolean addRecord(Record record, boolean sync) throws JournalStoreException {
        return addRecord(new Record[]{record}, sync);
    }

    public boolean addRecord(Record[] recordsToAdd, boolean sync) throws JournalStoreException {
        // tryLock returns false at once when another thread holds the lock, for example during
        // disable, so a false result can mean contention as well as a full or disabled batch.
        if (!lock.tryLock())
            return false;

        try {
            if (disabled)
                return false;

            // Total size is checked before anything is serialized, so a multi-record add is all or
            // nothing.
            int totalLength = 0;
            for (int i = 0; i < recordsToAdd.length; i++)
                totalLength += recordsToAdd[i].getSerialDataLength();

            if (buffer.remaining() < totalLength)
                return false;

            if (sync && waitingThreadCount >= maxWaitingThreadCount)
                return false;

            for (int i = 0; i < recordsToAdd.length; i++) {
                Record record = recordsToAdd[i];

                record.serialize(buffer);
                records.add(record);
            }

            sizeToWrite += totalLength;
            // For example, 750 bytes in a 1000-byte buffer gives 0.75, which marks the batch ready
            // to write.
            sufficientToWrite = (float)sizeToWrite / (float)buffer.capacity() >= 0.75f;

            if (sync)
                waitingThreadCount++;

            return true;
        } finally {
            lock.unlock();
        }
    }

    public ByteBuffer disable() {
        // Takes the lock blocking, unlike addRecord, so no add can interleave with the flip.
        lock.lock();

        try {
            if (!disabled) {
                disabled = true;
                // Flips only once, turning the filled region into the readable range; later calls
                // return views of the same flipped buffer.
                buffer.flip();
            }

            // A duplicate shares content but has its own position, so reading it leaves this
            // buffer's position unchanged.
            return buffer.duplicate();
        } finally {
            lock.unlock();
        }
    }

    public ByteBuffer getBuffer() {
        return buffer.duplicate();
    }

    public int write(LogFile logFile) throws StoreException {
        return logFile.write(disable());
    }

    public void await() throws Throwable {
        long totalWaitTime = 0;

        // Wait time is counted in requested slices, not elapsed time. With minResponseTime 100 and
        // maxResponseTime 1000, lfm.setNotification is called once after ten waits and each later
        // wait lasts 1000 ms. With the default minimum of 0, wait(0) blocks until lfm is notified
        // and the total never grows.
        while (!done) {
            if (totalWaitTime < maxResponseTime) {
                synchronized (lfm) {
                    lfm.wait(minResponseTime);
                }

                totalWaitTime += minResponseTime;

                if (totalWaitTime >= maxResponseTime)
                    lfm.setNotification();
            } else {
                synchronized (lfm) {
                    lfm.wait(maxResponseTime);
                }

                totalWaitTime += maxResponseTime;
            }
        }

        // The error is stored before done is set, so once done is seen a failure is visible here.
        if (error != null)
            throw error;
    }

    public void writeDone(JournalStore store, int logFileId, long logFileVersion, long offset) {
        // Records are walked in the order they were serialized, so offsets advance in step with
        // the written bytes. Starting at 100 with records of 40 and 60 bytes gives locations 100
        // and 140.
        for (Record record : records) {
            record.setLogFileVersion(logFileVersion);

            int length = record.getSerialDataLength();
            RecordLocation location = new RecordLocation(logFileId, logFileVersion, offset, length);

            if (record.isInsert()) {
                record.setLocation(location);
                lfm.inserted(record.getRid());
            } else if (record.isUpdate()) {
                // The delete is reported while the rid still holds its old location, before the
                // rid moves to the new location and is reported as inserted.
                lfm.deleted(true, location, record.getRid());
                record.getRid().setLocation(location);
                lfm.inserted(record.getRid());
            } else if (record.isDelete()) {
                // A delete record is itself stored, so it is registered as inserted and then
                // deleted at its own location, followed by each rid it deletes.
                record.setLocation(location);
                lfm.inserted(record.getRid());
                lfm.deleted(false, location, record.getRid());

                JournalStoreRid[] rids = record.getDeleteRids();
                for (int i = 0; i < rids.length; i++)
                    lfm.deleted(false, location, rids[i]);
            }

            offset += length;
        }

        done();
    }

    public void writeFailed(JournalStore store, Throwable error) {
        this.error = error;
        done();
    }

    protected void done() {
        records.clear();

        buffer = null;

        // Set last, after records and buffer are cleared, since await exits as soon as it sees
        // this flag.
        done = true;
    }

    public long getSizeToWrite() {
        return sizeToWrite;
    }

    synchronized int getWaitingThreadCount() {
        return waitingThreadCount;
    }

    public final int getMaxWaitingThreadCount() {
        return maxWaitingThreadCount;
    }

    @Override
    public int getWriteBufferCount() {
        return 1;
    }

    public boolean isSufficientToWrite() {
        return sufficientToWrite;
    }

    public String toString() {
        return "BatchedWrite(size = " + sizeToWrite + ", record count=" + records.size() + ", waiting thread count = " + waitingThreadCount + "/"
                + maxWaitingThreadCount + ")";
    }
}
