package draritor.va.core.service;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.google.gson.Gson;

import draritor.va.core.service.exception.BusinessException;

/**
 * Sends SMS through the gateway at sms.url.
 */
@Service("smsService")
public class SmsService {

	@Value("${sms.url}")
	private String smsUrl;

	/** Posts {to, message, sender, organizationId} as JSON; fails unless the gateway answers 2xx. */
	public void sendSmsNotif(String mobileNumber, String message, String sender, Long organizationId)
			throws BusinessException {
		Map<String, Object> request = new LinkedHashMap<>();
		request.put("to", mobileNumber);
		request.put("message", message);
		request.put("sender", sender);
		request.put("organizationId", organizationId);
		byte[] json = new Gson().toJson(request).getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(smsUrl).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json);
			}
			int code = connection.getResponseCode();
			if (code / 100 != 2) {
				throw new BusinessException("SMS gateway answered " + code);
			}
		} catch (IOException e) {
			throw new BusinessException("SMS not sent: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
