/*
 * Stand-in for the Oracle JDBC driver's BLOB type. An Oracle server cannot run
 * here: this only lets OraclePlatform compile and load.
 */
package oracle.sql;

import java.sql.Blob;
import java.sql.SQLException;

public interface BLOB extends Blob {
	int getChunkSize() throws SQLException;
}
