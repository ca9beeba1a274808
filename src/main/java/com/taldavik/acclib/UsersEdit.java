/*
 * Search field over the Users table, with name and Latin name columns from Global. codeField is
 * cleared to an empty string, and isShowCode is forced false regardless of Setting. execute fills
 * these inherited fields and runs the inherited search on Global.con. CardUsers is the card class,
 * and UsersAdapter adds the user icon to box entries.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardUsers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class UsersEdit extends ArbDbSearchEdit {

	public UsersEdit(Context context) {
		super(context);
	}

	public UsersEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UsersEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void execute(ArbDbStyleActivity a) {
		isRight = Setting.isUseRightLang;
		tableName = "Users";
		nameField = Global.getFieldName();
		latinNameField = Global.getFieldLatinName();
		codeField = "";
		isShowCode = false;
		isAutoBox = true;
		execute(a, Global.con, 0);
	}

	@Override
	public Class<?> openCard() {
		return CardUsers.class;
	}

	@Override
	public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
		return new UsersAdapter(null, d, c, sql, isShowCode, "", nameField);
	}

}
