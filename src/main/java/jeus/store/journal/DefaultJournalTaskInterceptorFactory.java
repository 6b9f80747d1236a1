/*
 * Supplies a new array holding one fresh JournalWriteInterceptor on each call, so no interceptor
 * instance is shared.
 */
package jeus.store.journal;

import jeus.store.util.StoreTaskInterceptor;
import jeus.store.util.StoreTaskInterceptorFactory;

public class DefaultJournalTaskInterceptorFactory implements StoreTaskInterceptorFactory {

    public StoreTaskInterceptor[] createStoreTaskInterceptors() {
        return new StoreTaskInterceptor[]{new JournalWriteInterceptor()};
    }
}
