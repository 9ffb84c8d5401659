/*
 * Encodes device details from DeviceInfo while the chunk is being constructed. The app id, IMEI,
 * IMSI, package name, model and MAC address go first as UTF-8 strings with 2-byte length prefixes.
 * Then come a 64-bit id from getS3AUserId and the SDK id string. Both constructors write the same
 * fields in the same order and differ only in the tag.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.info.DeviceInfo;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;

public class DeviceInfoChunkBuilder extends PacketWriterChunkBuilder {
	/**
	 * Default tag used by the no-argument constructor.
	 */
	private static final int TAG = UserSysProtocol.DEVICE_INFO;
	public DeviceInfoChunkBuilder(int tag) {
		super(tag);
		PacketWriter pw = this.getPacketWriter();		
		pw.writeUTF8WithLength(DeviceInfo.getAppId(), 2);		
		pw.writeUTF8WithLength(DeviceInfo.getIMEI(), 2);		//设备
		pw.writeUTF8WithLength(DeviceInfo.getIMSI(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getPackageName(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getModel(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getMacAddress(), 2);
		// This is the only fixed-width field, eight bytes, and it sits between two strings. A
		// reader must take it at exactly this position or every later field misaligns.
		pw.writeU64(DeviceInfo.getS3AUserId());
		pw.writeUTF8WithLength(DeviceInfo.getSdkId(), 2);
	}
	public DeviceInfoChunkBuilder() {
		super(TAG);
		PacketWriter pw = this.getPacketWriter();		
		
		pw.writeUTF8WithLength(DeviceInfo.getAppId(), 2);		
		pw.writeUTF8WithLength(DeviceInfo.getIMEI(), 2);		//设备
		pw.writeUTF8WithLength(DeviceInfo.getIMSI(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getPackageName(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getModel(), 2);
		pw.writeUTF8WithLength(DeviceInfo.getMacAddress(), 2);
		pw.writeU64(DeviceInfo.getS3AUserId());
		pw.writeUTF8WithLength(DeviceInfo.getSdkId(), 2);
	}
	/**
	 * Empty because the constructors have already written the whole payload.
	 */
	public void buildContent() {
	}

}
