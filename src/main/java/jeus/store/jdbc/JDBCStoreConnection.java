/*
 * Per-client handle on a JDBC store. Each read, write and batch call is forwarded to the owning
 * store together with this connection, and the connection itself keeps only its id and its
 * recovery listeners. Single-buffer overloads wrap the buffer in a one-element array and keep null
 * as null, so the store sees a single array form. Overloads that omit sync or recoverable pass
 * true for it. recovered fans a record out to every registered listener, and close reports back to
 * the store through connectionClosed.
 */
package jeus.store.jdbc;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;

/**
 * StoreConnection of {@link JDBCStore}. Every call is handed to the store.
 */
public final class JDBCStoreConnection implements StoreConnection {
	private final JDBCStoreConnectionId connectionId;
	private final JDBCStore store;

	/**
	 * A copy-on-write list lets listeners be added or removed while recovered iterates, without a
	 * ConcurrentModificationException. Each loop sees the list as it was when the loop began.
	 */
	private final List<StoreRecoveryListener> recoveryListeners = new CopyOnWriteArrayList<StoreRecoveryListener>();

	public JDBCStoreConnection(JDBCStore store, JDBCStoreConnectionId connectionId) {
		this.store = store;
		this.connectionId = connectionId;
	}

	public StoreConnectionId getConnectionId() {
		return connectionId;
	}

	public StoreMetaData getStoreMetaData() {
		return store.getMetaData();
	}

	public boolean isStoreStarted() {
		return store.isStarted();
	}

	public StoreRid insert(ByteBuffer data) throws StoreException {
		// A null buffer stays null rather than becoming an array that holds null, so the store
		// receives the same null it would get from the array overload.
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

	public void update(StoreRid rid, boolean sync, ByteBuffer data) throws StoreException {
		// This overload takes sync but not recoverable, so recoverable is always passed as true.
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

	public void delete(StoreRid rid) throws StoreException {
		// The cast selects the ByteBuffer[] form of store.delete for the null argument.
		store.delete(this, rid, (ByteBuffer[]) null);
	}

	public void batchDelete(StoreRid[] rids) throws StoreException {
		store.batchDelete(this, rids, (ByteBuffer[]) null);
	}

	public void batchDelete(StoreRid[] rids, ByteBuffer data) throws StoreException {
		store.batchDelete(this, rids, data == null ? null : new ByteBuffer[] { data });
	}

	public void batchDelete(StoreRid[] rids, ByteBuffer[] data) throws StoreException {
		store.batchDelete(this, rids, data);
	}

	public void registerRecoveryListener(StoreRecoveryListener recoveryListener) {
		recoveryListeners.add(recoveryListener);
	}

	public void unregisterRecoveryListener(StoreRecoveryListener recoveryListener) {
		recoveryListeners.remove(recoveryListener);
	}

	/**
	 * Listeners run in registration order on the caller's thread, and an exception from one of
	 * them stops the rest.
	 */
	public void recovered(JDBCStoreRid rid, ByteBuffer data) {
		for (StoreRecoveryListener listener : recoveryListeners) {
			listener.recovered(rid, data);
		}
	}

	public void close() throws StoreException {
		// Closing only reports to the store; anything tied to this connection is handled there.
		store.connectionClosed(this);
	}

	@Override
	public String toString() {
		return connectionId.toString();
	}
}
