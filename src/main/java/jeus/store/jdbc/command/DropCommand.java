/*
 * Drops the store's whole table with a parameterless DROP TABLE statement. The table name comes
 * from the factory as given, without upper-casing, and only the base JDBCCommandFactory is needed.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;
import jeus.store.util.LogUtils;

public class DropCommand extends JDBCCommand {
	public DropCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
		super(store, commandFactory);
	}

	/** {@inheritDoc} */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		String query = "DROP TABLE " + commandFactory.getTableName();

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "[DROP SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public final void setParameters(PreparedStatement stmt) throws SQLException {
	}

	/** {@inheritDoc} */
	protected final boolean isAutoCommit() {
		// Opts this DDL statement out of auto-commit, as CreateSchemaCommand does for table
		// creation.
		return false;
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		// The update count of a DROP is ignored, so a failure reaches the caller only as a
		// SQLException.
		stmt.executeUpdate();
		stmt.close();
		return null;
	}
}
