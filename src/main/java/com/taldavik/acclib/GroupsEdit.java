/*
 * Search edit box for the Groups table. execute sets the inherited language, name-field,
 * code-display and auto-box settings and the Ord ordering, then runs the base search on
 * Global.con. openCard returns CardGroups, and getBoxAdapter wraps the results in a GroupsAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardGroups;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class GroupsEdit extends ArbDbSearchEdit
{
    public GroupsEdit(Context context)
    {
        super(context);
    }
    public GroupsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public GroupsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Groups";
        // Only nameField is assigned here, so latinNameField keeps whatever value it already
        // holds.
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;
        orderField = "Ord";

        execute(activity, Global.con, 0);
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardGroups.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        return new GroupsAdapter(null, dlg, con, sql, isShowCode, "", nameField);
    }
}
