/*
 * Robolectric tests that start the app with Trial data, open screens from the main menu and check
 * the appointments calendar and card, the appointment types card and the parts hidden in the demo.
 * Screens are driven through the AppRun and DocumentsTest helpers. Results are checked both in the
 * views and by querying Global.con directly. The static helpers give other tests the same start,
 * menu and click steps.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.taldavik.acclib.TimeEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Account flavour's appointments calendar, appointment card and types, and the start and menu helpers of the flavour tests. */
@RunWith(RobolectricTestRunner.class)
public class AppointmentsTest {

	/** Starts the app as the README's start command does: English, admin, Simplified start data where offered, OK on messages. */
	static MainApp start() {
		AppRun.launch();
		// Each pass answers whichever first-run dialog is on top. The loop ends when no dialog is
		// left, when the top one matches none of the cases, or after ten passes, so a dialog that
		// never closes cannot hang the test.
		for (int i = 0; i < 10 && AppRun.hasDialog(); i++) {
			Dialog d = AppRun.dialog();
			View root = d.getWindow().getDecorView();
			if (d.findViewById(R.id.buttonEnglish) != null)
				AppRun.clickInDialog(R.id.buttonEnglish);
			else if (d.findViewById(R.id.editUser) != null)
				AppRun.login("admin", "");
			else if (d.findViewById(R.id.buttonSimplified) != null)
				AppRun.clickInDialog(R.id.buttonSimplified);
			else if (AppRun.findText(root, "OK") != null)
				AppRun.clickText(root, "OK");
			else
				break;
		}
		return AppRun.app;
	}

	static List<String> menu() {
		return AppRun.texts(AppRun.app.findViewById(R.id.layout_parts));
	}

	/** Clicks the main-menu button with that text (a part's title may carry the same text). */
	static void click(String text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches any view whose text contains the given one, ignoring case, so
		// the loop keeps only a Button whose text is exactly equal.
		AppRun.app.findViewById(R.id.layout_parts).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found)
			if (v instanceof Button && ((Button) v).getText().toString().equals(text)) {
				v.performClick();
				AppRun.idle(1);
				return;
			}
		throw new AssertionError("no menu entry " + text + " in " + menu());
	}

	static <T extends Activity> T open(String text, Class<T> expected) {
		click(text);
		return AppRun.startNext(AppRun.app, expected);
	}

	/** The texts of the day blocks the calendar shows. */
	static List<String> days(Appointments a) {
		return AppRun.texts(a.findViewById(R.id.layoutDay));
	}

	@Test
	public void calendarDayAddsAppointmentAndOpensIt() {
		AppRun.start(R.id.buttonTrial);
		Appointments a = AppRun.openMenu("Appointments", Appointments.class);
		// The fifth day block of the calendar; its date text is the day the new appointment should
		// receive.
		ViewGroup fifth = (ViewGroup) ((ViewGroup) a.findViewById(R.id.layoutDay)).getChildAt(4);
		String day = ((TextView) fifth.findViewById(R.id.textDateDay)).getText().toString();
		fifth.findViewById(R.id.imageAdd).performClick();
		CardAppointments c = AppRun.startNext(a, CardAppointments.class);
		assertEquals(day, ((TextView) c.findViewById(R.id.editDate)).getText().toString());
		// the type field is for the licensed EMR part only
		assertEquals(View.GONE, c.findViewById(R.id.layoutType).getVisibility());
		DocumentsTest.type(c, R.id.editCustomers, "Ahmad");
		DocumentsTest.type(c, R.id.editNotes, "first visit");
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime("12:30");
		DocumentsTest.text(c, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		// The date is matched by prefix because the stored value begins with the day text.
		String guid = Global.con.getValueGuid("Appointments", "GUID", "Date like '" + day + "%'");

		// Going back returns to the calendar, which must then show the new appointment's customer,
		// notes, New state and the slot from 12:30 to 1:00.
		c.onBackPressed();
		List<String> texts = days(a);
		assertEquals(day, texts.get(2));
		assertTrue(texts.toString(), texts.contains("Ahmad") && texts.contains("first visit") && texts.contains("New"));
		assertTrue(texts.toString(), texts.contains("12:30 PM .. 01:00 PM"));
		View row = a.findViewById(R.id.linearBox);
		// The card is expected to start only after both clicks, and it must carry the saved
		// appointment's GUID.
		row.performClick();
		row.performClick();
		c = AppRun.startNext(a, CardAppointments.class);
		assertEquals(guid, c.currentGuid);
		assertEquals("first visit", ((TextView) c.findViewById(R.id.editNotes)).getText().toString());
	}

	@Test
	public void appointmentNeedsCustomerAndEndAfterStart() {
		AppRun.start(R.id.buttonTrial);
		CardAppointments c = AppRun.openMenu("Appointment card", CardAppointments.class);
		// Saving an empty card must fail on the customer check first.
		DocumentsTest.text(c, "Save");
		assertEquals("Please choose the customer", DocumentsTest.toast());

		DocumentsTest.type(c, R.id.editCustomers, "Ahmad");
		// the end follows the start by the appointment length, within the day
		((TimeEdit) c.findViewById(R.id.editStartTime)).setTime("23:50");
		assertEquals("23:59", ((TextView) c.findViewById(R.id.editEndTime)).getText().toString());
		((TimeEdit) c.findViewById(R.id.editEndTime)).setTime("23:00");
		// An end before the start must be refused on save, and the zero count confirms that
		// neither refused save wrote a row.
		DocumentsTest.text(c, "Save");
		assertEquals("Please enter the time", DocumentsTest.toast());
		assertEquals(0, Global.con.getCount("Appointments", ""));
	}

	@Test
	public void typesCardSavesType() {
		AppRun.start(R.id.buttonTrial);
		CardTypeAppointments t = AppRun.openMenu("Appointment types", CardTypeAppointments.class);
		DocumentsTest.type(t, R.id.editCode, "1");
		DocumentsTest.type(t, R.id.editName, "Checkup");
		DocumentsTest.text(t, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		assertEquals(1, Global.con.getCount("TypeApp", "Code = '1' and Name = 'Checkup'"));
	}

	@Test
	public void hrAndEmrStayHiddenInDemo() {
		MainApp app = AppRun.start(R.id.buttonTrial);
		// None of the three licensed parts may appear in the demo's menu, and their switches in
		// Settings must be disabled.
		assertFalse(menu().contains("Human resources") || menu().contains("Medical records") || menu().contains("Employee attendance"));
		app.findViewById(R.id.imageMenu).performClick();
		AppRun.idle(1);
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "Settings");
		Setting s = AppRun.startNext(app, Setting.class);
		assertFalse(s.findViewById(R.id.checkPartHR).isEnabled());
		assertFalse(s.findViewById(R.id.checkPartEMR).isEnabled());
	}
}
