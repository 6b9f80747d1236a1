/*
 * Base for reading records from one log file between startOffset and startOffset + fetchSize,
 * using the file's rid iterator taken at construction. The constructor stores its state and then
 * calls the subclass's open, which prepares access before the first fetch.
 */
package jeus.store.journal;

import java.util.Iterator;

import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public abstract class RecordFetcher {

    protected static final JeusLogger logger = LogUtils.getLogger(RecordFetcher.class);
    protected final long startOffset;
    protected final long fetchSize;
    protected final LogFile logFile;
    protected final Iterator<JournalStoreRid> iterator;
    protected final long usageBytes;

    public RecordFetcher(LogFile logFile, long startOffset) throws JournalStoreException {
        // Fetches up to the file's current offset: offset 1000 with startOffset 200 gives a
        // fetchSize of 800.
        this(logFile, startOffset, logFile.getOffset() - startOffset);
    }

    public RecordFetcher(LogFile logFile, long startOffset, long fetchSize) throws JournalStoreException {
        this.startOffset = startOffset;
        this.fetchSize = fetchSize;
        this.logFile = logFile;
        this.iterator = logFile.getIterator();
        this.usageBytes = logFile.getUsage();
        // open runs before any subclass field initializers, so a subclass field assigned in open
        // must have no initializer, or the initializer would overwrite it.
        open();
    }

    protected abstract void open() throws JournalStoreException;

    public abstract Record fetch() throws JournalStoreException;

    public abstract void close();
}
