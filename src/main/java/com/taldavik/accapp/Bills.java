/*
 * Screen for the bills of one bill pattern, whose GUID comes in the "PatternsGUID" intent extra.
 * On creation it reads that pattern's row and copies its flags, default accounts, default store,
 * price field and type into fields inherited from BillsGeneral. It then points the base listing at
 * the Bills table, filtered to that pattern. The pattern fields must be loaded before startSetting
 * runs, because the filter uses billsPatternsGUID.
 */
package com.taldavik.accapp;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class Bills extends BillsGeneral
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bills);

        reloadSettingBill();
    }

    private void reloadSettingBill()
    {
        try
        {
            // Missing extras throw here; the error is caught and logged as "160", and no settings
            // are applied.
            billsPatternsGUID = getIntent().getExtras().getString("PatternsGUID");

            String fieldName = Global.getFieldName();
            String sql = " select GUID, " +
                    " {fieldName}" +
                    " as Name, " +
                    " IsInput, " +
                    " IsAutoEntry, " +
                    " IsUnity, " +
                    " IsPrice, " +
                    " IsNotes, " +
                    " DefPrice, " +
                    " DefCashAccGUID, " +
                    " DefBankAccGUID, " +
                    " DefStoreGUID, " +
                    " DefBillAccGUID, " +
                    " DefDiscAccGUID, " +
                    " DefExtraAccGUID, " +
                    " Type " +
                    " from BillsPatterns " +
                    " where GUID = " + quoteValue(billsPatternsGUID) + " " +
                    " order by Ord ";
            // Puts the language-dependent name column from Global.getFieldName into the select
            // list.
            sql = sql.replace("{fieldName}", fieldName);

            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // When the pattern row is missing, the inherited fields keep their previous
                // values.
                if (!c.isAfterLast())
                {
                    isInput = c.getBool("IsInput");
                    isUnity = c.getBool("IsUnity");
                    isPrice = c.getBool("IsPrice");
                    isNotes = c.getBool("IsNotes");
                    billName = c.getStr("Name");
                    isAutoBonds = c.getBool("IsAutoEntry");
                    defCashAccGUID = c.getGuid("DefCashAccGUID");
                    defBankAccGUID = c.getGuid("DefBankAccGUID");
                    defBillAccGUID = c.getGuid("DefBillAccGUID");
                    defDiscAccGUID = c.getGuid("DefDiscAccGUID");
                    defExtraAccGUID = c.getGuid("DefExtraAccGUID");
                    // DefPrice is stored as a number and mapped to the name of the price column
                    // used for this pattern's bills.
                    priceField = Global.getPriceField(c.getInt("DefPrice"));
                    defStoreGUID = c.getGuid("DefStoreGUID");
                    billType = c.getInt("Type");
                }
            } finally
            {
                if (c != null)
                    c.close();
            }
            maxDemo = Const.maxCountDemo();
            titleText = billName;

            // Pattern type 2 hides the customers section of the layout.
            if (billType == 2)
            {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }

            startSetting();
            gravityTextView(R.id.layoutCards1);
            gravityTextView(R.id.layoutCards2);
            gravityTextView(R.id.layoutCards3);

        } catch (Exception ex)
        {
            Global.addError("160", ex);
        }
    }

    /**
     * tableName and whereField must be assigned before the base startSetting reads them.
     */
    @Override
    public void startSetting()
    {
        tableName = "Bills";
        whereField = "BillsPatternsGUID = " + quoteValue(billsPatternsGUID);
        super.startSetting();
    }

    /**
     * Same quoting as in BillPrint; a null GUID becomes the quoted text 'null' and matches no
     * rows.
     */
    private static String quoteValue(String value)
    {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
