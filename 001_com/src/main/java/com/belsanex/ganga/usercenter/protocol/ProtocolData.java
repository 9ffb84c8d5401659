/*
 * Holds the chunks parsed from one packet, both in arrival order and indexed by type, plus a count
 * of chunks that had no registered parser. ProtocolParser fills it, and callers look chunks up by
 * type.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.List;

public class ProtocolData {
	List<Chunk> iChunks = new LinkedList<Chunk>();
	SparseArray<Chunk> typeChunkMap = new SparseArray<Chunk>();
	int iUnknownChunkCount;

	public void setUnknownChunkCount(int aChunkCount) {
		iUnknownChunkCount = aChunkCount;
	}

	public int getUnknownChunkCount() {
		return iUnknownChunkCount;
	}

	/**
	 * The list keeps every chunk, but the map keeps only the last chunk of each type, so with
	 * duplicate types get returns the later one.
	 */
	public void add(Chunk aChunk) {
		iChunks.add(aChunk);
		typeChunkMap.put(aChunk.getType(), aChunk);
	}

	/**
	 * Returns null when no chunk of that type was added.
	 */
	public Chunk get(int aChunkType) {
		return typeChunkMap.get(aChunkType);
	}

	public List<Chunk> getChunks() {
		return iChunks;
	}
}
