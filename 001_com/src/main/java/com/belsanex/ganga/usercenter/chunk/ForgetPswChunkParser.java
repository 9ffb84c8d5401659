/*
 * Decodes a FORGET_PASSWORD_RESP chunk whose body is a single result byte.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class ForgetPswChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		ForgetPswChunk chunk = new ForgetPswChunk(
				UserSysProtocol.FORGET_PASSWORD_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		// Read signed, unlike the unsigned result bytes in the phone and email parsers, so a byte
		// value of 255 comes back as -1.
		chunk.result = reader.readI8();
		return chunk;
	}
}
