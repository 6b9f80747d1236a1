/*
 * Value-type id of a JDBC store connection. Two ids holding the same string are equal and hash
 * alike, so an id can key maps by value.
 */
package jeus.store.jdbc;

import jeus.store.StoreConnectionId;

/**
 * store connection id used for the {@link JDBCStore}
 */
public final class JDBCStoreConnectionId implements StoreConnectionId {
	private final String id;

	public JDBCStoreConnectionId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof JDBCStoreConnectionId && ((JDBCStoreConnectionId) obj).id.equals(id);
	}

	@Override
	public String toString() {
		return id;
	}
}
