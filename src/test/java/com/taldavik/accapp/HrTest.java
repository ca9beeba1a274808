/*
 * Robolectric tests for the human resources flavour, run by FlavourRunner under that flavour's
 * package name. They start the app and open screens with AppointmentsTest's helpers, and type,
 * click and read toasts with DocumentsTest's. scan answers the barcode scanner request that a
 * screen has just started, and employee uses it to create an employee card whose barcode the
 * card-barcode and attendance tests rely on. Results are checked in the Employees, Permanences and
 * SalarySystem tables through Global.con.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The HR flavour: its start, employee card, attendance by barcode and salary system. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.humanresources")
public class HrTest {

	/** Answers the scanner intent the activity sent, as the scanner app would. */
	static void scan(Activity a, String barcode) {
		// Takes the pending start-for-result request, fails unless it is a scan, and returns the
		// barcode as SCAN_RESULT with RESULT_OK, so it must follow the click that opened the
		// scanner.
		ShadowActivity.IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());
		shadowOf(a).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", barcode));
	}

	/** Adds an employee on the employee card, the barcode read by the scanner. */
	static void employee(String name, String barcode) {
		CardEmployees e = AppointmentsTest.open("Employee card", CardEmployees.class);
		DocumentsTest.type(e, R.id.editCode, "1");
		DocumentsTest.type(e, R.id.editName, name);
		DocumentsTest.click(e, R.id.imageBarcode);
		// The barcode arrives padded with spaces; employeeCardTakesScannedBarcode expects it
		// stored without them.
		scan(e, " " + barcode + " ");
		DocumentsTest.text(e, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		e.finish();
	}

	@Test
	public void startsToHrMenu() {
		AppointmentsTest.start();
		// The menu as one flat list of titles in screen order, with section titles mixed among the
		// entries.
		assertEquals(Arrays.asList("Appointments", "Employee attendance", "Appointments", "Cards", "Employee card", "Salary system",
				"Appointment card", "User card"), AppointmentsTest.menu());
	}

	@Test
	public void employeeCardTakesScannedBarcode() {
		AppointmentsTest.start();
		employee("Sami", "5551");
		assertEquals("5551", Global.con.getValueStr("Employees", "Barcode", "Name = 'Sami'", ""));
	}

	@Test
	public void attendanceByScanAndTypedBarcode() throws Exception {
		AppointmentsTest.start();
		employee("Sami", "5551");
		EmployeePermanence p = AppointmentsTest.open("Employee attendance", EmployeePermanence.class);
		// The date field's text is used below as a prefix in a like match against Permanences
		// dates.
		String date = ((TextView) p.findViewById(R.id.editDate)).getText().toString();
		DocumentsTest.click(p, R.id.imageBarcode);
		scan(p, "5551");
		// Lets the scan result be handled before the attendance row is counted.
		AppRun.idle(1);
		assertEquals(1, Global.con.getCount("Permanences", "Date like '" + date + "%' and EmployeeGUID = '" + Global.con.getValueGuid("Employees", "GUID", "Name = 'Sami'") + "'"));
		assertTrue(DocumentsTest.screen(p).toString(), DocumentsTest.screen(p).contains("Sami "));
		// the scanner opens again a second later for the next employee
		Thread.sleep(1200);
		AppRun.idle(1);
		assertNotNull(shadowOf(p).getNextStartedActivityForResult());

		// a typed unknown barcode adds nothing and stays selected for retyping
		TextView edit = p.findViewById(R.id.editBarcode);
		// The unknown barcode is entered with the Enter key instead of by scanning.
		edit.setText("999");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, Global.con.getCount("Permanences", ""));
		// All three typed characters remain selected, so typing again replaces them.
		assertEquals(3, edit.getSelectionEnd() - edit.getSelectionStart());
	}

	@Test
	public void salarySystemCardAndItsUse() {
		AppointmentsTest.start();
		CardSalarySystem s = AppointmentsTest.open("Salary system", CardSalarySystem.class);
		DocumentsTest.type(s, R.id.editCode, "1");
		DocumentsTest.type(s, R.id.editName, "Monthly");
		DocumentsTest.text(s, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		s.finish();

		CardEmployees e = AppointmentsTest.open("Employee card", CardEmployees.class);
		DocumentsTest.type(e, R.id.editCode, "1");
		DocumentsTest.type(e, R.id.editName, "Sami");
		// The salary system is chosen on the employee card by its code 1.
		DocumentsTest.type(e, R.id.editSalarySystem, "1");
		DocumentsTest.text(e, "Save");
		String system = Global.con.getValueGuid("SalarySystem", "GUID", "Name = 'Monthly'");
		assertEquals(system, Global.con.getValueGuid("Employees", "SalarySystemGUID", "Name = 'Sami'"));
		e.finish();

		// a salary system in use stays
		s = AppointmentsTest.open("Salary system", CardSalarySystem.class);
		DocumentsTest.click(s, R.id.imageLast);
		// Deleting the salary system that the employee card now refers to is refused, and the
		// single row remains.
		DocumentsTest.click(s, R.id.imageDelete);
		assertEquals("This card is in use and cannot be deleted", DocumentsTest.toast());
		assertEquals(1, Global.con.getCount("SalarySystem", ""));
	}

	@Test
	public void userGrantedSalarySystemSeesOnlyIt() {
		MainApp app = AppointmentsTest.start();
		CardUsers u = AppointmentsTest.open("User card", CardUsers.class);
		DocumentsTest.type(u, R.id.editName, "sara");
		ListView rights = u.findViewById(R.id.listUserCards);
		// The third rights row (position 2) is expected to be the salary system card; ticking its
		// view box grants that card to the new user.
		View row = rights.getAdapter().getView(2, null, rights);
		assertEquals("Salary system", ((TextView) row.findViewById(R.id.textName)).getText().toString());
		row.findViewById(R.id.checkView).performClick();
		DocumentsTest.text(u, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		u.finish();

		// Logs out through the app menu, then logs in as the new user with an empty password.
		app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Logout");
		AppRun.login("sara", "");
		// The new user sees only the Cards section with the one card that was granted.
		assertEquals(Arrays.asList("Appointments", "Cards", "Salary system"), AppointmentsTest.menu());
		AppointmentsTest.open("Salary system", CardSalarySystem.class);
	}
}
