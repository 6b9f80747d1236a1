/*
 * Deletes one stored record by its numeric id. The DELETE matches on the id column, the id is read
 * from the rid, and a statement that reports no deleted row becomes an InvalidRidException naming
 * that rid. The factory also wraps instances of this command in a BatchedDelete.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;

import jeus.store.InvalidRidException;
import jeus.store.StoreException;
import jeus.store.StoreRid;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreRid;
import jeus.store.util.LogUtils;

/**
 * DB에서 하나의 데이터를 삭제하는 작업을 위한 command 객체.
 * 
 */
public final class DeleteCommand extends JDBCDefaultCommand {
	/**
	 * Must be a JDBCStoreRid, because setParameters casts it to read the numeric id; any other
	 * StoreRid type fails there with a ClassCastException.
	 */
	private StoreRid rid;

	public DeleteCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, StoreRid rid) {
		super(store, commandFactory);
		this.rid = rid;
	}

	/** {@inheritDoc} */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// make DELETE query string.
		String query = "DELETE FROM " + commandFactory.getTableName() + " WHERE " + commandFactory().getIdField()
				+ "=?";

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "[DELETE SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public final void setParameters(PreparedStatement stmt) throws SQLException {
		stmt.setLong(1, ((JDBCStoreRid) rid).getId());
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		int result = stmt.executeUpdate();
		// A count of 0 means no row had this id, so the rid is treated as invalid. For example, a
		// count of 1 or SUCCESS_NO_INFO (-2) passes, while 0 or EXECUTE_FAILED (-3) throws.
		if (result != Statement.SUCCESS_NO_INFO && result < 1) {
			// delete된 row들의 수가 반환되지만,
			// 성공했어도 그 수를 알 수 없는 경우에는 -2(SUCCESS_NO_INFO)가 반환된다.
			throw new InvalidRidException(rid, "failed to delete a data which id is " + rid + ".");
		}
		stmt.close();

		return null;
	}
}
