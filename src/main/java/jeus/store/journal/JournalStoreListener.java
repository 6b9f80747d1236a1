package jeus.store.journal;

import java.util.EventListener;

/**
 * An interface of listeners that will receive notifications of {@link JournalStore} events.
 *
 *
 */
public interface JournalStoreListener extends EventListener {
	/**
	 * Notification of the event that JournalStore is opened
	 * @param store the opened JournalStore
	 */
	void opened(JournalStore store);

	/**
	 * Notification of the event that JournalStore is started
	 * @param store the started JournalStore
	 */
	void started(JournalStore store);

	/**
	 * Notification of the event that JournalStore is closed
	 * @param store the closed JournalStore
	 */
	void closed(JournalStore store);
}
