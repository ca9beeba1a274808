/*
 * Spinner of printer connection kinds. The two view constructors only pass through to
 * ArbDbSpinner, and execute loads Const.itemsContactPrinter as labels with no value array, logging
 * any failure instead of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class ContactPrinterSpinner extends ArbDbSpinner {

	public ContactPrinterSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContactPrinterSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsContactPrinter: bluetooth 0, network 1, usb 2.
		try {
			super.execute(a, null, Const.itemsContactPrinter);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
