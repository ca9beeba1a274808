/*
 * Spinner filled from Const.itemsTypeBill. execute passes null as the second argument and logs any
 * exception through Global.addError with code 229 instead of letting it propagate.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TypeBillSpinner extends ArbDbSpinner {

	public TypeBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TypeBillSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a) {
		try {
			super.execute(a, null, Const.itemsTypeBill);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
