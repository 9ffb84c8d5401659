/*
 * Decoded forget-password response holding only a result code.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class ForgetPswChunk extends Chunk {
	public ForgetPswChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
}
