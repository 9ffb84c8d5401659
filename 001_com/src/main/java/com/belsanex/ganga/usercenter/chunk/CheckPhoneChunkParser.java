/*
 * Decodes a response chunk into a CheckPhoneRegChunk stamped with the chunk type given at
 * construction. It reads an unsigned byte as the result, then a message with a 2-byte length
 * prefix. The phone number, user name and password fields are not read here, so they stay null.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;

public class CheckPhoneChunkParser implements ChunkParser {
	private int chunkType;

	public CheckPhoneChunkParser(int chunkType) {
		this.chunkType = chunkType;
	}

	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		CheckPhoneRegChunk chunk = new CheckPhoneRegChunk(chunkType);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readU8();
		chunk.msg = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}
}
