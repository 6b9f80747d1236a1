/*
 * Thrown by both LogFileList.add methods when the list already holds maxLogFileCount files.
 */
package jeus.store.journal;

public class LogFileOutOfBoundsException extends JournalStoreException {

    public LogFileOutOfBoundsException(String message) {
        super(message);
    }
}
