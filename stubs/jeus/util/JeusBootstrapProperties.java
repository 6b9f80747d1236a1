/*
 * Stand-in for the JEUS server's system property holder.
 */
package jeus.util;

public class JeusBootstrapProperties {
	public static final String lineSeparator = System.lineSeparator();

	public static boolean getBooleanSystemProperty(String name, boolean defaultValue) {
		String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}
}
