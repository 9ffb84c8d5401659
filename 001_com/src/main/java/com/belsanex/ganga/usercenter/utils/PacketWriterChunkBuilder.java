/*
 * A ChunkBuilder whose body is its own PacketWriter: subclasses fill getPacketWriter() in their
 * constructors, and write emits the chunk header followed by that body.
 */
package com.belsanex.ganga.usercenter.utils;

public class PacketWriterChunkBuilder extends ChunkBuilder {
	private final PacketWriter body = new PacketWriter();

	public PacketWriterChunkBuilder(int chunkType) {
		super(chunkType);
	}

	protected PacketWriter getPacketWriter() {
		return body;
	}

	@Override
	public void write(PacketWriter w) {
		writeHeader(w, body.getLength());
		w.write(body);
	}
}
