/*
 * Decodes a LOGIN_RESP chunk in a fixed order. It reads a signed byte result, the session id
 * string, a 64-bit user id and the nickname. Then come a 16-bit registration state, sex and age as
 * signed bytes, and finally the user name and third-party user name strings.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.BadChunkFormatException;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ChunkParser;
import com.belsanex.ganga.usercenter.utils.PacketReader;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class LoginRespChunkParser implements ChunkParser {
	@Override
	public Chunk parse(byte[] data, int pos, int len)
			throws BadChunkFormatException {
		LoginRespChunk chunk = new LoginRespChunk(UserSysProtocol.LOGIN_RESP);
		PacketReader reader = new PacketReader(data, pos, len);
		chunk.result = reader.readI8();
		chunk.sessionId = reader.readUTF8AsStringWithLength(2);
		chunk.userId = reader.readU64();
		chunk.nickName = reader.readUTF8AsStringWithLength(2);
		chunk.regState = reader.readU16();// 注册状态
		// Sex and age are one signed byte each, so a value of 200 sent on the wire arrives as -56.
		chunk.sex = reader.readI8();
		chunk.age = reader.readI8();
		chunk.userName = reader.readUTF8AsStringWithLength(2);
		chunk.thirdUserName = reader.readUTF8AsStringWithLength(2);
		return chunk;
	}

}
