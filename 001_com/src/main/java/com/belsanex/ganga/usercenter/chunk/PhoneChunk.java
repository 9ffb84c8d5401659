/*
 * Decoded phone response: result code, an SMS channel string and a codes string.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class PhoneChunk extends Chunk {
	public PhoneChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String smschannel;
	public String codes;
}
