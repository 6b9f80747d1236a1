/*
 * An OutputStream that writes into a heap ByteBuffer and grows it when a write would overflow,
 * copying into a larger buffer with PADDING spare bytes. The buffer from getByteBuffer stays in
 * write mode, with its position just past the written data.
 */
package jeus.store.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public class HeapByteBufferOutputStream extends OutputStream {
	private ByteBuffer buffer;

	// extra bytes added on each reallocation
	private int PADDING = 200;

	public HeapByteBufferOutputStream(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
	}

	public void reset() {
		this.buffer.clear();
	}

	public ByteBuffer getByteBuffer() {
		return buffer;
	}

	public ByteBuffer setByteBuffer(int startingSize) {
		buffer = ByteBuffer.allocate(startingSize);
		return buffer;
	}

	public void write(int b) throws IOException {
		if (!this.buffer.hasRemaining()) {
			realloc(this.buffer.limit() + PADDING);
		}
		this.buffer.put((byte) b);
	}

	public void write(byte[] b) {
		if (this.buffer.remaining() < b.length) {
			// Example: with limit 100 and 10 bytes remaining, writing 30 bytes reallocates to 100
			// + 20 + 200 = 320.
			realloc(this.buffer.limit() + (b.length - this.buffer.remaining()) + PADDING);
		}
		this.buffer.put(b);
	}

	public void write(byte b[], int off, int len) {
		if (this.buffer.remaining() < len) {
			realloc(this.buffer.limit() + (len - this.buffer.remaining()) + PADDING);
		}
		this.buffer.put(b, off, len);

	}

	public void realloc(int newSize) {
		ByteBuffer newBuffer = ByteBuffer.allocate(newSize);

		// flip sets the limit to the written position, so only written bytes are copied and the
		// new buffer's position ends right after them.
		this.buffer.flip();
		newBuffer.put(this.buffer);
		this.buffer = newBuffer;
	}

	public void close() {
		this.buffer = null;
	}

}
