/*
 * Robolectric tests that drive the document screens with the helpers imported from DocumentsTest
 * and check through the shared Global.con connection that each refused action leaves the database
 * unchanged. Each test starts the app on the trial data, opens a screen by its menu title and
 * types or clicks as a user would, then reads the latest toast and row counts. Where a save is
 * refused, the row count is taken before acting, so the test proves the refusal by an unchanged
 * total rather than by a fixed number.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.taldavik.accapp.DocumentsTest.click;
import static com.taldavik.accapp.DocumentsTest.text;
import static com.taldavik.accapp.DocumentsTest.toast;
import static com.taldavik.accapp.DocumentsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules the accounting documents rest on: refusals, read-only bills and the demo quota. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsRulesTest {

	@Test
	public void unbalancedEntryIsRefused() {
		AppRun.start(R.id.buttonTrial);
		// Counted before the entry is typed, so the last assertion shows that the refused save
		// added no row, whatever the trial data holds.
		int count = Global.con.getCount("EntryBonds", "");
		EntryBonds e = AppRun.openMenu("Journal entries", EntryBonds.class);
		type(e, R.id.editAccountsItems, "11");
		type(e, R.id.editDebit, "100");
		text(e, "Add");
		type(e, R.id.editAccountsItems, "22");
		type(e, R.id.editCredit, "60");
		text(e, "Add");
		// Debits total 100 and credits total 60, so the save is expected to stop on the balance
		// check.
		text(e, "Save");
		assertEquals("The entry is not balanced", toast());
		assertEquals(count, Global.con.getCount("EntryBonds", ""));
	}

	@Test
	public void billWithoutMaterialIsRefused() {
		AppRun.start(R.id.buttonTrial);
		int count = Global.con.getCount("Bills", "");
		Bills b = AppRun.openMenu("Sales", Bills.class);
		type(b, R.id.editCustomers, "Ahmad");
		// Only a customer is filled in and no material line is added, so the bill has no details
		// to save.
		click(b, R.id.butSave);
		assertEquals("There are no details", toast());
		assertEquals(count, Global.con.getCount("Bills", ""));
	}

	@Test
	public void billsOfATransferCannotBeSaved() {
		AppRun.start(R.id.buttonTrial);
		MoveStores m = AppRun.openMenu("Stock transfer", MoveStores.class);
		type(m, R.id.editStoresFrom, "1");
		type(m, R.id.editStoresTo, "2");
		type(m, R.id.editMaterials, "101");
		type(m, R.id.editQty, "4");
		click(m, R.id.butSave);
		m.finish();
		// The last bill on the Stock out screen is expected to be one that the transfer just
		// wrote, and its disabled save button shows that such a bill cannot be saved from the bill
		// screen.
		Bills b = AppRun.openMenu("Stock out", Bills.class);
		click(b, R.id.imageLast);
		assertFalse(b.findViewById(R.id.butSave).isEnabled());
	}

	@Test
	public void mergedBillIsReadOnly() throws Exception {
		AppRun.start(R.id.buttonTrial);
		AppRun.clickText(AppRun.app.findViewById(R.id.layout_parts), "Merge and send bills");
		AppRun.clickText(AppRun.dialog().getWindow().getDecorView(), "All bills");
		// The merge runs off the main thread, so this loop polls up to 50 times, 100 ms apart
		// (about five seconds), and drains the main looper each round until some bill has IsImport
		// = 1.
		for (int i = 0; i < 50 && Global.con.getCount("Bills", "IsImport = 1") == 0; i++) {
			Thread.sleep(100);
			AppRun.idle(1);
		}
		Bills b = AppRun.openMenu("Sales", Bills.class);
		click(b, R.id.imageLast);
		// Confirms that the last sales bill is the imported one before the test checks that it is
		// read-only.
		assertEquals(1, Global.con.getCount("Bills", "IsImport = 1 and GUID = '" + b.currentGuid + "'"));
		assertFalse(b.findViewById(R.id.butSave).isEnabled());
		assertEquals(View.VISIBLE, b.findViewById(R.id.butIntegratedBilling).getVisibility());
	}

	@Test
	public void demoKeepsBillsWithinItsQuota() {
		AppRun.start(R.id.buttonTrial);
		Bills b = AppRun.openMenu("Sales", Bills.class);
		type(b, R.id.editCustomers, "Ahmad");
		// the trial data holds 3 bills; the quota counts every bill
		for (int i = Global.con.getCount("Bills", ""); i <= Const.maxCountDemo(); i++) {
			// Each pass tries to save one more bill, from the current count up to maxCountDemo
			// inclusive, which is one attempt more than the quota leaves room for: with 3 bills
			// and a quota of 100 the loop makes 98 attempts, 97 are saved and the last one is
			// refused.
			b.findViewById(R.id.editMaterials).requestFocus();
			((TextView) b.findViewById(R.id.editMaterials)).setText("101");
			b.findViewById(R.id.editQty).requestFocus();
			// Moving focus to the quantity field makes the material field resolve the typed code,
			// as in the type helper, before the save.
			b.findViewById(R.id.butSave).performClick();
		}
		assertEquals("The number of records is larger than the demo version allows", toast());
		// The total equals the quota exactly, so the refused attempt wrote nothing.
		assertEquals(Const.maxCountDemo(), Global.con.getCount("Bills", ""));
	}
}
