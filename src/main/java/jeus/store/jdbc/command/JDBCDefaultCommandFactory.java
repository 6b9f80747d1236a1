/*
 * Builds the command objects for the default five-column table layout. It reads the column names
 * once from the store configuration and passes itself to each command, so the commands look those
 * names up when they build SQL. Each getter creates a new command on every call. The batched
 * delete wraps one DeleteCommand per rid in a BatchedDelete.
 */
package jeus.store.jdbc.command;

import java.nio.ByteBuffer;

import jeus.store.StoreDumpListener;
import jeus.store.StoreRid;
import jeus.store.jdbc.BatchedCommand;
import jeus.store.jdbc.JDBCCommand;
import jeus.store.jdbc.JDBCCommandFactory;
import jeus.store.jdbc.JDBCStore;
import jeus.store.jdbc.JDBCStoreConfig;

/**
 * Default Scheme을 활용하는 command를 생성한다.
 */
public final class JDBCDefaultCommandFactory extends JDBCCommandFactory {
	/**
	 * Column names are fixed at construction; changing the configuration afterwards does not
	 * affect this factory.
	 */
	private final String idField;
	private final String connectionIdField;
	private final String recoverableField;
	private final String dataLengthField;
	private final String dataField;
	
	public JDBCDefaultCommandFactory(JDBCStore store, JDBCStoreConfig config) {
		super(store, config);
		this.idField = config.getIdField();
		this.connectionIdField = config.getConnectionIdField();
		this.recoverableField = config.getRecoverableField();
		this.dataLengthField = config.getDataLengthField();
		this.dataField = config.getDataField();
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}
	
	public String getIdField() {
		return idField;
	}
	
	public String getConnectionIdField() {
		return connectionIdField;
	}

	public String getRecoverableField() {
		return recoverableField;
	}
	
	public String getDataLengthField() {
		return dataLengthField;
	}

	public String getDataField() {
		return dataField;
	}
	
	public JDBCCommand getDumpCommand(StoreDumpListener listener) {
		return new DumpCommand(store, this, listener);
	}
	
	public JDBCCommand getCreateSchemaCommand() {
		return new CreateSchemaCommand(store, this, platform);
	}

	public JDBCCommand getRecoverCommand() {
		return new RecoverCommand(store, this);
	}

	public JDBCCommand getDeleteUnrecoverableCommand() {
		return new DeleteUnrecoverableCommand(store, this);
	}
	
	public JDBCCommand getInsertCommand(long id, boolean recoverable, String connectionId, ByteBuffer[] data) {
		return new InsertCommand(store, this, id, recoverable, connectionId, data);
	}
	
	public JDBCCommand getDeleteCommand(StoreRid rid) {
		return new DeleteCommand(store, this, rid);
	}

	public BatchedCommand getBatchedDeleteCommand(StoreRid[] rids) {
		BatchedDelete batchedCmd = new BatchedDelete(store);
		for (int i = 0; i < rids.length; i++) {
			StoreRid rid = rids[i];
			// Order of addition matters: BatchedDelete pairs the i-th batch result with the i-th
			// command, so rids keep their array order. An empty array yields a batch with no
			// commands.
			batchedCmd.addJDBCCommand(new DeleteCommand(store, this, rid));
		}
		return batchedCmd;
	}
	
	public JDBCCommand getUpdateCommand(long id, boolean recoverable, ByteBuffer[] data) {
		return new UpdateCommand(store, this, id, recoverable, data);
	}
	
	public JDBCCommand<ByteBuffer> getReadCommand(long id) {
		return new ReadCommand(store, this, id);
	}
}
