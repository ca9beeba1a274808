package com.taldavik.accapp;

import android.view.View;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Open the default database, first-run language, start data, login and logout. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartOpensDatabaseAndAsksLanguage() {
		MainApp app = AppRun.launch();
		assertEquals("com.taldavik.account", app.getPackageName());
		assertEquals(TypeApp.ModeApp.Account, TypeApp.modeApp);
		// the local Database and the default SQLite database "data" are open with their seed rows
		assertEquals(1, ArbDbGlobal.conDB.getCount("db", ""));
		assertEquals(1, Global.con.getCount("Users", "IsAdmin = 1"));
		// every table of the app is there and each seed pattern list has its rows
		for (String table : DbTables.tablesAll)
			assertEquals(table, -1, Global.con.getIntSQL("select -1 as N from " + table + " union select -1", "N", 0));
		assertTrue(Global.con.getCount("PosPatterns", "") > 0 && Global.con.getCount("BillsPatterns", "") > 0 && Global.con.getCount("BondsPatterns", "") > 0);
		assertNotNull(AppRun.dialog().findViewById(R.id.buttonArabic));
		// the dialog is wide enough to read (the theme's minimum width)
		assertTrue(AppRun.dialog().getWindow().getDecorView().getWidth() * 10 >= app.getWindow().getDecorView().getWidth() * 8);
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutSplash).getVisibility());
	}

	@Test
	public void arabicRelabelsAndSwapsSeedNames() {
		AppRun.launch();
		AppRun.clickInDialog(R.id.buttonArabic);
		assertEquals(1, ArbDbSetting.indexLangDB);
		assertFalse(ArbDbSetting.getBool("startLangDB", true, Global.nullGUID));
		// seed rows carry English in Name and Arabic in LatinName until Arabic is chosen
		assertEquals("Default printer", Global.con.getValueStr("Printers", "LatinName", "GUID = '" + Const.defPrinterGUID + "'", ""));
		// the login dialog opens relabelled in Arabic
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
		assertFalse(AppRun.texts(AppRun.dialog().getWindow().getDecorView()).contains("Login"));
	}

	@Test
	public void olderArabicDatabaseRunsTheUpdateStepOnce() {
		AppRun.launch();
		AppRun.clickInDialog(R.id.buttonArabic);
		String where = "GUID = '" + Const.posPatternsTouch + "'";
		String arabic = Global.con.getValueStr("PosPatterns", "Name", where, "");
		// a database of version 10287 crosses the 10288 step, which swaps the POS pattern names
		ArbDbSetting.setVersionCode(10287);
		AppRun.launch();
		assertEquals(arabic, Global.con.getValueStr("PosPatterns", "LatinName", where, ""));
		assertEquals(10300, ArbDbSetting.getInt("VersionCode", 0, Global.nullGUID));
		AppRun.launch();
		assertEquals(arabic, Global.con.getValueStr("PosPatterns", "LatinName", where, ""));
	}

	@Test
	public void loginRefusesWrongPasswordThenBuildsMenu() {
		MainApp app = AppRun.launch();
		AppRun.clickInDialog(R.id.buttonEnglish);
		AppRun.login("admin", "wrong");
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutSplash).getVisibility());

		AppRun.login("admin", "");
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutMain).getVisibility());
		assertEquals(Const.adminGUID, Global.userGUID);
	}

	@Test
	public void simplifiedStartDataAddsChartAndMenuThenLogout() {
		MainApp app = AppRun.start(R.id.buttonSimplified);
		assertTrue(Global.con.getCount("Accounts", "") > 10);
		assertEquals(0, Global.con.getCount("Materials", ""));
		View parts = app.findViewById(R.id.layout_parts);
		assertTrue(AppRun.texts(parts).contains("Customer card"));
		assertTrue(AppRun.texts(parts).contains("Sales"));

		app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Logout");
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutSplash).getVisibility());
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
	}

	@Test
	public void trialStartDataImportsSampleTables() {
		AppRun.start(R.id.buttonTrial);
		assertTrue(Global.con.getCount("Materials", "") > 0);
		assertTrue(Global.con.getCount("Pos", "") > 0);
		assertTrue(ArbDbSetting.isDemoDB());
	}

	@Test
	public void emptyStartDataAddsNothing() {
		AppRun.start(R.id.buttonEmpty);
		assertEquals(0, Global.con.getCount("Accounts", ""));
	}
}
