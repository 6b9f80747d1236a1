package jeus.store.jdbc.command;

import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.InvalidRidException;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.util.LogUtils;

/**
 * 지정된 데이터를 읽는 작업을 위한 command 객체.
 * 
 */
public final class ReadCommand extends JDBCDefaultCommand<ByteBuffer> {
	private long id; // the data's id. (primary key)

	public ReadCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, long id) {
		super(store, commandFactory);
		this.id = id;
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// make SELECT query string.
		String query = "SELECT " + commandFactory().getDataLengthField() + ", "
				+ commandFactory().getDataField() + " FROM " + commandFactory.getTableName()
				+ " WHERE " + commandFactory().getIdField() + "=?";

		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "[READ SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement stmt) throws SQLException {
		stmt.setLong(1, id);
	}

	/** {@inheritDoc} */
	public ByteBuffer executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		ResultSet result = stmt.executeQuery();

		ByteBuffer data = null;
		// Only the first matching row is read. The id is the primary key, so at most one row can
		// match.
		if (result.next()) {
			// if the matched record exists...
			int length = result.getInt(commandFactory().getDataLengthField());
			// The stored length bounds how many bytes getBlobData takes from the blob.
			Blob dataBlob = result.getBlob(commandFactory().getDataField());

			// extract a data to bytebuffer from blob of database.
			try {
				data = store.getDatabasePlatform().getBlobData(dataBlob, length);
			} catch (Exception e) {
				throw new JDBCStoreException(e);
			}
		}
		// Both are closed before the missing-row check, so the not-found path does not leave them
		// open.
		result.close();
		stmt.close();

		// A missing row is reported as InvalidRidException, so this method never returns null.
		if (data == null) {
			// if the matched record does not exist...
			throw new InvalidRidException("data which id is " + id + " is deleted record.");
		}
		return data;
	}
}
