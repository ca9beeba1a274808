/*
 * Robolectric tests that point the app at a MySQL server over JDBC and check both the app's state
 * and the server's tables. Each test instance names its own database from System.nanoTime, and
 * drop removes that database and runs BackupTest's reset after each test. sql opens a separate
 * connection on each call, so assertions read the server directly instead of going through the
 * app's Global.con. addMySql and firstLogin answer the Databases dialog and the first-login
 * dialogs in the order the app shows them, and BackupTest's helpers supply list picks, clicks and
 * new-database creation.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Databases, backups and copies on a MySQL server: the MariaDB on 127.0.0.1:3306 (user acc, password
 * acc) that .ci/mariadb starts. Each test works in its own database and drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class MySqlTest {

	/**
	 * The time-based suffix gives each test instance a database name of its own.
	 */
	private final String db = "acc_test_" + System.nanoTime();

	@After
	public void drop() throws Exception {
		// if exists keeps the cleanup from failing when a test never created the database.
		sql("drop database if exists " + db);
		new BackupTest().reset();
	}

	/** Runs SQL on the server as its administrator would; a select gives its first value. */
	static String sql(String sql) throws Exception {
		// The URL names no default database, so every table must be qualified as database.Table.
		Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/?user=acc&password=acc");
		try {
			Statement s = c.createStatement();
			// execute returns false for statements that give no result set, such as create or
			// drop, and this helper then returns null.
			if (!s.execute(sql))
				return null;
			ResultSet rs = s.getResultSet();
			// Only the first column of the first row is read; a select that returns no rows makes
			// getString throw.
			rs.next();
			return rs.getString(1);
		} finally {
			// Closing in finally releases the connection whether the statement succeeds or throws.
			c.close();
		}
	}

	/** Adds the MySQL database on the Databases screen (app menu) and picks it in the list. */
	void addMySql(MainApp app, String password, int position) {
		app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Databases");
		Dialog d = AppRun.dialog();
		((TextView) d.findViewById(R.id.editName)).setText("Shop");
		((RadioButton) d.findViewById(R.id.radioMysql)).setChecked(true);
		((TextView) d.findViewById(R.id.editServer)).setText("127.0.0.1");
		((TextView) d.findViewById(R.id.editDatabase)).setText(db);
		((TextView) d.findViewById(R.id.editUsername)).setText("acc");
		((TextView) d.findViewById(R.id.editPassword)).setText(password);
		AppRun.clickInDialog(R.id.buttonAdd);
		// position picks the row in the database list: 1 when the local SQLite row is listed above
		// the new one, and 0 when that row is hidden.
		BackupTest.listClick(position);
	}

	/** First open of a new database: no backup now, English, admin, start data. */
	static void firstLogin(int startData) {
		// The dialogs are answered in the order they appear: no backup now, English, admin with an
		// empty password, confirm, then the chosen start data.
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Cancel");
		AppRun.clickInDialog(R.id.buttonEnglish);
		AppRun.login("admin", "");
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "OK");
		AppRun.clickInDialog(startData);
	}

	@Test
	public void addedMySqlDatabaseIsCreatedAndTakesCardAndPosBill() throws Exception {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		addMySql(app, "acc", 1);
		// a missing database is created, then the user connects again
		assertEquals(db, sql("select SCHEMA_NAME from information_schema.SCHEMATA where SCHEMA_NAME = '" + db + "'"));
		// The stored password is the encrypted form, not the typed text.
		assertEquals(ArbDbGlobal.encrypt("acc"), ArbDbGlobal.conDB.getValueStr("db", "Password", "Type = 1", ""));
		// Picking the row again connects now that the database exists.
		BackupTest.listClick(1);
		assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
		firstLogin(R.id.buttonTrial);

		// Clears the activities started so far, so that startNext later finds the point of sale
		// screen.
		Shadows.shadowOf(app).clearNextStartedActivities();
		CardCustomers card = AppRun.openMenu("Customer card", CardCustomers.class);
		((TextView) card.findViewById(R.id.editName)).setText("Web buyer");
		card.findViewById(R.id.imageAdd).performClick();
		AppRun.idle(1);
		assertEquals("1", sql("select count(*) from " + db + ".Customers where Name = 'Web buyer'"));

		// a cash bill for the material found by its price (1500: Orange juice)
		BackupTest.click(app, "Point of sale");
		PosSales pos = AppRun.startNext(app, PosSales.class);
		BackupTest.click(pos, "Search");
		// The search dialog is switched to search by price before 1500 is typed; exactly one
		// material must match.
		AppRun.dialog().findViewById(R.id.butPrice).performClick();
		((TextView) AppRun.dialog().findViewById(R.id.editSearch)).setText("1500");
		ListView list = (ListView) AppRun.dialog().findViewById(R.id.listMaterial);
		assertEquals(1, list.getAdapter().getCount());
		// Clicking the only row adds that material to the sale, and Cash then closes it as a cash
		// bill.
		list.performItemClick(null, 0, 0);
		AppRun.idle(1);
		BackupTest.click(pos, "Cash");
		// The trial data's two point of sale bills plus this one make 3, so the new bill carries
		// number 3.
		assertEquals("3", sql("select count(*) from " + db + ".Pos"));
		assertEquals("1500", sql("select TotalNet from " + db + ".Pos p join " + db + ".PosItems i on i.ParentGUID = p.GUID"
				+ " where i.MaterialGUID = 'E1D67490-898D-4D8C-BDF4-F3598E58345B' and p.Number = 3"));
	}

	@Test
	public void wrongPasswordShowsConnectionErrorAndAppStaysUsable() {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		addMySql(app, "wrong", 1);
		assertEquals("There is an error in the database", ShadowToast.getTextOfLatestToast());
		// The server's refusal text is kept in the connection's message.
		assertTrue(Global.con.message().contains("Access denied"));
		// Row 0, the local SQLite database, is opened after the failed connection.
		BackupTest.listClick(0);
		AppRun.login("admin", "");
		assertEquals(ArbDbSQL.TypeSQL.SQLite, Global.con.typeSQL);
		assertEquals(View.VISIBLE, app.findViewById(R.id.linearLayoutMain).getVisibility());
	}

	@Test
	public void onlyVisibleMySqlRowOpensAtStartAndOffersCsvBackup() throws Exception {
		// a device whose register hides its SQLite entry ("-")
		RuntimeEnvironment.getApplication().getSharedPreferences("Account", 0).edit().putString("database", "-;").commit();
		MainApp app = AppRun.start(R.id.buttonEmpty);
		// The SQLite row is hidden, so the new MySQL row is at position 0.
		addMySql(app, "acc", 0);
		BackupTest.listClick(0);
		firstLogin(R.id.buttonTrial);

		// Restarting opens the only visible database, the MySQL one, without asking.
		AppRun.launch();
		assertEquals(ArbDbSQL.TypeSQL.MySQL, Global.con.typeSQL);
		assertEquals(db, Global.connection.database);
		// Confirming the prompt starts an automatic CSV backup, and the test gives it three
		// seconds before checking.
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "OK");
		Thread.sleep(3000);
		AppRun.idle(1);
		// The backup folder is named from "auto_", the database name and the backup date.
		File dir = BackupTest.file("Backup//auto_" + db + "_" + Global.getDateBackup());
		assertEquals(26, Files.readAllLines(new File(dir, "Accounts.csv").toPath()).size());
		for (String t : new String[]{"Customers", "Groups", "Materials", "Bills", "BillItems", "EntryBonds", "EntryBondsItems", "Bonds"})
			assertTrue(t, new File(dir, t + ".csv").exists());
		// After the backup, the login dialog is shown.
		assertTrue(AppRun.dialog().findViewById(R.id.editUser) != null);
	}

	@Test
	public void newYearIntoMySqlDatabase() throws Exception {
		// The database is created beforehand, so newDatabase fills an existing empty one.
		sql("create database " + db);
		// The new year carries over the 25 accounts and some entry and bill lines, but starts with
		// no point of sale bills.
		BackupTest.newDatabase("OK", db);
		assertEquals(db, Global.connection.database);
		assertEquals("25", sql("select count(*) from " + db + ".Accounts"));
		assertEquals("0", sql("select count(*) from " + db + ".Pos"));
		assertEquals("6", sql("select count(*) from " + db + ".EntryBondsItems"));
		assertEquals("3", sql("select count(*) from " + db + ".BillItems"));
	}

	@Test
	public void copyWholeDatabaseToMySql() throws Exception {
		sql("create database " + db);
		// Export copies the whole database, so the trial data's 2 point of sale bills and 3 point
		// of sale lines are present on the server.
		BackupTest.newDatabase("Export", db);
		assertEquals(db, Global.connection.database);
		assertEquals("2", sql("select count(*) from " + db + ".Pos"));
		assertEquals("3", sql("select count(*) from " + db + ".PosItems"));
		assertEquals("11", sql("select count(*) from " + db + ".EntryBondsItems"));
	}
}
