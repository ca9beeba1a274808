/*
 * Adjusts the daily movement rows after the base preview loads them. It colours each row by its
 * input flag, prefixes the name column, computes totals, formats quantity and price, optionally
 * adds the code, and copies the bill and material GUIDs into each row's source.
 */
package com.taldavik.accapp;

import android.graphics.Color;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class DailyMovementPreview extends ReportPreview
{
	
	@Override
	public void endReloadAdapter(PreviewAdapter adapter)
	{
		super.endReloadAdapter(adapter);
		
    	try
    	{
	    	for (int i = 0; i < adapter.Row[1].length; i++)
	    	{
	    		boolean isInput = ArbConvert.StrToBool(adapter.Row[2][i], true);
	    		if (isInput)
	    			adapter.color[i] = Color.BLACK;
	    		else
	    			adapter.color[i] = 0xff3939ff;
	    		
	    		// Column 3 gets column 0 prepended, as in "c0: c3".
	    		adapter.Row[3][i] = adapter.Row[3][i] + ": " + adapter.Row[0][i];

	    		// Total is computed from the raw price and quantity before both cells are replaced
	    		// by formatted text. A zero price leaves column 10 unchanged.
	    		if (ArbConvert.StrToDouble(adapter.Row[9][i]) != 0)
		    		adapter.Row[10][i] = ArbDbFormat.price(ArbConvert.StrToDouble(adapter.Row[9][i]) * ArbConvert.StrToDouble(adapter.Row[8][i]));
	    		adapter.Row[8][i] = ArbDbFormat.qty(adapter.Row[8][i]);
	    		adapter.Row[9][i] = ArbDbFormat.price(adapter.Row[9][i]);
	    		
	    		if (Setting.isShowCode)
	    			adapter.Row[7][i] = adapter.Row[6][i] + "-" + adapter.Row[7][i];
	    		adapter.sourcePreview[i].billGUID = adapter.Row[13][i];
	    		adapter.sourcePreview[i].materialGUID = adapter.Row[14][i];
	    	}
    	}
    	catch(Exception e)
    	{
    		Global.addError("362", e);
    	}
	}

}
