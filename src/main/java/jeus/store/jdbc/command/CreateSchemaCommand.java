package jeus.store.jdbc.command;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.logging.Level;

import jeus.store.StoreException;
import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.JDBCStore;
import jeus.store.util.LogUtils;

/**
 * Creates the store table with five columns in a fixed order: id, recoverable, connection id, data
 * length, data. InsertCommand depends on this order because it inserts positional VALUES without
 * column names.
 */
public class CreateSchemaCommand extends JDBCDefaultCommand {
	private final DatabasePlatform platform;

	public CreateSchemaCommand(JDBCStore store, JDBCDefaultCommandFactory commandFactory, DatabasePlatform platform) {
		super(store, commandFactory);
		this.platform = platform;
	}

	/** {@inheritDoc} */
	public final PreparedStatement prepareStatement(Connection conn) throws SQLException {
		// Passing false builds the statement on a single line. Passing true only adds CR LF and
		// tab separators, which suits a printed script.
		String query = getSchemaSQL(platform, commandFactory.getTableName(), commandFactory().getIdField(),
				commandFactory().getRecoverableField(), commandFactory().getConnectionIdField(),
				commandFactory().getDataLengthField(), commandFactory().getDataField(), false);

		if (logger.isLoggable(Level.FINE)) {
			LogUtils.debug(logger, Level.FINE, "[CREATE SCHEMA SQL]" + query);
		}

		return conn.prepareStatement(query);
	}

	/** {@inheritDoc} */
	public final void setParameters(PreparedStatement stmt) throws SQLException {
	}

	/** {@inheritDoc} */
	protected final boolean isAutoCommit() {
		return false;
	}

	/** {@inheritDoc} */
	public Object executeStatement(PreparedStatement stmt) throws SQLException, StoreException {
		stmt.executeUpdate();
		stmt.close();
		
		return null;
	}

	/**
	 * 데이터를 저장할 테이블의 스키마를 생성한다.
	 * 
	 * <p>
	 * 다음의 표와 같은 형식으로 테이블을 생성하게 되고 이 때 PK(Primary Key)를 idField에 지정한다.
	 * </p>
	 * <ul>
	 * <li>idField (long): PK.</li>
	 * <li>recoverableField (boolean): 복구 여부.</li>
	 * <li>connectionIdField (String): 해당 데이터를 저장한 connection id 값.</li>
	 * <li>dataLengthField (int): 데이터 크기.</li>
	 * <li>dataField (Blob): 데이터 값.</li>
	 * </ul>
	 * 
	 * @param tableName 데이터를 저장할 테이블 이름
	 * @param idField id 값을 저장할 컬럼 이름
	 * @param recoverableField 데이터 복구 여부를 저장할 컬럼 이름
	 * @param connectionIdField connection id값을 저장할 컬럼 이름
	 * @param dataLengthField 데이터 크기를 저장할 컬럼 이름
	 * @param dataField 데이터를 저장할 컬럼 이름
	 * @return 테이블 생성을 위한 QUERY 스트링
	 */
	public static String getSchemaSQL(DatabasePlatform platform, String tableName, String idField, String recoverableField,
			String connectionIdField, String dataLengthField, String dataField, boolean ln) {
		String lnSep = ln ? "\r\n\t" : "";
		String lastLnSep = ln ? "\r\n" : "";
		StringBuffer buffer = new StringBuffer();
		// Every identifier is upper-cased, and CheckCommand upper-cases the table name to match.
		// The constraint name is PK_ plus the table name, so table STORE gets PK_STORE.
		buffer.append("CREATE TABLE ").append(tableName.toUpperCase()).append("( ").append(lnSep);
		platform.addColumn(buffer, idField.toUpperCase(), Long.class, true).append(lnSep);
		// The recoverable column is given the platform's own true literal rather than a fixed SQL
		// keyword.
		platform.addColumn(buffer, recoverableField.toUpperCase(), Boolean.class, false, platform.getTrue())
				.append(lnSep);
		platform.addColumn(buffer, connectionIdField.toUpperCase(), String.class, true).append(lnSep);
		platform.addColumn(buffer, dataLengthField.toUpperCase(), Integer.class, true).append(lnSep);
		platform.addColumn(buffer, dataField.toUpperCase(), Blob.class, false).append(lnSep);
		// add primary key
		buffer.append("CONSTRAINT PK_").append(tableName.toUpperCase()).append(" PRIMARY KEY (")
				.append(idField.toUpperCase()).append(")").append(lastLnSep);
		buffer.append(")");

		return buffer.toString();
	}
}
