/*
 * Drives a bill-entry screen. startSetting wires the date, account, customer and store pickers and
 * the payment spinner, and listeners then keep the account and the customer in step with the
 * payment type. saveBill checks the picked values and the line totals and passes them to
 * addRowBill or modifiedRowBill, reached through the addRow and modifiedRow overrides. getRecord
 * reads a stored bill back into the same widgets. While code sets one picker, the shared
 * isChangeCustomers flag stays raised so that the listener it fires does not push a value back
 * into the other picker.
 */
package com.taldavik.accapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.PaymentSpinner;
import com.taldavik.acclib.PosBillsAdapter;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbSearchTable;

//=======================================================================================
public class BillsGeneral extends BillsBase
{
	//variables UI
	private PaymentSpinner spinnerPayment;
	private CustomersEdit editCustomers;
	private AccountsEdit editAccounts;
	private StoresEdit editStores;
	//variables vars
	public int billType = 0;
	public String billsPatternsGUID = "";
	public String billName = "";
	/**
	 * Default GUIDs. Payment index 0 uses the cash account, index 2 the bank account, billType 2
	 * the bill account, and defStoreGUID preselects the store at startup.
	 */
	public String defCashAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBankAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defBillAccGUID = "00000000-0000-0000-0000-000000000000";
	public String defStoreGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Entry bond linked to the loaded bill. changeEntry shows or hides the entry-bond button from
	 * it, and clickEntryBonds opens it.
	 */
	public String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Re-entry guard shared by changeCustomers, changeAccounts and changePayment. It is true while
	 * one picker is being set by code, so the change listener that fires does not rewrite the
	 * other picker in turn.
	 */
	private boolean isChangeCustomers = false;
    //=======================================================================================
    @Override
    public void startSetting() 
    {
        try
        {
        	isSearchButton = true;
        	isImageCard = true;
        	//----------------------------------------------------
            editDate = (CalendarEdit)findViewById(R.id.editDate);
            editDate.execute(this);
            //----------------------------------------------------
            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            editAccounts.execute(this);
            editAccounts.clear();
            // With billType 2 the account is fixed to defBillAccGUID. Any other type starts with
            // an empty account that payment or customer changes fill later.
            if (billType == 2)
            	editAccounts.setGUID(defBillAccGUID);
            else
            	editAccounts.clear();
            //----------------------------------------------------
            editCustomers = (CustomersEdit)findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);
            editCustomers.clear();
            //----------------------------------------------------
            editStores = (StoresEdit)findViewById(R.id.editStores);
            editStores.textViewID = R.id.textStores;
            editStores.execute(this);
            editStores.setGUID(defStoreGUID);
            //----------------------------------------------------
            spinnerPayment = (PaymentSpinner)findViewById(R.id.spinnerPayment);
            spinnerPayment.execute(this);
            //----------------------------------------------------
            TextView textExtra = (TextView)findViewById(R.id.textExtra);
            textExtra.setText(Global.getNameExtra());

            Button butPrint = (Button)findViewById(R.id.butPrint);
            butPrint.setOnLongClickListener(new print_latin_clicker());

            Button butIntegratedBilling = (Button)findViewById(R.id.butIntegratedBilling);
            butIntegratedBilling.setOnLongClickListener(new integrate_clicker());
            //----------------------------------------------------
        	super.startSetting();
        	//----------------------------------------------------
            isChangeCustomers = true;
            editCustomers.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String findText) {
					changeCustomers(guid);
				}
			});
            editAccounts.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
				public void onSetGuid(String guid, String findText) {
					changeAccounts(guid);
				}
			});
            spinnerPayment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					changePayment();
				}
				public void onNothingSelected(AdapterView<?> parent) {}
			});
            if (!Setting.isShowTax)
            	findViewById(R.id.layoutTax).setVisibility(View.GONE);
            if (!Setting.isShowDisc)
            	findViewById(R.id.layoutDiscount).setVisibility(View.GONE);
            if (!Setting.isShowExtra)
            	findViewById(R.id.layoutExtra).setVisibility(View.GONE);
            // The net layout disappears only when tax, discount and extra are all hidden, since it
            // has nothing left to sum.
            if (!Setting.isShowTax && !Setting.isShowDisc && !Setting.isShowExtra)
            	findViewById(R.id.layoutNet).setVisibility(View.GONE);
            //----------------------------------------------------
            isChangeCustomers = false;
            startChange();
            
        }
        catch (Exception e)
        {
            Global.addError("155", e);
        }
    }
	//====================================================================================
	private void changePayment() 
	{
		try
    	{
			// Skipped for billType 2, whose account is fixed, and while a picker is being set by
			// code. It also needs a customer GUID other than the all-zero one to act.
			if (billType != 2 && !isChangeCustomers)
			{
	    		if (!editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000"))
	    		{
	    			isChangeCustomers = true;
	    			
			        // Index 0 picks the cash account and index 2 the bank account. Any other
			        // index, for example 1, reads the customer's own AccountGUID from the
			        // Customers table.
			        int pay = spinnerPayment.getIndex();
			        if (pay == 0)// cash
			        	editAccounts.setGUID(defCashAccGUID);
			        else if (pay == 2)// bank
			        	editAccounts.setGUID(defBankAccGUID);
			        else
			        {
				    	String hold = Global.con.getValueGuid("Customers", "AccountGUID", "GUID = '" + editCustomers.getGUID() + "'");
				    	editAccounts.setGUID(hold);
			        }
			        isChangeCustomers = false;
	    		}
			}
    	}
    	catch (Exception e) 
    	{
    		Global.addError("520", e);
    	}
	}
	//====================================================================================
	private void changeCustomers(String guid)
	{
    	try
    	{
    		// Raising the guard stops the account set below from firing changeAccounts, which
    		// would otherwise look the customer up again from that account.
    		if (!isChangeCustomers)
    		{
    			isChangeCustomers = true;
    			
		        int pay = spinnerPayment.getIndex();
		        if (pay == 0)// cash
		        	editAccounts.setGUID(defCashAccGUID);
		        else if (pay == 2)// bank
		        	editAccounts.setGUID(defBankAccGUID);
		        else
		        {
			    	String hold = Global.con.getValueGuid("Customers", "AccountGUID", "GUID = '" + guid + "'");
			    	editAccounts.setGUID(hold);
		        }
		        isChangeCustomers = false;
    		}
    	}
    	catch (Exception e) 
    	{
    		Global.addError("523", e);
    	}
	}
	//====================================================================================
	private void changeAccounts(String guid) 
	{
    	try
    	{
    		if (!isChangeCustomers)
    		{
		        int pay = spinnerPayment.getIndex();
		        // Only for non-cash payment. With index 0 the account is the default cash account,
		        // which is not tied to a customer, so the customer is left as it is.
		        if (pay != 0)
		        {
		        	isChangeCustomers = true;
		        	// Finds the customer whose AccountGUID is the chosen account. The guard keeps
		        	// changeCustomers from then resetting the account.
		        	String hold = Global.con.getValueGuid("Customers", "GUID", "AccountGUID = '" + guid + "'");
		        	editCustomers.setGUID(hold);
		        	isChangeCustomers = false;
		        }
    		}
    	}
    	catch (Exception e) 
    	{
    		Global.addError("524", e);
    	}
    }
	//=======================================================================================
    @Override
    public void clearRow() 
    {
    	super.clearRow();
        try
        {
            // Clearing the link makes changeEntry hide the entry-bond button for the new empty
            // bill.
            entryGUID = "00000000-0000-0000-0000-000000000000";
            //----------------------------------------------------
            setTypeImport(false);
        	reloadTotal();
        	changeEntry();
        	startChange();
        }
        catch (Exception e)
        {
            Global.addError("156", e);
        }
    }
    //=======================================================================================
    public void changeEntry()
    {
    	try
    	{
    		if (entryGUID.equals("00000000-0000-0000-0000-000000000000"))
    			findViewById(R.id.butEntryBonds).setVisibility(View.GONE);
    		else
    		{
		    	// Gives -1 if no EntryBonds row matches, and the button then shows that number.
		    	int number = Global.con.getValueInt("EntryBonds", "Number", "GUID = '" + entryGUID + "'", -1);
		    	Button butEntryBonds = (Button)findViewById(R.id.butEntryBonds);
		    	butEntryBonds.setText(Global.getLang(R.string.entry_bonds) + ": " + Integer.toString(number));
		    	butEntryBonds.setVisibility(View.VISIBLE);
    		}
    	}
    	catch (Exception e)
    	{
    		Global.addError("475", e);
    	}
	}
    //=======================================================================================
    public boolean saveBill(boolean isClear, boolean isAdd)
    {
        boolean isOk = false;
        try
        {
        	// Pending item lines are added before the rows are counted, so that a just-typed line
        	// counts toward the non-empty check.
        	addItems(false);
        	if (getTotalRows() == 0)
        		Global.showMes(R.string.meg_no_details);
        	else
        	{
	            String accGUID = editAccounts.getGUID();
	            String custGUID = editCustomers.getGUID();
	            String storeGUID = editStores.getGUID();
	            // Only the first failing check shows its message. An account is required only when
	            // isAutoBonds is set, but a store is always required.
	            if (isAutoBonds && accGUID.equals("00000000-0000-0000-0000-000000000000"))
	            	Global.showMes(R.string.meg_check_account);
	            else if (storeGUID.equals("00000000-0000-0000-0000-000000000000"))
	            	Global.showMes(R.string.meg_check_store);
	            else
	            {
		            BillTotal total = getTotal();
		            String date = editDate.getDate();
		            String notes = editNotes.getText().toString();
		            int payment = spinnerPayment.getIndex();
		            if (isAdd)
		            {
		            	// The GUID is made before the image is saved, so the image and the new
		            	// bill row share the same key.
		            	currentGuid = Global.newGuid();
		                //----------------------------------------------------
		                if (isImageCard)
		                	saveImage(currentGuid);
		                //----------------------------------------------------
		            	Global.addMes("addRowBill: " + Double.toString(total.total));
		            	
		                isOk = addRowBill(isClear, currentGuid, date, billsPatternsGUID, payment, notes, accGUID, custGUID, storeGUID, total);
		            }
		            else
		            {
		                //----------------------------------------------------
		                if (isImageCard)
		                	saveImage(currentGuid);
		                //----------------------------------------------------
		                isOk = modifiedRowBill(isClear, currentGuid, date, billsPatternsGUID, payment, notes, accGUID, custGUID, storeGUID, total);
		            }
	            }
        	}
        }
        catch (Exception e)
        {
            Global.addError("402", e);
        }
        // Stays false when any check fails or an exception is caught, so callers can tell that
        // nothing was saved.
        return isOk;
    }
    //=======================================================================================
    @Override
    public boolean addRow(boolean isClear) 
    {
    	// The base class gets to veto first. When it returns false, no bill data is written.
    	if (!super.addRow(isClear))
    		return false;
        return saveBill(isClear, true);
    }
    //=======================================================================================
    @Override
    public boolean modifiedRow(boolean isClear) 
    {
    	if (!super.modifiedRow(isClear))
    		return false;
        return saveBill(isClear, false);
    }
    //=======================================================================================
    public void setTypeImport(boolean isImport)
    {
    	// An imported bill is read-only: the integrated-billing button appears and saving is
    	// turned off.
    	boolean isSave = !isImport;
    	if (isImport)
    		findViewById(R.id.butIntegratedBilling).setVisibility(View.VISIBLE);
    	else
    		findViewById(R.id.butIntegratedBilling).setVisibility(View.GONE);
		setStateSave(isSave);
    }
    //=======================================================================================
    @Override
    public void getRecord(String guid)
    {
    	super.getRecord(guid);
        try
        {	
    		String where = " where GUID = '" + guid + "'";
    		String sql = " select Number, Date, PayType, Notes, CustAccGUID, CustGUID, StoreGUID, EntryGUID, IsImport, Total, Disc, DiscCelsius, Extra, ExtraCelsius, Tax, TaxCelsius from " + tableName;
    		sql += where;
    		// whereField, when not empty, further narrows the match beyond the GUID. A bill that
    		// fails it loads no header fields.
    		if (!whereField.equals(""))
    			sql += " and " + whereField;
    		ArbDbCursor c = null;
    		try {
    			c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					String date = c.getDate("Date");
					editDate.setDate(date);
					editNotes.setText(c.getStr("Notes"));
					// The guard covers setting the stored account, customer and payment, so the
					// listeners do not replace the saved account with one derived from the payment
					// type.
					isChangeCustomers = true;
					String hold = c.getGuid("CustAccGUID");
					editAccounts.setGUID(hold);
					hold = c.getGuid("CustGUID");
					editCustomers.setGUID(hold);
					hold = c.getGuid("StoreGUID");
					editStores.setGUID(hold);
					entryGUID = c.getGuid("EntryGUID");
					int payment = c.getInt("PayType");
					spinnerPayment.setSelection(payment);
					setRowTotal(c);
					boolean isImport = c.getBool("IsImport");
					// A non-imported bill can be saved only if no MoveStores row refers to it as
					// BillFromGUID or BillToGUID. For example, one transfer row found makes the
					// count 1 and the bill loads read-only.
					if (isImport)
						setTypeImport(isImport);
					else
					{
						isImport = Global.con.getCount("MoveStores", "BillFromGUID = '" + guid + "' or BillToGUID = '" + guid + "'") == 0;
						setStateSave(isImport);
					}
					isChangeCustomers = false;
        			clearItems();
					changeEntry();
				}
    		} finally {
    			// The finally block closes the cursor even when reading a column throws.
    			if (c != null)
    				c.close();
    		}
            // Item details are reloaded after the header fields, outside the cursor block.
            reloadDetails(true);
        }
        catch (Exception e) 
        {
            Global.addError("404", e);
        }
        // Kept outside the try, so the totals are recomputed even when loading fails.
        reloadTotal();
    }
	//=======================================================================================
	public void clickEntryBonds(View v) 
	{
    	Intent mInt = new Intent(this, EntryBonds.class);
    	mInt.putExtra("GUID", entryGUID);
    	mInt.putExtra("type", 0);
    	startActivity(mInt);
	}
	//=======================================================================================
	public void clickIntegratedBilling(View v) 
	{
		try
		{
			// Lists the Pos rows exported into this bill. Number is repeated as Code and Hold, and
			// DateTime is shown as Name.
			String sql = " select GUID, Number, Number as Code, Number as Hold, DateTime as Name, TypeBill from Pos ";
			sql += " where ExportGUID = '" + currentGuid + "'";
			final ArbDbSearchTable searchTable = new ArbDbSearchTable(this);
			PosBillsAdapter adapter = new PosBillsAdapter(null, searchTable.dialog, Global.con, sql, true, "", "Name");
			searchTable.execute(adapter);
			adapter.setOnSetRow(new ArbDbAdapter.OnSetRow() {
				public void onSetRow(ArbDbGlobal.ArRow r) 
				{
					String guid = r.getGuid();
					Intent intent;
					// Global.isTouch chooses between the restaurant and the sales screen for the
					// picked Pos row. Its pattern GUID is read from Pos and passed along.
					if (Global.isTouch(guid))
						intent = new Intent(BillsGeneral.this, PosRestaurant.class);
					else
						intent = new Intent(BillsGeneral.this, PosSales.class);
					intent.putExtra("GUID", guid);
					intent.putExtra("PatternsGUID", Global.con.getValueGuid("Pos", "PosPatternsGUID", "GUID = '" + guid + "'"));
		    		startActivity(intent);
		    		// The search dialog closes after the Pos screen starts.
		    		searchTable.close();
				}
			});
		}
		catch (Exception e)
		{
			Global.addError("116", e);
		}
	}
	//=======================================================================================
	@Override
	public void deleteRow() 
	{
        // The entry GUID is read from the stored bill row, so this happens before super.deleteRow.
        // The local variable shadows the field, so the stored value is used, not whatever the
        // screen holds.
        String entryGUID = Global.con.getValueGuid(tableName, "EntryGUID", "GUID = '" + currentGuid + "'");
        deleteEntryBond(entryGUID);
	    super.deleteRow();
	}
	//=======================================================================================
	public void deleteEntryBond(String entryGUID)
	{
		try
    	{
    		// Bond items are deleted before their EntryBonds header, by ParentGUID and then by
    		// GUID.
    		String sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
    		Global.con.execute(sql);
    		sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
    		Global.con.execute(sql);
    	}
		catch (Exception e)
    	{
    		ArbDbGlobal.addError("458", e);
    	}
	}
	//=======================================================================================
	public void clickPrintBill(boolean latinName)
	{
		try
		{
	    	// With no pending edits the stored bill prints at once. Otherwise it is saved first,
	    	// and nothing prints if that save fails.
	    	if (!isModifiedHold)
	    	{
				printBill(latinName, Global.userGUID);
				// The record is reloaded and startChange is called, so the screen shows the state
				// that printing leaves behind.
				getRecord(currentGuid);
				startChange();
	    	}
	    	else if (addOrModified(false))
	    	{
	    		Global.addMes("printBill");
				printBill(latinName, Global.userGUID);
				getRecord(currentGuid);
				startChange();
	    	}
		}
		catch (Exception e)
        {
            Global.addError("275", e);
        }
	}
	//====================================================================================
	private void restartIntegrate() 
	{
		try
		{
	    	// Asks for confirmation and cannot be dismissed with Back. Only the OK button acts.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setMessage(Global.getLang(R.string.meg_want_cancel_merger));
	        builder.setCancelable(false);
	        builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
					// Releases every Pos row exported into this bill (IsExport 0, ExportGUID
					// reset) before deleting the bill and its entry bond. It then opens a new
					// empty bill.
					Global.con.execute("update Pos set IsExport = 0, ExportGUID = '00000000-0000-0000-0000-000000000000' where ExportGUID = '" + currentGuid + "'");
					deleteRow();
					newRow();
	            }
			});
	        builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {}
			});
	        AlertDialog alert = builder.create();
	        alert.show();
		}
		catch (Exception e)
		{
			Global.addError("346", e);
		}
	}
	//=======================================================================================
    private class print_latin_clicker implements View.OnLongClickListener 
    {
		/**
		 * A long press prints with Latin names. Returning true consumes the press, so no ordinary
		 * click follows it.
		 */
		public boolean onLongClick(View v) {
			clickPrintBill(true);
			return true;
		}
    }
	//=======================================================================================
    private class integrate_clicker implements View.OnLongClickListener 
    {
		/**
		 * A long press on the integrated-billing button asks whether to undo the merge.
		 */
		public boolean onLongClick(View v) {
			restartIntegrate();
			return true;
		}
    }
	//=======================================================================================
	public void clickPrint(View v)
	{
		// A normal click prints with latinName false.
		clickPrintBill(false);
	}
	//=======================================================================================
}
//########################################################################################
