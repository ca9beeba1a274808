/*
 * Drives the point of sale screens of the demo data from the main menu and checks the Pos,
 * PosItems, Bills and entry rows they write, the toasts they show and what reaches the printers.
 * Screens are worked by their visible text: find walks the view tree, tap climbs to a clickable
 * view or list row, keys presses keypad buttons, and pick fires a search field's focus-loss
 * listener. Printing runs on other threads, so epson routes the printers to the Epson classes,
 * whose static Printer.sent list records commands and bitmaps. waitFor then polls that list or the
 * database while letting the main looper run. Each test begins with AppRun.start on the trial
 * button.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.epson.epos2.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The point of sale screens opened from the main menu's POS part. */
@RunWith(RobolectricTestRunner.class)
public class PosTest {

	/**
	 * Fixed GUIDs of demo rows. The queries that use them show REST and SALES are PosPatterns
	 * rows, TABLE1 and TABLE2 are tables, BURGER is a material and AHMAD is a customer. Values
	 * read back are upper-cased before they are compared with these.
	 */
	static final String REST = "8DC7CE8C-1234-5CD9-B2DD-89FD4D713CF2";
	static final String SALES = "8DC7CE8C-1235-5CD9-B2DD-89FD4D713CF2";
	static final String TABLE1 = "D1E97F74-B8FC-4C09-947E-7B9229A044BE";
	static final String TABLE2 = "1760B2E6-9E0C-402F-8D41-56BD5BAE4426";
	static final String BURGER = "270DA4D6-7C73-4211-A13C-6FE63E6DF3BB";
	static final String AHMAD = "5BAB9A02-318F-4829-8F93-D0A48BB024B5";

	/** Clicks the POS entry (the last view with this text: the part title has the same name). */
	static <T extends Activity> T open(String text, Class<T> cls) {
		// AppRun.idle lets the work the click posted run before the started activity is taken.
		// That activity must be of class cls, or startNext fails.
		List<View> list = new ArrayList<View>();
		find(AppRun.app.findViewById(R.id.layout_parts), text, list);
		list.get(list.size() - 1).performClick();
		AppRun.idle(1);
		return AppRun.startNext(AppRun.app, cls);
	}

	/** Views whose text is the given one, or has it as a line (box rows show "code\nname"). */
	static void find(View v, String text, List<View> list) {
		// A view matches when its whole text equals text, or when text is its first or last line,
		// so a row "101\nTea" matches both "101" and "Tea". The walk visits children in layout
		// order, so list.get(0) is the first match in that order.
		String t = v instanceof TextView ? ((TextView) v).getText().toString() : null;
		if (t != null && (t.equals(text) || t.endsWith("\n" + text) || t.startsWith(text + "\n")))
			list.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				find(((ViewGroup) v).getChildAt(i), text, list);
	}

	/** Taps the view showing text, or the nearest clickable view around it. */
	static void tap(View root, String text) {
		List<View> list = new ArrayList<View>();
		find(root, text, list);
		// An empty result fails with the texts under root and the database log, to show what was
		// on screen instead.
		if (list.isEmpty())
			throw new AssertionError("no " + text + " in " + AppRun.texts(root) + " log: " + ArbDbGlobal.message);
		View v = list.get(0);
		// Climbs from the first match until a view has a click listener. A row inside a ListView
		// gets an item click at its position instead, because rows take clicks through the list.
		// If the climb reaches the top without finding a listener, that top view is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			if (v.getParent() instanceof ListView) {
				ListView l = (ListView) v.getParent();
				l.performItemClick(v, l.getPositionForView(v), 0);
				AppRun.idle(1);
				return;
			}
			v = (View) v.getParent();
		}
		v.performClick();
		AppRun.idle(1);
	}

	/** Types digits on a keypad under root. */
	static void keys(View root, String digits) {
		// Each character is looked up on its own, so "10" presses 1 and then 0. Only Buttons are
		// clicked, so a display showing the same digit is skipped, but every Button under root
		// with that digit is pressed.
		for (char c : digits.toCharArray()) {
			List<View> list = new ArrayList<View>();
			find(root, String.valueOf(c), list);
			for (View v : list)
				if (v instanceof Button)
					v.performClick();
		}
	}

	/** Lets the print threads run and their posts to the main thread land, until cond holds (at most 20 s). */
	static void waitFor(Callable<Boolean> cond) throws Exception {
		// 400 rounds of 50 ms give the 20 s. Unlike a plain poll, it fails the test on timeout and
		// shows the database log.
		for (int i = 0; i < 400 && !cond.call(); i++) {
			Thread.sleep(50);
			AppRun.idle(1);
		}
		assertTrue("timed out; log: " + ArbDbGlobal.message, cond.call());
	}

	/** Types text into a search field and leaves it, as the user picks a table, waiter or customer. */
	static void pick(View root, int id, String text) {
		// Calls the field's focus-change listener directly with hasFocus false, as leaving the
		// field would. The field must have such a listener set.
		EditText e = (EditText) root.findViewById(id);
		e.setText(text);
		e.getOnFocusChangeListener().onFocusChange(e, false);
		AppRun.idle(1);
	}

	/** The default bills printer made an Epson on 127.0.0.1 (as on the printer card), previews off. */
	static void epson() {
		// There is no where clause, so every Printers row becomes company 1, whichever one is the
		// default. Clearing Printer.sent drops what earlier tests left in the static list.
		Global.con.execute("update Printers set Company = 1, Server = '127.0.0.1'");
		Setting.isPrintPreview = false;
		Printer.sent.clear();
	}

	static int bitmaps() {
		int n = 0;
		// Locks the list while counting because print threads may add to it at the same time.
		synchronized (Printer.sent) {
			for (Object o : Printer.sent)
				if (o instanceof android.graphics.Bitmap)
					n++;
		}
		return n;
	}

	/** Types a barcode in the field and presses Enter. */
	static void barcode(PosSales s, String code) {
		EditText barcode = (EditText) s.findViewById(R.id.editBarcode);
		barcode.setText(code);
		// Only a key-down Enter is dispatched, with no key-up after it.
		barcode.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/** Enters one material on a table at the restaurant POS and saves. */
	static void order(PosRestaurant r, String group, String material, String table) {
		// Each tap idles the looper, so the materials of the tapped group are listed before the
		// material is tapped, and the table is chosen before Save.
		View screen = r.getWindow().getDecorView();
		tap(screen, group);
		tap(r.findViewById(R.id.listMats), material);
		pick(screen, R.id.editTables, table);
		tap(screen, "Save");
	}

	static View top() {
		// The view tree of the dialog AppRun.dialog() returns, for taps and picks inside that
		// dialog.
		return AppRun.dialog().getWindow().getDecorView();
	}

	static String value(String sql, String field) {
		// The third argument is the default returned when the query finds no row.
		return Global.con.getValueSQL(sql, field, "");
	}

	@Test
	public void salesBillByBarcodeSearchAndScannerIsSaved() {
		AppRun.start(R.id.buttonTrial);
		PosSales s = open("Point of sale", PosSales.class);
		View screen = s.getWindow().getDecorView();
		// quantity 2 on the keypad, then the barcode field
		keys(screen, "2");
		// The quantity 2 typed on the keypad applies to this barcode.
		barcode(s, "100102");
		// material search dialog
		tap(screen, "Search");
		tap(top(), "Tea");
		// the camera scanner: the app asks for the scan, the scanner app answers
		s.findViewById(R.id.imageBarcode).performClick();
		// Clicking the scanner image starts an activity for result. The test takes that request
		// and answers it as the scanner app would, with code 100103.
		ShadowActivity.IntentForResult scan = Shadows.shadowOf(s).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		Shadows.shadowOf(s).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "100103"));
		AppRun.idle(1);
		// customer, pay type, 10 % discount, payment
		tap(screen, "Customer: 1- Cash customer");
		tap(top(), "Ahmad");
		s.findViewById(R.id.textPayType).performClick();
		AppRun.idle(1);
		tap(top(), "Bank");
		keys(screen, "10");
		// The 10 on the keypad becomes the discount percent when the discount panel is clicked,
		// and the 5000 becomes the payment. The net is 3600, so 3600 less the 5000 paid shows
		// Remaining -1,400.
		s.findViewById(R.id.layoutDiscountCelsius).performClick();
		keys(screen, "5000");
		s.findViewById(R.id.layoutPayment).performClick();
		assertTrue(AppRun.texts(screen).contains("Remaining: -1,400"));
		tap(screen, "Cash");

		String bill = " select * from Pos where Number = 3";
		assertEquals(AHMAD, value(bill, "CustomerGUID").toUpperCase());
		// A net of 3600 after the 10 % discount means the three lines came to 4000 before it.
		assertEquals(3600, Double.parseDouble(value(bill, "TotalNet")), 0.001);
		assertEquals("2", value(bill, "PayType"));
		assertEquals("0", value(bill, "StateBill"));
		assertEquals(3, Global.con.getCount("PosItems", "ParentGUID = '" + value(bill, "GUID") + "'"));
		assertTrue(AppRun.texts(screen).contains("Bill: 4"));
	}

	@Test
	public void salesBillTakesThePriceOfItsBillType() {
		AppRun.start(R.id.buttonTrial);
		// the sales pattern's default bill type is the second one, priced at wholesale (as set on the POS pattern card)
		Global.con.execute("update PosPatterns set DefTypeBill = 1, DefPrice1 = 1 where GUID = '" + SALES + "'");
		// The item's stored Price must equal this 450, which shows the bill type's price was used.
		Global.con.execute("update Materials set Wholesale = 450 where Code = '101'");
		PosSales s = open("Point of sale", PosSales.class);
		barcode(s, "100101");
		tap(s.getWindow().getDecorView(), "Cash");
		String bill = value("select GUID from Pos where Number = 3", "GUID");
		assertEquals(450, Double.parseDouble(value("select Price from PosItems where ParentGUID = '" + bill + "'", "Price")), 0.001);
	}

	@Test
	public void salesBillPrintClosesItToThePreview() throws Exception {
		AppRun.start(R.id.buttonTrial);
		PosSales s = open("Point of sale", PosSales.class);
		barcode(s, "100201");
		tap(s.getWindow().getDecorView(), "Cash Print");
		String bill = " select * from Pos where Number = 3";
		// The Printer column reaching 1 shows the print finished. StateBill is then checked on the
		// same row.
		waitFor(() -> value(bill, "Printer").equals("1"));
		assertEquals("2", value(bill, "StateBill"));
		// the preview of the receipt for the user's (default) printer; the start help and permission requests come too
		Intent[] started = new Intent[1];
		waitFor(() -> {
			Intent i = Shadows.shadowOf(AppRun.app).getNextStartedActivity();
			if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(GeneralPreview.class.getName()))
				started[0] = i;
			return started[0] != null;
		});
		Intent preview = started[0];
		// The preview receives the default bills printer's GUID and a non-empty image of the
		// receipt.
		assertEquals(Setting.printerBillsDef, preview.getStringExtra("printerGUID"));
		assertTrue(preview.getByteArrayExtra("image").length > 0);
	}

	@Test
	public void restaurantOrderIsSavedAndReopensWithItsTable() {
		AppRun.start(R.id.buttonTrial);
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		View screen = r.getWindow().getDecorView();
		tap(screen, "Drinks");
		tap(r.findViewById(R.id.listMats), "Coffee");
		tap(r.findViewById(R.id.listMats), "Coffee");
		tap(r.findViewById(R.id.listMats), "Tea");
		// the selected Tea row: +1, gift (price 0), note with its price 500
		tap(screen, "Add");
		tap(screen, "Gift");
		tap(screen, "Notes");
		tap(top(), "Extra cheese");
		pick(screen, R.id.editTables, "Table 2");
		pick(screen, R.id.editHosts, "Waiter");
		tap(screen, "Save");

		String bill = "select * from Pos where Number = 2 and PosPatternsGUID = '" + REST + "'";
		assertEquals(3000, Double.parseDouble(value(bill, "TotalNet")), 0.001);
		assertEquals(TABLE2, value(bill, "TableGUID").toUpperCase());
		assertEquals("0", value(bill, "StateBill"));
		assertEquals("Extra cheese", value("select Notes from PosItems where ParentGUID = '" + value(bill, "GUID") + "' and Notes <> ''", "Notes"));
		// After the save, the screen shows the next number, 3, while the saved bill is 2.
		assertTrue(AppRun.texts(screen).contains("Bill No.: 3"));
		// choosing the table on the new bill reopens its open bill
		pick(screen, R.id.editTables, "Table 2");
		assertTrue(AppRun.texts(screen).contains("Bill No.: 2"));
		assertTrue(AppRun.texts(r.findViewById(R.id.listDetails)).contains("Extra cheese"));
		// a coffee added later is a new order; the stored items keep theirs
		String items = "ParentGUID = '" + value(bill, "GUID") + "'";
		int stored = Global.con.getCount("PosItems", items);
		// The NumberOrder shared by the stored items, read from one of them.
		String order = value("select NumberOrder from PosItems where " + items, "NumberOrder");
		tap(r.findViewById(R.id.listMats), "Coffee");
		tap(screen, "Save");
		// Together these checks show that every earlier item kept the old order number and that
		// exactly one item, the new coffee, has a greater one.
		assertEquals(stored, Global.con.getCount("PosItems", items + " and NumberOrder = " + order));
		assertEquals(1, Global.con.getCount("PosItems", items + " and NumberOrder > " + order));
	}

	@Test
	public void restaurantPrintClosesTheBillOnThePrinterAndShowsChange() throws Exception {
		AppRun.start(R.id.buttonTrial);
		epson();
		// Turned on so the change dialog appears after printing.
		Setting.isShowCalculatorAfterPrinting = true;
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		View screen = r.getWindow().getDecorView();
		tap(screen, "Food");
		tap(r.findViewById(R.id.listMats), "Pizza");
		tap(screen, "Print");
		// the change calculator: 5000 given for 4000
		keys(top(), "5000");
		assertEquals("1,000.00", ((TextView) AppRun.dialog().findViewById(R.id.editRemaining)).getText().toString());
		waitFor(() -> bitmaps() >= 1);
		String bill = "select * from Pos where Number = 2 and PosPatternsGUID = '" + REST + "'";
		assertEquals("2", value(bill, "StateBill"));
		assertEquals("1", value(bill, "Printer"));
		assertEquals(4000, Double.parseDouble(value(bill, "TotalNet")), 0.001);
		// The receipt went the Epson way: at least one bitmap, and a cut.
		assertTrue(Printer.sent.contains("cut"));
	}

	@Test
	public void kitchenOrderGoesToThePartsPrinterAndMarksItems() throws Exception {
		AppRun.start(R.id.buttonTrial);
		epson();
		// the kitchen part prints on that printer (as set on the section card)
		Global.con.execute("update Parts set PrinterGUID = '" + Setting.printerBillsDef + "'");
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		View screen = r.getWindow().getDecorView();
		tap(screen, "Food");
		tap(r.findViewById(R.id.listMats), "Burger");
		tap(screen, "Drinks");
		tap(r.findViewById(R.id.listMats), "Tea");
		tap(screen, "Print Orders");
		String bill = "select * from Pos where Number = 2 and PosPatternsGUID = '" + REST + "'";
		// Items marked Printer = 1 are the ones sent to the kitchen. The first wait wants exactly
		// one of them.
		String items = "ParentGUID = '" + value(bill, "GUID") + "' and Printer = 1";
		waitFor(() -> Global.con.getCount("PosItems", items) == 1);
		waitFor(() -> bitmaps() >= 1);
		// only the Burger belongs to the kitchen; the bill stays open
		assertEquals(BURGER, value("select MaterialGUID from PosItems where " + items, "MaterialGUID").toUpperCase());
		assertEquals("0", value(bill, "StateBill"));
		assertEquals(1, bitmaps());
	}

	@Test
	public void mergingTablesMovesTheItemsToOneBill() {
		AppRun.start(R.id.buttonTrial);
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		order(r, "Drinks", "Tea", "Table 1");
		order(r, "Food", "Pizza", "Table 2");
		// The Table 2 bill's GUID is read before the merge, because the merge deletes that row.
		String second = value("select GUID from Pos where TableGUID = '" + TABLE2 + "'", "GUID");
		tap(r.getWindow().getDecorView(), "Merge");
		pick(top(), R.id.editTables1, "Table 1");
		pick(top(), R.id.editTables2, "Table 2");
		AppRun.clickInDialog(R.id.buttonOK);
		// The second bill is gone, and the open Table 1 bill now holds both items.
		assertEquals(0, Global.con.getCount("Pos", "GUID = '" + second + "'"));
		String first = value("select GUID from Pos where StateBill = 0 and TableGUID = '" + TABLE1 + "'", "GUID");
		assertEquals(2, Global.con.getCount("PosItems", "ParentGUID = '" + first + "'"));
		List<String> details = AppRun.texts(r.findViewById(R.id.listDetails));
		assertTrue(details.contains("Tea") && details.contains("Pizza"));
	}

	@Test
	public void drawerButtonOpensTheUsersPrinterDrawer() throws Exception {
		AppRun.start(R.id.buttonTrial);
		epson();
		PosSales s = open("Point of sale", PosSales.class);
		tap(s.getWindow().getDecorView(), "Open Drawer");
		// Waits for the command string the Open Drawer tap sends. epson() cleared the list, so the
		// first entry must be the connection to the server it set.
		waitFor(() -> Printer.sent.contains("command:1b700019fa"));
		assertEquals("connect:TCP:127.0.0.1", Printer.sent.get(0));
	}

	@Test
	public void locationButtonPicksTheCustomerStandingThere() {
		AppRun.start(R.id.buttonTrial);
		// the pattern shows the location button; the customer card holds Sara's position
		Global.con.execute("update PosPatterns set IsShowLocation = 1 where GUID = '" + REST + "'");
		Global.con.execute("update Customers set Latitude = '33.5138', Longitude = '36.2765' where Code = '3'");
		Shadows.shadowOf(AppRun.app.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// The simulated position differs from customer 3's stored one only in the sixth decimal
		// place, so that customer is the one standing there.
		android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(33.513805);
		here.setLongitude(36.276505);
		LocationManager lm = (LocationManager) AppRun.app.getSystemService(android.content.Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).simulateLocation(here);
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		tap(r.getWindow().getDecorView(), "Location");
		assertEquals("3-Sara Trading", ((TextView) r.findViewById(R.id.editCustomers)).getText().toString());
	}

	@Test
	public void heldAndClosedBillsAreFoundAndReopened() {
		AppRun.start(R.id.buttonTrial);
		PosSales s = open("Point of sale", PosSales.class);
		View screen = s.getWindow().getDecorView();
		barcode(s, "100202");
		tap(screen, "Hold Bill");
		// Hold Bill stores StateBill 1 and moves the screen on to Bill 4.
		assertEquals("1", value("select StateBill from Pos where Number = 3", "StateBill"));
		assertTrue(AppRun.texts(screen).contains("Bill: 4"));
		// outstanding (held) bills: the held bill 3 comes back and is settled
		tap(screen, "Outstanding");
		tap(top(), "3");
		assertTrue(AppRun.texts(screen).contains("Bill: 3"));
		assertTrue(AppRun.texts(screen).contains("Pizza"));
		// A 10 % discount on the reopened held bill. Closing it with Cash sets StateBill back to
		// 0.
		keys(screen, "10");
		s.findViewById(R.id.layoutDiscountCelsius).performClick();
		tap(screen, "Cash");
		assertEquals("0", value("select StateBill from Pos where Number = 3", "StateBill"));
		// all bills of the pattern: the closed sample bill 2, with its own discount and no payment
		// rather than the 20 % and the payment typed on the new bill
		keys(screen, "20");
		s.findViewById(R.id.layoutDiscountCelsius).performClick();
		keys(screen, "5000");
		s.findViewById(R.id.layoutPayment).performClick();
		// Choosing an old bill replaces what was typed on the new one. The net and remaining shown
		// are bill 2's own 1,500, with nothing paid.
		tap(screen, "Bill");
		tap(top(), "2");
		List<String> texts = AppRun.texts(screen);
		assertTrue(texts.contains("Bill: 2"));
		assertTrue(texts.contains("Tea"));
		assertTrue(texts.toString(), texts.contains("Net amount: 1,500") && texts.contains("Remaining: 1,500"));
		// bill 3 comes back at its 10 %
		tap(screen, "Bill");
		tap(top(), "3");
		texts = AppRun.texts(screen);
		// Reopening bill 3 shows the 10 % saved with it and its net of 3,600.
		assertTrue(texts.toString(), texts.contains("Discount %: 10%") && texts.contains("Net amount: 3,600"));
	}

	@Test
	public void mergingClosedBillsMakesASalesBillWithEntryAndSummary() throws Exception {
		AppRun.start(R.id.buttonTrial);
		epson();
		// Bills are counted before the merge, so exactly one new sales bill is expected after it.
		int bills = Global.con.getCount("Bills", "");
		tap(AppRun.app.findViewById(R.id.layout_parts), "Merge and send bills");
		tap(top(), "All bills");
		// The two closed POS bills are marked as exported, and their ExportGUID points to the new
		// sales bill.
		waitFor(() -> Global.con.getCount("Pos", "IsExport = 1") == 2);
		waitFor(() -> bitmaps() >= 1);
		// Both exported rows lead to the single new bill, so the first row's ExportGUID is enough.
		String bill = "select * from Bills where GUID = '" + value("select ExportGUID from Pos", "ExportGUID") + "'";
		assertEquals(bills + 1, Global.con.getCount("Bills", ""));
		// TotalNet is 8500 for the merged bills. The bill has 3 item lines, and its EntryGUID has
		// at least one entry line.
		assertEquals(8500, Double.parseDouble(value(bill, "TotalNet")), 0.001);
		assertEquals("2024-01-15", value(bill, "Date").substring(0, 10));
		assertEquals(3, Global.con.getCount("BillItems", "ParentGUID = '" + value(bill, "GUID") + "'"));
		assertTrue(Global.con.getCount("EntryBondsItems", "ParentGUID = '" + value(bill, "EntryGUID") + "'") > 0);
	}

	@Test
	public void mergedBillListsItsPosBillsAndUndoesTheMerge() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Setting.isMigrateBill = false;
		tap(AppRun.app.findViewById(R.id.layout_parts), "Merge and send bills");
		tap(top(), "All bills");
		waitFor(() -> Global.con.getCount("Pos", "IsExport = 1") == 2);
		AppRun.idle(2);
		// Dismisses every dialog the merge left open, so the menu tap below reaches the main
		// screen.
		while (AppRun.hasDialog())
			AppRun.dialog().dismiss();
		Bills b = open("Sales", Bills.class);
		View screen = b.getWindow().getDecorView();
		// imageLast moves to the last sales bill, which is the merged one.
		b.findViewById(R.id.imageLast).performClick();
		AppRun.idle(1);
		String bill = value("select ExportGUID from Pos", "ExportGUID");
		String entry = value("select EntryGUID from Bills where GUID = '" + bill + "'", "EntryGUID");
		// the POS bills merged into it; one opens at its POS, where it can no longer be saved
		tap(screen, "Integrated Billing");
		tap(top(), "1");
		PosRestaurant r = AppRun.startNext(b, PosRestaurant.class);
		assertTrue(AppRun.texts(r.getWindow().getDecorView()).contains("Bill No.: 1"));
		assertTrue(AppRun.texts(r.findViewById(R.id.listDetails)).contains("Pizza"));
		// The POS bill opened from the merged bill cannot be saved again.
		assertTrue(!r.findViewById(R.id.butSave).isEnabled());
		// long press: undo the merge
		b.findViewById(R.id.butIntegratedBilling).performLongClick();
		AppRun.idle(1);
		tap(top(), "OK");
		// Undoing the merge puts both POS bills back to IsExport 0 and deletes the sales bill and
		// its entry.
		assertEquals(2, Global.con.getCount("Pos", "IsExport = 0"));
		assertEquals(0, Global.con.getCount("Bills", "GUID = '" + bill + "'"));
		assertEquals(0, Global.con.getCount("EntryBonds", "GUID = '" + entry + "'"));
	}

	@Test
	public void queueTicketIsPrintedAfterTheReceipt() throws Exception {
		AppRun.start(R.id.buttonTrial);
		epson();
		// Turned on so that a second bitmap is printed for the sale after the receipt.
		Setting.isPrintRemoteSystem1 = true;
		PosSales s = open("Point of sale", PosSales.class);
		barcode(s, "100101");
		tap(s.getWindow().getDecorView(), "Cash Print");
		waitFor(() -> bitmaps() >= 2);
		assertEquals("2", value("select StateBill from Pos where Number = 3", "StateBill"));
	}

	@Test
	public void tableInUseAndMissingTableAreRefused() {
		AppRun.start(R.id.buttonTrial);
		// the pattern requires a table (as set on the POS pattern card)
		Global.con.execute("update PosPatterns set IsTable = 1 where GUID = '" + REST + "'");
		PosRestaurant r = open("Restaurant", PosRestaurant.class);
		View screen = r.getWindow().getDecorView();
		order(r, "Drinks", "Tea", "Table 1");
		tap(screen, "Food");
		tap(r.findViewById(R.id.listMats), "Pizza");
		pick(screen, R.id.editTables, "Table 1");
		tap(screen, "Save");
		// Table 1 already holds the open Tea bill, so the Pizza bill on it is refused. An empty
		// table is refused next.
		assertEquals("This table is in use by another bill", ShadowToast.getTextOfLatestToast());
		pick(screen, R.id.editTables, "");
		tap(screen, "Save");
		assertEquals("Please choose the table", ShadowToast.getTextOfLatestToast());
		// Only the first bill stays open on the pattern.
		assertEquals(1, Global.con.getCount("Pos", "PosPatternsGUID = '" + REST + "' and StateBill = 0"));
	}

	@Test
	public void demoQuotaOnPosRefusesTheHundredthBill() {
		AppRun.start(R.id.buttonTrial);
		int count = Global.con.getCount("Pos", "");
		// Inserts closed rows numbered from 100 up until the count reaches Const.maxCountDemo().
		// With count rows already present, that is the limit less count rows, and none when the
		// demo already has that many.
		for (int i = count; i < Const.maxCountDemo(); i++)
			Global.con.execute("insert into Pos (GUID, Number, StateBill) values ('" + Global.newGuid() + "', " + (100 + i) + ", 2)");
		PosSales s = open("Point of sale", PosSales.class);
		barcode(s, "100101");
		tap(s.getWindow().getDecorView(), "Cash");
		assertEquals("The number of records is larger than the demo version allows", ShadowToast.getTextOfLatestToast());
		// The refused sale leaves the count at the limit.
		assertEquals(Const.maxCountDemo(), Global.con.getCount("Pos", ""));
	}
}
