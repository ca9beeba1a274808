/*
 * Builds a sales report over point-of-sale bills from on-screen filters and opens it in a preview
 * activity. onCreate binds the pickers, loads the group options and restores saved settings.
 * clickOK reads every filter, composes one grouped SQL query and a semicolon field list for the
 * preview, and runs a second query for grand totals of quantity and amount. It then starts
 * BillsPreview and saves the current settings, so that the next onCreate can restore them.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.PartsEdit;
import com.taldavik.acclib.StateBillSpinner;
import com.taldavik.acclib.UsersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class BillsReport extends GeneralReport {
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private CheckBox checkShowIntegratedBills;
	private CheckBox checkShowDaily;
	private GroupsEdit editGroups;
	private PartsEdit editParts;
	private MaterialsEdit editMaterials;
	private UsersEdit editUsers;
	private WaitersEdit editWaiters;
	private StateBillSpinner spinnerState;

	private RadioButton radioMaterials;
	private RadioButton radioGroups;
	private RadioButton radioParts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The report title is used as the prefix of the settings keys, so it must be set before
		// any setting is read or written.
		setContentView(R.layout.bills_report);

		try {
			title = getString(R.string.bills_report);
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(title);
			// Date
			editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);
			// Only the start date is asked to begin a year report; the end date keeps its own
			// default.
			editStartDate.execute(this);
			editStartDate.startYearReport();
			editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
			editEndDate.execute(this);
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
			// The state index read later in clickOK is shifted by one, so index 0 of this spinner
			// adds no state filter.
			spinnerState.execute(this, true);
			checkShowIntegratedBills = (CheckBox) findViewById(R.id.checkShowIntegratedBills);
			checkShowDaily = (CheckBox) findViewById(R.id.checkShowDaily);
			radioMaterials = (RadioButton) findViewById(R.id.radioMaterials);
			radioGroups = (RadioButton) findViewById(R.id.radioGroups);
			radioParts = (RadioButton) findViewById(R.id.radioParts);
			// Options

			startOption();

			// Option Setting
			startSeting();
			// The daily checkbox is restored separately under the key title plus "_" plus its
			// label text, falling back to its layout state. clickOK writes the same key, so
			// changing the label text loses the saved value.
			Setting.settingCheckBox(this, R.id.layout_option, title, false);
			checkShowDaily.setChecked(Setting.getBool(title + "_"
					+ checkShowDaily.getText().toString(), checkShowDaily
					.isChecked()));

			// loadOption runs after startOption, because startOption is what fills the group
			// option arrays.
			loadOption();
			// Long press on OK builds the report with latin names
			Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK);
			butPrintOrders.setOnLongClickListener(new latin_clicker());
		} catch (Exception r) {
			Global.addError("255", r);
		}
	}

	/**
	 * Returning true consumes the long press, so the report is built once, with latin names, and
	 * not again by the normal click.
	 */
	private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK(true);
			return true;
		}
	}

	public void clickOK(View view) {
		clickOK(false);
	}

	/**
	 * Every step is inside one try block, so any failure is logged under code 257 and no preview
	 * is started.
	 */
	public void clickOK(boolean isLatin) {
		try {
			String fieldName = Global.getFieldName();

			if (isLatin)
				fieldName = Global.getFieldLatinName();

			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String partGUID = editParts.getGUID();
			String userGUID = editUsers.getGUID();
			int stateBill = spinnerState.getIndex();
			String hostGUID = editWaiters.getGUID();
			boolean isShowIntegratedBills = checkShowIntegratedBills
					.isChecked();
			boolean isShowDaily = checkShowDaily.isChecked();

			boolean isShowoMaterials = radioMaterials.isChecked();
			boolean isShowGroups = radioGroups.isChecked();
			boolean isShowParts = radioParts.isChecked();

			String sql = " select ";
			// GroupName
			if (isShowGroups || isShowoMaterials)
				sql += " Groups." + fieldName + " as GroupName, ";
			else
				sql += " '' as GroupName, ";
			// PartName
			if (isShowParts || isShowoMaterials)
				sql += " Coalesce(Parts." + fieldName + ", '') as PartName, ";
			else
				sql += " '' as PartName, ";
			// Date
			if (isShowDaily)
				sql += " Pos.Date, ";
			else
				sql += " '' as Date, ";
			// Code, Name
			if (isShowoMaterials)
				sql += " Materials.Code, Materials." + fieldName + " as Name ";
			else
				sql += " '' as Code, '' as Name ";
			// Qty
			sql += " , sum( ";
			// Quantities are converted to the unit stored on the item by dividing by that unit's
			// factor. For example, Unity 2 with Qty 24 and Unit3Fact 12 gives 2; any Unity outside
			// 1 to 4 divides by 1.
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end) as Qty ";
			// Price
			sql += " , '' as Price ";
			// Total
			sql += " , sum( ";
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			// The same conversion is applied and then multiplied by the item price, so Total is
			// the sum of converted quantity times price. Price itself is left empty.
			sql += "   end * PosItems.Price) as Total ";
			// Unity
			sql += " , Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5 ";
			sql += "     When 3 then Materials.Unit4 ";
			sql += "     When 2 then Materials.Unit3 ";
			sql += "     When 1 then Materials.Unit2 ";
			sql += "     else Materials.Unity ";
			sql += "   end as Unity ";
			// UserName
			sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
			// MaterialGUID
			if (isShowoMaterials)
				sql += " , Materials.GUID as MaterialGUID ";
			else
				sql += " , '00000000-0000-0000-0000-000000000000' as MaterialGUID ";

			// PosGUID
			sql += " , '00000000-0000-0000-0000-000000000000' as PosGUID ";

			// The inner joins drop items whose bill, material or group row is missing. Parts,
			// Hosts and Users are left joins, so items without them are kept.
			sql += " from PosItems ";
			sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			sql += " inner join Groups on Groups.Guid = Materials.GroupGUID ";
			sql += " left join Parts on Parts.Guid = Materials.PartGUID ";
			// Hosts and Users
			sql += " left join Hosts on Hosts.Guid = Pos.HostGUID ";
			sql += " left join Users on Users.Guid = PosItems.UserGUID ";
			// Where
			String where = " where Pos.Date >= '" + startDate + "'";
			where += " and Pos.Date <= '" + endDate + "'";

			// Each picker adds its condition only when its GUID differs from the constant compared
			// against here.
			if (!groupGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Materials.GroupGUID = '" + groupGUID + "'";

			if (!partGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Materials.PartGUID = '" + partGUID + "' ";

			if (!materialGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and PosItems.MaterialGUID = '" + materialGUID + "'";

			if (!userGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Pos.UserGUID = '" + userGUID + "'";

			if (!hostGUID
					.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Pos.HostGUID = '" + hostGUID + "' ";

			// The spinner index is shifted down by one before comparing. For example, index 2
			// filters on StateBill = 1, and index 0 adds nothing.
			if (stateBill > 0)
				where += " and Pos.StateBill = "
						+ Integer.toString(stateBill - 1);
			if (!isShowIntegratedBills)
				where += " and Pos.IsExport = 0 ";
			// Option
			String groupWehere = getOption();
			if (!groupWehere.equals(""))
				groupWehere = " and Materials.GroupGUID in (" + groupWehere
						+ ")";
			where += groupWehere;

			sql += where;
			// Group By
			sql += " group by PosItems.Unity ";
			if (isShowGroups || isShowoMaterials)
				sql += " , Groups." + fieldName;
			if (isShowParts || isShowoMaterials)
				sql += " , Parts." + fieldName;
			if (isShowoMaterials)
				sql += " , Materials.Code, Materials." + fieldName + ", Materials.GUID ";
			if (isShowDaily)
				sql += ", Pos.Date ";

			// The group-by columns follow the same radio and daily flags that chose the select
			// columns, so each selected name is either grouped or a constant.
			sql += " order by Materials." + fieldName + "";
			// Fields
			String fields = ";";
			// GroupName
			CheckBox check = (CheckBox) findViewById(R.id.checkGroup);
			if (check.isChecked() && (isShowGroups || isShowoMaterials))
				fields += "GroupName;";
			// PartName
			CheckBox check1 = (CheckBox) findViewById(R.id.checkPart);
			if (check1.isChecked() && (isShowParts || isShowoMaterials))
				fields += "PartName;";
			// Date
			CheckBox check2 = (CheckBox) findViewById(R.id.checkDate);
			if (check2.isChecked() && isShowDaily)
				fields += "Date;";
			// Name
			CheckBox check3 = (CheckBox) findViewById(R.id.checkMaterials);
			if (check3.isChecked() && isShowoMaterials)
				fields += "Name;";
			// Qty
			CheckBox check4 = (CheckBox) findViewById(R.id.checkQty);
			// Qty, Price, Total, Unity and UserName depend only on their checkboxes, whatever the
			// mode.
			if (check4.isChecked())
				fields += "Qty;";
			// Price
			CheckBox check5 = (CheckBox) findViewById(R.id.checkPrice);
			if (check5.isChecked())
				fields += "Price;";
			// Total
			CheckBox check6 = (CheckBox) findViewById(R.id.checkTotal);
			if (check6.isChecked())
				fields += "Total;";
			// Unity
			CheckBox check7 = (CheckBox) findViewById(R.id.checkUnity);
			if (check7.isChecked())
				fields += "Unity;";
			// UserName
			CheckBox check8 = (CheckBox) findViewById(R.id.checkUsers);
			if (check8.isChecked())
				fields += "UserName;";
			// Preview activity
			Intent i = new Intent(this, BillsPreview.class);
			i.putExtra("layout", R.layout.bills_preview);
			i.putExtra("previewID", R.layout.box_bills_preview);
			String t = Global.getLang(R.string.bills_preview);
			i.putExtra("title", t);
			i.putExtra("date", Global.getDateReport(startDate, endDate));
			i.putExtra("sql", sql);
			i.putExtra("fields", fields);
			// Total
			sql = " select sum( ";
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end ";
			sql += "   ) as Qty ";

			sql += ", sum( ";
			sql += "  PosItems.Qty / ";
			sql += "   Case PosItems.Unity ";
			sql += "     When 4 then Materials.Unit5Fact ";
			sql += "     When 3 then Materials.Unit4Fact ";
			sql += "     When 2 then Materials.Unit3Fact ";
			sql += "     When 1 then Materials.Unit2Fact ";
			sql += "     else 1 ";
			sql += "   end ";
			sql += "  * PosItems.Price) as Total ";

			sql += " from PosItems ";
			sql += " inner join Pos on Pos.Guid = PosItems.ParentGUID ";
			sql += " inner join Materials on Materials.Guid = PosItems.MaterialGUID ";
			// The where clause written for the main query is reused here so the totals match the
			// detail rows.
			sql += where;
			sql += groupWehere;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);

				c.moveToFirst();

				// The total extras are added only when the cursor has a row; otherwise the preview
				// receives none.
				if (!c.isAfterLast()) {
					i.putExtra("Total00", Global.lang.getLang(R.string.qty)
							+ ": "
							+ ArbDbFormat.qty(c.getDouble("Qty")));
					i.putExtra("Total01", Global.lang.getLang(R.string.total)
							+ ": "
							+ ArbDbFormat.price(c.getDouble("Total")));
				}

			} finally {
				// The cursor is closed in finally, so it is released even if reading a total
				// throws.
				if (c != null)
					c.close();

			}
			// Settings are saved only after the preview has started, so a failed report leaves the
			// stored options unchanged.
			startActivity(i);
			// Option Setting
			Setting.settingCheckBox(this, R.id.layout_option, title, true);
			Setting.setBool(
					title + "_" + checkShowDaily.getText().toString(),
					checkShowDaily.isChecked());
			saveOption();
		} catch (Exception r) {
			Global.addError("257", r);
		}
	}

	@Override
	public void clickCancel(View view) {
		finish();
	}
	
	@Override
	public void startOption() {
		try {
			restartButtonMain();
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_options_add);
			String sql = " select GUID, " + Global.getFieldName()
					+ " as Name from Groups " + " where IsView = 1 "
					+ " order by Ord, " + Global.getFieldName();
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);

				int count = c.getCountRow();

				// Both arrays are sized from the row count before the loop runs. With zero rows
				// they are empty and the loop does not run.
				optionGUID = new String[count];
				optionName = new String[count];

				// The index starts at -1 and is incremented before each use, so the first row is
				// stored at 0.
				int index = -1;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					index++;
					optionGUID[index] = c.getGuid("GUID");
					optionName[index] = c.getStr("Name");

					c.moveToNext();
				}

			} finally {

				if (c != null)
					c.close();
			}
			// partMain for Groups
			linearLayout.addView(getPartMain(Global.getLang(R.string.groups),
					optionGUID, optionName, false).view);

		} catch (Exception r) {
			// Failures are logged under code 509, and the group selector is then not added.
			Global.addError("509", r);
		}
	}

}
