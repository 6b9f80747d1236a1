/*
 * Public marker for journal task interceptors; it declares nothing beyond StoreTaskInterceptor.
 */
package jeus.store.journal;

import jeus.store.util.StoreTaskInterceptor;

public interface JournalTaskInterceptor extends StoreTaskInterceptor
{
}
