/*
 * Robolectric tests of the Account flavour's main screen and its Settings screen, covering
 * databases, style, quick balances, company logo, companion apps, help links, start counting,
 * exit, the log and data deletion. The tests share the static AppRun.app, open the main menu
 * through menu, and reach Settings through openSetting. restart launches and logs in again to
 * check what a later start reads back from storage. The chosen database is held in a static
 * connection, so defaultDatabase resets it after each test.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbConst;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSetting;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Account flavour's databases, style, quick balances, settings, logo, companion apps, help and about, exit, diagnostics, trial data, developer maintenance. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

	private static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/**
	 * Opens the main menu dialog from the menu icon, lets it show, and clicks the entry with the
	 * given text.
	 */
	private static void menu(String text) {
		AppRun.app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(root(AppRun.dialog()), text);
	}

	private static Setting openSetting() {
		menu("Settings");
		// The Settings activity is taken from the main activity's started intents.
		return AppRun.startNext(AppRun.app, Setting.class);
	}

	private static Intent next() {
		return Shadows.shadowOf(AppRun.app).getNextStartedActivity();
	}

	private static List<String> screen() {
		return AppRun.texts(AppRun.app.getWindow().getDecorView());
	}

	/** Launches again as the launcher does and logs in: the next start of the app. */
	private static MainApp restart() {
		AppRun.launch();
		AppRun.login("admin", "");
		return AppRun.app;
	}

	@After
	public void defaultDatabase() {
		// the chosen database stays in a static field; the next test starts on the default one
		Global.connection = new ArbDbSQL.TConnection(0);
	}

	@Test
	public void databasesAddSecondSqliteAndOpenIt() {
		AppRun.start(R.id.buttonEmpty);
		menu("Databases");
		// The databases dialog is shown over the splash layout, not the main layout.
		assertEquals(View.VISIBLE, AppRun.app.findViewById(R.id.linearLayoutSplash).getVisibility());
		((EditText) AppRun.dialog().findViewById(R.id.editName)).setText("Shop");
		AppRun.clickInDialog(R.id.buttonAdd);
		// Adding "Shop" leaves two visible rows in the db table, and the new one is item 1 of the
		// list.
		assertEquals(2, ArbDbGlobal.conDB.getCount("db", "IsView = 1"));
		ListView list = (ListView) AppRun.dialog().findViewById(R.id.listDatabase);
		assertEquals("Shop", list.getAdapter().getItem(1));

		list.performItemClick(null, 1, 1);
		AppRun.idle(1);
		// Opening item 1 switches the static connection to data02 and moves the default path under
		// it; defaultDatabase undoes this.
		assertEquals("data02", Global.connection.database);
		assertTrue(ArbDbConst.defPath.endsWith("//data02//"));
		// a new database: its own first start, then the login
		AppRun.clickInDialog(R.id.buttonEnglish);
		AppRun.login("admin", "");
		assertEquals(View.VISIBLE, AppRun.app.findViewById(R.id.linearLayoutMain).getVisibility());
		assertEquals("Shop", ((TextView) AppRun.app.findViewById(R.id.textDatabase)).getText().toString());
		// Closing the dialog shown after login on the new database brings back the first-start
		// choice of empty or trial data.
		AppRun.clickText(root(AppRun.dialog()), "OK");
		assertNotNull(AppRun.dialog().findViewById(R.id.buttonEmpty));
	}

	@Test
	public void styleIconIsKeptForTheNextStart() {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		app.findViewById(R.id.imageGreen).performClick();
		// The style index is stored both for the admin user and under the null GUID.
		assertEquals(2, ArbDbSetting.getInt("styleIndex", 0, Const.adminGUID));
		assertEquals(2, ArbDbSetting.getInt("styleIndex", 0, Global.nullGUID));

		app = restart();
		ImageView green = app.findViewById(R.id.imageGreen);
		// After the restart the green icon is drawn with its selected drawable, which shows that
		// the stored index was read back.
		assertEquals(R.drawable.arb_db_box_green_true, Shadows.shadowOf(green.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void quickBalancesShownAfterLoginAndRefreshedOnTap() {
		// The quick balances appear from the next login on, so the test logs out and back in.
		AppRun.start(R.id.buttonTrial);
		menu("Logout");
		AppRun.login("admin", "");
		List<String> texts = screen();
		assertTrue(texts.toString(), texts.contains("Cash box: " + ArbDbFormat.price(8000)));
		assertTrue(texts.toString(), texts.contains("Sales: " + ArbDbFormat.price(8500)));
		// Only the cash box and sales balances are shown; the bank line stays hidden.
		assertEquals(View.GONE, AppRun.app.findViewById(R.id.textBalanceBank).getVisibility());

		// the sales are emptied elsewhere; a tap on a balance reads them again
		Setting setting = openSetting();
		setting.findViewById(R.id.textTitle).performLongClick();
		// The developer section becomes usable after the long press on the title; Delete All
		// empties the sales.
		AppRun.clickText(setting.getWindow().getDecorView(), "Delete All");
		setting.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		// Returning to the main screen still shows the old sales figure; only the tap below reads
		// the balances again.
		assertTrue(screen().contains("Sales: " + ArbDbFormat.price(8500)));
		AppRun.app.findViewById(R.id.textBalancePOS).performClick();
		// After the tap both the POS and the account balance lines are hidden.
		assertEquals(View.GONE, AppRun.app.findViewById(R.id.textBalancePOS).getVisibility());
		assertEquals(View.GONE, AppRun.app.findViewById(R.id.textBalanceAcc).getVisibility());
	}

	@Test
	public void settingsSavedOnCloseAndReadOnNextStart() {
		AppRun.start(R.id.buttonTrial);
		Setting setting = openSetting();
		ShadowTabHost tabs = Shadows.shadowOf((TabHost) setting.findViewById(R.id.tab_host));
		for (String tab : new String[] {"tabGeneral", "tabCards", "tabOrders", "tabAccounts", "tabRename", "tabServer"})
			assertNotNull(tab, tabs.getSpecByTag(tab));
		// All six tabs listed above exist, and the client tab does not.
		assertNull(tabs.getSpecByTag("tabClient"));
		// demo: the HR and EMR parts cannot be switched on
		assertFalse(setting.findViewById(R.id.checkPartHR).isEnabled());
		((EditText) setting.findViewById(R.id.editCompanyInformation)).setText("Shop One Ltd");
		((CheckBox) setting.findViewById(R.id.checkShowBalancesQuick)).setChecked(false);
		// Closing Settings with the menu icon saves it, and the toast confirms the save.
		setting.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		assertEquals("The settings were saved", ShadowToast.getTextOfLatestToast());
		assertEquals("Shop One Ltd", ArbDbSetting.getStr("companyInformation", "", Global.nullGUID));

		MainApp app = restart();
		// After the restart the static fields of Setting hold the saved values, and the quick
		// balance line is hidden.
		assertEquals("Shop One Ltd", Setting.companyInformation);
		assertFalse(Setting.isShowBalancesQuick);
		assertEquals(View.GONE, app.findViewById(R.id.textBalanceAcc).getVisibility());
	}

	@Test
	public void companyLogoIsRefusedInDemo() {
		AppRun.start(R.id.buttonEmpty);
		Setting setting = openSetting();
		setting.findViewById(R.id.imageCard).performClick();
		AppRun.idle(1);
		assertEquals("This service is not available in the demo version", ShadowToast.getTextOfLatestToast());
		// Drains every started intent and checks that none is a chooser, so no image picker was
		// opened.
		for (Intent i; (i = Shadows.shadowOf(setting).getNextStartedActivity()) != null; )
			assertFalse(Intent.ACTION_CHOOSER.equals(i.getAction()));
		setting.findViewById(R.id.imageDeleteImage).performClick();
		assertEquals("This service is not available in the demo version", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Registers a package and a launcher activity for it in the shadow package manager, so a
	 * launch intent for that package resolves.
	 */
	private static void install(String pkg) {
		ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		pm.installPackage(info);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Main";
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
	}

	@Test
	public void companionAppsStartWhenInstalledElseStorePage() {
		install("com.taldavik.scientific");
		install("com.taldavik.waiter");
		MainApp app = AppRun.start(R.id.buttonEmpty);
		// The calculator row is shown when its companion app is installed.
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearCalc).getVisibility());
		app.findViewById(R.id.imageCalc).performClick();
		assertEquals("com.taldavik.scientific", next().getComponent().getPackageName());

		Setting setting = openSetting();
		AppRun.clickText(setting.getWindow().getDecorView(), "Waiter");
		assertEquals("com.taldavik.waiter", Shadows.shadowOf(setting).getNextStartedActivity().getComponent().getPackageName());
		AppRun.clickText(setting.getWindow().getDecorView(), "Menu");
		// "Menu" is not installed, so its button opens the store details page for that package
		// instead.
		assertEquals("market://details?id=com.taldavik.menu", Shadows.shadowOf(setting).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpSocialAboutAgentsAndShare() {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		app.findViewById(R.id.imageHelp).performClick();
		assertEquals("https://video.example/channel/help", next().getDataString());
		app.findViewById(R.id.imageFacebook).performClick();
		assertEquals("https://social.example/app-page/", next().getDataString());

		menu("About");
		Dialog about = AppRun.dialog();
		// The about dialog lists the app's version.
		assertTrue(AppRun.texts(root(about)).contains("Version: 10.3.0"));
		about.findViewById(R.id.imageShare).performClick();
		Intent share = next();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share wraps a text intent in a chooser, and the text ends with the app's package id.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.taldavik.account"));
		about.findViewById(R.id.buttonClose).performClick();
		AppRun.idle(1);

		menu("Agents");
		AppRun.dialog().findViewById(R.id.imageMore).performClick();
		assertEquals("http://vendor.example/", next().getDataString());
	}

	@Test
	public void ratingPromptAtTenthStart() {
		// The start here is launch 1; the loop adds launches 2 to 9, after which only the login
		// dialog shows.
		AppRun.start(R.id.buttonEmpty);
		for (int i = 2; i < 10; i++)
			AppRun.launch();
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
		// The tenth launch brings the rating prompt, and OK opens the store page of the app.
		AppRun.launch();
		AppRun.clickText(root(AppRun.dialog()), "OK");
		assertEquals("market://details?id=com.taldavik.account", next().getDataString());
	}

	@Test
	public void exitAsksThenClosesAndReleasesServerSocket() throws Exception {
		// Binding to port 0 picks a free port, which is released at once so the app can bind it.
		ServerSocket probe = new ServerSocket(0);
		int port = probe.getLocalPort();
		probe.close();
		ActivityController<MainApp> c = Robolectric.buildActivity(MainApp.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		AppRun.app = c.get();
		AppRun.idle(2);
		AppRun.clickInDialog(R.id.buttonEnglish);
		// the server port as the Server tab stores it
		ArbDbSetting.setInt("portServer", port, Const.adminGUID);
		AppRun.login("admin", "");
		// The server binds on its own timeline, so the port is polled for up to about 5 seconds
		// until it is taken.
		for (int i = 0; i < 50 && isFree(port); i++)
			Thread.sleep(100);
		assertFalse(isFree(port));

		AppRun.app.onBackPressed();
		AppRun.idle(1);
		assertTrue(AppRun.texts(root(AppRun.dialog())).contains("Do you want to exit the program?"));
		AppRun.clickText(root(AppRun.dialog()), "OK");
		assertTrue(AppRun.app.isFinishing());
		// Only destroying the activity must free the port; the log must also show that the global
		// printer was destroyed.
		c.destroy();
		assertTrue(isFree(port));
		assertTrue(ArbDbGlobal.message.contains("printerGlobal: Destroy"));
	}

	/**
	 * The port counts as free when a new ServerSocket can bind to it; any exception counts as
	 * taken.
	 */
	private static boolean isFree(int port) {
		try {
			new ServerSocket(port).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void longPressOnServerAddressShowsLog() {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		app.findViewById(R.id.textServer).performLongClick();
		AppRun.idle(1);
		Dialog d = AppRun.dialog();
		// The log dialog shows the app log, which contains "showProgram"; Clear empties it.
		assertTrue(((TextView) d.findViewById(R.id.textMessage)).getText().toString().contains("showProgram"));
		AppRun.clickInDialog(R.id.buttonClear);
		assertFalse(((TextView) d.findViewById(R.id.textMessage)).getText().toString().contains("showProgram"));
	}

	@Test
	public void deleteTrialDataEmptiesSampleTablesAndLogsOut() {
		MainApp app = AppRun.start(R.id.buttonTrial);
		// the entry appears from the next login on
		menu("Logout");
		AppRun.login("admin", "");
		// The Delete demo data entry in the parts layout is only used after a fresh login.
		AppRun.clickText(app.findViewById(R.id.layout_parts), "Delete demo data");
		AppRun.clickText(root(AppRun.dialog()), "OK");
		assertEquals(0, Global.con.getCount("Materials", ""));
		assertEquals(0, Global.con.getCount("Pos", ""));
		// Materials and POS rows are gone, and one customer row remains.
		assertEquals(1, Global.con.getCount("Customers", ""));
		assertFalse(ArbDbSetting.isDemoDB());
		// The data is no longer marked as demo and the login dialog is shown again; after logging
		// in, the entry has disappeared.
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
		AppRun.login("admin", "");
		assertFalse(screen().contains("Delete demo data"));
	}

	@Test
	public void developerSectionEmptiesBillsAndBacksUpLanguage() {
		AppRun.start(R.id.buttonTrial);
		Setting setting = openSetting();
		View root = setting.getWindow().getDecorView();
		// The developer layout stays hidden until the long press on the Settings title.
		assertEquals(View.GONE, setting.findViewById(R.id.layoutDeveloper).getVisibility());
		setting.findViewById(R.id.textTitle).performLongClick();
		assertEquals(View.VISIBLE, setting.findViewById(R.id.layoutDeveloper).getVisibility());
		AppRun.clickText(root, "Delete All");
		assertEquals(0, Global.con.getCount("Bills", ""));
		assertEquals(0, Global.con.getCount("Pos", ""));
		assertEquals(0, Global.con.getCount("EntryBonds", ""));
		// Delete All removes the bills, POS sales and entry bonds but keeps the materials.
		assertTrue(Global.con.getCount("Materials", "") > 0);

		AppRun.clickText(root, "Backup Language");
		// The English language file is written under the default path in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ArbDbConst.defPath + "lang//lang_en.txt").exists());
	}
}
