/*
 * Search field over the SalarySystem table with an optional filter string; the one-argument
 * execute passes an empty filter. It sets no isAutoBox, no orderField and no box adapter, so those
 * keep ArbDbSearchEdit's values. openCard names CardSalarySystem.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardSalarySystem;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class SalarySystemEdit extends ArbDbSearchEdit {

	public SalarySystemEdit(Context context) {
		super(context);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SalarySystemEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a, String where) {
		isRight = Setting.isUseRightLang;
		tableName = "SalarySystem";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		// Stored as given; an empty string comes from the one-argument overload.
		whereField = where;
		execute(a, Global.con, 0);
	}

	public void execute(ArbDbStyleActivity a) {
		execute(a, "");
	}

	@Override
	public Class<?> openCard() {
		return CardSalarySystem.class;
	}

}
