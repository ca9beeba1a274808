/*
 * Once the preview adapter has loaded, reformats its sales columns for display and records each
 * row's GUID.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;

public class SalesPreview extends ReportPreview{
	@Override
	public void endReloadAdapter(PreviewAdapter adapter) {
		super.endReloadAdapter(adapter);
		
		try {
			// Row[0].length is the row count. Column 3 becomes a time, columns 7 to 11 become
			// prices, and column 18 goes to setPosGUID.
			for(int i=0; i<adapter.Row[0].length; i++){
				adapter.Row[3][i] = ArbDbFormat.time(adapter.Row[3][i]);
				
				adapter.Row[7][i] = ArbDbFormat.price(adapter.Row[7][i]);
				adapter.Row[8][i] = ArbDbFormat.price(adapter.Row[8][i]);
				
				adapter.Row[9][i] = ArbDbFormat.price(adapter.Row[9][i]);
				
				
				adapter.Row[10][i] = ArbDbFormat.price(adapter.Row[10][i]);
				adapter.Row[11][i] = ArbDbFormat.price(adapter.Row[11][i]);
				
				adapter.setPosGUID(i, adapter.Row[18][i]);
			}
		} catch (Exception e) {
			Global.addError("237", e);
		}
	}
}
