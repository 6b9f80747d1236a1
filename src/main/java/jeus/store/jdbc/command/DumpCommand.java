/*
 * Reads every row of the store's table and hands each one to a StoreDumpListener as an id plus a
 * ByteBuffer of its data. The SELECT names the id, length and data columns, and the store's
 * database platform turns each row's blob into bytes using the stored length. There is no WHERE
 * clause, so recoverable and unrecoverable rows are both dumped, in whatever order the database
 * returns them.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.jdbc.JDBCStoreRid;
import jeus.store.util.LogUtils;

public class DumpCommand extends JDBCDefaultCommand {
	private final StoreDumpListener listener;

	public DumpCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, StoreDumpListener listener) {
		super(store, commandFactory);
		this.listener = listener;
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// make SELECT query string.
		String query = "SELECT " + commandFactory().getIdField() + ", " + commandFactory().getDataLengthField() + ", "
				+ commandFactory().getDataField() + " FROM " + commandFactory.getTableName();

		if (logger.isLoggable(Level.FINER)) {
			LogUtils.debug(logger, Level.FINER, "[DUMP SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement stmt) throws SQLException {
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		ResultSet result = stmt.executeQuery();

		// The scan stops at the first failing row: any exception from extracting the blob or from
		// the listener is wrapped in a JDBCStoreException, so later rows are not delivered.
		while (result.next()) {
			JDBCStoreRid rid = new JDBCStoreRid(result.getLong(commandFactory().getIdField()));
			// The stored length column, not the blob's own size, tells the platform how many bytes
			// to extract.
			int length = result.getInt(commandFactory().getDataLengthField());
			Blob dataBlob = result.getBlob(commandFactory().getDataField());

			// extract a data to bytebuffer from blob of database.
			try {
				ByteBuffer data = store.getDatabasePlatform().getBlobData(dataBlob, length);
				listener.dumped(rid, data);
			} catch (Exception e) {
				throw new JDBCStoreException(e);
			}
		}

		result.close();
		stmt.close();
		return null;
	}
}
