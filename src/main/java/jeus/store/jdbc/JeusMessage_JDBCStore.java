/*
 * Message catalog for the JDBC store's log output. Each entry is an int field with a matching log
 * level and a text, where {0} takes an argument such as the store name. The int fields are not
 * final and have no initializer. The static block passes the class to ErrorMsgManager.init when
 * the class is first loaded.
 */
package jeus.store.jdbc;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_JDBCStore extends JeusMessage
{
	public final static String moduleName = "JDBCStore";

	/**
	 * Levels run from INFO for lifecycle steps such as opening, starting, recovering and closing,
	 * through CONFIG for the chosen connection source and platform, to WARNING for connection,
	 * rollback and close-timeout problems. Each created connection is logged at FINE.
	 */
	public static int _2;
	public final static Level _2_LEVEL = Level.INFO;
	public final static String _2_MSG = "Openning JDBCStore({0}).";

	public static int _3;
	public final static Level _3_LEVEL = Level.INFO;
	public final static String _3_MSG = "Starting JDBCStore({0}).";

	public static int _4;
	public final static Level _4_LEVEL = Level.INFO;
	public final static String _4_MSG = "Closing JDBCStore({0}).";

	public static int _5;
	public final static Level _5_LEVEL = Level.WARNING;
	public final static String _5_MSG = "Exception ocurred while handling a database connection.";

	public static int _6;
	public final static Level _6_LEVEL = Level.FINE;
	public final static String _6_MSG = "Creating a JDBCStoreConnection(id={0}).";

	public static int _7;
	public final static Level _7_LEVEL = Level.WARNING;
	public final static String _7_MSG = "Database connections in use were not returned before the close wait timeout.";

	public static int _8;
	public final static Level _8_LEVEL = Level.CONFIG;
	public final static String _8_MSG = "Connection source of the JDBCStore is {0}.";

	public static int _9;
	public final static Level _9_LEVEL = Level.CONFIG;
	public final static String _9_MSG = "Database platform of the JDBCStore is {0}.";

	public static int _10;
	public final static Level _10_LEVEL = Level.WARNING;
	public final static String _10_MSG = "Exception ocurred while rolling back a JDBC command.";

	public static int _11;
	public final static Level _11_LEVEL = Level.INFO;
	public final static String _11_MSG = "JDBCStore({0}) is started.";

	public static int _12;
	public final static Level _12_LEVEL = Level.INFO;
	public final static String _12_MSG = "Recovering JDBCStore({0}).";

	public static int _13;
	public final static Level _13_LEVEL = Level.INFO;
	public final static String _13_MSG = "JDBCStore({0}) is recovered.";

	public static int _14;
	public final static Level _14_LEVEL = Level.INFO;
	public final static String _14_MSG = "JDBCStore({0}) is closed.";

	public static int _15;
	public final static Level _15_LEVEL = Level.WARNING;
	public final static String _15_MSG = "Altibase versions before 5 are not fully supported by the JDBCStore.";

	static {
		// Static initializers run in text order, so every Level and text constant above is set
		// before init reads the class.
		ErrorMsgManager.init(JeusMessage_JDBCStore.class);
	}
}
