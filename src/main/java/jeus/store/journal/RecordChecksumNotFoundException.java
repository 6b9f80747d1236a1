/*
 * JournalStoreException subclass that only passes its message to the parent class.
 */
package jeus.store.journal;

public class RecordChecksumNotFoundException extends JournalStoreException {

    public RecordChecksumNotFoundException(String message) {
        super(message);
    }
}
