/*
 * Decoded bind-state response: result code, bind state, and the bound email and phone number.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class GetBindStateChunk extends Chunk {
	public GetBindStateChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public int bindState;
	public String email;
	public String phoneNum;
}
