/*
 * Loads the point-of-sale pattern selected by Setting.posPatternsServer from PosPatterns. It
 * copies the pattern's flags, defaults and name into public fields that the POS screens read. The
 * price column for bills is chosen from three stored defaults according to the default bill type.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;

public class PosClient extends PosBase  {

    public boolean isTableUsed;
    public boolean isUseQuickPrice;
    public boolean isShowHoldBills;
    public boolean isShowCloseBills;
    public boolean isShowDeleteBills;
    public boolean isShowUserOnlyBills;
    public boolean isUnity;
    public boolean isNotes;
    public boolean isTable;
    public String posName;
    public String defCustGUID;
    public int posType;
    public int defPayType;
    public int defTypeBill;
    public int defStateBill;

    /**
     * Name of the price column to use. It stays Consumer until reloadSettingPos finds a pattern
     * row.
     */
    public String priceField = "Consumer";

    private static String sqlText(String value) {
        if (value == null)
            return null;
        String text = value.replace("'", "''");
        if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
            text = text.replace("\\", "\\\\");
        return text;
    }

    /**
     * Reads only the first matching row; if no pattern matches, every field keeps its previous
     * value. maxDemo and titleText are still reassigned after the cursor is closed. An exception
     * anywhere is logged and skips those two assignments.
     */
    public void reloadSettingPos() {

        try {

            String sql = " select GUID, " + Global.getFieldName() + " as Name, IsTableUsed, IsUseQuickPrice, IsShowUserOnlyBills, IsShowHoldBills, IsShowCloseBills, IsShowDeleteBills, " +
                    "IsTable, IsUnity, IsNotes, DefPrice0, DefPrice1, DefPrice2, DefCustGUID, DefPayType, DefTypeBill, DefStateBill, Type from PosPatterns " +
                    " where GUID = '" + sqlText(Setting.posPatternsServer) + "' " +
                    " order by Ord ";

            ArbDbCursor c = null;
            try
            {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    this.isTableUsed = c.getBool("IsTableUsed");
                    this.isUseQuickPrice = c.getBool("IsUseQuickPrice");
                    this.isShowUserOnlyBills = c.getBool("IsShowUserOnlyBills");
                    this.isShowHoldBills = c.getBool("IsShowHoldBills");
                    this.isShowCloseBills = c.getBool("IsShowCloseBills");
                    this.isShowDeleteBills = c.getBool("IsShowDeleteBills");
                    this.isUnity = c.getBool("IsUnity");

                    this.isNotes = c.getBool("IsNotes");
                    this.isTable = c.getBool("IsTable");

                    this.posName = c.getStr("Name");

                    this.defCustGUID = c.getGuid("DefCustGUID");

                    this.posType = c.getInt("Type");

                    this.defPayType = c.getInt("DefPayType");
                    this.defTypeBill = c.getInt("DefTypeBill");
                    this.defStateBill = c.getInt("DefStateBill");

                    // Bill type 0 uses DefPrice0, 1 uses DefPrice1, and any other value, including
                    // negatives, uses DefPrice2. The stored number passes through
                    // Global.getPriceField to give priceField.
                    if (this.defTypeBill == 0)
                    {
                        this.priceField = Global.getPriceField(c.getInt("DefPrice0"));
                    }
                    else if (this.defTypeBill == 1)
                    {
                        this.priceField = Global.getPriceField(c.getInt("DefPrice1"));
                    }
                    else
                    {
                        this.priceField = Global.getPriceField(c.getInt("DefPrice2"));
                    }

                }
            }
            finally
            {
                if (c != null)
                    c.close();
            }

            maxDemo = Const.maxCountDemo();
            titleText = this.posName;

        } catch (Exception ex) {
            Global.addError("160", ex);
        }

    }

}
