/*
 * Holds the app-wide mode and flags as static state, and picks a text size from whether the device
 * is a tablet.
 */
package com.dalvevex.arbdatabase;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbstandard.ArbGlobal;

public class ArbDbTypeApp {
	public enum ModeApp {
		Account, Waiter, Pocket, Menu, Part, EMR, HR, Manager, Branch, Distribution
	}

	public static ModeApp modeApp = ModeApp.Account;
	public static boolean isAutoAccountDef = false;
	public static boolean isDemo = true;
	public static String base64PublicKey = "";

	/**
	 * Medium text size on tablets, Small on other devices. It writes the shared
	 * ArbDbSetting.typeSize, so it should run before the screens read it.
	 */
	public static void startTypeAppMain(AppCompatActivity a) {
		if(ArbGlobal.isTab(a)){
			ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Medium;
		}else{
			ArbDbSetting.typeSize = ArbStyleActivity.TypeSize.Small;
		}
	}
}
