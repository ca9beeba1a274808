/*
 * Spinner of payment methods. The two view constructors only pass through to ArbDbSpinner, and
 * execute loads Const.itemsPayment as labels with no value array, logging any failure instead of
 * throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PaymentSpinner extends ArbDbSpinner {

	public PaymentSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PaymentSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsPayment: cash, futures, bank.
		try {
			super.execute(a, null, Const.itemsPayment);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
