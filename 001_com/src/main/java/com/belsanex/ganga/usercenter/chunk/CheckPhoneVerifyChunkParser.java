/*
 * Decodes a PHONE_FORGET_PASSWORD_CHECK_RESP chunk: an unsigned byte result, then a message and a
 * code, each UTF-8 with a 2-byte length prefix.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class CheckPhoneVerifyChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		// The chunk type is fixed here, whatever tag led the caller to this parser.
		CheckPhoneVerifyChunk chunk = new CheckPhoneVerifyChunk(
				UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readU8();
		chunk.msg = reader.readUTF8AsStringWithLength(2);
		chunk.code = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}
}
