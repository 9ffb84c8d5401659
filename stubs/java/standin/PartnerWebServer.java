/*
 * Stand-in for the type-4 partner's web sign-in, which is not available here: the user register
 * and log-on endpoints (https, port 443) whose host names the login code gives.
 * The test JVM points those names at this machine (jdk.net.hosts.file) and trusts the stand-in's
 * certificate (javax.net.ssl.keyStore / trustStore). Accounts live in memory: RegUsers adds one,
 * UserLogOn signs it in with its password and answers the partner's user key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class PartnerWebServer implements HttpHandler {
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final HttpsServer https;

	private PartnerWebServer() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		https.createContext("/user/RegUsers", this);
		https.createContext("/user/UserLogOn", this);
	}

	public static PartnerWebServer start() throws Exception {
		PartnerWebServer server = new PartnerWebServer();
		server.https.start();
		return server;
	}

	public void stop() {
		https.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
		}
		String name = form.get("UserName");
		String password = form.get("PassWord");
		JSONObject answer = new JSONObject();
		try {
			synchronized (this) {
				if (exchange.getRequestURI().getPath().endsWith("RegUsers")) {
					boolean added = name != null && !name.isEmpty() && !passwords.containsKey(name);
					if (added) {
						passwords.put(name, password);
					}
					answer.put("status", added ? 1 : 0).put("msg", added ? "" : "account exists");
				} else if (password != null && password.equals(passwords.get(name))) {
					answer.put("status", 1).put("UserKey", "fxt-" + name);
				} else {
					answer.put("status", 0).put("msg", "wrong account or password");
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
