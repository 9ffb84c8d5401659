/*
 * Splits a packet into typed chunks and hands each one to the ChunkParser registered for its type.
 * The layout read is a 32-bit magic, a 16-bit chunk count, then for each chunk a 16-bit type, a
 * 32-bit length and that many body bytes. Register parsers with addChunkParser before calling
 * parse; chunks without a parser are skipped and only counted.
 */
package com.belsanex.ganga.usercenter.protocol;

import android.util.SparseArray;

import com.belsanex.ganga.usercenter.utils.PacketReader;

import org.apache.http.ProtocolException;

public class ProtocolParser {
	public static final int PROTOCOL_MAGIC = 0x8915;

	private SparseArray<ChunkParser> parsers = new SparseArray<ChunkParser>();

	public void addChunkParser(int aChunkType, ChunkParser aParser) {
		parsers.put(aChunkType, aParser);
	}

	public void removeChunkParser(int aChunkType) {
		parsers.remove(aChunkType);
	}

	public SparseArray<ChunkParser> getParsers() {
		return parsers;
	}

	public ProtocolData parse(byte[] aRawData) throws ProtocolException {
		return parse(aRawData, 0, aRawData.length);
	}

	public ProtocolData parse(byte[] aRawData, int aOffset, int aLength)
			throws ProtocolException {
		ProtocolData pd = new ProtocolData();
		PacketReader rd = new PacketReader(aRawData, aOffset, aLength);

		int magic = rd.readI32();

		// Any other leading value aborts with code BM before anything else is read.
		if (magic != PROTOCOL_MAGIC) {
			throw new ProtocolException("BM");
		}

		int chunkCount = rd.readI16();

		// A coarse bound: each chunk needs at least one remaining byte, so a count larger than the
		// bytes left cannot be valid.
		if (rd.isBad() || (chunkCount > rd.remain())) {
			throw new ProtocolException("BP");
		}

		int unknownChunkCount = 0;
		for (int i = 0; i < chunkCount; i++) {
			int type = rd.readI16();
			int length = rd.readI32();
			// Stops on a truncated chunk header or a body longer than the bytes left.
			if (rd.isBad() || (length > rd.remain())) {
				throw new ProtocolException("BP");
			}

			ChunkParser cp = parsers.get(type);

			// For example, a packet of two chunks where only one type is registered yields one
			// chunk and an unknown count of 1.
			if (cp == null) {
				// unknown type
				unknownChunkCount++;
			} else {
                try {
                    // The chunk parser reads the raw array from the reader's position without
                    // moving the reader, so the skip below is what advances past the body.
                    Chunk chunk = cp.parse(aRawData, rd.getPos(), length);
                    pd.add(chunk);
                } catch (BadChunkFormatException e) {
                    // Wraps the chunk failure with code BC and keeps it as the cause.
                    throw new ProtocolException("BC", e);
                }
			}
			rd.skip(length);
		}

		pd.setUnknownChunkCount(unknownChunkCount);

		return pd;

	}
}
