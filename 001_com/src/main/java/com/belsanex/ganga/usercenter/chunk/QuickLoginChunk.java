/*
 * Decoded quick-registration response: result code plus the returned user name and password.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class QuickLoginChunk extends Chunk {
	public QuickLoginChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String userName;
	public String password;
}
