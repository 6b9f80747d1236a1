/*
 * Stand-in for the JEUS server's operating system check.
 */
package jeus.util;

public final class OS {
	private OS() {
	}

	public static boolean isWindows() {
		return System.getProperty("os.name", "").startsWith("Windows");
	}
}
