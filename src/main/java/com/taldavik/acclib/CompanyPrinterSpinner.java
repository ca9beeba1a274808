/*
 * Spinner of printer types. The two view constructors only pass through to ArbDbSpinner, and
 * execute loads Const.itemsCompanyPrinter as labels with no value array, logging any failure
 * instead of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class CompanyPrinterSpinner extends ArbDbSpinner {

	public CompanyPrinterSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CompanyPrinterSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsCompanyPrinter: general, epson, bixolon, esc, crs.
		try {
			super.execute(a, null, Const.itemsCompanyPrinter);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
