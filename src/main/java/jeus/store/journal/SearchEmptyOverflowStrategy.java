/*
 * Handles a full journal by searching the log file ring for a file with zero usage, starting after
 * the current append file, and moving it behind the append file so it can be reused. init must run
 * first to obtain the LogFileManager, and the same object serves as both strategy and handler.
 */
package jeus.store.journal;

import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public class SearchEmptyOverflowStrategy implements OverflowStrategy, OverflowHandler {

    private static final JeusLogger logger = LogUtils.getLogger(SearchEmptyOverflowStrategy.class);

    private LogFileManager logFileManager;

    @Override
    public void init(JournalStore store) throws JournalStoreException {
        try {
            this.logFileManager = store.getLogFileManager();
        } catch (StoreException e) {
            throw new JournalStoreException(e);
        }
    }

    @Override
    public OverflowHandler getOverflowHandler() {
        return this;
    }

    @Override
    public boolean handleOverflow() {
        if (logger.isLoggable(Level.FINE)) {
            LogUtils.debug(logger, Level.FINE, "Searching empty log file.");
        }

        final LogFile appendLogFile = logFileManager.getCurrentAppendLogFile();
        // The search starts after the append file and follows getNext links until it comes back to
        // the append file, so the append file itself is never checked.
        LogFile logFile = appendLogFile.getNext();

        // circular
        do {
            if (logFile.getUsage() == 0) {
                if (logger.isLoggable(Level.FINE)) {
                    LogUtils.debug(logger, Level.FINE, "Found empty log file. log file=" + logFile.getId());
                }

                // The empty file is inactivated before it is moved; a failed move is logged and
                // reported as false.
                logFile.inactivate();

                try {
                    logFileManager.moveLogFile(logFile, appendLogFile);
                    return true;
                } catch (JournalStoreException e) {
                    if (logger.isLoggable(JeusMessage_JournalStore._28_LEVEL)) {
                        logger.log(JeusMessage_JournalStore._28_LEVEL, JeusMessage_JournalStore._28, e);
                    }
                    return false;
                }
            }

            logFile = logFile.getNext();

        } while(appendLogFile != logFile);

        return false;
    }

    @Override
    public String toString() {
        return "SearchEmptyOverflowStrategy";
    }
}
