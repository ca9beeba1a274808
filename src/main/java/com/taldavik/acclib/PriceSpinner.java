package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbSpinner;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

import java.util.Arrays;

public class PriceSpinner extends ArbDbSpinner {

	public PriceSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PriceSpinner(Context context) {
		super(context);
	}
	
	public void execute(ArbDbStyleActivity a, boolean isCost) {
		// getGUID gives the price column of the row (Const.itemsPriceField); row 0 gives "", read
		// as cost (isCost) or none. itemsPriceCost has one row less, so the columns are cut to it.
		try {
			if (isCost)
				super.execute(a, Arrays.copyOf(Const.itemsPriceField, Const.itemsPriceCost.length), Const.itemsPriceCost);
			else
				super.execute(a, Const.itemsPriceField, Const.itemsPrice);
		}  catch (Exception ex) {
			Global.addError("229", ex);
		}
	}

}
