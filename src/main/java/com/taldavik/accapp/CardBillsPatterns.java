/*
 * Edits rows of the BillsPatterns table for one pattern kind, taken from the intent's "Type"
 * extra, by filling in the hooks of the ArbDbCardGeneral card base. startSetting picks the title,
 * limits the listed rows to that Type through whereField, reads the add, modify and delete rights,
 * and wires the account, store and spinner widgets before handing over to super.startSetting.
 * setStartFields registers the columns, clearRow puts the widgets back to their defaults,
 * getRecordFiled copies a cursor row into them, and addAndModifiedRowFiled binds the widgets back
 * in the order the columns were registered. typeBill is set once in startSetting and is shared by
 * the row filter and the saved Type column.
 */
package com.taldavik.accapp;

import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.BillTypeSpinner;
import com.taldavik.acclib.PriceSpinner;
import com.taldavik.acclib.StoresEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardBillsPatterns extends ArbDbCardGeneral {

    /**
     * Pattern kind read from the intent's "Type" extra; it stays 0 if reading the extra fails, and
     * it serves both as the row filter and as the value written to the Type column.
     */
    private int typeBill = 0;

    private AccountsEdit editDefBillAcc, editDefCashAcc, editDefBankAcc, editDefDiscAcc, editDefExtraAcc, editDefTaxAcc;
    private StoresEdit editDefStore;
    private BillTypeSpinner spinnerBillType;
    private PriceSpinner spinnerDefPrice;
    private CheckBox checkAutoEntry, checkUnity, checkPrice, checkNotes;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_billspatterns);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            // getExtras() returns null when the intent carries no extras, and the resulting
            // exception skips the rest of this block; super.startSetting below still runs.
            typeBill = getIntent().getExtras().getInt("Type");
            String titie = Global.lang.getLang(R.string.bills_patterns);
            // Only kind 2 gets the standard bills title; every other value keeps the bills
            // patterns title.
            if (typeBill == 2)
                titie = Global.lang.getLang(R.string.standard_bills);

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(titie);

            tableName = "BillsPatterns";
            // Limits the card to rows of this kind, e.g. "Type = 2" for standard bills; the same
            // typeBill is bound to Type on save, so new rows show up in this same list.
            whereField = "Type = " + Integer.toString(typeBill);
            // Sized for exactly one entry at index 0, which registers the Bills table with
            // BillsPatternsGUID as its linking column.
            deleteTable = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Bills", "BillsPatternsGUID");

            // Rights are read from the "bills_patterns" key for every kind, and are set before
            // super.startSetting runs.
            isAdd = User.isAdd("bills_patterns");
            isModified = User.isModified("bills_patterns");
            isDelete = User.isDelete("bills_patterns");
            isOrderCard = true;

            editDefBillAcc = (AccountsEdit) findViewById(R.id.editDefBillAcc);
            editDefBillAcc.execute(this);

            editDefCashAcc = (AccountsEdit) findViewById(R.id.editDefCashAcc);
            editDefCashAcc.execute(this);

            editDefBankAcc = (AccountsEdit) findViewById(R.id.editDefBankAcc);
            editDefBankAcc.execute(this);

            editDefDiscAcc = (AccountsEdit) findViewById(R.id.editDefDiscAcc);
            editDefDiscAcc.execute(this);

            editDefExtraAcc = (AccountsEdit) findViewById(R.id.editDefExtraAcc);
            editDefExtraAcc.execute(this);

            editDefTaxAcc = (AccountsEdit) findViewById(R.id.editDefTaxAcc);
            editDefTaxAcc.execute(this);

            editDefStore = (StoresEdit) findViewById(R.id.editDefStore);
            editDefStore.execute(this);

            spinnerBillType = (BillTypeSpinner) findViewById(R.id.spinnerBillType);
            spinnerBillType.execute(this);

            spinnerDefPrice = (PriceSpinner) findViewById(R.id.spinnerDefPrice);
            spinnerDefPrice.execute(this, false);

            checkAutoEntry = (CheckBox) findViewById(R.id.checkAutoEntry);
            checkUnity = (CheckBox) findViewById(R.id.checkUnity);
            checkPrice = (CheckBox) findViewById(R.id.checkPrice);
            checkNotes = (CheckBox) findViewById(R.id.checkNotes);
        } catch (Exception ex) {
            Global.addError("170", ex);
        }
        // Placed after the try block, so the base setup still happens when the widget wiring above
        // fails.
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        // Fifteen columns are registered here; addAndModifiedRowFiled binds one value for each of
        // them in this same order.
        addField("DefBillAccGUID", TTypeField.Guid);
        addField("DefCashAccGUID", TTypeField.Guid);
        addField("DefBankAccGUID", TTypeField.Guid);
        addField("DefDiscAccGUID", TTypeField.Guid);
        addField("DefExtraAccGUID", TTypeField.Guid);
        addField("DefTaxAccGUID", TTypeField.Guid);
        addField("DefStoreGUID", TTypeField.Guid);
        addField("BillType", TTypeField.Int);
        addField("DefPrice", TTypeField.Int);
        addField("IsAutoEntry", TTypeField.Boolean);
        addField("IsUnity", TTypeField.Boolean);
        addField("IsPrice", TTypeField.Boolean);
        addField("IsNotes", TTypeField.Boolean);
        // IsInput has no widget of its own: it is derived from the bill type on save and is not
        // read back in getRecordFiled.
        addField("IsInput", TTypeField.Boolean);
        addField("Type", TTypeField.Int);
    }

    @Override
    public void clearRow(boolean isFull) {
        // Base fields are cleared first, then this card's own widgets are reset.
        super.clearRow(isFull);
        try {
            editDefBillAcc.clear();
            editDefCashAcc.clear();
            editDefBankAcc.clear();
            editDefDiscAcc.clear();
            editDefExtraAcc.clear();
            editDefTaxAcc.clear();
            editDefStore.clear(true);
            spinnerBillType.setSelection(0);
            // A new pattern starts with all four options checked, the bill type at position 0 and
            // the default price at position 6.
            checkAutoEntry.setChecked(true);
            checkUnity.setChecked(true);
            checkPrice.setChecked(true);
            checkNotes.setChecked(true);
            spinnerDefPrice.setSelection(6);
        } catch (Exception ex) {
            Global.addError("172", ex);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editDefBillAcc.setGUID(c.getGuid("DefBillAccGUID"));
            editDefCashAcc.setGUID(c.getGuid("DefCashAccGUID"));
            editDefBankAcc.setGUID(c.getGuid("DefBankAccGUID"));
            editDefDiscAcc.setGUID(c.getGuid("DefDiscAccGUID"));
            editDefExtraAcc.setGUID(c.getGuid("DefExtraAccGUID"));
            editDefTaxAcc.setGUID(c.getGuid("DefTaxAccGUID"));
            editDefStore.setGUID(c.getGuid("DefStoreGUID"));
            // Stored ints are used directly as spinner positions, which matches
            // addAndModifiedRowFiled storing getIndex().
            int billType = c.getInt("BillType");
            spinnerBillType.setSelection(billType);
            int defPrice = c.getInt("DefPrice");
            spinnerDefPrice.setSelection(defPrice);
            checkAutoEntry.setChecked(c.getBool("IsAutoEntry"));
            checkUnity.setChecked(c.getBool("IsUnity"));
            checkPrice.setChecked(c.getBool("IsPrice"));
            checkNotes.setChecked(c.getBool("IsNotes"));
        } catch (Exception ex) {
            Global.addError("171", ex);
        }
    }


    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
        try {
            // i is the last index the caller bound, and each step increments before binding; with
            // i = 3 on entry the values go to 4 through 18, and 18 is returned.
            i += 1;
            insert.bindGuid(i, editDefBillAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefCashAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefBankAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefDiscAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefExtraAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefTaxAcc.getGUID());
            i += 1;
            insert.bindGuid(i, editDefStore.getGUID());
            i += 1;
            insert.bindInt(i, spinnerBillType.getIndex());
            i += 1;
            insert.bindInt(i, spinnerDefPrice.getIndex());
            i += 1;
            insert.bindBool(i, checkAutoEntry.isChecked());
            i += 1;
            insert.bindBool(i, checkUnity.isChecked());
            i += 1;
            insert.bindBool(i, checkPrice.isChecked());
            i += 1;
            insert.bindBool(i, checkNotes.isChecked());
            i += 1;
            // IsInput is 1 when the bill type position is 0, 3 or 4, and 0 otherwise; e.g.
            // position 3 stores 1 and position 1 stores 0.
            int billType = spinnerBillType.getIndex();
            int isInput = 0;
            if (billType == 0 || billType == 3 || billType == 4)
                isInput = 1;
            insert.bindInt(i, isInput);
            i += 1;
            insert.bindInt(i, typeBill);

        } catch (Exception ex) {
            Global.addError("174", ex);
        }
        // If a bind throws, the error is logged under code 174 and the index reached so far is
        // returned.
        return i;
    }


}
