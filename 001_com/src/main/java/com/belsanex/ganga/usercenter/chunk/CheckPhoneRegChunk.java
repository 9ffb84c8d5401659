/*
 * Decoded phone-registration check response: result code, message, phone number, user name and
 * password.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class CheckPhoneRegChunk extends Chunk {

	public CheckPhoneRegChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String msg;
	public String phonenum;
	public String username;
	public String password;
}
