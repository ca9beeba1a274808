/*
 * Runs the setup for a customer or account statement report and launches its preview. onCreate
 * reads the isCustomer extra to choose the title, starts the date, account, customer, user, group
 * and material pickers, and restores the option checkboxes under that title. clickOK is reached by
 * a plain click, or by a long click that uses Latin names. It reads every picker, builds a
 * bill-item query, a query of entry-bond accounts and a list of chosen columns. It passes these in
 * an Intent to CustomerAccountStatementPreview and then stores the checkbox state again.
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

public class CustomerAccountStatementReport extends GeneralReport
{
  	private CalendarEdit editStartDate;
  	private CalendarEdit editEndDate;
  	private AccountsEdit editAccounts;
  	private CustomersEdit editCustomers;
  	private UsersEdit editUsers;
  	private MaterialsEdit editMaterials;
  	private GroupsEdit editGroups;
  	/**
  	 * Shown as the heading and also passed to Setting.settingCheckBox as the key for the saved
  	 * checkbox state.
  	 */
  	private String title = "";
  	/**
  	 * Chooses the title, widens the account filter when false, and decides whether the entry-bond
  	 * query uses an inner or a left join on Customers.
  	 */
  	private boolean isCustomer = false;
  	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.customer_account_statement_report);
		
		try
		{
	  		// If the Intent carries no extras, this throws, the catch logs it, and none of the
	  		// pickers below get set up.
	  		isCustomer = getIntent().getExtras().getBoolean("isCustomer");
	  		if (isCustomer)
	  			title = getString(R.string.customer_account_statement);
	  		else
	  			title = getString(R.string.account_statement);
	  		((TextView)findViewById(R.id.textTitle)).setText(title);
			
			editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
			editStartDate.execute(this);
			// Only the start date gets startYearReport; the end date keeps what execute sets.
			editStartDate.startYearReport();
			
			editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
			editEndDate.execute(this);
			
			editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
			editAccounts.execute(this);
			
			editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
			editCustomers.execute(this);
			
			editUsers = (UsersEdit)findViewById(R.id.editUsers);
			editUsers.execute(this);
			
			editGroups = (GroupsEdit)findViewById(R.id.editGroups);
			editGroups.execute(this);
			editMaterials = (MaterialsEdit)findViewById(R.id.editMaterials);
			editMaterials.execute(this);
			
  			startSeting();
  			// The same call is made with true at the end of clickOK, under the same title.
  			Setting.settingCheckBox(this, R.id.layout_option, title, false);
  			
  			Button butPrintOrders = (Button)findViewById(R.id.arb_db_buttonOK);
  			// A long click on OK runs the report with Latin name columns.
  			butPrintOrders.setOnLongClickListener(new latin_clicker());
		}
		catch(Exception e)
		{
			Global.addError("255", e);
		}
	}

	public void clickOK(View v)
	{
		clickOK(false);
	}
	
	public void clickOK(boolean isLatin)
	{
		try
		{
			// The name is pasted into column references, so it picks which name column every
			// Coalesce and the sort read.
			String fieldName = Global.getFieldName();
			if (isLatin)
				fieldName = Global.getFieldLatinName();
			
			String startDate = editStartDate.getDate();
			String endDate = editEndDate.getDateEnd();
			String accountGUID = editAccounts.getGUID();
			String customerGUID = editCustomers.getGUID();
			String groupGUID = editGroups.getGUID();
			String materialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			
		  	String sql = " select ";
		  	sql += " Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + fieldName + ", '') as BillName, ";
		  	sql += " Coalesce(Customers." + fieldName + ", Accounts." + fieldName + ") as CustomerName, ";
		  	sql += " '' as NumBound, ";
		  	// IsInput 0 puts the bill total in Debit and anything else gives 0; the Credit case
		  	// below is the mirror. For example, a total of 500 with IsInput 1 gives Debit 0 and
		  	// Credit 500.
		  	sql += " Case BillsPatterns.IsInput ";
		  	sql += "   When 0 then Bills.Total ";
		  	sql += "   else 0 ";
		  	sql += " end as Debit, ";
		  	sql += " Case BillsPatterns.IsInput ";
		  	sql += "   When 1 then Bills.Total ";
		  	sql += "   else 0 ";
		  	sql += " end as Credit, ";
		  	sql += " '' as Notes, ";
		  	sql += " Materials.Code, Materials." + fieldName + " as Name ";
		  	// Turns the stored quantity into the bill's unit. For example, Qty 24 with Unity 1 and
		  	// Unit2Fact 12 gives 2. Unity 0 or an unlisted value divides by 1, and the Unity
		  	// column below picks the matching unit name.
		  	sql += " , BillItems.Qty / ";
		  	sql += "   Case BillItems.Unity ";
		  	sql += "     When 4 then Materials.Unit5Fact ";
		  	sql += "     When 3 then Materials.Unit4Fact ";
		  	sql += "     When 2 then Materials.Unit3Fact ";
		  	sql += "     When 1 then Materials.Unit2Fact ";
		  	sql += "     else 1 ";
		  	sql += "   end as Qty ";
		  	sql += " , BillItems.Price as Price, 0 as Total, Bills.PayType as PayType ";
		  	sql += " , Case BillItems.Unity ";
		  	sql += "     When 4 then Materials.Unit5 ";
		  	sql += "     When 3 then Materials.Unit4 ";
		  	sql += "     When 2 then Materials.Unit3 ";
		  	sql += "     When 1 then Materials.Unit2 ";
		  	sql += "     else Materials.Unity ";
		  	sql += "   end as Unity ";
		  	sql += " , Coalesce(Users." + fieldName + ", '') as UserName ";
		  	// Uses the customer's own account when the bill has a customer, otherwise the bill's
		  	// account.
		  	sql += " , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID ";
		  	sql += " , Bills.Guid as BillGUID ";
		  	sql += " , Materials.Guid as MaterialGUID ";
		  	sql += " , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID ";
		  	sql += " , Bills.Disc as Disc ";
		  	sql += " , Bills.Extra as Extra ";
		  	sql += " , Bills.Tax as Tax ";
		  	sql += " from BillItems ";
		  	sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";
		  	sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
		  	sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";
		  	sql += " inner join Accounts on Accounts.Guid = Bills.CustAccGUID ";
		  	// Left joins keep bills that have no customer or no user; the Coalesce calls above
		  	// then fall back to the account name, the all-zero GUID or an empty string.
		  	sql += " left join Customers on Customers.Guid = Bills.CustGUID ";
		  	sql += " left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID ";
		  	sql += " left join Users on Users.Guid = BillItems.UserGUID ";
		  	
	  		String where = " where Bills.Date >= '" + startDate + "'";
	  		where += " and Bills.Date <= '" + endDate + "'";
			// An all-zero GUID leaves a picker's filter out. Otherwise a row matches if the
			// account is the customer's account or the bill's account. For account statements, a
			// bill whose entry has a line on that account also matches.
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
			{
				where += " and ( ";
				where += " Customers.AccountGUID = '" + accountGUID + "'";
				where += " or CustAcc.Guid = '" + accountGUID + "'";
				where += "  or Accounts.Guid = '" + accountGUID + "' ";
				if (!isCustomer)
					where += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID = '" + accountGUID + "') ";
				where += " ) ";
			}
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.CustGUID = '" + customerGUID + "'";
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Materials.GroupGUID = '" + groupGUID + "'";
			if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and BillItems.MaterialGUID = '" + materialGUID + "'";
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Bills.UserGUID = '" + userGUID + "'";
		  	sql += where;
		  	
		    // Rows are grouped by the same customer-or-account name that CustomerName shows, then
		    // ordered by date, bill number, input flag and pattern order.
		    sql += " order by Coalesce(Customers." + fieldName + ", Accounts." + fieldName + "), Bills.Date, Bills.Number, BillsPatterns.IsInput, BillsPatterns.Ord";
		    
		  	// Starts with ";" and each checked column adds "Name;". Checking Date and Debit gives
		  	// ";Date;Debit;", so every name is enclosed in semicolons.
		  	String fields = ";";
		  	
		  	CheckBox check = (CheckBox)findViewById(R.id.checkType);
		  	if (check.isChecked())
		  		fields += "BillName;";
		  	CheckBox check1 = (CheckBox)findViewById(R.id.checkDate);
		  	if (check1.isChecked())
		  		fields += "Date;";
		  	CheckBox check2 = (CheckBox)findViewById(R.id.checkDebit);
		  	if (check2.isChecked())
		  		fields += "Debit;";
		  	CheckBox check3 = (CheckBox)findViewById(R.id.checkCredit);
		  	if (check3.isChecked())
		  		fields += "Credit;";
		  	CheckBox check4 = (CheckBox)findViewById(R.id.checkNotes);
		  	if (check4.isChecked())
		  		fields += "Notes;";
		  	CheckBox check5 = (CheckBox)findViewById(R.id.checkQty);
		  	if (check5.isChecked())
		  		fields += "Qty;";
		  	CheckBox check6 = (CheckBox)findViewById(R.id.checkPrice);
		  	if (check6.isChecked())
		  		fields += "Price;";
		  	CheckBox check7 = (CheckBox)findViewById(R.id.checkTotal);
		  	if (check7.isChecked())
		  		fields += "Total;";
		  	CheckBox check8 = (CheckBox)findViewById(R.id.checkUnity);
		  	if (check8.isChecked())
		  		fields += "Unity;";
		  	CheckBox check9 = (CheckBox)findViewById(R.id.checkUsers);
		  	if (check9.isChecked())
		  		fields += "UserName;";
		  	
		  	// Lists each account with an entry-bond line in the range once, through the group by.
		  	// In customer mode the inner join keeps only accounts that belong to a customer; the
		  	// left join keeps all of them.
		  	String sql2 = " select EntryBondsItems.AccountGUID from EntryBonds ";
		  	sql2 += " inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID ";
		  	
			if (isCustomer)
				sql2 += " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
			else
				sql2 += " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
			
		  	sql2 += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";
		  	
	  		where = " where EntryBonds.Date >= '" + startDate + "' and EntryBonds.Date <= '" + endDate + "'";
			if (!accountGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and (Customers.AccountGUID = '" + accountGUID + "' or EntryBondsItems.AccountGUID = '" + accountGUID + "') ";
			if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
				where += " and Customers.GUID = '" + customerGUID + "'";
			where += " and (COALESCE(Bills.EntryGUID, '') = '') "; 
		  	sql2 += where;
		  	
		  	sql2 += " group by EntryBondsItems.AccountGUID ";


		  	// The preview receives both layouts, the title, the formatted date range, the raw
		  	// dates, both queries and the column list.
		  	Intent intent = new Intent(this, CustomerAccountStatementPreview.class);
		  	intent.putExtra("layout", R.layout.customer_account_statement_preview);
		  	intent.putExtra("previewID", R.layout.box_customer_account_statement_preview);
		  	if (isCustomer)
		  		intent.putExtra("title", Global.getLang(R.string.customer_account_statement_preview));
		  	else
		  		intent.putExtra("title", Global.getLang(R.string.account_statement_preview));
		  	intent.putExtra("date", Global.getDateReport(startDate, endDate));
		  	intent.putExtra("StartDate", startDate);
		  	intent.putExtra("EndDate", endDate);
		  	intent.putExtra("sql", sql);
		  	intent.putExtra("sql2", sql2);
		  	intent.putExtra("fields", fields);
		  	startActivity(intent);
	  		
	  		// Stored only after the preview activity has been started; an exception above skips
	  		// it.
	  		Setting.settingCheckBox(this, R.id.layout_option, title, true);
        }
		catch(Exception e)
		{
			Global.addError("257", e);
		}
	}
	
	@Override
	public void clickCancel(View v)
	{
		finish();
	}

	/**
	 * Handles the long click on OK and reports it as consumed.
	 */
	private class latin_clicker implements View.OnLongClickListener
	{
		@Override
		public boolean onLongClick(View v) 
		{
			clickOK(true);
			return true;
		}
	}	
}
