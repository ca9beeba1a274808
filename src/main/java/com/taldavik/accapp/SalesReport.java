/*
 * Builds a sales report query from the filter widgets on this screen and opens SalesPreview with
 * it. onCreate binds the date, table, customer, waiter, user and bill-state pickers, then restores
 * the saved option checkboxes and the saved state selection. clickOK assembles either a per-bill
 * listing or a per-day summary, plus a WHERE clause that a separate totals query shares. It also
 * builds a semicolon-delimited list of visible columns, and hands all of this over as Intent
 * extras. A tap on OK names rows with Global.getFieldName() and a long press with
 * Global.getFieldLatinName(); after the preview starts, the current choices are saved under keys
 * prefixed with the report title.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class SalesReport extends GeneralReport {

	/**
	 * Long-press handler on the OK button: runs the same report as a tap but with Latin name
	 * fields, and returns true so the long press is consumed and no ordinary click follows it.
	 */
	private class latin_clicker implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}

	}

	private EditText editBillNum;

	private CalendarEdit editStartDate;

	private CalendarEdit editEndDate;

	private TablesEdit editTables;

	private CustomersEdit editCustomers;

	private WaitersEdit editWaiters;

	private UsersEdit editUsers;

	private StateBillSpinner spinnerState;

	private CheckBox checkShowDaily;

	private CheckBox checkShowIntegratedBills;

	/**
	 * Report title loaded from resources; besides the header text, it prefixes every settings key
	 * this screen reads or writes, so the saved options are keyed by the current string value.
	 */
	private String title = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sales_report);
		try {
			title = getString(R.string.sales_report);
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(title);

			editBillNum = (EditText) findViewById(R.id.editBillNum);

			// Each custom picker is looked up and given this activity through execute() before
			// clickOK reads its value.
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			editStartDate.startYearReport();

			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);

			editTables = (TablesEdit) findViewById(R.id.editTables);
			editTables.execute(this);
			
			editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			
			editWaiters = (WaitersEdit) findViewById(R.id.editWaiters);
			editWaiters.execute(this);

			editUsers = (UsersEdit) findViewById(R.id.editUsers);
			editUsers.execute(this);

			spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
			// Index 0 of this spinner is what clickOK treats as no state filter; any higher index
			// selects a stored state.
			spinnerState.execute(this, true);

			checkShowDaily = (CheckBox) findViewById(R.id.checkShowDaily);
			checkShowIntegratedBills = (CheckBox) findViewById(R.id.checkShowIntegratedBills);

			Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK);
			butPrintOrders.setOnLongClickListener(new latin_clicker());

			startSeting();

			// Restores the option checkboxes inside layout_option with the flag false; clickOK
			// makes the same call with true after a report is shown. Then it reselects the saved
			// bill-state index, defaulting to 0.
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			spinnerState.setSelection(Setting.getInt(title + "_stateBill", 0));
		} catch (Exception er) {
			// Any failure during setup is logged with code 306 and the screen stays open.
			Global.addError("306", er);
		}

	}

	public void clickOK(View v) {
		clickOK(false);
	}

	/**
	 * Collects every filter, builds the report SQL, the totals and the column list, and starts the
	 * preview. The checkbox and state choices are saved only after startActivity returns. Any
	 * exception skips the remaining steps and is logged as 307.
	 */
	public void clickOK(boolean isLatin) {
		try {
			String fieldName = Global.getFieldName();
			if (isLatin) {
				fieldName = Global.getFieldLatinName();
			}

			// A bill number of 0 adds no bill-number filter below.
			int billNum = ArbConvert.StrToInt(editBillNum.getText().toString());
			String startDate = editStartDate.getDate();
			// The start uses getDate() and the end uses getDateEnd(); both are compared with
			// Pos.Date as text, inclusive at both ends.
			String endDate = editEndDate.getDateEnd();

			String tableGUID = editTables.getGUID();
			String customerGUID = editCustomers.getGUID();
			String userGUID = editUsers.getGUID();
			String hostGUID = editWaiters.getGUID();

			int stateBill = spinnerState.getIndex();

			boolean isShowDaily = checkShowDaily.isChecked();
			boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();

			String sql = "";
			// Daily mode gives one row per Pos.Date with the money columns summed. Text columns
			// are emitted as empty strings, so the result keeps the same column names as the
			// per-bill query.
			if (isShowDaily) {
				sql = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as TableName, '' as HostName "
						+ " , sum(Coalesce(Pos.Total, 0)) as Total, sum(Coalesce(Pos.Disc, 0)) as Disc "
						+ " , sum(Coalesce(Pos.Extra, 0)) as Extra , sum(Coalesce(Pos.Tax, 0)) as Tax "
						+ " , sum(Coalesce(Pos.TotalNet, 0)) as TotalNet , '' as Notes , '' as StateBill "
						+ " , '' as Paymant , '' as TypeBill , '' as TypePos , '' as UserName "
						+ " , '00000000-0000-0000-0000-000000000000' as PosGUID "
						+ " from Pos "
						+ " left join Customers on Customers.Guid = Pos.CustomerGUID "
						+ " left join Tables on Tables.Guid = Pos.TableGUID "
						+ " left join Hosts on Hosts.Guid = Pos.HostGUID "
						+ " left join Users on Users.Guid = Pos.UserGUID ";
			}
			else {
				// Per-bill mode takes name columns from fieldName, and left-join misses become
				// empty strings. A CASE turns each numeric code into translated text: StateBill 2
				// shows Const.itemsState[2], while any unlisted value, null included, falls to
				// index 0. The inner join keeps only bills whose PosPatternsGUID matches a
				// PosPatterns row.
				sql = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime "
						+ ", Coalesce(Customers." + fieldName + ", '') as CustomerName "
						+ ", Coalesce(Tables." + fieldName + ", '') as TableName "
						+ ", Coalesce(Hosts." + fieldName + ", '') as HostName "
						+ " , Coalesce(Pos.Total, 0) as Total, Coalesce(Pos.Disc, 0) as Disc "
						+ " , Coalesce(Pos.Extra, 0) as Extra , Coalesce(Pos.Tax, 0) as Tax "
						+ " , Coalesce(Pos.TotalNet, 0) as TotalNet , Pos.Notes "
						+ " , Case Pos.StateBill "
						+ "     When 1 then '" + Global.getLang(Const.itemsState[1]) + "' "
						+ "     When 2 then '" + Global.getLang(Const.itemsState[2]) + "' "
						+ "     When 3 then '" + Global.getLang(Const.itemsState[3]) + "' "
						+ "   else '" + Global.getLang(Const.itemsState[0]) + "' "
						+ " end as StateBill "
						+ " , Case Pos.PayType "
						+ "     When 1 then '" + Global.getLang(Const.itemsPayment[1]) + "' "
						+ "     When 2 then '" + Global.getLang(Const.itemsPayment[2]) + "' "
						+ "   else '" + Global.getLang(Const.itemsPayment[0]) + "' "
						+ " end as Paymant "
						+ " , Case Pos.TypeBill "
						+ "     When 1 then '" + Global.getLang(Const.itemsTypeBill[1]) + "' "
						+ "     When 2 then '" + Global.getLang(Const.itemsTypeBill[2]) + "' "
						+ "   else '" + Global.getLang(Const.itemsTypeBill[0]) + "' "
						+ " end as TypeBill "
						+ " , PosPatterns." + fieldName + " as TypePos "
						+ " , Coalesce(Users." + fieldName + ", '') as UserName "
						+ " , Pos.GUID as PosGUID "
						+ " from Pos "
						+ " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID "
						+ " left join Customers on Customers.Guid = Pos.CustomerGUID "
						+ " left join Tables on Tables.Guid = Pos.TableGUID "
						+ " left join Hosts on Hosts.Guid = Pos.HostGUID "
						+ " left join Users on Users.Guid = Pos.UserGUID ";
			}

			// The WHERE clause refers only to Pos columns, which lets it be appended unchanged
			// both to the joined report query and to the join-free totals query below.
			String where = " where Pos.Date >= '" + startDate + "' ";
			where += " and Pos.Date <= '" + endDate + "'";

			// Each picker adds an equality filter only when its GUID differs from the all-zero
			// value.
			if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.TableGUID = '" + tableGUID + "' ";
			}

			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.CustomerGUID = '" + customerGUID + "' ";
			}

			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.UserGUID = '" + userGUID + "' ";
			}

			if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where += " and Pos.HostGUID = '" + hostGUID + "' ";
			}

			// The spinner index is one above the stored state: index 2 filters on Pos.StateBill =
			// 1, and index 0 adds no filter.
			if (stateBill > 0) {
				where += " and Pos.StateBill = " + Integer.toString(stateBill - 1);
			}

			if (billNum != 0) {
				where += " and Pos.Number = " + Integer.toString(billNum);
			}

			// Unless the integrated-bills box is checked, only rows with IsExport = 0 are kept.
			if (!isShowIntegratedBills) {
				where += " and Pos.IsExport = 0 ";
			}

			sql += where;

			// Grouping and ordering must follow the WHERE clause. Daily mode groups and sorts by
			// date; otherwise rows are ordered by bill number, then day number, date and time.
			if (isShowDaily) {
				sql += " group by Pos.Date ";
				sql += " order by Pos.Date ";
			}
			else {
				sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
			}

			// The column list starts with ';' and each chosen name is followed by ';', so checking
			// Date and Total gives ";Date;Total;". Per-bill-only columns are skipped in daily mode
			// even when checked, since that query leaves them empty.
			String fields = ";";

			CheckBox check;

			check = (CheckBox) findViewById(R.id.checkNumber);
			if (check.isChecked() && !isShowDaily) {
				fields += "Number;";
			}

			check = (CheckBox) findViewById(R.id.checkNoDaily);
			if (check.isChecked() && !isShowDaily) {
				fields += "NumberDay;";
			}

			check = (CheckBox) findViewById(R.id.checkDate);
			if (check.isChecked()) {
				fields += "Date;";
			}

			check = (CheckBox) findViewById(R.id.checkTime);
			if (check.isChecked()) {
				fields += "DateTime;";
			}

			check = (CheckBox) findViewById(R.id.checkCustomers);
			if (check.isChecked() && !isShowDaily) {
				fields += "CustomerName;";
			}

			check = (CheckBox) findViewById(R.id.checkTables);
			if (check.isChecked() && !isShowDaily) {
				fields += "TableName;";
			}

			check = (CheckBox) findViewById(R.id.checkWaiter);
			if (check.isChecked() && !isShowDaily) {
				fields += "HostName;";
			}

			check = (CheckBox) findViewById(R.id.checkTotal);
			if (check.isChecked()) {
				fields += "Total;";
			}

			check = (CheckBox) findViewById(R.id.checkDiscount);
			if (check.isChecked()) {
				fields += "Disc;";
			}

			check = (CheckBox) findViewById(R.id.checkExtra);
			if (check.isChecked()) {
				fields += "Extra;";
			}

			check = (CheckBox) findViewById(R.id.checkTax);
			if (check.isChecked()) {
				fields += "Tax;";
			}

			check = (CheckBox) findViewById(R.id.checkTotalNet);
			if (check.isChecked()) {
				fields += "TotalNet;";
			}

			check = (CheckBox) findViewById(R.id.checkNotes);
			if (check.isChecked() && !isShowDaily) {
				fields += "Notes;";
			}

			check = (CheckBox) findViewById(R.id.checkState);
			if (check.isChecked() && !isShowDaily) {
				fields += "StateBill;";
			}

			check = (CheckBox) findViewById(R.id.checkPaymant);
			if (check.isChecked() && !isShowDaily) {
				fields += "Paymant;";
			}

			check = (CheckBox) findViewById(R.id.checkTypeBill);
			if (check.isChecked() && !isShowDaily) {
				fields += "TypeBill;";
			}

			check = (CheckBox) findViewById(R.id.checkTypePos);
			if (check.isChecked() && !isShowDaily) {
				fields += "TypePos;";
			}

			check = (CheckBox) findViewById(R.id.checkUsers);
			if (check.isChecked() && !isShowDaily) {
				fields += "UserName;";
			}

			// All report inputs travel to SalesPreview as Intent extras: the layout ids, the
			// translated title, the date range text, the SQL and the column list.
			Intent prevPrice = new Intent(this, SalesPreview.class);

			prevPrice.putExtra("layout", R.layout.sales_preview);
			prevPrice.putExtra("previewID", R.layout.box_sales_preview);
			prevPrice.putExtra("title", Global.getLang(R.string.sales_preview));
			prevPrice.putExtra("date", Global.getDateReport(startDate, endDate));
			prevPrice.putExtra("sql", sql);
			prevPrice.putExtra("fields", fields);

			// Grand totals use the same WHERE clause over Pos alone. The five formatted strings go
			// into extras Total00 to Total04 only if the cursor has a row.
			sql = " select sum(Coalesce(Pos.Disc, 0)) as Disc, sum(Coalesce(Pos.Extra, 0)) as Extra, sum(Coalesce(Pos.Tax, 0)) as Tax, sum(Coalesce(Total, 0)) as Total, sum(Coalesce(TotalNet, 0)) as TotalNet from Pos ";
			sql += where;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					prevPrice.putExtra("Total00", Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(c.getDouble("Total")));
					prevPrice.putExtra("Total01", Global.lang.getLang(R.string.discount) + ": " + ArbDbFormat.price(c.getDouble("Disc")));
					prevPrice.putExtra("Total02", Global.lang.getLang(R.string.acc_extra) + ": " + ArbDbFormat.price(c.getDouble("Extra")));
					prevPrice.putExtra("Total03", Global.lang.getLang(R.string.tax) + ": " + ArbDbFormat.price(c.getDouble("Tax")));
					prevPrice.putExtra("Total04", Global.lang.getLang(R.string.net) + ": " + ArbDbFormat.price(c.getDouble("TotalNet")));
				}
			} finally {
				// The cursor is closed even if formatting throws; such an exception still reaches
				// the outer catch, so the preview is not started.
				if (c != null) {
					c.close();
				}
			}

			startActivity(prevPrice);

			// Saved only after the preview starts, so a run that throws earlier leaves the
			// previously stored choices in place.
			Setting.settingCheckBox(this, R.id.layout_option, title, true);

			Setting.setInt(title + "_stateBill", stateBill);

		} catch (Exception er) {
			Global.addError("307", er);
		}
	}

	@Override
	public void clickCancel(View v) {
		// Cancel closes the screen without saving any options.
		finish();
	}

}
