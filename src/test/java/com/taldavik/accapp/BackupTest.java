/*
 * Robolectric tests of the sync-and-backup, new-financial-year and database-copy screens against
 * the app's SQLite data. Each test starts the app with Empty or Trial data and opens a screen from
 * the app menu. It presses the screen's buttons, answers share sheets and file choosers through
 * the activity shadow, and checks files under external storage and rows through Global.con. Worker
 * threads are waited on with a real sleep before the main looper is run. An After method puts back
 * the static billing, demo and connection state the jobs change, so the next test starts from the
 * defaults.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.billing.store.BillingStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** On SQLite: backups, restore, CSV exchange, new fiscal year and database copy. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	/** Puts back the static state the jobs change: store unpaid, demo, the default database. */
	@After
	public void reset() {
		BillingStore.isPaidPro = false;
		ArbDbSecurity.isDemo = true;
		ArbDbSecurity.isDemoMarket = 0;
		Global.connection = new ArbDbSQL.TConnection(0);
		// The data folder and the first database name are rebuilt, so file() and the next start
		// point back at the default database.
		Const.defPath = Const.defPathDef + "data//";
		ArbDbSetting.database1 = "Data;";
	}

	static Button button(View root, String text) {
		// CheckBox is itself a Button, so it is excluded; this keeps a table box with the same
		// label from being clicked. The search is depth-first and returns the first match.
		if (root instanceof Button && !(root instanceof CheckBox) && text.equals(((Button) root).getText().toString()))
			return (Button) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				Button b = button(((ViewGroup) root).getChildAt(i), text);
				if (b != null)
					return b;
			}
		return null;
	}

	/** Clicks the button with that text on the screen. */
	static void click(Activity act, String text) {
		// When no button has that text, button returns null and this call fails with a
		// NullPointerException.
		button(act.getWindow().getDecorView(), text).performClick();
		AppRun.idle(1);
	}

	/** Opens an entry of the app menu (top-left icon) and the screen it starts. */
	static <T extends Activity> T menu(MainApp app, String text, Class<T> cls) {
		// Started intents queue up on the shadow, so older ones are cleared first and startNext
		// sees the one this menu click asked for.
		Shadows.shadowOf(app).clearNextStartedActivities();
		app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), text);
		return AppRun.startNext(app, cls);
	}

	/** Lets a screen's worker thread (1 s pause) post its work to the UI thread. */
	static void waitUi() {
		try {
			// The sleep is longer than the worker's pause, and the main looper then runs for two
			// seconds to deliver what the worker posted; an interruption is ignored.
			Thread.sleep(1500);
		} catch (InterruptedException e) {
		}
		AppRun.idle(2);
	}

	static File file(String name) {
		return new File(Environment.getExternalStorageDirectory(), Const.defPath + name);
	}

	/** The file handed to the share sheet that act started. */
	static File shared(Activity act) {
		// The started intent is a chooser wrapping the ACTION_SEND intent, and the path of that
		// intent's stream URI gives the file.
		Intent chooser = Shadows.shadowOf(act).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	/** Answers the file chooser that act opened with that file. */
	static void choose(Activity act, File f) {
		ShadowActivity.IntentForResult chooser = Shadows.shadowOf(act).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The chooser is answered with RESULT_OK and a file URI, as a picker would return it.
		Shadows.shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		AppRun.idle(1);
	}

	/** Checks only the table check box with that label on the sync screen. */
	static void only(View root, String label) {
		if (root instanceof CheckBox)
			((CheckBox) root).setChecked(label.equals(((CheckBox) root).getText().toString()));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				only(((ViewGroup) root).getChildAt(i), label);
	}

	static void write(File f, String text) throws Exception {
		// Parent folders are created first, and Files.write replaces any older content of the
		// file.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	static void listClick(int position) {
		ListView list = (ListView) AppRun.dialog().findViewById(R.id.listDatabase);
		// Position 1 is the second entry of the database list; no view is passed, only the
		// position and id.
		list.performItemClick(null, position, position);
		AppRun.idle(1);
	}

	@Test
	public void autoBackupOncePerDayAndSharePromptOnSeventhStart() throws Exception {
		AppRun.start(R.id.buttonEmpty);
		File auto = file("Backup//auto_data_" + Global.getDateBackup() + ".bak");
		// A SQLite database file begins with the text SQLite format 3, so this checks that the
		// backup is a database file.
		assertTrue(new String(Files.readAllBytes(auto.toPath()), "ISO-8859-1").startsWith("SQLite format 3"));

		// a second start the same day leaves the day's backup alone
		auto.setLastModified(0);
		AppRun.launch();
		// The timestamp is still zero, which shows the file was not written again.
		assertEquals(0, auto.lastModified());

		// the seventh start of a new day backs up and offers to share
		auto.delete();
		// the count is read at start, before any login
		Setting.setInt("indexBackup", 6, Global.nullGUID);
		MainApp app = AppRun.launch();
		assertTrue(auto.exists());
		// Confirming the prompt starts a share whose file carries the share_backup_ prefix.
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "OK");
		assertEquals("share_backup_" + Global.getDateBackup() + ".bak", shared(app).getName());
	}

	@Test
	public void backupSharedThenRestoredThroughChooser() throws Exception {
		MainApp app = AppRun.start(R.id.buttonTrial);
		// an older data version, so the restore runs the update path
		Global.con.execute("update Options set Name = '10000' where KeyName = 'VersionCode'");
		Sync sync = menu(app, "Sync and backup", Sync.class);
		click(sync, "Backup");
		// The manual backup is named data_ plus the backup date and is handed straight to the
		// share sheet.
		File bak = shared(sync);
		assertEquals("data_" + Global.getDateBackup() + ".bak", bak.getName());

		Global.con.execute("delete from Materials");
		click(sync, "Restore");
		choose(sync, bak);
		// All five Trial materials come back from the backup and the update path raises the
		// version. The sync screen then closes and the login dialog shows again.
		assertEquals(5, Global.con.getCount("Materials", ""));
		assertEquals("10300", Setting.getVersion()[1]);
		assertTrue(sync.isFinishing());
		assertNotNull(AppRun.dialog().findViewById(R.id.editUser));
	}

	@Test
	public void exportCheckedTableThenImportItBack() throws Exception {
		MainApp app = AppRun.start(R.id.buttonTrial);
		Sync sync = menu(app, "Sync and backup", Sync.class);
		only(sync.findViewById(R.id.layout_parts), "Materials");
		click(sync, "Export");
		List<String> lines = Files.readAllLines(file("Materials.csv").toPath());
		// One header line plus the five Trial materials. Accounts.csv must be absent because
		// only() unchecked its box.
		assertEquals(6, lines.size());
		assertTrue(lines.get(0).contains(",Name,"));
		assertTrue(lines.get(2).contains(",Coffee,"));
		assertFalse(file("Accounts.csv").exists());

		Global.con.execute("delete from Materials");
		click(sync, "Import");
		// Import reads Materials.csv back and keeps each row's GUID.
		assertEquals(1, Global.con.getCount("Materials", "Name = 'Coffee' and GUID = '2F2F3381-3831-41E7-9258-C3EB3016C839'"));
		assertEquals(5, Global.con.getCount("Materials", ""));
	}

	@Test
	public void defaultWritesHeaderOnlyTemplatesOnce() throws Exception {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		Sync sync = menu(app, "Sync and backup", Sync.class);
		only(sync.findViewById(R.id.layout_parts), "Groups");
		click(sync, "Default");
		List<String> lines = Files.readAllLines(file("Groups.csv").toPath());
		// The Default button writes a template that holds only the header line.
		assertEquals(1, lines.size());
		assertTrue(lines.get(0).startsWith("GUID,Code,Name,LatinName,"));

		click(sync, "Default");
		// A second press finds the existing file and reports it instead of writing it again.
		assertEquals("The file already exists. Completing the process", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void materialsFileFromChooserImportsWithGroupsAndDefaults() throws Exception {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		File csv = new File(Environment.getExternalStorageDirectory(), "Download/items.csv");
		// A tab-separated file with three of the Materials columns; two rows share a Notes value
		// and one row has none.
		write(csv, "Name\tNotes\tConsumer\nMilk\tDairy\t250\nCheese\tDairy\t900\nBread\t\t100\n");
		Sync sync = menu(app, "Sync and backup", Sync.class);
		// The Materials button, not the table box, opens the file chooser, which is why button()
		// skips check boxes.
		button(sync.findViewById(R.id.layout_parts), "Materials").performClick();
		choose(sync, csv);
		// The import runs on a worker thread, so the results are checked only after waitUi.
		waitUi();

		assertEquals(3, Global.con.getCount("Materials", ""));
		String dairy = Global.con.getValueGuid("Groups", "GUID", "Name = 'Dairy'");
		// The shared Notes value becomes a group and is cleared on both of its materials. A group
		// and a part named Export are also created, and all three materials go into that part.
		assertEquals(2, Global.con.getCount("Materials", "GroupGUID = '" + dairy + "' and Notes = ''"));
		assertEquals(1, Global.con.getCount("Groups", "Name = 'Export'"));
		String part = Global.con.getValueGuid("Parts", "GUID", "Name = 'Export'");
		assertEquals(3, Global.con.getCount("Materials", "PartGUID = '" + part + "'"));
		// missing columns get their defaults, LatinName follows Name
		assertEquals(1, Global.con.getCount("Materials", "Name = 'Milk' and LatinName = 'Milk' and Consumer = 250 and Wholesale = 0 and Code = '1'"));
	}

	@Test
	public void fileWithUnknownHeaderOrExtraCellsImportsNothing() throws Exception {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		Sync sync = menu(app, "Sync and backup", Sync.class);
		only(sync.findViewById(R.id.layout_parts), "Customers");
		write(file("Customers.csv"), "Client,Town\nAli,Rome\n");
		click(sync, "Import");
		// Header names that match no column leave the table empty.
		assertEquals(0, Global.con.getCount("Customers", ""));

		file("Customers.csv").delete();
		write(file("Customers.csv"), "Name,Phone\nAli,1,2\n");
		// A data row with more cells than the header rejects the whole file with an error toast.
		click(sync, "Import");
		assertEquals("There is an error in the file", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Global.con.getCount("Customers", ""));
	}

	@Test
	public void lastRowWithoutItsLastCellIsImported() throws Exception {
		MainApp app = AppRun.start(R.id.buttonEmpty);
		Sync sync = menu(app, "Sync and backup", Sync.class);
		only(sync.findViewById(R.id.layout_parts), "Customers");
		write(file("Customers.csv"), "Name,Phone\nAli,1\nSara");
		click(sync, "Import");
		// The last line has no newline and no Phone cell, yet both rows are imported.
		assertEquals(2, Global.con.getCount("Customers", ""));
		assertEquals(1, Global.con.getCount("Customers", "Name = 'Sara'"));
	}

	@Test
	public void developerExportImportOfAllTablesAndTrialImport() throws Exception {
		// the developer buttons show only on the maker's devices (ArbSecurity.isDeveloper), so
		// their handlers are called directly on the sync screen
		MainApp app = AppRun.start(R.id.buttonEmpty);
		Sync sync = menu(app, "Sync and backup", Sync.class);
		// Order matters: clickDemo is expected to load the five Trial materials that the two
		// exports then write out.
		for (String m : new String[]{"clickDemo", "clickExportAccounts", "clickExportDeveloper"}) {
			java.lang.reflect.Method h = Sync.class.getDeclaredMethod(m);
			h.setAccessible(true);
			h.invoke(sync);
		}
		assertEquals(5, Global.con.getCount("Materials", ""));
		// The developer export of BillsPatterns carries a header with only GUID and LatinName.
		assertEquals("GUID,LatinName,", Files.readAllLines(file("BillsPatterns.csv").toPath()).get(0));
		// Every table in DbTables.tablesAll gets its own CSV file.
		for (String t : DbTables.tablesAll)
			assertTrue(t, file(t + ".csv").exists());
		assertEquals(6, Files.readAllLines(file("Materials.csv").toPath()).size());

		Global.con.execute("delete from Materials");
		java.lang.reflect.Method h = Sync.class.getDeclaredMethod("clickImportDeveloper");
		h.setAccessible(true);
		// clickImportDeveloper reads the files back and restores the five materials.
		h.invoke(sync);
		assertEquals(5, Global.con.getCount("Materials", ""));
	}

	@Test
	public void newYearAndCopyRefusedInDemo() {
		MainApp app = AppRun.start(R.id.buttonTrial);
		RecyclingDatabase rec = menu(app, "New financial year", RecyclingDatabase.class);
		click(rec, "OK");
		assertEquals("This service is not available in the demo version", ShadowToast.getTextOfLatestToast());
		// The toast shadow is reset so that the next assertion sees the Export button's own toast,
		// not the first one.
		ShadowToast.reset();
		click(rec, "Export");
		assertEquals("This service is not available in the demo version", ShadowToast.getTextOfLatestToast());
		waitUi();
		// After the wait, the db table of conDB still holds a single row, so no new database was
		// added.
		assertEquals(1, ArbDbGlobal.conDB.getCount("db", ""));
	}

	/**
	 * Paid (store stand-in), Trial data: runs the new-year or copy button into a new SQLite
	 * database, or into the MySQL database mysql when given, and opens the new database.
	 */
	static MainApp newDatabase(String button, String mysql) {
		// The paid flag lets the job run, and reset() clears it after the test.
		BillingStore.isPaidPro = true;
		MainApp app = AppRun.start(R.id.buttonTrial);
		RecyclingDatabase rec = menu(app, "New financial year", RecyclingDatabase.class);
		if (mysql != null) {
			((RadioButton) rec.findViewById(R.id.radioMysql)).setChecked(true);
			((TextView) rec.findViewById(R.id.editServer)).setText("127.0.0.1");
			((TextView) rec.findViewById(R.id.editDatabase)).setText(mysql);
			((TextView) rec.findViewById(R.id.editUsername)).setText("acc");
			((TextView) rec.findViewById(R.id.editPassword)).setText("acc");
		}
		click(rec, button);
		waitUi();
		assertTrue(rec.isFinishing());
		// Once the screen closes, the second entry of the database list is opened; the tests
		// expect it to be the new database.
		listClick(1);
		if (mysql != null)
			AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Cancel");
		AppRun.login("admin", "");
		return app;
	}

	@Test
	public void newYearCopiesCardsAndPostsOpeningBalances() {
		newDatabase("OK", null);
		// The new year goes into a new SQLite database named data02 that keeps the 25 accounts and
		// 5 materials but no Pos rows.
		assertEquals("data02", Global.connection.database);
		assertEquals(25, Global.con.getCount("Accounts", ""));
		assertEquals(5, Global.con.getCount("Materials", ""));
		assertEquals(0, Global.con.getCount("Pos", ""));
		// opening entry: one item per account with a balance, debit = credit
		assertEquals(1, Global.con.getCount("EntryBonds", "Number = 0"));
		// Six items for the accounts with a balance, and their debit and credit sums must cancel
		// to within 0.001.
		assertEquals(6, Global.con.getCount("EntryBondsItems", ""));
		assertEquals(0, Global.con.getDoubleSQL("select sum(Debit) - sum(Credit) as S from EntryBondsItems", "S", -1), 0.001);
		// opening-stock bill on the first period inventory pattern
		assertEquals(1, Global.con.getCount("Bills", "BillsPatternsGUID = '8DC7CE8C-5275-5CD9-B2DD-89FD4D713CF2'"));
		// Coffee, found by its GUID, is carried over with quantity 55.
		assertEquals(1, Global.con.getCount("BillItems", "Qty = 55 and MaterialGUID = '2F2F3381-3831-41E7-9258-C3EB3016C839'"));
	}

	@Test
	public void copyWholeDatabaseToNewSqlite() {
		newDatabase("Export", null);
		assertEquals("data02", Global.connection.database);
		// A full copy keeps the documents as well: both Pos rows and all three bills.
		assertEquals(2, Global.con.getCount("Pos", ""));
		assertEquals(3, Global.con.getCount("Bills", ""));
		assertEquals(5, Global.con.getCount("Materials", ""));
	}
}
