/*
 * Initialized once with the store, then asked for a handler, or null when its condition fails.
 */
package jeus.store.journal;

public interface OverflowStrategy {

    public void init(JournalStore journalStore) throws JournalStoreException;

    public OverflowHandler getOverflowHandler();
}
