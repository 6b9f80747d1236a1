/*
 * Creates the Executor a journal store uses, from the store and its config.
 */
package jeus.store.journal;

import java.util.concurrent.Executor;

import jeus.store.StoreException;

public interface ThreadPoolFactory {

    Executor createThreadPool(JournalStore store, JournalStoreConfig config) throws StoreException;

}
