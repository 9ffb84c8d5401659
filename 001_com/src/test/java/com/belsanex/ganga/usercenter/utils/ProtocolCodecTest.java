/*
 * Builds a packet holding a login request chunk and a login answer chunk, passes it through
 * ChunkArrayHelper.encode and decode with Utils.SYNCHROKEY, and parses the result with a
 * ProtocolParser that has one chunk parser for each type. The request chunk is kept as raw bytes
 * and read back by hand, while the answer goes through LoginRespChunkParser. Every checked field
 * must equal what was written. A copy one byte short must make parse throw ProtocolException.
 */
package com.belsanex.ganga.usercenter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belsanex.ganga.usercenter.chunk.LoginChunkBuilder;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunk;
import com.belsanex.ganga.usercenter.chunk.LoginRespChunkParser;
import com.belsanex.ganga.usercenter.protocol.ProtocolData;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;

import org.apache.http.ProtocolException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ProtocolCodecTest {
	private static final int LOGIN_REQ = UserSysProtocol.LOGIN_REQ;
	private static final int LOGIN_RESP = UserSysProtocol.LOGIN_RESP;

	/** A login request followed by a login answer, encrypted and decrypted as they travel. */
	private static byte[] packet() {
		// The answer's fields must be written in the order LoginRespChunkParser reads them, or the
		// values checked below land in the wrong fields. The leading 0 and the 1 before the age
		// are written but never checked.
		PacketWriter answer = new PacketWriter();
		answer.writeI8(0);
		answer.writeUTF8WithLength("session-1", 2);
		answer.writeU64(42L);
		answer.writeUTF8WithLength("玩家", 2);
		answer.writeU16(3);
		answer.writeI8(1);
		answer.writeI8(30);
		answer.writeUTF8WithLength("player01", 2);
		// A null string is written here, and it reads back as an empty thirdUserName.
		answer.writeUTF8WithLength(null, 2);
		ProtocolRequestBuilder builder = new ProtocolRequestBuilder();
		builder.addChunk(new LoginChunkBuilder(LOGIN_REQ, "player01", "secret1"));
		builder.addChunk(new ByteChunkBuilder(LOGIN_RESP, answer));
		// The parser only ever sees what decode returns, so the encryption round trip is part of
		// what is tested.
		byte[] encoded = ChunkArrayHelper.encode(builder.toByteArray(), Utils.SYNCHROKEY);
		return ChunkArrayHelper.decode(encoded, Utils.SYNCHROKEY);
	}

	private static ProtocolParser parser() {
		ProtocolParser parser = new ProtocolParser();
		// A plain ByteChunkParser keeps the request's bytes raw, so they can be read back field by
		// field with IPR.
		parser.addChunkParser(LOGIN_REQ, new ByteChunkParser(LOGIN_REQ));
		parser.addChunkParser(LOGIN_RESP, new LoginRespChunkParser());
		return parser;
	}

	@Test
	public void encodedRequestParsesBackIntoItsChunks() throws Exception {
		byte[] packet = packet();
		// The first eight bytes are pinned to exact values, so any change in how the packet starts
		// fails here, before parsing.
		assertArrayEquals(new byte[] {0, 0, (byte) 0x89, 0x15, 0, 2, 0, 0x12}, Arrays.copyOf(packet, 8));

		ProtocolData data = parser().parse(packet);

		IPR request = new IPR(((ByteChunk) data.get(LOGIN_REQ)).w.toByteArray());
		assertEquals("player01", request.readUTF8AsStringWithLength(2));
		// The password is not read back as typed; this fixed string is what LoginChunkBuilder
		// writes for secret1.
		assertEquals("e52d98c459819a11775936d8dfbb7929", request.readUTF8AsStringWithLength(2));
		// Nothing may follow the two strings in the request chunk.
		assertEquals(0, request.remain());
		LoginRespChunk login = (LoginRespChunk) data.get(LOGIN_RESP);
		assertEquals("session-1", login.sessionId);
		assertEquals(42L, login.userId);
		assertEquals("玩家", login.nickName);
		assertEquals(3, login.regState);
		assertEquals(30, login.age);
		assertEquals("player01", login.userName);
		assertEquals("", login.thirdUserName);
		// Both chunk types had a parser registered, so none is counted as unknown.
		assertEquals(0, data.getUnknownChunkCount());
	}

	@Test
	public void truncatedPacketIsRejected() {
		byte[] packet = packet();
		try {
			// Only the final byte is removed, so everything before it is an exact prefix of a
			// valid packet.
			parser().parse(Arrays.copyOf(packet, packet.length - 1));
			fail("a packet one byte short was accepted");
		} catch (ProtocolException e) {
			assertEquals("BP", e.getMessage());
		}
	}
}
