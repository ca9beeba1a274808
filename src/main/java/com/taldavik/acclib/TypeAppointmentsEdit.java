/*
 * Search field over the TypeApp table, with name and Latin name columns from Global and code
 * display from Setting. execute sets these and runs the inherited search on Global.con. No box
 * adapter or sort column is set, and openCard names CardTypeAppointments.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardTypeAppointments;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeAppointmentsEdit extends ArbDbSearchEdit {

	public TypeAppointmentsEdit(Context context) {
		super(context);
	}

	public TypeAppointmentsEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TypeAppointmentsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void execute(ArbDbStyleActivity a) {
		isRight = Setting.isUseRightLang;
		tableName = "TypeApp";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		isShowCode = Setting.isShowCode;
		execute(a, Global.con, 0);
	}
	
	@Override
	public Class<?> openCard() {
		return CardTypeAppointments.class;
	}

}
