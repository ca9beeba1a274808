/*
 * Configures process-wide settings from the installed package name. startTypeApp first runs
 * startTypeAppMain, then each recognised package sets the app mode, the default data path, the
 * public key and some display settings in Setting. A package not listed changes none of these
 * here. Afterwards defPath is derived from defPathDef, and the text size is chosen by whether the
 * device is a tablet.
 */
package com.taldavik.accapp;

import android.support.v7.app.AppCompatActivity;

import com.dalvevex.arbactivity.ArbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbGlobal;

public class TypeApp extends ArbDbTypeApp {
	
	// Configures the app mode, paths and licence key from the installed package name
	public static void startTypeApp(AppCompatActivity activity){

		// Runs before the package checks, so the per-package assignments below override anything
		// it sets for the same fields.
		startTypeAppMain(activity);
		
		String pack = activity.getPackageName();
		// Each branch sets modeApp, defPathDef and base64PublicKey. Branches other than Account
		// also set styleIndex to 1, and some adjust box, price or group counts.
		if (pack.equals("com.taldavik.account")){
			
			modeApp = ModeApp.Account;
			Const.defPathDef = "//GoldenAccount//Account & POS//";
            base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_ACCOUNT";
		}
		else if (pack.equals("com.taldavik.distribution")){
			
			modeApp = ModeApp.Distribution;
			Const.defPathDef = "//GoldenAccount//Distribution//";
		    base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_DISTRIBUTION" ;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.branch")){
			
			modeApp = ModeApp.Branch;
			Const.defPathDef = "//GoldenAccount//Branch//";
		    base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_BRANCH" ;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.waiter")){
			
			modeApp = ModeApp.Waiter;
			Const.defPathDef = "//GoldenAccount//Waiter//";
		    base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_WAITER" ;
			Setting.numberMaxBox = 50;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.pocketmoney")){
			
			modeApp = ModeApp.Pocket;
			Const.defPathDef = "//GoldenAccount//Pocket money//";
		    base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_POCKET" ;
			Setting.numberMaxBox = 25;
			
			Setting.isShowCode = false;
			Setting.styleIndex = 1;
		}
		
		
		else if (pack.equals("com.taldavik.menu")){
			
			modeApp = ModeApp.Menu;
			Setting.isShowPrice = true;
			Setting.materialCount = 2;
			Setting.groupCount = 7;

			Const.defPathDef = "//GoldenAccount//Menu Restaurant//";
	        base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_MENU" ;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.orders")){
			
			modeApp = ModeApp.Part;
			Setting.isShowPrice = true;
			Setting.materialCount = 2;
			Setting.groupCount = 7;


			Const.defPathDef = "//GoldenAccount//Orders Screen//";
	        base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_ORDERS" ;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.emc")){
			
			modeApp = ModeApp.EMR;
			
			Const.defPathDef = "//GoldenAccount//EMR//";
	        base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_EMR" ;
			Setting.styleIndex = 1;
		}
		else if (pack.equals("com.taldavik.humanresources")){
			
			modeApp = ModeApp.HR;
			
			Const.defPathDef = "//GoldenAccount//HR//";
	        base64PublicKey = "BASE64_PUBLIC_KEY_PLACEHOLDER_HR" ;
			Setting.styleIndex = 1;
		}
		
		
		// When Global.isApplication() is true, the database name is appended as a subfolder. For
		// example, "//GoldenAccount//HR//" with database X becomes "//GoldenAccount//HR//X//".
		if (Global.isApplication()){
			Const.defPath = Const.defPathDef + Global.connection.database + "//";
		}
		
		else {
			Const.defPath = Const.defPathDef;
		}

		
		// Tablets get Medium text and other devices get Small; the result is logged through
		// Global.addMes.
		if (ArbGlobal.isTab(activity)){
			Setting.typeSize = ArbStyleActivity.TypeSize.Medium;
			Global.addMes("Tab: OK");
		}
		else {
			Setting.typeSize = ArbStyleActivity.TypeSize.Small;
			Global.addMes("Tab: No");
		}

	}

}
