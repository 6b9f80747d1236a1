package jeus.store.jdbc;

/**
 * Property names of {@link JDBCStoreConfig}.
 */
public interface JDBCStoreConstants {
	/**
	 * property prefix constant
	 */
	public static final String PROPERTY_PREFIX = "jeus.store.jdbc.";

	/**
	 * Every key is PROPERTY_PREFIX plus a suffix, so JDBCStoreConfig.accept takes all of them.
	 */
	public static final String VENDOR = PROPERTY_PREFIX + "vendor";
	/**
	 * class name of the {@link ConnectionSource}
	 */
	public static final String CONNECTION_SOURCE = PROPERTY_PREFIX + "connection-source";
	/**
	 * class name of the {@link JDBCCommandFactory}
	 */
	public static final String COMMAND_FACTORY = PROPERTY_PREFIX + "command-factory";

	/**
	 * When unset, the table is named after the store and the columns are ID, RECOVERABLE,
	 * CONNECTION_ID, DATA_LENGTH and DATA.
	 */
	public static final String TABLE_NAME = PROPERTY_PREFIX + "table-name";
	public static final String ID_FIELD = PROPERTY_PREFIX + "id-field";
	public static final String RECOVERABLE_FIELD = PROPERTY_PREFIX + "recoverable-field";
	public static final String CONNECTION_ID_FIELD = PROPERTY_PREFIX + "connection-id-field";
	public static final String DATA_LENGTH_FIELD = PROPERTY_PREFIX + "data-length-field";
	public static final String DATA_FIELD = PROPERTY_PREFIX + "data-field";

	/**
	 * In the tests, driver and url go with the driver connection source, and jndi-binding-name
	 * goes with the data source one.
	 */
	public static final String DRIVER = PROPERTY_PREFIX + "driver";
	public static final String URL = PROPERTY_PREFIX + "url";
	public static final String USER = PROPERTY_PREFIX + "user";
	public static final String PASSWORD = PROPERTY_PREFIX + "password";
	public static final String JNDI_BINDING_NAME = PROPERTY_PREFIX + "jndi-binding-name";

	/**
	 * Upper bound of pooled connections. With 2, a third getConnection waits wait-timeout and then
	 * throws.
	 */
	public static final String MAX_DB_CONNECTION_COUNT = PROPERTY_PREFIX + "max-db-connection-count";
	/**
	 * milliseconds to wait for a free connection
	 */
	public static final String WAIT_TIMEOUT = PROPERTY_PREFIX + "wait-timeout";
	/**
	 * milliseconds to wait for the connections in use when the store is closed
	 */
	public static final String CLOSE_WAIT_TIMEOUT = PROPERTY_PREFIX + "close-wait-timeout";
	public static final String STATEMENT_CACHE_SIZE = PROPERTY_PREFIX + "statement-cache-size";
	/**
	 * milliseconds to wait for other commands to join a batch
	 */
	public static final String DELAY_FOR_BATCH = PROPERTY_PREFIX + "delay-for-batch";

	/**
	 * These are read as a boolean and a string through JDBCStoreConfig; recovery defaults to true
	 * and debug to false.
	 */
	public static final String ENABLE_RECOVERY = PROPERTY_PREFIX + "enable-recovery";
	public static final String ENABLE_DEBUG = PROPERTY_PREFIX + "enable-debug";
	public static final String DEBUG_LEVEL = PROPERTY_PREFIX + "debug-level";
}
