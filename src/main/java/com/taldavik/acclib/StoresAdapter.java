/*
 * Box list adapter for store entries, made by StoresEdit.getBoxAdapter. It forwards all arguments
 * to ArbDbBoxAdapter and sets the stores drawable as its image.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class StoresAdapter extends ArbDbBoxAdapter {

	public StoresAdapter(ArbDbStyleActivity a,
						 Dialog d, ArbDbSQL c, String sql,
						 boolean isShowCode, String defPath, String nameField) {
		super(a, d, c, sql, isShowCode, defPath, nameField);
		imageID = R.drawable.stores;
	}

}
