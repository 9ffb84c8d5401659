/*
 * Contract for turning a byte range of a packet into a Chunk, failing with
 * BadChunkFormatException.
 */
package com.belsanex.ganga.usercenter.protocol;

// an adapter to parse chunk
public interface ChunkParser {
	public Chunk parse(byte[] data, int pos, int len) throws BadChunkFormatException;
	
}
