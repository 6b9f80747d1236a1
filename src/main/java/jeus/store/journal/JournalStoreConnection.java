/*
 * Gives a store client a per-connection view of one JournalStore, passing this connection to the
 * store as the owner of every insert, update, read and delete. The constructor subscribes the
 * connection to store events. During recovery the store hands back records through recovered().
 * Recoverable records go to the registered recovery listeners. Unrecoverable ones are remembered
 * and deleted in batches once started() is fired. close() reports the connection to the store and
 * unsubscribes it.
 */
package jeus.store.journal;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.Store;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreException;
import jeus.store.StoreListener;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

final class JournalStoreConnection implements StoreConnection, StoreListener {
	private static JeusLogger logger = LogUtils.getLogger(JournalStoreConnection.class);

	private final JournalStoreConnectionId connectionId;
	private final JournalStore store;
	
	private final List<StoreRecoveryListener> recoveryListeners;
	/**
	 * Filled only by recovered() for records flagged unrecoverable, and emptied at the end of
	 * started(), so it holds data only between recovery and store start.
	 */
	private List<JournalStoreRid> unrecoverableRids = new ArrayList<JournalStoreRid>();

	public JournalStoreConnection(JournalStore store, JournalStoreConnectionId connectionId) throws StoreException {
		this.store = store;
		this.connectionId = connectionId;
		this.recoveryListeners = new ArrayList<StoreRecoveryListener>();
		// Subscribing here is what lets started() run for this connection and purge the records
		// collected during recovery.
		this.store.addEventListener(this);
	}

	public StoreConnectionId getConnectionId() {
		return connectionId;
	}

	public StoreMetaData getStoreMetaData() {
		return store.getStoreMetaData();
	}

	public boolean isStoreStarted() {
		return store.isStarted();
	}

	/**
	 * Single-buffer overloads wrap the buffer in a one-element array; a null buffer is passed on
	 * as a null array, not as an array holding null. Overloads without flags use sync = true and
	 * recoverable = true.
	 */
	public StoreRid insert(ByteBuffer data) throws StoreException {
		return store.insert(this, true, true, data == null ? null : new ByteBuffer[] { data });
	}

	public StoreRid insert(ByteBuffer[] data) throws StoreException {
		return store.insert(this, true, true, data);
	}

	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer data) throws StoreException {
		return store.insert(this, sync, recoverable, data == null ? null : new ByteBuffer[] { data });
	}

	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		return store.insert(this, sync, recoverable, data);
	}

	public void batchInsert(InsertUnit[] units) throws StoreException {
		store.batchInsert(this, units);
	}

	public void update(StoreRid rid, ByteBuffer data) throws StoreException {
		store.update(this, rid, true, true, data == null ? null : new ByteBuffer[] { data });
	}

	public void update(StoreRid rid, ByteBuffer[] data) throws StoreException {
		store.update(this, rid, true, true, data);
	}

	/**
	 * Overloads that take only the sync flag always write the update as recoverable.
	 */
	public void update(StoreRid rid, boolean sync, ByteBuffer data) throws StoreException {
		store.update(this, rid, sync, true, data == null ? null : new ByteBuffer[] { data });
	}

	public void update(StoreRid rid, boolean sync, ByteBuffer[] data) throws StoreException {
		store.update(this, rid, sync, true, data);
	}

	public void update(StoreRid rid, boolean sync, boolean recoverable, ByteBuffer data) throws StoreException {
		store.update(this, rid, sync, recoverable, data == null ? null : new ByteBuffer[] { data });
	}

	public void update(StoreRid rid, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		store.update(this, rid, sync, recoverable, data);
	}

	public void batchUpdate(UpdateUnit[] units) throws StoreException {
		store.batchUpdate(this, units);
	}

	public void batchExecute(DataUnit[] units) throws StoreException {
		store.batchExecute(this, units);
	}

	public ByteBuffer read(StoreRid rid) throws StoreException {
		return store.read(this, rid);
	}

	public void delete(StoreRid rid, ByteBuffer data) throws StoreException {
		store.delete(this, rid, data == null ? null : new ByteBuffer[] { data });
	}

	public void delete(StoreRid rid, ByteBuffer[] data) throws StoreException {
		store.delete(this, rid, data);
	}

	/**
	 * The cast picks the array overload of the store method with no data attached to the deletion.
	 */
	public void batchDelete(StoreRid[] rids) throws StoreException {
		store.batchDelete(this, rids, (ByteBuffer[]) null);
	}

	public void batchDelete(StoreRid[] rids, ByteBuffer data) throws StoreException {
		store.batchDelete(this, rids, data == null ? null : new ByteBuffer[] { data });
	}

	public void batchDelete(StoreRid[] rids, ByteBuffer[] data) throws StoreException {
		store.batchDelete(this, rids, data);
	}

	public void delete(StoreRid rid) throws StoreException {
		store.delete(this, rid, (ByteBuffer[]) null);
	}

	public void registerRecoveryListener(StoreRecoveryListener recoveryListener) {
		recoveryListeners.add(recoveryListener);
	}

	public void unregisterRecoveryListener(StoreRecoveryListener recoveryListener) {
		recoveryListeners.remove(recoveryListener);
	}

	/**
	 * Records flagged unrecoverable are never shown to recovery listeners; they are only logged
	 * and queued for deletion when the store starts.
	 */
	public void recovered(JournalStoreRid rid, ByteBuffer data, boolean recoverable) {
		if (recoverable) {
			for (StoreRecoveryListener listener : recoveryListeners) {
				listener.recovered(rid, data);
			}
		} else {
			if(logger.isLoggable(JeusMessage_JournalStore._41_LEVEL)){
				logger.log(JeusMessage_JournalStore._41_LEVEL,  JeusMessage_JournalStore._41, rid);
			}
			unrecoverableRids.add(rid);
		}
	}

	/**
	 * Reports the closing to the store first, then stops receiving store events.
	 */
	public void close() throws StoreException {
		store.connectionClosed(this);
		store.removeEventListener(this);
	}

	public void opened(Store store) {
	}

	/**
	 * Deletes queued records in batches of 100. For example, 250 queued rids give two full batches
	 * inside the loop and a final batch of 50 after it.
	 */
	public void started(Store store) {
		if(logger.isLoggable(JeusMessage_JournalStore._42_LEVEL)){
			logger.log(JeusMessage_JournalStore._42_LEVEL,  JeusMessage_JournalStore._42, new Object[]{this, unrecoverableRids.size()});
		}
		List<JournalStoreRid> ridsToDelete = new ArrayList<JournalStoreRid>();
		for (JournalStoreRid rid : unrecoverableRids) {
			ridsToDelete.add(rid);
			if(ridsToDelete.size() < 100) continue;
			try {
				batchDelete(ridsToDelete.toArray(new JournalStoreRid[ridsToDelete.size()]));
			} catch (StoreException e) {
				if(logger.isLoggable(JeusMessage_JournalStore._43_LEVEL)){
					logger.log(JeusMessage_JournalStore._43_LEVEL, JeusMessage_JournalStore._43, this, e);
				}
				// A failed batch ends the loop. The finally block still empties the pending batch,
				// so the tail block below finds nothing, and later rids are dropped by the final
				// clear without being deleted.
				break;
			} finally {
				ridsToDelete.clear();
			}
		}
		// Flushes the last partial batch, which holds fewer than 100 rids.
		if(!ridsToDelete.isEmpty()) {
			try {
				batchDelete(ridsToDelete.toArray(new JournalStoreRid[ridsToDelete.size()]));
			} catch (StoreException e) {
				if(logger.isLoggable(JeusMessage_JournalStore._43_LEVEL)){
					logger.log(JeusMessage_JournalStore._43_LEVEL, JeusMessage_JournalStore._43, this, e);
				}
			}
		}
		// Cleared even after a failed deletion, so a later started event does not retry these
		// rids.
		unrecoverableRids.clear();
	}

	public void closed(Store store) {
	}

	@Override
	public int hashCode() {
		return connectionId.hashCode();
	}

	/**
	 * Two connections are equal when their ids are equal, matching hashCode, which hashes only the
	 * id.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof JournalStoreConnection) {
			return ((JournalStoreConnection) obj).getConnectionId().equals(connectionId);
		}
		return false;
	}

	@Override
	public String toString() {
		return connectionId.toString();
	}
}
