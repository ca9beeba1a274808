/*
 * Builds the account card form on top of ArbDbCardGeneral; startSetting sets up the parent and
 * final account pickers, the type spinner and the tables checked on delete, then hands over to the
 * base class. The extra columns ParentGUID, FinalGUID and Type are declared in setStartFields,
 * bound in that order in addAndModifiedRowFiled and read back in getRecordFiled. Picking a parent,
 * or clearing a row, proposes a code derived from that parent, except while getRecord is loading a
 * record.
 */
package com.taldavik.accapp;

import android.widget.Spinner;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbSearchEdit;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardAccounts extends ArbDbCardGeneral {
    private AccountsEdit editParent, editFinal;
    private Spinner spinnerType;
    /**
     * Lets setCodeParent change the code; it is false only during getRecord.
     */
    private boolean isChangeParent = true;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_accounts);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            maxDemo = 150;
            titleText = Global.lang.getLang(R.string.card_accounts);
            tableName = "Accounts";
            // The array length must equal the fourteen slots, 0 to 13, filled below.
            deleteTable = new ArbDbSearchActivity.DeleteTables[14];
            addDeleteTable(0, "Customers");
            addDeleteTable(1, "EntryBondsItems");
            addDeleteTable(2, "Bonds");
            addDeleteTable(3, "Bills", "CustAccGUID");
            addDeleteTable(4, "Accounts", "ParentGUID");
            addDeleteTable(5, "Accounts", "FinalGUID");
            addDeleteTable(6, "BillsPatterns", "DefBillAccGUID");
            addDeleteTable(7, "BillsPatterns", "DefCashAccGUID");
            addDeleteTable(8, "BillsPatterns", "DefDiscAccGUID");
            addDeleteTable(9, "BillsPatterns", "DefExtraAccGUID");
            addDeleteTable(10, "BillsPatterns", "DefTaxAccGUID");
            addDeleteTable(11, "BondsPatterns", "DefAccGUID");
            addDeleteTable(12, "BondsPatterns", "DefAccFaceGUID");
            addDeleteTable(13, "BillsPatterns", "DefBankAccGUID");

            isAdd = User.isAdd("card_accounts");
            isModified = User.isModified("card_accounts");
            isDelete = User.isDelete("card_accounts");

            editParent = (AccountsEdit) findViewById(R.id.editParent);
            editParent.execute(this, "");
            // Picking a parent immediately proposes a code under it.
            editParent.setOnSetGuid(new ArbDbSearchEdit.OnSetGuid() {
                @Override
                public void onSetGuid(String guid, String find) {
                    setCodeParent(guid);
                }
            });
            editFinal = (AccountsEdit) findViewById(R.id.editFinal);
            // Passes the condition "Type = 2", where editParent passes an empty one.
            editFinal.execute(this, "Type = 2");
            spinnerType = (Spinner) findViewById(R.id.spinnerType);
            Global.reloadTypeAccount(this, spinnerType, false);

        } catch (Exception e) {
            Global.addError("170", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("ParentGUID", TTypeField.Guid);
        addField("FinalGUID", TTypeField.Guid);
        addField("Type", TTypeField.Int);
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            // Once the base has cleared the row, the parent still selected is read again, so a new
            // row starts with a code proposed under it.
            setCodeParent(editParent.getGUID());
        } catch (Exception e) {
            Global.addError("172", e);
        }
    }

    private void setCodeParent(String guid) {
        if (isChangeParent) {
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                // If the lookup among rows under this parent returns "1", the parent's own code
                // with "1" appended is used instead; for example, a parent coded 12 yields 121.
                String code = Global.getCode(tableName, codeField, " ParentGUID = '" + guid + "'");
                if (code.equals("1")) {
                    code = Global.con.getValueStr(tableName, codeField, " GUID = '" + guid + "'", "") + "1";
                }
                editCode.setText(code);
            }
        }
    }

    @Override
    public void getRecord(String guid) {
        // While the flag is off, setCodeParent ignores any call made during the base load, so the
        // stored code is kept.
        isChangeParent = false;
        super.getRecord(guid);
        isChangeParent = true;
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editParent.setGUID(c.getStr(c.getColumnIndex("ParentGUID")));
            editFinal.setGUID(c.getStr(c.getColumnIndex("FinalGUID")));
            int type = c.getInt(c.getColumnIndex("Type"));
            // Stored Type values start at 1 and spinner positions start at 0, so Type 2 selects
            // position 1.
            spinnerType.setSelection(type - 1);
        } catch (Exception e) {
            Global.addError("171", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        // i arrives as the last slot bound by the base and is incremented before each bind, so
        // with 5 the binds go to 6, 7 and 8, and 8 is returned.
        i++;
        try {
            insert.bindGuid(i, editParent.getGUID());
            i++;
            insert.bindGuid(i, editFinal.getGUID());
            i++;
            insert.bindInt(i, Global.indexTypeAccount(spinnerType));
        } catch (Exception e) {
            Global.addError("174", e);
        }
        return i;
    }

}
