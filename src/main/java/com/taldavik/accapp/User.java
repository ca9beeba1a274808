package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbSQL;

/**
 * Rights of the logged-in user, read from UserOptions (ParentGUID = user GUID, Name = the right's
 * key). An admin may do everything; a key without a row is denied.
 */
public class User {

	private static boolean isAdmin = false;

	/**
	 * Keeps only the admin flag. MainApp.setUser calls this before the user GUID is set, so the
	 * rows are read on each check, for the GUID current at that time.
	 */
	public static void reload(boolean admin) {
		isAdmin = admin;
	}

	public static boolean isView(String key) {
		return getRight(key, "IsView");
	}

	public static boolean isAdd(String key) {
		return getRight(key, "IsAdd");
	}

	public static boolean isModified(String key) {
		return getRight(key, "IsModified");
	}

	public static boolean isDelete(String key) {
		return getRight(key, "IsDelete");
	}

	private static boolean getRight(String key, String field) {
		try {
			if (isAdmin)
				return true;
			String where = " ParentGUID = '" + sqlText(Global.userGUID) + "' and Name = '" + sqlText(key) + "' ";
			return Global.con.getValueBool("UserOptions", field, where, false);
		} catch (Exception e) {
			Global.addError("600", e);
		}
		return false;
	}

	/**
	 * Doubles single quotes for a quoted SQL literal; for MySQL it also doubles backslashes.
	 */
	private static String sqlText(String value) {
		if (value == null)
			return "";
		String text = value.replace("'", "''");
		if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
			text = text.replace("\\", "\\\\");
		return text;
	}

}
