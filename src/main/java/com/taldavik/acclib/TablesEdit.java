/*
 * Search field over the Tables table, ordered by Ord, with the code column hidden and isShowBox
 * set instead of isAutoBox. execute fills the inherited fields from Setting and Global and runs
 * the inherited search on Global.con. getBoxAdapter returns a TablesAdapter, which colours tables
 * by their open bills, and openCard names CardTables.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTables;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TablesEdit extends ArbDbSearchEdit {

	public TablesEdit(Context context) {
		super(context);
	}

	public TablesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TablesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a) {
		isShowBox = true;
		isRight = Setting.isUseRightLang;
		tableName = "Tables";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = false;
		orderField = "Ord";
		execute(a, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardTables.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new TablesAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
