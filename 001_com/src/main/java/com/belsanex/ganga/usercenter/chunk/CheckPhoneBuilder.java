/*
 * Encodes one string, passed as codes, as UTF-8 with a 2-byte length prefix under a tag the caller
 * supplies.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class CheckPhoneBuilder extends PacketWriterChunkBuilder {
	public CheckPhoneBuilder(int chunkTag, String codes) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(codes, 2);
	}
}
