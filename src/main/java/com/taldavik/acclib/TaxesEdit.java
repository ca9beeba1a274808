/*
 * Search field over the Taxes table, ordered by Ord, with the name column from Global and code
 * display from Setting; no Latin name column is set. execute stores these fields and then runs the
 * inherited search on Global.con. CardTaxes is the card class, and TaxesAdapter gives box entries
 * the tax icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTaxes;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TaxesEdit extends ArbDbSearchEdit {

	public TaxesEdit(Context context) {
		super(context);
	}

	public TaxesEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TaxesEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a) {
		isRight = Setting.isUseRightLang;
		tableName = "Taxes";
		nameField = Global.getFieldName();
		isShowCode = Setting.isShowCode;
		orderField = "Ord";
		isAutoBox = true;
		execute(a, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardTaxes.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new TaxesAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
