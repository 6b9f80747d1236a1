/*
 * Supplies a new batch command each time a batch is started.
 */
package jeus.store.jdbc;

public interface BatchedCommandFactory {
    BatchedCommand createBatchedCommand();
}
