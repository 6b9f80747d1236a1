/*
 * Shared test helpers for every store type. create builds a store from a properties text, bytes
 * and text convert between strings and UTF-8 buffers, and Recovered collects what recovery or a
 * dump hands over. runRecordJobs drives a started store through the whole record life cycle with
 * assertions. A test calls create, registers a Recovered on a connection, starts the store, then
 * runs the jobs.
 */
package jeus.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The record jobs that every store runs the same way through its connections.
 */
public final class StoreJobs {
	private StoreJobs() {
	}

	public static Store create(String type, String name, String properties) throws StoreException {
		// The text is encoded as ISO-8859-1, so characters outside that range do not survive.
		return StoreFactory.createStore(type, name, new ByteArrayInputStream(properties.getBytes(StandardCharsets.ISO_8859_1)));
	}

	public static ByteBuffer bytes(String text) {
		return ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String text(ByteBuffer data) {
		// Decoding a duplicate leaves the caller's buffer position unmoved, so the same buffer
		// reads the same text twice.
		return StandardCharsets.UTF_8.decode(data.duplicate()).toString();
	}

	/** Records what the recovery hands to a connection, in the order it comes. */
	public static class Recovered implements StoreRecoveryListener, StoreDumpListener {
		public final List<StoreRid> rids = new ArrayList<StoreRid>();
		/**
		 * Map in insertion order, keyed by rid. A second report for the same rid overwrites its
		 * text but keeps its first position, while rids keeps every report.
		 */
		public final Map<StoreRid, String> data = new LinkedHashMap<StoreRid, String>();

		public void recovered(StoreRid rid, ByteBuffer buffer) {
			rids.add(rid);
			data.put(rid, text(buffer));
		}

		public void dumped(StoreRid rid, ByteBuffer buffer) {
			// A dump fills the same collections as recovery, so tests compare both the same way.
			recovered(rid, buffer);
		}
	}

	/**
	 * Inserts, reads, updates and deletes records, one by one and in batches, on a started store.
	 * 
	 * @return the rid of the one record left, which holds "kept"
	 */
	public static StoreRid runRecordJobs(StoreConnection conn) throws StoreException {
		StoreRid one = conn.insert(bytes("one"));
		// Two buffers form one record, so reading it back gives the joined text "two".
		StoreRid two = conn.insert(new ByteBuffer[] { bytes("tw"), bytes("o") });
		// With sync false and recoverable true, the record must still be readable at once.
		StoreRid unsynced = conn.insert(false, true, bytes("three"));
		assertNotEquals(one, two);
		assertEquals("one", text(conn.read(one)));
		assertEquals("two", text(conn.read(two)));
		assertEquals("three", text(conn.read(unsynced)));

		conn.update(one, bytes("one updated"));
		assertEquals("one updated", text(conn.read(one)));

		InsertUnit[] inserts = { new InsertUnit(bytes("four")), new InsertUnit(bytes("five")) };
		conn.batchInsert(inserts);
		assertEquals("four", text(conn.read(inserts[0].getRid())));
		assertEquals("five", text(conn.read(inserts[1].getRid())));

		conn.batchUpdate(new UpdateUnit[] { new UpdateUnit(inserts[0].getRid(), bytes("four updated")) });
		assertEquals("four updated", text(conn.read(inserts[0].getRid())));

		InsertUnit six = new InsertUnit(bytes("six"));
		// A mixed batch of one update and one insert; the insert unit gets its rid from the store.
		conn.batchExecute(new DataUnit[] { new UpdateUnit(inserts[1].getRid(), bytes("five updated")), six });
		assertNotNull(six.getRid());
		assertEquals("five updated", text(conn.read(inserts[1].getRid())));
		assertEquals("six", text(conn.read(six.getRid())));

		// After these deletes only one record is left, rewritten to "kept", which is what the
		// restart and dump tests look for.
		conn.batchDelete(new StoreRid[] { inserts[0].getRid(), inserts[1].getRid(), six.getRid() });
		conn.delete(two);
		conn.delete(unsynced);
		conn.update(one, bytes("kept"));
		// Reading a deleted rid must raise InvalidRidException; any other exception escapes and
		// fails the caller.
		try {
			conn.read(two);
			fail("a deleted record was read");
		} catch (InvalidRidException expected) {
		}
		return one;
	}
}
