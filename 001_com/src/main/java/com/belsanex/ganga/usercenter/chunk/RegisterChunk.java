/*
 * Decoded registration response holding only a result code.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class RegisterChunk extends Chunk {
	public RegisterChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
}
