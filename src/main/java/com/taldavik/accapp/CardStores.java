/*
 * Edits rows of the Stores table, whose only extra column is a ParentGUID chosen with a StoresEdit
 * field. It overrides the ArbDbCardGeneral hooks to declare, reset, load and bind that column.
 */
package com.taldavik.accapp;

import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardStores extends ArbDbCardGeneral {

	private StoresEdit editStores;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_stores);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			maxDemo = 3;
			titleText = Global.lang.getLang(R.string.card_stores);
					
			tableName = "Stores"; 
			// Two delete-table slots are filled: Bills, and BillsPatterns matched on its
			// DefStoreGUID column.
			deleteTable = new ArbDbSearchActivity.DeleteTables[2];
			 
			addDeleteTable(0, "Bills");
			addDeleteTable(1, "BillsPatterns", "DefStoreGUID");
			 
			isAdd = User.isAdd("card_stores");
			isModified = User.isModified("card_stores");
			isDelete = User.isDelete("card_stores");
			isOrderCard = true;
			

			editStores = (StoresEdit) findViewById(R.id.editStores);
			editStores.execute(this);
			
		} catch (Exception e) {
			Global.addError("189", e);
		}
		super.startSetting();
	}
	
	@Override
	public void setStartFields() {
		addField("ParentGUID", TTypeField.Guid);
	}
	
	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {

			editStores.clear();
			
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			
			// ParentGUID is read here, and bound below, as text rather than through the GUID
			// accessors.
			editStores.setGUID(c.getStr(c.getColumnIndex("ParentGUID")));
			
		} catch (Exception e) {
			Global.addError("184", e); 
		}
	}

	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		// A single parameter is bound after the incoming index, and that slot number is returned.
		index++;
		try {
			insert.bindStr(index, editStores.getGUID());
		} catch (Exception e) {
			Global.addError("187", e);
		}
		return index;
	}
}
