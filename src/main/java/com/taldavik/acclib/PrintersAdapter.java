/*
 * Box list adapter for printer entries, created by PrintersEdit.getBoxAdapter. It hands every
 * argument to ArbDbBoxAdapter and then chooses the printers drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PrintersAdapter extends ArbDbBoxAdapter {

    public PrintersAdapter(ArbDbStyleActivity a,
                           Dialog d, ArbDbSQL c, String sql,
                           boolean isShowCode, String defPath, String nameField) {
        super(a, d, c, sql, isShowCode, defPath, nameField);
        // Set after super, so this overrides any image the base constructor assigned.
        imageID = R.drawable.printers;
    }

}
