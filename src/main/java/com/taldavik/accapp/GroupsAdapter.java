/*
 * Grid adapter for product groups: it sets the column count to the number of visible groups,
 * capped by Setting.groupCount, and on a tap asks the open invoice form to show that group's
 * materials.
 */
package com.taldavik.accapp;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class GroupsAdapter extends ArbDbBoxAdapter {
	
	public GroupsAdapter(ArbDbStyleActivity act, Dialog dia, ArbDbSQL con, String sqlSelect, boolean isRtl, String sqlWhereEnd, String nameField) {
		super(act, dia, con, sqlSelect, isRtl, sqlWhereEnd, nameField);
	}

	@Override
	public void startSetting() {
		super.startSetting();
		
		try{
			// تعداد ستون
			int groupCount = Global.con.getCount("Groups", "(IsView = 1)");
			// Example: 7 visible groups with a setting of 5 give 5 columns, while 3 groups give 3.
			if(groupCount > Setting.groupCount) groupCount = Setting.groupCount;
			columnCount = groupCount;
			// تنظیم تصویر گروه ها
			imageID = R.drawable.group;
		}catch(Exception e){
		    Global.addError("234", e);
		}
	}
	
	@Override
	public void clickCell(String rowGUID) {
		super.clickCell(rowGUID);
		
		try{
			if (Global.posBase != null) Global.posBase.reloadMats(rowGUID);
		}catch(Exception e){
		    Global.addError("235", e);
		}
	}
	
}
