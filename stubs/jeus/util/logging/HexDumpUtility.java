/*
 * Stand-in for the JEUS server's dump utility: bytes as ASCII text.
 */
package jeus.util.logging;

public final class HexDumpUtility {
	private HexDumpUtility() {
	}

	/** printable ASCII bytes as they are, every other byte as '.' */
	public static String getAsciiDump(byte[] data, int offset, int length) {
		StringBuilder buffer = new StringBuilder(length);
		for (int i = offset; i < offset + length; i++) {
			int b = data[i] & 0xff;
			buffer.append(b >= 0x20 && b < 0x7f ? (char) b : '.');
		}
		return buffer.toString();
	}
}
