/*
 * Decodes a phone response under a chunk type chosen at construction, so one parser class can
 * serve several tags. It reads an unsigned byte result, then the SMS channel and the codes as
 * UTF-8 strings with 2-byte length prefixes.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;

public class PhoneChunkParser implements ChunkParser {
	/**
	 * Stamped on every chunk this parser returns.
	 */
	int chunkType;

	public PhoneChunkParser(int chunkType) {
		this.chunkType = chunkType;
	}

	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		PhoneChunk chunk = new PhoneChunk(chunkType);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readU8();
		chunk.smschannel = reader.readUTF8AsStringWithLength(2);
		chunk.codes = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}
}
