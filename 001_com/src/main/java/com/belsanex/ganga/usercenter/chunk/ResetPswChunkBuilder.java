/*
 * Encodes a password reset under the caller's tag. It writes the name, the verification code and
 * the MD5 digest of the new password, each as UTF-8 with a 2-byte length prefix.
 */
package com.belsanex.ganga.usercenter.chunk;

import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.PacketWriterChunkBuilder;

public class ResetPswChunkBuilder extends PacketWriterChunkBuilder {
	public ResetPswChunkBuilder(int chunkTag, String name, String verifyCode,
			String psw) {
		super(chunkTag);
		PacketWriter pw = this.getPacketWriter();
		pw.writeUTF8WithLength(name, 2);
		pw.writeUTF8WithLength(verifyCode, 2);
		// The new password is hashed the same way as in the login and registration builders, so
		// later logins compare like with like.
		pw.writeUTF8WithLength(MD5Util.MD5(psw), 2);
	}
}
