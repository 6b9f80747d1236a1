/*
 * Store type in which no operation has an effect: the lifecycle hooks and every write, batch and
 * dump method have empty bodies, and getStoreType, createConnection, insert and read return null.
 * None of these methods throws StoreException.
 */
package jeus.store.dbm;

import java.nio.ByteBuffer;

import jeus.store.AbstractStore;
import jeus.store.InsertUnit;
import jeus.store.StoreConnection;
import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;

public class DBMStore extends AbstractStore {
	public DBMStore(String name) {
		super(name);
	}

	protected String getStoreType() {
		// dummy
		return null;
	}

	protected void openInternal() throws StoreException {
		// dummy
	}

	protected void startInternal() throws StoreException {
		// dummy
	}

	protected void closeInternal() throws StoreException {
		// dummy

	}

	/**
	 * Returns null, so a caller that uses the result as a connection gets a NullPointerException.
	 */
	public StoreConnection createConnection(String id) throws StoreException {
		// dummy
		return null;
	}

	public StoreRid insert(StoreConnection connection, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		// dummy
		return null;
	}

	public void batchInsert(StoreConnection connection, InsertUnit[] units) throws StoreException {
		// dummy

	}

	public void update(StoreConnection connection, StoreRid rid, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void batchUpdate(StoreConnection connection, UpdateUnit[] units) throws StoreException {
		// dummy

	}

	/**
	 * Returns null for any rid, because insert and update keep no data.
	 */
	public ByteBuffer read(StoreConnection connection, StoreRid rid) throws StoreException {
		// dummy
		return null;
	}

	public void delete(StoreConnection connection, StoreRid rid, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void batchDelete(StoreConnection connection, StoreRid[] rids, ByteBuffer[] data) throws StoreException {
		// dummy

	}

	public void dump(StoreDumpListener listener) throws StoreException {
		// dummy

	}
}
