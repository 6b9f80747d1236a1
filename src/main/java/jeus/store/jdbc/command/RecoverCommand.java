/*
 * Reads back each record flagged recoverable and passes its id, connection id and data bytes to
 * the store's recovered callback. The SELECT filters on the recoverable column bound to true, and
 * the platform converts each row's blob using the stored length column. A failure while converting
 * a row or inside the callback is wrapped in JDBCStoreException and stops the scan, so later rows
 * are not recovered, while earlier ones have already reached the store.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.util.LogUtils;

/**
 * 복구 과정을 수행하기 위한 command 객체.
 * 
 */
public class RecoverCommand extends JDBCDefaultCommand {
	public RecoverCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory) {
		super(store, commandFactory);
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// make SELECT query string.
		String query = "SELECT " + commandFactory().getIdField() + ", "
				+ commandFactory().getConnectionIdField() + ", " + commandFactory().getDataLengthField()
				+ ", " + commandFactory().getDataField() + " FROM " + commandFactory.getTableName()
				+ " WHERE " + commandFactory().getRecoverableField() + "=?";

		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "[RECOVER SQL]" + query);
		}
		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement stmt) throws SQLException {
		// True selects the rows that DeleteUnrecoverableCommand leaves in place, since that
		// command deletes rows where the same column is false.
		stmt.setBoolean(1, true);
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		ResultSet result = stmt.executeQuery();

		// Rows are handed to the store one by one as the cursor advances. The store sees them in
		// the order the database returns them, which the query does not fix with an ORDER BY.
		while (result.next()) {
			// if the matched record exists...
			long id = result.getLong(commandFactory().getIdField());
			
			if (logger.isLoggable(Level.FINEST)) {
				LogUtils.debug(logger, Level.FINEST, "a record is recovered. id=" + id);
			}
			
			String cid = result.getString(commandFactory().getConnectionIdField());
			int length = result.getInt(commandFactory().getDataLengthField());
			Blob dataBlob = result.getBlob(commandFactory().getDataField());

			// extract a data to bytebuffer from blob of database.
			try {
				ByteBuffer data = store.getDatabasePlatform().getBlobData(dataBlob, length);
				store.recovered(id, cid, data);
			} catch (Exception e) {
				throw new JDBCStoreException(e);
			}
		}

		stmt.close();
		return null;
	}
}
