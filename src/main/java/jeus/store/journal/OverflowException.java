/*
 * JournalStoreException subclass that only passes its message to the parent class.
 */
package jeus.store.journal;

public class OverflowException extends JournalStoreException {
    public OverflowException(String message) {
        super(message);
    }
}
