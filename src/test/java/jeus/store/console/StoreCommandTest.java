/*
 * Tests the console commands against a journal store registered as an MBean on the platform MBean
 * server. register opens a store in a fresh folder and registers its MBean under one fixed name.
 * The @After method unregisters it and closes the store if it is still open, which leaves the
 * shared platform server clean between tests. run captures command output, and tests check it for
 * text fragments. The last test runs the example twice on one folder to check that records survive
 * a restart.
 */
package jeus.store.console;

import static jeus.store.StoreJobs.bytes;
import static jeus.store.StoreJobs.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.util.concurrent.ExecutionException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.AlreadyStartedStoreException;
import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreJobs.Recovered;
import jeus.store.example.JournalStoreConsoleExample;
import jeus.store.journal.JournalStore;
import jeus.store.journal.JournalStoreMBean;
import jeus.store.journal.JournalStoreMBeanImpl;
import jeus.store.journal.console.CompactCommand;
import jeus.store.journal.console.JournalStatsCommand;
import jeus.util.console.command.MBeanCommand;

public class StoreCommandTest {
	/**
	 * The pattern matches any JournalStore MBean, so the commands find the one registered under
	 * name.
	 */
	private static final String QUERY = "jeus:type=JournalStore,*";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
	private final ObjectName name;
	private Store store;

	public StoreCommandTest() throws Exception {
		// ObjectName's constructor throws a checked exception, so the name is built here instead
		// of at the field.
		name = new ObjectName("jeus:type=JournalStore,name=test");
	}

	/** opens a journal store and registers its MBean as the server does */
	private Store register() throws Exception {
		store = create("journal", folder.newFolder().getPath(), "jeus.store.journal.log-file-size=256K\n");
		// StandardMBean exposes the implementation through the JournalStoreMBean interface, which
		// is all the commands see.
		server.registerMBean(new StandardMBean(new JournalStoreMBeanImpl((JournalStore) store) {}, JournalStoreMBean.class), name);
		return store;
	}

	@After
	public void unregister() throws Exception {
		if (server.isRegistered(name)) {
			server.unregisterMBean(name);
		}
		if (store != null && store.isOpened()) {
			store.close();
		}
	}

	private static String run(MBeanCommand command) throws Throwable {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// With autoflush on, everything printed is in the byte array by the time run returns.
		command.run(new PrintStream(printed, true));
		return printed.toString();
	}

	@Test
	public void configShowsTheStoreConfiguration() throws Throwable {
		register();
		String printed = run(new ConfigCommand(QUERY, server));
		assertTrue(printed, printed.startsWith("Store(" + store.getName() + ") configuration"));
		assertTrue(printed, printed.contains("jeus.store.journal.log-file-size=256K"));
	}

	@Test
	public void statsCountTheRecords() throws Throwable {
		register().start();
		StoreConnection conn = store.createConnection("c");
		conn.insert(bytes("one"));
		conn.read(conn.insert(bytes("two")));
		String printed = run(new JournalStatsCommand(QUERY, server));
		// Two inserts and one read give an insert count of 2 and a read count of 1. The padding
		// spaces must match the command's output exactly.
		assertTrue(printed, printed.contains("Total Insert Count   : 2"));
		assertTrue(printed, printed.contains("Total Read Count    : 1"));
		assertTrue(printed, printed.contains("Total Physical Write Count : "));
	}

	@Test
	public void compactRunsBeforeStartOnly() throws Throwable {
		register().start();
		store.createConnection("c").insert(bytes("moved"));
		try {
			// The command's failure arrives as an ExecutionException, and its cause is checked
			// below.
			run(new CompactCommand(QUERY, server));
			fail("compact on a started store");
		} catch (ExecutionException expected) {
			assertTrue(expected.getCause() instanceof AlreadyStartedStoreException);
		}
		store.close();
		server.unregisterMBean(name);

		// The old store's name was the folder path, so reopening with it gives a store over the
		// same log files.
		store = create("journal", store.getName(), "jeus.store.journal.log-file-size=256K\n");
		server.registerMBean(new StandardMBean(new JournalStoreMBeanImpl((JournalStore) store) {}, JournalStoreMBean.class), name);
		Recovered recovered = new Recovered();
		// The listener is registered before compact and start, so the record compact moves is
		// still handed over when the store starts.
		store.createConnection("c").registerRecoveryListener(recovered);
		String printed = run(new CompactCommand(QUERY, server));
		assertTrue(printed, printed.startsWith("compacting store(" + store.getName() + ") log files"));
		assertTrue(printed, printed.trim().endsWith("log files is completed."));
		store.start();
		assertTrue(recovered.data.containsValue("moved"));
	}

	@Test
	public void queryWithoutMBeanPrintsNothing() throws Throwable {
		// No MBean matches the query, so the command prints nothing and does not fail.
		assertEquals("", run(new ConfigCommand("jeus:type=NoStore,*", server)));
	}

	@Test
	public void exampleRunsTheCommandsAndKeepsItsRecords() throws Throwable {
		String dir = folder.newFolder().getPath();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// First run: compact runs before start, "first" and "second" are stored, then config
			// and stats run, so stats counts two inserts.
			JournalStoreConsoleExample.main(new String[] { dir, "compact", "config", "stats", "first", "second" });
			// Second run on the same folder: starting hands "first" and "second" to the recovery
			// listener before "third" is stored, which gives the exact line order checked below.
			JournalStoreConsoleExample.main(new String[] { dir, "third" });
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("compacting store(" + dir + ") log files is completed."));
		// The example sets 1M, not the 256K used by this test's register.
		assertTrue(text, text.contains("jeus.store.journal.log-file-size=1M"));
		assertTrue(text, text.contains("Total Insert Count   : 2"));
		assertTrue(text, text.contains("recovered : first\nrecovered : second\nstored : third"));
	}
}
