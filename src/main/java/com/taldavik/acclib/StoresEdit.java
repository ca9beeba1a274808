/*
 * Search field over the Stores table, ordered by Ord. The name and Latin name columns come from
 * Global and code display from Setting. execute stores these in inherited fields and then runs the
 * inherited search on Global.con. CardStores is the card class, and StoresAdapter provides the box
 * icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardStores;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StoresEdit extends ArbDbSearchEdit {

	public StoresEdit(Context context) {
		super(context);
	}

	public StoresEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StoresEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a) {
		isRight = Setting.isUseRightLang;
		tableName = "Stores";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		isAutoBox = true;
		orderField = "Ord";

		// Comes last, after every field is set, because it takes only the activity, the connection
		// and 0.
		execute(a, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardStores.class;
	}
	
	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new StoresAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
