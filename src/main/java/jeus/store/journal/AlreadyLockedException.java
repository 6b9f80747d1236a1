/*
 * JournalStoreException subtype that carries only a message string.
 */
package jeus.store.journal;

public class AlreadyLockedException extends JournalStoreException {
    public AlreadyLockedException(String message) {
        super(message);
    }
}
