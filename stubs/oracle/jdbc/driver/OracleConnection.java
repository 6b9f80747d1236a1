/*
 * Stand-in for the Oracle JDBC driver's connection type. An Oracle server cannot
 * run here: this only lets OraclePlatform compile and load.
 */
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.SQLException;

public interface OracleConnection extends Connection {
	void setStatementCacheSize(int size) throws SQLException;
}
