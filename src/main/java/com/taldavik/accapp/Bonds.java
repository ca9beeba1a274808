/*
 * Activity for editing the bonds of a single bond pattern. onCreate reads the pattern GUID from
 * the intent and loads the pattern's name, debit and credit flags and default account. It then
 * calls startSetting, which restricts the base screen to Bonds rows of that pattern, and
 * startChange. getRecord shows an origin button naming the entry linked to the loaded bond and
 * stores that entry's GUID in entryGUID; clickOrigin opens that entry in the EntryBonds activity.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class Bonds extends BondsGeneral {
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds);
    	
        try {
        	// Missing extras throw here and are logged by the outer catch, leaving the screen
        	// unconfigured.
        	bondGUID = getIntent().getExtras().getString("PatternsGUID");
        	
        	String sql = " select GUID, " + Global.getFieldName() + " as " + "Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID from BondsPatterns ";
        	sql = sql + " where GUID = '" + sqlText(bondGUID) + "' ";
    		sql = sql + " order by Ord ";
    		
    		ArbDbCursor c = null;
    		
    		try {
        		c = Global.con.rawQuery(sql);
    			
    			c.moveToFirst();
    			// If the pattern row is absent, these fields keep their inherited values.
    			if (!c.isAfterLast()) {
    				bondName = c.getStr("Name");
    				isDebit = c.getBool("IsFieldDebit");
    				isCredit = c.getBool("IsFieldCredit");
    				accountDef = c.getGuid("DefAccGUID");
    			}
    		}
    		finally {
    			if (c != null) {
    				c.close();
    			}
    		}
    		
    		maxDemo = Const.maxCountDemo();
    		titleText = bondName;
    		
            // Must run after bondGUID is assigned, because the row filter is built from it.
            startSetting();
            
            gravityTextView(R.id.layoutCards1);
            gravityTextView(R.id.layoutAccunt);
            startChange();
    	}
    	catch (Exception e) {
    		Global.addError("211", e);
    	}
    	
	}
	
	@Override
	public void startSetting() {
		tableName = "Bonds";
		whereField = "BondsPatternsGUID = '" + sqlText(bondGUID) + "'";
		isEntryBonds = false;
		super.startSetting();
	}
	
	@Override
	public void clearRow() {
		super.clearRow();
		
		// A cleared row has no linked entry, so the origin panel is hidden.
		findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
	}
	
	@Override
	public void getRecord(String guid) {
		super.getRecord(guid);
		if (guid.equals("00000000-0000-0000-0000-000000000000")) {
			findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
		}
		else {
			ArbDbCursor c = null;
			try {
				String sql = " select Bonds.EntryGUID, EntryBonds.Number from Bonds ";
				sql = sql + " inner join EntryBonds on EntryBonds.Guid = Bonds.EntryGUID ";
				sql = sql + " where Bonds.GUID = '" + sqlText(guid) + "' ";
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				// Because of the inner join, the panel appears only when the bond's EntryGUID
				// matches an existing entry.
				if (!c.isAfterLast()) {
					findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
					entryGUID = c.getGuid("EntryGUID");
					Button butOrigin = (Button) findViewById(R.id.butOrigin);
					butOrigin.setText(Global.getLang(R.string.entry_bonds) + ": " + c.getStr("Number"));
				}
				else {
					findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
				}
			}
			catch (Exception e) {
				Global.addError("115", e);
			}
			finally {
				if (c != null) {
					try {c.close();} catch (Exception e) {Global.addError("115", e);}
				}
			}
		}
	}
	
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	public void clickOrigin(View v) {
		try {
			// No activity is started while entryGUID still holds its initial value.
			if (!entryGUID.equals("00000000-0000-0000-0000-000000000000")) {
				Intent mInt = new Intent(this, EntryBonds.class);
				mInt.putExtra("GUID", entryGUID);
				mInt.putExtra("type", 0);
				startActivity(mInt);
			}
		}
		catch (Exception e) {
			Global.addError("529", e);
		}
	}
}
