package draritor.va.core.services;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import draritor.va.core.service.exception.BusinessException;

/**
 * Calls the platform's HTTP JSON APIs.
 */
public class PushAPI {

	/**
	 * POSTs the JSON body to the url and returns the response body; BusinessException when the call
	 * fails or answers with a non-2xx status.
	 */
	public String sendPostApiJson(String url, String json) throws BusinessException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			connection.setRequestProperty("Accept", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new BusinessException("POST " + url + " answered HTTP " + status);
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException e) {
			throw new BusinessException("POST " + url + " failed: " + e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
