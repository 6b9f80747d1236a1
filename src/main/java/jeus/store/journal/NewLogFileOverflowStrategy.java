/*
 * Overflow strategy that adds a new log file through the LogFileManager while the manager holds
 * fewer files than the configured maximum. init stores the config and manager and must run before
 * getOverflowHandler. The handler returns true once the new file is created, and false on
 * JournalStoreException without logging it.
 */
package jeus.store.journal;

import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public class NewLogFileOverflowStrategy implements OverflowStrategy {

    private static final JeusLogger logger = LogUtils.getLogger(NewLogFileOverflowStrategy.class);
    private JournalStoreConfig config;
    private LogFileManager lfm;

    public void init(JournalStore journalStore) throws JournalStoreException {
        try {
            this.config = (JournalStoreConfig) journalStore.getConfig();
            this.lfm = journalStore.getLogFileManager();
        } catch (StoreException e) {
            throw new JournalStoreException(e);
        }
    }

    public OverflowHandler getOverflowHandler() {
        LogFile overflowedLogFile = lfm.getCurrentAppendLogFile();
        LogFile activeMarkedLogFile = overflowedLogFile.getNext();
        // With a maximum of 4, a count of 4 gives null and a count of 3 gives a handler.
        if (lfm.getLogFileCount() >= config.getMaxLogFileCount()) {
            // reached maximum log file count.
            return null;
        }
        return new OverflowHandlerImpl(activeMarkedLogFile);
    }

    public String toString() {
        return "NewLogFileOverflowStrategy";
    }

    private class OverflowHandlerImpl implements OverflowHandler {

        /**
         * Used only in the FINE log message; createAndAppendLogFile does not take it.
         */
        private LogFile activeMarkedLogFile;

        private OverflowHandlerImpl(LogFile activeMarkedLogFile) {
            this.activeMarkedLogFile = activeMarkedLogFile;
        }

        public boolean handleOverflow() {
            try {
                if (logger.isLoggable(Level.FINE)) {
                    LogUtils.debug(logger, Level.FINE, "Creating new log file. Active marked log file's usage ratio=" +
                            activeMarkedLogFile.getUsageRatio() + ".");
                }
                LogFile newLogFile = lfm.createAndAppendLogFile();
                if (logger.isLoggable(Level.FINE)) {
                    LogUtils.debug(logger, Level.FINE, "New log file is created. New log file=" +
                            newLogFile.getId() + ".");
                }
                return true;
            } catch (JournalStoreException e) {
                return false;
            }
        }
    }
}
