/*
 * Search field bound to the Prices table. execute copies the language and code-display choices
 * from Setting and the name column from Global into inherited fields, then runs the inherited
 * search on Global.con. openCard names CardPrices as the card class, and getBoxAdapter builds a
 * PricesAdapter so box entries show the group icon.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.accapp.CardPrices;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.Setting;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PricesEdit extends ArbDbSearchEdit {

    public PricesEdit(Context context) {
        super(context);
    }

    public PricesEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PricesEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void execute(ArbDbStyleActivity a) {
        isRight = Setting.isUseRightLang;
        tableName = "Prices";
        nameField = Global.getFieldName();
        isShowCode = Setting.isShowCode;
        isAutoBox = true;
        // Runs only after every field above is set, because this call takes no table or column
        // arguments of its own.
        execute(a, Global.con, 0);
    }

    @Override
    public Class<?> openCard() {
        return CardPrices.class;
    }

    @Override
    public ArbDbBoxAdapter getBoxAdapter(Dialog d, ArbDbSQL c, String sql) {
        // The activity is null and defPath is empty. isShowCode and nameField hold execute's
        // values only once execute has run.
        return new PricesAdapter(null, d, c, sql, isShowCode, "", nameField);
    }

}
