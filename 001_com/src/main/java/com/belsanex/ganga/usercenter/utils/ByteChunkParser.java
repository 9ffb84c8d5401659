/*
 * A ChunkParser for any chunk type whose body is kept uninterpreted: it writes the given slice
 * into a new PacketWriter on a ByteChunk tagged with the type set at construction.
 */
package com.belsanex.ganga.usercenter.utils;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;

public class ByteChunkParser implements ChunkParser {
	private int type;
	public ByteChunkParser(int aType) {
		type = aType;
	}
	public Chunk parse(byte[] aRawData, int aOffset, int aLength)
			throws BadChunkFormatException {
		ByteChunk ch = new ByteChunk(type);
		ch.w = new PacketWriter();
		// No format errors are reported; any byte range is accepted as it is.
		ch.w.write(aRawData, aOffset, aLength);
		return ch;
	}
}
