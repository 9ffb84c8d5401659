/*
 * Builds a chunk of the given type whose body is the content of an existing PacketWriter, written
 * once in the constructor.
 */
package com.belsanex.ganga.usercenter.utils;

public class ByteChunkBuilder extends PacketWriterChunkBuilder {
	public ByteChunkBuilder(int aChunkType, PacketWriter aRawData) {
		super(aChunkType);
		PacketWriter pw = getPacketWriter();
		pw.write(aRawData.toByteArray());
	}
	/**
	 * Nothing to add, because the constructor already wrote the whole body.
	 */
	public void buildContent() {
		// do nothing
	}
}
