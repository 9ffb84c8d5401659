/*
 * Adapts a PacketWriter to the OutputStream API, as ByteBufferOutputStream does for a ByteBuffer:
 * every byte written is appended to the writer.
 */
package com.belsanex.ganga.usercenter.utils;

import java.io.OutputStream;

public class PacketWriterOutputStream extends OutputStream {
	private final PacketWriter writer;

	public PacketWriterOutputStream(PacketWriter writer) {
		this.writer = writer;
	}

	@Override
	public void write(int oneByte) {
		writer.writeU8(oneByte);
	}

	@Override
	public void write(byte[] data, int offset, int length) {
		writer.write(data, offset, length);
	}

	/**
	 * Closing does nothing, so the writer keeps what it got and takes more on a retry.
	 */
	@Override
	public void close() {
	}
}
