/*
 * Default database dialect that records driver and product metadata from a live connection and
 * answers vendor-specific questions: SQL type names and java.sql.Types codes for Java classes,
 * boolean literals, alias and drop syntax, and how BLOB bytes are read. The type maps are built
 * lazily on first lookup through overridable build methods, so a vendor subclass can replace
 * single answers by overriding one method. init must be called before the metadata getters or
 * getMaxRowSize return meaningful values. DDL is assembled with the addColumn overloads, which use
 * getTypeName for each column type.
 */
package jeus.store.jdbc;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jeus.store.util.HeapByteBufferOutputStream;
import jeus.store.util.LogUtils;
import jeus.util.logging.JeusLogger;

/**
 * The <code>DatabasePlatform</code> resolves the difference among data sources and drivers.
 * 
 *
 */
public class DatabasePlatform {
    // constants -----------------------------------------------------------------------------------
    protected static JeusLogger logger = LogUtils.getLogger(DatabasePlatform.class);
    
    // attributes ----------------------------------------------------------------------------------
    protected int driverMajorVersion;
    protected int driverMinorVersion;
    /**
     * Filled by init; a driver-reported 0 is replaced by Integer.MAX_VALUE, so this is never 0
     * after init.
     */
    protected int maxRowSize;
    protected String driverVersion;
    protected String driverName;
    protected String databaseProductVersion;
    protected String databaseProductName;

    /**
     * Both maps stay null until the first getTypeName or getSqlType call, then are reused for
     * every later lookup.
     */
    private Map<Class, String> typeNames;
    private Map<Class, Integer> sqlTypes;
    
    private boolean supportsBatchUpdates;
    // constructors --------------------------------------------------------------------------------
    protected DatabasePlatform() {

    }

    // Public --------------------------------------------------------------------------------------

    public void init(ConnectionSource source) throws Exception {
        // Borrowed as a non-batch connection and returned in the finally block even if reading
        // metadata fails.
        Connection conn = source.getConnection(false);
        try {
            init(conn);
        } finally {
            source.closeConnection(conn, false);
        }
    }
    
    public void init(Connection conn) throws Exception {
        DatabaseMetaData metaData = conn.getMetaData();
        
        this.databaseProductName = metaData.getDatabaseProductName();
        this.databaseProductVersion = metaData.getDatabaseProductVersion();
        this.driverName = metaData.getDriverName();
        this.driverVersion = metaData.getDriverVersion();
        this.driverMajorVersion = metaData.getDriverMajorVersion();
        this.driverMinorVersion = metaData.getDriverMinorVersion();
        this.supportsBatchUpdates = metaData.supportsBatchUpdates();
        this.maxRowSize = metaData.getMaxRowSize();
        if (this.maxRowSize == 0)
            this.maxRowSize = Integer.MAX_VALUE; // 0 means no limit or unknown
    }
    
    public boolean supportsBatchUpdates() {
        return this.supportsBatchUpdates;
    }
    
    /**
     * Checks whether the cascade trigger of SQL is supported. 
     * @return true if cascade trigger of SQL is supported. 
     *         false if a signal of exception is preferred.
     */
    public boolean supportsCascadeTrigger() {
        return true;
    }
    
    /**
     * Flag to indicate the auto commit-rollback is not working and somebody should call commit in manual.
     * @return <code>true</code> if auto commit doesn't work. <code>false</code> otherwise. 
     */
    public boolean needForceManualCommit() {
        return false;
    }
    
    /**
     * Lists every table type "TABLE" in the connection's catalog whose schema matches the metadata
     * user name, then compares names without case, so "msg_store" matches a table reported as
     * "MSG_STORE".
     */
    public static boolean checkTable(Connection conn, String tableName) throws SQLException {
        // get metadata
        DatabaseMetaData metaData = conn.getMetaData();
        // get table metadata
        ResultSet rs = metaData.getTables(conn.getCatalog(),
        		metaData.getUserName(), null, 
                new String[]{"TABLE"}); 
        
        try {           
            // Scans until the first match; an empty result set returns false on the first call to
            // next.
            for (;;) {
                if (!rs.next())
                    return false;
                
                String name = rs.getString("TABLE_NAME");
                if (tableName.equalsIgnoreCase(name))
                    return true;
            }
        } finally {
            rs.close();
        }
    }
    
    public String getTypeName(Class c) {
        if (c == null)
            throw new IllegalArgumentException("Type class is null.");
        
        // Built on first call; a class with no entry, such as java.util.Date rather than
        // java.sql.Date, fails with IllegalArgumentException.
        if (this.typeNames == null)
            this.typeNames = buildTypeNames();
        
        String fieldType = this.typeNames.get(c);
        if (fieldType == null)
            throw new IllegalArgumentException("Unble to find database field type for '" + c.getName() + "'.");
       
        return fieldType;
    }
  
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();
        
        fieldTypeMapping.put(Boolean.class, "BIT");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "FLOAT");
        fieldTypeMapping.put(Double.class, "DOUBLE");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "TINYINT");
        fieldTypeMapping.put(BigInteger.class, "NUMERIC(19)");
        fieldTypeMapping.put(BigDecimal.class, "NUMERIC(19)");
        // The width comes from getMaxStringLength, which is 255 here, so LongString and String
        // both map to VARCHAR(255) unless a subclass overrides that method.
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ")");
        fieldTypeMapping.put(String.class, "VARCHAR(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");
        fieldTypeMapping.put(Byte[].class, "BLOB");
        fieldTypeMapping.put(Character[].class, "CLOB");
        fieldTypeMapping.put(byte[].class, "BLOB");
        fieldTypeMapping.put(char[].class, "CLOB");
        fieldTypeMapping.put(Blob.class, "BLOB");
        fieldTypeMapping.put(Clob.class, "CLOB");
        fieldTypeMapping.put(Date.class, "DATE");
        fieldTypeMapping.put(Timestamp.class, "TIMESTAMP");
        fieldTypeMapping.put(Time.class, "TIME");
        
        return fieldTypeMapping;
    }
    
    public int getSqlType(Class c) {
        if (c == null)
            throw new IllegalArgumentException("Type class is null.");
        
        // Same lazy pattern as getTypeName; the codes here should stay in step with
        // buildTypeNames, e.g. Long maps to BIGINT in both.
        if (this.sqlTypes == null)
            this.sqlTypes = buildSqlTypes();
        
        Integer sqlType = this.sqlTypes.get(c);
        if (sqlType == null)
            throw new IllegalArgumentException("Unble to find database field type for '" + c.getName() + "'.");
       
        return sqlType;
    }
  
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();
        
        sqlTypeMapping.put(Boolean.class, Types.BIT);
        sqlTypeMapping.put(Integer.class, Types.INTEGER);
        sqlTypeMapping.put(Long.class, Types.BIGINT);
        sqlTypeMapping.put(Float.class, Types.FLOAT);
        sqlTypeMapping.put(Double.class, Types.DOUBLE);
        sqlTypeMapping.put(Short.class, Types.SMALLINT);
        sqlTypeMapping.put(Byte.class, Types.TINYINT);
        sqlTypeMapping.put(BigInteger.class, Types.NUMERIC);
        sqlTypeMapping.put(BigDecimal.class, Types.NUMERIC);
        sqlTypeMapping.put(LongString.class, Types.VARCHAR);
        sqlTypeMapping.put(String.class, Types.VARCHAR);
        sqlTypeMapping.put(Character.class, Types.CHAR);
        sqlTypeMapping.put(Byte[].class, Types.BLOB);
        sqlTypeMapping.put(Character[].class, Types.CLOB);
        sqlTypeMapping.put(byte[].class, Types.BLOB);
        sqlTypeMapping.put(char[].class, Types.CLOB);
        sqlTypeMapping.put(Blob.class, Types.BLOB);
        sqlTypeMapping.put(Clob.class, Types.CLOB);
        sqlTypeMapping.put(Date.class, Types.DATE);
        sqlTypeMapping.put(Timestamp.class, Types.TIMESTAMP);
        sqlTypeMapping.put(Time.class, Types.TIME);
        
        return sqlTypeMapping;
    }
    
    /**
     * Obtains a string representation for Boolean <code>true</code>.
     * <p>
     * "TRUE", "'YES'" or "'Y'" might be used.
     * @return a string representation of boolean <code>true</code>.
     */
    public String getTrue() {
        // Returned unquoted for use directly in SQL, matching the BIT type used for Boolean
        // columns.
        return "1";
    }
    
    /**
     * Obtains a string representation for Boolean <code>false</code>.
     * <p>
     * "FALSE", "'NO'" or "'N'" might be used.
     * @return a string representation of boolean <code>false</code>.
     */
    public String getFalse() {
        return "0";
    }
    
    /**
     * Obtains <code>FROM</code> clause value for the given table name and its alias.
     * <p>
     * Most databases use "&lt;table name&gt; &lt;alias&gt;" format.
     * @param tableName 
     * @param alias
     * @return <code>FROM</code> clause value,
     */
    public String getTableAlias(String tableName, String alias) {
        // For example getTableAlias("STORE", "s") gives "STORE s".
        return tableName + " " + alias;
    }

    /**
     * Returns the SQL used for checking, or <code>null</code> if none is defined.
     * @return check SQL
     */
    public String getCheckSQL() {
        return null;
    }
    
    public String getDropSQL(String tableName) {
        // The table name is appended as given, without quoting.
        return "DROP TABLE " + tableName;
    }

    public int getMaxRowSize() {
        return maxRowSize;
    }

    public ByteBuffer getBlobData(Blob blob, int startingSize) throws Exception {
        HeapByteBufferOutputStream bbOut = new HeapByteBufferOutputStream(startingSize);
        
        // The copy buffer is the smaller of the size hint and the chunk size, e.g. a 100 byte hint
        // with the default 4096 chunk gives a 100 byte buffer.
        byte[] buffer = new byte[Math.min(startingSize, getChunkSize(blob))];
        try (InputStream input = blob.getBinaryStream()) {
            int read;
            // Copies until read reports no more bytes; the stream is closed by try-with-resources
            // even on failure.
            while ( (read = input.read(buffer)) > 0)
                bbOut.write(buffer, 0, read);
        }
        
        ByteBuffer data = bbOut.getByteBuffer();
        // flip sets the limit to the current position and the position to zero, so the returned
        // buffer reads the written bytes from the start.
        data.flip();
        
        return data;
    }
    
    public int getChunkSize(Blob blob) {
        return 4096;
    }

    /**
     * Default just delegates to the data source; a vendor subclass can override how connections
     * are opened.
     */
    public Connection getConnection(DataSource dataSource) throws SQLException {
        return dataSource.getConnection();
    }

    public String getDatabaseProductName() {
        return databaseProductName ;
    }

    public String getDatabaseProductVersion() {
        return databaseProductVersion;
    }

    public int getMaxStringLength() {
        return 255;
    }

    /**
     * No-op in the default platform, as is setStatementCacheSize below.
     */
    public void setDebug(boolean enable, String level) {
    }

    public void setStatementCacheSize(Connection conn, int size) throws SQLException {
        
    }
    
    /**
     * The shorter overloads default to NOT NULL, no default value and a trailing separator.
     */
    public StringBuffer addColumn(StringBuffer buffer, String name, Class type) {
        return addColumn(buffer, name, type, true, null);
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull) {
        return addColumn(buffer, name, type, notNull, null);
    }

    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull, String defaultValue) {
        return addColumn(buffer, name, type, notNull, defaultValue, false);
    }
    
    /**
     * Example: addColumn(buf, "RID", Long.class, true, "0", true) appends "RID BIGINT NOT NULL
     * DEFAULT 0"; with last false it would end in ", " for the next column.
     */
    public StringBuffer addColumn(StringBuffer buffer, String name, Class type, boolean notNull, String defaultValue, boolean last) {
        buffer.append(name).append(" ").append(getTypeName(type));
        if (notNull)
            buffer.append(" NOT NULL");
        if (defaultValue != null)
            buffer.append(" DEFAULT ").append(defaultValue);
        if (!last)
            buffer.append(", ");
        
        return buffer;
    }

    @Override
    public String toString() {
        // Version numbers and the row size limit are left out of this text.
        return "product name =" + this.databaseProductName
            + ", database version=" + this.databaseProductVersion
            + ", driver name =" + this.driverName
            + ", driver version=" + this.driverVersion;
    }

}
