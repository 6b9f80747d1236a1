/*
 * Two switches read from system properties when the class loads; each is false when unset.
 */
package jeus.store.jdbc;

import jeus.util.JeusBootstrapProperties;

public class JeusJDBCStoreProperties extends JeusBootstrapProperties
{
	public static final boolean DROP_TABLES_ON_OPEN = getBooleanSystemProperty("jeus.store.jdbc.drop-tables-on-open", false);

	public static final boolean TRUNCATE_TABLES_ON_OPEN = getBooleanSystemProperty("jeus.store.jdbc.truncate-tables-on-open", false);
}
