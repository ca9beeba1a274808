/*
 * Box list adapter for waiter entries, created by WaitersEdit.getBoxAdapter. It hands every
 * argument to ArbDbBoxAdapter and sets the waiter drawable.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class WaitersAdapter extends ArbDbBoxAdapter {

	public WaitersAdapter(ArbDbStyleActivity a,
             Dialog d, ArbDbSQL c, String sql,
             boolean isShowCode, String defPath, String nameField) {
		super(a, d, c, sql, isShowCode, defPath, nameField);
        imageID = R.drawable.waiter;
	}

}
