/*
 * Encodes the id returned by UserInfo.getUUId as a single UTF-8 string with a 2-byte length prefix
 * under the caller's tag. All bytes are written in the constructor, and buildContent adds nothing.
 */
package com.belsanex.ganga.usercenter.chunk;

import android.content.Context;

import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class UUidChunkBuilder extends PacketWriterChunkBuilder {

	public UUidChunkBuilder(Context context, int chunkTag) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(UserInfo.getUUId(), 2);
	}

	@Override
	public void buildContent() {
	}

}
