/*
 * Post-processes a ledger preview: after the base adapter loads rows, it computes a running
 * balance, formats the amounts and tags each row with its entry and account GUIDs.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbstandard.ArbConvert;

public class LedgerPreview extends ReportPreview {
     
	 @Override
	 public void endReloadAdapter(PreviewAdapter adapterPreview) {
		  super.endReloadAdapter(adapterPreview);
     	  double sum = 0;
     	  try {
			 for (int i = 0; i < adapterPreview.Row[0].length; i++) {
				  // Row follows the LedgerReport query's column order: 2 debit, 3 credit, 4
				  // balance, 7 entry GUID, 8 contra account GUID. Sums use the raw text before
				  // formatting overwrites it; a debit of 100 then a credit of 30 give balances 100
				  // and 70.
				  sum += ArbConvert.StrToDouble(adapterPreview.Row[2][i]);
				  sum -= ArbConvert.StrToDouble(adapterPreview.Row[3][i]);
				  adapterPreview.Row[2][i] = ArbDbFormat.price(adapterPreview.Row[2][i]);
				  adapterPreview.Row[3][i] = ArbDbFormat.price(adapterPreview.Row[3][i]);
				  adapterPreview.Row[4][i] = ArbDbFormat.price(sum);

				  // The checks run in order, so an empty balance wins over an empty credit, which
				  // wins over an empty debit.
				  if (adapterPreview.Row[2][i].equals("")) adapterPreview.background[i] = 0xFFE6E6E6;
				  if (adapterPreview.Row[3][i].equals("")) adapterPreview.background[i] = 0xFFFFFFFE;
				  if (adapterPreview.Row[4][i].equals("")) adapterPreview.background[i] = 0xFFCFE09B;

				  adapterPreview.sourcePreview[i].enterGUID = adapterPreview.Row[7][i];
				  adapterPreview.sourcePreview[i].accountGUID = adapterPreview.Row[8][i];
			 }
		  } catch (Exception e) {
    		  Global.addError("364", e);
		  }
      }

}
