/*
 * Manages a pool of DriverManager connections bounded by the configured maximum count.
 * getConnection(boolean) reuses an idle connection or opens a new one, and blocks on the shared
 * lock when none is free. closeConnection returns a connection to the idle queue and wakes
 * waiters, and close drains idle connections and then waits for borrowed ones to come back. Every
 * pool and count change happens while holding lock.
 */
package jeus.store.jdbc.source;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import jeus.store.jdbc.AbstractConnectionSource;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;
import jeus.store.jdbc.JDBCStoreException;
import jeus.store.jdbc.JeusMessage_JDBCStore;
import jeus.store.util.LogUtils;

public final class JDBCDriverConnectionSource extends AbstractConnectionSource {
	/**
	 * Number of connections currently handed out, not the number open; it rises on each borrow and
	 * falls on each return.
	 */
	protected AtomicInteger count;
	protected final Object lock;
	private final Queue<Connection> pool;
	
	public JDBCDriverConnectionSource() {
		count = new AtomicInteger(0);
		lock = new Object();
		pool = new LinkedList<Connection>();
	}
	
	@Override
    protected void openInternal(JDBCStore store, JDBCStoreConfig config) throws Exception {
	    // Load driver
		Class.forName(config.getDriver());
    }

	@Override
	public Connection getConnection(boolean forBatch) throws Exception {
		Connection conn;
		synchronized (lock) {
			// A new connection is opened only when none is idle and fewer than the maximum are
			// lent; with a maximum of 5 and 5 lent, the caller waits instead.
			if (pool.isEmpty() && count.get() < config.getMaxDbConnectionCount()) {
				conn = getConnection();
			} else {
				if (pool.isEmpty()) {
					if (logger.isLoggable(Level.FINER)) {
						LogUtils.debug(logger, Level.FINER, "Current using connection count is " + count.get() + ".");
					}

					long startTime = System.currentTimeMillis();
					// Waits in slices of the wait timeout, and notifyAll from closeConnection
					// wakes the loop. If the queue is still empty once total elapsed time reaches
					// the timeout, the call fails.
					while (pool.isEmpty()) {
						lock.wait(config.getWaitTimeout());

						if (pool.isEmpty() && System.currentTimeMillis() - startTime >= config.getWaitTimeout()) {
							throw new JDBCStoreException("getting connection is timeout.");
						}
					}
				}

				conn = pool.remove();
			}

			// Counts the borrow on both the new and the reused path.
			count.incrementAndGet();
		}
		return conn;
	}

	@Override
	protected final Connection getConnection() throws Exception {
		Connection conn = DriverManager.getConnection(config.getUrl(), config.getUser(), config.getPassword());
		// Applies the configured statement cache size to every newly opened connection.
		platform.setStatementCacheSize(conn, config.getStatementCacheSize());
		return conn;
	}

	@Override
    public void closeConnection(Connection conn, boolean forBatch) {
		if (conn == null)
			return;

		synchronized (lock) {
			// The connection stays open and is queued for reuse rather than closed.
			pool.offer(conn);

			count.decrementAndGet();
			lock.notifyAll();

			if (logger.isLoggable(Level.FINER)) {
				LogUtils.debug(logger, Level.FINER,
				    "A connection is released. current connection count is " + count.get() + ".");
			}
		}
	}

	public synchronized void close() {
		synchronized (lock) {
			while (!pool.isEmpty()) {
				Connection conn = pool.remove();
				try {
					conn.close();
				} catch (SQLException e) {
					if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL))
						logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
				}
			}

			// Waits for borrowed connections to be returned and closes each as it arrives. If a
			// wait ends with nothing returned, it logs and stops, leaving the remaining
			// connections with their holders.
			while (count.get() != 0) {
				try {
					lock.wait(config.getCloseWaitTimeout());
					if (pool.isEmpty()) {
						if (logger.isLoggable(JeusMessage_JDBCStore._7_LEVEL))
							logger.log(JeusMessage_JDBCStore._7_LEVEL, JeusMessage_JDBCStore._7);
						return;
					}
				} catch (InterruptedException e) {
					if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL))
						logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
					// Restores the interrupt flag before giving up on the remaining connections.
					Thread.currentThread().interrupt();
					return;
				}

				Connection conn = pool.remove();
				try {
					conn.close();
				} catch (SQLException e) {
					if (logger.isLoggable(JeusMessage_JDBCStore._5_LEVEL))
						logger.log(JeusMessage_JDBCStore._5_LEVEL, JeusMessage_JDBCStore._5, e);
				}
			}
		}
	}

	@Override
	public String toString() {
		return "JDBCDriverConnectionSource[vendor=" + config.getVendor() + ", driver=" + config.getDriver() + ", url=" + config.getUrl()
		        + ", max-db-connection-count=" + config.getMaxDbConnectionCount() + "].";
	}
}
