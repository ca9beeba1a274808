/*
 * Calendar edit field that applies the app-wide right-to-left language setting before handing over
 * to ArbDbCalendarEdit.execute.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbCalendarEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class CalendarEdit extends ArbDbCalendarEdit
{
    public CalendarEdit(Context context)
    {
        super(context);
    }
    public CalendarEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public CalendarEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void execute(ArbDbStyleActivity activity)
    {
        // isRight is assigned before super.execute so the base class sees the current Setting
        // value when it runs.
        isRight = Setting.isUseRightLang;

        super.execute(activity);
    }
}
