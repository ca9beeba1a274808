/*
 * Time editor that copies the right-to-left language setting into isRight before running the
 * inherited execute.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTimeEdit;

public class TimeEdit extends ArbDbTimeEdit {

	public TimeEdit(Context context) {
		super(context);
	}

	public TimeEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TimeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void execute(ArbDbStyleActivity a) {
		// Set before super.execute so that call sees the current Setting value.
		isRight = Setting.isUseRightLang;
		super.execute(a);
	}

}
