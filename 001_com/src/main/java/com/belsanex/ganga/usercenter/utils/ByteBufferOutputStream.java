/*
 * Adapts a java.nio ByteBuffer to the OutputStream API so that stream writers can fill it
 * directly. Each write puts bytes at the buffer's current position and advances it.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * An output stream which writes into a given byte buffer.
 * 
 */
public class ByteBufferOutputStream extends OutputStream {
	
	 private ByteBuffer buffer;
	
	/**
	 * Create a ByteBufferOutputStream writing into the given buffer.
	 */
	public ByteBufferOutputStream(ByteBuffer bf) {
		this.buffer = bf;
	}

	

	/**
	 * Write a single byte.
	 * @param oneByte
	 */
	@Override
	public void write(int oneByte) throws IOException {
		// Only the low 8 bits of oneByte are kept. A full buffer throws BufferOverflowException,
		// not IOException.
		buffer.put((byte)oneByte);
	}

	/**
	 * Copy {@code data} content into the byte buffer.	
	 * @param data
	 */
	@Override
	public void write(byte[] data) throws IOException {
		buffer.put(data);
	}

	/**
	 * Copy {@code length} length of bytes starting with {@code offset} of
	 * {@code data}.
	 * @param data
	 * @param offset
	 * @param length
	 */
	public void write(byte[] data, int offset, int length) throws IOException {
		buffer.put(data, offset, length);
	}


	/**
	 * Closing does nothing, so the buffer stays usable after the stream is closed.
	 */
	@Override
	public void close() {
		//do nothing
	}
	
}
