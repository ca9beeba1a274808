/*
 * Spinner of bill pattern kinds. The two view constructors only pass through to ArbDbSpinner, and
 * execute loads Const.itemsBillsPatterns as labels with no value array, logging any failure
 * instead of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class BillTypeSpinner extends ArbDbSpinner {

	public BillTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BillTypeSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsBillsPatterns: buy, sale, returned buy, returned sale, input, output.
		try {
			super.execute(a, null, Const.itemsBillsPatterns);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
