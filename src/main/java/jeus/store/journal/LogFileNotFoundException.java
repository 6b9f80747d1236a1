/*
 * JournalStoreException subclass that only passes its message to the parent class.
 */
package jeus.store.journal;

public class LogFileNotFoundException extends JournalStoreException {

    public LogFileNotFoundException(String message) {
        super(message);
    }
}
