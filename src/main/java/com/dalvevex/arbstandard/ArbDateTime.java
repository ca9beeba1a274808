package com.dalvevex.arbstandard;

import com.dalvevex.arbdatabase.ArbDbGlobal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date text helpers for "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss" values.
 */
public class ArbDateTime {

	/**
	 * Moves the "yyyy-MM-dd" part by days and keeps the rest of the text (the time) as it is.
	 * Text that does not start with a date comes back unchanged.
	 */
	public static String incDay(String date, int days) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			format.setLenient(false);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(format.parse(date.substring(0, 10)));
			calendar.add(Calendar.DAY_OF_MONTH, days);
			return format.format(calendar.getTime()) + date.substring(10);
		} catch (Exception e) {
			ArbDbGlobal.addError("0908", e);
		}
		return date;
	}
}
