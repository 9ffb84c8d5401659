/*
 * Decodes a QUICK_REG_RESP chunk into a QuickLoginChunk. It reads a signed byte result, then the
 * user name and the password, each UTF-8 with a 2-byte length prefix.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class QuickLoginChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		QuickLoginChunk chunk = new QuickLoginChunk(
				UserSysProtocol.QUICK_REG_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readI8();
		chunk.userName = reader.readUTF8AsStringWithLength(2);
		chunk.password = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}
}
