/*
 * Stand-in for the Oracle JDBC driver's logging switch, which the served driver
 * jars do not have. An Oracle server cannot run here: this only lets
 * OraclePlatform compile and load.
 */
package oracle.jdbc.driver;

public final class OracleLog {
	private OracleLog() {
	}

	public static void startLogging() {
	}

	public static void stopLogging() {
	}
}
