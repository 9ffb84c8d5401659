/*
 * Stand-in for the user-system server, which is not available here: a loopback HTTP server that
 * decodes each POSTed packet with the project's own codec (AESUtils through ChunkArrayHelper,
 * ProtocolParser, PacketReader/PacketWriter, ProtocolRequestBuilder) and answers every request
 * kind from its input and its in-memory state: accounts with the MD5 of their password (quick
 * ones per device uuid), sessions, bound e-mail and phone, the SMS and e-mail codes it issued, and
 * the ID numbers given at real-name registration (not the names). Its doors to the outside
 * are the SMS gateway (receiveSms: a phone sent a text to the SMS channel) and the mailbox
 * (lastEmailCode: the code mailed to an address). The service contacts are its own settings.
 */
package standin;

import com.belsanex.ganga.usercenter.info.RegisterInfo;
import com.belsanex.ganga.usercenter.protocol.Chunk;
import com.belsanex.ganga.usercenter.protocol.ProtocolParser;
import com.belsanex.ganga.usercenter.utils.ByteChunk;
import com.belsanex.ganga.usercenter.utils.ByteChunkBuilder;
import com.belsanex.ganga.usercenter.utils.ByteChunkParser;
import com.belsanex.ganga.usercenter.utils.ChunkArrayHelper;
import com.belsanex.ganga.usercenter.utils.CheckIdNumber;
import com.belsanex.ganga.usercenter.utils.IPR;
import com.belsanex.ganga.usercenter.utils.MD5Util;
import com.belsanex.ganga.usercenter.utils.PacketWriter;
import com.belsanex.ganga.usercenter.utils.ProtocolRequestBuilder;
import com.belsanex.ganga.usercenter.utils.UserSysProtocol;
import com.belsanex.ganga.usercenter.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class UserSystemServer implements HttpHandler {
	public final String smsChannel = "10690000";
	public final String servicePhone = "400-800-1234";
	public final String serviceEmail = "service@game.test";
	public final String serviceQQ = "800012345";

	private static final int CODE_PHONE_REG = 0, CODE_RESET = 1, CODE_BIND = 2;

	private static class Account {
		long id;
		String name, md5, nick = "", email = "", phone = "", thirdName = "", idNumber = "";
		int sex, age, regType;

		int bindState() {
			return (email.isEmpty() ? 0 : 2) | (phone.isEmpty() ? 0 : 4);
		}
	}

	/** An SMS code: what it is for, whose it is, and the phone that has sent it back. */
	private static class SmsCode {
		final int kind;
		final Account account;
		String phone;
		boolean verified;

		SmsCode(int kind, Account account) {
			this.kind = kind;
			this.account = account;
		}
	}

	private final HttpServer http;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, Account> quickAccounts = new HashMap<String, Account>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
	private final Map<Account, String> emailCodes = new HashMap<Account, String>();
	private final Map<String, String> mailbox = new HashMap<String, String>();
	private long nextId = 1000;

	private UserSystemServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this);
	}

	/** Starts on a free loopback port. */
	public static UserSystemServer start() throws IOException {
		UserSystemServer server = new UserSystemServer();
		server.http.start();
		return server;
	}

	public String url() {
		return "http://localhost:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public synchronized void addAccount(String name, String password) {
		newAccount(name).md5 = MD5Util.MD5(password);
	}

	/** Binds an e-mail address and a phone number ("" for none) to an account. */
	public synchronized void bind(String name, String email, String phone) {
		Account a = accounts.get(name);
		a.email = email;
		a.phone = phone;
	}

	/** The SMS gateway: a phone sent text to the number to. */
	public synchronized void receiveSms(String fromPhone, String to, String text) {
		SmsCode code = smsCodes.get(text);
		if (smsChannel.equals(to) && code != null) {
			code.phone = fromPhone;
		}
	}

	/** The mailbox: the last code mailed to the address, or null. */
	public synchronized String lastEmailCode(String address) {
		return mailbox.get(address);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try {
			byte[] packet = ChunkArrayHelper.decode(exchange.getRequestBody().readAllBytes(), Utils.SYNCHROKEY);
			reply = ChunkArrayHelper.encode(answer(packet), Utils.SYNCHROKEY);
		} catch (Exception e) {
			status = 400;
			reply = new byte[0];
		}
		exchange.sendResponseHeaders(status, reply.length > 0 ? reply.length : -1);
		OutputStream out = exchange.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized byte[] answer(byte[] packet) throws Exception {
		ProtocolParser parser = new ProtocolParser();
		for (int type = 0; type <= UserSysProtocol.REAL_NAME_REG_RESP; type++) {
			parser.addChunkParser(type, new ByteChunkParser(type));
		}
		Account caller = null;
		Chunk request = null;
		for (Chunk chunk : parser.parse(packet).getChunks()) {
			if (chunk.getType() == UserSysProtocol.BASE_INFO) {
				IPR base = body(chunk);
				base.readUTF8AsStringWithLength(2);
				caller = sessions.get(base.readUTF8AsStringWithLength(2));
			} else if (chunk.getType() != UserSysProtocol.DEVICE_INFO) {
				request = chunk;
			}
		}
		ProtocolRequestBuilder reply = new ProtocolRequestBuilder();
		if (request != null) {
			dispatch(request.getType(), body(request), caller, reply);
		}
		return reply.toByteArray();
	}

	private static IPR body(Chunk chunk) {
		return new IPR(((ByteChunk) chunk).w.toByteArray());
	}

	private static void add(ProtocolRequestBuilder reply, int type, PacketWriter body) {
		reply.addChunk(new ByteChunkBuilder(type, body));
	}

	private static PacketWriter result(int result, String... texts) {
		PacketWriter w = new PacketWriter();
		w.writeU8(result);
		for (String text : texts) {
			w.writeUTF8WithLength(text, 2);
		}
		return w;
	}

	private void dispatch(int type, IPR in, Account caller, ProtocolRequestBuilder reply) throws Exception {
		if (type == UserSysProtocol.LOGIN_REQ) {
			Account a = accounts.get(in.readUTF8AsStringWithLength(2));
			String md5 = in.readUTF8AsStringWithLength(2);
			add(reply, UserSysProtocol.LOGIN_RESP, loginResp(a != null && md5.equals(a.md5) ? a : null));
		} else if (type == UserSysProtocol.AUTO_LOGIN_REQ) {
			long id = in.readU64();
			Account a = sessions.get(in.readUTF8AsStringWithLength(2));
			add(reply, UserSysProtocol.LOGIN_RESP, loginResp(a != null && a.id == id ? a : null));
		} else if (type == UserSysProtocol.THIRD_LOGIN_REQ) {
			thirdLogin(in.readUTF8AsStringWithLength(2), new JSONObject(in.readUTF8AsStringWithLength(2)), reply);
		} else if (type == UserSysProtocol.QUICK_REG_REQ) {
			String uuid = in.readUTF8AsStringWithLength(2);
			Account a = quickAccounts.get(uuid);
			String password = "";
			if (a == null) {
				a = newAccount("YJ" + (1000000 + nextId));
				password = randomDigits(8);
				a.md5 = MD5Util.MD5(password);
				quickAccounts.put(uuid, a);
			}
			PacketWriter w = new PacketWriter();
			w.writeI8(0);
			w.writeUTF8WithLength(a.name, 2);
			w.writeUTF8WithLength(password, 2);
			add(reply, UserSysProtocol.QUICK_REG_RESP, w);
			add(reply, UserSysProtocol.LOGIN_RESP, loginResp(a));
		} else if (type == UserSysProtocol.REG_REQ) {
			register(in, reply);
		} else if (type == UserSysProtocol.PHONE_REG_REQ) {
			add(reply, UserSysProtocol.PHONE_REG_RESP, result(0, smsChannel, issueSmsCode(CODE_PHONE_REG, null)));
		} else if (type == UserSysProtocol.PHONE_REG_CHECK_REQ) {
			checkPhoneRegister(in.readUTF8AsStringWithLength(2), reply);
		} else if (type == UserSysProtocol.GET_BIND_STATE_REQ) {
			Account a = accounts.get(in.readUTF8AsStringWithLength(2));
			PacketWriter w = result(a == null ? 1 : 0);
			if (a != null) {
				w.writeU8(a.bindState());
				w.writeUTF8WithLength(a.phone, 2);
				w.writeUTF8WithLength(a.email, 2);
			}
			add(reply, UserSysProtocol.GET_BIND_STATE_RESP, w);
		} else if (type == UserSysProtocol.PHONE_FORGET_PASSWORD_REQ) {
			Account a = accountByPhone(in.readUTF8AsStringWithLength(2));
			add(reply, UserSysProtocol.PHONE_FORGET_PASSWORD_RESP, a == null ? result(1, "", "")
					: result(0, smsChannel, issueSmsCode(CODE_RESET, a)));
		} else if (type == UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_REQ) {
			String text = in.readUTF8AsStringWithLength(2);
			SmsCode code = smsCode(text, CODE_RESET);
			int result = code == null ? 4 : code.phone == null ? 0 : code.phone.equals(code.account.phone) ? 1 : 3;
			if (result == 1) {
				code.verified = true;
			}
			add(reply, UserSysProtocol.PHONE_FORGET_PASSWORD_CHECK_RESP, result(result, "", text));
		} else if (type == UserSysProtocol.PHONE_UPDATE_PASSWORD_REQ) {
			SmsCode code = smsCode(in.readUTF8AsStringWithLength(2), CODE_RESET);
			String md5 = in.readUTF8AsStringWithLength(2);
			boolean ok = code != null && code.verified;
			if (ok) {
				code.account.md5 = md5;
				smsCodes.values().remove(code);
			}
			add(reply, UserSysProtocol.PHONE_UPDATE_PASSWORD_RESP, result(ok ? 0 : 1));
		} else if (type == UserSysProtocol.EMAIL_VERIF_CODE_REQ) {
			Account a = accounts.get(in.readUTF8AsStringWithLength(2));
			int result = a == null ? 1 : a.email.isEmpty() ? 2 : 0;
			if (result == 0) {
				String code = randomDigits(6);
				emailCodes.put(a, code);
				mailbox.put(a.email, code);
			}
			PacketWriter w = result(result);
			w.writeU8(result == 0 ? 60 : 0);
			add(reply, UserSysProtocol.EMAIL_VERIF_CODE_RESP, w);
		} else if (type == UserSysProtocol.FORGET_PASSWORD_REQ) {
			Account a = accounts.get(in.readUTF8AsStringWithLength(2));
			String code = in.readUTF8AsStringWithLength(2);
			String md5 = in.readUTF8AsStringWithLength(2);
			int result = a == null ? 1 : code.equals(emailCodes.get(a)) ? 0 : 2;
			if (result == 0) {
				a.md5 = md5;
				emailCodes.remove(a);
			}
			add(reply, UserSysProtocol.FORGET_PASSWORD_RESP, result(result));
		} else if (type == UserSysProtocol.GET_GAME_SERVICE_INFO_REQ) {
			add(reply, UserSysProtocol.GET_GAME_SERVICE_INFO_RESP, result(0, servicePhone, serviceEmail, serviceQQ));
		} else if (type == UserSysProtocol.LOGOUT_REQ) {
			PacketWriter w = new PacketWriter();
			w.writeI8(sessions.remove(in.readUTF8AsStringWithLength(2)) != null ? 0 : 1);
			add(reply, UserSysProtocol.LOGOUT_RESP, w);
		} else if (caller == null) {
			add(reply, type + 1, result(1, "not logged in", "", ""));
		} else {
			sessionRequest(type, in, caller, reply);
		}
	}

	/** The requests that need a session in their base-info chunk. */
	private void sessionRequest(int type, IPR in, Account a, ProtocolRequestBuilder reply) {
		if (type == UserSysProtocol.GET_USER_INFO_REQ) {
			PacketWriter w = result(0, a.nick);
			w.writeU8(a.age);
			w.writeU8(a.sex);
			w.writeU16(a.bindState());
			w.writeUTF8WithLength(a.email, 2);
			w.writeUTF8WithLength(a.name, 2);
			w.writeU16(a.regType);
			w.writeUTF8WithLength(a.phone, 2);
			w.writeUTF8WithLength(a.thirdName, 2);
			add(reply, UserSysProtocol.GET_USER_INFO_RESP, w);
		} else if (type == UserSysProtocol.UPDATE_USER_INFO_REQ) {
			a.nick = in.readUTF8AsStringWithLength(2);
			a.age = in.readU8();
			a.sex = in.readU8();
			add(reply, UserSysProtocol.UPDATE_USER_INFO_RESP, result(0));
		} else if (type == UserSysProtocol.UPDATE_PASSWORD_REQ) {
			boolean ok = in.readUTF8AsStringWithLength(2).equals(a.md5);
			String md5 = in.readUTF8AsStringWithLength(2);
			if (ok) {
				a.md5 = md5;
			}
			add(reply, UserSysProtocol.UPDATE_PASSWORD_RESP, result(ok ? 0 : 2));
		} else if (type == UserSysProtocol.BIND_EMAIL_REQ) {
			String email = in.readUTF8AsStringWithLength(2);
			boolean taken = accountByEmail(email) != null;
			if (!taken) {
				a.email = email;
			}
			add(reply, UserSysProtocol.BIND_EMAIL_RESP, result(taken ? 2 : 0));
		} else if (type == UserSysProtocol.BIND_PHONE_REQ) {
			add(reply, UserSysProtocol.BIND_PHONE_RESP, result(0, smsChannel, issueSmsCode(CODE_BIND, a)));
		} else if (type == UserSysProtocol.BIND_PHONE_CHECK_REQ) {
			String text = in.readUTF8AsStringWithLength(2);
			SmsCode code = smsCode(text, CODE_BIND);
			if (code == null || code.account != a) {
				add(reply, UserSysProtocol.BIND_PHONE_CHECK_RESP, result(4, "unknown code", "", text));
			} else if (code.phone == null) {
				add(reply, UserSysProtocol.BIND_PHONE_CHECK_RESP, result(0, "", "", text));
			} else {
				String phone = code.phone;
				boolean taken = accountByPhone(phone) != null;
				code.phone = null;
				if (!taken) {
					a.phone = phone;
					smsCodes.remove(text);
				}
				add(reply, UserSysProtocol.BIND_PHONE_CHECK_RESP, result(taken ? 3 : 1, "", phone, text));
			}
		} else if (type == UserSysProtocol.UNBIND_REQ) {
			boolean phone = in.readU8() == 1;
			boolean bound = !(phone ? a.phone : a.email).isEmpty();
			if (phone) {
				a.phone = "";
			} else {
				a.email = "";
			}
			add(reply, UserSysProtocol.UNBIND_RESP, result(bound ? 0 : 1, bound ? "" : "not bound"));
		} else if (type == UserSysProtocol.REAL_NAME_REG_REQ) {
			String realName = in.readUTF8AsStringWithLength(2);
			String idNumber = in.readUTF8AsStringWithLength(2);
			boolean ok = !realName.isEmpty() && new CheckIdNumber(idNumber).validate();
			if (ok) {
				a.idNumber = idNumber;
			}
			add(reply, UserSysProtocol.REAL_NAME_REG_RESP, result(ok ? 0 : 1, ok ? "" : "身份信息无效"));
		} else if (type == UserSysProtocol.ANTI_ADDICTION_QUERY_REQ) {
			PacketWriter w = result(0);
			if (a.idNumber.isEmpty()) {
				w.writeU8(0);
			} else {
				LocalDate birth = LocalDate.parse(a.idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
				w.writeU8(Period.between(birth, LocalDate.now()).getYears() < 18 ? 1 : 2);
			}
			add(reply, UserSysProtocol.ANTI_ADDICTION_QUERY_RESP, w);
		}
	}

	private void register(IPR in, ProtocolRequestBuilder reply) {
		String phone = in.readUTF8AsStringWithLength(2);
		String email = in.readUTF8AsStringWithLength(2);
		String userName = in.readUTF8AsStringWithLength(2);
		String md5 = in.readUTF8AsStringWithLength(2);
		int regType = in.readU16();
		String name = regType == RegisterInfo.EMAIL_REG_TYPE ? email : userName;
		int result = name.isEmpty() ? 1 : accounts.containsKey(name) || accountByEmail(email) != null ? 2 : 0;
		PacketWriter w = new PacketWriter();
		w.writeI8(result);
		add(reply, UserSysProtocol.REG_RESP, w);
		if (result == 0) {
			Account a = newAccount(name);
			a.md5 = md5;
			a.email = email;
			a.phone = phone;
			a.regType = regType;
			add(reply, UserSysProtocol.LOGIN_RESP, loginResp(a));
		}
	}

	private void checkPhoneRegister(String text, ProtocolRequestBuilder reply) {
		SmsCode code = smsCode(text, CODE_PHONE_REG);
		if (code == null) {
			add(reply, UserSysProtocol.PHONE_REG_CHECK_RESP, result(2, "unknown code", "", "", ""));
		} else if (code.phone == null) {
			add(reply, UserSysProtocol.PHONE_REG_CHECK_RESP, result(0, "", "", "", ""));
		} else {
			smsCodes.remove(text);
			Account a = accountByPhone(code.phone);
			if (a != null) {
				add(reply, UserSysProtocol.PHONE_REG_CHECK_RESP, result(3, "", code.phone, a.name, ""));
				add(reply, UserSysProtocol.LOGIN_RESP, loginResp(a));
			} else {
				a = newAccount(code.phone);
				a.phone = code.phone;
				String password = randomDigits(8);
				a.md5 = MD5Util.MD5(password);
				add(reply, UserSysProtocol.PHONE_REG_CHECK_RESP, result(1, "", a.phone, a.name, password));
			}
		}
	}

	private void thirdLogin(String loginType, JSONObject json, ProtocolRequestBuilder reply) throws Exception {
		String thirdUserId = json.optString("thirduserid");
		JSONObject answer = new JSONObject();
		if (thirdUserId.isEmpty()) {
			answer.put("result", "1");
		} else {
			String key = loginType + ":" + thirdUserId;
			Account a = accounts.get(key);
			if (a == null) {
				a = newAccount(key);
				a.md5 = "";
			}
			a.thirdName = json.optString("username", json.optString("thirdusername"));
			answer.put("result", "0").put("userid", String.valueOf(a.id)).put("sessionid", newSession(a));
		}
		PacketWriter w = new PacketWriter();
		w.writeUTF8WithLength(answer.toString(), 2);
		add(reply, UserSysProtocol.THIRD_LOGIN_RESP, w);
	}

	private PacketWriter loginResp(Account a) {
		PacketWriter w = new PacketWriter();
		w.writeI8(a == null ? 1 : 0);
		if (a != null) {
			w.writeUTF8WithLength(newSession(a), 2);
			w.writeU64(a.id);
			w.writeUTF8WithLength(a.nick, 2);
			w.writeU16(a.bindState());
			w.writeI8(a.sex);
			w.writeI8(a.age);
			w.writeUTF8WithLength(a.name, 2);
			w.writeUTF8WithLength(a.thirdName, 2);
		}
		return w;
	}

	private Account newAccount(String name) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		accounts.put(name, a);
		return a;
	}

	private String newSession(Account a) {
		String session = Long.toHexString(random.nextLong());
		sessions.put(session, a);
		return session;
	}

	private String issueSmsCode(int kind, Account a) {
		String text = randomDigits(6);
		smsCodes.put(text, new SmsCode(kind, a));
		return text;
	}

	private SmsCode smsCode(String text, int kind) {
		SmsCode code = smsCodes.get(text);
		return code != null && code.kind == kind ? code : null;
	}

	private Account accountByPhone(String phone) {
		for (Account a : accounts.values()) {
			if (!phone.isEmpty() && phone.equals(a.phone)) {
				return a;
			}
		}
		return null;
	}

	private Account accountByEmail(String email) {
		for (Account a : accounts.values()) {
			if (!email.isEmpty() && email.equals(a.email)) {
				return a;
			}
		}
		return null;
	}

	private String randomDigits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}
}
