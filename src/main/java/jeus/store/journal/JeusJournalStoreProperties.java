/*
 * Two boolean settings, each fixed once at class initialization by a getBooleanSystemProperty call
 * given a key and a boolean, false for the first and true for the second.
 */
package jeus.store.journal;

import jeus.util.JeusBootstrapProperties;

public class JeusJournalStoreProperties extends JeusBootstrapProperties
{
	public static final boolean DELETE_LOG_FILES_ON_OPEN = getBooleanSystemProperty("jeus.store.journal.delete-log-files-on-open", false);

	public static final boolean AUTO_OPTIMIZE = getBooleanSystemProperty("jeus.store.journal.auto-optimize", true);
}
