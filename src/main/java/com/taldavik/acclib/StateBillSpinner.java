/*
 * Spinner of bill states. The two view constructors only pass through to ArbDbSpinner, and execute
 * picks the list with a leading none row or the plain state list, passes no value array and logs
 * any failure instead of throwing.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StateBillSpinner extends ArbDbSpinner {

	public StateBillSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateBillSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a, boolean isNone) {
		// With isNone, row 0 is "none" and state s sits at row s+1 (Const.itemsStateNone).
		try {
			if (isNone)
				super.execute(a, null, Const.itemsStateNone);
			else
				super.execute(a, null, Const.itemsState);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
