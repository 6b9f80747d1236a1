/*
 * Empties the store's table with a TRUNCATE TABLE statement built from the factory's table name.
 * The statement is then run as an update and closed.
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

/**
 * 저장소를 청소하는 command.<br>
 */
public class TruncateCommand extends JDBCCommand {

    public TruncateCommand(JDBCStore store, JDBCCommandFactory commandFactory) {
        super(store, commandFactory);
    }

    @SuppressWarnings("resource")
    @Override
    public final PreparedStatement prepareStatement(Connection conn)
            throws SQLException {
        String query = "TRUNCATE TABLE " + commandFactory.getTableName();

        if (logger.isLoggable(Level.FINEST)) {
            LogUtils.debug(logger, Level.FINEST, "[DROP SQL]" + query);
        }
        return conn.prepareStatement(query);
    }

    /**
     * Left empty because the TRUNCATE statement has no "?" placeholders to bind.
     */
    @Override
    public final void setParameters(PreparedStatement stmt)
            throws SQLException {
    }

    /**
     * Reports false to the base command for its auto-commit setting.
     */
    @Override
    protected final boolean isAutoCommit() {
        return false;
    }

    @Override
    public Object executeStatement(PreparedStatement stmt) throws SQLException,
            StoreException {
        // The update count is discarded and null is returned, so unlike an update no row count is
        // checked here.
        stmt.executeUpdate();
        stmt.close();
        return null;
    }

}
