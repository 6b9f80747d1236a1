/*
 * Supplies Tibero-specific SQL and type rules to the DatabasePlatform base. It answers the
 * table-existence query and builds two lookup tables from Java value classes: one to column DDL
 * names and one to java.sql.Types codes. It also fixes size limits. The VARCHAR2 width for
 * LongString comes from getMaxStringLength, so changing that limit changes the generated column
 * type.
 */
package jeus.store.jdbc.platform;

import com.tmax.tibero.jdbc.TbBlob;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import jeus.store.jdbc.DatabasePlatform;
import jeus.store.jdbc.LongString;

public class TiberoPlatform extends DatabasePlatform {
	@Override
	public String getCheckSQL() {
		// The single parameter is the table name. USER_TABLES lists only tables owned by the
		// connected user, so a returned row means the table exists for this account.
		return "SELECT TABLE_NAME FROM USER_TABLES WHERE TABLE_NAME=?";
	}
	
	@Override
	protected Map<Class, String> buildTypeNames() {
		// Keys are value classes and values are column type strings for DDL. Float and Double
		// share NUMBER(19,4), so only four decimal places are kept, and Time and Timestamp both
		// map to DATE.
		Map<Class, String> fieldTypeMapping = new HashMap<Class, String>();
		fieldTypeMapping.put(Boolean.class, "NUMBER(1)");
		fieldTypeMapping.put(Integer.class, "NUMBER(10)");
		fieldTypeMapping.put(Long.class, "NUMBER(19)");
		fieldTypeMapping.put(Float.class, "NUMBER(19,4)");
		fieldTypeMapping.put(Double.class, "NUMBER(19,4)");
		fieldTypeMapping.put(Short.class, "NUMBER(5)");
		fieldTypeMapping.put(Byte.class, "NUMBER(3)");
		fieldTypeMapping.put(BigInteger.class, "NUMBER(38)");
		fieldTypeMapping.put(BigDecimal.class, "NUMBER(38)");
		fieldTypeMapping.put(Number.class, "NUMBER(38)");
		// With the 4000 returned by getMaxStringLength this yields VARCHAR2(4000), while plain
		// String gets VARCHAR2(255).
		fieldTypeMapping.put(LongString.class, "VARCHAR2(" + getMaxStringLength() + ")");
		fieldTypeMapping.put(String.class, "VARCHAR2(255)");
		fieldTypeMapping.put(Character.class, "CHAR(1)");
		fieldTypeMapping.put(Byte[].class, "BLOB");
		fieldTypeMapping.put(Character[].class, "CLOB");
		fieldTypeMapping.put(byte[].class, "BLOB");
		fieldTypeMapping.put(char[].class, "CLOB");
		fieldTypeMapping.put(Blob.class, "BLOB");
		fieldTypeMapping.put(Clob.class, "CLOB");
		fieldTypeMapping.put(Date.class, "DATE");
		fieldTypeMapping.put(Time.class, "DATE");
		fieldTypeMapping.put(Timestamp.class, "DATE");
		return fieldTypeMapping;
	}
	
	@Override
	protected Map<Class, Integer> buildSqlTypes() {
		// Maps the value classes to the Types codes used when binding values. Short and Byte bind
		// as INTEGER, BigInteger and BigDecimal as BIGINT, and every date or time class as DATE.
		Map<Class, Integer> sqlTypeMapping = new HashMap<Class, Integer>();
		sqlTypeMapping.put(Boolean.class, Types.BOOLEAN);
		sqlTypeMapping.put(Integer.class, Types.INTEGER);
		sqlTypeMapping.put(Long.class, Types.BIGINT);
		sqlTypeMapping.put(Float.class, Types.FLOAT);
		sqlTypeMapping.put(Double.class, Types.DOUBLE);
		sqlTypeMapping.put(Short.class, Types.INTEGER);
		sqlTypeMapping.put(Byte.class, Types.INTEGER);
		sqlTypeMapping.put(BigInteger.class, Types.BIGINT);
		sqlTypeMapping.put(BigDecimal.class, Types.BIGINT);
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
	public int getMaxStringLength() {
		return 4000;
	}
	
	@Override
	public int getMaxRowSize() {
		return 2000;
	}
	
	@Override
	public int getChunkSize(Blob blob) {
		// The blob argument is ignored; every blob uses the driver's fixed maximum chunk size.
		return TbBlob.MAX_CHUNK_SIZE;
	}

	/**
	 * Debug settings are accepted and ignored on this platform.
	 */
	@Override
    public void setDebug(boolean enable, String level) {
    }
}
