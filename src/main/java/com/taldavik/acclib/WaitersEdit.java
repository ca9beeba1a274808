/*
 * Search field over the Hosts table, with name and Latin name columns from Global and code display
 * from Setting. execute stores these and runs the inherited search on Global.con. CardWaiters is
 * the card class, and WaitersAdapter gives box entries the waiter icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardWaiters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class WaitersEdit extends ArbDbSearchEdit {

	public WaitersEdit(Context context) {
		super(context);
	}

	public WaitersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WaitersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a) {
		isRight = Setting.isUseRightLang;
		// The table name differs from the class name; lookups read the Hosts table.
		tableName = "Hosts";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		execute(a, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardWaiters.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new WaitersAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
