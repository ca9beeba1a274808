/*
 * Box list adapter for price entries, created by PricesEdit.getBoxAdapter; it passes all seven
 * constructor arguments unchanged to ArbDbBoxAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricesAdapter extends ArbDbBoxAdapter {

    public PricesAdapter (ArbDbStyleActivity a,
                          Dialog d, ArbDbSQL c, String sql,
                          boolean isShowCode, String defPath, String nameField) {
        super (a, d, c, sql, isShowCode, defPath, nameField);
        // Assigned after super returns, so the group drawable replaces any imageID the base
        // constructor set.
        imageID = R.drawable.group;
    }

}
