/*
 * Drives the Pocket flavour: after the language choice and login, it saves a revenue of 700
 * against account 31. It then runs the Balance form, which opens the ledger preview under the
 * title "Balance preview". The one row shows debit 700, credit 0 and a running balance of 700,
 * with account 31 as the contra account.
 */
package com.taldavik.accapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** Job F6 in the Pocket flavour: the "Balance" button runs the ledger of the cash box. */
@RunWith(FlavourRunner.class)
@FlavourRunner.Flavour("com.taldavik.pocketmoney")
public class ReportsPocketTest {

	@Test
	public void balanceShowsARevenueInTheCashBox() {
		AppRun.launch();
		AppRun.clickInDialog(R.id.buttonEnglish);
		AppRun.login("admin", "");
		Activity revenue = AppRun.openMenu("Revenue", BondsSmart.class);
		ReportsTest.set(revenue, R.id.editDate, "2024-03-05");
		ReportsTest.set(revenue, R.id.editAmount, "700");
		ReportsTest.set(revenue, R.id.editAccountsBund, "31");
		AppRun.clickText(revenue.getWindow().getDecorView(), "Save");

		Activity p = ReportsTest.ok(ReportsTest.form("Balance", LedgerReport.class), LedgerPreview.class);
		assertEquals("Balance preview", AppRun.texts(p.getWindow().getDecorView()).get(0));
		assertEquals(Arrays.asList("2024-03-05|700.00|0.00|700.00|31-Other revenues"), ReportsTest.rows(p, 0, 2, 3, 4, 6));
	}
}
