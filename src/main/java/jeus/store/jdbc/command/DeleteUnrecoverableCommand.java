/*
 * Removes every record whose recoverable column holds false, using a single DELETE bound to that
 * value. The number of rows removed is not checked, so an empty table or no matching row is not an
 * error.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.util.LogUtils;

public class DeleteUnrecoverableCommand extends JDBCDefaultCommand {
	public DeleteUnrecoverableCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory) {
		super(store, commandFactory);
	}

	/** {@inheritDoc} */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		String query = "DELETE FROM " + commandFactory.getTableName() + " WHERE "
				+ commandFactory().getRecoverableField() + "=?";

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "[DELETE UNRECOVERABLE SQL]" + query);
		}
		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public final void setParameters(PreparedStatement stmt) throws SQLException {
		// Binding false selects exactly the rows that RecoverCommand skips, because that command
		// binds true to the same column.
		stmt.setBoolean(1, false);
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		stmt.executeUpdate();
		stmt.close();
		return null;
	}
}
