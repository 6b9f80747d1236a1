/*
 * Asks the database whether the store's table already exists. The platform supplies the check
 * query, the table name is bound as its only parameter, and the answer is whether that query
 * returns any row.
 */
package jeus.store.jdbc.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;
import jeus.store.util.LogUtils;

public class CheckCommand extends JDBCCommand<Boolean> {
	private final DatabasePlatform platform;

	public CheckCommand(JDBCStore store, JDBCCommandFactory commandFactory, DatabasePlatform platform) {
		super(store, commandFactory);
		this.platform = platform;
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// The check query differs per database platform, but it must take the table name as its
		// first parameter, because setParameters binds index 1.
		String query = platform.getCheckSQL();

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "[CHECK SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement stmt) throws SQLException {
		// CreateSchemaCommand creates the table with its name upper-cased
		stmt.setString(1, commandFactory.getTableName().toUpperCase());
	}

	/** {@inheritDoc} */
	public Boolean executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		ResultSet result = stmt.executeQuery();
		// Only whether a first row exists matters, and its columns are never read. One or more
		// rows yield true, and an empty result yields false.
		boolean exists = result.next();
		result.close();
		stmt.close();
		return exists;
	}
}
