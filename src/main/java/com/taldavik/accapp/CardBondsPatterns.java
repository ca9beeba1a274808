/*
 * Edits rows of the BondsPatterns table for one pattern kind, taken from the intent's "Type"
 * extra, through the hooks of the ArbDbCardGeneral card base. startSetting sets the title and the
 * row filter for that kind, shows the face-account picker only for kind 0, and wires two account
 * pickers and four field checkboxes before calling super.startSetting. The other hooks register
 * seven columns, reset the widgets, load them from a cursor row and bind them back, with typeBill
 * written as the Type column.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardBondsPatterns extends ArbDbCardGeneral {

    /**
     * Kind read in startSetting; it drives the title, the picker visibility, the row filter and
     * the saved Type value.
     */
    private int typeBill = 0;

    private AccountsEdit editDefAcc, editDefFace;
    private CheckBox checkFieldAccount, checkFieldDebit, checkFieldCredit, checkFieldNotes;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_bondspatterns);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            typeBill = getIntent().getExtras().getInt("Type");
            String titie = Global.lang.getLang(R.string.bonds_patterns);
            // Kind 0 and kind 2 each get their own title; any other value keeps the bonds patterns
            // title.
            if (typeBill == 0)
                titie = Global.lang.getLang(R.string.smart_input_patterns);
            else if (typeBill == 2)
                titie = Global.lang.getLang(R.string.movement_fund_patterns);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(titie);

            tableName = "BondsPatterns";
            whereField = "Type = " + Integer.toString(typeBill);
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Bonds", "BondsPatternsGUID");
            // The face-account row is hidden for every kind except 0, yet DefAccFaceGUID is still
            // loaded and bound for all kinds.
            if (typeBill == 0)
                findViewById(R.id.layoutDefFace).setVisibility(View.VISIBLE);
            else
                findViewById(R.id.layoutDefFace).setVisibility(View.GONE);

            // Rights are taken from the "bills_patterns" key, the same one the bills pattern card
            // reads.
            isAdd = User.isAdd("bills_patterns");
            isModified = User.isModified("bills_patterns");
            isDelete = User.isDelete("bills_patterns");
            isOrderCard = true;

            editDefAcc = (AccountsEdit) findViewById(R.id.editDefAcc);
            editDefAcc.execute(this);

            editDefFace = (AccountsEdit) findViewById(R.id.editDefFace);
            editDefFace.execute(this);

            checkFieldAccount = (CheckBox) findViewById(R.id.checkFieldAccount);
            checkFieldDebit = (CheckBox) findViewById(R.id.checkFieldDebit);
            checkFieldCredit = (CheckBox) findViewById(R.id.checkFieldCredit);
            checkFieldNotes = (CheckBox) findViewById(R.id.checkFieldNotes);
        } catch (Exception ex) {
            Global.addError("170", ex);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        addField("DefAccGUID", TTypeField.Guid);
        addField("DefAccFaceGUID", TTypeField.Guid);
        addField("IsFieldAccount", TTypeField.Boolean);
        addField("IsFieldDebit", TTypeField.Boolean);
        addField("IsFieldCredit", TTypeField.Boolean);
        addField("IsFieldNotes", TTypeField.Boolean);
        addField("Type", TTypeField.Int);
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            // The account pickers are reset by clearing their text rather than by setting a GUID,
            // and the four field options default to checked.
            editDefAcc.setText("");
            editDefFace.setText("");
            checkFieldAccount.setChecked(true);
            checkFieldDebit.setChecked(true);
            checkFieldCredit.setChecked(true);
            checkFieldNotes.setChecked(true);
        } catch (Exception ex) {
            Global.addError("172", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            // Each column is looked up by name with getColumnIndex and then read by its position;
            // Type is not read back.
            editDefAcc.setGUID(c.getGuid(c.getColumnIndex("DefAccGUID")));
            editDefFace.setGUID(c.getGuid(c.getColumnIndex("DefAccFaceGUID")));
            checkFieldAccount.setChecked(c.getBool(c.getColumnIndex("IsFieldAccount")));
            checkFieldDebit.setChecked(c.getBool(c.getColumnIndex("IsFieldDebit")));
            checkFieldCredit.setChecked(c.getBool(c.getColumnIndex("IsFieldCredit")));
            checkFieldNotes.setChecked(c.getBool(c.getColumnIndex("IsFieldNotes")));
        } catch (Exception ex) {
            Global.addError("171", ex);
        }
    }


    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            // Seven binds follow the order of setStartFields; with i = 5 on entry the values land
            // at 6 through 12, and 12 is returned.
            i += 1;
            insert.bindGuid(i, editDefAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefFace.getGUID());
            i += 1;
            insert.bindBool(i, checkFieldAccount.isChecked());
            i += 1;
            insert.bindBool(i, checkFieldDebit.isChecked());
            i += 1;
            insert.bindBool(i, checkFieldCredit.isChecked());
            i += 1;
            insert.bindBool(i, checkFieldNotes.isChecked());
            i += 1;
            insert.bindInt(i, typeBill);
        } catch (Exception ex) {
            Global.addError("174", ex);
        }
        return i;
    }


}
