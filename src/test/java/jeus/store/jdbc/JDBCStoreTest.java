/*
 * Runs the shared record jobs against JDBC stores built three ways: the derby store type in a
 * temporary folder, the jdbc type with a driver and URL, and the jdbc type with a data source
 * looked up by JNDI name. Each store from open is kept in stores and closed after the test if it
 * is still open. The restart test checks that only recoverable rows come back through recovery,
 * while a dump shows them all. The schema test runs JDBCStore.main as a tool that prints the
 * CREATE TABLE statement for each vendor key.
 */
package jeus.store.jdbc;

import static jeus.store.StoreJobs.bytes;
import static jeus.store.StoreJobs.create;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.InvalidConfigTypeException;
import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreJobs;
import jeus.store.StoreJobs.Recovered;
import jeus.store.StoreRid;
import jeus.store.jdbc.platform.DerbyPlatform;
import jeus.store.journal.JournalStoreConfig;

public class JDBCStoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final List<Store> stores = new ArrayList<Store>();

	@After
	public void closeStores() throws Exception {
		for (Store store : stores) {
			if (store.isOpened()) {
				store.close();
			}
		}
	}

	private Store open(String type, String name, String properties) throws Exception {
		Store store = create(type, name, properties);
		stores.add(store);
		return store;
	}

	private void runRecordJobs(Store store) throws Exception {
		StoreConnection conn = store.createConnection("c");
		// The connection exists before start, matching the order the other tests use so their
		// listeners are in place for recovery.
		store.start();
		StoreJobs.runRecordJobs(conn);
	}

	@Test
	public void derbyStoreKeepsItsRowsAcrossRestarts() throws Exception {
		String properties = "jeus.store.derby.base-dir=" + folder.getRoot().getPath() + "/db\n";
		Store store = open("derby", "store", properties);
		// The jobs leave one row holding "kept", whose rid is checked after the restart.
		StoreRid kept = StoreJobs.runRecordJobs(startWithConnection(store, new Recovered()));
		StoreConnection conn = store.createConnection("c");
		// With sync true and recoverable false, the row is stored and shows in a dump but must not
		// come back through recovery.
		StoreRid unrecoverable = conn.insert(true, false, bytes("unrecoverable"));
		Recovered dumped = new Recovered();
		store.dump(dumped);
		// The dump reports both rows, "kept" and then "unrecoverable", in the order the list
		// expects.
		assertEquals(Arrays.asList("kept", "unrecoverable"), new ArrayList<String>(dumped.data.values()));
		store.close();

		// the lower-case table is found again, not created twice
		Store again = open("derby", "store", properties);
		Recovered recovered = new Recovered();
		StoreConnection reconnected = startWithConnection(again, recovered);
		// Only the recoverable row reaches the listener after the restart.
		assertEquals(Arrays.asList(kept), recovered.rids);
		assertEquals("kept", recovered.data.get(kept));
		StoreRid added = reconnected.insert(bytes("added"));
		// A new rid must not reuse either earlier id, including the unrecoverable row's.
		assertFalse(added.equals(kept) || added.equals(unrecoverable));
		dumped = new Recovered();
		again.dump(dumped);
		// The unrecoverable row is gone after the restart, so the dump holds "kept" and "added".
		assertEquals(Arrays.asList("kept", "added"), new ArrayList<String>(dumped.data.values()));

		try {
			// A journal store config passed to the JDBC factory fails its type check.
			new JDBCStoreFactory().createStore(new JournalStoreConfig("journal"));
			fail("a journal store config");
		} catch (InvalidConfigTypeException expected) {
		}
	}

	private StoreConnection startWithConnection(Store store, Recovered recovered) throws Exception {
		StoreConnection conn = store.createConnection("c2");
		conn.registerRecoveryListener(recovered);
		store.start();
		return conn;
	}

	@Test
	public void driverStorePoolsItsConnections() throws Exception {
		Store store = open("jdbc", "driver", "jeus.store.jdbc.vendor=derby\n"
				+ "jeus.store.jdbc.connection-source=jeus.store.jdbc.source.JDBCDriverConnectionSource\n"
				+ "jeus.store.jdbc.driver=org.apache.derby.jdbc.EmbeddedDriver\n"
				+ "jeus.store.jdbc.url=jdbc:derby:" + folder.getRoot().getPath() + "/driver;create=true\n"
				+ "jeus.store.jdbc.max-db-connection-count=2\n"
				+ "jeus.store.jdbc.wait-timeout=200\n");
		// With a pool of 2 and a 200 ms wait, the third getConnection below times out quickly
		// instead of blocking.
		runRecordJobs(store);

		ConnectionSource source = ((JDBCStore) store).getConnectionSource();
		// After the jobs, both pooled connections are free again, so two can be taken here.
		Connection first = source.getConnection(false);
		Connection second = source.getConnection(false);
		try {
			source.getConnection(false);
			fail("a third connection");
		} catch (JDBCStoreException expected) {
			assertEquals("getting connection is timeout.", expected.getMessage());
		}
		source.closeConnection(first, false);
		// A returned connection is handed out again as the same object, so the pool reuses it.
		assertSame(first, source.getConnection(false));
		source.closeConnection(first, false);
		source.closeConnection(second, false);
	}

	@Test
	public void dataSourceStoreLooksItsDataSourceUp() throws Exception {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		// The same in-memory context factory is named here and in the store's properties, so the
		// store sees the binding made here.
		environment.put(Context.INITIAL_CONTEXT_FACTORY, "jeus.naming.MemoryContextFactory");
		new InitialContext(environment).rebind("jdbc/store",
				DerbyPlatform.getEmbeddedDataSource(folder.getRoot().getPath() + "/ds"));

		Store store = open("jdbc", "datasource", "java.naming.factory.initial=jeus.naming.MemoryContextFactory\n"
				+ "jeus.store.jdbc.vendor=derby\n"
				+ "jeus.store.jdbc.connection-source=jeus.store.jdbc.source.DataSourceConnectionSource\n"
				+ "jeus.store.jdbc.jndi-binding-name=jdbc/store\n");
		runRecordJobs(store);
	}

	private static String schema(String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			JDBCStore.main(args);
		} finally {
			System.setOut(out);
		}
		// Whitespace is collapsed to single spaces, so the expected statements need not match line
		// breaks or indentation.
		return printed.toString().replaceAll("\\s+", " ").trim();
	}

	@Test
	public void schemaToolPrintsEachVendorsTable() throws Exception {
		// Running with no arguments prints the usage line.
		assertTrue(schema().startsWith("usage : JDBCStore vendor"));
		// With only a vendor given, the columns keep their default names and the table name stays
		// as the placeholder {REPLACE}.
		assertEquals("CREATE TABLE {REPLACE}( ID BIGINT NOT NULL, RECOVERABLE SMALLINT DEFAULT 1,"
				+ " CONNECTION_ID VARCHAR(255) NOT NULL, DATA_LENGTH INTEGER NOT NULL, DATA BLOB,"
				+ " CONSTRAINT PK_{REPLACE} PRIMARY KEY (ID) )", schema("derby"));
		// The options rename the table and each column, and the names come out upper-cased: t
		// becomes T, i becomes I.
		assertEquals("CREATE TABLE T( I NUMBER(19) NOT NULL, R NUMBER(1) DEFAULT 1, C VARCHAR2(255) NOT NULL,"
				+ " L NUMBER(10) NOT NULL, D BLOB, CONSTRAINT PK_T PRIMARY KEY (I) )",
				schema("oracle", "-tname=t", "-id=i", "-recoverable=r", "-cid=c", "-dlen=l", "-data=d"));
		for (String vendor : new String[] { "tibero", "mysql", "postgresql", "db2", "db2j", "hsql", "informix",
				"sqlserver", "sybase", "altibase" }) {
			// The remaining vendors are checked loosely: an ID column with an optional (19) size
			// and a DATA column of type BLOB.
			assertTrue(vendor, schema(vendor).matches("CREATE TABLE \\{REPLACE\\}\\( ID \\w+(\\(19\\))? NOT NULL, .* DATA BLOB, .*"));
		}
	}
}
