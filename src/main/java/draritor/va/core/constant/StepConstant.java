package draritor.va.core.constant;

import java.util.HashMap;
import java.util.Map;

/**
 * Readable labels of the KYC request steps.
 */
public class StepConstant {

	private static final Map<String, String> MESSAGES = new HashMap<String, String>();

	static {
		MESSAGES.put("REQ_TO_RVW", "Waiting for helpdesk review");
		MESSAGES.put("REQ_TO_APP", "Waiting for approval");
		MESSAGES.put("REQ_TO_RJT", "Waiting for rejection");
		MESSAGES.put("REQ_TO_RPT_BY_HELPDESK", "Reported by helpdesk");
		MESSAGES.put("REQ_TO_RPT_BY_KEPALA_PENGAWAS", "Reported by head supervisor");
		MESSAGES.put("REQ_TO_BLK_BY_KEPATUHAN", "Block requested by compliance");
		MESSAGES.put("REQ_TO_BLK_BY_KEPALA_PENGAWAS", "Block requested by head supervisor");
		MESSAGES.put("DONE", "Done");
	}

	/**
	 * Returns the label of a step code, or the code itself when it has none.
	 */
	public static String getMessage(String step) {
		String message = MESSAGES.get(step);
		return message == null ? step : message;
	}
}
