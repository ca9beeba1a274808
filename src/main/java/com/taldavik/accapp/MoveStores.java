/*
 * Activity for a stock transfer between two stores, stored as a MoveStores record linked to two
 * bills: an out bill on the source store and an in bill on the target store. The screen's items
 * are keyed to the out bill's GUID. Saving goes through the addRow or modifiedRow override into
 * saveBill, which checks items and stores, then writes the MoveStores row and both bills with the
 * same totals. clearRow makes fresh bill GUIDs for a new transfer, getRecord loads the stored
 * ones, and deleteRow removes both bills with their items.
 */
package com.taldavik.accapp;

import android.os.Bundle;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class MoveStores extends BillsBase {
	private StoresEdit editStoresFrom, editStoresTo;	
	/**
	 * Bill pattern GUIDs, replaced in startSetting before they are used for the two bills.
	 */
	private String patternsStoreIn = "00000000-0000-0000-0000-000000000000";
	private String patternsStoreOut = "00000000-0000-0000-0000-000000000000";
	private CalendarEdit editDate;
	
	/**
	 * GUIDs of the linked out and in bills; new ones come from clearRow, stored ones from
	 * getRecord.
	 */
	private String billFromGUID = "00000000-0000-0000-0000-000000000000";
	private String billToGUID = "00000000-0000-0000-0000-000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_stores);
		reloadSettingBill();
	}

	@Override
	public String getDetailsGUID()
	{
		// Item details are keyed to the out bill, not to the MoveStores row.
		return billFromGUID;			
	}
		
	private void reloadSettingBill() {
		try {
			titleText = Global.lang.getLang(R.string.stock_transfer);
			startSetting();
		} catch (Exception ex) {
			Global.addError("286", ex);
		}
	}

	@Override
	public void startSetting() {
		tableName = "MoveStores";
		codeField = "Number";
		nameField = "Date";
		latinNameField = "Date";
		whereField = "";
		isAutoBonds = false;
		isPrice = false;
		isUnity = true;
		isNotes = false;
		titleText = Global.lang.getLang(R.string.stock_transfer);
		isAdd = User.isAdd("move_stores");
		isModified = User.isModified("move_stores");
		isDelete = User.isDelete("move_stores");
		// The Out pattern goes with the source store's bill and the In pattern with the target
		// store's bill.
		patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2";
		patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2";
		editDate = findViewById(R.id.editDate);
        editDate.execute(this);
		editStoresFrom = findViewById(R.id.editStoresFrom);
        editStoresFrom.execute(this);
        editStoresTo = findViewById(R.id.editStoresTo);
        editStoresTo.execute(this);
		super.startSetting();
	}

	/*
	 * clear rows
	 */
	@Override
	public void clearRow() {
		// New bill GUIDs are made before the base clear, so a fresh transfer never writes into the
		// bills of the record shown before.
		billFromGUID = Global.newGuid();
		billToGUID = Global.newGuid();
		super.clearRow();
		try {
			editStoresFrom.clear();
			editStoresTo.clear();
			reloadTotal();
			startChange();
		} catch (Exception ex) {
				Global.addError("156", ex);
		}		
	}

	/*
	 * get record details
	 */
	@Override
	public void getRecord(String pGuid) {
		// The base record loads first; the header fields, store editors and bill GUIDs follow from
		// the MoveStores row.
		super.getRecord(pGuid);
		try {
			String where = " where GUID = '" + pGuid + "'";
			String sql = "";
			sql = sql + " select Number, Date, Notes, StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID from " + tableName;
			sql = sql + where;
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					String date = c.getDate("Date");
					editDate.setDate(date);
					editNotes.setText(c.getStr("Notes"));
					editStoresFrom.setGUID(c.getGuid("StoreFromGUID"));
					editStoresTo.setGUID(c.getGuid("StoreToGUID"));
					billFromGUID = c.getGuid("BillFromGUID");
					billToGUID = c.getGuid("BillToGUID");
					clearItems();
				}
			} finally {
				if (c != null)
					c.close();
			}
			// Details reload after billFromGUID is updated, so they come from the loaded out bill.
			reloadDetails(true);
		} catch (Exception ex) {
			Global.addError("404", ex);
		}
		// Totals are recomputed even when loading failed.
		reloadTotal();
	}	

	/**
	 * Inserts the MoveStores row with the next number, then creates both bills; returns false if
	 * any step throws.
	 */
	public boolean addRow(boolean pIsClear,
			String pDate,
			String pNotes,
			String pStoreFromGUID, 
			String pStoreToGUID, 
			String pBillFromGUID,
			String pBillToGUID) {
		boolean result = false;
		ArbDbStatement insert = null;

		try {
			// Number is the table maximum plus one: with 17 as the highest, the new row gets 18.
			int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
			String newGuid = Global.newGuid();
			String sql = " insert into " + tableName + " "
					+ " (Number, GUID, Date, Notes, StoreFromGUID, StoreToGUID, BillFromGUID, BillToGUID, ModifiedDate, UserGUID) ";
			sql = sql + " values ";
			sql = sql + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			insert = Global.con.compileStatement(sql);
			// Bind positions must follow the ten columns in the insert list, from 1 to 10.
			int fieldIndex = 1;

			insert.bindInt(fieldIndex, number);
			fieldIndex++;

			insert.bindGuid(fieldIndex, newGuid);
			fieldIndex++;

			insert.bindDate(fieldIndex, pDate);
			fieldIndex++;

			insert.bindStr(fieldIndex, pNotes);
			fieldIndex++;

			insert.bindGuid(fieldIndex, pStoreFromGUID);
			fieldIndex++;
			
			insert.bindGuid(fieldIndex, pStoreToGUID);
			fieldIndex++;

			insert.bindGuid(fieldIndex, pBillFromGUID);
			fieldIndex++;
			
			insert.bindGuid(fieldIndex, pBillToGUID);
			fieldIndex++;
			
			insert.bindDateTime(fieldIndex, Global.getDateTimeNow());
			fieldIndex++;

			insert.bindGuid(fieldIndex, Global.userGUID);
			insert.executeInsert();

            Global.addMes("billFromGUID: " + pBillFromGUID);
            Global.addMes("billToGUID: " + pBillToGUID);

            // Both bills get the same totals; only the bill GUID, pattern and store differ between
            // them.
            BillTotal totalValue = getTotal();
            addRowBill(false,
				pBillFromGUID,
				pDate,
				patternsStoreOut,
				0,
				pNotes,
				"00000000-0000-0000-0000-000000000000",
				"00000000-0000-0000-0000-000000000000",
				pStoreFromGUID,
					totalValue);
			addRowBill(false,
				pBillToGUID,
				pDate,
				patternsStoreIn,
				0,
				pNotes,
				"00000000-0000-0000-0000-000000000000",
				"00000000-0000-0000-0000-000000000000",
				pStoreToGUID,
					totalValue);
			// Recording the new GUID makes a later modify update this same row.
			currentGuid = newGuid;
			
			Global.showMes(R.string.meg_added_successfully);

			if (pIsClear && ArbDbSetting.isNewAfterSave == true)
				clearRow();

			result = true;
		} catch (Exception ex) {
			ArbDbGlobal.addError("401", ex);
		} finally {
			try {
				if (insert != null)
					insert.close();
			} catch (Exception ex) {
				ArbDbGlobal.addError("401", ex);
			}
		}
		return result;
	} 

	/**
	 * Updates the current row's header and both bills in place; Number and GUID are left
	 * unchanged.
	 */
	public boolean modifiedRow(boolean pIsClear, 
				String pDate,
				String pNotes,
				String pStoreFromGUID, 
				String pStoreToGUID,
				String pBillFromGUID,
				String pBillToGUID) {
		boolean result = false;
		ArbDbStatement insert = null;
		try {
			String sql = " update " + tableName
					+ " set "
					+ " Date = ?, Notes = ?, StoreFromGUID = ?, StoreToGUID = ?, BillFromGUID = ?, BillToGUID = ?, ModifiedDate = ?, UserGUID = ? "
					+ " where GUID = ? ";
			insert = Global.con.compileStatement(sql);
			int fieldIndex = 1;
			// set
			insert.bindDate(fieldIndex, pDate);
			fieldIndex++;

			insert.bindStr(fieldIndex, pNotes);
			fieldIndex++;

			insert.bindGuid(fieldIndex, pStoreFromGUID);
			fieldIndex++;
			
			insert.bindGuid(fieldIndex, pStoreToGUID);
			fieldIndex++;
			
			insert.bindGuid(fieldIndex, pBillFromGUID);
			fieldIndex++;
			
			insert.bindGuid(fieldIndex, pBillToGUID);
			fieldIndex++;
			
			insert.bindDateTime(fieldIndex, Global.getDateTimeNow());
			fieldIndex++;

			insert.bindGuid(fieldIndex, Global.userGUID);
			fieldIndex++;
			// where
			insert.bindGuid(fieldIndex, currentGuid);
			insert.executeUpdate();
			BillTotal totalValue = getTotal();
            modifiedRowBill(false,
				pBillFromGUID,
				pDate,
				patternsStoreOut,
				0,
				pNotes,
				"00000000-0000-0000-0000-000000000000",
				"00000000-0000-0000-0000-000000000000",
				pStoreFromGUID,
					totalValue);
			modifiedRowBill(false,
				pBillToGUID,
				pDate,
				patternsStoreIn,
				0,
				pNotes,
				"00000000-0000-0000-0000-000000000000",
				"00000000-0000-0000-0000-000000000000",
				pStoreToGUID,
					totalValue);
			Global.showMes(R.string.meg_update_successfully);
			if (pIsClear && ArbDbSetting.isNewAfterModified == true)
				clearRow();
			result = true;
		} catch (Exception ex) {
			ArbDbGlobal.addError("403", ex);
		} finally {
			try {
				if (insert != null)
					insert.close();
			} catch (Exception ex) {
				ArbDbGlobal.addError("403", ex);
			}
		}
		return result;
	}
	
	/**
	 * Checks in order: no item rows, then a missing source store, a missing target store, or the
	 * same store on both sides each shows the check-store message and return false.
	 */
	public boolean saveBill(boolean pIsClear, boolean pIsAdd) {
		boolean result = false;
		try {
			// Items are added first so getTotalRows counts what was just entered.
			addItems(false);
			if (getTotalRows() == 0) {
				Global.showMes(R.string.meg_no_details);
				result = false;
			} else {
				String storeFromGUID = editStoresFrom.getGUID();
                String storeToGUID = editStoresTo.getGUID();
                // Compares against the all-zero GUID.
                if (storeFromGUID.equals("00000000-0000-0000-0000-000000000000")){
                    Global.showMes(R.string.meg_check_store);
					result = false;
				}else if (storeToGUID.equals("00000000-0000-0000-0000-000000000000")){
                    Global.showMes(R.string.meg_check_store);
					result = false;
				}else if (storeToGUID.equals(storeFromGUID)){
                    Global.showMes(R.string.meg_check_store);
					result = false;
				}else{
					String date = editDate.getDate();
					String notes = editNotes.getText().toString();
                    if (pIsAdd)
                        result = addRow(pIsClear, date, notes, storeFromGUID, storeToGUID, billFromGUID, billToGUID);
                    else
                        result = modifiedRow(pIsClear, date, notes, storeFromGUID, storeToGUID, billFromGUID, billToGUID);
				}
			}
		} catch (Exception ex) {
			Global.addError("402", ex);
		}
		return result;
	}

	@Override
	public boolean addRow(boolean pIsClear) {
		// The base call's result is ignored; saveBill decides the returned value.
		super.addRow(pIsClear);
        return saveBill(pIsClear, true);
	}

	@Override
	public boolean modifiedRow(boolean pIsClear) {
		super.modifiedRow(pIsClear);
        return saveBill(pIsClear, false);
	}

	@Override
	public void deleteRow()
	{
		// Items of both bills are deleted before the bills themselves, and the base deletion runs
		// after both.
		Global.con.execute("delete from BillItems where parentGUID = '" + billFromGUID + "' or parentGUID = '" + billToGUID + "'");
		Global.con.execute("delete from Bills where GUID = '" + billFromGUID + "' or GUID = '" + billToGUID + "'");
		super.deleteRow();
	}

}
