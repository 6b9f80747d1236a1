/*
 * Stand-in for the JEUS server's NIO utility: an InputStream that reads the
 * remaining bytes of a ByteBuffer.
 */
package jeus.io.impl.nio.util;

import java.io.InputStream;
import java.nio.ByteBuffer;

public class ByteBufferInputStream extends InputStream {
	private final ByteBuffer buffer;

	public ByteBufferInputStream(ByteBuffer buffer) {
		this.buffer = buffer;
	}

	@Override
	public int read() {
		return buffer.hasRemaining() ? buffer.get() & 0xff : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) {
		if (len == 0) {
			return 0;
		}
		if (!buffer.hasRemaining()) {
			return -1;
		}
		int n = Math.min(len, buffer.remaining());
		buffer.get(b, off, n);
		return n;
	}

	@Override
	public int available() {
		return buffer.remaining();
	}
}
