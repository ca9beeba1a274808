/*
 * Runs the app under the Pocket money flavour and checks it through the AppointmentsTest and
 * DocumentsTest helpers: the first start, two bonds read back in the Balance report, the demo
 * refusals, and appointments filtered by account. Every test first calls AppointmentsTest.start(),
 * because the menu-driven helpers need the started app before they can open screens. What each
 * screen saved is then read back from the shared database through Global.con.
 */
package com.taldavik.accapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Pocket money flavour: its start (account_def), its revenues and expenses with their demo refusals, and the calendar and appointments by account. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.pocketmoney")
public class PocketTest {

	/** A report preview fills itself on its own thread. */
	static List<String> waitFor(Activity a, String text) throws Exception {
		// Polls at most 50 times at 100 ms, about 5 s, and lets the main looper run each round. On
		// timeout it still returns the screen texts, so the caller's assertion shows what was
		// there instead.
		for (int i = 0; i < 50 && !DocumentsTest.screen(a).contains(text); i++) {
			Thread.sleep(100);
			AppRun.idle(1);
		}
		return DocumentsTest.screen(a);
	}

	/**
	 * Opens a bond screen by its menu entry, saves one line of account and amount, and then closes
	 * the screen so the next menu entry can open. The toast check fails the test if the save was
	 * refused.
	 */
	static void bond(String entry, String account, String amount) {
		BondsSmart s = AppointmentsTest.open(entry, BondsSmart.class);
		DocumentsTest.type(s, R.id.editAccountsBund, account);
		DocumentsTest.type(s, R.id.editAmount, amount);
		DocumentsTest.text(s, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		s.finish();
	}

	@Test
	public void firstStartRunsAccountDef() {
		AppointmentsTest.start();
		assertEquals(TypeApp.ModeApp.Pocket, TypeApp.modeApp);
		// no start-data choice: the chart of account_def comes with the first start
		assertEquals(23, Global.con.getCount("Accounts", ""));
		assertEquals(Arrays.asList("Smart input", "Revenue", "Expenses", "Journal voucher", "Balance", "Appointments", "Appointments",
				"Appointment card", "Appointment types", "Accounts", "Chart of accounts", "Account card", "Customer card", "Journal entries"), AppointmentsTest.menu());
	}

	@Test
	public void revenueExpensesAndBalance() throws Exception {
		AppointmentsTest.start();
		bond("Revenue", "31", "1250");
		bond("Expenses", "41", "300");
		// Bond Number 1 is the revenue bond: the typed account 31 and the balancing account 11
		// carry the same 1250 on opposite sides of the line.
		assertEquals("31 0 1250, 11 1250 0", DocumentsTest.lines(Global.con.getValueGuid("Bonds", "EntryGUID", "Number = 1")));

		LedgerReport l = AppointmentsTest.open("Balance", LedgerReport.class);
		assertTrue(DocumentsTest.screen(l).contains("Cash box"));
		DocumentsTest.text(l, "OK");
		LedgerPreview p = AppRun.startNext(l, LedgerPreview.class);
		// 1250 of revenue less 300 of expenses leaves 950.00, so the wait ends once the preview's
		// own thread has written that total.
		List<String> texts = waitFor(p, "950.00");
		assertTrue(texts.toString(), texts.contains("1,250.00") && texts.contains("41-General expenses") && texts.contains("950.00"));
	}

	@Test
	public void demoRefusesJournalVoucherChartAndEntries() {
		MainApp app = AppointmentsTest.start();
		// Drains the activities the start queued, so the assertNull below sees only what each
		// refused click started.
		while (shadowOf(app).getNextStartedActivity() != null)
			;
		for (String entry : new String[] {"Journal voucher", "Chart of accounts", "Journal entries"}) {
			AppointmentsTest.click(entry);
			assertEquals("This service is not available in the demo version", DocumentsTest.toast());
			assertNull(shadowOf(app).getNextStartedActivity());
		}
		// The Account card is not refused, so opening it must still succeed after the three
		// refusals.
		AppointmentsTest.open("Account card", CardAccounts.class);
	}

	@Test
	public void appointmentsByAccountAndFilter() {
		AppointmentsTest.start();
		CardAppointments c = AppointmentsTest.open("Appointment card", CardAppointments.class);
		DocumentsTest.text(c, "Save");
		// The first Save has no account and is refused before any row is written, which the count
		// of 2 below relies on.
		assertEquals("Please choose the account", DocumentsTest.toast());
		DocumentsTest.type(c, R.id.editAccounts, "11");
		DocumentsTest.text(c, "Save");
		DocumentsTest.type(c, R.id.editAccounts, "12");
		DocumentsTest.text(c, "Save");
		assertEquals(2, Global.con.getCount("Appointments", ""));
		c.finish();

		Appointments a = AppointmentsTest.open("Appointments", Appointments.class);
		List<String> days = AppointmentsTest.days(a);
		assertTrue(days.toString(), days.contains("Account") && days.contains("Cash box") && days.contains("Bank"));
		DocumentsTest.type(a, R.id.editAccounts, "12");
		// Moving the focus to the date field makes the account field lose focus, and that applies
		// the filter typed into it.
		a.findViewById(R.id.editDate).requestFocus();
		AppRun.idle(1);
		days = AppointmentsTest.days(a);
		assertTrue(days.toString(), days.contains("Bank") && !days.contains("Cash box"));
	}
}
