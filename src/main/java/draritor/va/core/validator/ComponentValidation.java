package draritor.va.core.validator;

import org.zkoss.zk.ui.util.Clients;
import org.zkoss.zul.Datebox;

public class ComponentValidation {

	/**
	 * Checks a date range: both dates are filled in and the end is not before the start. A refused
	 * range marks the offending datebox with its message and gives false.
	 */
	public static boolean isValidDate(Datebox dateFrom, Datebox dateTo) {
		if (dateFrom.getValue() == null) {
			Clients.wrongValue(dateFrom, "Please fill in the start date");
			return false;
		}
		if (dateTo.getValue() == null) {
			Clients.wrongValue(dateTo, "Please fill in the end date");
			return false;
		}
		if (dateTo.getValue().before(dateFrom.getValue())) {
			Clients.wrongValue(dateTo, "The end date must not be before the start date");
			return false;
		}
		return true;
	}
}
