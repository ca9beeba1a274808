/*
 * Builds a materials-consumption report from sales bills and opens it in MaterialsPreview.
 * onCreate wires the filter pickers and checkboxes, restores saved checkbox states and fills the
 * group option list through startOption. clickOK reads every filter and composes three things: a
 * grouped detail query, a list of visible columns and a separate totals query. It runs the totals
 * query itself and passes the rest to the preview in an Intent, then saves the checkbox states.
 * changeDetailsBill enables the per-bill column checkboxes only while per-bill detail is checked;
 * the date column is also enabled in daily mode.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.TablesEdit;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

/** گزارش تهیه مواد از فاکتور به تفکیک گروه و قسمت */
public class MaterialsReport extends GeneralReport {
	
	/**
	 * Filter pickers. clickOK reads each one's selection or text when building the WHERE clause.
	 */
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private TablesEdit editTables;
	private CustomersEdit editCustomers;
	private GroupsEdit editGroups;
	private PartsEdit editParts;
	private MaterialsEdit editMaterials;
	private UsersEdit editUsers;
	private WaitersEdit editWaiters;
	private EditText editBillNum;
	private StateBillSpinner spinnerState;

	
	/**
	 * Mode checkboxes: per-bill detail, including integrated (exported) bills, and per-day
	 * grouping. Their states decide the SELECT and GROUP BY shape in clickOK.
	 */
	private CheckBox checkDetailsBill;
	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowDaily;
	
 /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.materials_report);

		try {
			title = getString(R.string.materials_report);
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(title);
						
			editBillNum = (EditText) findViewById(R.id.editBillNum);
			
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			// Each picker gets execute(this) before use. The start date is also set to the start
			// of the report year, so the default range runs from that point to the end date.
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
		
			editGroups = (GroupsEdit) findViewById(R.id.editGroups);
			editGroups.execute(this); 
						
			editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
			editMaterials.execute(this);
			
			editParts = (PartsEdit) findViewById(R.id.editParts);
			editParts.execute(this); 
						
			spinnerState = (StateBillSpinner) findViewById(R.id.spinnerState);
			// Index 0 of this spinner means no state filter. clickOK subtracts one from any higher
			// index to get the stored StateBill value.
			spinnerState.execute(this, true);
			
			checkShowIntegratedBills = (CheckBox) findViewById(R.id.checkShowIntegratedBills);
			checkShowDaily = (CheckBox) findViewById(R.id.checkShowDaily);
			// Toggling daily mode can change whether the date column checkbox is usable, so it
			// reruns the same enable logic as the detail checkbox.
			checkShowDaily.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDetailsBill();
				}
			});
			
			checkDetailsBill = (CheckBox) findViewById(R.id.checkDetailsBill); 
			checkDetailsBill.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeDetailsBill();
				}
			});
			// startOption must run before loadOption, because it creates the group option arrays
			// and their view that loadOption restores.
			startOption();
			startSeting();
						
			// The checkbox states saved by clickOK are restored here under keys built from the
			// report title plus each checkbox's label. Changing a label's text therefore loses its
			// saved value.
			Setting.settingCheckBox(this, R.id.layout_option, title, false);			
			checkDetailsBill.setChecked(Setting.getBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked()));
			checkShowDaily.setChecked(Setting.getBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked()));
						
			// Called after restoring the saved states, so the enabled columns match the restored
			// checkboxes rather than the layout defaults.
			changeDetailsBill();
			
			loadOption();
			Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK); 
			// A long press on OK produces the same report using the Latin name fields instead of
			// the default ones.
			butPrintOrders.setOnLongClickListener(new latin_clicker());
			
		} catch (Exception e) {
			Global.addError("255", e);
		}
	}

	
	/**
	 * Only the per-bill detail checkbox enables the number, daily-number, customer, table and
	 * waiter columns. The date column is also enabled whenever daily mode is on, because daily
	 * grouping keeps Pos.Date in the query.
	 */
	private void changeDetailsBill() {
		try {
			boolean isEnable = checkDetailsBill.isChecked();
			
			CheckBox checkNumber = (CheckBox) findViewById(R.id.checkNumber); 
			checkNumber.setEnabled(isEnable);
			
			CheckBox checkNoDaily = (CheckBox) findViewById(R.id.checkNoDaily); 
			checkNoDaily.setEnabled(isEnable);
			
			CheckBox checkDate = (CheckBox) findViewById(R.id.checkDate); 
			if (checkShowDaily.isChecked()) {
				checkDate.setEnabled(true);
			} else {
				checkDate.setEnabled(isEnable);	
			}
			
			CheckBox checkCustomers = (CheckBox) findViewById(R.id.checkCustomers); 
			checkCustomers.setEnabled(isEnable);
			
			CheckBox checkTables = (CheckBox) findViewById(R.id.checkTables); 
			checkTables.setEnabled(isEnable);
			
			CheckBox checkWaiters = (CheckBox) findViewById(R.id.checkWaiters); 
			checkWaiters.setEnabled(isEnable);
			
		} catch (Exception e) {
			Global.addError("256", e);
		}
	} 
	
	 
	/**
	 * Handler for the OK button's onClick; it always uses the default name field.
	 */
	public void clickOK (View view){
		clickOK (false);
	}
	
	/** کلیک روی دکمه ok */
	public void clickOK (boolean isLatin) {
		// fieldName picks which name column of Materials, Customers, Tables, Hosts and Users is
		// selected, grouped and ordered by. It is the Latin column when isLatin is true.
		try {
			String fieldName = Global.getFieldName();
			if (isLatin) {
				fieldName = Global.getFieldLatinName();
			}
			
			// The bill number is matched exactly, and only when it is nonzero.
			int billNum = ArbConvert.StrToInt(editBillNum.getText().toString());
			String startDate = editStartDate.getDate();
			// The end is taken with getDateEnd rather than getDate, so the inclusive upper bound
			// covers the whole last day.
			String endDate = editEndDate.getDateEnd();
			String tableGUID = editTables.getGUID();
			String customerGUID = editCustomers.getGUID(); 
			String groupGUID = editGroups.getGUID(); 
			String materialGUID = editMaterials.getGUID();
			String partGUID = editParts.getGUID();
			
			boolean isBill = checkDetailsBill.isChecked();
			String userGUID = editUsers.getGUID();
			int stateBill = spinnerState.getIndex();
			String hostGUID = editWaiters.getGUID();
			
			boolean isShowIntegratedBills = checkShowIntegratedBills.isChecked();
			boolean isShowDaily = checkShowDaily.isChecked();
			
			String sql = " select ";
			
			// The SELECT always yields the same column set, so the preview can read it. Per-bill
			// mode fills the bill columns, daily mode fills only Date, and otherwise they are
			// empty strings.
			if (isBill) {
				sql = sql + " Pos.Number, Pos.NumberDay, Pos.Date, Coalesce(Customers." + fieldName + ", '') as CustomerName, Coalesce(Tables." + fieldName + ", '') as TableName, Coalesce(Hosts." + fieldName + ", '') as HostName, ";	
			} else if (isShowDaily) {
				sql = sql + " '' as Number, '' as NumberDay, Pos.Date, '' as CustomerName, '' as TableName, '' as HostName, ";	
			} else {
				sql = sql + " '' as Number, '' as NumberDay, '' as Date, '' as CustomerName, '' as TableName, '' as HostName, ";		
			}
			sql = sql + " Materials.Code, Materials.";
			sql = sql + fieldName;
			sql = sql + " as Name ";
			// Quantity is converted into the material's base unit: Unity values 1 to 4 divide by
			// Unit2Fact to Unit5Fact, and any other value divides by 1. For example, Qty 12 at
			// Unity 2 with Unit3Fact 6 sums as 2.
			sql = sql + " , sum( "; 
			sql = sql + "  PosItems.Qty / "; 
			sql = sql + "   Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5Fact "; 
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";
			sql = sql + "     else 1 ";
			sql = sql + "   end) as Qty ";
			sql = sql + " , PosItems.Price as Price ";
			sql = sql + " , '' as Total ";
			// The unit label uses the same Unity mapping as the quantity divisor.
			sql = sql + " , Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5 ";
			sql = sql + "     When 3 then Materials.Unit4 ";
			sql = sql + "     When 2 then Materials.Unit3 ";
			sql = sql + "     When 1 then Materials.Unit2 ";
			sql = sql + "     else Materials.Unity ";
			sql = sql + "   end as Unity ";
			sql = sql + " , Coalesce(Users.";
			sql = sql + fieldName;
			sql = sql + ", '') as UserName ";
			sql = sql + " , Materials.GUID as MaterialGUID ";
			
			// In summary modes the rows span many bills, so a fixed GUID stands in for the bill
			// reference.
			if (isBill) {
				sql = sql + " , Pos.GUID as PosGUID ";		
			} else {
				sql = sql + " , '00000000-0000-0000-0000-000000000000' as PosGUID ";		
			}
			
			sql = sql + " from PosItems ";
			sql = sql + " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql = sql + " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql = sql + " left join Customers on Customers.Guid = Pos.CustomerGUID ";
			sql = sql + " left join Tables on Tables.Guid = Pos.TableGUID ";
			sql = sql + " left join Hosts on Hosts.Guid = Pos.HostGUID ";
			sql = sql + " left join Users on Users.Guid = PosItems.UserGUID ";
						
			// The date range is always applied. Each other picker adds its clause only when its
			// GUID differs from the fixed comparison GUID.
			String where = " where Pos.Date >= '" + startDate + "'";
			where = where + " and Pos.Date <= '" + endDate + "'";
			if (!tableGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Pos.TableGUID = '" + tableGUID + "'"; 
			}
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Pos.CustomerGUID = '" + customerGUID + "'"; 	
			}
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Materials.GroupGUID = '" + groupGUID + "'";
			}
			if (!partGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Materials.PartGUID = '" + partGUID + "' ";
			}
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and PosItems.MaterialGUID = '" + materialGUID + "'";
			}
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Pos.UserGUID = '" + userGUID + "'";
			}
			if (!hostGUID.equals("00000000-0000-0000-0000-000000000000")) {
				where = where + " and Pos.HostGUID = '" + hostGUID + "' ";
			}
			// Spinner index 3, for example, filters on Pos.StateBill = 2.
			if (stateBill > 0) {
				where = where + " and Pos.StateBill = " + Integer.toString(stateBill - 1);
			}
			if (billNum != 0) {
				where = where + " and Pos.Number = " + Integer.toString(billNum);
			}
			
			// Unless integrated bills are requested, only bills with IsExport = 0 are counted.
			if (!isShowIntegratedBills) {
				where = where + " and Pos.IsExport = 0 ";
			}
					
			// getOption lists the groups picked in the option view. A non-empty list restricts
			// materials to those groups, on top of any single group picked above.
			String groupWehere = getOption();
			if (!groupWehere.equals("")) {
				groupWehere =  " and Materials.GroupGUID in (" + groupWehere + ")";
				where = where + groupWehere;
			}

			sql = sql + where;
			
			// Rows are split by material, price and unit, so one material sold at two prices or in
			// two units gives separate rows. Per-bill and daily modes further split rows by bill
			// or by date.
			sql = sql + " group by Materials.Code, PosItems.Price, PosItems.Unity, Materials.";
			sql = sql + fieldName;
			sql = sql + ", Materials.GUID ";
			if (isBill) {
				sql = sql + ", Pos.Number, Pos.NumberDay, Pos.Date, Customers." + fieldName + ", Tables." + fieldName + ", Hosts." + fieldName + " ";
			} else if (isShowDaily) {
				sql = sql + ", Pos.Date ";
			}
			
			sql = sql + " order by Materials.";
			sql = sql + fieldName;
			sql = sql + "";
						
			// The column list is semicolon-delimited and starts with a separator. For example,
			// with only Name and Qty checked in summary mode it becomes ";Name;Qty;".
			String fields = ";";
			
			CheckBox checkNumber = (CheckBox) findViewById(R.id.checkNumber); 
			if (checkNumber.isChecked() && isBill) {
				fields = fields + "Number;";
			}
			
			CheckBox checkNoDaily = (CheckBox) findViewById(R.id.checkNoDaily); 
			if (checkNoDaily.isChecked() && isBill) {
				fields = fields + "NumberDay;";
			}
			
			CheckBox checkDate = (CheckBox) findViewById(R.id.checkDate); 
			// Bill columns are listed only in per-bill mode, even if their checkbox is still
			// checked. Date is also allowed in daily mode.
			if (checkDate.isChecked() && (isBill || isShowDaily)) {
				fields = fields + "Date;";
			}
			
			CheckBox checkCustomers = (CheckBox) findViewById(R.id.checkCustomers); 
			if (checkCustomers.isChecked() && isBill) {
				fields = fields + "CustomerName;";
			}
			
			CheckBox checkTables = (CheckBox) findViewById(R.id.checkTables); 
			if (checkTables.isChecked() && isBill) {
				fields = fields + "TableName;";
			}
			
			CheckBox checkWaiters = (CheckBox) findViewById(R.id.checkWaiters); 
			if (checkWaiters.isChecked() && isBill) {
				fields = fields + "HostName;";
			}
		
			CheckBox checkMaterials = (CheckBox) findViewById(R.id.checkMaterials); 
			if (checkMaterials.isChecked()) {
				fields = fields + "Name;";
			}
		
			CheckBox checkQty = (CheckBox) findViewById(R.id.checkQty); 
			if (checkQty.isChecked()) {
				fields = fields + "Qty;";
			}
			
			
			CheckBox checkPrice = (CheckBox) findViewById(R.id.checkPrice); 
			if (checkPrice.isChecked()) {
				fields = fields + "Price;";
			}
		
			CheckBox checkTotal = (CheckBox) findViewById(R.id.checkTotal); 
			if (checkTotal.isChecked()) {
				fields = fields + "Total;";
			}
			
			CheckBox checkUnity = (CheckBox) findViewById(R.id.checkUnity); 
			if (checkUnity.isChecked()) {
				fields = fields + "Unity;";
			}
			
			CheckBox checkUsers = (CheckBox) findViewById(R.id.checkUsers); 
			if (checkUsers.isChecked()) {
				fields = fields + "UserName;";
			}
			
			// The preview receives the layout IDs, the title, the date caption, the detail SQL and
			// the column list. It runs the query itself.
			Intent intent = new Intent(this, MaterialsPreview.class);
			intent.putExtra("layout", R.layout.materials_preview);
			intent.putExtra("previewID", R.layout.box_materials_preview);
			intent.putExtra("title", Global.getLang(R.string.materials_preview));
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
		
			intent.putExtra("sql", sql);
			intent.putExtra("fields", fields);
			
			// The totals query reuses the same unit conversion and filters without grouping. Total
			// is each converted quantity times its price, summed over all matching items.
			sql = " select sum( "; 
			sql = sql + "  PosItems.Qty / "; 
			sql = sql + "   Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5Fact "; 
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";
			sql = sql + "     else 1 ";
			sql = sql + "   end ";
			sql = sql + "   ) as Qty ";
			sql = sql + ", sum( "; 
			sql = sql + "  PosItems.Qty / "; 
			sql = sql + "   Case PosItems.Unity ";
			sql = sql + "     When 4 then Materials.Unit5Fact "; 
			sql = sql + "     When 3 then Materials.Unit4Fact ";
			sql = sql + "     When 2 then Materials.Unit3Fact ";
			sql = sql + "     When 1 then Materials.Unit2Fact ";
			sql = sql + "     else 1 ";
			sql = sql + "   end ";
			sql = sql + "  * PosItems.Price) as Total ";
			sql = sql + " from PosItems ";
			sql = sql + " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql = sql + " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql = sql + where;
			sql = sql + groupWehere;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
			
				// The totals extras are set only when the query returns a row. Otherwise the
				// preview gets no Total00 or Total01.
				c.moveToFirst();
				if (!c.isAfterLast()) {
					intent.putExtra("Total00", Global.lang.getLang(R.string.qty) + ": " + ArbDbFormat.qty(c.getDouble("Qty")));
					intent.putExtra("Total01", Global.lang.getLang(R.string.total) + ": " + ArbDbFormat.price(c.getDouble("Total")));
				}
			} finally {
				if (c != null) {
					 c.close();
				}
			}
						
			startActivity(intent);
			
			// Checkbox states are saved only after the preview has been started, which makes them
			// the defaults restored on the next onCreate.
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
			Setting.setBool(title + "_" + checkDetailsBill.getText().toString(), checkDetailsBill.isChecked());
			Setting.setBool(title + "_" + checkShowDaily.getText().toString(), checkShowDaily.isChecked());
			
			saveOption();
		} catch (Exception e) {
			Global.addError("257", e);
		}
	}
	
	/** کلیک روی دکمه cancel */
	@Override
	public void clickCancel(View view) {
		// Cancel just closes the screen without saving any options.
		finish();
	}
	
	/**
	 * Fills optionGUID and optionName with the visible groups, ordered by Ord and then name. It
	 * then adds a group option view built from them to the options layout.
	 */
	@Override
	public void startOption() {
		try {
			restartButtonMain();

			LinearLayout layoutOptionAdd = (LinearLayout) findViewById(R.id.layout_options_add);
			
			String sql = " select GUID, " + Global.getFieldName() + " as Name";
			sql = sql + " from Groups ";             
			sql = sql + " where IsView = 1 ";
			sql = sql + " order by Ord, " + Global.getFieldName() + "";       

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				// The arrays are sized from the row count up front, and the loop below fills them
				// by moving the cursor row by row.
				int count = c.getCountRow();

				optionGUID = new String[count];
				optionName = new String[count];

				c.moveToFirst();
				// The index starts at -1 because it is incremented before each write, so the first
				// row lands at 0.
				int i = -1;

				while  (!c.isAfterLast()) {
					i++;
					optionGUID[i] = c.getGuid("GUID");
					optionName[i] = c.getStr("Name");
					c.moveToNext();
				}
			} finally {
				if (c != null) {
					 c.close();
				}
			}			
			layoutOptionAdd.addView(getPartMain(Global.getLang(R.string.groups), optionGUID, optionName, false).view);	
		} catch (Exception e) {
			Global.addError("509", e);
		}
	}
	
	/** نگه داشتن دکمه ok: گزارش با نام های لاتین */
	private class latin_clicker implements View.OnLongClickListener {

		/**
		 * Returning true consumes the long press, so a normal click is not also triggered.
		 */
		@Override
		public boolean onLongClick(View v) {
			clickOK (true);			
			return true;
		}
	
	}
	         
	 
}
