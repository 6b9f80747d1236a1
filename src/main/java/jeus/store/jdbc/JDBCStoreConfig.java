/*
 * Typed view over a JDBC store's properties. accept admits only keys under the jeus.store.jdbc.
 * prefix, and each getter reads one key through the inherited property lookup, supplying a default
 * where one is given. Column names default to upper-case words, the table to the store's own name,
 * and pool sizes and timeouts to small fixed numbers. Getters without a default return whatever
 * the lookup gives for an unset key.
 */
package jeus.store.jdbc;

import jeus.store.StoreConfig;
import jeus.store.jdbc.command.JDBCDefaultCommandFactory;

/**
 * Class for {@link JDBCStore} configuration.
 * The properties are named in {@link JDBCStoreConstants}.
 */
public class JDBCStoreConfig extends StoreConfig implements JDBCStoreConstants {

	public JDBCStoreConfig(String name) {
		super(name);
	}

	@Override
	protected boolean accept(String name) {
		// Returns true only for names that start with the prefix. For example, jeus.store.jdbc.url
		// passes and jeus.store.journal.log-file-size does not.
		return name.startsWith(PROPERTY_PREFIX);
	}

	public String getVendor() {
		return getProperty(VENDOR);
	}

	public void setVendor(String vendor) {
		setProperty(VENDOR, vendor);
	}

	public String getConnectionSource() {
		return getProperty(CONNECTION_SOURCE);
	}

	public void setConnectionSource(String className) {
		setProperty(CONNECTION_SOURCE, className);
	}

	public String getCommandFactory() {
		// With no class name configured, the default command factory's class name is returned, so
		// a factory is always named.
		return getProperty(COMMAND_FACTORY, JDBCDefaultCommandFactory.class.getName());
	}

	/**
	 * the table is named after the store by default
	 */
	public String getTableName() {
		return getProperty(TABLE_NAME, getName());
	}

	public String getIdField() {
		return getProperty(ID_FIELD, "ID");
	}

	public String getRecoverableField() {
		return getProperty(RECOVERABLE_FIELD, "RECOVERABLE");
	}

	public String getConnectionIdField() {
		return getProperty(CONNECTION_ID_FIELD, "CONNECTION_ID");
	}

	public String getDataLengthField() {
		return getProperty(DATA_LENGTH_FIELD, "DATA_LENGTH");
	}

	public String getDataField() {
		return getProperty(DATA_FIELD, "DATA");
	}

	public String getDriver() {
		return getProperty(DRIVER);
	}

	public String getUrl() {
		return getProperty(URL);
	}

	public String getUser() {
		return getProperty(USER);
	}

	public String getPassword() {
		return getProperty(PASSWORD);
	}

	public String getJndiBindingName() {
		return getProperty(JNDI_BINDING_NAME);
	}

	public int getMaxDbConnectionCount() {
		// Up to 10 pooled database connections by default.
		return getIntProperty(MAX_DB_CONNECTION_COUNT, 10);
	}

	public long getWaitTimeout() {
		// Both timeouts are in milliseconds and default to 10000, that is ten seconds.
		return getLongProperty(WAIT_TIMEOUT, 10000);
	}

	public long getCloseWaitTimeout() {
		return getLongProperty(CLOSE_WAIT_TIMEOUT, 10000);
	}

	public int getStatementCacheSize() {
		return getIntProperty(STATEMENT_CACHE_SIZE, 10);
	}

	public long getDelayForBatch() {
		// The delay defaults to 0 milliseconds, so no time is spent waiting for other commands to
		// join a batch.
		return getLongProperty(DELAY_FOR_BATCH, 0);
	}

	public boolean isEnableRecovery() {
		// Recovery is on unless the property turns it off; debug is off unless the property turns
		// it on.
		return getBooleanProperty(ENABLE_RECOVERY, true);
	}

	public boolean isEnableDebug() {
		return getBooleanProperty(ENABLE_DEBUG, false);
	}

	public String getDebugLevel() {
		return getProperty(DEBUG_LEVEL);
	}
}
