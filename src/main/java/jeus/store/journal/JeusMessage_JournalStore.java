/*
 * Holds the JournalStore log message catalogue: each message has an int code field, a
 * java.util.logging Level and a text with positional placeholders such as {0}. The _N, _N_LEVEL
 * and _N_MSG fields together describe message N. The int fields have no initializer here, so each
 * reads 0 until it is assigned. The static block, which runs after all field initializers, passes
 * this class to ErrorMsgManager.init.
 */
package jeus.store.journal;

import java.util.logging.Level;

import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_JournalStore extends JeusMessage
{
	public final static String moduleName = "JournalStore";

	/**
	 * Messages 1 to 3 cover creating and opening a store; they are INFO except the CONFIG-level
	 * configuration dump, where {0} is the store and {1} its configuration.
	 */
	public static int _1;
	public final static Level _1_LEVEL = Level.INFO;
	public final static String _1_MSG = "Creating a new JournalStore({0}).";

	public static int _2;
	public final static Level _2_LEVEL = Level.INFO;
	public final static String _2_MSG = "Openning JournalStore({0}).";

	public static int _3;
	public final static Level _3_LEVEL = Level.CONFIG;
	public final static String _3_MSG = "Configurations of JournalStore({0}) :{1}";

	/**
	 * A missing base directory is only a WARNING; {0} is the directory and {1} the store.
	 */
	public static int _4;
	public final static Level _4_LEVEL = Level.WARNING;
	public final static String _4_MSG = "Base directory '{0}' for JournalStore({1}) does not exist.";

	/**
	 * Messages 5 to 21 are SEVERE failures around the control file, locking, log file channels and
	 * record reads and writes; most put the file or the store in {0}.
	 */
	public static int _5;
	public final static Level _5_LEVEL = Level.SEVERE;
	public final static String _5_MSG = "Exception ocurred while openning Control File '{0}' for JournalStore({1}).";

	public static int _6;
	public final static Level _6_LEVEL = Level.SEVERE;
	/**
	 * Logged while searching a log file for its offset after an unclean close; {1} is the offset.
	 */
	public final static String _6_MSG = "Finding offset in log file '{0}' cause JournalStore was uncleanly closed. Offset is  {1}";

	public static int _7;
	public final static Level _7_LEVEL = Level.SEVERE;
	public final static String _7_MSG = "Exception ocurred while closing Control File '{0}' for JournalStore({1}).";
	
	public static int _8;
	public final static Level _8_LEVEL = Level.SEVERE;
	public final static String _8_MSG = "Exception ocurred while locking JournalStore({0}).";

	public static int _9;
	public final static Level _9_LEVEL = Level.SEVERE;
	public final static String _9_MSG = "Exception ocurred while openning log file channel '{0}'.";

	public static int _10;
	public final static Level _10_LEVEL = Level.SEVERE;
	public final static String _10_MSG = "Exception ocurred while initializing log file '{0}'.";

	public static int _11;
	public final static Level _11_LEVEL = Level.SEVERE;
	public final static String _11_MSG = "Exception ocurred while loading control file '{0}'.";
	
	public static int _12;
	public final static Level _12_LEVEL = Level.SEVERE;
	public final static String _12_MSG = "Exception ocurred while activating log file '{0}'.";

	public static int _13;
	public final static Level _13_LEVEL = Level.SEVERE;
	public final static String _13_MSG = "Exception ocurred while storing log files.(control file is '{0}')";

	public static int _14;
	public final static Level _14_LEVEL = Level.SEVERE;
	public final static String _14_MSG = "Exception ocurred while creating LogFileManager for JournalStore({0}).";

	public static int _15;
	public final static Level _15_LEVEL = Level.SEVERE;
	public final static String _15_MSG = "Exception ocurred while unlocking JournalStore({0}).";

	public static int _16;
	public final static Level _16_LEVEL = Level.SEVERE;
	public final static String _16_MSG = "Exception ocurred while reading record data from log file '{0}'. location=({1}).";

	/**
	 * Parsing and location-based read failures give the record location in {1}, while messages 18
	 * and 19 give a raw offset instead.
	 */
	public static int _17;
	public final static Level _17_LEVEL = Level.SEVERE;
	public final static String _17_MSG = "Exception ocurred while parsing record data from log file {0}. location=({1}).";

	public static int _18;
	public final static Level _18_LEVEL = Level.SEVERE;
	public final static String _18_MSG = "Exception ocurred while reading record data from log file {0}. offset={1}.";

	public static int _19;
	public final static Level _19_LEVEL = Level.SEVERE;
	public final static String _19_MSG = "Exception ocurred while writing record data to log file {0}. offset={1}.";

	public static int _20;
	public final static Level _20_LEVEL = Level.SEVERE;
	public final static String _20_MSG = "Exception ocurred while synchronizing log file {0}.";

	public static int _21;
	public final static Level _21_LEVEL = Level.SEVERE;
	public final static String _21_MSG = "Exception ocurred while closing log file {0}.";

	/**
	 * Messages 22 to 27 trace lifecycle and recovery at INFO; 25 to 27 name the active mark in {0}
	 * for the three recovery steps.
	 */
	public static int _22;
	public final static Level _22_LEVEL = Level.INFO;
	public final static String _22_MSG = "Starting JournalStore({0}).";

	public static int _23;
	public final static Level _23_LEVEL = Level.INFO;
	public final static String _23_MSG = "Recovering JournalStore({0}).";

	public static int _24;
	public final static Level _24_LEVEL = Level.INFO;
	public final static String _24_MSG = "Closing JournalStore({0}).";

	public static int _25;
	public final static Level _25_LEVEL = Level.INFO;
	public final static String _25_MSG = "Scanning log files from active mark({0}) for collecting deleted records.";

	public static int _26;
	public final static Level _26_LEVEL = Level.INFO;
	public final static String _26_MSG = "Recovering records without deleted records from active mark({0}).";

	public static int _27;
	public final static Level _27_LEVEL = Level.INFO;
	public final static String _27_MSG = "Recovering records fastly with deleted records from active mark({0}).";
	
	/**
	 * Message 28 reports a failed JournalTask with no placeholder for details.
	 */
	public static int _28;
	public final static Level _28_LEVEL = Level.SEVERE;
	public final static String _28_MSG = "Exception occured while executing JournalTask.";

	/**
	 * Messages 29 and 30 carry the connection id in {0}.
	 */
	public static int _29;
	public final static Level _29_LEVEL = Level.SEVERE;
	public final static String _29_MSG = "Creating a JournalStoreConnection(id={0}).";

	public static int _30;
	public final static Level _30_LEVEL = Level.SEVERE;
	public final static String _30_MSG = "JournalStoreConnection(id={0}) is closed.";

	/**
	 * Reports a negative usage; {0} is the log file and {1} the value found.
	 */
	public static int _31;
	public final static Level _31_LEVEL = Level.SEVERE;
	public final static String _31_MSG = "Log file({0})'s usage must be greater than or equal to zero. but {1}";
	
	public static int _32;
	public final static Level _32_LEVEL = Level.SEVERE;
	public final static String _32_MSG = "Exception occurred while getting size of log file({0}).";

	/**
	 * Messages 33 to 35 are INFO: the offset found after an unclean close, the loaded log files,
	 * and two regions reported as intersecting.
	 */
	public static int _33;
	public final static Level _33_LEVEL = Level.INFO;
	public final static String _33_MSG = "Found offset in log file '{0}' is {1}.";
	
	public static int _34;
	public final static Level _34_LEVEL = Level.INFO;
	public final static String _34_MSG = "Loaded log files is {0}. ";

	public static int _35;
	public final static Level _35_LEVEL = Level.INFO;
	public final static String _35_MSG = "region=({0}) and region=({1}) is intersected region.";

	/**
	 * Failure while recovering a record from the second store, SEVERE and with no placeholders.
	 */
	public static int _36;
	public final static Level _36_LEVEL = Level.SEVERE;
	public final static String _36_MSG = "Exception occurred while recovering record from second store.";

	/**
	 * Messages 37 to 40 confirm that each lifecycle step finished; message 39 adds the recovery
	 * time in milliseconds as {1}.
	 */
	public static int _37;
	public final static Level _37_LEVEL = Level.INFO;
	public final static String _37_MSG = "JournalStore({0}) is opened.";

	public static int _38;
	public final static Level _38_LEVEL = Level.INFO;
	public final static String _38_MSG = "JournalStore({0}) is started.";
	
	public static int _39;
	public final static Level _39_LEVEL = Level.INFO;
	public final static String _39_MSG = "JournalStore({0}) is recovered. Recovery took {1} ms.";
	
	public static int _40;
	public final static Level _40_LEVEL = Level.INFO;
	public final static String _40_MSG = "JournalStore({0}) is closed.";
	
	/**
	 * Messages 41 and 42 sit at FINEST and FINE, below INFO; 42 gives the connection in {0} and
	 * the unrecoverable record count in {1}.
	 */
	public static int _41;
	public final static Level _41_LEVEL = Level.FINEST;
	public final static String _41_MSG = "Unrecoverable record({0}) is recovered.";
	
	public static int _42;
	public final static Level _42_LEVEL = Level.FINE;
	public final static String _42_MSG = "Starting deleting unrecoverable records for journal store connection ({0}). unrecoverable record count is {1}.";

	public static int _43;
	public final static Level _43_LEVEL = Level.SEVERE;
	public final static String _43_MSG = "JournalStore exception is occurred while deleting unrecoverable records for journal store connection({0}).";

	/**
	 * Messages 44 and 45 trace write-buffer sizing: the fastest write time in ms, then the new
	 * buffer size in bytes together with that time.
	 */
	public static int _44;
	public final static Level _44_LEVEL = Level.FINEST;
	public final static String _44_MSG = "the fastest write time is {0}ms.";
	
	public static int _45;
	public final static Level _45_LEVEL = Level.FINE;
	public final static String _45_MSG = "new write buffer size is {0}bytes, the fastest write time is {1}ms.";

	/**
	 * Index file load and store failures are WARNING rather than SEVERE; {0} is the file and {1}
	 * the store.
	 */
	public static int _46;
	public final static Level _46_LEVEL = Level.WARNING;
	public final static String _46_MSG = "Exception ocurred while loading Index File '{0}' for JournalStore({1}).";

	public static int _47;
	public final static Level _47_LEVEL = Level.WARNING;
	public final static String _47_MSG = "Exception ocurred while storing Index File '{0}' for JournalStore({1}).";
	
	
	static {
		// Runs once, when the class is initialized, after every static field above has its value.
		ErrorMsgManager.init(JeusMessage_JournalStore.class);
	}
}
