/*
 * Shows and edits journal-entry records from the EntryBonds table on top of BondsGeneral, in one
 * of two modes chosen by the "type" extra. Type 1 hides navigation and editing controls and opens
 * the single row whose Number is 0, while other types browse rows with Number <> 0. Each time
 * getRecord loads a row, it looks for a bill or bond whose EntryGUID points at that row. If one is
 * found, Save is disabled and an origin button is shown, and clickOrigin then opens that source
 * document in the matching screen.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class EntryBonds extends BondsGeneral {
	/**
	 * At most one of billGUID and bondGUID is given a real id by the last successful origin
	 * lookup, and clickOrigin tests billGUID first.
	 */
	private String billGUID = "00000000-0000-0000-0000-000000000000";
	private String bondGUID = "00000000-0000-0000-0000-000000000000";
	private String patternsGUID = "00000000-0000-0000-0000-000000000000";
	private int voucherType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonds);
		try {
			Intent mInt = getIntent();
			Bundle b = mInt.getExtras();		
			// If the intent carries no extras, b is null, and the resulting NullPointerException
			// goes to the catch below and is logged as "224".
			typeEntryBonds = b.getInt("type");
			if (typeEntryBonds == 1) {
				titleText = Global.getLang(R.string.open_entry_bond);
				findViewById(R.id.layoutLast).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutNext).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutNumber).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutPrior).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutFirst).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutNew).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutAdd).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutModified).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutDelete).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutGrid).setVisibility(View.INVISIBLE);
				findViewById(R.id.layoutSave).setVisibility(View.VISIBLE);
				
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
				findViewById(R.id.layoutDate).setVisibility(View.GONE);
			}
			else {
				// Only the browsing mode sets maxDemo.
				maxDemo = Const.maxCountDemo();
				titleText = Global.getLang(R.string.entry_bonds);
			}
			
			// startSetting runs before startChange and getRecord because it assigns tableName,
			// which the type 1 lookup below also reads.
			startSetting();
			gravityTextView(R.id.layoutCards1);
			startChange();

			if (typeEntryBonds == 1) {
				// Looks up the row with Number = 0 and loads it, then overwrites its notes and
				// calls startChange again so the form reflects the loaded record.
				String newGuid = Global.con.getValueGuid(tableName, "GUID", "Number = 0");
				getRecord(newGuid);
				editNotes.setText(Global.getLang(R.string.open_entry_bond));	
				startChange();
			}
			else {	
				// This condition is the complement of the Number = 0 lookup used by type 1.
				whereField = "Number <> 0";
			}

		}
		catch (Exception e) {
			Global.addError("224", e);	
		}
	}	

	/**
	 * tableName and isEntryBonds are assigned before super.startSetting so the base setup sees
	 * them.
	 */
	public void startSetting () {
		tableName = "EntryBonds";
		isEntryBonds = true;	
		super.startSetting();
	}	

	/**
	 * After the base clears the row, the form is put back into the editable, non-origin state.
	 */
	public void clearRow () {	
		super.clearRow();
		setTypeOrigin(false);
	}
	
	/**
	 * When isOrigin is true, Save is disabled, the origin panel is shown and both hold flags are
	 * cleared. When it is false, all four settings are reversed.
	 */
	public void setTypeOrigin (boolean isOrigin) {
		if (isOrigin) {
			findViewById(R.id.butSave).setEnabled(false);
			findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
			isModifiedHold = false;
			isDeleteHold = false;
		}
		else {
			findViewById(R.id.butSave).setEnabled(true);
			findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
			isModifiedHold = true;
			isDeleteHold = true;
		}
	}
		
	/**
	 * Lets the base load the record first, then checks Bills and then Bonds for a row whose
	 * EntryGUID equals lGUID. The first match decides the origin and returns early, and no match
	 * calls setTypeOrigin(false). If an exception is thrown, it is logged as "115" and the origin
	 * state is left as it was.
	 */
	public void getRecord(String lGUID) {
		super.getRecord(lGUID);
		if (lGUID.equals("00000000-0000-0000-0000-000000000000")) {
			setTypeOrigin(false);
			return;
		}											
		else {		
			ArbDbCursor c = null;
			
			try { 
				try {
					String sqlBill = "select Bills.GUID, Bills.Number, BillsPatternsGUID, BillsPatterns." + Global.getFieldName() + " as Name from Bills ";
					sqlBill += " inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID ";
					sqlBill += " where EntryGUID = '" + lGUID + "' ";

					c = Global.con.rawQuery(sqlBill);
					// Only the first matching row is read.
					c.moveToFirst();
					if (!c.isAfterLast()) {
						setTypeOrigin(true);
						billGUID = c.getGuid(c.getColumnIndex("GUID"));
						bondGUID = "00000000-0000-0000-0000-000000000000";
						patternsGUID = c.getGuid(c.getColumnIndex("BillsPatternsGUID"));
						Button butOrigin = findViewById(R.id.butOrigin);
						butOrigin.setText(c.getStr(c.getColumnIndex("Name")) + ": " +  c.getStr(c.getColumnIndex("Number")));
						// Returning here still runs the finally block, so the cursor is closed.
						return;
					}
				} finally {
					if (c != null) c.close();
				}
							
				// Resetting c keeps the second finally from closing the first cursor again if the
				// bond query throws.
				c = null;
				try {
					String sqlBond = "select Bonds.GUID, BondsPatterns.Type, Bonds.Number, BondsPatterns." + Global.getFieldName() + " as Name, BondsPatternsGUID from Bonds ";
					sqlBond += " inner join BondsPatterns on BondsPatterns.Guid = BondsPatternsGUID ";
					sqlBond += " where EntryGUID = '" + lGUID + "' ";
					
					c = Global.con.rawQuery(sqlBond);
					c.moveToFirst();
					if (!c.isAfterLast()) {
						setTypeOrigin(true);
						billGUID = "00000000-0000-0000-0000-000000000000";
						bondGUID = c.getGuid(c.getColumnIndex("GUID"));
						// voucherType selects the screen clickOrigin opens: 0 opens BondsSmart, 1
						// opens Bonds, and any other value opens nothing.
						voucherType = c.getInt(c.getColumnIndex("Type"));
						patternsGUID = c.getGuid(c.getColumnIndex("BondsPatternsGUID"));
						
						Button butOrigin = findViewById(R.id.butOrigin);
						butOrigin.setText(c.getStr(c.getColumnIndex("Name")) + ": " +  c.getStr(c.getColumnIndex("Number")));
						return;
					}
				} finally {
					if (c != null) c.close();
				}
				setTypeOrigin(false);
			} catch(Exception e){
				Global.addError("115", e);
			}
				 
		}					
	}	

	public void clickOrigin(View v) {
		Intent mInt;
		
		if (!billGUID.equals("00000000-0000-0000-0000-000000000000")) {
			mInt = new Intent(this, Bills.class);
			mInt.putExtra("PatternsGUID", patternsGUID);
			mInt.putExtra("GUID", billGUID);
			startActivity(mInt);
		}
		else if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
			if (voucherType == 0) {	
				mInt = new Intent(this, BondsSmart.class);
				mInt.putExtra("PatternsGUID", patternsGUID);
				mInt.putExtra("GUID", bondGUID);
				startActivity(mInt);					
			}
			else if (voucherType == 1) {
				mInt = new Intent(this, Bonds.class);
				mInt.putExtra("PatternsGUID", patternsGUID);
				mInt.putExtra("GUID", bondGUID);
				startActivity(mInt);	
			}	
		}			
	} 

	public void clickSave(View v) {
		// The record is reloaded, which refreshes its origin state, only when addOrModified
		// reports success; startChange runs either way.
		if (addOrModified(false)) getRecord(currentGuid);
		startChange();
	}
	
	public void addRowItems (boolean isMes) {
		// In type 1, the item notes are filled before the base class adds the row.
		if (typeEntryBonds == 1)
			editNotesItems.setText(Global.getLang(R.string.open_entry_bond));
		super.addRowItems(isMes);
	}	
}
