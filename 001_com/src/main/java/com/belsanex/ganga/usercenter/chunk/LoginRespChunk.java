/*
 * Decoded login response: result code, session id and user id, plus profile details such as
 * nickname, registration state, sex, age, user name and third-party user name.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class LoginRespChunk extends Chunk {
	public LoginRespChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String sessionId;
	public long userId;
	public String nickName;
	public int regState;
	public int sex;
	public int age;
	public String userName;
	public String thirdUserName;
}
