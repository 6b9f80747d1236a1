/*
 * Single overflow action; the implementations here return true on success and false on failure.
 */
package jeus.store.journal;

public interface OverflowHandler {

    public boolean handleOverflow();
}
