package draritor.va.core.common.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Display formats of dates and amounts. Every date helper gives null for a null date.
 */
public class FormatterUtil {

	private static final String AMOUNT_FORMAT = "#,##0.00";

	private static String format(Date date, String pattern) {
		return date == null ? null : new SimpleDateFormat(pattern).format(date);
	}

	public static String dateFormat(Date date) {
		return format(date, "dd-MM-yyyy");
	}

	public static String dateFullFormat(Date date) {
		return format(date, "dd MMMM yyyy");
	}

	public static String datetimeFormat(Date date) {
		return format(date, "dd-MM-yyyy HH:mm");
	}

	public static String dateTimestampFormat(Date date) {
		return format(date, "dd-MM-yyyy HH:mm:ss");
	}

	public static String dateTimestampFullFormat24Hours(Date date) {
		return format(date, "dd MMMM yyyy HH:mm:ss");
	}

	public static String dateFormatTransactionMobile(Date date) {
		return format(date, "dd/MM/yyyy HH:mm");
	}

	/**
	 * The date in the yyyyMMdd form that datebox constraints such as "after 20240131" take.
	 */
	public static String dateboxConstraintFormat(Date date) {
		return format(date, "yyyyMMdd");
	}

	/**
	 * The start of the day of date.
	 */
	public static Date discardTimeDetail(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * The last millisecond of the day of date, 23:59:59.999.
	 */
	public static Date setOneMilisecondBeforeMidnight(Date date) {
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(discardTimeDetail(date));
		calendar.add(Calendar.DATE, 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	public static String bigDecimalFormat(BigDecimal value) {
		return value == null ? null : new DecimalFormat(AMOUNT_FORMAT).format(value);
	}

	public static String doubleFormat(double value) {
		return new DecimalFormat(AMOUNT_FORMAT).format(value);
	}
}
