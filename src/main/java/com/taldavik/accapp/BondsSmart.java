/*
 * Screen for entering and editing bonds that follow one bond pattern, whose GUID arrives in the
 * intent as PatternsGUID. onCreate reads the pattern row to get its name, its side (debit or
 * credit) and its default accounts, then startSetting points the card base class at the Bonds
 * table, filtered to that pattern. Each Bonds row holds the date, notes and main account, while
 * the amount and the second account live in a linked EntryBonds record with up to two
 * EntryBondsItems legs. addRow and modifiedRow write the Bonds row first and then call
 * saveDetails, which reads that row back. getRecord and getDetails take the reverse path to fill
 * the form, and deleteRow removes the entry before handing over to the base deleteRow.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCardActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbConvert;

public class BondsSmart extends ArbDbCardActivity {

    /**
     * Pattern GUID from the intent. It is quoted through sqlText in the pattern lookup and in
     * whereField, and bound as BondsPatternsGUID by both addRow and modifiedRow.
     */
    public String bondGUID = "";
    public String bondName = "";
    /**
     * Default main account, taken from the pattern's DefAccGUID; clearRow puts it back into
     * editAccounts for each new row.
     */
    public String accountDef = "";
    /**
     * Default second account, taken from DefAccFaceGUID; clearRow restores it into
     * editAccountsBund.
     */
    public String accountFace = "";
    /**
     * True when the pattern's IsFieldDebit is 1. It decides which column of the second account's
     * leg saveDetails fills, which leg getDetails reads that account from, and, in Pocket mode,
     * which filter the picker uses.
     */
    public boolean isDebit = true;
    private CalendarEdit editDate;
    private AccountsEdit editAccounts;
    /**
     * Picker for the second account. Its value is stored only in the entry items, never in the
     * Bonds row.
     */
    private AccountsEdit editAccountsBund;
    private EditText editAmount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonds_smart);
        try {
            // getExtras() returns null when the activity starts without extras. The exception is
            // caught below and logged as 163, and startSetting and startChange are then skipped.
            bondGUID = getIntent().getExtras().getString("PatternsGUID");
            String sql;
            sql = " select GUID, " + Global.getFieldName() + " as Name, IsFieldAccount, IsFieldDebit, IsFieldCredit, IsFieldNotes, DefAccGUID, DefAccFaceGUID ";
            sql += " from BondsPatterns ";
            sql += " where GUID = '" + sqlText(bondGUID) + "' ";
            sql += " order by Ord ";
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    bondName = c.getStr(c.getColumnIndex("Name"));
                    // Any value other than 1, including 0, makes this a credit pattern.
                    isDebit = c.getInt(c.getColumnIndex("IsFieldDebit")) == 1 ? true : false;
                    accountDef = c.getGuid(c.getColumnIndex("DefAccGUID"));
                    accountFace = c.getGuid(c.getColumnIndex("DefAccFaceGUID"));
                }
            } finally {
                if (c != null) c.close();
            }
            maxDemo = Const.maxCountDemo();
            titleText = bondName;
            // startSetting binds the widgets and base-class fields, so it runs before startChange.
            startSetting();
            startChange();
        } catch (Exception ex) {
            Global.addError("163", ex);
        }
    }

    public void startSetting() {
        try {
            // These base-class fields are set here, before super.startSetting() is called at the
            // end of this method.
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            // Limits the card to bonds of this pattern. addRow also passes this filter to
            // getMaxNumber, so bond numbers count up separately for each pattern.
            whereField = "BondsPatternsGUID = '" + sqlText(bondGUID) + "'";
            tableName = "Bonds";
            isLatinName = false;
            isImageCard = false;
            isColorCard = false;
            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.execute(this);
            // The main-account picker is locked by default. clearRow unlocks it only when the
            // pattern's default account equals the all-zero GUID.
            editAccounts.setEnabled(false);
            editAccountsBund = (AccountsEdit) findViewById(R.id.editAccountsBund);

            // In Pocket mode the second-account picker is filtered by a fixed ParentGUID chosen by
            // isDebit. In other modes it is set up without that filter.
            if (TypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket){
                if (isDebit) {
                    editAccountsBund.execute(this, "ParentGUID = '3d3e72a3-3c83-4a33-8f53-4ad92e2d97c3'");
                } else {
                    editAccountsBund.execute(this, "ParentGUID = 'dc001509-ffd1-41ba-b9cf-8491b711fd3f'");
                }
            } else {
                editAccountsBund.execute(this);
            }

            editAmount = (EditText) findViewById(R.id.editAmount);
        } catch (Exception ex) {
            Global.addError("165", ex);
        }
        // This call sits outside the try, so the base setup still runs when a widget lookup above
        // throws.
        super.startSetting();
    }

    /**
     * Runs after the base clear, then resets both pickers to the pattern defaults and empties
     * notes and amount. startChange runs again because the fields changed.
     */
    public void clearRow() {
        super.clearRow();
        try {
            editAccounts.setGUID(accountDef);
            editAccountsBund.setGUID(accountFace);
            if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                editAccounts.setEnabled(true);
            }
            editNotes.setText("");
            editAmount.setText("");
            startChange();
        } catch (Exception ex) {
            Global.addError("166", ex);
        }
    }

    /**
     * Fills the date, main account and notes from the Bonds row, then calls getDetails to load the
     * amount and second account from the linked entry.
     */
    public void getRecord(String guid){
        super.getRecord(guid);
        try {
            String where = " where GUID = '" + guid + "'";
            String sql = " select Number, Date, AccountGUID, Notes ";
            sql += " from " + tableName ;
            // whereField adds the pattern filter, so a GUID that belongs to another pattern
            // matches no row and leaves these fields unchanged.
            sql += where + " and " + whereField;
            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                if (!c.isAfterLast())
                {
                    String date = c.getDate(c.getColumnIndex("Date"));
                    editDate.setDate(date);
                    String accGUID = c.getGuid(c.getColumnIndex("AccountGUID"));
                    editAccounts.setGUID(accGUID);
                    editNotes.setText(c.getStr(c.getColumnIndex("Notes")));
                }
            } finally {
                if (c != null) c.close();
            }
            getDetails(guid);
        } catch (Exception ex)
        {
            Global.addError("110", ex);
        }
    }

    /**
     * Returns true only when the base check passes, all three checks below pass and the writes
     * finish. Any exception is logged as 111 and gives false.
     */
    public boolean addRow(boolean isClear) {
        boolean res = false;
        if (!super.addRow(isClear))
            return res;
        try {
            // Gives the next number within this pattern: if the pattern's highest Number is 7, the
            // new bond gets 8.
            int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
            String date = editDate.getDate();
            String guid = Global.newGuid();
            String notes = editNotes.getText().toString();
            String accGUID = editAccounts.getGUID();
            String accBundGUID = editAccountsBund.getGUID();
            double amount = ArbConvert.StrToDouble(editAmount.getText().toString());

            // The checks run in order: main account, second account, amount. The first one that
            // fails shows its message, nothing is written, and res stays false.
            if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.showMes(R.string.meg_check_account);
            } else if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.showMes(R.string.meg_check_account);
            } else if (amount == 0) {
                ArbDbGlobal.showMes(R.string.meg_check_amount);
            } else {
                String sql;
                sql = " insert into " + tableName ;
                sql += " (Number, GUID, Date, BondsPatternsGUID, Notes, AccountGUID, ModifiedDate, UserGUID) ";
                sql += " values ";
                sql += " (?, ?, ?, ?, ?, ?, ?, ?) ";
                int i = 0;
                ArbDbStatement stmt;
                stmt = Global.con.compileStatement(sql);
                // ++i keeps the 1-based parameter index in step with the column list. Moving a
                // bind without moving its column would shift every later value.
                stmt.bindInt(++i, number);
                stmt.bindGuid(++i, guid);
                stmt.bindDate(++i, date);
                stmt.bindGuid(++i, bondGUID);
                stmt.bindStr(++i, notes);
                stmt.bindGuid(++i, accGUID);
                stmt.bindDateTime(++i, Global.getDateTimeNow());
                stmt.bindGuid(++i, Global.userGUID);
                stmt.executeInsert();
                // Must come after the insert, because saveDetails reads this bond's AccountGUID
                // back from the Bonds table.
                saveDetails(guid, accBundGUID);
                Global.showMes(R.string.meg_added_successfully);
                if (isClear && ArbDbSetting.isNewAfterSave) {
                    clearRow();
                }
                res = true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("111", ex);
        }
        return res;
    }

    /**
     * Runs the same checks as addRow, then rewrites the Bonds row for currentGuid and rebuilds its
     * entry. Exceptions are logged as 117 and give false.
     */
    public boolean modifiedRow(boolean isClear) {
        boolean res = false;
        if (!super.modifiedRow(isClear))
            return res;
        try {
            String date = editDate.getDate();
            String notes = editNotes.getText().toString();
            String accGUID = editAccounts.getGUID();
            String accBundGUID = editAccountsBund.getGUID();
            double amount = ArbConvert.StrToDouble(editAmount.getText().toString());
            if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.showMes(R.string.meg_check_account);
            } else if (accBundGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.showMes(R.string.meg_check_account);
            } else if (amount == 0) {
                ArbDbGlobal.showMes(R.string.meg_check_amount);
            } else {
                String sql;
                sql = " update " + tableName + " set ";
                sql += " Date = ?, BondsPatternsGUID = ?, Notes = ? , AccountGUID = ?, ModifiedDate = ?, UserGUID = ? ";
                sql += " where GUID = ? ";
                int i = 0;
                ArbDbStatement stmt;
                stmt = Global.con.compileStatement(sql);
                stmt.bindDate(++i, date);
                stmt.bindGuid(++i, bondGUID);
                stmt.bindStr(++i, notes);
                stmt.bindGuid(++i, accGUID);
                stmt.bindDateTime(++i, Global.getDateTimeNow());
                stmt.bindGuid(++i, Global.userGUID);
                stmt.bindGuid(++i, currentGuid);
                stmt.executeUpdate();
                // The Bonds update happens first so that saveDetails reads back the newly chosen
                // main account.
                saveDetails(currentGuid, accBundGUID);
                Global.showMes(R.string.meg_update_successfully);
                if (isClear && ArbDbSetting.isNewAfterModified) {
                    clearRow();
                }
                res = true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("117", ex);
        }
        return res;
    }

    /**
     * The amount is read from the leg with a nonzero Debit. Take a saved amount of 250. With
     * isDebit true, the second account's leg has Debit 250. With isDebit false, the main account's
     * leg has Debit 250. Either way the form shows 250.
     */
    public void getDetails(String bondGUID) {
        try {
            String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
            double amount = Global.con.getValueDouble("EntryBondsItems", "Debit", "ParentGUID = '" + entryGUID + "' and Debit <> 0", 0);
            editAmount.setText(ArbDbFormat.price(amount));
            String guid;
            // The second account's leg is the one with a nonzero Debit for debit patterns and a
            // nonzero Credit for credit ones, which matches where saveDetails puts the amount.
            if (isDebit) {
                guid = Global.con.getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '" + entryGUID + "' and Debit <> 0");
            } else {
                guid = Global.con.getValueGuid("EntryBondsItems", "AccountGUID", "ParentGUID = '" + entryGUID + "' and Credit <> 0");
            }
            editAccountsBund.setGUID(guid);
        } catch (Exception ex) {
            Global.addError("167", ex);
        }
    }

    /**
     * Creates or updates the EntryBonds record linked to the bond, then replaces all of its items.
     * The parameter shadows the bondGUID field.
     */
    public void saveDetails(String bondGUID, String accBundGUID) {
        try {
            String date = editDate.getDate();
            double debit = 0;
            double credit = 0;
            // Only one side gets the amount and the other stays 0. For example, a credit pattern
            // with 250 gives the second account's leg Debit 0 and Credit 250.
            if (isDebit) {
                debit = ArbConvert.StrToDouble(editAmount.getText().toString());
            } else {
                credit = ArbConvert.StrToDouble(editAmount.getText().toString());
            }
            String notes = editNotes.getText().toString();
            String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
            String accountGUID=Global.con.getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");
            String sql;
            int i;
            ArbDbStatement stmt;
            // When no EntryBonds row has the stored EntryGUID, as with a new bond, a fresh entry
            // is created. It is numbered from the table-wide maximum and its GUID is written back
            // into Bonds.EntryGUID.
            if (Global.con.getCount("EntryBonds", "GUID = '" + entryGUID + "'") == 0) {
                int number = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
                entryGUID = Global.newGuid();
                sql = " insert into EntryBonds ";
                sql += " (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
                sql += " values ";
                sql += " (?, ?, ?, ?, ?, ?) ";
                i = 0;
                stmt = Global.con.compileStatement(sql);
                stmt.bindInt(++i, number);
                stmt.bindGuid(++i, entryGUID);
                stmt.bindDate(++i, date);
                stmt.bindStr(++i, "");
                stmt.bindDateTime(++i, Global.getDateTimeNow());
                stmt.bindGuid(++i, Global.userGUID);
                stmt.executeInsert();
                sql = " update Bonds set ";
                sql += " EntryGUID = ? , UserGUID = ? ";
                sql += " where GUID = ?";
                i = 0;
                stmt = Global.con.compileStatement(sql);
                stmt.bindGuid(++i, entryGUID);
                stmt.bindGuid(++i, Global.userGUID);
                stmt.bindGuid(++i, bondGUID);
                stmt.executeUpdate();
            } else {
                sql = " update EntryBonds set ";
                sql += " Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? ";
                sql += " where GUID = ?";
                i = 0;
                stmt = Global.con.compileStatement(sql);
                stmt.bindDate(++i, date);
                stmt.bindStr(++i, "");
                stmt.bindDateTime(++i, Global.getDateTimeNow());
                stmt.bindGuid(++i, Global.userGUID);
                stmt.bindGuid(++i, entryGUID);
                stmt.executeUpdate();
            }
            // Items are deleted and reinserted on every save rather than edited, so the entry
            // holds only the legs written below.
            sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
            Global.con.execute(sql);
            int num = 0;
            sql = " insert into EntryBondsItems ";
            sql += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, UserGUID) ";
            sql += " values ";
            sql += " (?, ?, ?, ?, ?, ?, ?, ?, ?) ";
            i = 0;
            stmt = Global.con.compileStatement(sql);
            // First leg: the second account, with the bond's main account as its contra account.
            stmt.bindInt(++i, ++num);
            stmt.bindGuid(++i, Global.newGuid());
            stmt.bindGuid(++i, accBundGUID);
            stmt.bindGuid(++i, accountGUID);
            stmt.bindDouble(++i, debit);
            stmt.bindDouble(++i, credit);
            stmt.bindStr(++i, notes);
            stmt.bindGuid(++i, entryGUID);
            stmt.bindGuid(++i, Global.userGUID);
            stmt.executeInsert();
            // Second leg: the same insert SQL with the accounts swapped and debit and credit
            // swapped, so the two legs balance. It is skipped when bondGUID equals the all-zero
            // GUID.
            if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
                i = 0;
                stmt = Global.con.compileStatement(sql);
                stmt.bindInt(++i, ++num);
                stmt.bindGuid(++i, Global.newGuid());
                stmt.bindGuid(++i, accountGUID);
                stmt.bindGuid(++i, accBundGUID);
                stmt.bindDouble(++i, credit);
                stmt.bindDouble(++i, debit);
                stmt.bindStr(++i, notes);
                stmt.bindGuid(++i, entryGUID);
                stmt.bindGuid(++i, Global.userGUID);
                stmt.executeInsert();
            }
        } catch (Exception ex) {
            Global.addError("112", ex);
        }
    }

    /**
     * After the base finish, tells Global.act to reload its balance. Errors are logged as 169.
     */
    public void finish(){
        super.finish();
        try {
            Global.act.reloadBalance();
        } catch (Exception ex) {
            Global.addError("169", ex);
        }
    }
    /**
     * Reads EntryGUID from the current bond row and deletes that entry's items and the entry
     * itself. It then calls the base deleteRow even if that cleanup threw, after logging the error
     * as 168.
     */
    public void deleteRow(){
        try {
            String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + currentGuid + "'");
            String sql = "delete from EntryBondsItems where ParentGUID = '" + entryGUID + "'";
            Global.con.execute(sql);
            sql = "delete from EntryBonds where GUID = '" + entryGUID + "'";
            Global.con.execute(sql);
        } catch (Exception ex) {
            Global.addError("168", ex);
        }
        super.deleteRow();
    }

    public void clickSetting(View v)
    {
        Intent intent = new Intent(BondsSmart.this,Setting.class);
        startActivity(intent);
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal; for example, it's
     * becomes it''s. A null value becomes the text null.
     */
    private static String sqlText(String value) {
        return String.valueOf(value).replace("'", "''");
    }

}
