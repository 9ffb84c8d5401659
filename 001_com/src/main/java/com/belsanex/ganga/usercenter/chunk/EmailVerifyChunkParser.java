/*
 * Decodes an EMAIL_VERIF_CODE_RESP chunk from two unsigned bytes: the result first, then the
 * interval time.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class EmailVerifyChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		EmailVerifyChunk chunk = new EmailVerifyChunk(
				UserSysProtocol.EMAIL_VERIF_CODE_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readU8();
		// Read as one unsigned byte, so intervalTime always falls between 0 and 255.
		chunk.intervalTime = reader.readU8();
		return chunk;
	}
}
