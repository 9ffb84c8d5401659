/*
 * Turns a password-update response body into an UpdatePwdChunk tagged with
 * UserSysProtocol.UPDATE_PASSWORD_RESP.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class UpdatePwdChunkParser implements ChunkParser{

	@Override
	public Chunk parse(byte[] data, int off, int len)
			throws BadChunkFormatException {
		UpdatePwdChunk chunk = new UpdatePwdChunk(UserSysProtocol.UPDATE_PASSWORD_RESP);
        PacketReader pr = new PacketReader(data, off, len);

        // Only one signed byte is read, at off; any further bytes within len are ignored.
        chunk.result = pr.readI8();

        return chunk;
	}

}
