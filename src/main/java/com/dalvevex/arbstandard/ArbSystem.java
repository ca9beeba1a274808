package com.dalvevex.arbstandard;

import android.content.Context;
import android.os.StrictMode;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * System helpers.
 */
public class ArbSystem {

	/**
	 * Lets network calls run on the main thread (the app opens sockets and HTTP connections from
	 * its screens).
	 */
	public static void enableWeb4() {
		try {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		} catch (Exception e) {
			ArbDbGlobal.addError("0907", e);
		}
	}

	public static String getVersionName(Context context) {
		return ArbGlobal.getVersionName(context);
	}

	public static boolean isPackageExisted(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			// not installed
		}
		return false;
	}
}
