/*
 * Package-private marker for journal store tasks; it adds nothing to StoreTask.
 */
package jeus.store.journal;

import jeus.store.util.StoreTask;

interface JournalTask extends StoreTask
{
}
