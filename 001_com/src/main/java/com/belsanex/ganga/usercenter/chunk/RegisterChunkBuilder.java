/*
 * Encodes a registration request from RegisterInfo. The phone number, email, user name and MD5
 * digest of the password are written as UTF-8 with 2-byte length prefixes, then the registration
 * type as an unsigned 16-bit value.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.info.RegisterInfo;
import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class RegisterChunkBuilder extends PacketWriterChunkBuilder {
	public RegisterChunkBuilder(int chunkTag, RegisterInfo info) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();		
		pw.writeUTF8WithLength(info.phbNum, 2);
		pw.writeUTF8WithLength(info.email, 2);
		pw.writeUTF8WithLength(info.userName, 2);
		// Only the digest is sent, which matches how the login builder encodes passwords.
		pw.writeUTF8WithLength(MD5Util.MD5(info.password), 2);
		pw.writeU16(info.regType);
	}
	/**
	 * Empty because the constructor writes all the fields.
	 */
	public void buildContent() {
	}

}
