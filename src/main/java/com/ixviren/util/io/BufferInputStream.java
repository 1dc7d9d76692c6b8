/*
 * Adapts a ByteBuffer to the InputStream API. Every read consumes bytes from the buffer's position
 * up to its limit, so the buffer's position is the state that all read calls share.
 */
package com.ixviren.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferInputStream extends InputStream {
	private ByteBuffer buf;

	public BufferInputStream(ByteBuffer buf) {
		this.buf = buf;
	}

	@Override
	public void close() throws IOException {
		((Buffer) buf).clear();
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int readCount = -1;
		if (buf.hasRemaining()) {
			// Copies at most what remains. For example, with 3 bytes left and length 8 it reads 3,
			// and the next call returns -1.
			readCount = Math.min(buf.remaining(), length);
			buf.get(buffer, offset, readCount);
		}
		return readCount;
	}

	@Override
	public int read() throws IOException {
		return buf.hasRemaining() ? (buf.get() & 0xff) : -1;
	}

	@Override
	public int available() throws IOException {
		return buf.remaining();
	}
}
