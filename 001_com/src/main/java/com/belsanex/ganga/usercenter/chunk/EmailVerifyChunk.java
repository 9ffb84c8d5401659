/*
 * Decoded email verification-code response: result code and an interval time value.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class EmailVerifyChunk extends Chunk {
	public EmailVerifyChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public int intervalTime;
}
