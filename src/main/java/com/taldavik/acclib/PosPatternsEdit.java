/*
 * Search edit box over the PosPatterns table. execute fills the inherited table, name, latin-name,
 * Ord ordering and code-display settings from Setting and Global, then runs the base search on
 * Global.con. It leaves isAutoBox untouched and overrides neither openCard nor getBoxAdapter, so
 * the base class versions apply.
 */
package com.taldavik.acclib;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosPatternsEdit extends ArbDbSearchEdit
{
    public PosPatternsEdit(Context context)
    {
        super(context);
    }
    public PosPatternsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public PosPatternsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity)
    {
        isRight = Setting.isUseRightLang;
        tableName = "PosPatterns";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        orderField = "Ord";
        isShowCode = Setting.isShowCode;

        execute(activity, Global.con, 0);
    }
}
