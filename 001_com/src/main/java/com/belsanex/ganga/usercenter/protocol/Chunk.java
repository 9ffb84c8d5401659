/*
 * Base value for one parsed protocol chunk, carrying only its numeric type.
 */
package com.belsanex.ganga.usercenter.protocol;

public class Chunk {
	int chunkType;
	
	public Chunk(int aChunkType) {
		chunkType = aChunkType;
	}
	public int getType(){
		return chunkType;
	}
}
