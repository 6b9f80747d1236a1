package jeus.store.jdbc.command;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import jeus.io.impl.nio.util.ByteBufferInputStream;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.util.LogUtils;

/**
 * DB에 하나의 데이터를 입력하는 작업을 위한 command 객체.
 */
public class InsertCommand extends JDBCDefaultCommand {
	private long id;
	private boolean recoverable;
	private String connectionId;
	private ByteBuffer[] data;
	private int dataLength;

	
	/**
	 * dataLength is the sum of remaining() over all buffers at construction time. For example,
	 * buffers with 100 and 28 bytes left give 128. Positions and limits must not change
	 * afterwards, or the stored length and the streamed bytes disagree.
	 */
	public InsertCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, long id, boolean recoverable, String connectionId,
			ByteBuffer[] data) {
		super(store, commandFactory);
		this.id = id;
		this.recoverable = recoverable;
		this.connectionId = connectionId;
		this.data = data;
		for (int i = 0; i < data.length; i++) {
			dataLength += data[i].remaining();
		}
	}
	
	private int getDataLength() {
		return dataLength;
	}

	private InputStream getDataInputStream() {
		if (data.length == 1) {
			// duplicate() gives the stream its own position, so reading it does not consume the
			// caller's buffer. The same data can therefore be bound again.
			return new ByteBufferInputStream(data[0].duplicate());
		}

		List<ByteBufferInputStream> list = new ArrayList<ByteBufferInputStream>();
		for (int i = 0; i < data.length; i++) {
			list.add(new ByteBufferInputStream(data[i].duplicate()));
		}

		// The buffers are concatenated in array order into one blob value.
		return new SequenceInputStream(Collections.enumeration(list));
	}

	/** {@inheritDoc} */
	public PreparedStatement prepareStatement(Connection conn) throws SQLException {

		// The logged query shows the values inline for reading only, while the executed one binds
		// them as parameters. Positional VALUES without column names rely on the column order set
		// by CreateSchemaCommand.
		if (logger.isLoggable(Level.FINEST)) {
			// make INSERT query string for debug.
			// the real query string retrieved by method
			// prepareStatement(String) is different
			// with this. (? is used, not parameter's value.)
			String query = "INSERT INTO " + commandFactory.getTableName() + " VALUES(" + id + ", " + recoverable + ", '"
					+ connectionId + "', " + getDataLength() + ", blob)";
			LogUtils.debug(logger, Level.FINEST, "[INSERT SQL]" + query);
		}

		// make INSERT query string.
		return conn.prepareStatement(
				"INSERT INTO " + commandFactory.getTableName() + " VALUES(?, ?, ?, ?, ?)");
	}

	/** {@inheritDoc} */
	public void setParameters(PreparedStatement stmt) throws SQLException {
		stmt.setLong(1, id);
		stmt.setBoolean(2, recoverable);
		stmt.setString(3, connectionId);
		stmt.setInt(4, getDataLength());
		// The length given must equal the bytes the stream yields. It is the same value stored in
		// column 4.
		stmt.setBinaryStream(5, getDataInputStream(), getDataLength());
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		int result = stmt.executeUpdate(); // excute the query to DB.

		// Exactly one row must be inserted. SUCCESS_NO_INFO is also accepted because the driver
		// may not report a count.
		if (result != 1 && result != Statement.SUCCESS_NO_INFO) {
			// inserted된 row들의 수가 반환되지만,
			// 성공했어도 그 수를 알 수 없는 경우에는 -2(SUCCESS_NO_INFO)가 반환된다.
			throw new JDBCStoreException("failed to insert a new data.");
		}
		stmt.close();

		return null;
	}
}
