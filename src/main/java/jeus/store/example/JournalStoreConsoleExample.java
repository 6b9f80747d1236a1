package jeus.store.example;

import java.io.ByteArrayInputStream;
import java.lang.management.ManagementFactory;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreFactory;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.console.ConfigCommand;
import jeus.store.journal.JournalStore;
import jeus.store.journal.JournalStoreMBean;
import jeus.store.journal.JournalStoreMBeanImpl;
import jeus.store.journal.console.CompactCommand;
import jeus.store.journal.console.JournalStatsCommand;
import jeus.util.console.command.MBeanCommand;

/**
 * Plays the server's part for one journal store: creates it in a folder, registers its MBean,
 * runs the console commands on it and stores records.
 * 
 * <pre>
 * JournalStoreConsoleExample folder [config | stats | compact | record]...
 * </pre>
 * 
 * Arguments that are not command names are stored as records. Records stored by earlier runs
 * on the same folder are printed when the store starts. compact runs before the start,
 * config and stats after the records are stored.
 */
public class JournalStoreConsoleExample {
	/**
	 * The pattern matches every JournalStore MBean, not only "example", so each command acts on
	 * whatever JournalStore MBeans are registered.
	 */
	private static final String QUERY = "jeus:type=JournalStore,*";

	public static void main(String[] args) throws Throwable {
		if (args.length < 1) {
			System.out.println("usage : JournalStoreConsoleExample folder [config | stats | compact | record]...");
			return;
		}
		// The properties text uses 1M log files and is turned into ISO-8859-1 bytes, one byte per
		// character for these ASCII keys.
		String properties = "jeus.store.journal.log-file-size=1M\n";
		Store store = StoreFactory.createStore("journal", args[0],
				new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));

		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("jeus:type=JournalStore,name=example");
		// The MBean is registered before start, so compact can find the store through the query
		// while it is opened but not started.
		server.registerMBean(new StandardMBean(new JournalStoreMBeanImpl((JournalStore) store) {}, JournalStoreMBean.class), name);

		List<String> commands = new ArrayList<String>();
		List<String> records = new ArrayList<String>();
		// Argument 0 is the folder. The rest are split into commands and records, and each list
		// keeps the order of the arguments.
		for (int i = 1; i < args.length; i++) {
			if (args[i].equals("config") || args[i].equals("stats") || args[i].equals("compact")) {
				commands.add(args[i]);
			} else {
				records.add(args[i]);
			}
		}

		try {
			// The listener is registered before start, because records stored by earlier runs are
			// handed over while the store starts.
			StoreConnection connection = store.createConnection("example");
			connection.registerRecoveryListener(new StoreRecoveryListener() {
				public void recovered(StoreRid rid, ByteBuffer data) {
					System.out.println("recovered : " + StandardCharsets.UTF_8.decode(data.duplicate()));
				}
			});

			// compact works on a store that is opened and not yet started
			if (commands.contains("compact")) {
				new CompactCommand(QUERY, server).run(System.out);
			}
			store.start();

			// Records are inserted only after start, encoded as UTF-8 to match the decode in the
			// listener.
			for (String record : records) {
				connection.insert(ByteBuffer.wrap(record.getBytes(StandardCharsets.UTF_8)));
				System.out.println("stored : " + record);
			}

			// Commands run in argument order. compact maps to no command here and is skipped,
			// since it already ran before start.
			for (String command : commands) {
				MBeanCommand consoleCommand = null;
				if (command.equals("config")) {
					consoleCommand = new ConfigCommand(QUERY, server);
				} else if (command.equals("stats")) {
					consoleCommand = new JournalStatsCommand(QUERY, server);
				}
				if (consoleCommand != null) {
					consoleCommand.run(System.out);
				}
			}
		} finally {
			// The unregister sits in finally so that a later run in the same JVM can register the
			// same name again, as the test does by calling main twice.
			store.close();
			server.unregisterMBean(name);
		}
	}
}
