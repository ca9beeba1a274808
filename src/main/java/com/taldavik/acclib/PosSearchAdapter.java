/*
 * Box adapter for point-of-sale search results that labels rows by the Name field and colours each
 * row by bill state. After the base constructor builds the rows, every row's guid goes through
 * getColor, which reads StateBill from the Pos table for that GUID.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Global;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosSearchAdapter extends ArbDbBoxAdapter
{
    public PosSearchAdapter(ArbDbStyleActivity activity, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String filedName)
    {
        super(activity, dlg, con, sql, isShowCode, defPath, "Name");
        
        //set colors
        {
            for (int i = 0; i < rowCountFull; i++)
            {
                row[i].color = getColor(row[i].getGuid());
            }
        }
    }

    public int getColor(String id)
    {
        int result = Color.WHITE;
        
        int state = Global.con.getValueInt("Pos", "StateBill", "GUID = '"+id+"'", -1);
        
        // States 1 to 3 each get their own ARGB colour. State 0, the -1 passed as the default, and
        // any other value stay white.
        switch (state)
        {
            case 0:
                break;
            case 1:
                result = 0xFFB7D167;
                break;
            case 2:
                result = 0xFFACC8E1;
                break;
            case 3:
                result = 0xFFE77980;
                break;
        }
        
        return result;
    }

}
