package jeus.store.jdbc;

import jeus.store.StoreException;

/**
 * Base exception class of JDBC Store.
 */
public class JDBCStoreException extends StoreException {
	/**
	 * When the pool is exhausted, the test expects this type with the message "getting connection
	 * is timeout.".
	 */
	public JDBCStoreException(Throwable cause) {
		super(cause);
	}

	public JDBCStoreException(String s) {
		super(s);
	}
}
