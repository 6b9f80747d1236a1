package jeus.store.journal;

import jeus.store.StoreException;

/**
 * Base exception class of Journal Store.
 *
 */
public class JournalStoreException extends StoreException {
	/**
	 * constructor with cause
	 *
	 * @param cause Cause exception
	 */
	public JournalStoreException(Throwable cause) {
		// Wraps checked causes such as IOException and ClassNotFoundException.
		super(cause);
	}

	/**
	 * constructor with specified message
	 *
	 * @param s error message
	 */
	public JournalStoreException(String s) {
		super(s);
	}

}
