/*
 * Box adapter for point-of-sale bills. After the base constructor loads the rows, it tints each of
 * the first rowCountFull rows. Rows whose guid Global.isTouch reports get one opaque ARGB colour,
 * and all other rows get another.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosBillsAdapter extends ArbDbBoxAdapter
{
    public PosBillsAdapter(ArbDbStyleActivity activity, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String filedName)
    {
        super(activity, dlg, con, sql, isShowCode, defPath, filedName);
        
        imageID = R.drawable.bills;
        
        //set colors
        {
            // This relies on super having populated row up to rowCountFull, so it must stay after
            // the super call.
            for (int i = 0; i < rowCountFull; i++)
            {
                row[i].color = getColor(row[i].getGuid());
            }
        }
    }

    public int getColor(String guid)
    {
        if (Global.isTouch(guid))
        {
            return 0xFF8EC89A;
        }
        else
        {
            return 0xFFD2D2D2;
        }
    }

}
