package com.dalvevex.arbstandard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.R;

import java.io.File;

/**
 * Intents to other apps and to the web: store pages, links and the share sheet.
 */
public class ArbInternet {

	private static final String market = "market://details?id=";
	private static final String marketWeb = "https://play.google.com/store/apps/details?id=";

	/**
	 * Starts the installed app packageName; when it is absent, opens its store page.
	 */
	public static void openApp(Activity activity, String packageName) {
		try {
			Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
			if (launch != null)
				activity.startActivity(launch);
			else
				openStore(activity, packageName);
		} catch (Exception e) {
			ArbDbGlobal.addError("0917", e);
		}
	}

	/**
	 * Opens the store page of packageName; the web page when no store app is installed.
	 */
	private static void openStore(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(market + packageName)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketWeb + packageName)));
		}
	}

	/**
	 * Asks first whether to install the app (title names it), then opens its store page.
	 */
	public static void openAppDialog(final Activity activity, String title, final String packageName) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setMessage(ArbDbGlobal.getLang(R.string.arbstd_install_app));
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					openApp(activity, packageName);
				}
			});
			builder.setNegativeButton(ArbDbGlobal.getLang(R.string.acc_cancel), null);
			builder.create().show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0918", e);
		}
	}

	public static void openURL(Activity activity, String url) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (Exception e) {
			ArbDbGlobal.addError("0919", e);
		}
	}

	/**
	 * Shares a text with the app's store link.
	 */
	public static void shareApp(Activity activity) {
		try {
			String name = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();
			shareText(activity, name, name + "\n" + marketWeb + activity.getPackageName());
		} catch (Exception e) {
			ArbDbGlobal.addError("0920", e);
		}
	}

	/**
	 * Opens this app's page in the store, where it can be rated.
	 */
	public static void reatingApp(Activity activity) {
		try {
			openStore(activity, activity.getPackageName());
		} catch (Exception e) {
			ArbDbGlobal.addError("0921", e);
		}
	}

	public static void shareText(Activity activity, String subject, String text) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(Intent.createChooser(intent, subject));
		} catch (Exception e) {
			ArbDbGlobal.addError("0922", e);
		}
	}

	/**
	 * Shares the file at path (a full path) with the MIME type "file/" + extension, the type the
	 * restore picker asks for.
	 */
	public static void shareFile(Activity activity, String path, String extension) {
		try {
			File file = new File(path);
			if (!file.exists()) {
				ArbDbGlobal.addMes("shareFile: no file " + path);
				return;
			}
			// A file:// link may leave the app only when StrictMode does not forbid it (API 24+).
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("file/" + extension);
			intent.putExtra(Intent.EXTRA_SUBJECT, file.getName());
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(intent, file.getName()));
		} catch (Exception e) {
			ArbDbGlobal.addError("0923", e);
		}
	}
}
