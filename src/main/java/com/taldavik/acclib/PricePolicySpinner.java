/*
 * Spinner of price policies. The two view constructors only pass through to ArbDbSpinner, and
 * execute loads Const.itemsPricePolicy as labels with no value array, logging any failure instead
 * of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricePolicySpinner extends ArbDbSpinner {

	public PricePolicySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PricePolicySpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsPricePolicy, indexes 0 to 5.
		try {
			super.execute(a, null, Const.itemsPricePolicy);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
