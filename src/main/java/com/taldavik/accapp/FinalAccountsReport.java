/*
 * Runs the final-accounts report screen. onCreate sets up the date pickers, account pickers, price
 * spinners and two check boxes, and restores the check boxes from saved settings. startPart,
 * called during onCreate, adds one part of check boxes built from the visible bill and bond
 * patterns. Pressing OK, or long-pressing it to also call Global.getFieldLatinName, runs clickOK.
 * clickOK builds a grouped credit/debit query and a semicolon-delimited field list and passes
 * them, with dates, goods accounts and pricing options, to FinalAccountsPreview as Intent extras.
 * The check-box states are saved only after that activity has been started.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PricePolicySpinner;
import com.taldavik.acclib.PriceSpinner;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSecurity;

public class FinalAccountsReport extends GeneralReport {
	private PriceSpinner spinnerPrice;
	private PricePolicySpinner spinnerPricePolicy;
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;	
	private AccountsEdit editAccounts;
	private AccountsEdit editAccGoodsLast;
	private AccountsEdit editAccGoodsAnother;	
	private CheckBox checkDetailsAccounts;
	private CheckBox checkEmptyAccounts;
	/**
	 * This is the localized report name, set in onCreate, and it prefixes every settings key this
	 * class reads or writes. Because it is private, it hides GeneralReport.title, so code inside
	 * GeneralReport still sees the parent's own field.
	 */
	private String title = "";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or the casts and execute
        // calls would run on null.
        setContentView(R.layout.final_accounts_report);
        
    	try{
			title = getString(R.string.final_accounts);
			((TextView) findViewById(R.id.textTitle)).setText(title);

			editStartDate = (CalendarEdit)
	     	findViewById(R.id.editStartDate); 	     


			// Each picker is bound with execute(this) before use; startYearReport is applied to
			// the start picker only, and the end picker keeps its own default.
			editStartDate.execute(this);		
			editStartDate.startYearReport();

			editEndDate = (CalendarEdit)
	     	findViewById(R.id.editEndDate); 	     


			editEndDate.execute(this);		

			editAccounts = (AccountsEdit)
	     	findViewById(R.id.editAccounts); 	     


			// Only this picker receives a filter clause, passed as raw SQL text; the two goods
			// pickers below are bound without one.
			editAccounts.execute(this, " (Type = 2) ");
			// Each account picker is preset with a fixed id through setGUID after execute; clickOK
			// later reads the two goods pickers back with getGUID.
			editAccounts.setGUID("57cd48f6-b213-4717-a425-90068e56efcd");

			editAccGoodsLast = (AccountsEdit)
	     	findViewById(R.id.editAccGoodsLast); 	     


			editAccGoodsLast.execute(this);
			editAccGoodsLast.setGUID("280c65ee-d462-45f1-a169-5f4ad3ed9210");

			editAccGoodsAnother = (AccountsEdit)
	     	findViewById(R.id.editAccGoodsAnother); 	     


			editAccGoodsAnother.execute(this);
			editAccGoodsAnother.setGUID("95124c29-8ef8-462b-8a56-5540646ca31f");
						

			spinnerPrice = (PriceSpinner)
	     	findViewById(R.id.spinnerPrice);

			spinnerPrice.execute(this, true);				     			
			spinnerPrice.setSelection(0);			
			// The listener keeps the policy spinner's enabled state in step with the chosen price;
			// changePrice holds the rule.
			spinnerPrice.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int pos, long id) {
					changePrice();					
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
			
			spinnerPricePolicy = (PricePolicySpinner)
			    findViewById(R.id.spinnerPricePolicy);

			spinnerPricePolicy.execute(this);				     				
			// Index 2 is the default policy; whatever index is selected is sent unchanged as
			// indexCost by clickOK.
			spinnerPricePolicy.setSelection(2);
			
			checkDetailsAccounts = (CheckBox) 
	     	findViewById(R.id.checkDetailsAccounts); 
			
			checkEmptyAccounts = (CheckBox) 
		     	findViewById(R.id.checkEmptyAccounts); 

			// startPart must run before settingCheckBox so that the pattern check boxes exist when
			// their states are applied. startSeting, from GeneralReport, sets language, colors,
			// the menu handler and the account/material ids.
			startPart();
			startSeting();
			// Called with false here and with true in clickOK, after the preview has been started.
			Setting.settingCheckBox(this, R.id.layout_option, title, false);			
			// The key is title, "_", and the box's visible label, with the layout's state as the
			// default. clickOK writes the same keys, so changing a label's text makes a previously
			// saved value unreachable.
			checkDetailsAccounts.setChecked(Setting.getBool(title + "_" + checkDetailsAccounts.getText().toString(),checkDetailsAccounts.isChecked()));
			checkEmptyAccounts.setChecked(Setting.getBool(title + "_" + checkEmptyAccounts.getText().toString(),checkEmptyAccounts.isChecked()));

			Button butPrintOrders = (Button)findViewById(R.id.arb_db_buttonOK);
	        // A long press runs the report with isLatin true.
	        butPrintOrders.setOnLongClickListener(new latin_clicker());
			
    	}
    	catch (Exception e){
    		Global.addError("238",e);			
    	}	         
    } 

    /**
     * Returning true consumes the long press, so Android does not also deliver a normal click for
     * the same touch.
     */
    private class latin_clicker implements Button.OnLongClickListener {
    	@Override
    	public boolean onLongClick(View v)  {
    		clickOK(true);
    		return true;    		
    	}
    }
    
    /**
     * The policy spinner and its label are enabled only when the price spinner's index is 0; for
     * any other index both are disabled and the spinner text is drawn in 0xFFA0A0A0. clickOK still
     * sends the policy index in both cases.
     */
    private void changePrice() {
		TextView textPricePolicy = (TextView) findViewById(R.id.textPricePolicy);
		
		if (spinnerPrice.getIndex() == 0) {
			spinnerPricePolicy.setEnabled(true);
			textPricePolicy.setEnabled(true);
			spinnerPricePolicy.adapter.setColorText(Color.BLACK);			
		} else {
			spinnerPricePolicy.setEnabled(false);
			textPricePolicy.setEnabled(false);
			spinnerPricePolicy.adapter.setColorText(0xFFA0A0A0);
		}		
    } 
    
    /**
     * This View-taking overload matches the signature Android uses for XML onClick handlers, and
     * runs the report without the latin field call.
     */
    public void clickOK(View v) {
    	clickOK(false);
    }
        
    public void clickOK(boolean isLatin) {  
    	// In demo mode only the support message is shown; no query is built and no settings are
    	// written.
    	if (ArbDbSecurity.isDemo) {
			Global.showMesSupportedDemo();
		}
    	else {    	
	    	try {  
	    		
				Global.getFieldName();
				if (isLatin) {
					Global.getFieldLatinName();
				}

	    		String sql = "";
	    		boolean isCost = false;
	    		
	    		String startDate = editStartDate.getDate();
	    		String endDate = editEndDate.getDateEnd();	    		
	    		String fieldPrice = spinnerPrice.getGUID();
	    		int indexCost = spinnerPricePolicy.getIndex();

	    		// An empty price id selects the Materials.Consumer column and sets isCost. Any
	    		// other id is used as a column name on Materials, so an id "X" becomes
	    		// "Materials.X".
	    		if (fieldPrice.equals("")) {	
	    			fieldPrice = "Materials.Consumer";
	    			isCost = true;
	    		}	    				
    			else {
    				fieldPrice = "Materials." + fieldPrice;	    				
    			}
	    		
	    		// Credit1 and Debit1 are summed per account, and AccName2 carries the account
	    		// GUID. AccName1, Credit2, TotalCredit, Debit2 and TotalDebit are selected as
	    		// empty strings.
	    		sql = " select '' as AccName1, sum(EntryBondsItems.Credit) as Credit1, '' as Credit2, '' as TotalCredit, Accounts.GUID as AccName2, sum(EntryBondsItems.Debit) as Debit1, '' as Debit2, '' as TotalDebit from EntryBonds ";
	    		sql += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
	    		sql += " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

	    		// Both bounds are inclusive and compared as text: startDate comes from getDate,
	    		// while endDate comes from getDateEnd.
	    		String where = " where EntryBonds.Date >= '" + startDate + "' ";
	    		
	    		where += " and EntryBonds.Date <= '" + endDate + "' ";
	    		
	    		sql += where;
	    		// Grouping by account GUID makes each account one row, with credits and debits
	    		// summed over the period.
	    		sql += " group by Accounts.GUID ";
	    		// The list starts with ";" and ends each name with ";". Unchecked details give
	    		// ";AccName1;Credit2;TotalCredit;AccName2;Debit2;TotalDebit;", and checked details
	    		// add Credit1 after AccName1 and Debit1 after AccName2.
	    		String fields = ";";
	    		
	    		fields += "AccName1;";
				if (checkDetailsAccounts.isChecked()) {
					fields += "Credit1;";
				}
	    		fields += "Credit2;";
	    		fields += "TotalCredit;";
	    		
	    		fields += "AccName2;";	    		
				if (checkDetailsAccounts.isChecked()) {
					fields += "Debit1;";
				}
	    		fields += "Debit2;";	    		
	    		fields += "TotalDebit;";	    		

	    		
	    		Intent intent = new Intent(this,
				FinalAccountsPreview.class);		
				
		    	intent.putExtra("layout", R.layout.final_accounts_preview);
	    		intent.putExtra("previewID", R.layout.box_final_accounts_preview);
	    		intent.putExtra("title",getString(R.string.final_accounts_preview));
	   
		    	intent.putExtra("date", Global.getDateReport(startDate, endDate));		    	

	    		intent.putExtra("sql", sql);
	    		intent.putExtra("fields", fields);
	    		
	    		// Both totals start as a localized label followed by ": 0".
	    		intent.putExtra("Total00", Global.lang.getLang(R.string.total_debit)  + ": 0");
	    		intent.putExtra("Total01", Global.lang.getLang(R.string.total_credit)  + ": 0");
	    		
	    		intent.putExtra("StartDate",startDate);
	    		intent.putExtra("EndDate",endDate);    
	    		
 	    		// The goods accounts are passed as picker GUIDs, not names.
 	    		intent.putExtra("accLastTimeGoods",editAccGoodsLast.getGUID());
 	    		intent.putExtra("accEndPeriodInventory",editAccGoodsAnother.getGUID());
 	    				    				    		
	    		intent.putExtra("isDetailsAccounts",checkDetailsAccounts.isChecked());	    		
	    		intent.putExtra("isEmptyAccounts",checkEmptyAccounts.isChecked());
	    		intent.putExtra("isCost",isCost);
	    		intent.putExtra("indexCost",indexCost);

 		    	intent.putExtra("fieldPrice", fieldPrice);	    		
 		    	
				startActivity(intent);					


				// This runs only after startActivity returns; an exception earlier in the block
				// skips the save, and the old settings stay.
				Setting.settingCheckBox(this, R.id.layout_option, title, true);			
				Setting.setBool(title + "_" + checkDetailsAccounts.getText().toString(), checkDetailsAccounts.isChecked());
				Setting.setBool(title + "_" + checkEmptyAccounts.getText().toString(), checkEmptyAccounts.isChecked());
				
			} catch (Exception e) {
				Global.addError("239",e);			
			}
    	}
    }

    
    public void clickCancel(View v) {
    	finish();
    }		
	
	/**
	 * Both arrays are filled by startPart and used only to build the pattern part; bond rows reuse
	 * the BillsPatterns holder.
	 */
	private BillsPatterns[] billsPatternsID;
	private BillsPatterns[] bondsPatternsID;	
	
	/**
	 * Holds one pattern row. The defaults are empty strings and Type -1, and startPart blanks GUID
	 * and Name for rows the user may not view.
	 */
	public class BillsPatterns {
		String GUID;
		String Name;
		int Type;
		public BillsPatterns() {
			GUID = "";
			Name = "";
			Type = -1;
		}
	}

	
	/**
	 * Builds the "billing sources" part. It reads visible bill patterns and visible bond patterns
	 * other than types 0 and 2, each ordered by Type and Ord. Rows rejected by User.isView are
	 * blanked, and the combined list is then handed to getPartMain.
	 */
	@Override
	public void startPart() {
		int i;
		
		try {		
			restartButtonMain();
			LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_parts);

			String sql = " select GUID, " + Global.getFieldName() +  " as Name, Type from BillsPatterns ";
			sql += " where IsView";
			sql += " = 1 ";			
			sql += " order by Type, Ord ";
			
			ArbDbCursor c = null;
	
	      	try {
	      		c = Global.con.rawQuery(sql);
	      		// The array is sized from getCountRow before the loop. i starts at -1 and is
	      		// incremented before each write, so rows fill indices 0..n-1.
	      		billsPatternsID = new BillsPatterns[c.getCountRow()]; 
	      		
	      		i = -1;
                 for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {	 		
	      			i++;
	      			billsPatternsID[i] = new BillsPatterns();
	      			billsPatternsID[i].GUID = c.getGuid(c.getColumnIndex("GUID"));
	      			billsPatternsID[i].Name = c.getStr(c.getColumnIndex("Name"));
	      			billsPatternsID[i].Type = c.getInt(c.getColumnIndex("Type"));
	      			
	  				// A rejected row keeps its slot but gets an empty GUID and Name, so positions
	  				// still match the query order.
	  				if (!User.isView(billsPatternsID[i].GUID)) {
	      					billsPatternsID[i].GUID = "";
	      					billsPatternsID[i].Name = "";
	  				}	      			
	      		}	  
	      	}
	      	finally {
	      		// The finally block closes the cursor even when reading a row throws.
	      		if (c != null) {
		      		c.close();
		    	}	      		
	      	}

	      	
	      	
			sql = " select GUID, " + Global.getFieldName() +  " as Name, Type from BondsPatterns ";
			sql += " where IsView";
			sql += " = 1 ";		
			sql += " and Type <> 0 " ;
			sql += " and Type <> 2 " ;
			sql += " order by Type, Ord ";

			
		  	c = null;
	
	      	try {
	      		c = Global.con.rawQuery(sql);
	      		bondsPatternsID = new BillsPatterns[c.getCountRow()]; 
        
	      		i = -1;
                 for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {	 	
	      			i++;
	      			bondsPatternsID[i] = new BillsPatterns();
	      			bondsPatternsID[i].GUID = c.getGuid(c.getColumnIndex("GUID"));
	      			bondsPatternsID[i].Name = c.getStr(c.getColumnIndex("Name"));
	      			bondsPatternsID[i].Type = c.getInt(c.getColumnIndex("Type"));
	      			
	  				if (!User.isView(bondsPatternsID[i].GUID)) {
	      					bondsPatternsID[i].GUID = "";
	      					bondsPatternsID[i].Name = "";
	  				}	      			
	      		}	  
	      	}
	      	finally {
	      		if (c != null) {
		      		c.close();
		    	}	      		
	      	}
              

	      	
	      	
	      	
	      	// The extra slot is for the leading entry-bonds item. For example, 3 bills and 2 bonds
	      	// give 6 slots: [entry bonds, bond0, bond1, bill0, bill1, bill2].
	      	String[] billGUID = new String[billsPatternsID.length + bondsPatternsID.length + 1];
	      	String[] billName  = new String[billsPatternsID.length + bondsPatternsID.length + 1];

	      	i = -1;           	
           	i++;
           	// The first item takes its id from Global.newGuid() instead of a stored pattern row.
           	billGUID[i] = Global.newGuid();
           	billName[i] = Global.getLang(R.string.entry_bonds);


           	for (int j = 0; j < bondsPatternsID.length; j++)  {
                i++;
               	billGUID[i] = bondsPatternsID[j].GUID;
               	billName[i] = bondsPatternsID[j].Name;               		
            }	 


           	for (int j = 0; j < billsPatternsID.length; j++)  {
                i++;
               	billGUID[i] = billsPatternsID[j].GUID;
               	billName[i] = billsPatternsID[j].Name;               		
            }	 

            i++;
            for (int j = i; j < billGUID.length; j++)  {
               	billGUID[j] = "";
               	billName[j] = "";
            }	
                              	           	
            // The part is added only when checkPartMain accepts the assembled ids.
            if (checkPartMain(billGUID)) {
            	linearLayout.addView(getPartMain(Global.getLang(R.string.billing_sources),billGUID,billName,false).view);
            }
		} 
		catch (Exception e)	{
			Global.addError("480",e);			
		}
	}	
}
