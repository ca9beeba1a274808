/*
 * A box adapter with seven columns that, when a cell is clicked, closes its dialog and has
 * Global.posBase reload that order.
 */
package com.taldavik.accapp;

import android.app.Dialog;

import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OrdersAdapter extends ArbDbBoxAdapter  
{
public OrdersAdapter(ArbDbStyleActivity act, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String nameField)
{
	super(act, dlg, con, sql, isShowCode, defPath, nameField);
}

@Override
public void startSetting()
{ 
	super.startSetting();
    // Set after super.startSetting so that it overrides the base value.
    columnCount = 7;
}

@Override
public void clickCell(String parentGUID)
{
	super.clickCell(parentGUID);
	
	try
	{
		dlg.dismiss();

	    if (Global.posBase != null) Global.posBase.reloadOrder(parentGUID);
	}
	catch (Exception ex)
	{
		Global.addError("258", ex); 
	}
}

}
