/*
 * Search edit box for the Parts table. execute copies the language, name, latin-name and
 * code-display settings into the inherited fields, enables isAutoBox and starts the base search on
 * Global.con. openCard names CardParts as the screen for a part, and getBoxAdapter builds a
 * PartsAdapter for the results.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardParts;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PartsEdit extends ArbDbSearchEdit
{
    public PartsEdit(Context context)
    {
        super(context);
    }
    public PartsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public PartsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Parts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;

        execute(activity, Global.con, 0);
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardParts.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        // An empty default path is passed, along with the name column chosen in execute.
        return new PartsAdapter(null, dlg, con, sql, isShowCode, "", nameField);
    }
}
