/*
 * Box adapter for patients. It passes all constructor arguments unchanged to ArbDbBoxAdapter, then
 * sets the inherited imageID to the patients drawable once the base constructor has finished.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PatientsAdapter extends ArbDbBoxAdapter
{
    public PatientsAdapter(ArbDbStyleActivity activity, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String filedName)
    {
    	super(activity, dlg, con, sql, isShowCode, defPath, filedName);
        
        imageID = R.drawable.patients;
    }
}
