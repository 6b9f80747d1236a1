/*
 * Persists byte records in a database table through JDBC and keeps running statistics on inserts,
 * updates, reads and deletes. openInternal builds the pieces in a fixed order: a connection source
 * loaded by class name, the database platform taken from that source, the metadata, a reflectively
 * loaded command factory, and then the table itself. After that it creates one batching executor
 * each for inserts, updates and deletes. Each data operation asks the factory for a command, then
 * either hands it to the matching executor or runs it directly. Record ids come from one shared
 * counter, which recovery raises to the highest id already stored.
 */
package jeus.store.jdbc;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;

import jeus.store.AbstractStore;
import jeus.store.DataUnit;
import jeus.store.InsertUnit;
import jeus.store.InvalidConfigTypeException;
import jeus.store.InvalidRidException;
import jeus.store.StoreConnection;
import jeus.store.StoreConnectionId;
import jeus.store.StoreDumpListener;
import jeus.store.StoreException;
import jeus.store.StoreMetaData;
import jeus.store.StoreRid;
import jeus.store.UpdateUnit;
import jeus.store.jdbc.command.BatchedDelete;
import jeus.store.jdbc.command.BatchedInsert;
import jeus.store.jdbc.command.BatchedUpdate;
import jeus.store.jdbc.command.CheckCommand;
import jeus.store.jdbc.command.CreateSchemaCommand;
import jeus.store.jdbc.command.DropCommand;
import jeus.store.jdbc.command.TruncateCommand;
import jeus.store.util.AverageTime;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

public class JDBCStore extends AbstractStore implements JDBCStoreConstants {
	
	private static JeusLogger logger = LogUtils.getLogger(JDBCStore.class);
	private JDBCStoreMetaData metaData;
	private ConnectionSource connectionSource;	
	private DatabasePlatform platform;
	private JDBCCommandFactory commandFactory;
	/**
	 * Open store connections keyed by their id. createConnection and connectionClosed change the
	 * map under the store's lock, and recovered looks records up here to route them back to their
	 * owner.
	 */
	private final Map<StoreConnectionId, JDBCStoreConnection> connections;
	/**
	 * Last record id handed out. It starts at 0, so the first insert gets id 1. recovered raises
	 * it so new ids land above any id found in the table.
	 */
	private AtomicLong idGenerator = new AtomicLong(0);
	/**
	 * Running statistics for each operation type. A batch call adds its elapsed time once and
	 * bumps its count by one, but adds the bytes of every unit in the batch.
	 */
	private final AtomicInteger totalInsertCount = new AtomicInteger(0);
	private final AverageTime avgInsertTime = new AverageTime();
	private final AtomicLong totalInsertBytes = new AtomicLong(0);
	private final AtomicInteger totalUpdateCount = new AtomicInteger(0);
	private final AverageTime avgUpdateTime = new AverageTime();
	private final AtomicLong totalUpdateBytes = new AtomicLong(0);
	private final AtomicLong totalReadBytes = new AtomicLong(0);
	private final AverageTime avgReadTime = new AverageTime();
	private final AtomicInteger totalReadCount = new AtomicInteger(0);
	private final AtomicInteger totalDeleteCount = new AtomicInteger(0);
	private final AverageTime avgDeleteTime = new AverageTime();
	/**
	 * Created at the end of openInternal and null before it. Each executor builds its batch
	 * commands through the factory it was given.
	 */
	private BatchedCommandExecutor batchedInsertExecutor;
	private BatchedCommandExecutor batchedUpdateExecutor;
	private BatchedCommandExecutor batchedDeleteExecutor;
	
	public JDBCStore(String name) {
		super(name);
		connections = new HashMap<StoreConnectionId, JDBCStoreConnection>();
	}
	
	protected String getStoreType() {
		return "JDBCStore";
	}
	
	@Override
	protected final void openInternal() throws StoreException {
		// The log guard checks the level first, so the message arguments are built only when that
		// level is enabled.
		if (logger.isLoggable(JeusMessage_JDBCStore._2_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._2_LEVEL, JeusMessage_JDBCStore._2, config.getName());
		}
		
		// Every later cast of config to JDBCStoreConfig relies on this check, including the casts
		// inside config().
		if (!(config instanceof JDBCStoreConfig)) {
			throw new InvalidConfigTypeException("Expected config type is JDBCStoreConfig.");
		}
		
		connectionSource = createConnectionSource((JDBCStoreConfig) config);
		if (logger.isLoggable(JeusMessage_JDBCStore._8_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._8_LEVEL, JeusMessage_JDBCStore._8, connectionSource);
		}
		
		// The platform comes from the connection source, so the source must be opened first. The
		// metadata, createSchema and the insert and update size checks all depend on the platform.
		platform = connectionSource.getDatabasePlatform();
		
		platform.setDebug(config().isEnableDebug(), config().getDebugLevel());
		if (logger.isLoggable(JeusMessage_JDBCStore._9_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._9_LEVEL, JeusMessage_JDBCStore._9, platform);
		}
		
		metaData = new JDBCStoreMetaData(name, platform);
		// The command factory must exist before createSchema, because that method gets its check,
		// drop, truncate and create commands from it.
		commandFactory = createJDBCCommandFactory((JDBCStoreConfig) config);
		createSchema();
		
		// Each factory returns a new batch command bound to this store whenever the executor asks
		// for one, so no batch command object is shared across batches.
		batchedInsertExecutor = new BatchedCommandExecutor((JDBCStoreConfig) config, new BatchedCommandFactory() {
			
			public BatchedCommand createBatchedCommand() {
				return new BatchedInsert(JDBCStore.this);
			}
		});
		
		batchedUpdateExecutor = new BatchedCommandExecutor((JDBCStoreConfig) config, new BatchedCommandFactory() {
			
			public BatchedCommand createBatchedCommand() {
				return new BatchedUpdate(JDBCStore.this);
			}
		});
		
		batchedDeleteExecutor = new BatchedCommandExecutor((JDBCStoreConfig) config, new BatchedCommandFactory() {
			
			public BatchedCommand createBatchedCommand() {
				return new BatchedDelete(JDBCStore.this);
			}
		});
	}
	
	/**
	 * Loads the class named in the config through its public no-argument constructor, then opens
	 * it with this store and the config. Any failure, including one thrown by open, is wrapped in
	 * a JDBCStoreException.
	 */
	private ConnectionSource createConnectionSource(JDBCStoreConfig config) throws JDBCStoreException {
		try {
			ConnectionSource source = (ConnectionSource) Class.forName(config.getConnectionSource()).newInstance();
			source.open(this, config);
			
			return source;
		}
		catch (InstantiationException e) {
			throw new JDBCStoreException(e);
		}
		catch (IllegalAccessException e) {
			throw new JDBCStoreException(e);
		}
		catch (ClassNotFoundException e) {
			throw new JDBCStoreException(e);
		}
		catch (Exception e) {
			throw new JDBCStoreException(e);
		}
	}
	
	/**
	 * The factory class must declare a public constructor taking (JDBCStore, JDBCStoreConfig),
	 * because getConstructor finds only public constructors. Every reflective failure is wrapped
	 * in a JDBCStoreException.
	 */
	private JDBCCommandFactory createJDBCCommandFactory(JDBCStoreConfig config) throws JDBCStoreException {
		try {
			Class factoryClass = Class.forName(config.getCommandFactory());
			Constructor constructor = factoryClass.getConstructor(new Class[] { JDBCStore.class, JDBCStoreConfig.class });
			return (JDBCCommandFactory) constructor.newInstance(new Object[] { this, config });
		}
		catch (ClassNotFoundException e) {
			throw new JDBCStoreException(e);
		}
		catch (NoSuchMethodException e) {
			throw new JDBCStoreException(e);
		}
		catch (InvocationTargetException e) {
			throw new JDBCStoreException(e);
		}
		catch (IllegalAccessException e) {
			throw new JDBCStoreException(e);
		}
		catch (InstantiationException e) {
			throw new JDBCStoreException(e);
		}
	}
	
	@Override
	protected final void startInternal() throws StoreException {
		if (logger.isLoggable(JeusMessage_JDBCStore._3_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._3_LEVEL, JeusMessage_JDBCStore._3, config.getName());
		}
		
		// Recovery runs only when the config enables it. It runs after openInternal, so the table
		// and the command factory already exist.
		if (config().isEnableRecovery()) {
			recover();
		}
		
		if (logger.isLoggable(JeusMessage_JDBCStore._11_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._11_LEVEL, JeusMessage_JDBCStore._11, config.getName());
		}
	}
	
	@Override
	protected final void closeInternal() throws StoreException {
		if (logger.isLoggable(JeusMessage_JDBCStore._4_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._4_LEVEL, JeusMessage_JDBCStore._4, config.getName());
		}
		
		// Closing hands the underlying connections back to the source. Entries in the connections
		// map are left as they are.
		connectionSource.close();
		
		if (logger.isLoggable(JeusMessage_JDBCStore._14_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._14_LEVEL, JeusMessage_JDBCStore._14, config.getName());
		}
	}
	
	private void recover() throws StoreException {
		if (logger.isLoggable(JeusMessage_JDBCStore._12_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._12_LEVEL, JeusMessage_JDBCStore._12, config.getName());
		}
		
		// Both recovery commands are optional: a null from the factory skips that step. Recovery
		// runs first and the delete of unrecoverable records second, and each finishes before the
		// next begins.
		JDBCCommand recoverCmd = commandFactory.getRecoverCommand();
		if (recoverCmd != null) {
			recoverCmd.executeAndWait();
		}
		
		JDBCCommand deleteCmd = commandFactory.getDeleteUnrecoverableCommand();
		if (deleteCmd != null) {
			deleteCmd.executeAndWait();
		}
		
		if (logger.isLoggable(JeusMessage_JDBCStore._13_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._13_LEVEL, JeusMessage_JDBCStore._13, config.getName());
		}
	}
	
	/**
	 * Takes one recovered record: its numeric id, the id of the store connection that owned it,
	 * and its data.
	 */
	public void recovered(long id, String cid, ByteBuffer data) {
		// Keeps the counter at the largest id seen. For example, after ids 5 and 9 are recovered
		// the counter holds 9, so the next insert gets 10.
		if (idGenerator.get() < id) {
			idGenerator.set(id);
		}
		
		JDBCStoreRid rid = new JDBCStoreRid(id);
		JDBCStoreConnectionId connectionId = new JDBCStoreConnectionId(cid);
		JDBCStoreConnection storeConn = connections.get(connectionId);
		// Records whose owning connection has not been created again through createConnection are
		// dropped here. Their ids still raised the counter above.
		if (storeConn == null) {
			return;
		}
		
		storeConn.recovered(rid, data);
	}
	
	private void createSchema() throws StoreException {
		boolean exists = false;
		CheckCommand checkCmd;
		// A platform with its own check SQL uses the factory's check command. Otherwise the table
		// is looked up by name through a plain connection.
		if (platform.getCheckSQL() != null) {
			checkCmd = commandFactory.getCheckCommand();
			exists = checkCmd.executeAndWait().booleanValue();
		} else {
			Connection conn = null;
			try {
				conn = getConnection();
				exists = DatabasePlatform.checkTable(conn, commandFactory.getTableName());
			} catch (Exception ce) {
				// ignore
			} finally {
				if (conn != null)
					closeConnection(conn);
			}
		}
		

		// Drop takes precedence over truncate. After a drop, exists is reset so the table is
		// created again. A truncate keeps exists true, so the emptied table is reused and no
		// create runs.
		if (exists && JeusJDBCStoreProperties.DROP_TABLES_ON_OPEN) {
			DropCommand dropCmd = commandFactory.getDropCommand();
			dropCmd.executeAndWait();
			
			exists = false;
		} else if (exists && JeusJDBCStoreProperties.TRUNCATE_TABLES_ON_OPEN) {
			TruncateCommand truncCmd = commandFactory.getTruncateCommand();
			truncCmd.executeAndWait();
		}
		
		if (!exists) {
			JDBCCommand schemaCmd = commandFactory.getCreateSchemaCommand();
			schemaCmd.executeAndWait();
		}
	}
	
	public ConnectionSource getConnectionSource() {
		return connectionSource;
	}
	
	Connection getConnection() throws Exception {
		return getConnection(false);
	}
	
	/**
	 * The forBatch flag is passed unchanged to the connection source.
	 */
	Connection getConnection(boolean forBatch) throws Exception {
		return connectionSource.getConnection(forBatch);
	}
	
	void closeConnection(Connection conn) {
		closeConnection(conn, false);
	}
	
	/**
	 * A null connection is ignored, which lets finally blocks call this without checking.
	 */
	void closeConnection(Connection conn, boolean forBatch) {
		if (conn != null) {
			connectionSource.closeConnection(conn, forBatch);
		}
	}
	
	public synchronized void connectionClosed(JDBCStoreConnection conn) {
		connections.remove(conn.getConnectionId());
	}
	
	/**
	 * Refused on a closed store and on one not yet opened. A second call with the same id replaces
	 * the earlier entry in the map.
	 */
	public synchronized StoreConnection createConnection(String id) throws StoreException {
		if (logger.isLoggable(JeusMessage_JDBCStore._6_LEVEL)) {
			logger.log(JeusMessage_JDBCStore._6_LEVEL, JeusMessage_JDBCStore._6, id);
		}
		
		checkAlreadyClosed();
		checkNotYetOpened();
		
		JDBCStoreConnection conn = new JDBCStoreConnection(this, new JDBCStoreConnectionId(id));
		connections.put(conn.getConnectionId(), conn);
		if (logger.isLoggable(Level.FINEST)) {
			LogUtils.debug(logger, Level.FINEST, "Connections : " + connections);
		}
		
		return conn;
	}
	
	/**
	 * Rejected on a closed store and on one not yet started. The id is taken from the counter
	 * before the command is built, so a failure after this point still uses up that id.
	 */
	public StoreRid insert(StoreConnection connection, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		long id = idGenerator.incrementAndGet();
		
		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCCommand command = commandFactory.getInsertCommand(id, recoverable, conid, data);
		if (command == null) {
			throw new JDBCStoreException("insert is a unsupported jdbc command.");
		}
		
		// Total size is the sum of remaining bytes across all buffers. For example, buffers of
		// 3000 and 1500 give 4500.
		int dataLength = 0;
		for (int i = 0; i < data.length; i++) {
			dataLength += data[i].remaining();
		}
		
		// Commands are batched only when the platform supports batch updates and the data is
		// strictly smaller than the maximum row size. With a maximum row size of 4000 and data of
		// 4500 bytes, the command runs on its own.
		if (platform.supportsBatchUpdates() && platform.getMaxRowSize() > dataLength) {
			batchedInsertExecutor.execute(command);
		} else {
			command.execute();
		}
		
		// Without sync the method can return before the row is written, and the measured time then
		// excludes the write.
		if (sync) {
			command.await();
		}
		
		long endTime = System.currentTimeMillis();
		avgInsertTime.addAndGet(endTime - startTime);
		totalInsertCount.incrementAndGet();
		totalInsertBytes.addAndGet(dataLength);
		return new JDBCStoreRid(id);
	}
	
	/**
	 * Needs batch-insert support in the metadata and fails before any state check if it is
	 * missing. The whole group goes to the insert executor at once, with no row-size check.
	 */
	public void batchInsert(StoreConnection connection, InsertUnit[] units) throws StoreException {
		if (!metaData.supportsBatchInsert()) {
			throw new UnsupportedOperationException("batch insert");
		}
		
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCCommand[] group = new JDBCCommand[units.length];
		JDBCStoreRid[] rids = new JDBCStoreRid[units.length];
		for (int i = 0; i < units.length; i++) {
			InsertUnit unit = units[i];
			
			// One id per unit, in array order. A null command partway through leaves the ids
			// already taken unused.
			long id = idGenerator.incrementAndGet();
			group[i] = commandFactory.getInsertCommand(id, unit.isRecoverable(), conid, unit.getData());
			if (group[i] == null) {
				throw new JDBCStoreException("insert is a unsupported jdbc command.");
			}
			
			rids[i] = new JDBCStoreRid(id);
		}
		
		batchedInsertExecutor.execute(group);
		
		long endTime = System.currentTimeMillis();
		avgInsertTime.addAndGet(endTime - startTime);
		totalInsertCount.incrementAndGet();
		// Rids are set on the units only after the group has been handed to the executor.
		for (int i = 0; i < units.length; i++) {
			units[i].setRid(rids[i]);
			ByteBuffer[] data = units[i].getData();
			for (int j = 0; j < data.length; j++) {
				totalInsertBytes.addAndGet(data[j].remaining());
			}
		}
	}
	
	public void update(StoreConnection connection, StoreRid rid, boolean sync, boolean recoverable, ByteBuffer[] data) throws StoreException {
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		// The rid is cast to JDBCStoreRid without a type check, unlike in read.
		JDBCCommand command = commandFactory.getUpdateCommand(((JDBCStoreRid) rid).getId(), recoverable, data);
		if (command == null) {
			throw new JDBCStoreException("update is a unsupported jdbc command.");
		}
		
		int dataLength = 0;
		for (int i = 0; i < data.length; i++) {
			dataLength += data[i].remaining();
		}
		
		// Uses the same strict row-size rule as insert to choose between the update executor and
		// direct execution.
		if (platform.supportsBatchUpdates() && platform.getMaxRowSize() > dataLength) {
			batchedUpdateExecutor.execute(command);
		} else {
			command.execute();
		}
		
		if (sync) {
			command.await();
		}
		
		long endTime = System.currentTimeMillis();
		avgUpdateTime.addAndGet(endTime - startTime);
		totalUpdateCount.incrementAndGet();
		totalUpdateBytes.addAndGet(dataLength);
	}
	
	/**
	 * Needs batch-update support in the metadata. Each unit's rid must be a JDBCStoreRid, because
	 * it is cast directly.
	 */
	public void batchUpdate(StoreConnection connection, UpdateUnit[] units) throws StoreException {
		if (!metaData.supportsBatchUpdate()) {
			throw new UnsupportedOperationException("batch update");
		}
		
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		JDBCCommand[] group = new JDBCCommand[units.length];
		for (int i = 0; i < units.length; i++) {
			UpdateUnit unit = units[i];
			group[i] = commandFactory.getUpdateCommand(((JDBCStoreRid) unit.getRid()).getId(), unit.isRecoverable(), unit.getData());
			if (group[i] == null) {
				throw new JDBCStoreException("insert is a unsupported jdbc command.");
			}
		}
		
		batchedUpdateExecutor.execute(group);
		
		long endTime = System.currentTimeMillis();
		avgUpdateTime.addAndGet(endTime - startTime);
		totalUpdateCount.incrementAndGet();
		for (int i = 0; i < units.length; i++) {
			ByteBuffer[] data = units[i].getData();
			for (int j = 0; j < data.length; j++) {
				totalUpdateBytes.addAndGet(data[j].remaining());
			}
		}
	}
	
	/**
	 * Needs both batch insert and batch update support. Units may mix updates and inserts, and any
	 * unit that is not an UpdateUnit is cast to InsertUnit.
	 */
	public void batchExecute(StoreConnection connection, DataUnit[] units) throws StoreException {
		if (!(metaData.supportsBatchUpdate() && metaData.supportsBatchInsert())) {
			throw new UnsupportedOperationException("batch execute");
		}
		
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		String conid = ((JDBCStoreConnectionId) connection.getConnectionId()).getId();
		JDBCCommand[] group = new JDBCCommand[units.length];
		JDBCStoreRid[] rids = new JDBCStoreRid[units.length];
		for (int i = 0; i < units.length; i++) {
			if (units[i] instanceof UpdateUnit) {
				UpdateUnit unit = (UpdateUnit) units[i];
				group[i] = commandFactory.getUpdateCommand(((JDBCStoreRid) unit.getRid()).getId(), unit.isRecoverable(), unit.getData());
				rids[i] = (JDBCStoreRid) unit.getRid();
			} else {
				InsertUnit unit = (InsertUnit) units[i];
				
				long id = idGenerator.incrementAndGet();
				group[i] = commandFactory.getInsertCommand(id, unit.isRecoverable(), conid, unit.getData());
				if (group[i] == null) {
					throw new JDBCStoreException("insert is a unsupported jdbc command.");
				}
				
				// Insert units get their rid here, before anything runs. The catch block below
				// clears them again if execution fails.
				unit.setRid(new JDBCStoreRid(id));
			}
			
			if (group[i] == null) {
				throw new JDBCStoreException("insert is a unsupported jdbc command.");
			}
		}
		
		try {
			// a batch runs the statement of its first command: updates and inserts are batched apart
			List<JDBCCommand> updates = new ArrayList<JDBCCommand>();
			List<JDBCCommand> inserts = new ArrayList<JDBCCommand>();
			for (int i = 0; i < units.length; i++) {
				(units[i] instanceof UpdateUnit ? updates : inserts).add(group[i]);
			}
			if (!updates.isEmpty()) {
				batchedUpdateExecutor.execute(updates.toArray(new JDBCCommand[updates.size()]));
			}
			if (!inserts.isEmpty()) {
				batchedInsertExecutor.execute(inserts.toArray(new JDBCCommand[inserts.size()]));
			}
		}
		catch (StoreException e) {
			// On failure only insert units lose their new rid. Update units keep the rid they came
			// with.
			for (int i = 0; i < units .length; i++) {
				if (units[i] instanceof InsertUnit) {
					units[i].setRid(null);
				}
			}
			throw e;
		}
		
		long endTime = System.currentTimeMillis();
		// The elapsed time of the whole call is added to both the update and the insert averages,
		// and each count rises by one.
		avgUpdateTime.addAndGet(endTime - startTime);
		totalUpdateCount.incrementAndGet();
		avgInsertTime.addAndGet(endTime - startTime);
		totalInsertCount.incrementAndGet();
		for (int i = 0; i < units.length; i++) {
			ByteBuffer[] data = units[i].getData();
			
			if (units[i] instanceof UpdateUnit) {
				for (int j = 0; j < data.length; j++) {
					totalUpdateBytes.addAndGet(data[j].remaining());
				}
			} else {
				for (int j = 0; j < data.length; j++) {
					totalInsertBytes.addAndGet(data[j].remaining());
				}
			}
		}
	}
	
	/**
	 * Waits for the read to finish. The byte count comes from the returned buffer's remaining
	 * bytes as it is returned.
	 */
	public ByteBuffer read(StoreConnection conn, StoreRid rid) throws StoreException {
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		if (!(rid instanceof JDBCStoreRid)) {
			throw new InvalidRidException(rid, "Expected StoreRid type is JDBCStoreRid.");
		}
		JDBCCommand<ByteBuffer> command = commandFactory.getReadCommand(((JDBCStoreRid) rid).getId());
		if (command == null) {
			throw new JDBCStoreException("read is a unsupported jdbc command.");
		}
		
		ByteBuffer data = command.executeAndWait();
		
		long endTime = System.currentTimeMillis();
		totalReadCount.incrementAndGet();
		totalReadBytes.addAndGet(data.remaining());
		avgReadTime.addAndGet(endTime - startTime);
		return data;
	}
	
	public void delete(StoreConnection connection, StoreRid rid, ByteBuffer[] data) throws StoreException {
		batchDelete(connection, new StoreRid[] { rid }, data);
	}
	
	/**
	 * Always waits for completion. A single rid goes through the delete executor, while several
	 * rids become one batched delete command that runs directly. In both cases the delete count
	 * rises by one per call.
	 */
	public void batchDelete(StoreConnection connection, StoreRid[] rids, ByteBuffer[] data) throws StoreException {
		long startTime = System.currentTimeMillis();
		checkAlreadyClosed();
		checkNotYetStarted();
		
		JDBCCommand command;
		if (rids.length == 1) {
			JDBCCommand deleteOneRec = commandFactory.getDeleteCommand(rids[0]);
			if (deleteOneRec == null) {
				throw new JDBCStoreException("delete is a unsupported jdbc command.");
			}
			batchedDeleteExecutor.execute(deleteOneRec);
			command = deleteOneRec;
		} else {
			command = commandFactory.getBatchedDeleteCommand(rids);
			if (command == null) {
				throw new JDBCStoreException("batch delete is a unsupported jdbc command.");
			}
			command.execute();
		}
		
		command.await();
		
		long endTime = System.currentTimeMillis();
		totalDeleteCount.incrementAndGet();
		avgDeleteTime.addAndGet(endTime - startTime);
	}
	
	/**
	 * Requires only an opened store, not a started one, so a dump can run before recovery. The
	 * listener is handed to the factory's dump command.
	 */
	public void dump(StoreDumpListener listener) throws StoreException {
		checkAlreadyClosed();
		checkNotYetOpened();
		
		JDBCCommand dumpCmd = commandFactory.getDumpCommand(listener);
		if (dumpCmd == null) {
			throw new JDBCStoreException("dump is a unsupported jdbc command.");
		}
		dumpCmd.executeAndWait();
	}
	
	public StoreMetaData getMetaData() {
		return metaData;
	}
	
	public int getTotalInsertCount() {
		return totalInsertCount.get();
	}
	
	public long getTotalInsertBytes() {
		return totalInsertBytes.get();
	}
	
	public long getAverageInsertTime() {
		return avgInsertTime.get();
	}
	
	/**
	 * Integer division of total bytes by the total time held in avgInsertTime, with a zero total
	 * returning 0 to avoid dividing by zero. For example, 10000 bytes over a total of 40 gives
	 * 250.
	 */
	public long getInsertThroughput() {
		if (avgInsertTime.getTotalTime() == 0) {
			return 0;
		}
		return totalInsertBytes.get() / avgInsertTime.getTotalTime();
	}
	
	public int getTotalUpdateCount() {
		return totalUpdateCount.get();
	}
	
	public long getTotalUpdateBytes() {
		return totalUpdateBytes.get();
	}
	
	public long getAverageUpdateTime() {
		return avgUpdateTime.get();
	}
	
	/**
	 * Same calculation as the insert throughput, using the update byte and time totals.
	 */
	public long getUpdateThroughput() {
		if (avgUpdateTime.getTotalTime() == 0) {
			return 0;
		}
		return totalUpdateBytes.get() / avgUpdateTime.getTotalTime();
	}
	
	public int getTotalReadCount() {
		return totalReadCount.get();
	}
	
	public long getAverageReadTime() {
		return avgReadTime.get();
	}
	
	public int getTotalDeleteCount() {
		return totalDeleteCount.get();
	}
	
	public long getAverageDeleteTime() {
		return avgDeleteTime.get();
	}
	
	public DatabasePlatform getDatabasePlatform() {
		return platform;
	}
	
	/**
	 * The cast is valid only after openInternal has checked the config type.
	 */
	private JDBCStoreConfig config() {
		return (JDBCStoreConfig) config;
	}
	
	/**
	 * Command-line helper that prints the create-schema SQL for the named vendor. It touches no
	 * database and does not open a store.
	 */
	public static void main(String[] args) throws JDBCStoreException {
		if (args.length < 1) {
			System.out.println("usage : JDBCStore vendor [-tname=table name] [-id=id field] [-recoverable=recoverable field] [-cid=connection id field] [-dlen=data length field] [-data=data field]");
			return;
		}
		
		String vendor = args[0];
		JDBCStoreConfig config = new JDBCStoreConfig("{replace}");
		// Defaults come from a fresh config, and each matching option below replaces one of them.
		String tableName = config.getTableName();
		String idField = config.getIdField();
		String recoverableField = config.getRecoverableField();
		String connectionIdField = config.getConnectionIdField();
		String dataLengthField = config.getDataLengthField();
		String dataField = config.getDataField();
		
		// Options are matched by prefix and unknown ones are ignored. The value is everything
		// after the first '=', so "-tname=a=b" gives "a=b".
		for (int i = 1; i < args.length; i++) {
			String arg = args[i].trim();
			if (arg.startsWith("-tname=")) {
				tableName = arg.substring(arg.indexOf('=') + 1);
			} else if (arg.startsWith("-id=")) {
				idField = arg.substring(arg.indexOf('=') + 1);
			} else if (arg.startsWith("-recoverable=")) {
				recoverableField = arg.substring(arg.indexOf('=') + 1);
			} else if (arg.startsWith("-cid=")) {
				connectionIdField = arg.substring(arg.indexOf('=') + 1);
			} else if (arg.startsWith("-dlen=")) {
				dataLengthField = arg.substring(arg.indexOf('=') + 1);
			} else if (arg.startsWith("-data=")) {
				dataField = arg.substring(arg.indexOf('=') + 1);
			}
		}
		
		DatabasePlatform platform = DatabasePlatformFactory.findPlatform(vendor);
		String sql = CreateSchemaCommand.getSchemaSQL(platform, tableName, idField, recoverableField, connectionIdField, dataLengthField, dataField, true);
		System.out.println(sql);
	}
}
