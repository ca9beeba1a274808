/*
 * Rebuilds a report adapter's rows into an account statement. endReloadAdapter walks the source
 * rows grouped by customer and, within a customer, by bill, writing a customer header, a bill
 * line, discount/extra/tax lines, one line per material and, for bank or cash bills, a payment
 * line. It then appends the customer's journal entries through setBonds and setEntryBonds,
 * followed by total and balance lines. The fields row, color, enterGUID, the running totals and
 * the list of printed accounts are shared: both helpers append into them and return the last index
 * written. Accounts listed by sql2 that no customer section covered get their own section, then
 * the buffer is trimmed, formatted and copied back with per-row colours and source GUIDs.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.os.Bundle;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

import java.lang.reflect.Array;

public class CustomerAccountStatementPreview extends ReportPreview {

	/**
	 * Column positions in adapter.Row and row, both indexed [column][row]. Columns 6, 16 and 17
	 * have no name here and are only copied through on material lines; column 0 also holds the
	 * customer or account name on header lines.
	 */
	private final int dateID = 0, numBillID = 1, typeBillID1 = 2, isInputID = 3, billNameID = 4, custID = 5,
			debitID = 7, creditID = 8, noteID = 9, codeMatID = 10, nameMatID = 11, qtyID = 12, priceID = 13, totalID = 14,
			paytypeID = 15, accountGuidID = 18, guidBillID = 19, guidMatID = 20, guidCustID = 21,
			discID = 22, extraID = 23, taxID = 24;

	/**
	 * Output buffer in the same column-major layout, 10000 rows high; lines are appended by
	 * pre-incrementing the current index, so last index plus one is the row count.
	 */
	private String[][] row;
	/**
	 * Account GUIDs from the first column of sql2, filled by setSql2; any not yet recorded in
	 * accountHoldGuid get a standalone section.
	 */
	private String[] row2;
	private int[] color;
	/**
	 * Last used slot of accountHoldGuid, -1 for none; setEntryBonds increments it on every call,
	 * so each account whose entries were printed is listed.
	 */
	private int accountHoldIndex = 0;
	private String[] accountHoldGuid;
	/**
	 * Journal-entry GUID per output row, set only on lines produced by setEntryBonds or setBonds;
	 * other rows keep the default filled in endReloadAdapter.
	 */
	private String[] enterGUID;
	/**
	 * Running sums for the section being built: bill, adjustment, payment and entry lines add to
	 * them, material lines do not, and they are zeroed after each balance line.
	 */
	private double totalDebit1 = 0, totalCredit1 = 0;
	/**
	 * Date bounds from the intent extras, inserted into both entry queries, so they must be set
	 * before either helper runs.
	 */
	private String startDate = "", endDate = "";

	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal; null comes back
	 * as null, which concatenation writes as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs the inherited sql2 query and keeps its first column, one entry per result row, in row2,
	 * sized from the cursor's row count. The cursor is closed in finally; an exception is logged
	 * under 025 and row2 keeps whatever had been assigned by then.
	 */
	private void setSql2() {
		ArbDbCursor r = null;
		try {
			try {
				r = Global.con.rawQuery(sql2);

				int f, fieldCount = r.getColumnCount();
				String[] fieldName = new String[fieldCount];
				for (f = 0; f < fieldCount; f++)
					fieldName[f] = r.getColumnName(f);

				row2 = new String[r.getCountRow()];
				int i=-1;

				for (r.moveToFirst(); !r.isAfterLast(); r.moveToNext()) {
					i++;
					row2[i] = r.getStr(fieldName[0]);
				}
			} finally {
				if (r != null)
					r.close();
			}
		} catch (Exception e) {
			Global.addError("025", e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setViewNotFound(boolean[] isView) {
		for (int i = 0; i < isView.length - 10; i++) {
			isView[i] = true;
		}
	}

	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);

		// Reset on each reload so accounts printed earlier are not skipped; at most 1000 accounts
		// can be recorded.
		accountHoldIndex = -1;
		accountHoldGuid = new String[1000];

		// row2 must be loaded before the standalone-account loop further down.
		setSql2();

		try {
			startDate = this.getIntent().getExtras().getString("StartDate");
			endDate = this.getIntent().getExtras().getString("EndDate");

			row = new String[adapter.Row.length][10000];
			int i, c, r;
			color = new int[10000];
			int[] background = new int[10000];
			String[] materialGUID = new String[10000];
			String[] billGUID = new String[10000];
			enterGUID = new String[10000];
			String[] accGUID = new String[10000];
			String[] custGUID = new String[10000];

			// Defaults per output row: white text, light grey background and a placeholder for
			// each kind of source GUID.
			for (i = 0; i < color.length; i++) {
				color[i] = Color.WHITE;
				background[i] = Color.rgb(244, 244, 244);
				materialGUID[i] = "00000000-0000-0000-0000-000000000000";
				billGUID[i] = "00000000-0000-0000-0000-000000000000";
				enterGUID[i] = "00000000-0000-0000-0000-000000000000";
				accGUID[i] = "00000000-0000-0000-0000-000000000000";
				custGUID[i] = "00000000-0000-0000-0000-000000000000";
			}
			// Every cell starts as an empty string so the note and bill-name checks below see
			// empty text rather than null.
			for (r = 0; r < row[1].length; r++) {
				for (c = 0; c < row.length; c++) {
					row[c][r] = "";
				}
			}
			i = -1;
			// The hold values track the current customer, account and bill key; holdDebit and
			// holdCredit carry a bank or cash bill's pending payment amounts until the next bill
			// or customer starts.
			String holdCust = "", holdAccGUID = "";
			String holdCustGUID;
			String holdBillDate = "", holdDebit = "", holdCredit = "";
			String name;
			for (r = 0; r < adapter.Row[1].length; r++) {
				// A source row whose customer value is empty matches the initial holdCust, so it
				// opens no header or section.
				if (!holdCust.equals(adapter.Row[custID][r])) {

					// طباعة القيم المكررة للفاتورة الماضية //
					boolean isPrintBill = !holdBillDate.equals("") && !holdDebit.equals("") && !holdCredit.equals("");
					// A payment line is pending only when a bill key exists and both amounts are
					// non-empty; debit and credit are swapped so it offsets the bill. It is red
					// when the held debit is non-zero, green when only the held credit is.
					if (isPrintBill) {
						i++;

						row[debitID][i] = holdCredit;
						row[creditID][i] = holdDebit;
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						row[noteID][i] = Global.getLang(R.string.bill_value);
						if (!holdDebit.equals("0") && !holdDebit.equals(""))
							color[i] = Color.RED;
						else if (!holdCredit.equals("0") && !holdCredit.equals(""))
							color[i] = Color.rgb(0, 128, 0);

						// Cleared so the bill-key check later in this same iteration does not
						// print the payment line a second time.
						holdDebit = "";
						holdCredit = "";
						holdBillDate = "";
					}

					// طباعة المجموع //
					if (!holdCust.equals("")) {

						// Entries are appended before the totals so they count in them;
						// setEntryBonds also records the account so the standalone loop skips it.
						i = this.setBonds(i, holdAccGUID);
						i = this.setEntryBonds(i, holdAccGUID);

						i++;
						row[noteID][i] = Global.getLang(R.string.total);
						row[debitID][i] = Double.toString(totalDebit1);
						row[creditID][i] = Double.toString(totalCredit1);
						color[i] = Color.rgb(168, 0, 0);
						background[i] = Color.rgb(231, 229, 229);
						i++;
						row[noteID][i] = Global.getLang(R.string.current_balance);
						// The difference goes on the larger side; equal totals write the zero
						// difference under credit. Example: debit 150, credit 100 gives 50.0 under
						// debit.
						if (totalDebit1 > totalCredit1) {
							row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
							row[creditID][i] = "";
						} else {
							row[debitID][i] = "";
							row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
						}
						color[i] = Color.rgb(168, 0, 0);
						background[i] = Color.rgb(231, 229, 229);
						totalDebit1 = 0;
						totalCredit1 = 0;
					}
					holdCust = adapter.Row[custID][r];
					holdAccGUID = adapter.Row[accountGuidID][r];
					holdCustGUID = adapter.Row[guidCustID][r];
					i++;
					// Header line: the customer name goes in column 0 (the date column), with
					// account and customer GUIDs linked for this row.
					row[0][i] = holdCust;

					accGUID[i] = holdAccGUID;
					custGUID[i] = holdCustGUID;

					color[i] = Color.rgb(254, 255, 255);
					background[i] = Color.rgb(94, 223, 125);
				}
				// The bill key is date, type and number concatenated; consecutive source rows with
				// the same key belong to one bill, so its header and adjustment lines are written
				// once.
				if (!holdBillDate.equals(adapter.Row[dateID][r] + adapter.Row[typeBillID1][r] + adapter.Row[numBillID][r])) {

					// طباعة القيم المكررة للفاتورة الماضية //
					boolean isPrintBill = !holdBillDate.equals("") && !holdDebit.equals("") && !holdCredit.equals("");
					if (isPrintBill) {
						i++;

						row[debitID][i] = holdCredit;
						row[creditID][i] = holdDebit;
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						row[noteID][i] = Global.getLang(R.string.bill_value);
						if (!holdDebit.equals("0") && !holdDebit.equals(""))
							color[i] = Color.RED;
						else if (!holdCredit.equals("0") && !holdCredit.equals(""))
							color[i] = Color.rgb(0, 128, 0);
					}
					holdBillDate = adapter.Row[dateID][r] + adapter.Row[typeBillID1][r] + adapter.Row[numBillID][r];
					i++;

					// The bill line copies only number, type, date, debit and credit, adding debit
					// and credit to the running totals.
					for (c = 0; c < row.length; c++) {
						if (numBillID == c || typeBillID1 == c || dateID == c || debitID == c || creditID == c) {
							row[c][i] = adapter.Row[c][r];
							if (debitID == c)
								totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
							if (creditID == c)
								totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						}
					}
					// Payment type 1 yields no payment line; type 2 is labelled bank and any other
					// value cash.
					int playType = ArbConvert.StrToInt(adapter.Row[paytypeID][r]);
					double disc = ArbConvert.StrToDouble(adapter.Row[discID][r]),
						   extra = ArbConvert.StrToDouble(adapter.Row[extraID][r]),
						   tax = ArbConvert.StrToDouble(adapter.Row[taxID][r]);
					boolean isInput = ArbConvert.StrToBool(adapter.Row[isInputID][r], true);

					if (playType != 1) {
						if(playType == 2)
							row[noteID][i] = Global.getLang(R.string.bank);
						else
							row[noteID][i] = Global.getLang(R.string.cash);

						// Payment amounts start from the bill's debit and credit; on the debit
						// side for output bills, or the credit side for input bills, discount is
						// added and extra and tax subtracted. Example: output bill debit 100,
						// credit 0, discount 10, tax 5 gives holdDebit 105; with the discount line
						// (debit 10), tax line (credit 5) and payment line (credit 105) the bill
						// nets to zero.
						holdDebit = adapter.Row[debitID][r];
						holdCredit = adapter.Row[creditID][r];
						if (disc != 0) {
							if (!isInput)
								holdDebit = Double.toString(ArbConvert.StrToDouble(holdDebit) + disc);
							else
								holdCredit = Double.toString(ArbConvert.StrToDouble(holdCredit) + disc);

						}
						if (extra != 0) {
							if (!isInput)
								holdDebit = Double.toString(ArbConvert.StrToDouble(holdDebit) - extra);
							else
								holdCredit = Double.toString(ArbConvert.StrToDouble(holdCredit) - extra);
						}
						if (tax != 0) {
							if (!isInput)
								holdDebit = Double.toString(ArbConvert.StrToDouble(holdDebit) - tax);
							else
								holdCredit = Double.toString(ArbConvert.StrToDouble(holdCredit) - tax);
						}
					} else {
						holdDebit = "";
						holdCredit = "";
					}
					if (isInput)
						color[i] = Color.rgb(0, 128, 0);
					else
						color[i] = Color.RED;

					// For payment types other than 1, discount goes to debit on output bills and
					// credit on input bills, while extra and tax take the opposite side; type 1
					// reverses all three. Each adjustment line adds to the running totals.
					if (disc != 0) {
						i++;
						if (playType != 1) {
							if (!isInput)
								row[debitID][i] = Double.toString(disc);
							else
								row[creditID][i] = Double.toString(disc);
						} else if (isInput)
							row[debitID][i] = Double.toString(disc);
						else
							row[creditID][i] = Double.toString(disc);

						row[noteID][i] = Global.getLang(R.string.discount1);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
					if (extra != 0) {
						i++;
						if (playType != 1) {
							if (isInput)
								row[debitID][i] = Double.toString(extra);
							else
								row[creditID][i] = Double.toString(extra);
						} else if (!isInput)
							row[debitID][i] = Double.toString(extra);
						else
							row[creditID][i] = Double.toString(extra);

						row[noteID][i] = Global.getNameExtra();
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}
					if (tax != 0) {
						i++;
						if (playType != 1) {
							if (isInput)
								row[debitID][i] = Double.toString(tax);
							else
								row[creditID][i] = Double.toString(tax);
						} else if (!isInput)
							row[debitID][i] = Double.toString(tax);
						else
							row[creditID][i] = Double.toString(tax);

						row[noteID][i] = Global.getLang(R.string.tax);
						totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
						totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
						color[i] = Color.rgb(160, 0, 87);
					}

				}
				// Every source row, the first of a bill included, also yields a material line
				// after any header and adjustment lines.
				i++;
				for (c = 0; c < row.length; c++) {
					if (noteID == c) {
						// The note is empty on this freshly used row, so the material name,
						// prefixed with its code when Setting.isShowCode, is written and the
						// material GUID linked.
						if (row[noteID][i].equals("")) {
							name = adapter.Row[nameMatID][r];
							if (Setting.isShowCode)
								name = adapter.Row[codeMatID][r] + "-" + name;

							row[noteID][i] = name;

							materialGUID[i] = adapter.Row[guidMatID][r];
						}
					} else if (typeBillID1 != c && dateID != c && debitID != c && creditID != c)
						row[c][i] = adapter.Row[c][r];
				}
			}

			// طباعة القيمة المكررة الأخيرة //
			if (!holdBillDate.equals("") && !holdDebit.equals("") && !holdCredit.equals("")) {
				i++;

				row[debitID][i] = holdCredit;
				row[creditID][i] = holdDebit;
				totalDebit1 += ArbConvert.StrToDouble(row[debitID][i]);
				totalCredit1 += ArbConvert.StrToDouble(row[creditID][i]);
				row[noteID][i] = Global.getLang(R.string.bill_value);
				if (!holdDebit.equals("0") && !holdDebit.equals(""))
					color[i] = Color.RED;
				else if (!holdCredit.equals("0") && !holdCredit.equals(""))
						color[i] = Color.rgb(0, 128, 0);
			}

			// طباعة المجموع //
			if (!holdCust.equals("")) {

				i = this.setBonds(i, holdAccGUID);
				i = this.setEntryBonds(i, holdAccGUID);

				i++;
				row[noteID][i] = Global.getLang(R.string.total);
				row[debitID][i] = Double.toString(totalDebit1);
				row[creditID][i] = Double.toString(totalCredit1);
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				i++;
				row[noteID][i] = Global.getLang(R.string.current_balance);
				if (totalDebit1 > totalCredit1) {
					row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
					row[creditID][i] = "";
				} else {
					row[debitID][i] = "";
					row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
				}
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				totalDebit1 = 0;
				totalCredit1 = 0;
			}

			// طباعة البنود خارج الفواتير //
			boolean isEnable;
			String sql;

			// Accounts from sql2 not yet recorded get a header named after the linked customer, or
			// the account itself when none exists, then simple entries and vouchers. A GUID
			// repeated in row2 is printed once, because the first pass records it.
			for (int d = 0; d < row2.length; d++) {

				String accountGUID = row2[d];

				isEnable = true;
				for (c = 0; c <= accountHoldIndex; c++)
					if (accountHoldGuid[c].equals(accountGUID))
						isEnable = false;

				if (!isEnable)
					continue;

				sql = " select Coalesce(Customers." + Global.getFieldName() + ", Accounts." + Global.getFieldName() + ") as Name" +
						" from Accounts " +
						" left join Customers on Customers.AccountGUID = Accounts.Guid " +
						" where Accounts.Guid = '" + escapeLiteral(accountGUID) + "' ";
				i++;
				row[0][i] = Global.con.getValueSQL(sql, "Name", "");

				accGUID[i] = accountGUID;

				color[i] = Color.rgb(254, 255, 255);
				background[i] = Color.rgb(94, 223, 125);
				int holdIndex = i;
				i = this.setEntryBonds(i, accountGUID);
				i = this.setBonds(i, accountGUID);

				// Totals are rebuilt from zero over the lines just appended, holdIndex+1 through
				// i.
				totalDebit1 = 0;
				totalCredit1 = 0;
				for (int p = holdIndex + 1; p <= i; p++) {
					totalDebit1 += ArbConvert.StrToDouble(row[debitID][p]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][p]);
				}

				i++;
				row[noteID][i] = Global.getLang(R.string.total);
				row[debitID][i] = Double.toString(totalDebit1);
				row[creditID][i] = Double.toString(totalCredit1);
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				i++;
				row[noteID][i] = Global.getLang(R.string.current_balance);
				if (totalDebit1 > totalCredit1) {
					row[debitID][i] = Double.toString(totalDebit1 - totalCredit1);
					row[creditID][i] = "";
				} else {
					row[debitID][i] = "";
					row[creditID][i] = Double.toString(totalCredit1 - totalDebit1);
				}
				color[i] = Color.rgb(168, 0, 0);
				background[i] = Color.rgb(231, 229, 229);
				totalDebit1 = 0;
				totalCredit1 = 0;
			}

			// END طباعة البنود خارج الفواتير //

			// لمنع ظهور قيم غير مستخدمة //
			adapter.Row = new String[row.length][i + 1];

			for (r = 0; r < adapter.Row[1].length; r++)
				for (c = 0; c < adapter.Row.length; c++)
					adapter.Row[c][r] = row[c][r];

			String note;
			for (r = 0; r < adapter.Row[1].length; r++) {
				// Line total is price times quantity only when price is non-zero; debit is
				// formatted with the quantity formatter and credit with the price formatter.
				if (ArbConvert.StrToDouble(adapter.Row[priceID][r]) != 0)
					adapter.Row[totalID][r] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[priceID][r]) * ArbConvert.StrToDouble(adapter.Row[qtyID][r]));
				adapter.Row[qtyID][r] = ArbDbFormat.qty(adapter.Row[qtyID][r]);
				adapter.Row[priceID][r] = ArbDbFormat.price(adapter.Row[priceID][r]);
				adapter.Row[debitID][r] = ArbDbFormat.qty(adapter.Row[debitID][r]);
				adapter.Row[creditID][r] = ArbDbFormat.price(adapter.Row[creditID][r]);
			}

			for (r = 0; r < adapter.Row[1].length; r++) {
				// Rows with a bill name show it as name, colon, number; those whose bill GUID
				// column is filled (material lines) also link the bill.
				if (!adapter.Row[billNameID][r].equals("")) {
					note = adapter.Row[billNameID][r] + ": " + adapter.Row[numBillID][r];

					adapter.Row[billNameID][r] = note;

					if (!adapter.Row[guidBillID][r].equals(""))
						billGUID[r] = adapter.Row[guidBillID][r];
				}
				// Debit and credit cells (columns 7 and 8) reading exactly 0 after formatting are
				// blanked.
				for (int col = debitID; col <= creditID; col++)
					if (adapter.Row[col][r].equals("0"))
						adapter.Row[col][r] = "";
			}

			// Colours, backgrounds and source GUIDs are copied per kept row, dropping the unused
			// buffer tail.
			adapter.rowCount = adapter.Row[1].length;
			adapter.color = new int[adapter.rowCount];
			adapter.background = new int[adapter.rowCount];
			adapter.sourcePreview = new PreviewAdapter.SourcePreview[adapter.rowCount];
			for ( i = 0; i < adapter.rowCount; i++) {
				adapter.color[i] = color[i];
				adapter.background[i] = background[i];
				adapter.sourcePreview[i] = new PreviewAdapter.SourcePreview();
				adapter.sourcePreview[i].materialGUID = materialGUID[i];
				adapter.sourcePreview[i].billGUID = billGUID[i];
				adapter.sourcePreview[i].enterGUID = enterGUID[i];
				adapter.sourcePreview[i].accountGUID = accGUID[i];
				adapter.sourcePreview[i].customerGUID = custGUID[i];
			}

		} catch (Exception e) {
			Global.addError("028", e);
		}
	}

	/**
	 * Appends after index one line per entry item on the account within the date range whose entry
	 * is referenced by no bill and no voucher, ordered by entry number, adding each to the running
	 * totals. The account is recorded first, even if the query then fails. Returns the last index
	 * written; a failure is logged under 007 and lines already written stay counted.
	 */
	private int setEntryBonds(int index, String accountGUID) {
		// طباعة القيود البسيطة التي تخص العميل قيد الطباعة //
		try {
			accountHoldIndex++;
			accountHoldGuid[accountHoldIndex] = accountGUID;
			String sql;

			sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date" +
					", EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes" +
					
					" from EntryBonds " +
					" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					" left join Bills on Bills.EntryGUID = EntryBonds.GUID " +
					" left join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +

					" where EntryBonds.Date >= '" + escapeLiteral(startDate) + "'" +
					" and EntryBonds.Date <= '" + escapeLiteral(endDate) + "'" +
					" and (EntryBondsItems.AccountGUID = '" + escapeLiteral(accountGUID) + "') " +
					" and (COALESCE(Bills.EntryGUID, '') = '') " +
					" and (COALESCE(Bonds.EntryGUID, '') = '') " + 
					" order by EntryBonds.Number ";
			ArbDbCursor rEntryBonds = null;
			try {
				rEntryBonds = Global.con.rawQuery(sql);
				for (rEntryBonds.moveToFirst(); !rEntryBonds.isAfterLast(); rEntryBonds.moveToNext()) {
					index++;
					color[index] = Color.rgb(49, 39, 131);
					// Keeps the first ten characters of the date; a shorter value throws and ends
					// the loop through the catch.
					row[dateID][index] = rEntryBonds.getDate("Date").substring(0, 10);
					row[billNameID][index] = Global.getLang(R.string.entry_bonds);
					row[numBillID][index] = rEntryBonds.getStr("Number");

					row[debitID][index] = rEntryBonds.getStr("Debit");
					row[creditID][index] = rEntryBonds.getStr("Credit");
					row[noteID][index] = rEntryBonds.getStr("Notes");

					enterGUID[index] = rEntryBonds.getGuid("GUID");

					totalDebit1 += ArbConvert.StrToDouble(row[debitID][index]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][index]);
				}
			} finally {
				if (rEntryBonds != null)
					rEntryBonds.close();
			}
		} catch (Exception e) {
			Global.addError("007", e);
		}

		return index;
	}

	/**
	 * Like setEntryBonds but only for entries that belong to a voucher, labelled with the voucher
	 * pattern name. It does not record the account, and failures are logged under 017.
	 */
	private int setBonds(int index, String accountGUID) {
		///////////////////// طباعة القيود المركبة /////////////////////
		try {

			String sql;

			sql = " select EntryBonds.GUID, EntryBonds.Number, EntryBonds.Date" +
					", EntryBondsItems.Debit, EntryBondsItems.Credit" +
					", Coalesce(BondsPatterns." + Global.getFieldName() + ", '') as BondName" +
					", EntryBondsItems.Notes" +

					" from EntryBonds " +
					" inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
					" inner join Bonds on Bonds.EntryGUID = EntryBonds.GUID " +
					" inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID " +

					" where EntryBonds.Date >= '" + escapeLiteral(startDate) + "'" +
					" and EntryBonds.Date <= '" + escapeLiteral(endDate) + "'" +
					" and (EntryBondsItems.AccountGUID = '" + escapeLiteral(accountGUID) + "') " +

					" order by EntryBonds.Number ";
			ArbDbCursor rBonds = null;
			try {
				rBonds = Global.con.rawQuery(sql);
				for (rBonds.moveToFirst(); !rBonds.isAfterLast(); rBonds.moveToNext()) {
					index++;
					color[index] = Color.BLACK;
					row[dateID][index] = rBonds.getDate("Date").substring(0, 10);
					row[billNameID][index] = rBonds.getStr("BondName");
					row[numBillID][index] = rBonds.getStr("Number");

					row[debitID][index] = rBonds.getStr("Debit");
					row[creditID][index] = rBonds.getStr("Credit");
					row[noteID][index] = rBonds.getStr("Notes");

					enterGUID[index] = rBonds.getGuid("GUID");

					totalDebit1 += ArbConvert.StrToDouble(row[debitID][index]);
					totalCredit1 += ArbConvert.StrToDouble(row[creditID][index]);
				}
			} finally {
				if (rBonds != null)
					rBonds.close();
			}
		} catch (Exception e) {
			Global.addError("017", e);
		}

		return index;
	}
}
