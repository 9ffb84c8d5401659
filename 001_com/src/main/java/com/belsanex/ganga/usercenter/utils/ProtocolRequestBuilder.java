/*
 * Builds a request packet in the layout that ProtocolParser reads: the 32-bit magic, a 16-bit
 * chunk count, then each chunk as its builder writes it, in the order they were added.
 */
package com.belsanex.ganga.usercenter.utils;

import com.belsanex.ganga.usercenter.protocol.ProtocolParser;

import java.util.ArrayList;
import java.util.List;

public class ProtocolRequestBuilder {
	private final List<ChunkBuilder> chunks = new ArrayList<ChunkBuilder>();

	public void addChunk(ChunkBuilder chunk) {
		chunks.add(chunk);
	}

	public byte[] toByteArray() {
		PacketWriter w = new PacketWriter();
		w.writeI32(ProtocolParser.PROTOCOL_MAGIC);
		w.writeI16(chunks.size());
		for (ChunkBuilder chunk : chunks) {
			chunk.write(w);
		}
		return w.toByteArray();
	}
}
