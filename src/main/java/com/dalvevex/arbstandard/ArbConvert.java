package com.dalvevex.arbstandard;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Tolerant text to number / boolean conversion for EditText contents and database text. Nothing
 * here throws: empty, null or unreadable text gives 0, false or the given default.
 */
public class ArbConvert {

	public static int StrToInt(String value) {
		return StrToInt(value, 0);
	}

	/**
	 * Only a whole number is read; any other text, such as "12.5", gives def (Excel uses
	 * StrToInt(s, -1) != -1 to tell whole numbers apart).
	 */
	public static int StrToInt(String value, int def) {
		try {
			if (value == null)
				return def;
			String text = value.trim();
			if (text.equals(""))
				return def;
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return def;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0900", e);
		}
		return def;
	}

	/**
	 * The thousands separators of ArbDbFormat ("1,234.50") are dropped, so formatted cells read back.
	 */
	public static double StrToDouble(String value) {
		try {
			if (value == null)
				return 0;
			String text = value.trim().replace(",", "");
			if (text.equals(""))
				return 0;
			return Double.parseDouble(text);
		} catch (Exception e) {
			ArbDbGlobal.addError("0901", e);
		}
		return 0;
	}

	/**
	 * "1" is true and "0" is false; any other text follows Boolean.parseBoolean.
	 */
	public static boolean StrToBool(String value) {
		return StrToBool(value, false);
	}

	/**
	 * "1"/"true" give true, "0"/"false" give false (case ignored); empty or other text gives def.
	 */
	public static boolean StrToBool(String value, boolean def) {
		try {
			if (value == null)
				return def;
			String text = value.trim();
			if (text.equals("1") || text.equalsIgnoreCase("true"))
				return true;
			if (text.equals("0") || text.equalsIgnoreCase("false"))
				return false;
		} catch (Exception e) {
			ArbDbGlobal.addError("0902", e);
		}
		return def;
	}
}
