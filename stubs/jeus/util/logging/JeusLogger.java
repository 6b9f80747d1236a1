/*
 * Stand-in for the JEUS server's logger. A java.util.logging Logger that logs,
 * for a message id, the text that ErrorMsgManager registered for it, formatted
 * with its parameters.
 */
package jeus.util.logging;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import jeus.util.ErrorMsgManager;

public class JeusLogger extends Logger {

	protected JeusLogger(String name) {
		super(name, null);
	}

	public static synchronized JeusLogger getLogger(String name) {
		LogManager manager = LogManager.getLogManager();
		Logger logger = manager.getLogger(name);
		if (logger == null) {
			logger = new JeusLogger(name);
			manager.addLogger(logger);
		}
		return (JeusLogger) logger;
	}

	public void log(Level level, int messageId) {
		log(level, messageId, (Object[]) null, null);
	}

	public void log(Level level, int messageId, Object param) {
		log(level, messageId, new Object[] { param }, null);
	}

	public void log(Level level, int messageId, Object[] params) {
		log(level, messageId, params, null);
	}

	public void log(Level level, int messageId, Throwable thrown) {
		log(level, messageId, (Object[]) null, thrown);
	}

	public void log(Level level, int messageId, Object param, Throwable thrown) {
		log(level, messageId, new Object[] { param }, thrown);
	}

	public void log(Level level, int messageId, Object[] params, Throwable thrown) {
		if (isLoggable(level)) {
			String text = ErrorMsgManager.getMessage(messageId);
			// quotes in the texts are literal, not MessageFormat's escapes
			log(level, params == null ? text : MessageFormat.format(text.replace("'", "''"), params), thrown);
		}
	}

	public void debug(String message, Throwable thrown) {
		log(Level.FINE, message, thrown);
	}
}
