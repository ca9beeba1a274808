/*
 * Collects date, user, group, material and store filters plus column checkboxes, then opens
 * ArticleMovementPreview with two queries. One lists every bill line in the range with per-unit
 * prices; the other sums earlier movements per material and store for opening balances. onCreate
 * wires each editor to this activity before any click. clickOK reads the editors, builds the SQL
 * and a semicolon-separated column list, and passes them as intent extras. A long press on OK runs
 * the same report with Latin names.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.GroupsEdit;
import com.taldavik.acclib.MaterialsEdit;
import com.taldavik.acclib.StoresEdit;
import com.taldavik.acclib.UsersEdit;

public class ArticleMovementReport extends GeneralReport {
	/**
	 * Shown in the header and also passed to Setting.settingCheckBox together with the options
	 * layout.
	 */
	private String title = "";
	private CalendarEdit editStartDate;
	private CalendarEdit editEndDate;
	private UsersEdit editUsers;
	private GroupsEdit editGroups;
	private MaterialsEdit editMaterials;
	private StoresEdit editStores;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);	    
	    setContentView(R.layout.article_movement_report);			
	    try {
	    	this.title = this.getString(R.string.article_movement_report);
	        TextView textTitle = (TextView) findViewById(R.id.textTitle);	
	        textTitle.setText(this.title);    	
	        
	        // Each editor receives this activity through execute before clickOK reads it; the
	        // start date then gets startYearReport.
	        editStartDate = (CalendarEdit) findViewById(R.id.editStartDate);		    
	    	editStartDate.execute(this);
	    	editStartDate.startYearReport();
	    	editEndDate = (CalendarEdit) findViewById(R.id.editEndDate);
	    	editEndDate.execute(this);
	        editUsers = (UsersEdit) findViewById(R.id.editUsers);
	        editUsers.execute(this);
	        editGroups = (GroupsEdit) findViewById(R.id.editGroups);
	        editGroups.execute(this);
	        editMaterials = (MaterialsEdit) findViewById(R.id.editMaterials);
	        editMaterials.execute(this);
	        editStores = (StoresEdit) findViewById(R.id.editStores);
	        editStores.execute(this);
		            
	        startSeting();
		        
	        // Called with false here and with true after a report is launched, for the same layout
	        // and title.
	        Setting.settingCheckBox(this, R.id.layout_option, title, false);
			// Preselects the material when the inherited materialGUID differs from the all-zero
			// GUID.
			if (!this.materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				editMaterials.setGUID(this.materialGUID);
		        
    	    Button butPrintOrders = (Button) findViewById(R.id.arb_db_buttonOK);
    		butPrintOrders.setOnLongClickListener(new latin_clicker());    		
	    }
    	catch (Exception ex){
	        Global.addError("255", ex);
	    } 
	}
	/**
	 * Returning true consumes the long press, so the normal click handler does not also run.
	 */
	private class latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
        	clickOK(true);
        	return true;
        }
    }	
	
	/**
	 * Plain click on OK runs the report with the normal name field.
	 */
	public void clickOK(View view) {
		clickOK(false);
	}
	public void clickOK(boolean isLatinName) {
		try {
            // This field name is used in both selects, the joins' names and the ordering; a long
            // press swaps in the Latin one.
            String fldName = Global.getFieldName();            
			if(isLatinName)
	            fldName = Global.getFieldLatinName();

			String startDate = this.editStartDate.getDate();
			String endDate = this.editEndDate.getDateEnd();
	        String groupGUID = editGroups.getGUID();
	        String matGUID = editMaterials.getGUID();
	        String storeGUID = editStores.getGUID();
	        String userGUID = editUsers.getGUID();
	    	
	    	String sql = "";
	        // The preview reads these columns by position, so their order matters: 5 IsInput, 6
	        // BillName, 7 and 9 in and out quantities, 8 in price, and 15 to 17 the material, bill
	        // and store GUIDs.
	        sql += " select Materials.Code, Materials." + fldName + " as Name, Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput,"; 
	        sql += " Coalesce(BillsPatterns." + fldName + ", '') as BillName, ";      	          
	        // The pattern's IsInput flag sends quantity and price to either the in or the out
	        // columns, with 0 on the other side.
	        sql += " Case BillsPatterns.IsInput";
	        sql += "    When 1 then BillItems.Qty";
	        sql += "    else 0  end as QtyIn, ";      	          
	        sql += " Case BillsPatterns.IsInput";
	        sql += "    When 1 then BillItems.Price";
	        sql += "    else 0  end";
	        sql += " / ";      	          
	        // The price is divided by the line's unit factor: Unity 1 to 4 picks Unit2Fact to
	        // Unit5Fact, anything else 1. A price of 24 on Unity 1 with Unit2Fact 12 gives 2.
	        sql += " case BillItems.Unity";
	        sql += "    When 1 then Materials.Unit2Fact";
	        sql += "    When 2 then Materials.Unit3Fact";
	        sql += "    When 3 then Materials.Unit4Fact";
	        sql += "    When 4 then Materials.Unit5Fact";
	        sql += "    else 1  end as PriceIn, ";      	          
	        sql += " Case BillsPatterns.IsInput";
	        sql += "    When 0 then BillItems.Qty";
	        sql += "    else 0  end as QtyOut, ";      	          
	        sql += " Case BillsPatterns.IsInput";
	        sql += "    When 0 then BillItems.Price";
	        sql += "    else 0  end";
	        sql += " / ";      	          
	        sql += " case BillItems.Unity";
	        sql += "    When 1 then Materials.Unit2Fact";
	        sql += "    When 2 then Materials.Unit3Fact";
	        sql += "    When 3 then Materials.Unit4Fact";
	        sql += "    When 4 then Materials.Unit5Fact";
	        sql += "    else 1  end as PriceOut, ";      	          
	        // Empty placeholders reserve the two columns the preview fills with running values.
	        sql += " '' as Price, '' as Balance ,";         	          
	        sql += " Stores." + fldName + " as StoreName ,";
	        sql += " Coalesce(Users." + fldName + ", '') as UserName ,";         	          
	        sql += " Materials.GUID as MaterialGUID, Bills.Guid as BillGUID, Stores.Guid as StoreGUID ";
	        sql += " from BillItems ";  
	        sql += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";  
	        sql += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";  
	        sql += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";  
	        sql += " inner join Stores on Stores.Guid = Bills.StoreGUID "; 
	        // The left join keeps lines without a user, and the earlier Coalesce shows them with
	        // an empty name.
	        sql += " left join Users on Users.Guid = BillItems.UserGUID ";        	        
	        sql += " where Bills.Date >= '" + startDate + "'";	  
	        sql += " and Bills.Date <= '" + endDate + "'";	  
			// Each optional filter is appended only when its editor returns a GUID other than the
			// all-zero one.
			if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
		        sql += " and Materials.GroupGUID = '" + groupGUID + "'";	
			if (!matGUID.equals("00000000-0000-0000-0000-000000000000"))
		        sql += " and BillItems.MaterialGUID = '" + matGUID + "'";	
			if (!storeGUID.equals("00000000-0000-0000-0000-000000000000"))
		        sql += " and Bills.StoreGUID = '" + storeGUID + "'";	
			if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
		        sql += " and BillItems.UserGUID = '" + userGUID + "'";	
	        // Ordering by material, then store, keeps each group contiguous, which the preview
	        // needs to insert one header per group. Within a group, lines run by date, number and
	        // pattern order.
	        sql += " order by Materials." + fldName + ", Stores." + fldName + ", Bills.Date, Bills.Number, BillsPatterns.Ord";
	        
	        // Totals before the start date, used for the previous balance rows
	    	String sql2 = "";
	        // Columns here are material GUID, QtyIn, TotalIn, QtyOut and StoreGUID, the positions
	        // getPreviousBalance reads. Only the start date bounds this query; the other filters
	        // are not applied, since lookups match by material and store GUID.
	        sql2 += " select Materials.GUID as MaterialGUID, ";      	          
	        sql2 += " sum( ";
	        sql2 += " Case BillsPatterns.IsInput";
	        sql2 += "    When 1 then BillItems.Qty";
	        sql2 += "    else 0  end";
	        sql2 += ") as QtyIn, ";      	          
	        sql2 += " sum( ";
	        sql2 += " Case BillsPatterns.IsInput";
	        sql2 += "    When 1 then BillItems.Qty";
	        sql2 += "    else 0  end";
	        // TotalIn sums quantity times price for input lines, so dividing by QtyIn later yields
	        // the average input price.
	        sql2 += " * ";      	          
	        sql2 += " Case BillsPatterns.IsInput";
	        sql2 += "    When 1 then BillItems.Price";
	        sql2 += "    else 0  end";
	        sql2 += ") as TotalIn, ";      	          
	        sql2 += " sum( ";
	        sql2 += " Case BillsPatterns.IsInput";
	        sql2 += "    When 0 then BillItems.Qty";
	        sql2 += "    else 0  end";
	        sql2 += ") as QtyOut, ";      	          
	        sql2 += " Bills.StoreGUID as StoreGUID ";
	        sql2 += " from BillItems ";  
	        sql2 += " inner join Bills on Bills.Guid = BillItems.ParentGUID ";  
	        sql2 += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";  
	        sql2 += " inner join Materials on Materials.Guid = BillItems.MaterialGUID ";        	        
	        sql2 += " where Bills.Date < '" + startDate + "'";	        
	        sql2 += " group by Materials.GUID, Bills.StoreGUID ";
	        
	        // Starts and ends with a semicolon; for example, ";Name;Date;" when only those two
	        // boxes are checked.
	        String fields = ";";
	        CheckBox checkType = (CheckBox) findViewById(R.id.checkType);
			if (checkType.isChecked())
				fields += "BillName;";
	        CheckBox checkMaterials = (CheckBox) findViewById(R.id.checkMaterials);
			if (checkMaterials.isChecked())
				fields += "Name;";
	        CheckBox checkDate = (CheckBox) findViewById(R.id.checkDate);
			if (checkDate.isChecked())
				fields += "Date;";
	        CheckBox checkQtyIn = (CheckBox) findViewById(R.id.checkQtyIn);
			if (checkQtyIn.isChecked())
				fields += "QtyIn;";				
	        CheckBox checkPriceIn = (CheckBox) findViewById(R.id.checkPriceIn);
			if (checkPriceIn.isChecked())
				fields += "PriceIn;";
	        CheckBox checkQtyOut = (CheckBox) findViewById(R.id.checkQtyOut);
			if (checkQtyOut.isChecked())
				fields += "QtyOut;";
	        CheckBox checkPriceOut = (CheckBox) findViewById(R.id.checkPriceOut);
			if (checkPriceOut.isChecked())
				fields += "PriceOut;";
	        CheckBox checkPrice = (CheckBox) findViewById(R.id.checkPrice);
			if (checkPrice.isChecked())
				fields += "Price;";
	        CheckBox checkAmountBalance = (CheckBox) findViewById(R.id.checkAmountBalance);
			if (checkAmountBalance.isChecked())
				fields += "Balance;";
	        CheckBox checkStore = (CheckBox) findViewById(R.id.checkStore);
			if (checkStore.isChecked())
				fields += "StoreName;";
	        CheckBox checkUsers = (CheckBox) findViewById(R.id.checkUsers);
			if (checkUsers.isChecked())
				fields += "UserName;";
	        	              
	        // The preview receives both queries plus layout, preview id, title, date range text
	        // and field list as extras.
	        Intent intent = new Intent(this, ArticleMovementPreview.class);    
	        intent.putExtra("layout", R.layout.article_movement_preview);    
	        intent.putExtra("previewID", R.layout.box_article_movement_preview);    
	        intent.putExtra("title", Global.getLang(R.string.article_movement_preview)); 
	        intent.putExtra("date", Global.getDateReport(startDate, endDate)); 
	        intent.putExtra("sql", sql); 
	        intent.putExtra("sql2", sql2); 
	        intent.putExtra("fields", fields); 
			startActivity(intent);  
			
	        Setting.settingCheckBox(this, R.id.layout_option, title, true);
	    } 
	    catch (Exception ex){
	        Global.addError("257", ex);
	    } 
	}
	
	@Override
	public void clickCancel(View view) {
		// Cancel closes the filter screen without running a report.
		finish();
	}

}
