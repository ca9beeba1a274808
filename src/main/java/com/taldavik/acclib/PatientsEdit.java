/*
 * Search edit box for the Patients table with an optional extra filter. Both execute overloads end
 * in the two-argument form. That form stores the filter in whereField, uses the fixed Name column
 * with no latin name, enables isAutoBox and runs the base search on Global.con. openCard and
 * getBoxAdapter supply CardPatients and a PatientsAdapter.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPatients;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PatientsEdit extends ArbDbSearchEdit
{
    public PatientsEdit(Context context)
    {
        super(context);
    }
    public PatientsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public PatientsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity, String where)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Patients";
        // The name column is fixed to Name rather than taken from Global, and latinNameField is
        // left empty.
        nameField = "Name";
        latinNameField = "";
        isShowCode = Setting.isShowCode;
        this.whereField = where;
        isAutoBox = true;

        execute(activity, Global.con, 0);
    }
    public void execute(ArbDbStyleActivity activity)
    {
        // An empty string passes no extra condition through whereField.
        execute(activity, "");
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardPatients.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        return new PatientsAdapter(null, dlg, con, sql, isShowCode, "", nameField);
    }
}
