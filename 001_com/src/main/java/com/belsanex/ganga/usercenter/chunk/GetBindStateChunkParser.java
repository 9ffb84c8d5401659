/*
 * Decodes a GET_BIND_STATE_RESP chunk: the result and bind state as unsigned bytes, then two UTF-8
 * strings with 2-byte length prefixes.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class GetBindStateChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		GetBindStateChunk chunk = new GetBindStateChunk(
				UserSysProtocol.GET_BIND_STATE_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readU8();
		chunk.bindState = reader.readU8();
		// On the wire the phone number comes before the email, which is the reverse of the field
		// order declared in GetBindStateChunk.
		chunk.phoneNum = reader.readUTF8AsStringWithLength(2);
		chunk.email = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}
}
