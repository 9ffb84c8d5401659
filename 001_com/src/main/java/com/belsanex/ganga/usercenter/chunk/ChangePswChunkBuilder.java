/*
 * Encodes a password-change request under the caller's tag: the original password, then the new
 * one, each as length-prefixed UTF-8. Both are written as passed, with no MD5 step.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class ChangePswChunkBuilder extends PacketWriterChunkBuilder {
	public ChangePswChunkBuilder(int chunkTag, String oriPsw, String newPsw) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(oriPsw, 2);
		pw.writeUTF8WithLength(newPsw, 2);
	}
}
