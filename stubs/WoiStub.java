// Stand-in for the WOI member service on loopback (JDK only): POST /member/updatePinMember with the JSON
// {"account": ..., "issuer": ...} sets a fresh random 6-digit temporary PIN for that account, keeps it, and answers
// {"failure": false, "pin": "..."}; when the account or the issuer is missing it answers {"failure": true}.
// Start: java stubs/WoiStub.java <port>
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WoiStub {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, String> PINS = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/member/updatePinMember", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String account = value(body, "account");
			String issuer = value(body, "issuer");
			String reply;
			if (!"POST".equals(exchange.getRequestMethod()) || account == null || issuer == null) {
				reply = "{\"failure\":true}";
			} else {
				String pin = String.format("%06d", RANDOM.nextInt(1000000));
				PINS.put(issuer + "/" + account, pin);
				reply = "{\"failure\":false,\"pin\":\"" + pin + "\"}";
			}
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		System.out.println("WOI stand-in on 127.0.0.1:" + args[0]);
	}

	/** The non-empty string value of the key in a flat JSON object, or null. */
	private static String value(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
		return m.find() ? m.group(1) : null;
	}
}
