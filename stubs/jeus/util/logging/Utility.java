/*
 * Stand-in for the JEUS server's dump utility: bytes as hexadecimal text.
 */
package jeus.util.logging;

public final class Utility {
	private Utility() {
	}

	public static String getDump(byte[] data) {
		if (data == null) {
			return "null";
		}
		StringBuilder buffer = new StringBuilder(data.length * 2);
		for (byte b : data) {
			buffer.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return buffer.toString();
	}
}
