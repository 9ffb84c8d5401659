/*
 * Decoded logout response holding only a result code.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class LogoutRespChunk extends Chunk {
	public LogoutRespChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
}
