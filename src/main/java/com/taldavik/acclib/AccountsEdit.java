/*
 * Search edit box bound to the Accounts table. Callers use one of the execute overloads, which
 * fill the inherited query settings from Setting and Global and then start the base search on
 * Global.con. The card class and box adapter it returns tell the base class which screen opens an
 * account and how matches are listed.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardAccounts;
import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class AccountsEdit extends ArbDbSearchEdit
{
    public AccountsEdit(Context context)
    {
        super(context);
    }
    public AccountsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public AccountsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity, String where)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Accounts";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        // whereField carries the caller's extra filter text, and the one-argument overload
        // supplies its own filter here.
        this.whereField = where;
        isAutoBox = true;

        // Every field above is assigned before this call so the base search sees the current
        // settings.
        execute(activity, Global.con, 0);
    }
    public void execute(ArbDbStyleActivity activity)
    {
        // only accounts of type 1 that have no child accounts
        execute(activity, " (Type = 1) and ((select count(*) from Accounts As ac where ac.ParentGuid = Accounts.Guid) = 0) ");
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardAccounts.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        // The default path is Const.defPath, while the other edits in this package pass an empty
        // string.
        return new AccountsAdapter(null, dlg, con, sql, isShowCode, Const.defPath, nameField);
    }
}
