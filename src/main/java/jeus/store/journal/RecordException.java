/*
 * JournalStoreException subclass built from either a message or a wrapped Throwable.
 */
package jeus.store.journal;

public class RecordException extends JournalStoreException {

    public RecordException(String message) {
        super(message);
    }

    public RecordException(Throwable t) {
        super(t);
    }
}
