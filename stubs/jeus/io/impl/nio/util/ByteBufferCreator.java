/*
 * Stand-in for the JEUS server's NIO utility that allocates buffers.
 */
package jeus.io.impl.nio.util;

import java.nio.ByteBuffer;

public final class ByteBufferCreator {
	private ByteBufferCreator() {
	}

	public static ByteBuffer allocateByteBuffer(boolean direct, int size) {
		return direct ? ByteBuffer.allocateDirect(size) : ByteBuffer.allocate(size);
	}
}
