/*
 * Robolectric tests of the report forms. They open a form from a menu, set the start date, press
 * OK and read the preview's PreviewAdapter, whose Row array is indexed by column and then by row.
 * The shared helpers are used in a fixed order: start loads the trial data, form opens the form
 * and sets the date, ok opens the preview and waits for it, and rows flattens the chosen columns
 * into strings. The other report tests in this package reuse these helpers. paid switches the demo
 * flags off around a block and restores them afterwards, so later tests still run in demo.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.billing.store.BillingStore;
import com.epson.epos2.printer.Printer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report forms of the Reports and POS menus, their previews, print and share. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/** Trial data: purchase 1 (2024-01-10), sales 2 (cash) and 3 (Ahmad, on account), expense bond 4, two POS bills. */
	static void start() {
		// The trial start launches activities of its own; these are drained so later
		// getNextStartedActivity calls see only the activities a test itself starts.
		AppRun.start(R.id.buttonTrial);
		while (shadowOf(AppRun.app).getNextStartedActivity() != null) ;
	}

	/**
	 * The start date is pushed back so that all of the trial data falls inside the report period.
	 */
	static <T extends Activity> T form(String menu, Class<T> c) {
		T f = AppRun.openMenu(menu, c);
		set(f, R.id.editStartDate, "2024-01-01");
		return f;
	}

	static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Opening the preview is not enough: the test waits until the preview's list has an adapter,
	 * and only then is rows safe to call.
	 */
	static <T extends Activity> T ok(Activity form, Class<T> c) {
		AppRun.clickText(form.getWindow().getDecorView(), "OK");
		final T p = AppRun.startNext(form, c);
		waitFor(() -> adapter(p) != null);
		return p;
	}

	/**
	 * Polls up to 200 times with 50 ms sleeps, which is about 10 seconds, and runs pending
	 * main-looper tasks on each pass so that posted UI work can finish.
	 */
	static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			ShadowLooper.idleMainLooper();
		}
		// On timeout the failure message carries the app's log text in ArbDbGlobal.message.
		assertTrue("log: " + ArbDbGlobal.message, done.getAsBoolean());
	}

	static PreviewAdapter adapter(Activity p) {
		return (PreviewAdapter) ((ListView) p.findViewById(R.id.listReport)).getAdapter();
	}

	/** The preview rows, each the given columns joined by '|'. */
	static List<String> rows(Activity p, int... cols) {
		// Row is read as Row[column][row]; a null cell becomes an empty string, so "Ahmad|||"
		// means only the first column is set.
		PreviewAdapter a = adapter(p);
		List<String> list = new ArrayList<String>();
		for (int r = 0; r < a.rowCount; r++) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < cols.length; i++)
				s.append(i > 0 ? "|" : "").append(a.Row[cols[i]][r] == null ? "" : a.Row[cols[i]][r]);
			list.add(s.toString());
		}
		return list;
	}

	/**
	 * Passes when the given lines appear consecutively and in order anywhere in rows; the full
	 * list is the failure message.
	 */
	static void assertBlock(List<String> rows, String... block) {
		assertTrue(rows.toString(), Collections.indexOfSubList(rows, Arrays.asList(block)) >= 0);
	}

	static List<String> totals(Activity p) {
		return AppRun.texts(p.findViewById(R.id.linearTotalMain));
	}

	/** The store stand-in answers "Pro owned" and the app's own billing path runs; undone after. */
	static void paid(Runnable r) {
		// The three demo flags are saved first and restored in finally, so even a failing block
		// leaves demo mode as it was.
		boolean demo = ArbDbSecurity.isDemo, demoBill = ArbDbSecurity.isDemoBill;
		int market = ArbDbSecurity.isDemoMarket;
		try {
			BillingStore.isPaidPro = true;
			// Runs the app's real billing start with the paid flag set; the assertion right after
			// checks that this switched demo mode off before the block runs.
			AppRun.app.startBilling();
			assertFalse(ArbDbSecurity.isDemo);
			r.run();
		} finally {
			BillingStore.isPaidPro = false;
			ArbDbSecurity.isDemo = demo;
			ArbDbSecurity.isDemoBill = demoBill;
			ArbDbSecurity.isDemoMarket = market;
		}
	}

	// columns of the statement preview: 0 date/party, 7 debit, 8 credit, 9 notes
	@Test
	public void accountStatementShowsEachPartyWithBalance() {
		start();
		Activity p = ok(form("Account statement", CustomerAccountStatementReport.class), CustomerAccountStatementPreview.class);
		List<String> r = rows(p, 0, 9, 7, 8);
		// In the first block the customer's 6,000 debit with no credit is carried to both the
		// total and the current balance.
		assertBlock(r, "Ahmad|||", "2024-01-14||6,000|0.00", "|201-Burger||", "|Total|6,000|0.00", "|Current balance|6,000|");
		// a cash sale is paid at once: its bill value row settles it
		assertBlock(r, "|Bill value||10,000.00", "|Total|10,000|10,000.00", "|Current balance||0.00");
		// The supplier block shows only the 100,000 credit of the purchase.
		assertBlock(r, "Suppliers|||", "2024-01-10|||100,000.00");
		// entries outside bills (the expense bond) get their own blocks in the account statement
		assertBlock(r, "General expenses|||", "2024-01-15|Electricity|2,000|0.00", "|Total|2,000|0.00", "|Current balance|2,000|");
	}

	@Test
	public void customerStatementKeepsOnlyTheChosenCustomer() {
		start();
		Activity f = form("Customer account statement", CustomerAccountStatementReport.class);
		set(f, R.id.editCustomers, "2");
		List<String> r = rows(ok(f, CustomerAccountStatementPreview.class), 0, 9, 7, 8);
		assertEquals(Arrays.asList("Ahmad|||", "2024-01-14||6,000|0.00", "|201-Burger||", "|Total|6,000|0.00",
				"|Current balance|6,000|"), r);
	}

	@Test
	public void dailyMovementListsBillLinesAndDrillsDownToTheBill() {
		start();
		// Columns 3, 4, 5, 7, 8, 9 and 10 are type and number, date, party, article, quantity,
		// price and value.
		Activity p = ok(form("Daily movement report", DailyMovementReport.class), DailyMovementPreview.class);
		List<String> r = rows(p, 3, 4, 5, 7, 8, 9, 10);
		assertEquals(6, r.size());
		assertEquals("Purchases: 1|2024-01-10||101-Tea|100|300.00|30,000.00", r.get(0));
		assertEquals("Sales: 3|2024-01-14|Ahmad|201-Burger|2|3,000.00|6,000.00", r.get(5));
		// The net total of -84,000 matches the 16,000 of sales less the 100,000 of purchases,
		// which the trial balance test shows as the 84,000 debit of the goods accounts.
		assertEquals(Arrays.asList("Qty: 153", "Total: -84,000.00"), totals(p));

		// first tap selects the row, the second opens its sources; "Bill" opens the bill
		ListView list = p.findViewById(R.id.listReport);
		// Position 5 is the sale row checked above; both clicks are needed to reach the sources
		// dialog.
		list.performItemClick(null, 5, 5);
		list.performItemClick(null, 5, 5);
		AppRun.clickInDialog(R.id.butBill);
		Intent bill = shadowOf(p).getNextStartedActivity();
		assertEquals(Bills.class.getName(), bill.getComponent().getClassName());
		// The bill screen is opened with the GUID and PatternsGUID extras of that sale.
		assertEquals("4FF308C7-6FFD-4B46-90DF-320A680A1A6B", bill.getStringExtra("GUID"));
		assertEquals("8DC7CE8C-5272-5CD9-B2DD-89FD4D713CF2", bill.getStringExtra("PatternsGUID"));
	}

	// columns: 1 name, 2 date, 7 qty in, 9 qty out, 11 balance, 12 price
	@Test
	public void articleMovementCarriesThePreviousBalance() {
		start();
		Activity f = form("Article movement report", ArticleMovementReport.class);
		set(f, R.id.editStartDate, "2024-01-11");
		set(f, R.id.editMaterials, "201");
		// The start date is moved past the purchase so that it is folded into the previous balance
		// row.
		List<String> r = rows(ok(f, ArticleMovementPreview.class), 1, 2, 7, 9, 11, 12);
		// The 20 in stock before the period, less the 2 sold in the period, leaves a running
		// balance of 18.
		assertEquals(Arrays.asList("201-Burger|||||", "Previous balance||||20|2,000.00", "|2024-01-14||2|18|2,000.00"), r);
	}

	@Test
	public void materialsInventoryValuesStockByTheCostPolicy() {
		start();
		// a second purchase of tea, at 200, through the Purchases screen
		Activity b = AppRun.openMenu("Purchases", Bills.class);
		set(b, R.id.editDate, "2024-02-01");
		set(b, R.id.editAccounts, "21");
		set(b, R.id.editMaterials, "101");
		set(b, R.id.editQty, "10");
		set(b, R.id.editPrice, "200");
		// The line is added to the bill before saving; the idle lets the save finish before the
		// report reads the tables.
		AppRun.clickText(b.getWindow().getDecorView(), "Add");
		b.findViewById(R.id.butSave).performClick();
		AppRun.idle(1);

		// policies: 0 maximum, 1 average (30000 + 2000) / 110, 2 last purchase
		String[] tea = {"101|Tea|100|300.00|30,000.00", "101|Tea|100|290.91|29,090.91", "101|Tea|100|200.00|20,000.00"};
		for (int policy = 0; policy < 3; policy++) {
			Activity f = form("Materials inventory report", MaterialsInventoryReport.class);
			((Spinner) f.findViewById(R.id.spinnerPricePolicy)).setSelection(policy);
			Activity p = ok(f, MaterialsInventoryPreview.class);
			assertEquals(Arrays.asList("201|Burger|18|2,000.00|36,000.00", "102|Coffee|45|600.00|27,000.00", tea[policy]),
					rows(p, 0, 1, 2, 3, 4));
		}

		// a box of 10 teas at 2,500 counts as 10 teas at 250: average (30000 + 2000 + 2500) / 120
		Global.con.execute("update Materials set Unit2 = 'Box', Unit2Fact = 10 where Code = '101'");
		b = AppRun.openMenu("Purchases", Bills.class);
		set(b, R.id.editDate, "2024-02-02");
		set(b, R.id.editAccounts, "21");
		// The material and quantity are typed rather than set, so that the screen reacts and
		// offers the units of the material; the idle after the spinner change lets that take
		// effect before the price is set.
		DocumentsTest.type(b, R.id.editMaterials, "101");
		DocumentsTest.type(b, R.id.editQty, "1");
		((Spinner) b.findViewById(R.id.spinnerUnity)).setSelection(1);
		AppRun.idle(1);
		set(b, R.id.editPrice, "2500");
		AppRun.clickText(b.getWindow().getDecorView(), "Add");
		b.findViewById(R.id.butSave).performClick();
		AppRun.idle(1);
		Activity f = form("Materials inventory report", MaterialsInventoryReport.class);
		((Spinner) f.findViewById(R.id.spinnerPricePolicy)).setSelection(1);
		// 34,500 / 120 = 287.50 per tea, and 110 × 287.50 = 31,625.00.
		assertEquals("101|Tea|110|287.50|31,625.00", rows(ok(f, MaterialsInventoryPreview.class), 0, 1, 2, 3, 4).get(2));
	}

	// columns: 0 date, 2 debit, 3 credit, 4 running balance, 6 contra account
	@Test
	public void ledgerRunsTheBalanceOfTheCashBox() {
		start();
		Activity p = ok(form("Ledger report", LedgerReport.class), LedgerPreview.class);
		// The running balance goes 10,000 after the cash sale, then 10,000 − 2,000 = 8,000 after
		// the expense bond.
		assertEquals(Arrays.asList("2024-01-12|10,000.00|0.00|10,000.00|51-Sales",
				"2024-01-15|0.00|2,000.00|8,000.00|41-General expenses"), rows(p, 0, 2, 3, 4, 6));
	}

	@Test
	public void trialBalanceAndFinalAccountsAreRefusedInDemo() {
		start();
		for (Class<? extends Activity> c : Arrays.asList(TrialBalanceReport.class, FinalAccountsReport.class)) {
			Activity f = form(c == TrialBalanceReport.class ? "Trial balance" : "Final accounts", c);
			AppRun.clickText(f.getWindow().getDecorView(), "OK");
			// The demo refusal shows a toast and starts no preview.
			assertEquals(f.getString(R.string.meg_service_not_supported_demo), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(f).getNextStartedActivity());
		}
	}

	// columns: 0 account, 1-2 previous, 3-4 period, 5-6 closing debit and credit
	@Test
	public void trialBalanceSumsTheTreeWhenPaid() {
		// The trial balance is refused in demo, so the report itself runs inside paid.
		start();
		// a journal entry before the period: goods in stock 5,000 against capital
		Activity v = AppRun.openMenu("Journal entries", EntryBonds.class);
		set(v, R.id.editDate, "2023-12-31");
		set(v, R.id.editAccountsItems, "14");
		set(v, R.id.editDebit, "5000");
		AppRun.clickText(v.getWindow().getDecorView(), "Add");
		set(v, R.id.editAccountsItems, "22");
		set(v, R.id.editCredit, "5000");
		AppRun.clickText(v.getWindow().getDecorView(), "Add");
		v.findViewById(R.id.butSave).performClick();
		// Lets the journal entry save before the report is run.
		AppRun.idle(1);
		paid(() -> {
			Activity p = ok(form("Trial balance", TrialBalanceReport.class), TrialBalancePreview.class);
			assertEquals("Period Debit", ((TextView) p.findViewById(R.id.text03)).getText().toString());
			// Parent rows sum their children, for example 1-Assets: 5,000 before the period plus
			// 8,000 + 6,000 in the period gives 19,000 closing debit.
			assertEquals(Arrays.asList("1-Assets|5,000.00||14,000.00||19,000.00|", "11-Cash box||0.00|8,000.00||8,000.00|",
					"13-Customers||0.00|6,000.00||6,000.00|", "13001-Ahmad||0.00|6,000.00||6,000.00|",
					"14-Goods in stock|5,000.00|||0.00|5,000.00|", "2-Liabilities||5,000.00||100,000.00||105,000.00",
					"21-Suppliers||0.00||100,000.00||100,000.00", "22-Capital||5,000.00||0.00||5,000.00",
					"4-Expenses||0.00|2,000.00||2,000.00|", "41-General expenses||0.00|2,000.00||2,000.00|",
					"5-Goods||0.00|84,000.00||84,000.00|", "51-Sales||0.00||16,000.00||16,000.00",
					"52-Purchases||0.00|100,000.00||100,000.00|"), rows(p, 0, 1, 2, 3, 4, 5, 6));
		});
	}

	// debit side: 0 account, 2 amount, 3 total; credit side: 4 account, 6 amount, 7 total
	@Test
	public void finalAccountsCloseStockIntoTradingAndBudgetWhenPaid() {
		// The final accounts report is also refused in demo, so it runs inside paid.
		start();
		paid(() -> {
			Activity p = ok(form("Final accounts", FinalAccountsReport.class), FinalAccountsPreview.class);
			// closing stock 18 x 2000 + 45 x 600 + 90 x 300 = 90,000: an asset, and a credit of trading
			assertEquals(Arrays.asList("|||6-Budget||", "1-Assets|104,000.00||||",
					"13-Customers|6,000.00||2-Liabilities|100,000.00|", "|||61-Profit and loss||4,000.00",
					"4-Expenses|2,000.00||||", "|||611-Trading||6,000.00", "|||5-Goods|6,000.00|"),
					rows(p, 0, 2, 3, 4, 6, 7));
		});
	}

	@Test
	public void salesReportListsPosBillsWithTotals() {
		start();
		Activity p = ok(form("Sales report", SalesReport.class), SalesPreview.class);
		assertEquals(Arrays.asList("1|12:30|Cash customer|Table 1|Waiter|7,000.00|Restaurant",
				"2|13:00|Cash customer|||1,500.00|Point of sale"), rows(p, 1, 3, 4, 5, 6, 11, 16));
		// The total is 7,000 + 1,500 = 8,500; with no discount, extra or tax, the net equals the
		// total.
		assertEquals(Arrays.asList("Total: 8,500.00", "Discount: 0.00", "Extra: 0.00", "Tax: 0.00", "Net: 8,500.00"), totals(p));
	}

	@Test
	public void posMaterialsReportSumsItems() {
		start();
		Activity p = ok(form("Materials report", MaterialsReport.class), MaterialsPreview.class);
		// Quantities 2 + 1 + 3 make the 6 in the totals.
		assertEquals(Arrays.asList("103-Orange juice|2|1,500.00|3,000.00", "202-Pizza|1|4,000.00|4,000.00",
				"101-Tea|3|500.00|1,500.00"), rows(p, 7, 8, 9, 10));
		assertEquals(Arrays.asList("Qty: 6", "Total: 8,500.00"), totals(p));
	}

	@Test
	public void posBillsReportDerivesPriceFromTotal() {
		start();
		Activity p = ok(form("Bills report", BillsReport.class), BillsPreview.class);
		// The price column is the line total divided by the quantity, for example 3,000 / 2 =
		// 1,500.
		assertEquals(Arrays.asList("Drinks||103-Orange juice|2|1,500.00|3,000.00", "Food|Kitchen|202-Pizza|1|4,000.00|4,000.00",
				"Drinks||101-Tea|3|500.00|1,500.00"), rows(p, 0, 1, 4, 5, 6, 7));
	}

	@Test
	public void previewPrintsToReportPrinterSharesAndSavesSize() {
		start();
		// the report printer (Default printer) becomes an Epson on the network
		Activity card = AppRun.openMenu("Printer card", CardPrinters.class);
		// Moves the card to its first record, which holds the report printer.
		card.findViewById(R.id.imageFirst).performClick();
		((Spinner) card.findViewById(R.id.spinnerCompany)).setSelection(1);
		((Spinner) card.findViewById(R.id.spinnerContact)).setSelection(1);
		set(card, R.id.editServer, "127.0.0.1");
		AppRun.clickText(card.getWindow().getDecorView(), "Save");

		final Activity p = ok(form("Materials inventory report", MaterialsInventoryReport.class), MaterialsInventoryPreview.class);
		p.findViewById(R.id.imagePrint).performClick();
		// Printing from a report preview first opens GeneralPreview, and the test waits until the
		// page has been drawn as one child of layoutPreview.
		waitFor(() -> shadowOf(p).peekNextStartedActivity() != null);
		final Activity g = AppRun.startNext(p, GeneralPreview.class);
		waitFor(() -> ((ViewGroup) g.findViewById(R.id.layoutPreview)).getChildCount() == 1);

		// Printer.sent records each printer call in order; it is cleared so that only this print
		// job is checked.
		Printer.sent.clear();
		g.findViewById(R.id.imagePrint).performClick();
		// The job is complete once "cut" is recorded: the connection to the stored address comes
		// first, then the page as a Bitmap.
		waitFor(() -> Printer.sent.contains("cut"));
		assertEquals("connect:TCP:127.0.0.1", Printer.sent.get(0));
		assertTrue(Printer.sent.get(1) instanceof Bitmap);

		g.findViewById(R.id.imageShare).performClick();
		Intent share = shadowOf(g).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals("image/jpeg", share.getType());
		// The share intent is a chooser around ACTION_SEND_MULTIPLE, with one JPEG stream per
		// shown page, here one.
		assertEquals(1, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

		g.findViewById(R.id.checkBold).performClick();
		// the redrawn pages replace the shown ones
		final Dialog wait = ShadowDialog.getLatestDialog();
		// Toggling bold redraws the pages behind a wait dialog, and the test waits until that
		// dialog closes before counting pages.
		waitFor(() -> !wait.isShowing());
		assertEquals(1, ((ViewGroup) g.findViewById(R.id.layoutPreview)).getChildCount());
		((SeekBar) g.findViewById(R.id.seekSize)).setProgress(14);
		g.findViewById(R.id.imageSave).performClick();
		assertEquals(14, Setting.getInt("printSize", 0));
		// The defaults passed are the opposite of the expected values, so both assertions read
		// values that imageSave stored.
		assertFalse(Setting.getBool("isPrintBold", true));
	}
}
