/*
 * RecordException subtype that carries only a message string.
 */
package jeus.store.journal;

public class CorruptedRecordException extends RecordException {
    public CorruptedRecordException(String message) {
        super(message);
    }
}
