package com.dalvevex.arbstandard;

import android.content.Context;
import android.provider.Settings;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Device identity.
 */
public class ArbSecurity {

	/**
	 * Device ids of the developer's own devices. None is known here, so no device is a developer
	 * device.
	 */
	private static final String[] developerIDs = {};

	/**
	 * The device id (Settings.Secure.ANDROID_ID); "" when the device reports none.
	 */
	public static String getIMEI(Context context) {
		try {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (id != null)
				return id;
		} catch (Exception e) {
			ArbDbGlobal.addError("0912", e);
		}
		return "";
	}

	/**
	 * True only on one of the developer's devices (developer views, SQL log, protected deletes).
	 */
	public static boolean isDeveloper(Context context) {
		try {
			for (int i = 0; i < developerIDs.length; i++) {
				if (developerIDs[i].equals(getIMEI(context)))
					return true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0913", e);
		}
		return false;
	}
}
