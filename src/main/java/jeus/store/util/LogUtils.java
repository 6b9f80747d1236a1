/*
 * Logging helpers that add the caller's location before the message when the level is enabled, and
 * look up JeusLogger instances by class or name.
 */
package jeus.store.util;

import java.util.logging.Level;

import jeus.util.logging.JeusLogger;

public class LogUtils {
	public static void debug(JeusLogger logger, final Level level, final String message) {
		if (logger.isLoggable(level)) {
			// Index 1 of a fresh stack trace is the method that called debug, since index 0 is
			// debug itself.
			logger.log(level, getLocationField(level, new Exception().getStackTrace()[1]) + message);
		}
	}

	public static void debug(JeusLogger logger, final Level level, final String message, final Throwable t) {
		if (logger.isLoggable(level)) {
			logger.log(level, getLocationField(level, new Exception().getStackTrace()[1]) + message, t);
		}
	}

	private static String getLocationField(Level level, StackTraceElement s) {
		StringBuffer buffer = new StringBuffer();

		buffer.append('[');
		// FINER and FINEST keep the fully qualified class name, while other levels drop the
		// package. For example, a.b.Foo becomes Foo, giving [Foo.bar()].
		if (level.equals(Level.FINER) || level.equals(Level.FINEST)) {
			buffer.append(s.getClassName()).append(".");
		} else {
			String name = s.getClassName();
			int i = name.lastIndexOf('.');
			if (i > 0)
				name = name.substring(i + 1);
			buffer.append(name).append(".");
		}

		buffer.append(s.getMethodName()).append("()");
		if (level.equals(Level.FINEST)) {
			buffer.append('(').append(s.getFileName()).append(':').append(s.getLineNumber()).append(')');
		}
		buffer.append(']');
		return buffer.toString();
	}

	public static JeusLogger getLogger(Class cls) {
		return (JeusLogger) JeusLogger.getLogger(cls.getName());
	}

	public static JeusLogger getLogger(String clsName) {
		return (JeusLogger) JeusLogger.getLogger(clsName);
	}

}
