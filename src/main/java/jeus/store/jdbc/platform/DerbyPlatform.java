/*
 * Supplies Derby mappings from Java classes to column type text and java.sql.Types codes. It also
 * supplies a catalog query and static helpers that create embedded Derby data sources and shut
 * them down. Unlike the NUMBER-based platforms, most classes get a code of their own, such as
 * INTEGER, BIGINT, TIME or TIMESTAMP. The factory methods set create-on-connect, and
 * shutdownEmbeddedDataSource closes the database by requesting one more connection.
 */
package jeus.store.jdbc.platform;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.LongString;

import org.apache.derby.jdbc.EmbeddedConnectionPoolDataSource;
import org.apache.derby.jdbc.EmbeddedDataSource;
import org.apache.derby.jdbc.EmbeddedXADataSource;

public class DerbyPlatform extends DatabasePlatform {
    @Override
    public String getCheckSQL() {
        // The single placeholder takes a table name, matched against Derby's SYS.SYSTABLES
        // catalog.
        return "SELECT TABLENAME FROM SYS.SYSTABLES WHERE TABLENAME=?";
    }

    public static DataSource getEmbeddedDataSource(String dbDir) {
        EmbeddedConnectionPoolDataSource dataSource = new EmbeddedConnectionPoolDataSource();
        dataSource.setDatabaseName(dbDir);
        // "create" makes Derby create the database in dbDir on first connection when it does not
        // exist yet.
        dataSource.setCreateDatabase("create");
        return dataSource;
    }

    /**
     * Same create-on-connect setup, but the returned source hands out XA connections for
     * distributed transactions.
     */
    public static DataSource getEmbeddedXADataSource(String dbDir) {
        EmbeddedXADataSource dataSource = new EmbeddedXADataSource();
        dataSource.setDatabaseName(dbDir);
        dataSource.setCreateDatabase("create");
        return dataSource;
    }

    public static void shutdownEmbeddedDataSource(DataSource dataSource) {
        // Only EmbeddedDataSource instances are handled, and any other DataSource is left
        // untouched.
        if (dataSource instanceof EmbeddedDataSource) {
            ((EmbeddedDataSource) dataSource).setShutdownDatabase("shutdown");
            try {
                // With shutdownDatabase set, this connection request makes Derby shut the database
                // down. Derby signals that with an SQLException, so the exception is ignored as
                // the expected outcome.
                dataSource.getConnection();
            } catch (SQLException ignore) {
            }
        }
    }

    @Override
    protected Map<Class, String> buildTypeNames() {
        Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();
        // Boolean is stored as SMALLINT and binds as Types.SMALLINT below.
        fieldTypeMapping.put(Boolean.class, "SMALLINT");
        fieldTypeMapping.put(Integer.class, "INTEGER");
        fieldTypeMapping.put(Long.class, "BIGINT");
        fieldTypeMapping.put(Float.class, "FLOAT");
        fieldTypeMapping.put(Double.class, "FLOAT");
        fieldTypeMapping.put(Short.class, "SMALLINT");
        fieldTypeMapping.put(Byte.class, "SMALLINT");
        fieldTypeMapping.put(BigInteger.class, "BIGINT");
        fieldTypeMapping.put(BigDecimal.class, "DECIMAL");
        fieldTypeMapping.put(Number.class, "DECIMAL");

        // Uses the override at the end of the class, giving VARCHAR(32627) here.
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
        // Time and Timestamp keep their own TIME and TIMESTAMP columns, matching the codes bound
        // below.
        fieldTypeMapping.put(Time.class, "TIME");
        fieldTypeMapping.put(Timestamp.class, "TIMESTAMP");

        return fieldTypeMapping;
    }

    @Override
    protected Map<Class, Integer> buildSqlTypes() {
        Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();

        // Most classes bind with their own code, so Integer uses INTEGER and Long uses BIGINT
        // rather than a shared NUMERIC.
        sqlTypeMapping.put(Boolean.class, Types.SMALLINT);
        sqlTypeMapping.put(Integer.class, Types.INTEGER);
        sqlTypeMapping.put(Long.class, Types.BIGINT);
        sqlTypeMapping.put(Float.class, Types.FLOAT);
        sqlTypeMapping.put(Double.class, Types.DOUBLE);
        sqlTypeMapping.put(Short.class, Types.SMALLINT);
        sqlTypeMapping.put(Byte.class, Types.SMALLINT);
        sqlTypeMapping.put(BigInteger.class, Types.BIGINT);
        sqlTypeMapping.put(BigDecimal.class, Types.DECIMAL);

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

    @Override
    public int getMaxStringLength() {
        // Sets the width of the LongString VARCHAR column built in buildTypeNames.
        return 32627;
    }
}
