package draritor.va.core.service;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import com.google.gson.Gson;

import draritor.va.core.service.exception.BusinessException;
import draritor.va.core.services.PushAPI;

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
		new PushAPI().sendPostApiJson(smsUrl, new Gson().toJson(request));
	}
}
