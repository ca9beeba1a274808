/*
 * Search edit box for the Customers table. execute copies the language, name-field and
 * code-display settings into the inherited fields, turns on isAutoBox and starts the base search
 * on Global.con. openCard names CardCustomers as the customer screen, and getBoxAdapter builds a
 * CustomersAdapter for the result list.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardCustomers;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class CustomersEdit extends ArbDbSearchEdit
{
    public CustomersEdit(Context context)
    {
        super(context);
    }
    public CustomersEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public CustomersEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Customers";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;

        execute(activity, Global.con, 0);
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardCustomers.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        // An empty default path is passed, along with the same nameField chosen in execute.
        return new CustomersAdapter(null, dlg, con, sql, isShowCode, "", nameField);
    }
}
