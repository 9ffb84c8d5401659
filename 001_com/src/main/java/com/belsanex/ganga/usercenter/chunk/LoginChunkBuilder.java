/*
 * Encodes a login request: the account name, then the MD5 digest of the password from MD5Util.
 * Both are written as UTF-8 with a 2-byte length prefix, so the plain password is never written.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class LoginChunkBuilder extends PacketWriterChunkBuilder {
	public LoginChunkBuilder(int chunkTag, String accountName, String password) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(accountName, 2);
		pw.writeUTF8WithLength(MD5Util.MD5(password), 2);
	}
}
