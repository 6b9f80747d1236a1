package jeus.store.journal;

import jeus.store.StoreConfig;
import jeus.util.OS;

/**
 * Class for {@link JournalStore} configuration.
 * Every journal store has its own configuration for customization.
 * <p>
 * To create a journal store, {@link jeus.store.StoreFactory#createStoreConfig(String)} and
 * {@link StoreFactory#createStore(StoreConfig)} methods should be used.
 * Sample code is shown below.
 * 
 * <pre>
 * JournalStoreFactory sf = new JournalStoreFactory();
 * JournalStoreConfig config = (JournalStoreConfig) sf.createStoreConfig("jstore");  // config creation
 * config.setLogFileSize("128M"); // override default value
 * config.setBaseDir("c:/journal-store-1");
 * ... // you can customize other properties
 *  
 * store = sf.createStore(config); // store creation based on given configuration
 * </pre>
 * 
 */
public class JournalStoreConfig extends StoreConfig {
    /**
     * property prefix constant
     */
    public static final String PROPERTY_PREFIX = "jeus.store.journal.";
    /**
     * control file name constant
     */
    public static final String CONTROL_FILE_NAME = PROPERTY_PREFIX + "control-file-name";
    /**
     * index file name constant
     */
    public static final String INDEX_FILE_NAME = PROPERTY_PREFIX + "index-file-name";
    /**
     * constant for the initial number of log files
     */
    public static final String INITIAL_LOG_FILE_COUNT = PROPERTY_PREFIX + "initial-log-file-count";
    /**
     * constant for the maximum number of log files
     */
    public static final String MAX_LOG_FILE_COUNT = PROPERTY_PREFIX + "max-log-file-count";
    /**
     * constant for the log file mode
     */
    public static final String LOG_FILE_MODE = PROPERTY_PREFIX + "log-file-mode";
    /**
     * constant for log file size
     */
    public static final String LOG_FILE_SIZE = PROPERTY_PREFIX + "log-file-size";

    /**
     * constant for the minimum size of write buffer
     */
    public static final String MIN_WRITE_BUFFER_SIZE = PROPERTY_PREFIX + "min-write-buffer-size";
    /**
     * constant for the maximum size of write buffer
     */
    public static final String MAX_WRITE_BUFFER_SIZE = PROPERTY_PREFIX + "max-write-buffer-size";
    /**
     * constant for using the direct buffer
     */
    public static final String USE_DIRECT_BUFFER = PROPERTY_PREFIX + "use-direct-buffer";
    /**
     * constant for the size of merge write buffer
     */
    public static final String MERGE_WRITE_BUFFER_SIZE = PROPERTY_PREFIX + "merge-write-buffer-size";
    /**
     * constant for the checksum algorithm
     */
    public static final String CHECKSUM_ALGORITHM = PROPERTY_PREFIX + "checksum-algorithm";
    /**
     * constant for using gathering-write when flushing the write buffer
     */
    public static final String GATHERING_BATCHED_WRITE = PROPERTY_PREFIX + "gathering-batched-write";

    /**
     * constant for the max waiting thread count
     */
    public static final String MAX_WAITING_THREAD_COUNT = PROPERTY_PREFIX + "max-waiting-thread-count";

    /**
     * constant using forced synchronization using {@link java.nio.channels.FileChannel#force(boolean)}
     * 
     * @see java.nio.channels.FileChannel#force(boolean)
     */
    public static final String SYNC_FORCEFULLY = PROPERTY_PREFIX + "sync-forcefully";

    /**
     * constant for {@link OverflowStrategyFactory}
     */
    public static final String OVERFLOW_STRATEGY_FACTORY = PROPERTY_PREFIX + "overflow-strategy-factory";

    /**
     * constant for {@link JournalTaskInterceptorFactory}
     */
    public static final String JOURNAL_TASK_INTERCEPTOR_FACTORY = PROPERTY_PREFIX + "journal-task-interceptor-factory";

    /**
     * constant for {@link jeus.store.journal.io.JournalFileChannelFactory}
     */
    public static final String FILE_CHANNEL_FACTORY = PROPERTY_PREFIX + "file-channel-factory";

    /**
     * constant for active mark checkpoint period. default value is 5000.
     */
    public static final String ACTIVE_MARK_CHECKPOINT_PERIOD = PROPERTY_PREFIX + "active-mark-checkpoint-period";

    /**
     * constant for overflow factor. default value is 0.5.
     * 
     */
    public static final String OVERFLOW_FACTOR = PROPERTY_PREFIX + "overflow-factor";

    /**
     * constant for enabling recovery.
     */
    public static final String ENABLE_RECOVERY = PROPERTY_PREFIX + "enable-recovery";

    /**
     * constant for the fast recovery.
     */
    public static final String FAST_RECOVERY = PROPERTY_PREFIX + "fast-recovery";

    /**
     * constant for region-tree's initial bucket size.
     */
    public static final String REGION_TREE_INITIAL_BUCKET_SIZE = PROPERTY_PREFIX + "region-tree-initial-bucket-size";

    /**
     * constant for automatic active mark setting.
     * 
     */
    public static final String ENABLE_AUTO_ACTIVE_MARK = PROPERTY_PREFIX + "enable-auto-active-mark";

    /**
     * constant for enabling statistics.
     */
    public static final String ENABLE_STATISTICS = PROPERTY_PREFIX + "enable-statistics";

    /**
     * constant for using concurrent control.
     */
    public static final String USE_CONCURRENT_CONTROL = PROPERTY_PREFIX + "use-concurrent-control";

    /**
     * Property names for the bounds returned by getMinResponseTime and getMaxResponseTime. Their
     * defaults are 1 and 1000.
     */
    public static final String MIN_RESPONSE_TIME = PROPERTY_PREFIX + "min-response-time";
    public static final String MAX_RESPONSE_TIME = PROPERTY_PREFIX + "max-response-time";
    /**
     * constructor which initializes only the store name.
     * 
     * @param name store name
     */
    public JournalStoreConfig(String name) {
        // The store name also serves as the base directory, so this name is the path that
        // getBaseDir returns.
        super(name);
    }

    /**
     * checks whether or not the name must start with a given prefix.
     * 
     * @param name property name
     * @return true when the name starts with a given prefix
     */
    @Override
    protected boolean accept(String name) {
        // Only keys under PROPERTY_PREFIX are accepted, which is why every property constant here
        // is built from it. A new key without the prefix would be rejected.
        return name.startsWith(PROPERTY_PREFIX);
    }

    /**
     * the base directory is kept as the store name
     */
    public String getBaseDir() {
        return getName();
    }

    /**
     * Changing the base directory renames the store. JournalStoreFactory uses that name to detect
     * duplicate stores.
     */
    public void setBaseDir(String baseDir) {
        setName(baseDir);
    }

    public String getControlFileName() {
        return getProperty(CONTROL_FILE_NAME, "control.dat");
    }

    public void setControlFileName(String name) {
        setProperty(CONTROL_FILE_NAME, name);
    }

    public String getIndexFileName() {
        return getProperty(INDEX_FILE_NAME, "index.dat");
    }

    public void setIndexFileName(String name) {
        setProperty(INDEX_FILE_NAME, name);
    }

    public int getInitialLogFileCount() {
        return getIntProperty(INITIAL_LOG_FILE_COUNT, 2);
    }

    public void setInitialLogFileCount(int count) {
        setIntProperty(INITIAL_LOG_FILE_COUNT, count);
    }

    public int getMaxLogFileCount() {
        return getIntProperty(MAX_LOG_FILE_COUNT, 20);
    }

    public void setMaxLogFileCount(int count) {
        setIntProperty(MAX_LOG_FILE_COUNT, count);
    }

    public String getLogFileMode() {
        // The default "rwd" is a RandomAccessFile mode that writes file content synchronously. The
        // mode also decides what isSyncForcefully returns.
        return getProperty(LOG_FILE_MODE, "rwd");
    }

    public void setLogFileMode(String mode) {
        setProperty(LOG_FILE_MODE, mode);
    }

    public int getLogFileSize() {
        // The default "256M" parses to 268435456 bytes. The value is parsed on every call, so a
        // malformed setting fails here rather than when it is set.
        return parseSize(getProperty(LOG_FILE_SIZE, "256M"));
    }

    public void setLogFileSize(int size) {
        // Stored as a plain decimal string, which parseSize reads with a multiplier of 1; for
        // example, 1048576 stays 1048576.
        setProperty(LOG_FILE_SIZE, String.valueOf(size));
    }

    public void setLogFileSize(String size) {
        setProperty(LOG_FILE_SIZE, size);
    }

    public int getMaxWriteBufferSize() {
        // The defaults are sizes with units: "64K" here is 65536 bytes and "4K" below is 4096.
        return parseSize(getProperty(MAX_WRITE_BUFFER_SIZE, "64K"));
    }

    public void setMaxWriteBufferSize(int size) {
        setIntProperty(MAX_WRITE_BUFFER_SIZE, size);
    }

    public int getMinWriteBufferSize() {
        return parseSize(getProperty(MIN_WRITE_BUFFER_SIZE, "4K"));
    }

    public void setMinWriteBufferSize(int size) {
        setIntProperty(MIN_WRITE_BUFFER_SIZE, size);
    }

    /**
     * Property name {@link #USE_DIRECT_BUFFER} is used.
     * Default value of this property is false
     * 
     * @return useDirectBuffer
     */
    public boolean isUseDirectBuffer() {
        return getBooleanProperty(USE_DIRECT_BUFFER, false);
    }

    /**
     * Flag indicating whether to use the direct buffer or not for the write
     * buffer
     * 
     * @param direct true to use the direct buffer
     */
    public void setUseDirectBuffer(boolean direct) {
        setBooleanProperty(USE_DIRECT_BUFFER, direct);
    }

    public int getMergeWriteBufferSize() {
        return parseSize(getProperty(MERGE_WRITE_BUFFER_SIZE, "4M"));
    }

    public void setMergeWriteBufferSize(int writeBufferSize) {
        setIntProperty(MERGE_WRITE_BUFFER_SIZE, writeBufferSize);
    }

    /**
     * returns the class name of the Checksum implementation, e.g.
     * java.util.zip.Adler32 or java.util.zip.CRC32
     * 
     * @return class name of the Checksum
     */
    public String getChecksumAlgorithm() {
        // No default is supplied, unlike the other getters, so an unset key returns whatever the
        // base configuration gives for a missing property.
        return getProperty(CHECKSUM_ALGORITHM);
    }

    public void setChecksumAlgorithm(String algorithm) {
        setProperty(CHECKSUM_ALGORITHM, algorithm);
    }

    /**
     * Property name {@link #GATHERING_BATCHED_WRITE} is used.
     * Default value of this property is true
     * @return Flag whether to use gathering-write when Buffer FLushing
     */
    public boolean isGatheringBatchedWrite() {
        return getBooleanProperty(GATHERING_BATCHED_WRITE, true);
    }

    /**
     * Flag indicating whether to use gathering-write when flushing the write
     * buffer.
     * 
     * @param gathering whether to use gathering-write
     */
    public void setGatheringBatchedWrite(boolean gathering) {
        setBooleanProperty(GATHERING_BATCHED_WRITE, gathering);
    }

    public int getMaxWaitingThreadCount() {
        return getIntProperty(MAX_WAITING_THREAD_COUNT, 128);
    }

    public void setMaxWaitingThreadCount(int count) {
        setIntProperty(MAX_WAITING_THREAD_COUNT, count);
    }

    public boolean isSyncForcefully() {
        String mode = getLogFileMode();
        // Modes other than "rws" and "rwd", such as "rw", do not make RandomAccessFile write
        // synchronously, so forcing is always required. The comparison is case-sensitive, so "RWD"
        // also lands here.
        if (!mode.equals("rws") && !mode.equals("rwd")) {
            return true;
        }
        // always forced on Windows regardless of the property
        if (OS.isWindows()) {
            return true;
        }

        // Only a synchronous mode on a non-Windows system lets the property decide, and there it
        // defaults to false.
        return getBooleanProperty(SYNC_FORCEFULLY, false);
    }

    public void setSyncForcefully(boolean force) {
        setBooleanProperty(SYNC_FORCEFULLY, force);
    }

    public String getOverflowStrategyFactory() {
        // Holds a class name rather than an instance. The default is
        // DefaultOverflowStrategyFactory.
        return getProperty(OVERFLOW_STRATEGY_FACTORY, DefaultOverflowStrategyFactory.class.getName());
    }

    public void setOverflowStrategyFactory(String factory) {
        setProperty(OVERFLOW_STRATEGY_FACTORY, factory);
    }

    public String getJournalTaskInterceptorFactory() {
        return getProperty(JOURNAL_TASK_INTERCEPTOR_FACTORY, DefaultJournalTaskInterceptorFactory.class.getName());
    }

    public void setJournalTaskInterceptorFactory(String factory) {
        setProperty(JOURNAL_TASK_INTERCEPTOR_FACTORY, factory);
    }

    public long getActiveMarkCheckpointPeriod() {
        return getLongProperty(ACTIVE_MARK_CHECKPOINT_PERIOD, 5000);
    }

    public void setActiveMarkCheckpointPeriod(long period) {
        setLongProperty(ACTIVE_MARK_CHECKPOINT_PERIOD, period);
    }

    /**
     * see the property name {@link #FAST_RECOVERY}
     * 
     * @return true if fast recovery
     */
    public boolean isFastRecovery() {
        return getBooleanProperty(FAST_RECOVERY, false);
    }

    /**
     * @param fast true to fast recovery
     */
    public void setFastRecovery(boolean fast) {
        setBooleanProperty(FAST_RECOVERY, fast);
    }

    /**
     * sets whether recovery is enabled. Default value is true.
     * 
     * @param enable true to recover
     */
    public void setEnableRecovery(boolean enable) {
        setBooleanProperty(ENABLE_RECOVERY, enable);
    }

    /**
     * Returns whether recovery is enabled
     * 
     * @return true if enabled
     */
    public boolean isEnableRecovery() {
        return getBooleanProperty(ENABLE_RECOVERY, true);
    }

    public void setRegionTreeInitialBucketSize(int size) {
        setIntProperty(REGION_TREE_INITIAL_BUCKET_SIZE, size);
    }

    public int getRegionTreeInitialBucketSize() {
        return getIntProperty(REGION_TREE_INITIAL_BUCKET_SIZE, 10000);
    }

    /**
     * returns whether automatic active mark is enabled. Default value is true.
     * 
     * @return true if automatic active mark is enabled
     */
    public boolean isEnableAutoActiveMark() {
        return getBooleanProperty(ENABLE_AUTO_ACTIVE_MARK, true);
    }

    /**
     * sets whether automatic active mark is enabled.
     * 
     * @param enable when true auto active make is enabled
     */
    public void setEnableAutoActiveMark(boolean enable) {
        setBooleanProperty(ENABLE_AUTO_ACTIVE_MARK, enable);
    }

    /**
     * see the property {@link JournalStoreConfig#ENABLE_STATISTICS}
     * 
     * @return true if statistics are enabled
     */
    public boolean isEnableStatistics() {
        return getBooleanProperty(ENABLE_STATISTICS, true);
    }

    /**
     * statistics property
     * 
     * @param enable {@link JournalStoreConfig#ENABLE_STATISTICS}
     */
    public void setEnableStatistics(boolean enable) {
        setBooleanProperty(ENABLE_STATISTICS, enable);
    }

    /**
     * see the property {@link JournalStoreConfig#OVERFLOW_FACTOR}
     * 
     * @return overflow factor
     */
    public float getOverflowFactor() {
        return getFloatProperty(OVERFLOW_FACTOR, 0.5F);
    }

    /**
     * set overflow factor.
     * see the property {@link JournalStoreConfig#OVERFLOW_FACTOR}
     * 
     * @param ratio ratio
     */
    public void setOverflowFactor(float ratio) {
        setFloatProperty(OVERFLOW_FACTOR, ratio);
    }

    public boolean isUseConcurrentControl() {
        return getBooleanProperty(USE_CONCURRENT_CONTROL, false);
    }

    public void setUseConcurrentControl(boolean concurrent) {
        setBooleanProperty(USE_CONCURRENT_CONTROL, concurrent);
    }

    public long getMinResponseTime() {
        return getLongProperty(MIN_RESPONSE_TIME, 1);
    }

    public void setMinResponseTime(long timeout) {
        setLongProperty(MIN_RESPONSE_TIME, timeout);
    }

    public long getMaxResponseTime() {
        return getLongProperty(MAX_RESPONSE_TIME, 1000);
    }

    public void setMaxResponseTime(long timeout) {
        setLongProperty(MAX_RESPONSE_TIME, timeout);
    }

    /**
     * support K, M, G(gigabytes)
     */
    public static int parseSize(String value) {
        // The suffix check is case-insensitive, so "64k" and "64K" both give 65536. A null value
        // throws NullPointerException here.
        String uc = value.toUpperCase();
        int m;
        if (uc.endsWith("G")) {
            m = 1024 * 1024 * 1024;
        } else if (uc.endsWith("M")) {
            m = 1024 * 1024;
        } else if (uc.endsWith("K")) {
            m = 1024;
        } else {
            // Without a K, M or G suffix the multiplier is 1. The next statement keeps a value
            // ending in a digit whole but drops any other last character, so "4096B" yields 4096.
            // An empty string fails in substring with StringIndexOutOfBoundsException.
            m = 1;
        }
        // a plain number has no unit suffix to strip
        String digit = (m == 1 && !value.isEmpty() && Character.isDigit(value.charAt(value.length() - 1)))
                ? value : value.substring(0, value.length() - 1);
        // multiplyExact rejects results beyond int range: "1G" gives 1073741824, but "2G" would be
        // 2147483648 and throws ArithmeticException. Non-numeric text, including surrounding
        // spaces, throws NumberFormatException, while a leading minus sign is accepted.
        return Math.multiplyExact(Integer.parseInt(digit), m);
    }
}
