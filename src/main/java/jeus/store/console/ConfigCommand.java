/*
 * Console command config: prints the store's name as a heading, then one key=value line for each
 * configuration entry, between ruler lines.
 */
package jeus.store.console;

import java.io.PrintWriter;
import java.util.Enumeration;

import javax.management.MBeanServerConnection;

import jeus.store.StoreConfig;
import jeus.store.StoreMBean;

public class ConfigCommand extends AbstractStoreCommand {
	public ConfigCommand(String queryName, MBeanServerConnection utility) {
		super(queryName, "config", "show store configuration.", utility);
	}

	protected void run(StoreMBean mbean, PrintWriter writer) throws Throwable {
		writer.println("Store(" + mbean.getName() + ") configuration");
		writer.println("================================================================================");
		StoreConfig config = mbean.getConfig();
		// Lines come out in whatever order keys() enumerates them, since nothing here sorts them.
		Enumeration e = config.keys();
		while (e.hasMoreElements()) {
			Object key = e.nextElement();
			Object value = config.get(key);
			writer.println(key + "=" + value);
		}
		writer.println("--------------------------------------------------------------------------------");
	}
}
