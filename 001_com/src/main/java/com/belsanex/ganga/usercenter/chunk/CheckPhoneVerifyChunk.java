/*
 * Decoded forgot-password phone check response: result code, message and a code string.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class CheckPhoneVerifyChunk extends Chunk {
	public CheckPhoneVerifyChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String msg;
	public String code;
}
