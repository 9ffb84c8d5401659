/*
 * Builds the shared base-info chunk while it is being constructed. It writes the app id and the
 * session id, each as UTF-8 with a 2-byte length prefix, and then the user id as an unsigned
 * 64-bit value. The no-argument constructor uses the BASE_INFO tag, and the other one takes the
 * tag from the caller.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.info.UserInfo;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class BaseInfoChunkBuilder extends PacketWriterChunkBuilder {
	private static final int TAG = UserSysProtocol.BASE_INFO;
	public BaseInfoChunkBuilder() {
		super(TAG);
		PacketWriter pw = this.getPacketWriter();		
		
		pw.writeUTF8WithLength(DeviceInfo.getAppId(), 2);
		pw.writeUTF8WithLength(UserInfo.getSessionId(), 2);
		pw.writeU64(UserInfo.getUserId());
	}
	public BaseInfoChunkBuilder(int tag) {
		super(tag);
		PacketWriter pw = this.getPacketWriter();		

		pw.writeUTF8WithLength(DeviceInfo.getAppId(), 2);
		pw.writeUTF8WithLength(UserInfo.getSessionId(), 2);
		pw.writeU64(UserInfo.getUserId());
	}
	/**
	 * Empty because both constructors have already filled the writer.
	 */
	public void buildContent() {
	}
}
