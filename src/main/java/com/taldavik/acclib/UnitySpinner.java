/*
 * Spinner filled from Const.itemsUnits. execute passes null as the second argument and reports any
 * exception to Global.addError under code 229, the same code TypeBillSpinner uses.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UnitySpinner extends ArbDbSpinner {

	public UnitySpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnitySpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		try {
			super.execute(a, null, Const.itemsUnits);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
