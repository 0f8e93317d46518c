package draritor.va;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.junit.jupiter.api.extension.Extension;

/**
 * Starts the SMS gateway stand-in (stubs/SmsStub.java) on a free port and points sms.url at it. It is
 * an autodetected JUnit extension (META-INF/services), so this runs before any test class starts the
 * harness, whichever class comes first.
 */
public class SmsGateway implements Extension {

	static {
		try {
			int port;
			try (ServerSocket socket = new ServerSocket(0)) {
				port = socket.getLocalPort();
			}
			Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
					"stubs/SmsStub.java", String.valueOf(port)).redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
			// The stub prints one line once it listens.
			new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
			System.setProperty("sms.url", "http://127.0.0.1:" + port + "/sms");
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/** The messages the gateway received for this number, one JSON object a line. */
	public static String received(String number) throws Exception {
		URL url = new URL(System.getProperty("sms.url") + "?to=" + URLEncoder.encode(number, StandardCharsets.UTF_8));
		return new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
