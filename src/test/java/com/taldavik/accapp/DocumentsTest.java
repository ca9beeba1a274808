/*
 * Robolectric tests that run the sales, printing, stock transfer, journal entry, voucher, revenue
 * and cash movement screens end to end on the trial data, then check the saved rows and posted
 * entry lines. The static helpers at the top drive a screen as a user would and settle the main
 * looper with AppRun.idle after each step; DocumentsRulesTest and HrTest import them too. lines
 * reads an entry back through Global.con as one string that can be compared, and preview waits for
 * the printing thread to start the preview activity. Each test starts the app and opens its screen
 * from the menu, and most then use the first or last button, after which currentGuid names the
 * document to query.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bills, printing, stock transfer, entries, vouchers, smart input and cash movement. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	/** Types into a field as a user does: focus it (the field left before resolves its text), then type. */
	static void type(Activity a, int id, String text) {
		a.findViewById(id).requestFocus();
		((TextView) a.findViewById(id)).setText(text);
		// One idle pass runs the work that the focus change and the text change posted to the main
		// looper, before the next step reads or acts on the screen.
		AppRun.idle(1);
	}

	static void click(Activity a, int id) {
		// Clicks the view itself, then drains the looper so the click's results, such as a toast,
		// are in place before the assertions.
		a.findViewById(id).performClick();
		AppRun.idle(1);
	}

	static void text(Activity a, String text) {
		// Finds the view showing this text anywhere in the activity's window and clicks it; unlike
		// click, this helper does not call idle itself.
		AppRun.clickText(a.getWindow().getDecorView(), text);
	}

	static List<String> screen(Activity a) {
		// Collects the texts shown in the window, so tests can check displayed values such as
		// formatted totals.
		return AppRun.texts(a.getWindow().getDecorView());
	}

	static String toast() {
		// Robolectric records toasts instead of showing them, and this returns only the most
		// recent text, so a test must read it before another toast replaces it.
		return ShadowToast.getTextOfLatestToast();
	}

	/** The lines of an entry as "account code debit credit", in their order. */
	static String lines(String entryGUID) throws Exception {
		String res = "";
		// Joins each line to its account so that the account code is reported instead of its GUID,
		// and sorts by line Number so the string follows the entry's own order.
		ArbDbCursor c = Global.con.rawQuery("select Accounts.Code as Code, EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit from EntryBondsItems"
				+ " inner join Accounts on Accounts.GUID = AccountGUID where EntryBondsItems.ParentGUID = '" + entryGUID + "' order by EntryBondsItems.Number");
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			res += (res.equals("") ? "" : ", ") + c.getStr("Code") + " " + (int) c.getDouble("Debit") + " " + (int) c.getDouble("Credit");
		c.close();
		return res;
	}

	/** Printing runs on its own thread and opens the preview from the main screen. */
	static Intent preview() throws Exception {
		// Polls for up to five seconds, 100 ms apart, and drains the main looper each round so the
		// main screen can start the preview once printing hands it over.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(100);
			AppRun.idle(1);
			Intent intent = shadowOf(AppRun.app).getNextStartedActivity();
			if (intent != null) {
				// The first activity started must be the preview and must carry the rendered page
				// as an image byte array, otherwise the test fails here.
				assertEquals(GeneralPreview.class.getName(), intent.getComponent().getClassName());
				assertNotNull(intent.getByteArrayExtra("image"));
				return intent;
			}
		}
		// No activity was started within the 50 rounds.
		throw new AssertionError("no preview");
	}

	@Test
	public void saleBillSavesItemsAndEntry() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Bills b = AppRun.openMenu("Sales", Bills.class);
		click(b, R.id.imageBarcode);
		// Instead of a real scan, the test answers the scanner request that the barcode button
		// started and sends back a code with RESULT_OK.
		Intent scan = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(b).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "100102"));
		// The scanned code has already filled in the material, so only the quantity is typed
		// before the line is added.
		type(b, R.id.editQty, "2");
		text(b, "Add");
		type(b, R.id.editMaterials, "101");
		type(b, R.id.editQty, "3");
		text(b, "Add");
		type(b, R.id.editCustomers, "Ahmad");
		type(b, R.id.editTax, "10");
		click(b, R.id.butSave);
		assertEquals("Added successfully", toast());

		click(b, R.id.imageLast);
		List<String> texts = screen(b);
		// 3,850.00 is the net total: the two lines of 2000 and 1500 make 3500, and the 10 typed
		// into the tax field adds 350.
		assertTrue(texts.toString(), texts.contains("Coffee") && texts.contains("Tea") && texts.contains("3,850.00"));
		String where = "GUID = '" + b.currentGuid + "'";
		assertEquals(3850, Global.con.getValueDouble("Bills", "TotalNet", where, 0), 0);
		assertEquals(2, Global.con.getCount("BillItems", "ParentGUID = '" + b.currentGuid + "'"));
		String entry = Global.con.getValueGuid("Bills", "EntryGUID", where);
		// Account 11 is debited with the goods total and account 51 is credited once for each bill
		// line, in line order; no tax line is posted, so the entry holds 3500 rather than the net
		// 3850.
		assertEquals("11 3500 0, 51 0 2000, 51 0 1500", lines(entry));

		click(b, R.id.butEntryBonds);
		// The entry button opens the journal entry screen on the bill's own entry, which names its
		// source bill by pattern title and number.
		EntryBonds e = AppRun.startNext(b, EntryBonds.class);
		assertEquals(entry, e.currentGuid);
		assertTrue(screen(e).contains("Sales: " + Global.con.getValueStr("Bills", "Number", where, "")));
	}

	@Test
	public void itemTaxPostsOnTheSidesOfTheBillTax() throws Exception {
		AppRun.start(R.id.buttonTrial);
		// Sales post their tax to account 21, and Tea carries the 10% VAT
		Global.con.execute("update BillsPatterns set DefTaxAccGUID = '235CE038-8C36-44E9-B79C-5E8F1CA0FC04' where Name = 'Sales'");
		Global.con.execute("update Materials set TaxGUID = '02DAF559-A5A6-4944-9CF1-38928C51EF7D' where Code = '101'");
		Bills b = AppRun.openMenu("Sales", Bills.class);
		type(b, R.id.editMaterials, "101");
		type(b, R.id.editQty, "3");
		text(b, "Add");
		type(b, R.id.editCustomers, "Ahmad");
		// A bill tax of 5% on the 1500 line gives the 75 pair in the expected entry.
		type(b, R.id.editTax, "5");
		click(b, R.id.butSave);
		assertEquals("Added successfully", toast());
		click(b, R.id.imageLast);
		String entry = Global.con.getValueGuid("Bills", "EntryGUID", "GUID = '" + b.currentGuid + "'");
		// After the goods pair, each tax is posted as a debit to 11 against a credit to 21: first
		// the bill tax of 75, then the item's tax as 136 after lines truncates it to a whole
		// number.
		assertEquals("11 1500 0, 51 0 1500, 11 75 0, 21 0 75, 11 136 0, 21 0 136", lines(entry));
	}

	@Test
	public void billItemTakesTheChosenUnitsPrice() {
		AppRun.start(R.id.buttonTrial);
		// Tea sold by the piece and, as its card stores a second unit, by the box of 10
		Global.con.execute("update Materials set Unit2 = 'Box', Unit2Fact = 10, Consumer2 = 4500 where Code = '101'");
		Bills b = AppRun.openMenu("Sales", Bills.class);
		type(b, R.id.editMaterials, "101");
		type(b, R.id.editQty, "2");
		android.widget.Spinner units = (android.widget.Spinner) b.findViewById(R.id.spinnerUnity);
		// Two units are offered: the base piece and the box stored on the card.
		assertEquals(2, units.getAdapter().getCount());
		// Picking the second unit (index 1) should replace the price with the price stored for
		// that unit.
		units.setSelection(1);
		AppRun.idle(1);
		assertEquals("4500", ((TextView) b.findViewById(R.id.editPrice)).getText().toString());
		text(b, "Add");
		type(b, R.id.editCustomers, "Ahmad");
		type(b, R.id.editTax, "0");
		click(b, R.id.butSave);
		assertEquals("Added successfully", toast());
		// the quantity is kept in the base unit: 2 boxes of 10
		assertEquals(1, Global.con.getCount("BillItems", "Unity = 1 and Qty = 20 and Price = 4500"));
	}

	@Test
	public void printBillShowsPreview() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Bills b = AppRun.openMenu("Sales", Bills.class);
		// The first trial bill is printed; once the preview has started, that bill is expected to
		// be flagged IsPrinted.
		click(b, R.id.imageFirst);
		text(b, "Print");
		preview();
		assertEquals(1, Global.con.getCount("Bills", "IsPrinted = 1 and GUID = '" + b.currentGuid + "'"));
	}

	@Test
	public void stockTransferWritesTwoBills() {
		AppRun.start(R.id.buttonTrial);
		MoveStores m = AppRun.openMenu("Stock transfer", MoveStores.class);
		type(m, R.id.editStoresFrom, "1");
		type(m, R.id.editStoresTo, "2");
		type(m, R.id.editMaterials, "101");
		type(m, R.id.editQty, "4");
		text(m, "Add");
		click(m, R.id.butSave);
		assertEquals("Added successfully", toast());

		click(m, R.id.imageLast);
		assertTrue(screen(m).contains("Tea"));
		String where = "GUID = '" + m.currentGuid + "'";
		// The transfer keeps the GUIDs of the two bills it writes: one for the source store and
		// one for the target, each with its own pattern and store.
		String from = Global.con.getValueGuid("MoveStores", "BillFromGUID", where);
		String to = Global.con.getValueGuid("MoveStores", "BillToGUID", where);
		assertEquals(1, Global.con.getCount("Bills", "GUID = '" + from + "' and BillsPatternsGUID = '8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2' and StoreGUID = '2B3FC330-B20B-4143-BC70-2EED1B00BD7B'"));
		assertEquals(1, Global.con.getCount("Bills", "GUID = '" + to + "' and BillsPatternsGUID = '8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2' and StoreGUID = 'B1F8BD24-DFF5-4B23-A6AC-76F671C091D9'"));
		// Each of the two bills carries the 4 units transferred.
		assertEquals(2, Global.con.getCount("BillItems", "Qty = 4 and ParentGUID in ('" + from + "', '" + to + "')"));
	}

	@Test
	public void journalEntrySavesAndJumpsToItsSource() throws Exception {
		AppRun.start(R.id.buttonTrial);
		EntryBonds e = AppRun.openMenu("Journal entries", EntryBonds.class);
		type(e, R.id.editAccountsItems, "11");
		type(e, R.id.editDebit, "100");
		text(e, "Add");
		type(e, R.id.editAccountsItems, "22");
		type(e, R.id.editCredit, "100");
		text(e, "Add");
		text(e, "Save");
		assertEquals("Added successfully", toast());
		click(e, R.id.imageLast);
		// The lines come back in the order in which they were added.
		assertEquals("11 100 0, 22 0 100", lines(e.currentGuid));
		assertTrue(screen(e).contains("22- Capital"));

		// the first entry is the purchase bill's: read-only, with a button to the bill
		click(e, R.id.imageFirst);
		assertTrue(!e.findViewById(R.id.butSave).isEnabled());
		// The entry shows its source as clickable text, and clicking it opens the bill whose
		// EntryGUID is this entry.
		text(e, "Purchases: 1");
		Bills b = AppRun.startNext(e, Bills.class);
		assertEquals(e.currentGuid, Global.con.getValueGuid("Bills", "EntryGUID", "GUID = '" + b.currentGuid + "'"));
	}

	@Test
	public void openingEntryIsNumberZero() throws Exception {
		AppRun.start(R.id.buttonTrial);
		EntryBonds e = AppRun.openMenu("Opening entry", EntryBonds.class);
		type(e, R.id.editAccountsItems, "11");
		type(e, R.id.editDebit, "500");
		text(e, "Add");
		type(e, R.id.editAccountsItems, "22");
		type(e, R.id.editCredit, "500");
		text(e, "Add");
		text(e, "Save");
		assertEquals("Added successfully", toast());
		// The opening entry is stored under Number 0, so the test finds it by that number instead
		// of by a GUID from the screen.
		String guid = Global.con.getValueGuid("EntryBonds", "GUID", "Number = 0");
		assertEquals("11 500 0, 22 0 500", lines(guid));

		e.finish();
		e = AppRun.openMenu("Opening entry", EntryBonds.class);
		// Reopening the screen loads the saved opening entry instead of a blank one.
		assertEquals(guid, e.currentGuid);
		assertTrue(screen(e).contains("22- Capital"));
	}

	@Test
	public void voucherSavesItsEntryAndPrints() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Bonds v = AppRun.openMenu("Journal voucher", Bonds.class);
		// editAccounts holds the voucher's own account and editAccountsItems holds each line's
		// account; the 70 debit to 41 is balanced in the saved entry by a 70 credit to 11.
		type(v, R.id.editAccounts, "11");
		type(v, R.id.editAccountsItems, "41");
		type(v, R.id.editDebit, "70");
		text(v, "Add");
		click(v, R.id.butSave);
		assertEquals("Added successfully", toast());

		click(v, R.id.imageLast);
		String entry = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + v.currentGuid + "'");
		assertEquals("41 70 0, 11 0 70", lines(entry));
		// The voucher screen names its entry by the entry's number.
		assertTrue(screen(v).contains("Journal entries: " + Global.con.getValueStr("EntryBonds", "Number", "GUID = '" + entry + "'", "")));
		text(v, "Print");
		preview();
	}

	@Test
	public void longVoucherPrints() throws Exception {
		AppRun.start(R.id.buttonTrial);
		Bonds v = AppRun.openMenu("Journal voucher", Bonds.class);
		type(v, R.id.editAccounts, "11");
		// Thirty lines with debits from 1 to 30, 465 in all, make a long voucher to print.
		for (int i = 1; i <= 30; i++) {
			type(v, R.id.editAccountsItems, "41");
			type(v, R.id.editDebit, Integer.toString(i));
			text(v, "Add");
		}
		click(v, R.id.butSave);
		assertEquals("Added successfully", toast());
		click(v, R.id.imageLast);
		text(v, "Print");
		preview();
	}

	@Test
	public void revenueSavesTwoLineEntry() throws Exception {
		AppRun.start(R.id.buttonTrial);
		BondsSmart s = AppRun.openMenu("Revenues", BondsSmart.class);
		// Only the counter account and the amount are typed; the saved entry must supply the other
		// side itself, a 1250 debit to account 11.
		type(s, R.id.editAccountsBund, "31");
		type(s, R.id.editAmount, "1250");
		text(s, "Save");
		assertEquals("Added successfully", toast());

		click(s, R.id.imageLast);
		assertTrue(screen(s).contains("1,250.00") && screen(s).contains("31-Other revenues"));
		String entry = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + s.currentGuid + "'");
		assertEquals("31 0 1250, 11 1250 0", lines(entry));
	}

	@Test
	public void cashMovementKeepsBalanceAndPrints() throws Exception {
		AppRun.start(R.id.buttonTrial);
		MovementFund f = AppRun.openMenu("Cash movement", MovementFund.class);
		// 8,000.00 is the cash balance before the movement; after a 70 payment to 41 is saved it
		// should drop to 7,930.00.
		assertTrue(screen(f).contains("8,000.00"));
		type(f, R.id.editAccountsItems, "41");
		type(f, R.id.editDebit, "70");
		text(f, "Add");
		text(f, "Save");
		assertTrue(screen(f).contains("7,930.00"));
		// The entry is found through its line with a debit of 70.
		String entry = Global.con.getValueGuid("EntryBondsItems", "ParentGUID", "Debit = 70");
		assertEquals("41 70 0, 11 0 70", lines(entry));
		text(f, "Print");
		preview();
	}
}
