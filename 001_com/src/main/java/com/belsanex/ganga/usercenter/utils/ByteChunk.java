/*
 * A Chunk whose body is kept as raw bytes in a PacketWriter, filled by ByteChunkParser.
 */
package com.belsanex.ganga.usercenter.utils;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class ByteChunk extends Chunk {
	public PacketWriter w; 
	public ByteChunk(int aChunkType) {
		super(aChunkType);
	}
}
