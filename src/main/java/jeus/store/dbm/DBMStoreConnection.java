/*
 * Connection type for the dbm store in which no method has an effect. Insert and read return null,
 * the id and metadata getters return null, and isStoreStarted returns false. Each update, delete,
 * batch, listener and close method has an empty body. The overloads do not call one another or
 * DBMStore; each one answers on its own.
 */
package jeus.store.dbm;

import java.nio.ByteBuffer;

import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRecoveryListener;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;

public class DBMStoreConnection implements StoreConnection {
	public StoreConnectionId getConnectionId() {
		// dummy
		return null;
	}

	public StoreMetaData getStoreMetaData() {
		// dummy
		return null;
	}

	/**
	 * Reports false, so any caller that checks this flag before using the connection treats the
	 * store as not started.
	 */
	public boolean isStoreStarted() {
		// dummy
		return false;
	}

	/**
	 * None of the four insert overloads yields a rid, so this connection gives no rid to pass to
	 * read, update or delete.
	 */
	public StoreRid insert(ByteBuffer data) throws StoreException {
		// dummy
		return null;
	}

	public StoreRid insert(ByteBuffer[] data) throws StoreException {
		// dummy
		return null;
	}

	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer data) throws StoreException {
		// dummy
		return null;
	}

	public StoreRid insert(boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		// dummy
		return null;
	}

	public void batchInsert(InsertUnit[] unit) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, ByteBuffer data) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, boolean sync, ByteBuffer data) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, boolean sync, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, boolean sync, boolean recoverable, ByteBuffer data) throws StoreException {
		// dummy

	}

	public void update(StoreRid rid, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void batchUpdate(UpdateUnit[] unit) throws StoreException {
		// dummy

	}

	public void batchExecute(DataUnit[] unit) throws StoreException {
		// dummy

	}

	/**
	 * Returns null for every rid; since writes keep nothing, there is no data to return.
	 */
	public ByteBuffer read(StoreRid rid) throws StoreException {
		// dummy
		return null;
	}

	public void delete(StoreRid rid, ByteBuffer data) throws StoreException {
		// dummy

	}

	public void delete(StoreRid rid, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void delete(StoreRid rid) throws StoreException {
		// dummy

	}

	public void batchDelete(StoreRid[] rids) throws StoreException {
		// dummy

	}

	public void batchDelete(StoreRid[] rids, ByteBuffer data) throws StoreException {
		// dummy

	}

	public void batchDelete(StoreRid[] rids, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	/**
	 * The listener is not kept, so unregister has nothing to remove and no listener is ever
	 * called.
	 */
	public void registerRecoveryListener(StoreRecoveryListener recoveryListener) {
		// dummy

	}

	public void unregisterRecoveryListener(StoreRecoveryListener recoveryListener) {
		// dummy

	}

	/**
	 * Closing has no effect, so calling it more than once, or before any other call, changes
	 * nothing.
	 */
	public void close() throws StoreException {
		// dummy

	}
}
