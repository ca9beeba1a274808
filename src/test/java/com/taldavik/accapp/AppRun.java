package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Drives the app as a user does: launcher intent, splash, first-run dialogs, login, menu clicks.
 */
public class AppRun {

	public static MainApp app;

	/** Launches MainApp from the launcher and lets the splash end. */
	public static MainApp launch() {
		// every test is a new start of the app, but all tests share one process and its statics
		ArbDbGlobal.userGUID = ArbDbGlobal.nullGUID;
		ArbDbGlobal.connection = new ArbDbSQL.TConnection(0);
		ArbDbGlobal.message = "Hi";
		Setting.indexBackup = 0;
		// the device's Wi-Fi address, where ArbAutoIP's scan starts, is loopback under the host
		try {
			WifiInfo info = ShadowWifiInfo.newInstance();
			Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
			Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		ActivityController<MainApp> c = Robolectric.buildActivity(MainApp.class, intent).setup();
		app = c.get();
		idle(2);
		return app;
	}

	/** Launches, picks English, logs in as the seed admin and picks a start data set (buttonTrial, buttonSimplified or buttonEmpty). */
	public static MainApp start(int startDataButton) {
		launch();
		clickInDialog(R.id.buttonEnglish);
		login("admin", "");
		clickText(dialog().getWindow().getDecorView(), "OK");
		clickInDialog(startDataButton);
		return app;
	}

	public static void login(String user, String password) {
		Dialog d = dialog();
		((TextView) d.findViewById(R.id.editUser)).setText(user);
		((TextView) d.findViewById(R.id.editPassword)).setText(password);
		clickInDialog(R.id.buttonOK);
	}

	public static void idle(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	public static boolean hasDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing())
				return true;
		return false;
	}

	/** The top dialog still on the screen. */
	public static Dialog dialog() {
		List<Dialog> list = ShadowDialog.getShownDialogs();
		for (int i = list.size() - 1; i >= 0; i--)
			if (list.get(i).isShowing())
				return list.get(i);
		throw new AssertionError("no dialog; log: " + ArbDbGlobal.message);
	}

	public static void clickInDialog(int id) {
		View v = dialog().findViewById(id);
		if (v == null)
			throw new AssertionError("no such view in the dialog: " + texts(dialog().getWindow().getDecorView()) + " log: " + ArbDbGlobal.message);
		v.performClick();
		idle(1);
	}

	/** Clicks the view whose text is the given one, under root. */
	public static void clickText(View root, String text) {
		View v = findText(root, text);
		if (v == null)
			throw new AssertionError("no view with text " + text + " in " + texts(root));
		v.performClick();
		idle(1);
	}

	public static View findText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
			return root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				View v = findText(g.getChildAt(i), text);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	public static List<String> texts(View root) {
		List<String> list = new ArrayList<String>();
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE)
			list.add(((TextView) root).getText().toString());
		if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++)
				list.addAll(texts(g.getChildAt(i)));
		}
		return list;
	}

	/** Clicks a main-menu entry and starts the activity it asks for. */
	public static <T extends Activity> T openMenu(String text, Class<T> expected) {
		clickText(app.findViewById(R.id.layout_parts), text);
		return startNext(app, expected);
	}

	/** Starts the activity that from asked for, as Android would. */
	public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started; log: " + ArbDbGlobal.message);
		if (!intent.getComponent().getClassName().equals(expected.getName()))
			throw new AssertionError("started " + intent.getComponent().getClassName());
		T act = Robolectric.buildActivity(expected, intent).setup().get();
		idle(1);
		return act;
	}
}
