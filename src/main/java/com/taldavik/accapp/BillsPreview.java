/*
 * Post-processes bill preview rows after the base adapter loads them. It formats the quantity,
 * unit-price and total columns and copies two GUID columns into each row's source entry.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class BillsPreview extends ReportPreview
{
	 //======================================================================================
	 @Override
	 public void endReloadAdapter(PreviewAdapter adapter) 
	 {
		 super.endReloadAdapter(adapter);
	    	try
	    	{
	    		// Row is indexed by column first, then by row, and the row count is taken from
	    		// column 1.
	    		for (int i = 0; i < adapter.Row[1].length; i++) 
	    		{
	    			if (Setting.isShowCode)
	    				adapter.Row[4][i] = adapter.Row[3][i] + "-" + adapter.Row[4][i];
	    			//qty
	    			double qty = ArbConvert.StrToDouble(adapter.Row[5][i]);
	    			double total = ArbConvert.StrToDouble(adapter.Row[7][i]);
	    			// The unit price is total divided by qty, for example 10 / 4 gives 2.5. A zero
	    			// quantity shows price 0 instead of dividing by zero.
	    			if (qty == 0) 
	    				adapter.Row[6][i] = ArbDbFormat.price(0);
	    			else 
	    				adapter.Row[6][i] = ArbDbFormat.price(total / qty);
	    			adapter.Row[5][i] = ArbDbFormat.qty(qty);
					adapter.Row[7][i] = ArbDbFormat.price(total);
	    			// Columns 10 and 11 are kept on the source entry so that the preview row can
	    			// be linked back to its GUIDs.
	    			adapter.sourcePreview[i].materialGUID = adapter.Row[10][i];
	    			adapter.sourcePreview[i].posGUID = adapter.Row[11][i];
	    		}
	    	}
	    	catch (Exception e) 
	    	{
				Global.addError("366", e);
			}
	 }
}
