/*
 * Search edit box for the Materials table that also searches three barcode columns. execute fills
 * the inherited settings, including searchField1 to searchField3 and the Ord ordering, then runs
 * the base search on Global.con. openCard gives CardMaterials and getBoxAdapter gives a
 * MaterialsAdapter. The class also declares an OnSetGuid callback interface with a focus-change
 * method.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.taldavik.accapp.CardMaterials;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class MaterialsEdit extends ArbDbSearchEdit
{
    public MaterialsEdit(Context context)
    {
        super(context);
    }
    public MaterialsEdit(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }
    public MaterialsEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    public void execute(ArbDbStyleActivity activity)
    {
        isRight = Setting.isUseRightLang;
        tableName = "Materials";
        nameField = Global.getFieldName();
        latinNameField = Global.getFieldLatinName();
        // Barcode, Barcode2 and Barcode3 are handed to the base class as extra search columns
        // alongside the name fields.
        searchField1 = "Barcode";
        searchField2 = "Barcode2";
        searchField3 = "Barcode3";
        orderField = "Ord";
        isShowCode = Setting.isShowCode;
        isAutoBox = true;

        execute(activity, Global.con, 0);
    }
    
    @Override
    public Class<?> openCard()
    {
        return CardMaterials.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog dlg, ArbDbSQL con, String sql)
    {
        // An empty default path is used, and nameField decides which column labels each row.
        return new MaterialsAdapter(null, dlg, con, sql, isShowCode, "", nameField);
    }
    
    public interface OnSetGuid {
        abstract void onFocusChange(View v, boolean hasFocus);
    }
    /**Does nothing.*/
    public void setOnSetGuid(View.OnFocusChangeListener l) {
    }
}
