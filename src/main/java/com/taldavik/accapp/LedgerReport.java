/*
 * Builds a ledger or balance report request and hands it to LedgerPreview. onCreate picks the
 * title from the type extra, prepares the date, account and user pickers and preselects an
 * account. clickOK, run from the OK button or its long press, turns the picker values into a SQL
 * query and a list of visible columns. It then starts the preview with both.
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
import com.taldavik.acclib.UsersEdit;

public class LedgerReport extends GeneralReport {

	/**
	 * 1 selects the balance titles; any other value selects the ledger titles.
	 */
	private int typeApp = 0;
	
	private CalendarEdit editStartDate; 
	private CalendarEdit editEndDate; 
	private AccountsEdit editAccounts;
	private UsersEdit editUsers;
	
	private String title = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ledger_report);
		
	  try {	
		typeApp = this.getIntent().getExtras().getInt("type");

		if (typeApp == 1) {
            title = getString(R.string.balance);
    	}else{
            title = getString(R.string.report_ledger);
		}
		((TextView)findViewById(R.id.textTitle)).setText(title);
		
		editStartDate = (CalendarEdit)findViewById(R.id.editStartDate); 
		editStartDate.execute(this);
		// The start picker moves to the report-year start, while the end picker keeps its own
		// default.
		editStartDate.startYearReport();

		editEndDate = (CalendarEdit)findViewById(R.id.editEndDate); 
		editEndDate.execute(this);

		editAccounts = (AccountsEdit)findViewById(R.id.editAccounts); 
		// Only accounts matching Type = 1 are offered.
		editAccounts.execute(this, "Type = 1");
		editAccounts.setGUID(Setting.accountBox);
		
		editUsers = (UsersEdit)findViewById(R.id.editUsers); 
		editUsers.execute(this);

		Setting.settingCheckBox(this, R.id.layout_option, title, false);
		
		startSeting();

		// The inherited accountGUID replaces the Setting.accountBox default set above when it is
		// not the all-zeros value tested here.
		if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
			editAccounts.setGUID(accountGUID);
		}	
		
		Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK);
		// A long press runs the same report using the latin name field.
		butPrintOrders.setOnLongClickListener(new latin_clicker());
	   } catch (Exception e) {
		   Global.addError("238", e);
	   }
	}

	public void clickOK(View v) {
		clickOK(false);
	}
	
	public void clickOK(boolean latin) {
      try {
		String sql, select, from, where;
		String accountGUID, userGUID;
		String fields;
        String startDate, endDate;
		String fieldName;   

		fieldName = Global.getFieldName();
		if (latin) {
	      fieldName = Global.getFieldLatinName();
		}
		
		startDate = editStartDate.getDate();
		endDate = editEndDate.getDateEnd();
		
		select = 	
			" select EntryBonds.Date as Date, EntryBondsItems.Notes as Notes, "+
			" EntryBondsItems.Debit as Debit, EntryBondsItems.Credit as Credit, "+
			" '' as Balance, EntryBonds.Number as NumBonds, " +
			" Coalesce(" + Global.con.sumFieldString("ContraAcc.Code", "'-'", "ContraAcc." + fieldName)+", '') as AccName, "+ 
			" EntryBonds.GUID as EntryBondsGUID, Coalesce(ContraAcc.GUID, '00000000-0000-0000-0000-000000000000') " +
			  " as ContraAccGUID ";         
			
		from =
			" from EntryBonds " +
			" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
			" inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID " +
 			" left join Accounts as ContraAcc on ContraAcc.GUID = EntryBondsItems.ContraAccGUID ";
 
		accountGUID = editAccounts.getGUID();
		userGUID = editUsers.getGUID();
		
        where = 
		" where EntryBonds.Date >= '" + startDate + "' ";    
		where += " and EntryBonds.Date <= '" + endDate + "' ";   
		where += " and ((EntryBondsItems.Debit <> 0) or (EntryBondsItems.Credit <> 0)) ";
        if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
           where += " and EntryBondsItems.AccountGUID in (" + 
        	   Global.getParentAcccount(accountGUID) + ") ";
		}	
        if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
           where += " and EntryBonds.UserGUID = '" + userGUID+ "' ";
		}	
        
        sql = select + from + where; 
		// Sorted by date, then bond number, then item number; LedgerPreview accumulates the
		// balance in this order, so the rows must be chronological.
		sql += " order by EntryBonds.Date, EntryBonds.Number, EntryBondsItems.Number ";
		
		// Starting with ';' and ending each name with ';' gives a list like ;Date;Debit;Balance;,
		// where every name sits between separators.
		fields = ";";
		CheckBox check = (CheckBox)findViewById(R.id.checkDate);
		if (check.isChecked()) fields += "Date;";
		CheckBox check1 = (CheckBox)findViewById(R.id.checkNotes);
		if (check1.isChecked()) fields += "Notes;";
		CheckBox check2 = (CheckBox)findViewById(R.id.checkDate);
		if (check2.isChecked()) fields += "Date;";
		CheckBox check3 = (CheckBox)findViewById(R.id.checkDebit);
		if (check3.isChecked()) fields += "Debit;";
		CheckBox check4 = (CheckBox)findViewById(R.id.checkCredit);
		if (check4.isChecked()) fields += "Credit;";
		CheckBox check5 = (CheckBox)findViewById(R.id.checkBalance);
		if (check5.isChecked()) fields += "Balance;";
		CheckBox check6 = (CheckBox)findViewById(R.id.checkNumBonds);
		if (check6.isChecked()) fields += "NumBonds;";
		CheckBox check7 = (CheckBox)findViewById(R.id.checkAccount);
		if (check7.isChecked()) fields += "AccName;";
	  	 
		Intent i = new Intent(LedgerReport.this, LedgerPreview.class);
	  	 i.putExtra("layout", R.layout.ledger_preview);
	  	 i.putExtra("previewID", R.layout.box_ledger_preview);

	  	 if (typeApp == 1) {
	  		 i.putExtra("title", getString(R.string.balance_preview));
	  	 }else{
	  		 i.putExtra("title", getString(R.string.ledger_preview));
	  	 }

		 // The preview receives the date-range text, the query and the column list as extras.
		 String date = Global.getDateReport(startDate, endDate);
	  	 i.putExtra("date", date);	 	
	  	 
		 i.putExtra("sql", sql);
		 i.putExtra("fields", fields);
		 startActivity(i);
		 
		 Setting.settingCheckBox(this, R.id.layout_option, title, true);

      } catch (Exception e) {
      	  Global.addError("239", e);
      }
	}	
	
    @Override
    public void clickCancel(View v){
        finish();
    }

    private class latin_clicker implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
       		clickOK(true);
            return true;
        }
    }
}
