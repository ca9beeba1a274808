package com.dalvevex.arbdatabase;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Display formatting of money, quantities, dates and times. The number of decimals comes from
 * ArbDbSetting.showDecimalNumbers; ArbDbSetting.isFormatNumSystem adds thousands separators.
 * Locale.US keeps ASCII digits and a '.' decimal point, so "None" texts parse back as numbers.
 */
public class ArbDbFormat {

	// pattern "#,##0.00" / "0.00"; with isCut the decimals are optional ("#,##0.##")
	private static String format(double value, boolean isGrouping, boolean isCut) {
		try {
			int decimals = ArbDbSetting.showDecimalNumbers;
			if (decimals < 0)
				decimals = 0;

			String pattern = isGrouping ? "#,##0" : "0";
			if (decimals > 0) {
				pattern += ".";
				for (int i = 0; i < decimals; i++) {
					pattern += isCut ? "#" : "0";
				}
			}
			// A value that rounds to zero would otherwise show as "-0.00".
			if (Math.abs(value) < 0.5 / Math.pow(10, decimals))
				value = 0;
			DecimalFormat df = new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US));
			df.setRoundingMode(RoundingMode.HALF_UP);
			return df.format(value);
		} catch (Exception e) {
			ArbDbGlobal.addError("0201", e);
		}
		return Double.toString(value);
	}

	// a number kept as text; anything that is not a number comes back unchanged
	private static double parse(String value) {
		return Double.parseDouble(value.trim());
	}

	/**
	 * For example 1234.5 gives "1,234.50" with the defaults (system format on, 2 decimals).
	 */
	public static String price(double value) {
		return format(value, ArbDbSetting.isFormatNumSystem, false);
	}

	/**
	 * With isCut the trailing zero decimals are dropped: 15 gives "15", 12.5 gives "12.5".
	 */
	public static String price(double value, boolean isCut) {
		return format(value, ArbDbSetting.isFormatNumSystem, isCut);
	}

	public static String price(String value) {
		try {
			return price(parse(value));
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Text for an edit field: no thousands separators and no trailing zero decimals, e.g.
	 * "1234.5".
	 */
	public static String priceNone(double value) {
		return format(value, false, true);
	}

	/**
	 * The text is already cut, so isCut changes nothing here.
	 */
	public static String priceNone(double value, boolean isCut) {
		return priceNone(value);
	}

	/**
	 * Quantities show decimals only when they have them: 3 gives "3", 1.25 gives "1.25".
	 */
	public static String qty(double value) {
		return format(value, ArbDbSetting.isFormatNumSystem, true);
	}

	public static String qty(String value) {
		try {
			return qty(parse(value));
		} catch (Exception e) {
			return value;
		}
	}

	public static String qtyNone(double value) {
		return format(value, false, true);
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" gives "yyyy-MM-dd"; shorter text comes back unchanged.
	 */
	public static String date(String dateTime) {
		try {
			if (dateTime.length() >= 10)
				return dateTime.substring(0, 10);
		} catch (Exception e) {
			ArbDbGlobal.addError("0202", e);
		}
		return dateTime;
	}

	/**
	 * "yyyy-MM-dd HH:mm:ss" gives "HH:mm"; shorter text comes back unchanged.
	 */
	public static String time(String dateTime) {
		try {
			if (dateTime.length() >= 16)
				return dateTime.substring(11, 16);
		} catch (Exception e) {
			ArbDbGlobal.addError("0203", e);
		}
		return dateTime;
	}

}
