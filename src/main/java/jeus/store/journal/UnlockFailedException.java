/*
 * Journal store exception carrying an IOException as its cause.
 */
package jeus.store.journal;

import java.io.IOException;

public class UnlockFailedException extends JournalStoreException {
    public UnlockFailedException(IOException cause) {
        super(cause);
    }
}
