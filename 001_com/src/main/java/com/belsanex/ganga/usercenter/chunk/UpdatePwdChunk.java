/*
 * Decoded password-update response holding only a result code.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class UpdatePwdChunk extends Chunk {

	public UpdatePwdChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
}
