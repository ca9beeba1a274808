/*
 * Tests the clinic flavour through its screens. Each test starts the app, fills card screens field
 * by field, presses Save, then checks the toast shown and the rows written through Global.con.
 * patient() is the shared first step: it adds one patient with code "1", and later cards point to
 * that patient by typing "1". Order matters inside a test: a review or appointment needs the
 * patient, and the appointment also needs type "1" saved before its card refers to it.
 */
package com.taldavik.accapp;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The EMR flavour (com.taldavik.emc): its start, its own jobs and the appointments for patients. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.emc")
public class ClinicTest {

	/**
	 * Adds a patient named name with code "1", phone "555" and the female option, then asserts the
	 * success toast before finishing the card.
	 */
	static void patient(String name) {
		CardPatients p = AppointmentsTest.open("Patient card", CardPatients.class);
		DocumentsTest.type(p, R.id.editCode, "1");
		DocumentsTest.type(p, R.id.editName, name);
		DocumentsTest.type(p, R.id.editPhone, "555");
		DocumentsTest.click(p, R.id.radioFemale);
		DocumentsTest.text(p, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		p.finish();
	}

	@Test
	public void startsToClinicMenu() {
		AppointmentsTest.start();
		assertEquals(Arrays.asList("Appointments", "Appointments", "Reviews", "Reviews report", "Cards", "Appointment card", "Patient card",
				"Appointment types", "User card"), AppointmentsTest.menu());
	}

	@Test
	public void patientCardSaves() {
		AppointmentsTest.start();
		patient("Lina");
		// The female option is expected to be stored as Gender '1'.
		assertEquals(1, Global.con.getCount("Patients", "Name = 'Lina' and Phone = '555' and Gender = '1'"));
	}

	@Test
	public void reviewNeedsPatient() {
		AppointmentsTest.start();
		patient("Lina");
		CardReviews r = AppointmentsTest.open("Reviews", CardReviews.class);
		DocumentsTest.type(r, R.id.editCode, "R1");
		DocumentsTest.type(r, R.id.editMalady, "flu");
		DocumentsTest.type(r, R.id.editDrug, "rest");
		DocumentsTest.type(r, R.id.editPrice, "40");
		DocumentsTest.text(r, "Save");
		// The first Save, with no patient chosen, must be refused; typing the patient's code "1"
		// then lets the same card save.
		assertEquals("Please choose the patient", DocumentsTest.toast());
		DocumentsTest.type(r, R.id.editPatients, "1");
		DocumentsTest.text(r, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		// The review is linked to its patient by GUID, so the count first looks up Lina's GUID.
		String lina = Global.con.getValueGuid("Patients", "GUID", "Name = 'Lina'");
		assertEquals(1, Global.con.getCount("Reviews", "Malady = 'flu' and Drug = 'rest' and Price = '40' and PatientGUID = '" + lina + "'"));
	}

	@Test
	public void appointmentWithTypeShowsInCalendar() {
		AppointmentsTest.start();
		patient("Lina");
		CardTypeAppointments t = AppointmentsTest.open("Appointment types", CardTypeAppointments.class);
		DocumentsTest.type(t, R.id.editCode, "1");
		DocumentsTest.type(t, R.id.editName, "Checkup");
		DocumentsTest.text(t, "Save");
		t.finish();

		CardAppointments c = AppointmentsTest.open("Appointment card", CardAppointments.class);
		// In this flavour the appointment card shows its type field.
		assertEquals(View.VISIBLE, c.findViewById(R.id.layoutType).getVisibility());
		DocumentsTest.type(c, R.id.editPatients, "1");
		DocumentsTest.type(c, R.id.editType, "1");
		DocumentsTest.type(c, R.id.editPrice, "40");
		DocumentsTest.text(c, "Save");
		assertEquals("Added successfully", DocumentsTest.toast());
		c.finish();

		Appointments a = AppointmentsTest.open("Appointments", Appointments.class);
		List<String> days = AppointmentsTest.days(a);
		// The calendar's day texts are expected to hold the patient name with a trailing space and
		// the type name as separate entries.
		assertTrue(days.toString(), days.contains("Lina ") && days.contains("Checkup"));
		String type = Global.con.getValueGuid("TypeApp", "GUID", "Name = 'Checkup'");
		assertEquals(1, Global.con.getCount("Appointments", "Price = 40 and TypeGUID = '" + type + "'"));

		// a type in use stays
		t = AppointmentsTest.open("Appointment types", CardTypeAppointments.class);
		// Goes to the last type card and tries to delete it; the appointment saved above uses
		// Checkup, so a refusal toast is expected.
		DocumentsTest.click(t, R.id.imageLast);
		DocumentsTest.click(t, R.id.imageDelete);
		assertEquals("This card is in use and cannot be deleted", DocumentsTest.toast());
	}
}
