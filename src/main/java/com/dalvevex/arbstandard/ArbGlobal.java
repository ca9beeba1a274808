/*
 * Reads the screen size class and the installed package's version through the Context. Each method
 * logs any failure through ArbDbGlobal.addError and falls back to false, 0 or an empty string.
 */
package com.dalvevex.arbstandard;

import android.content.Context;
import android.content.res.Configuration;

import com.dalvevex.arbdatabase.ArbDbGlobal;

/**
 * Device and app information.
 */
public class ArbGlobal {

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTab(Context context) {
		try {
			// The mask keeps only the size bits of screenLayout; since the size values rise from
			// small to xlarge, the comparison accepts large and xlarge.
			int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		} catch (Exception e) {
			ArbDbGlobal.addError("0904", e);
		}
		return false;
	}

	public static int getVersionCode(Context context) {
		try {
			// The flag 0 asks the package manager for no extra information, only the basic package
			// info with its version.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			ArbDbGlobal.addError("0905", e);
		}
		return 0;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			ArbDbGlobal.addError("0906", e);
		}
		return "";
	}
}
