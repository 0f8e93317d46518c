/*
 * SMS gateway stand-in for the VA admin back office (the gateway SmsService sends through): a loopback
 * HTTP server that accepts POST /sms with the JSON {to, message, sender, organizationId} and keeps
 * every message it accepts; GET /sms?to=<number> gives the messages received for that number, one
 * JSON object a line, oldest first. Start: java stubs/SmsStub.java <port>
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsStub {

	private static final Pattern TO = Pattern.compile("\"to\"\\s*:\\s*\"([^\"]+)\"");
	private static final Pattern MESSAGE = Pattern.compile("\"message\"\\s*:\\s*\"");
	private static final List<String> received = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/sms", SmsStub::handle);
		server.start();
		System.out.println("SMS gateway stand-in listening on http://127.0.0.1:" + args[0] + "/sms");
	}

	private static synchronized void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		StringBuilder answer = new StringBuilder();
		if ("POST".equals(exchange.getRequestMethod())) {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (TO.matcher(body).find() && MESSAGE.matcher(body).find()) {
				received.add(body.replaceAll("\\s*\\n\\s*", " "));
				answer.append("{\"status\":\"SENT\",\"id\":").append(received.size()).append('}');
			} else {
				code = 400;
				answer.append("{\"status\":\"REJECTED\",\"error\":\"to and message are required\"}");
			}
		} else {
			String query = exchange.getRequestURI().getRawQuery();
			String number = query != null && query.startsWith("to=")
					? URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8) : null;
			for (String message : received) {
				Matcher to = TO.matcher(message);
				if (number == null || to.find() && to.group(1).equals(number)) {
					answer.append(message).append('\n');
				}
			}
		}
		byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
