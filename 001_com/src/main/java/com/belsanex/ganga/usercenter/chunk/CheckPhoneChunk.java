/*
 * Holds a decoded response made of a numeric result code and a message string.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.protocol.Chunk;

public class CheckPhoneChunk extends Chunk {
	public CheckPhoneChunk(int chunkType) {
		super(chunkType);
	}

	public int result;
	public String msg;
}
