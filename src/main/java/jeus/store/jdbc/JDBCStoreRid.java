package jeus.store.jdbc;

import jeus.store.StoreRid;

/**
 * rid of a {@link JDBCStore} record: the value of its id column
 */
public final class JDBCStoreRid implements StoreRid {
	private final long id;

	public JDBCStoreRid(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	@Override
	public int hashCode() {
		// Equality and hash use only the numeric id, so rids built separately, such as those
		// handed over after a restart, compare equal.
		return Long.hashCode(id);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCStoreRid && ((JDBCStoreRid) obj).id == id;
	}

	@Override
	public String toString() {
		return String.valueOf(id);
	}
}
