/*
 * Overwrites one stored record, found by its id, with a new recoverable flag, a byte length and
 * data taken from one or more ByteBuffers. The constructor totals the buffers' remaining bytes.
 * prepareStatement builds an UPDATE with four placeholders, and setParameters binds them in that
 * same order, streaming the data from the buffers. executeStatement then requires that exactly one
 * row changed.
 */
package jeus.store.jdbc.command;

import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import jeus.io.impl.nio.util.ByteBufferInputStream;
import jeus.store.StoreException;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.util.LogUtils;

public class UpdateCommand extends JDBCDefaultCommand {
    private long id;

    private boolean recoverable;

    private ByteBuffer[] data;
    /**
     * Sum of remaining() over all buffers at construction. For example, buffers with 100 and 28
     * bytes left give 128. It is bound both as the length column and as the stream length.
     */
    private int dataLength;

    public UpdateCommand(JDBCStore store,
            JDBCDefaultCommandFactory commandFactory, long id, boolean recoverable, ByteBuffer[] data) {
        super(store, commandFactory);
        this.id = id;
        this.recoverable = recoverable;
        this.data = data;
        // A null array fails here, and an empty one leaves dataLength at zero.
        for (int i = 0; i < data.length; i++) {
            dataLength += data[i].remaining();
        }
    }

    long getId() {
        return id;
    }

    int getDataLength() {
        return dataLength;
    }

    /**
     * Wraps a duplicate of each buffer, which shares its bytes but has its own position, so
     * reading does not move the caller's buffers. Several buffers are chained in array order, and
     * an empty array gives an empty sequence.
     */
    private InputStream getDataInputStream() {
        if (data.length == 1) {
            return new ByteBufferInputStream(data[0].duplicate());
        } else {
            List<ByteBufferInputStream> list = new ArrayList<ByteBufferInputStream>();
            for (int i = 0; i < data.length; i++) {
                list.add(new ByteBufferInputStream(data[i].duplicate()));
            }
            return new SequenceInputStream(Collections.enumeration(list));
        }
    }

    @SuppressWarnings("resource")
    @Override
    public PreparedStatement prepareStatement(Connection conn) throws SQLException {
        String query = "UPDATE " + commandFactory.getTableName() + " SET "
                + commandFactory().getRecoverableField()
                + "=?, " + commandFactory().getDataLengthField() + "=?, "
                + commandFactory().getDataField() + "=? WHERE "
                + commandFactory().getIdField() + "=?";

        if (logger.isLoggable(Level.FINEST)) {
            LogUtils.debug(logger, Level.FINEST, "[UPDATE SQL]" + query);
        }

        return conn.prepareStatement(query);
    }

    @Override
    public void setParameters(PreparedStatement stmt) throws SQLException {
        stmt.setBoolean(1, recoverable);
        stmt.setLong(2, getDataLength());
        // A fresh stream is built on each call, so binding again rereads the data from the start.
        stmt.setBinaryStream(3, getDataInputStream(), getDataLength());
        stmt.setLong(4, id);
    }

    @Override
    public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
        int result = stmt.executeUpdate();
        // A count of zero means no row had this id, and the exception names it.
        if (result != 1) {
            throw new JDBCStoreException("failed to update data which id is " + id + ".");
        }

        stmt.close();
        return null;
    }
}
