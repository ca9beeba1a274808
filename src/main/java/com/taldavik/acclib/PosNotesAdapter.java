/*
 * Box adapter for point-of-sale notes. It passes all arguments unchanged to ArbDbBoxAdapter, then
 * sets imageID to the same bills drawable that the bill and price adapters use.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosNotesAdapter extends ArbDbBoxAdapter
{
    public PosNotesAdapter(ArbDbStyleActivity activity, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String filedName)
    {
        super(activity, dlg, con, sql, isShowCode, defPath, filedName);
        
        imageID = R.drawable.bills;
    }
}
