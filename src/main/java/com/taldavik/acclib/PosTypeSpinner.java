/*
 * Spinner of point-of-sale screen kinds. The two view constructors only pass through to
 * ArbDbSpinner, and execute loads Const.itemsPosPatterns as labels with no value array, logging
 * failures instead of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosTypeSpinner extends ArbDbSpinner {

	public PosTypeSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PosTypeSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		// Rows follow Const.itemsPosPatterns: touch screen 0, sale 1.
		try {
			super.execute(a, null, Const.itemsPosPatterns);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
