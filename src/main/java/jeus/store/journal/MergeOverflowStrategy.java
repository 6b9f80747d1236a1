/*
 * Overflow strategy that offers a handler when the log file after the current append file is
 * partly used. The handler asks the LogFileManager to move that file, passing true. init must run
 * first, because getOverflowHandler reads the manager and config it stores. The handler returns
 * true on success; on JournalStoreException it logs message 28 and returns false.
 */
package jeus.store.journal;

import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public class MergeOverflowStrategy implements OverflowStrategy {

    private static final JeusLogger logger = LogUtils.getLogger(MergeOverflowStrategy.class);
    private JournalStoreConfig config;
    private LogFileManager lfm;

    public void init(JournalStore journalStore) throws JournalStoreException {
        this.config = (JournalStoreConfig) journalStore.getConfig();
        try {
            this.lfm = journalStore.getLogFileManager();
        } catch (StoreException e) {
            throw new JournalStoreException(e);
        }
    }

    public OverflowHandler getOverflowHandler() {
        LogFile overflowedLogFile = lfm.getCurrentAppendLogFile();
        LogFile activeMarkedLogFile = overflowedLogFile.getNext();

        // merge only when the next log file is in use but still small enough
        if ((activeMarkedLogFile.getUsageRatio() != 0.0f) &&
                !(activeMarkedLogFile.getUsageRatio() > (1.0f - config.getOverflowFactor()))) {
            return new OverflowHandlerImpl(overflowedLogFile, activeMarkedLogFile);
        }
        return null;
    }

    public String toString() {
        return "MergeOverflowStrategy";
    }

    /**
     * Holds the two files captured when the handler was created, so it acts on them even if the
     * append file changes before handleOverflow runs.
     */
    private class OverflowHandlerImpl implements OverflowHandler {

        private LogFile overflowedLogFile;
        private LogFile activeMarkedLogFile;

        private OverflowHandlerImpl(LogFile overflowedLogFile, LogFile activeMarkedLogFile) {
            this.overflowedLogFile = overflowedLogFile;
            this.activeMarkedLogFile = activeMarkedLogFile;
        }

        public boolean handleOverflow() {
            if (logger.isLoggable(Level.FINE)) {
                LogUtils.debug(logger, Level.FINE, "Active mark is (" +
                        lfm.getActiveMark() + ")");
                LogUtils.debug(logger, Level.FINE, "Merging next active marked log file(id=" +
                        activeMarkedLogFile.getId() + ", size=" + activeMarkedLogFile.getSizeWithoutException() +
                        ") and current appending log file(id=" + overflowedLogFile.getId() +
                        ", size=" + overflowedLogFile.getSizeWithoutException() + ").");
            }
            try {
                lfm.move(activeMarkedLogFile, true);
                return true;
            } catch (JournalStoreException e) {
                if (logger.isLoggable(JeusMessage_JournalStore._28_LEVEL)) {
                    logger.log(JeusMessage_JournalStore._28_LEVEL, JeusMessage_JournalStore._28, e);
                }
            }
            return false;
        }
    }
}
