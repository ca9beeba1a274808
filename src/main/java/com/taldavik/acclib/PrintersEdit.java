/*
 * Search field over the Printers table, sorted by the Ord column, with an optional filter string.
 * The one-argument execute passes an empty filter to the two-argument form. That form loads
 * settings into inherited fields and runs the inherited search on Global.con. CardPrinters is the
 * card class, and PrintersAdapter supplies the box icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrinters;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PrintersEdit extends ArbDbSearchEdit {

	public PrintersEdit(Context context) {
		super(context);
	}

	public PrintersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PrintersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a, String where) {
		isRight = Setting.isUseRightLang;
		tableName = "Printers";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		// The caller's where text is stored unchanged; the one-argument overload supplies an empty
		// string.
		whereField = where;
		orderField = "Ord";
		isAutoBox = true;
		execute(a, Global.con, 0);
	}

	public void execute(ArbDbStyleActivity a) {
		execute(a, "");
	}

	@Override
	public Class<?> openCard() {
		return CardPrinters.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new PrintersAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
