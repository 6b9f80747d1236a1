/*
 * Exercises the journal store through its factories and connections, each test opening stores in a
 * temporary folder with small log files. Every store opened is kept in one list, which last()
 * reads and the After hook walks to close any store a test left open. Restart tests write records,
 * close or abandon the store, then reopen the same directory and compare what the recovery
 * listener receives. A separate JVM running this class's main supplies a journal whose process
 * ended without close. Other tests cover statistics, locking, concurrent batches, the task
 * executor and record fetching and serialization.
 */
package jeus.store.journal;

import static jeus.store.StoreJobs.bytes;
import static jeus.store.StoreJobs.create;
import static jeus.store.StoreJobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jeus.store.AlreadyExistsStoreException;
import jeus.store.DataUnit;
import jeus.store.DuplicatedStoreConnectionIdException;
import jeus.store.NotYetStartedStoreException;
import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreJobs;
import jeus.store.StoreJobs.Recovered;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.util.HexDumpListener;
import jeus.store.util.StoreTask;
import jeus.store.util.StoreTaskExecutor;
import jeus.store.util.StoreTaskInterceptor;

public class JournalStoreTest {
	/**
	 * Prefixed to every store's properties, so later keys in a test's own properties are appended
	 * after these. With 256K files, roughly 250 records of about 1000 bytes fill one file.
	 */
	private static final String SMALL_FILES = "jeus.store.journal.log-file-size=256K\n"
			+ "jeus.store.journal.max-write-buffer-size=4096\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The newest entry is what last() returns, so a helper that opens a store must run before
	 * last() is used.
	 */
	private final List<Store> stores = new ArrayList<Store>();

	@After
	public void closeStores() throws Exception {
		// Some tests close their store themselves, so only stores still open are closed here.
		for (Store store : stores) {
			if (store.isOpened()) {
				store.close();
			}
		}
	}

	/**
	 * Creates the store without starting it; the first test checks that a created store already
	 * reports opened.
	 */
	private Store open(String dir, String properties) throws Exception {
		Store store = create("journal", dir, SMALL_FILES + properties);
		stores.add(store);
		return store;
	}

	/** opens and starts the store, with a connection "c" whose recovered records are returned */
	private Recovered start(String dir, String properties) throws Exception {
		Store store = open(dir, properties);
		Recovered recovered = new Recovered();
		// The listener is registered before start because records are handed over while the store
		// starts.
		store.createConnection("c").registerRecoveryListener(recovered);
		store.start();
		return recovered;
	}

	private JournalStore last() {
		return (JournalStore) stores.get(stores.size() - 1);
	}

	/**
	 * Uses id "other" because start already created "c", and a connection id in use is refused.
	 */
	private StoreConnection connection() throws Exception {
		return last().createConnection("other");
	}

	@Test
	public void createsThroughStoreFactoryAndJournalStoreFactory() throws Exception {
		String dir = folder.newFolder().getPath();
		Store store = open(dir, "jeus.store.journal.max-log-file-count=4\n");
		assertTrue(store instanceof JournalStore && store.isOpened());
		assertEquals(4, ((JournalStoreConfig) store.getConfig()).getMaxLogFileCount());
		try {
			// Opening the same directory while the first store is open is refused; after close,
			// the same call succeeds.
			open(dir, "");
			fail("a second store with the name of an open one");
		} catch (AlreadyExistsStoreException expected) {
		}

		JournalStoreFactory factory = new JournalStoreFactory();
		JournalStoreConfig config = (JournalStoreConfig) factory.createStoreConfig("journal");
		config.setBaseDir(folder.newFolder().getPath());
		config.setLogFileSize("256K");
		Store second = factory.createStore(config);
		stores.add(second);
		assertTrue(second.isOpened());
		// The first log file is already its full size at creation: 256 * 1024 = 262144 bytes.
		assertTrue(new File(config.getBaseDir(), "log001.log").length() == 256 * 1024);

		store.close();
		stores.add(open(dir, ""));
	}

	@Test
	public void recordsThroughAConnection() throws Exception {
		start(folder.newFolder().getPath(), "");
		StoreJobs.runRecordJobs(connection());
	}

	@Test
	public void refusesCallsBeforeStartAndConnectionIdsInUse() throws Exception {
		Store store = open(folder.newFolder().getPath(), "");
		StoreConnection conn = store.createConnection("c");
		try {
			conn.insert(bytes("early"));
			fail("insert before start");
		} catch (NotYetStartedStoreException expected) {
		}
		try {
			store.createConnection("c");
			fail("a connection id in use");
		} catch (DuplicatedStoreConnectionIdException expected) {
		}
		// Closing the connection frees its id, so "c" can be created again.
		conn.close();
		store.createConnection("c");
	}

	@Test
	public void countsStatistics() throws Exception {
		start(folder.newFolder().getPath(), "");
		StoreConnection conn = connection();
		StoreRid rid = conn.insert(bytes("12345"));
		conn.update(rid, bytes("123"));
		conn.read(rid);
		conn.delete(rid);
		JournalStore store = last();
		assertEquals(1, store.getTotalInsertCount());
		assertEquals(1, store.getTotalUpdateCount());
		assertEquals(1, store.getTotalReadCount());
		assertEquals(1, store.getTotalDeleteCount());
		// Strictly greater than the 5 and 3 payload bytes.
		assertTrue(store.getTotalInsertBytes() > 5 && store.getTotalUpdateBytes() > 3);
		// Insert, update and delete each lead to at least one physical write.
		assertTrue(store.getTotalPhysicalWriteCount() >= 3);
	}

	/** leaves, in dir, "kept" and "updated" as live records, one deleted and one unrecoverable */
	private void writeRecords(String dir, String properties) throws Exception {
		start(dir, properties);
		// Records are written under "c2", so recovery hands them to whichever connection reopens
		// with that id.
		StoreConnection conn = last().createConnection("c2");
		StoreRid kept = conn.insert(bytes("kept"));
		StoreRid updated = conn.insert(bytes("first"));
		StoreRid deleted = conn.insert(bytes("deleted"));
		// Inserted with these flags, this is the record the doc comment calls unrecoverable;
		// checkRestart expects it to be missing.
		conn.insert(true, false, bytes("unrecoverable"));
		conn.update(updated, bytes("updated"));
		conn.delete(deleted);
		assertEquals("kept", text(conn.read(kept)));
		// Closed cleanly, unlike the journal left by main.
		last().close();
	}

	private void checkRestart(String properties) throws Exception {
		String dir = folder.newFolder().getPath();
		writeRecords(dir, properties);

		Store store = open(dir, properties);
		Recovered recovered = new Recovered();
		StoreConnection conn = store.createConnection("c2");
		conn.registerRecoveryListener(recovered);
		store.start();
		// "first" was replaced by "updated", and neither the deleted nor the unrecoverable record
		// comes back.
		assertEquals(Arrays.asList("kept", "updated"), new ArrayList<String>(recovered.data.values()));
		assertEquals(2, recovered.rids.size());

		// new ids go on past the recovered ones
		StoreRid added = conn.insert(bytes("added"));
		assertFalse(recovered.rids.contains(added));
		Recovered dumped = new Recovered();
		store.dump(dumped);
		conn.read(added); // the dump runs before this read on the store's task thread
		assertEquals(new HashSet<String>(Arrays.asList("kept", "updated", "added")), new HashSet<String>(dumped.data.values()));
		store.close();

		// A third start must recover the record added after the second start, giving three live
		// records.
		Store again = open(dir, properties);
		Recovered third = new Recovered();
		again.createConnection("c2").registerRecoveryListener(third);
		again.start();
		assertEquals(3, third.rids.size());
		assertEquals(new HashSet<String>(Arrays.asList("kept", "updated", "added")), new HashSet<String>(third.data.values()));
	}

	@Test
	public void restartHandsTheLiveRecords() throws Exception {
		checkRestart("");
	}

	@Test
	public void fastRecoveryHandsTheLiveRecords() throws Exception {
		// Same checks with fast recovery enabled.
		checkRestart("jeus.store.journal.fast-recovery=true\n");
	}

	/** run in another process: writes records and ends without closing the store */
	public static void main(String[] args) throws Exception {
		// Started by recoversAfterAProcessThatEndedWithoutClose with the journal directory as
		// args[0].
		Store store = create("journal", args[0], SMALL_FILES);
		StoreConnection conn = store.createConnection("c");
		store.start();
		StoreRid updated = conn.insert(bytes("first"));
		StoreRid deleted = conn.insert(bytes("deleted"));
		conn.update(updated, bytes("updated"));
		conn.delete(deleted);
		// halt ends the JVM without running shutdown hooks, so the store is never closed.
		Runtime.getRuntime().halt(0);
	}

	@Test
	public void recoversAfterAProcessThatEndedWithoutClose() throws Exception {
		String dir = folder.newFolder().getPath();
		// Runs main in a child JVM with the same Java home and class path.
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), JournalStoreTest.class.getName(), dir).inheritIO().start();
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, process.exitValue());

		Recovered recovered = start(dir, "");
		// Of the two inserts, only the updated record is live; the deleted one must not reappear.
		assertEquals(Arrays.asList("updated"), new ArrayList<String>(recovered.data.values()));
	}

	@Test
	public void keepsWorkingWhenTheLogFilesFill() throws Exception {
		String dir = folder.newFolder().getPath();
		// Four files of 256K give about 1MB of log, while 3000 inserts of about 1000 bytes each
		// write about 3MB, so space must be reclaimed as the files fill.
		start(dir, "jeus.store.journal.max-log-file-count=4\n");
		StoreConnection conn = last().createConnection("c2");
		Deque<StoreRid> live = new ArrayDeque<StoreRid>();
		Map<StoreRid, String> expected = new HashMap<StoreRid, String>();
		char[] padding = new char[1000];
		Arrays.fill(padding, '.');
		for (int i = 0; i < 3000; i++) {
			String data = i + new String(padding);
			StoreRid rid = conn.insert(bytes(data));
			live.add(rid);
			expected.put(rid, data);
			// Keeps a window of 600 live records by deleting the oldest, so at most about 600KB is
			// live at once.
			if (live.size() > 600) {
				StoreRid oldest = live.poll();
				conn.delete(oldest);
				expected.remove(oldest);
			}
		}
		// Reclaiming space moved live records, which the move counter shows.
		assertTrue("records were moved by the merge strategy", last().getTotalMoveCount() > 0);
		last().close();

		Store store = open(dir, "jeus.store.journal.max-log-file-count=4\n");
		Recovered recovered = new Recovered();
		store.createConnection("c2").registerRecoveryListener(recovered);
		store.start();
		// Exactly the 600 records of the final window come back.
		assertEquals(600, recovered.rids.size());
		assertEquals(new HashSet<String>(expected.values()), new HashSet<String>(recovered.data.values()));
	}

	@Test
	public void compactMovesTheLiveRecordsBeforeStart() throws Exception {
		String dir = folder.newFolder().getPath();
		writeRecords(dir, "");
		// a small merge buffer moves the records in several writes
		JournalStore store = (JournalStore) open(dir, "jeus.store.journal.merge-write-buffer-size=64\n");
		Recovered recovered = new Recovered();
		store.createConnection("c2").registerRecoveryListener(recovered);
		// compact is called after the connection exists and before start.
		store.compact();
		assertTrue(store.getTotalMoveBytes() > 0);
		store.start();
		assertEquals(Arrays.asList("kept", "updated"), new ArrayList<String>(recovered.data.values()));
		store.close();

		Store reopened = open(dir, "");
		Recovered again = new Recovered();
		reopened.createConnection("c2").registerRecoveryListener(again);
		reopened.start();
		assertEquals(new HashSet<String>(Arrays.asList("kept", "updated")), new HashSet<String>(again.data.values()));
	}

	@Test
	public void dumpPrintsEachLiveRecord() throws Exception {
		start(folder.newFolder().getPath(), "");
		StoreConnection conn = connection();
		StoreRid rid = conn.insert(bytes("dumped data"));
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The listener prints "RID:<rid> DATA:<text>" for each record on System.out, which is
			// redirected above to capture it.
			last().dump(new HexDumpListener());
			conn.read(rid); // the dump runs before this read on the store's task thread
		} finally {
			System.setOut(out);
		}
		assertEquals("RID:" + rid + " DATA:dumped data", printed.toString().trim());
	}

	@Test
	public void aJournalOpenedUnderAnotherNameIsRefused() throws Exception {
		String dir = folder.newFolder().getPath();
		start(dir, "");
		StoreRid rid = connection().insert(bytes("kept"));
		for (int i = 0; i < 2; i++) {
			try {
				// Names the same directory through a different path; both attempts fail, so a
				// refused open leaves nothing behind that changes the next attempt.
				open(dir + File.separator + ".", "");
				fail("a journal whose lock is held");
			} catch (AlreadyLockedException expected) {
			}
		}
		// The first store still serves reads after the refused opens.
		assertEquals("kept", text(last().createConnection("c2").read(rid)));
	}

	@Test
	public void batchesOverTheSameRecordsInOtherOrdersDoNotWaitForEachOther() throws Exception {
		// Two threads update the same two records in opposite orders, 300 times each; if each
		// batch held one record while waiting for the other, the threads could block each other,
		// which the 30 second join detects.
		start(folder.newFolder().getPath(), "jeus.store.journal.use-concurrent-control=true\n");
		final StoreConnection conn = connection();
		final StoreRid a = conn.insert(bytes("a"));
		final StoreRid b = conn.insert(bytes("b"));
		final List<Throwable> failures = new ArrayList<Throwable>();
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			final boolean execute = t == 1;
			threads[t] = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 300; i++) {
							if (execute) {
								conn.batchExecute(new DataUnit[] { new UpdateUnit(b, bytes("b" + i)), new UpdateUnit(a, bytes("a" + i)) });
							} else {
								conn.batchUpdate(new UpdateUnit[] { new UpdateUnit(a, bytes("a" + i)), new UpdateUnit(b, bytes("b" + i)) });
							}
						}
					} catch (Throwable e) {
						failures.add(e);
					}
				}
			};
			// Daemon threads let the JVM exit even if a thread stays stuck.
			threads[t].setDaemon(true);
			threads[t].start();
		}
		for (Thread thread : threads) {
			thread.join(30000);
			assertFalse("the batches wait for each other", thread.isAlive());
		}
		assertEquals(new ArrayList<Throwable>(), failures);
		// Both threads write "a299" in their last round, so the final value is the same whichever
		// thread finishes last.
		assertEquals("a299", text(conn.read(a)));
	}

	@Test
	public void executorRefusesTasksOnceItsThreadDied() throws Exception {
		// An executor with an empty interceptor array, started directly rather than through store
		// start.
		StoreTaskExecutor executor = new StoreTaskExecutor(open(folder.newFolder().getPath(), ""), () -> new StoreTaskInterceptor[0]);
		executor.start();
		final CountDownLatch cancelled = new CountDownLatch(1);
		// This task throws on the executor's thread; the next task must then be cancelled, not
		// left waiting in the queue.
		executor.execute(new Task() {
			public void run() {
				throw new IllegalStateException("a failing task");
			}
		});
		executor.execute(new Task() {
			public void cancel() {
				cancelled.countDown();
			}
		});
		// Waits up to 10 seconds for that cancel call.
		assertTrue("the task was left in the queue", cancelled.await(10, TimeUnit.SECONDS));
	}

	/**
	 * A no-op task with no target that skips interceptors, so each test overrides only the step it
	 * needs.
	 */
	private static class Task implements StoreTask {
		public Object getTarget() {
			return null;
		}

		public boolean isSkipInterceptors() {
			return true;
		}

		public void run() {
		}

		public void cancel() {
		}
	}

	@Test
	public void fetchersKeepToTheirWindowAndMovedRecordsSerialize() throws Exception {
		start(folder.newFolder().getPath(), "");
		StoreConnection conn = connection();
		conn.insert(bytes("one"));
		JournalStoreRid two = (JournalStoreRid) conn.insert(bytes("two"));
		JournalStoreRid three = (JournalStoreRid) conn.insert(bytes("three"));
		LogFile logFile = last().getLogFileManager().getCurrentAppendLogFile();
		// The window starts at record "two" and ends at the offset of "three", so it holds exactly
		// one record.
		long start = two.getLocation().getOffset();
		long size = three.getLocation().getOffset() - start;

		RecordFetcher fetcher = new DataInputRecordFetcher(logFile, start, size);
		assertEquals("two", text(fetcher.fetch().getData()[0]));
		// A fetcher returns null once its window is used up.
		assertEquals(null, fetcher.fetch());
		fetcher = new MappedByteBufferRecordFetcher(logFile, start, size);
		Record record = fetcher.fetch();
		assertEquals(null, fetcher.fetch());

		// a moved record becomes an update of itself
		record.changeToUpdate();
		// The buffer is sized by getSerialDataLength after the change to an update.
		record.serialize(ByteBuffer.allocate(record.getSerialDataLength()));

		ByteBuffer data = bytes("-data");
		// Advances the buffer's position by one, so its remaining bytes are "data", and the round
		// trip shows that only those bytes are serialized.
		data.get();
		record = new Record(Record.RECORD_TYPE_INSERT, two, new JournalStoreConnectionId("c"), true, null, new ByteBuffer[] { data });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		record.serialize(new DataOutputStream(out));
		Record read = new Record();
		read.deserialize(ByteBuffer.wrap(out.toByteArray()));
		assertEquals("data", text(read.getData()[0]));
	}
}
