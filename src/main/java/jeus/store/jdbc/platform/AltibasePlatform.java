/*
 * Supplies Altibase mappings from Java classes to column type text and to java.sql.Types codes,
 * plus a string limit and flags for the JDBC store. The BLOB column type and cascade-trigger
 * support both depend on isUpperAltibase5, which reads the inherited databaseProductVersion. A
 * missing version, or one that starts with neither "3." nor "4.", takes the newer behaviour. init
 * logs a message after the base initialisation when an older version is seen.
 * needForceManualCommit returns true whatever the version.
 */
package jeus.store.jdbc.platform;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.JeusMessage_JDBCStore;
import jeus.store.jdbc.LongString;

/**
 * <code>DatabasePlatform</code> implementation for Altibase databases.
 */
public class AltibasePlatform extends DatabasePlatform {
    /**
     * Return the type names.
     */
    @Override
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();

        fieldTypeMapping.put(Boolean.class, "NUMBER(1)");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "REAL");
        fieldTypeMapping.put(Double.class, "DOUBLE");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "SMALLINT");
        fieldTypeMapping.put(BigInteger.class, "NUMBER(38)");
        fieldTypeMapping.put(BigDecimal.class, "NUMBER(38)");
        fieldTypeMapping.put(Number.class, "NUMBER(38)");

        // LongString columns take their width from getMaxStringLength, here VARCHAR(32000), while
        // plain String stays at 255.
        fieldTypeMapping.put(LongString.class, "VARCHAR(" + getMaxStringLength() + ")");
        fieldTypeMapping.put(String.class, "VARCHAR(255)");
        fieldTypeMapping.put(Character.class, "CHAR(1)");

        // Altibase versions before 5 get a BLOB with an explicit length
        final String blobType = isUpperAltibase5() ? "BLOB" : "BLOB(32708)";
        // The choice is made once when the map is built, so it reflects databaseProductVersion at
        // that moment. Both byte-array classes and Blob share the same text.
        fieldTypeMapping.put(Byte[].class, blobType);
        fieldTypeMapping.put(Character[].class, "CLOB");
        fieldTypeMapping.put(byte[].class, blobType);
        fieldTypeMapping.put(char[].class, "CLOB");
        fieldTypeMapping.put(Blob.class, blobType);
        fieldTypeMapping.put(Clob.class, "CLOB");

        // Date, Time and Timestamp all use DATE columns here and Types.DATE below.
        fieldTypeMapping.put(Date.class, "DATE");
        fieldTypeMapping.put(Time.class, "DATE");
        fieldTypeMapping.put(Timestamp.class, "DATE");

        return fieldTypeMapping;
    }

    /**
     * Return the sql type objects.
     */
    @Override
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();

        // Every numeric wrapper and big-number class binds as Types.NUMERIC, whatever its column
        // type text.
        sqlTypeMapping.put(Boolean.class, Types.NUMERIC);
        sqlTypeMapping.put(Integer.class, Types.NUMERIC);
        sqlTypeMapping.put(Long.class, Types.NUMERIC);
        sqlTypeMapping.put(Float.class, Types.NUMERIC);
        sqlTypeMapping.put(Double.class, Types.NUMERIC);
        sqlTypeMapping.put(Short.class, Types.NUMERIC);
        sqlTypeMapping.put(Byte.class, Types.NUMERIC);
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
        sqlTypeMapping.put(Timestamp.class, Types.DATE);
        sqlTypeMapping.put(Time.class, Types.DATE);

        return sqlTypeMapping;
    }

    @Override
    public void init(Connection conn) throws Exception {
        // The version check runs only after super.init(conn). The logging is guarded by the
        // message's level, so nothing is written when that level is off.
        super.init(conn);
        if (!isUpperAltibase5() && logger.isLoggable(JeusMessage_JDBCStore._15_LEVEL))
            logger.log(JeusMessage_JDBCStore._15_LEVEL, JeusMessage_JDBCStore._15);
    }

    @Override
    public int getMaxStringLength() {
        return 32000;
    }

    /**
     * For example, null gives true, "4.1" gives false and "5.3" gives true, because only the "3."
     * and "4." prefixes are tested.
     */
    private boolean isUpperAltibase5() {
        // the schema tool has no connection to tell the version: it writes for the current versions
        return databaseProductVersion == null
                || !databaseProductVersion.startsWith("4.") && !databaseProductVersion.startsWith("3.");
    }

    /**
     * Returns if it supports trigger and cascading delete.
     */
    @Override
    public boolean supportsCascadeTrigger() {
        // Follows the version check, so versions starting with "3." or "4." report no trigger or
        // cascading delete support.
        return isUpperAltibase5();
    }

    @Override
    public boolean needForceManualCommit() {
        // Returns true for every Altibase version, unlike the version-dependent flags above.
        return true;
    }
}
