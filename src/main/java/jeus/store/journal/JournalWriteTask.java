package jeus.store.journal;

/**
 * Marker type for journal tasks that write; it adds no methods.
 */
public interface JournalWriteTask extends JournalTask
{
}
