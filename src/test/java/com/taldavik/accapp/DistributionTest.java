/*
 * Checks the distribution flavour's start: the app mode must be Distribution, and the menu must
 * keep printer, sales and ledger entries while dropping material, stock and opening items.
 */
package com.taldavik.accapp;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Distribution flavour starts to its variant of the Account menu; its calendar lists customers. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.distribution")
public class DistributionTest {

	@Test
	public void startsToDistributionMenu() {
		AppointmentsTest.start();
		assertEquals(TypeApp.ModeApp.Distribution, TypeApp.modeApp);
		List<String> menu = AppointmentsTest.menu();
		assertTrue(menu.toString(), menu.contains("Printer card") && menu.contains("Sales") && menu.contains("Ledger report"));
		// Each of these Account menu entries must be absent in this mode.
		assertFalse(menu.toString(), menu.contains("Material card") || menu.contains("Stock transfer") || menu.contains("Opening entry")
				|| menu.contains("Trial balance") || menu.contains("Stock in"));
		Appointments a = AppointmentsTest.open("Appointments", Appointments.class);
		// The calendar days are expected to contain a "Customer" text.
		assertTrue(AppointmentsTest.days(a).contains("Customer"));
	}
}
