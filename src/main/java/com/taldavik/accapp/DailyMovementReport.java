/*
 * Collects report filters and column choices, turns them into two SQL queries over bill items, and
 * opens DailyMovementPreview with the results. onCreate binds each filter editor to the activity
 * and prepares the checkbox options. clickOK reads the editors and checkboxes; it runs on a normal
 * click, or with the Latin name column when latin_clicker handles a long click on the OK button.
 * The detail query goes to the preview as the "sql" extra with a ';'-delimited "fields" list,
 * while a signed totals query runs here and only its formatted results are passed along. Both
 * queries share one where clause, so they apply the same filters.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class DailyMovementReport extends GeneralReport {
	/**
	 * Localized report title, filled in onCreate and handed to Setting.settingCheckBox both at
	 * creation and after each run.
	 */
	private String title = "";
	
	private CalendarEdit editStartDate, editEndDate;
	private AccountsEdit editAccounts;
	private CustomersEdit editCustomers;
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_movement_report);
    	try {
	    	title = getString(R.string.daily_movement_report);
            ((TextView)findViewById(R.id.textTitle)).setText(title);
            
            // Each editor gets execute(this) before use; only the start date also gets
            // startYearReport, while the end date keeps its own default.
            editStartDate = (CalendarEdit)findViewById(R.id.editStartDate); editStartDate.execute(this); editStartDate.startYearReport();
            editEndDate = (CalendarEdit)findViewById(R.id.editEndDate); editEndDate.execute(this);
            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts); editAccounts.execute(this);
            editCustomers = (CustomersEdit)findViewById(R.id.editCustomers); editCustomers.execute(this);
            editUsers = (UsersEdit)findViewById(R.id.editUsers); editUsers.execute(this);
            editGroups = (GroupsEdit)findViewById(R.id.editGroups); editGroups.execute(this);
            editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials); editMaterials.execute(this);
            
            startSeting();
            
            // Called here with false and again in clickOK with true once the preview has been
            // started, each time with the option layout and the title.
            Setting.settingCheckBox(this, R.id.layout_option, title, false);

            // A long click runs the same report as a normal click, but with the Latin name column.
            Button butPrintOrders = (Button)findViewById(R.id.arb_db_buttonOK);
            butPrintOrders.setOnLongClickListener(new latin_clicker());
            
    	} catch (Exception ex) {
    		Global.addError("255", ex);
    	}
    }
    
    public void clickOK(View v) {
    	clickOK(false);
    }
    
    /**
     * Reads every filter and checkbox, builds both queries and starts the preview; any exception,
     * including one from the totals query, is logged and the preview does not open.
     */
    public void clickOK(boolean isLatin) {
    	try {
	    	// fieldName picks which name column is read from patterns, customers, materials and
	    	// users, and which customer column orders the rows.
	    	String fieldName = Global.getFieldName();
	    	if (isLatin)
	    		fieldName = Global.getFieldLatinName();
	
	    	String startDate = editStartDate.getDate();
	    	// The end bound comes from getDateEnd while the start uses getDate; both are compared
	    	// as quoted strings against Bills.Date, inclusive at each end.
	    	String endDate = editEndDate.getDateEnd();
	    	String accountGUID = editAccounts.getGUID();
	    	String customerGUID = editCustomers.getGUID();
	    	String groupGUID = editGroups.getGUID();
	    	String materialGUID = editMaterials.getGUID();
	    	String userGUID = editUsers.getGUID();
	    	
	    	String sql = " select ";
	    	sql += " Bills.Number, BillsPatternsGUID, " +
	    			"BillsPatterns.IsInput as IsInput, " +
	    			"Coalesce(BillsPatterns."+fieldName+", '') as BillName, " +
	    			"Bills.Date, " +
	    			"Coalesce(Customers."+fieldName+", '') as CustomerName, ";
	    	sql += " Materials.Code, Materials."+fieldName+" as Name ";
	    	// Qty is divided by the factor of the item's chosen unit: Unity 1 divides by
	    	// Unit2Fact, so 24 with Unit2Fact 12 shows as 2; any Unity outside 1 to 4 divides by
	    	// 1.
	    	sql += " , BillItems.Qty / ";
	    	sql += "   Case BillItems.Unity ";
	    	sql += "     When 4 then Materials.Unit5Fact ";
	    	sql += "     When 3 then Materials.Unit4Fact ";
	    	sql += "     When 2 then Materials.Unit3Fact ";
	    	sql += "     When 1 then Materials.Unit2Fact ";
	    	sql += "     else 1 ";
	    	sql += "   end as Qty ";
	    	// Total is selected as a constant 0 in every row; the signed sum is computed
	    	// separately below.
	    	sql += ", BillItems.Price as Price, 0 as Total ";
	    	// Unity shows the name of the same unit whose factor divided Qty, falling back to
	    	// Materials.Unity.
	    	sql += " , Case BillItems.Unity ";
	    	sql += "     When 4 then Materials.Unit5 ";
	    	sql += "     When 3 then Materials.Unit4 ";
	    	sql += "     When 2 then Materials.Unit3 ";
	    	sql += "     When 1 then Materials.Unit2 ";
	    	sql += "     else Materials.Unity ";
	    	sql += "   end as Unity ";
	    	sql += " , Coalesce(Users."+fieldName+", '') as UserName, Bills.Guid as BillGUID, Materials.Guid as MaterialGUID ";
	    	sql += " from BillItems ";
	    	// The inner joins drop items whose bill, pattern or material row is missing.
	    	// The left joins keep bills with no account, customer or user, and Coalesce turns the
	    	// customer and user names into ''.
	    	sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
	    			" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
	    			" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
	    			" left join Accounts on Accounts.Guid = Bills.CustAccGUID " +
	    			" left join Customers on Customers.Guid = Bills.CustGUID " +
	    			" left join Users on Users.Guid = BillItems.UserGUID ";
	    	
	    	// The where clause names only Bills, BillItems and Materials columns, so it also fits
	    	// the totals query, which lacks the left joins.
	    	String where = " where Bills.Date >= '"+startDate+"'";
	    	where += " and Bills.Date <= '"+endDate+"'";
	    	
	    	// Each optional filter is added only when its editor returns a GUID other than the
	    	// all-zero one; added clauses are ANDed, so choosing an account and a group keeps only
	    	// items matching both.
	    	if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		where += " and Bills.CustAccGUID = '"+accountGUID + "'";
	    	if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		where += " and Bills.CustGUID = '"+customerGUID + "'";
	    	if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		where += " and Materials.GroupGUID = '"+groupGUID + "'";
	    	if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		where += " and BillItems.MaterialGUID = '"+materialGUID + "'";
	    	if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
	    		where += " and Bills.UserGUID = '"+userGUID + "'";
	    	
	    	sql += where;
	    	
	    	// Rows run by date, then bill number, then pattern order, then customer name in the
	    	// chosen language.
	    	sql += " order by Bills.Date, Bills.Number, BillsPatterns.Ord, Customers."+fieldName;
	    	
	    	// fields starts as ';' and each checked box appends its column alias and ';', so
	    	// checking Date and Qty gives ';Date;Qty;'; with no box checked it stays ';'.
	    	String fields = ";";
	    	CheckBox check = (CheckBox)findViewById(R.id.checkType);
	    	if (check.isChecked())
	    		fields += "BillName;";
	    	check = (CheckBox)findViewById(R.id.checkDate);
	    	if (check.isChecked())
	    		fields += "Date;";
	    	check = (CheckBox)findViewById(R.id.checkCustomers);
	    	if (check.isChecked())
	    		fields += "CustomerName;";
	    	check = (CheckBox)findViewById(R.id.checkMaterials);
	    	if (check.isChecked())
	    		fields += "Name;";
	    	check = (CheckBox)findViewById(R.id.checkQty);
	    	if (check.isChecked())
	    		fields += "Qty;";
	    	check = (CheckBox)findViewById(R.id.checkPrice);
	    	if (check.isChecked())
	    		fields += "Price;";
	    	check = (CheckBox)findViewById(R.id.checkTotal);
	    	if (check.isChecked())
	    		fields += "Total;";
	    	check = (CheckBox)findViewById(R.id.checkUnity);
	    	if (check.isChecked())
	    		fields += "Unity;";
	    	check = (CheckBox)findViewById(R.id.checkUsers);
	    	if (check.isChecked())
	    		fields += "UserName;";
	    	
	    	// The preview receives both layout ids, the title, the formatted date range, the
	    	// detail SQL and the field list.
	    	Intent intent = new Intent(DailyMovementReport.this, DailyMovementPreview.class);
	    	intent.putExtra("layout", R.layout.daily_movement_preview);
	    	intent.putExtra("previewID", R.layout.box_daily_movement_preview);
			intent.putExtra("title", Global.getLang(R.string.daily_movement_preview));
			intent.putExtra("date", Global.getDateReport(startDate, endDate));
	    	intent.putExtra("sql", sql);
	    	intent.putExtra("fields", fields);

	    	//Add 2 Total
	    	sql = " select ";
	    	sql += " sum(   BillItems.Qty /  ";
	    	sql += "   Case BillItems.Unity ";
	    	sql += "     When 4 then Materials.Unit5Fact ";
	    	sql += "     When 3 then Materials.Unit4Fact ";
	    	sql += "     When 2 then Materials.Unit3Fact ";
	    	sql += "     When 1 then Materials.Unit2Fact ";
	    	sql += "     else 1 ";
	    	sql += "   end * ";
	    	sql += "  Case BillsPatterns.IsInput  ";
	    	sql += "    When 0 then -1  ";
	    	sql += "    else 1 ";
	    	sql += "  end  ";
	    	sql += " ) as Qty , sum(   BillItems.Qty /  ";
	    	sql += "   Case BillItems.Unity ";
	    	sql += "     When 4 then Materials.Unit5Fact ";
	    	sql += "     When 3 then Materials.Unit4Fact ";
	    	sql += "     When 2 then Materials.Unit3Fact ";
	    	sql += "     When 1 then Materials.Unit2Fact ";
	    	sql += "     else 1 ";
	    	sql += "   end * ";
	    	sql += "  Case BillsPatterns.IsInput  ";
	    	sql += "    When 0 then 1  ";
	    	sql += "    else -1 ";
	    	sql += "  end  * BillItems.Price " +
	    			" ) as Total ";
	    	sql += " from BillItems ";
	    	sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID " +
	    			" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
	    			" inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
	    	sql += where;
	    	
	    	// The cursor is closed in finally even when reading fails; the error then reaches the
	    	// outer catch and startActivity is skipped.
	    	ArbDbCursor c = null;
	    	try {
	        	c = Global.con.rawQuery(sql);
	        	c.moveToFirst();
	        	// Total00 and Total01 are added only when the cursor has a row, each prefixed with
	        	// its localized label.
	        	if (!c.isAfterLast()) {
		        	intent.putExtra("Total00", Global.lang.getLang(R.string.qty)+ ": "+ArbDbFormat.qty(c.getDouble(c.getColumnIndex("Qty"))));
		        	intent.putExtra("Total01", Global.lang.getLang(R.string.total)+ ": "+ArbDbFormat.price(c.getDouble(c.getColumnIndex("Total"))));
	        	}	    		
	    	} finally {
	        	if (c != null) { c.close(); }
	    	}
	    	
	        startActivity(intent);
	        
	        Setting.settingCheckBox(this, R.id.layout_option, title, true);
    	} catch (Exception ex) {
    		Global.addError("257", ex);
    	}
    }

    /**
     * Returning true consumes the long click, so the normal click handler does not also fire.
     */
    private class latin_clicker implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			clickOK(true); 
			return true;
		}
	}
	
    @Override
    public void clickCancel(View v) {
    	// Closes the screen without running the report.
    	finish();
    }
}
