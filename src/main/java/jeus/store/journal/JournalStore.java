/*
 * Implements a journaling record store: each insert, update and delete becomes a Record that joins
 * a shared BatchedWrite in pendingWrite, and the thread that opens a new batch hands it to the
 * executor as a BatchedWriteTask. That task calls back into write(JournalWrite, boolean), which
 * appends the batch to a LogFile, reports the start offset through writeDone, and doubles or
 * halves writeBufferSize for later batches. Reads and dumps also run as tasks on the same
 * executor. The lifecycle order is openInternal, which builds the managers and executor, then
 * startInternal, which optionally recovers and then starts the executor, then closeInternal.
 * Recovered records are routed to connections by their connection id, and statistics are gathered
 * only while enableStats is true.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.logging.Level;

import jeus.io.impl.nio.util.ByteBufferCreator;
import jeus.store.AbstractStore;
import jeus.store.DataUnit;
import jeus.store.DuplicatedStoreConnectionIdException;
import jeus.store.InsertUnit;
import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.util.AverageTime;
import jeus.store.util.LogUtils;
import jeus.store.util.StoreTaskExecutor;
import jeus.store.util.StoreTaskInterceptorFactory;
import jeus.util.logging.JeusLogger;

/**
 * Store implementation using JEUS standard journaling mechanism.
 */
public final class JournalStore extends AbstractStore implements RecordRecoveryListener, StoreRecoveryListener {
	private static final JeusLogger logger = LogUtils.getLogger(JournalStore.class);
	/**
	 * Public so other journal classes can log on it; here it reports each change of
	 * writeBufferSize together with the current fastestWriteTime.
	 */
	public static final JeusLogger debugger = (JeusLogger) JeusLogger.getLogger("jeus.store.journal.debug");

    /**
     * Number of slow-branch writes in a row that do not fill the buffer enough; when the count
     * reaches this value, writeBufferSize is halved. With 5, the fifth such write in a row halves
     * the size and resets the count.
     */
    private static final int MAX_CONTINUOUS_INSUFFICIENT_WRITE_COUNT = 5;

    // For monitoring
    private volatile boolean enableStats = false;

    // Config
    private boolean useDirectBuffer = false;
    /**
     * When true, each record rebuilt by recovery gets its own ReentrantReadWriteLock; the
     * RecordManager is also built in this mode.
     */
    private boolean useConcurrentControl = false;
    private boolean enableAutoActiveMark;

    // Manager for log files
    private LogFileManager logFileManager;
    /**
     * Runs batched write, read and dump tasks. It is created in openInternal but only started in
     * startInternal, after recovery.
     */
    private StoreTaskExecutor executor;

    // Manager for RecordLocation
    private RecordManager recordManager;

    // Pending Write
    private volatile BatchedWrite pendingWrite;
    /**
     * Guards the check-and-replace of pendingWrite, so that only one thread creates and submits
     * each new batch while others join it.
     */
    private final Object pendingWriteLock = new Object();

    // Connections
    private final Map<StoreConnectionId, JournalStoreConnection> connections;

    // JournalStore Status-transition
    private volatile byte status;

    // Write
    private final AtomicInteger totalPhysicalWriteCount = new AtomicInteger(0);
    /**
     * Sum of getWriteBufferCount() over the successful physical writes; it is the divisor in
     * getWriteBufferUsagePerBuffer.
     */
    private final AtomicInteger totalWriteBufferCount = new AtomicInteger(0);
    /**
     * Time per physical write, averaged over all writes; compared with fastestWriteTime to decide
     * whether buffer sizing is adjusted.
     */
    private final AverageTime avgWriteTime = new AverageTime();

    // The fastestWriteTime should be used to determine the write-buffer size.
    private volatile long fastestWriteTime = Long.MAX_VALUE;

    // How many times in a row the write-buffer was not used sufficiently
    // in the 'write' method.
    private int insufficientWriteCount = 0;

    /**
     * Together with maxResponseTime, this is read once at open and passed to every new
     * BatchedWrite.
     */
    private long minResponseTime;
    private long maxResponseTime;

    /**
     * Bytes written by successful log writes. It is the dividend for both per-buffer and per-write
     * averages.
     */
    private final AtomicLong totalWrittenBytes = new AtomicLong(0);

    // Reqt. num. and totalReqtTime are totals for monitoring
    // while insertThroughput, updateThroughput is an avg.
    // [Reqt: insert(), update(), read(), delete()]
    private final AtomicInteger totalInsertCount = new AtomicInteger(0);
    /**
     * One time sample per call, so a batch of many inserts adds a single elapsed time here.
     */
    private final AverageTime avgInsertTime = new AverageTime();
    private final AtomicLong totalInsertBytes = new AtomicLong(0);

    private final AtomicInteger totalUpdateCount = new AtomicInteger(0);
    private final AverageTime avgUpdateTime = new AverageTime();
    private final AtomicLong totalUpdateBytes = new AtomicLong(0);

    private final AtomicLong totalReadBytes = new AtomicLong(0);
    private final AverageTime avgReadTime = new AverageTime();
    private final AtomicInteger totalReadCount = new AtomicInteger(0);

    private final AtomicInteger totalDeleteCount = new AtomicInteger(0);
    private final AverageTime avgDeleteTime = new AverageTime();
    /**
     * Threads currently inside write(Record[], boolean), including those blocked in await; it is
     * counted only when statistics are on.
     */
    private final AtomicInteger currentWaitingThreadCount = new AtomicInteger(0);

    // Config(Dynamic)
    private volatile int writeBufferSize;
    /**
     * Upper and lower bounds for the adaptive writeBufferSize; doubling never exceeds the maximum
     * and halving never goes below the minimum.
     */
    private volatile int maxWriteBufferSize;
    private volatile int minWriteBufferSize;

    /**
     * Passed to each new BatchedWrite when it is created.
     */
    private volatile int maxWaitingThreadCount;

    // BatchedWriteTask Coordination
    private final AtomicBoolean notifier = new AtomicBoolean(false);

    // StoreMetaData
    private StoreMetaData metaData;

    /**
     * @param name
     */
    public JournalStore(String name) {
        super(name);

        // A plain HashMap. Adding, removing and snapshotting entries synchronize on the map
        // itself.
        this.connections = new HashMap<StoreConnectionId, JournalStoreConnection>();
    }

    /**
     * @param rid
     *
     * @throws StoreException
     */
    private void checkValidRid(StoreRid rid) throws StoreException {
        // Rejects any rid of another implementation before the casts that follow.
        if (!(rid instanceof JournalStoreRid)) {
            throw new InvalidRidException(rid, "Expected Rid type is "
                    + JournalStoreRid.class.getName() + ".");

        }

        RecordLocation location = ((JournalStoreRid) rid).getLocation();
        // batchDelete sets the location to null after a successful delete, so a null location here
        // means the record was already deleted.
        if (location == null) {
            throw new InvalidRidException(rid, "Already deleted Rid." + rid);
        }
    }

    private JournalStoreConfig config() {
        return (JournalStoreConfig) config;
    }

    protected final String getStoreType() {
        return "JournalStore";
    }

    /**
     * Only prepares state; nothing is read from the journal and the executor is not started until
     * startInternal.
     */
    protected final void openInternal() throws StoreException {
		if(logger.isLoggable(JeusMessage_JournalStore._2_LEVEL)) {
			logger.log(JeusMessage_JournalStore._2_LEVEL, JeusMessage_JournalStore._2, config.getName());
		}

        this.metaData = new JournalStoreMetaData(config.getName());

		if(logger.isLoggable(JeusMessage_JournalStore._3_LEVEL)) {
			StringBuffer buffer = new StringBuffer();
			for(Enumeration nameEnum = config.propertyNames(); nameEnum.hasMoreElements(); ) {
				String propertyName = (String)nameEnum.nextElement();
				// Only properties under the journal prefix are logged, each as " [name=value]".
				if(propertyName.startsWith("jeus.store.journal.")) {
					buffer.append(" [").append(propertyName).append("=").append(config.getProperty(propertyName)).append(']');
				}
			}
			logger.log(JeusMessage_JournalStore._3_LEVEL, JeusMessage_JournalStore._3, new Object[] {config.getName(), buffer});
		}

        this.maxWriteBufferSize = config().getMaxWriteBufferSize();
        this.minWriteBufferSize = config().getMinWriteBufferSize();
        // The buffer starts at its minimum and grows only through the adaptation in
        // write(JournalWrite, boolean).
        this.writeBufferSize = minWriteBufferSize;
        this.useDirectBuffer = config().isUseDirectBuffer();
        this.useConcurrentControl = config().isUseConcurrentControl();
        this.enableStats = config().isEnableStatistics();
        this.maxWaitingThreadCount = config().getMaxWaitingThreadCount();
        this.minResponseTime = config().getMinResponseTime();
        this.maxResponseTime = config().getMaxResponseTime();

        // Built before LogFileManager because the log manager receives it.
        this.recordManager = new RecordManager(config().isUseConcurrentControl());
        this.logFileManager = new LogFileManager(this, config(), recordManager);

        // The interceptor factory comes from the configured class name, so a bad name fails the
        // open here.
        this.executor = new StoreTaskExecutor(this, createStoreTaskInterceptorFactory());

		if(logger.isLoggable(JeusMessage_JournalStore._37_LEVEL)) {
			logger.log(JeusMessage_JournalStore._37_LEVEL, JeusMessage_JournalStore._37, config.getName());
    }
	}

    /**
     * @return StoreTaskInterceptorFactory
     *
     * @throws JournalStoreException
     */
    private StoreTaskInterceptorFactory createStoreTaskInterceptorFactory() throws JournalStoreException {
        String name = config().getJournalTaskInterceptorFactory();
        try {
            // Reflectively creates the configured class with its no-argument constructor. Each of
            // the three reflective failures is wrapped in a JournalStoreException.
            return (StoreTaskInterceptorFactory) Class.forName(name).newInstance();
        } catch (InstantiationException e) {
            throw new JournalStoreException(e);
        } catch (IllegalAccessException e) {
            throw new JournalStoreException(e);
        } catch (ClassNotFoundException e) {
            throw new JournalStoreException(e);
        }
    }

    protected final void startInternal() throws StoreException {
		if(logger.isLoggable(JeusMessage_JournalStore._22_LEVEL)) {
			logger.log(JeusMessage_JournalStore._22_LEVEL, JeusMessage_JournalStore._22, config.getName());
    }

        // Recovery runs before the executor starts, so recovered records reach their connections
        // before any queued task can run.
        if(config().isEnableRecovery()) {
        recover();
        }

        this.executor.start();

		if(logger.isLoggable(JeusMessage_JournalStore._38_LEVEL)) {
			logger.log(JeusMessage_JournalStore._38_LEVEL, JeusMessage_JournalStore._38, config.getName());
		}
    }

    protected final void closeInternal() throws StoreException {
		if(logger.isLoggable(JeusMessage_JournalStore._24_LEVEL)) {
			logger.log(JeusMessage_JournalStore._24_LEVEL, JeusMessage_JournalStore._24, config.getName());
    }

        // The executor goes down first, after its queued tasks, because those tasks use the log
        // and record managers that are closed next.
        executor.shutdownAfterProcessingCurrentQueuedTasks();
        this.logFileManager.close();
        this.recordManager.close();

		if(logger.isLoggable(JeusMessage_JournalStore._40_LEVEL)) {
			logger.log(JeusMessage_JournalStore._40_LEVEL, JeusMessage_JournalStore._40, config.getName());
    }
	}

    /**
     * @return StoreConnection
     *
     * @throws StoreException
     */
    public synchronized StoreConnection createConnection(String id) throws StoreException {
		if(logger.isLoggable(JeusMessage_JournalStore._29_LEVEL)) {
			logger.log(JeusMessage_JournalStore._29_LEVEL, JeusMessage_JournalStore._29, id);
    }

        // The store must be opened and not closed, but need not be started; connections opened
        // before start are the ones that receive recovered records.
        checkAlreadyClosed();
        checkNotYetOpened();

        JournalStoreConnectionId connectionId = new JournalStoreConnectionId(id);
        JournalStoreConnection conn;
        synchronized (connections) {
            // An id already in the map is refused, so each id maps to one connection until
            // connectionClosed removes it.
            if (connections.containsKey(connectionId)) {
                throw new DuplicatedStoreConnectionIdException(id);
            }

            conn = new JournalStoreConnection(this, connectionId);
            connections.put(connectionId, conn);
        }

        if (logger.isLoggable(Level.FINEST)) {
            LogUtils.debug(logger, Level.FINEST, "Connections : " + connections);
        }

        return conn;
    }

    /**
     * @param data
     * @return StoreRid
     *
     * @throws StoreException
     */
    public StoreRid insert(StoreConnection connection, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
        // With sync false, the rid is returned once the record is queued in a batch, before it has
        // reached a log file.
        long startTime = System.currentTimeMillis();

        checkAlreadyClosed();
        checkNotYetStarted();

        // A fresh rid comes from the RecordManager; an insert names no target rids.
        Record record = new Record(Record.RECORD_TYPE_INSERT, recordManager.createJournalStoreRid(), (JournalStoreConnectionId) connection
                .getConnectionId(), recoverable, null, data);

        if (enableStats) {
            // The count goes up before the write, so a failed insert is still counted while its
            // bytes and time are not.
            totalInsertCount.incrementAndGet();
        }

        write(record, sync);

        long endTime = System.currentTimeMillis();
        if (enableStats) {
            avgInsertTime.addAndGet((endTime - startTime));
            totalInsertBytes.addAndGet(record.getSerialDataLength());
        }
        return record.getRid();
    }

    /**
     * Reduces the overhead incurred by repeatedly calling the "insert(...)" method.
     * Groups the 'records' and writes them at once to avoid the overhead.
     *
     * @param units elements do not contain rid value
     * @throws StoreException internal error
     */
    public void batchInsert(StoreConnection connection, InsertUnit[] units) throws StoreException {
        // Always synchronous: the call returns only after the whole batch has been written or has
        // failed.
        long startTime = System.currentTimeMillis();

        checkAlreadyClosed();
        checkNotYetStarted();

        Record[] records = new Record[units.length];
        for (int i = 0; i < records.length; i++) {
            records[i] = new Record(Record.RECORD_TYPE_INSERT, recordManager.createJournalStoreRid(),
                    (JournalStoreConnectionId) connection.getConnectionId(), units[i].isRecoverable(), null, units[i].getData());
            // Rids are given to the units before writing; on failure they are cleared again so
            // callers never keep a rid for an unwritten record.
            units[i].setRid(records[i].getRid());
        }

        if (enableStats) {
            totalInsertCount.addAndGet(records.length);
        }

        try {
            write(records, true);
        } catch (JournalStoreException e) {
            // Have to reset Rids due to batch insert are failed.
            for (int i = 0; i < records.length; i++) {
                // Only JournalStoreException can leave write(Record[], boolean), so this catch
                // covers every write failure.
                units[i].setRid(null);
            }

            throw e;
        }

        long endTime = System.currentTimeMillis();
        if (enableStats) {
            avgInsertTime.addAndGet((endTime - startTime));

            for (int i = 0; i < records.length; i++) {
                totalInsertBytes.addAndGet(records[i].getSerialDataLength());
            }
        }
    }

    /**
     * Batch-writes the 'records' into LogFile.
     *
     * @param records
     * @throws JournalStoreException internal error
     */
    private void write(Record[] records, boolean sync) throws JournalStoreException {
        // Joins the records to the open batch if it accepts them, or else opens a new batch and
        // submits it. Example: writeBufferSize 8192 and records of 20000 bytes in total give a
        // 20000-byte buffer, so a single record set always fits its new batch.
        try {
            if (enableStats) {
                currentWaitingThreadCount.incrementAndGet();
            }

            BatchedWrite write;
            boolean execute = false;
            synchronized (pendingWriteLock) {
                if (pendingWrite != null) {
                    // A false return means the open batch is full; it stays with its task and is
                    // dropped here so a new batch is opened below.
                    if (!pendingWrite.addRecord(records, sync)) {
                        // The 'pendingWrite' is full.
                        pendingWrite = null;
                    }
                }

                if (pendingWrite == null) {
                    int totalLength = 0;
                    for (int i = 0; i < records.length; i++) {
                        totalLength += records[i].getSerialDataLength();
                    }

                    // The buffer is at least the adaptive size, so small writes leave room for
                    // later callers to join.
                    int size = Math.max(writeBufferSize, totalLength);

                    ByteBuffer buffer = ByteBufferCreator.allocateByteBuffer(useDirectBuffer, size);
                    pendingWrite = new BatchedWrite(logFileManager, recordManager, buffer, maxWaitingThreadCount, minResponseTime, maxResponseTime);
                    pendingWrite.addRecord(records, sync);
                    // Only the creator of a batch submits it, so each batch is executed once.
                    execute = true;
                }
                // Captured under the lock, so this thread waits on the batch that holds its
                // records even if pendingWrite is replaced later.
                write = pendingWrite;
            }

            if (execute) {
                try {
                    // Submitted outside the lock, so other threads can keep joining the new batch
                    // while it waits in the executor.
                    this.executor.execute(new BatchedWriteTask(this, write));
                } catch (InterruptedException e) {
                    throw new JournalStoreException(e);
                }
            }

            if (sync) {
                try {
                    // Synchronous callers block until the batch is written. Asynchronous callers
                    // return as soon as their records are queued.
                    write.await();
                } catch (Throwable e) {
                    if (e instanceof JournalStoreException) {
                        throw (JournalStoreException) e;
                    } else {
                        // Any other failure from await is wrapped so callers see only
                        // JournalStoreException.
                        throw new JournalStoreException(e);
                    }
                }
            }

        } finally {
            if (enableStats) {
                // Paired with the increment above, and runs on every exit path.
                currentWaitingThreadCount.decrementAndGet();
            }
        }
    }

    /**
     * @param record
     * @param sync
     *
     * @throws JournalStoreException
     */
    private void write(Record record, boolean sync) throws JournalStoreException {
        write(new Record[]{record}, sync);
    }

    /**
     * Attempts to write its data into a LogFile.
     *
     * @param write
     */
    void write(JournalWrite write, boolean forceCurrentLogFile) {
        // Called back for a queued write. It picks a log file, writes, adapts the buffer size,
        // reports the start offset, and on a StoreException hands the error to writeFailed instead
        // of throwing.
        try {
            checkAlreadyClosed();
            // compact moves records before the store starts
            checkNotYetOpened();

            LogFile logFile;
            if (forceCurrentLogFile) {
                // Forced writes go to the log file currently being appended; otherwise the manager
                // picks the append file.
                logFile = logFileManager.getCurrentAppendLogFile();
            } else {
                logFile = logFileManager.getAppendLogFile();
            }
            // Read before writing, so writeDone gets the position where this batch begins.
            long offset = logFile.getOffset();

            // Writes 'records'
            long startWriteTime = System.currentTimeMillis();
            int writeCount = write.write(logFile);
            // Elapsed time divided among the physical writes. Example: 12 ms over 3 writes gives 4
            // ms.
            long currentWriteTime = (System.currentTimeMillis() - startWriteTime) / writeCount;
            this.avgWriteTime.addAndGet(currentWriteTime);
            // The buffer size is adapted only when the running average is at or below the best
            // seen. fastestWriteTime starts at Long.MAX_VALUE, so the first write always
            // qualifies.
            if (this.avgWriteTime.get() <= this.fastestWriteTime) {
                this.fastestWriteTime = this.avgWriteTime.get();

				if(logger.isLoggable(JeusMessage_JournalStore._44_LEVEL)) {
					logger.log(JeusMessage_JournalStore._44_LEVEL, JeusMessage_JournalStore._44, new Long(this.fastestWriteTime));
				}

                if (write.isSufficientToWrite()) {
                    // If the remaining write buffer is used sufficiently during a write(...) operation,
                    // increase the write-buffer size.
                    this.writeBufferSize = Math.min(this.writeBufferSize * 2, this.maxWriteBufferSize);

					if(debugger.isLoggable(JeusMessage_JournalStore._45_LEVEL)) {
						debugger.log(JeusMessage_JournalStore._45_LEVEL, JeusMessage_JournalStore._45, new Object[] {new Integer(this.writeBufferSize), new Long(this.fastestWriteTime)});
					}

                    // reset count
                    this.insufficientWriteCount = 0;
                } else {
                    this.insufficientWriteCount++;
                    // When the write-buffer is not used sufficiently several times in a row,
                    // reduce the buffer size.
                    if (this.insufficientWriteCount >= MAX_CONTINUOUS_INSUFFICIENT_WRITE_COUNT) {
                        // Example: 8192 halves to 4096, but with a minimum of 6000 it stays at
                        // 6000.
                        this.writeBufferSize = Math.max(this.writeBufferSize / 2, this.minWriteBufferSize);

						if(debugger.isLoggable(JeusMessage_JournalStore._45_LEVEL)) {
							debugger.log(JeusMessage_JournalStore._45_LEVEL, JeusMessage_JournalStore._45, new Object[] {new Integer(this.writeBufferSize), new Long(this.fastestWriteTime)});
						}

                        // reset count
                        this.insufficientWriteCount = 0;
                    }
                }
            }

            // Notifies to set correct 'RecordLocation'-es of each record.
            write.writeDone(this, logFile.getId(), logFile.getVersion(), offset);

            // If 'set the notification' was invoked, 'notifyAll' to 'logFileManager monitor'.
            checkNotification();

            // Updates statistics after all work is completed successfully.
            if (enableStats) {
                // Counted only after writeDone, so failed writes never add to these totals.
                totalPhysicalWriteCount.addAndGet(writeCount);
                totalWrittenBytes.addAndGet(write.getSizeToWrite());
                totalWriteBufferCount.addAndGet(write.getWriteBufferCount());
            }

        } catch (StoreException e) {
            // The batch learns of the error through writeFailed, and notification is still checked
            // so waiters on logFileManager are not left waiting.
            write.writeFailed(this, e);

            // If 'set the notification' was invoked, 'notifyAll' to 'logFileManager monitor'.
            checkNotification();
        }
    }

    /**
     * Do not call this method directly.
     */
    private void checkNotification() {
        // The flag is cleared atomically, so each setNotification leads to at most one notifyAll.
        if (notifier.compareAndSet(true, false)) {
            // Owning the 'logFileManager' monitor prevents the 'IllegalMonitorStateException'.
            synchronized (logFileManager) {
                logFileManager.notifyAll();
            }
        }
    }

    /**
     * Marks that waiters on 'logFileManager' should be notified.
     * 'checkNotification()' method invokes the 'notifyAll' method by perceiving
     * that the internal variable 'notifier' is changed to "true"
     */
    void setNotification() {
        // Repeated calls before the next check collapse into a single pending notification.
        notifier.compareAndSet(false, true);
    }

    /**
     * Attempts to write its data into the append LogFile.
     *
     * @param write
     */
    void write(JournalWrite write) {
        // Lets the log manager choose the append file.
        write(write, false);
    }

    /**
     * @param rid
     * @param data
     *
     * @throws StoreException
     */
    public void update(StoreConnection connection, StoreRid rid, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
        // The rid's write lock is held from before the record is built until after the write, so
        // reads of the same rid wait for the update. It is released in finally, even when a state
        // check throws.
        try {
            ((JournalStoreRid) rid).writeLock();

            long startTime = System.currentTimeMillis();

            checkAlreadyClosed();
            checkNotYetStarted();

            // An update reuses the caller's rid as its own id and also lists it as the single
            // target.
            Record record = new Record(Record.RECORD_TYPE_UPDATE, (JournalStoreRid) rid, new JournalStoreRid[]{(JournalStoreRid) rid},
                    (JournalStoreConnectionId) connection.getConnectionId(), recoverable, null, data);

            if (enableStats) {
                totalUpdateCount.incrementAndGet();
            }

            write(record, sync);

            long endTime = System.currentTimeMillis();
            if (enableStats) {
                avgUpdateTime.addAndGet((endTime - startTime));
                totalUpdateBytes.addAndGet(record.getSerialDataLength());
            }
        } finally {
            ((JournalStoreRid) rid).writeUnlock();
        }
    }

    /**
     * Reduces the overhead incurred by repeatedly calling the "update(...)" method.
     * Groups the 'records' and writes them at once to avoid the overhead.
     *
     * @throws StoreException internal error
     */
    public void batchUpdate(StoreConnection connection, UpdateUnit[] units) throws StoreException {
        try {
            // Locks all target rids in sorted order before any state check; the finally block
            // releases them.
            writeLock(units);

            long startTime = System.currentTimeMillis();

            checkAlreadyClosed();
            checkNotYetStarted();

            Record[] records = new Record[units.length];
            for (int i = 0; i < records.length; i++) {
                records[i] = new Record(Record.RECORD_TYPE_UPDATE, (JournalStoreRid) units[i].getRid(), new JournalStoreRid[]{(JournalStoreRid) units[i]
                        .getRid()}, (JournalStoreConnectionId) connection.getConnectionId(), units[i].isRecoverable(), null, units[i].getData());
            }

            if (enableStats) {
                totalUpdateCount.addAndGet(records.length);
            }

            // Always synchronous, so the locks are not released until the batch is written or has
            // failed.
            write(records, true);

            long endTime = System.currentTimeMillis();
            if (enableStats) {
                avgUpdateTime.addAndGet((endTime - startTime));

                for (int i = 0; i < records.length; i++) {
                    totalUpdateBytes.addAndGet(records[i].getSerialDataLength());
                }
            }
        } finally {
            // Unlocks in the caller's order; the order of release does not matter for deadlock.
            for (int i = 0; i < units.length; i++) {
                ((JournalStoreRid) units[i].getRid()).writeUnlock();
            }
        }
    }

    /**
     * Mixes updates and inserts in one synchronous batch. Only update units are locked: insert
     * units are expected to carry a null rid, which sorts last and is skipped by writeLock.
     */
    public void batchExecute(StoreConnection connection, DataUnit[] units) throws StoreException {
        try {
            writeLock(units);

            long startTime = System.currentTimeMillis();

            checkAlreadyClosed();
            checkNotYetStarted();

            Record[] records = new Record[units.length];
            int updateCount = 0;
            int insertCount = 0;
            for (int i = 0; i < records.length; i++) {
                if (units[i] instanceof UpdateUnit) {
                    UpdateUnit updateUnit = (UpdateUnit) units[i];

                    records[i] = new Record(Record.RECORD_TYPE_UPDATE, (JournalStoreRid) updateUnit.getRid(),
                            new JournalStoreRid[]{(JournalStoreRid) updateUnit.getRid()}, (JournalStoreConnectionId) connection.getConnectionId(),
                            updateUnit.isRecoverable(), null, updateUnit.getData());
                    updateCount++;
                } else {
                    InsertUnit insertUnit = (InsertUnit) units[i];

                    records[i] = new Record(Record.RECORD_TYPE_INSERT, recordManager.createJournalStoreRid(), (JournalStoreConnectionId) connection
                            .getConnectionId(), insertUnit.isRecoverable(), null, insertUnit.getData());

                    // Like batchInsert, inserted units get their new rid before the write and lose
                    // it again if the write fails.
                    units[i].setRid(records[i].getRid());
                    insertCount++;
                }
            }

            if (enableStats) {
                totalInsertCount.addAndGet(insertCount);
                totalUpdateCount.addAndGet(updateCount);
            }

            try {
                write(records, true);
            } catch (JournalStoreException e) {
                // Have to reset Rids due to batch insert are failed.
                for (int i = 0; i < records.length; i++) {
                    if (records[i].getRecordType() == Record.RECORD_TYPE_INSERT) {
                        // Update units keep their rids, because those existed before this call.
                        units[i].setRid(null);
                    }
                }

                throw e;
            }

            long endTime = System.currentTimeMillis();
            if (enableStats) {
                // The same elapsed time goes into both averages, once each.
                avgUpdateTime.addAndGet((endTime - startTime));
                avgInsertTime.addAndGet((endTime - startTime));

                for (int i = 0; i < records.length; i++) {
                    if (records[i].getRecordType() == Record.RECORD_TYPE_UPDATE) {
                        totalUpdateBytes.addAndGet(records[i].getSerialDataLength());
                    } else {
                        totalInsertBytes.addAndGet(records[i].getSerialDataLength());
                    }
                }
            }
        } finally {
            for (int i = 0; i < units.length; i++) {
                // Only update units were locked, so insert units, which now have rids, are
                // skipped.
                if (units[i] instanceof UpdateUnit) {
                    ((JournalStoreRid) units[i].getRid()).writeUnlock();
                }
            }
        }
    }

    private static void writeLock(DataUnit[] units) throws StoreException {
        // Copies into a new array, so sorting never reorders the caller's units.
        JournalStoreRid[] rids = new JournalStoreRid[units.length];
        for (int i = 0; i < units.length; i++) {
            rids[i] = (JournalStoreRid) units[i].getRid();
        }
        writeLock(rids);
    }

    /**
     * Locks the records in the order of their ids, so that batches over the same records
     * never hold one lock each and wait for the other's.
     */
    private static void writeLock(JournalStoreRid[] rids) throws StoreException {
        // Null rids sort last and the loop stops at the first null. Example: rids with ids 7, 3,
        // null, 5 become 3, 5, 7, null, and the locks are taken on 3, 5 and 7 in that order.
        Arrays.sort(rids, Comparator.nullsLast(Comparator.<JournalStoreRid>naturalOrder()));
        for (int i = 0; i < rids.length && rids[i] != null; i++) {
            rids[i].writeLock();
        }
    }

    /**
     * @param rid
     *
     * @return ByteBuffer
     *
     * @throws StoreException
     */
    public ByteBuffer read(StoreConnection connection, StoreRid rid) throws StoreException {
        ((JournalStoreRid) rid).readLock();

        // The rid's read lock is held while the task runs, so an update or delete of the same rid
        // cannot run at the same time.
        try {
            long startTime = System.currentTimeMillis();

            if (logger.isLoggable(Level.FINEST)) {
                LogUtils.debug(logger, Level.FINEST, "Reading a record. id=" + rid);
            }

            checkAlreadyClosed();
            checkNotYetStarted();
            // A deleted rid is rejected here, before any task is queued.
            checkValidRid(rid);

            RecordLocation location = ((JournalStoreRid) rid).getLocation();
            JournalReadTask task = new JournalReadTask(new JournalRead(logFileManager, (JournalStoreRid) rid, location));
            try {
                this.executor.execute(task);
                // Blocks until the executor has run the read.
                ByteBuffer result = task.get();

                long endTime = System.currentTimeMillis();
                if (enableStats) {
                    totalReadCount.incrementAndGet();
                    // Counts the bytes between the position and the limit of the returned buffer.
                    totalReadBytes.addAndGet(result.remaining());
                    avgReadTime.addAndGet((endTime - startTime));
                }

                return result;
            } catch (InterruptedException e) {
                throw new JournalStoreException(e);
            } catch (ExecutionException e) {
                // A JournalStoreException thrown inside the task is rethrown as it is; any other
                // cause is wrapped.
                Throwable cause = e.getCause();
                if (cause instanceof JournalStoreException) {
                    throw (JournalStoreException) cause;
                } else {
                    throw new JournalStoreException(e);
                }
            }
        } finally {
            ((JournalStoreRid) rid).readUnlock();
        }
    }

    /**
     * @param rid
     *
     * @throws StoreException
     */
    public void delete(StoreConnection connection, StoreRid rid, ByteBuffer[] data) throws StoreException {
        if (logger.isLoggable(Level.FINEST)) {
            LogUtils.debug(logger, Level.FINEST, "Deleting a record. id=" + rid);
        }

        // A single delete is a batch of one.
        batchDelete(connection, new StoreRid[]{rid}, data);
    }

    /**
     * @param rids
     * @param data
     *
     * @throws StoreException
     */
    public void batchDelete(StoreConnection connection, StoreRid[] rids, ByteBuffer[] data) throws StoreException {
        try {
            // Every rid is validated before any lock is taken, so one deleted rid fails the whole
            // call.
            JournalStoreRid[] deleteRids = new JournalStoreRid[rids.length];
            for (int i = 0; i < rids.length; i++) {
                checkValidRid(rids[i]);

                deleteRids[i] = (JournalStoreRid) rids[i];
            }
            // The clone is sorted for locking, while deleteRids keeps the caller's order for the
            // record and the unlocking.
            writeLock(deleteRids.clone());

            long startTime = System.currentTimeMillis();

            checkAlreadyClosed();
            checkNotYetStarted();

            if (data == null) {
                // Missing data becomes one empty buffer, so the record always has a data array.
                data = new ByteBuffer[]{ByteBuffer.allocate(0)};
            }

            // One delete record with its own fresh rid lists every target. It is always
            // recoverable and always written synchronously.
            Record record = new Record(Record.RECORD_TYPE_DELETE, recordManager.createJournalStoreRid(), deleteRids, (JournalStoreConnectionId) connection
                    .getConnectionId(), true, null, data);

            write(record, true);

            // Changes 'location' to null.
            for (int i = 0; i < rids.length; i++) {
                // Done only after the write succeeds; afterwards checkValidRid rejects these rids.
                deleteRids[i].setLocation(null);
            }

            long endTime = System.currentTimeMillis();
            if (enableStats) {
                // Counts each deleted rid, not each call.
                totalDeleteCount.addAndGet(rids.length);
                avgDeleteTime.addAndGet((endTime - startTime));
            }
        } finally {
            for (int i = 0; i < rids.length; i++) {
                final JournalStoreRid rid = (JournalStoreRid) rids[i];
                rid.writeUnlock();
            }
        }
    }

    /**
     * Attempts to recover its data recorded in the storage.
     *
     * @throws JournalStoreException
     */
    private void recover() throws JournalStoreException {
		if(logger.isLoggable(JeusMessage_JournalStore._23_LEVEL)) {
			logger.log(JeusMessage_JournalStore._23_LEVEL, JeusMessage_JournalStore._23, config.getName());
    }

        long startTime = System.currentTimeMillis();

        // The fast or full recovery is chosen by configuration; both call back into this store as
        // the listener.
        if(config().isFastRecovery()) {
        logFileManager.fastRecover(this);
        } else {
            logFileManager.recover(this);
        }

        Long elapsedTime = new Long(System.currentTimeMillis() - startTime);

		if(logger.isLoggable(JeusMessage_JournalStore._39_LEVEL)) {
			logger.log(JeusMessage_JournalStore._39_LEVEL, JeusMessage_JournalStore._39, new Object[] { config.getName(), elapsedTime });
		}
    }

    /**
     * Callback method
     *
     * @param record
     */
    public void recovered(Record record) {
        // Records whose connection id has no open connection are dropped without notice, so
        // connections must be created between open and start to receive them.
        if (logger.isLoggable(Level.FINEST)) {
            LogUtils.debug(logger, Level.FINEST, "A record recoverd. " + record);
        }

        JournalStoreConnectionId id = record.getConnectionId();

        if (connections.containsKey(id)) {

            JournalStoreConnection connection = connections.get(id);

            if (logger.isLoggable(Level.FINEST)) {
                LogUtils.debug(logger, Level.FINEST, "StoreRecoveryListener for record '" + record + "' is " + connection);
            }

            if (useConcurrentControl) {
                // Each recovered rid gets its own new lock, because the rid was rebuilt from the
                // journal.
                ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
                record.getRid().setLock(lock);
            }

            // Hands the recovered record to its connection.
            connection.recovered(record.getRid(), record.getData()[0], record.isRecoverable());
        }
    }

    public void recovered(StoreRid rid, ByteBuffer data) {
        Record record = new Record();
        try {
            // Deserializes a duplicate, so the caller's buffer position and limit are left
            // unchanged.
            record.deserialize(data.duplicate());
            recovered(record);
        } catch (JournalStoreException e) {
			// A record that cannot be deserialized is logged and skipped, and recovery goes on.
			if(logger.isLoggable(JeusMessage_JournalStore._36_LEVEL)) {
				logger.log(JeusMessage_JournalStore._36_LEVEL, JeusMessage_JournalStore._36, e);
			}
        }
    }

    /**
     * @param connection
     */
    public void connectionClosed(JournalStoreConnection connection) {
		if(logger.isLoggable(JeusMessage_JournalStore._30_LEVEL)) {
			logger.log(JeusMessage_JournalStore._30_LEVEL, JeusMessage_JournalStore._30, connection.getConnectionId());
    }

        synchronized (connections) {
            // The id becomes free again, so a new connection may use it.
            connections.remove(connection.getConnectionId());

            if (logger.isLoggable(Level.FINEST)) {
                LogUtils.debug(logger, Level.FINEST, "Active connections : " + connections);
            }
        }
    }

    LogFileManager getLogFileManager() throws StoreException {
        // Requires the store to be opened; before that the manager does not exist.
        checkNotYetOpened();

        return this.logFileManager;
    }

    public int getTotalConnectionCount() {
        return connections.size();
    }

    public String[] getConnectionDescriptions() {
        JournalStoreConnection[] conns;
        synchronized (connections) {
            // Snapshotted under the lock, so toString runs on the connections without holding it.
            conns = connections.values().toArray(new JournalStoreConnection[0]);
        }
        String[] descs = new String[conns.length];
        for (int i = 0; i < conns.length; i++) {
            JournalStoreConnection conn = conns[i];
            descs[i] = conn.toString();
        }
        return descs;
    }

    public int getTotalPhysicalWriteCount() {
        return this.totalPhysicalWriteCount.get();
    }

    public long getTotalWrittenBytes() {
        return this.totalWrittenBytes.get();
    }

    public int getTotalWriteBufferCount() {
        return this.totalWriteBufferCount.get();
    }

    public int getTotalInsertCount() {
        return this.totalInsertCount.get();
    }

    public long getTotalInsertBytes() {
        return this.totalInsertBytes.get();
    }

    public long getAverageInsertTime() {
        return this.avgInsertTime.get();
    }

    public long getInsertThroughput() {
        long totalTime = this.avgInsertTime.getTotalTime();
        // Bytes per millisecond of total insert time. Example: 1000000 bytes over 250 ms give
        // 4000; with no recorded time the result is 0 instead of a division by zero.
        return totalTime > 0 ? this.totalInsertBytes.get() / totalTime : 0;
    }

    public int getTotalUpdateCount() {
        return this.totalUpdateCount.get();
    }

    public long getTotalUpdateBytes() {
        return this.totalUpdateBytes.get();
    }

    public long getAverageUpdateTime() {
        return this.avgUpdateTime.get();
    }

    public long getUpdateThroughput() {
        long totalTime = this.avgUpdateTime.getTotalTime();
        // Computed the same way as the insert throughput, but from the update totals.
        return totalTime > 0 ? this.totalUpdateBytes.get() / totalTime : 0;
    }

    public int getTotalReadCount() {
        return this.totalReadCount.get();
    }

    public long getAverageReadTime() {
        return this.avgReadTime.get();
    }

    public int getTotalDeleteCount() {
        return this.totalDeleteCount.get();
    }

    public long getAverageDeleteTime() {
        return this.avgDeleteTime.get();
    }

    public int getTotalActiveMarkUpdateCount() {
        return logFileManager.getTotalActiveMarkUpdateCount();
    }

    public int getWriteBufferSize() {
        return this.writeBufferSize;
    }

    public long getFastestWriteTime() {
        return this.fastestWriteTime;
    }

    public long getWriteBufferUsagePerBuffer() {
        long writtenBytes = this.totalWrittenBytes.get();
        int bufferCount = this.totalWriteBufferCount.get();

        // Average bytes per write buffer; 0 before any buffer has been written.
        return bufferCount > 0 ? writtenBytes / bufferCount : 0;
    }

    public long getWrittenBytesPerWrite() {
        long writtenBytes = this.totalWrittenBytes.get();
        int writeCount = this.totalPhysicalWriteCount.get();

        // Average bytes per physical write; 0 before any write.
        return writeCount > 0 ? writtenBytes / writeCount : 0;
    }

    public int getMaxWaitingThreadCount() {
        return this.maxWaitingThreadCount;
    }

    public ActiveMark getActiveMark() {
        return logFileManager.getActiveMark();
    }

    public int getTotalMoveCount() {
        return this.logFileManager.getTotalMoveCount();
    }

    public long getTotalMoveBytes() {
        return this.logFileManager.getTotalMoveBytes();
    }

    public long getTotalMoveTime() {
        return this.logFileManager.getTotalMoveTime();
    }

    public long getMoveThroughput() {
        return this.logFileManager.getMoveThroughput();
    }

    public int getTotalMoveWriteCount() {
        return this.logFileManager.getTotalMoveWriteCount();
    }

    public int getCurrentWaitingThreadCount() {
        return this.currentWaitingThreadCount.get();
    }

    public long getAverageDelayTimeForOverflow() {
        // Only inserts, deletes and reads are counted; updates are not part of the divisor.
        int count = getTotalInsertCount() + getTotalDeleteCount() + getTotalReadCount();
        if (count == 0) {
            return 0;
        }

        return getTotalMoveTime() / count;
    }

    public RecordManager getRecordManager() {
        return recordManager;
    }

    /**
     * Returns store meta data.
     *
     * @return StoreMetaData
     */
    public StoreMetaData getStoreMetaData() {
        return this.metaData;
    }

    public void dump(StoreDumpListener listener) throws StoreException {
        checkNotYetOpened();

        // Once started, the dump runs as a queued task and this call returns without waiting for
        // it; before start it runs on the calling thread.
        if (isStarted()) {
            try {
                this.executor.execute(new DumpTask(listener, logFileManager));
            } catch (InterruptedException e) {
                throw new JournalStoreException(e);
            }
        } else {
            logFileManager.dump(listener);
        }
    }

    public void compact() throws StoreException {
        // Must be opened
        checkNotYetOpened();

        // Must not be started
        checkAlreadyStarted();

        // Allowed only between open and start, matching write(JournalWrite, boolean), which
        // permits writes before start.
        logFileManager.compact();
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The metadata is null before openInternal, so it is printed only once it exists.
        if (metaData != null) {
            buffer.append(metaData).append(" ");
        }
        buffer.append("name=").append(this.name).append(", ");

        buffer.append(this.logFileManager);

        return buffer.toString();
    }
}
