/*
 * Encodes a find-password request: the account name as UTF-8 with a 2-byte length prefix, followed
 * by the operation type as a single signed byte.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class FindPswChunkBuilder extends PacketWriterChunkBuilder{
	public FindPswChunkBuilder(int chunkTag, String accountName, int opertateType) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(accountName, 2);
		pw.writeI8(opertateType);
	}
}
