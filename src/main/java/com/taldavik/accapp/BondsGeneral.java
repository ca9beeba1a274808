/*
 * Runs an edit screen for one bond record: a header (date, notes and, outside entry mode, a main
 * account) plus debit/credit detail lines kept in memory. A detail line typed into the item fields
 * goes through addRowItems and addItems into detailsRow. reloadDetails then rebuilds BondsAdapter
 * over that array, and reloadTotal shows the sums. Saving flushes any pending line and validates
 * the details before the header row is inserted or updated in tableName. The details are then
 * handed to bondsAdapter.saveDetails under the header GUID. isEntryBonds switches modes: entry
 * mode drops the account columns and passes the header GUID in the adapter's first GUID slot
 * instead of its second.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSetting;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class BondsGeneral extends ArbDbPrinterActivity {

    /**
     * Written as BondsPatternsGUID on insert and update, but only when isEntryBonds is false.
     */
    public String  bondGUID = "";
    public String  bondName = "";
    /**
     * Account GUID preselected in editAccounts at the end of startSetting; ignored in entry mode.
     */
    public String  accountDef = "";
    /**
     * Together with isCredit, hides the matching header and item layouts in startSetting and is
     * passed to every BondsAdapter built.
     */
    public boolean isDebit = true;
    public boolean isCredit = true;
    public boolean isEntryBonds = false;
    /**
     * Guard for the two TextWatchers. It stays false until startSetting has finished setting up
     * the screen, and each watcher clears it briefly so that blanking the other field does not
     * fire that field's watcher back.
     */
    private boolean isEditDetails = false;

    public EditText editNotesItems;

    private EditText editDebitTotal;
    private EditText editCreditTotal;
    private EditText editDebit;
    private EditText editCredit;

    /**
     * Value 1 calls editDate.startYear() at setup and forces Number to 0 on insert instead of the
     * next free number.
     */
    public int typeEntryBonds = 0;

    private AccountsEdit editAccounts;
    private AccountsEdit editAccountsItems;

    public BondsAdapter bondsAdapter;
    private CalendarEdit editDate;

    /**
     * Fixed store of at most 1000 detail lines; only slots 0..indexDetails count, and later slots
     * may still hold stale rows after a reset.
     */
    private DetailsBondsAdapter.TListBonds[] detailsRow = new DetailsBondsAdapter.TListBonds[1000];
    /**
     * Index of the last filled slot, so -1 means no lines and indexDetails + 1 is the count handed
     * to the adapter.
     */
    private int indexDetails = -1;

    /**
     * Builds a new adapter on every call instead of refreshing the old one. currentGuid goes into
     * the first GUID argument in entry mode and the second otherwise, with the zero GUID in the
     * other slot, matching the saveDetails calls in addRow and modifiedRow.
     */
    public void reloadDetails(boolean isStart){
        try {
            ListView list = (ListView)findViewById(R.id.listDetails);
            if (isEntryBonds) {
                bondsAdapter = new BondsAdapter(this, list, detailsRow, indexDetails + 1, currentGuid, "00000000-0000-0000-0000-000000000000", isDebit, isCredit, isStart);
            } else {
                bondsAdapter = new BondsAdapter(this, list, detailsRow, indexDetails + 1, "00000000-0000-0000-0000-000000000000", currentGuid, isDebit, isCredit, isStart);
            }
            list.setAdapter(bondsAdapter);
        }catch (Exception e) {
            Global.addError("154", e);
        }
    }

    @Override
    public void startSetting() {
        try {
            // Field names the base class uses for the record's code and name; here the code is
            // Number and the display name is Date.
            codeField = "Number";
            nameField = "Date";
            latinNameField = "Date";
            isLatinName = false;
            isImageCard = false;
            isColorCard = false;
            isSearchButton = true;

            editDate = (CalendarEdit)findViewById(R.id.editDate);
            editDate.execute(this);
            if (typeEntryBonds == 1){
                editDate.startYear();
            }

            if (!isEntryBonds) {
                editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
                editAccounts.execute(this);
            }else{
                findViewById(R.id.layoutAccunt).setVisibility(View.GONE);
            }

            Button butPrint = (Button)findViewById(R.id.butPrint);
            butPrint.setOnLongClickListener(new print_latin_clicker());

            editAccountsItems = (AccountsEdit)findViewById(R.id.editAccountsItems);
            editAccountsItems.textViewID = R.id.textAccountsItems;
            editAccountsItems.execute(this);

            editDebitTotal = (EditText)findViewById(R.id.editDebitTotal);
            editCreditTotal = (EditText)findViewById(R.id.editCreditTotal);

            editDebit = (EditText)findViewById(R.id.editDebit);
            editCredit = (EditText)findViewById(R.id.editCredit);
            editNotesItems = (EditText)findViewById(R.id.editNotesItems);

            // Entering a debit clears the credit and vice versa
            editDebit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (isEditDetails) {
                        isEditDetails = false;
                        editCredit.setText("");
                        isEditDetails = true;
                    }
                }
            });

            editCredit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Mirror of the debit watcher: typing a credit blanks the debit, with the same
                    // flag toggle to stop the two watchers from calling each other.
                    if (isEditDetails) {
                        isEditDetails = false;
                        editDebit.setText("");
                        isEditDetails = true;
                    }
                }
            });

            if (!isDebit){
                findViewById(R.id.layoutDebit).setVisibility(View.GONE);
                findViewById(R.id.layoutDebitItem).setVisibility(View.GONE);
            }

            if (!isCredit){
                findViewById(R.id.layoutCredit).setVisibility(View.GONE);
                findViewById(R.id.layoutCreditItem).setVisibility(View.GONE);
            }

            // The base setup runs first; the detail list is then emptied and rebuilt from
            // currentGuid with the start flag.
            super.startSetting();
            indexDetails = -1;
            reloadDetails(true);

            // Enabled only now, so text set while the screen was being prepared did not trigger
            // the debit/credit clearing.
            isEditDetails = true;
            if (!isEntryBonds) {
                editAccounts.setGUID(accountDef);
            }
            startChange();
        }catch (Exception e) {
            Global.addError("155", e);
        }
    }

    @Override
    public void clearRow() {
        // Sets the count back to zero and blanks every header and item field, then rebuilds the
        // list and totals so the screen shows an empty record.
        super.clearRow();
        try {
            indexDetails = -1;
            editNotes.setText("");

            editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
            editDebit.setText("");
            editCredit.setText("");
            editNotesItems.setText("");

            reloadDetails(true);
            reloadTotal();
            startChange();
        }catch (Exception e) {
            Global.addError("156", e);
        }
    }

    @Override
    public boolean addRow(boolean isClear){
        ArbDbStatement sql;
        String guid;
        try {
            // Flushes a line still sitting in the item fields, without messages, so it is included
            // before the checks. In entry mode the sums must match; in the other mode there must
            // be at least one detail row.
            addRowItems(false);
            if (isEntryBonds && !checkTotal()){
                Global.showMes(R.string.meg_indus_unbalanced);
                return false;
            }else if (bondsAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }
        }catch (Exception e) {
            Global.addError("157", e);
        }
        if (!super.addRow(isClear))
            return false;
        try {
            // Next number is the current maximum plus one within whereField; for example, a
            // maximum of 41 gives 42.
            int number = ArbDbGlobal.getMaxNumber(tableName, whereField) + 1;
            String date = editDate.getDate();

            if (typeEntryBonds == 1){
                number = 0;
                date = editDate.getDate();
            }

            guid = Global.newGuid();
            String notes = editNotes.getText().toString();
            // The zero GUID stands for "no account". It stays in place for entry mode, where the
            // account columns are left out of the insert.
            String accGUID = "00000000-0000-0000-0000-000000000000";

            if (!isEntryBonds) {
                accGUID = editAccounts.getGUID();
                if (accGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                } else if (!bondsAdapter.checkDetails(accGUID)) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }
            }

            // The column list and the placeholder count must match: six placeholders in entry
            // mode, eight otherwise. Binding by i++ follows the same column order.
            String query = " insert into " + tableName + "  (Number, GUID, Date, Notes, ModifiedDate, UserGUID ";
            if (!isEntryBonds) {
                query += ", BondsPatternsGUID, AccountGUID ";
            }
            query += " ) values ";
            if (!isEntryBonds) {
                query += " (?, ?, ?, ?, ?, ?, ?, ?) ";
            }else{
                query += " (?, ?, ?, ?, ?, ?) ";
            }
            sql = Global.con.compileStatement(query);
            int i = 1;
            sql.bindInt(i++, number);
            sql.bindGuid(i++, guid);
            sql.bindDate(i++, date);
            sql.bindStr(i++, notes);
            sql.bindDateTime(i++, Global.getDateTimeNow());
            sql.bindGuid(i++, Global.userGUID);
            if (!isEntryBonds) {
                sql.bindGuid(i++, bondGUID);
                sql.bindGuid(i++, accGUID);
            }
            sql.executeInsert();

            // Details are saved after the header insert, keyed on the new GUID and using the
            // header date.
            if (isEntryBonds){
                bondsAdapter.saveDetails(guid, "00000000-0000-0000-0000-000000000000", date);
            }else {
                bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", guid, date);
            }
            // Later modify, print and delete calls act on this record through currentGuid.
            currentGuid = guid;

            Global.showMes(R.string.meg_added_successfully);
            if (isClear && ArbDbSetting.isNewAfterSave){
                clearRow();
            }
            return true;
        }catch (Exception e) {
            ArbDbGlobal.addError("113", e);
            return false;
        }
    }

    @Override
    public boolean modifiedRow(boolean isClear){
        ArbDbStatement sql;
        try {
            addRowItems(false);
            if (isEntryBonds && !checkTotal()){
                Global.showMes(R.string.meg_indus_unbalanced);
                return false;
            }else if (bondsAdapter.getTotalRows() == 0) {
                Global.showMes(R.string.meg_no_details);
                return false;
            }
        }catch (Exception e) {
            Global.addError("158", e);
        }
        if (!super.modifiedRow(isClear))
            return false;
        try {
            String date = editDate.getDate();
            String notes = editNotes.getText().toString();
            String accGUID = "00000000-0000-0000-0000-000000000000";
            if (!isEntryBonds) {
                accGUID = editAccounts.getGUID();
                if (accGUID.equals("00000000-0000-0000-0000-000000000000")){
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }else
                if (!bondsAdapter.checkDetails(accGUID)){
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }
            }

            String query = " update " + tableName + " set  Date = ?, Notes = ?, ModifiedDate = ?, UserGUID = ? ";
            if (!isEntryBonds) {
                query += " , BondsPatternsGUID = ?, AccountGUID = ? ";
            }
            query += " where GUID = ? ";

            sql = Global.con.compileStatement(query);
            int i = 1;
            sql.bindDate(i++, date);
            sql.bindStr(i++, notes);
            sql.bindDateTime(i++, Global.getDateTimeNow());
            sql.bindGuid(i++, Global.userGUID);
            if (!isEntryBonds) {
                sql.bindGuid(i++, bondGUID);
                sql.bindGuid(i++, accGUID);
            }
            sql.bindGuid(i++, currentGuid);
            sql.executeUpdate();

            if (isEntryBonds){
                bondsAdapter.saveDetails(currentGuid, "00000000-0000-0000-0000-000000000000", date);
            }else {
                bondsAdapter.saveDetails("00000000-0000-0000-0000-000000000000", currentGuid, date);
            }

            Global.showMes(R.string.meg_update_successfully);
            if (isClear && ArbDbSetting.isNewAfterModified){
                clearRow();
            }
            return true;
        }catch (Exception e) {
            ArbDbGlobal.addError("114", e);
            return false;
        }
    }

    @Override
    public void getRecord(String guid){
        super.getRecord(guid);
        try {
            // Resets the in-memory count before the list is rebuilt, so no earlier lines from
            // detailsRow carry over.
            indexDetails = -1;

            // whereField is appended to the GUID filter, so a record outside the current filter
            // reads as no row. In that case the date, account and notes fields keep their previous
            // values.
            String where = " where GUID = '" + guid + "'";
            String query =  " select Number, Date, Notes ";
            if (!isEntryBonds) {
                query += " , AccountGUID ";
            }
            query += " from " + tableName;
            query += where;
            if (!whereField.equals("")){
                query += " and " + whereField;
            }

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(query);
                c.moveToFirst();
                if (!c.isAfterLast()){
                    String date = c.getDate(c.getColumnIndex("Date"));
                    editDate.setDate(date);

                    if (!isEntryBonds){
                        String accGUID = c.getGuid(c.getColumnIndex("AccountGUID"));
                        editAccounts.setGUID(accGUID);
                    }

                    editNotes.setText(c.getStr(c.getColumnIndex("Notes")));
                }
            }
            finally {
                if (c != null) c.close();
            }

            reloadDetails(true);
        }catch (Exception e) {
            Global.addError("115", e);
        }

        // Runs outside the try so the totals are refreshed even when loading the record failed.
        reloadTotal();
    }

    public void clickAddItems(View view){
         addRowItems(true);
    }

    /**
     * With no pending changes, prints at once. Otherwise it saves first with addOrModified(false)
     * and prints only if that succeeds. Either way it then reloads the record from currentGuid and
     * calls startChange.
     */
    public void clickPrintBond(boolean isLatinName){
        try {
            if (!isModifiedHold){
                printBond(isLatinName, Global.userGUID);
                getRecord(currentGuid);
                startChange();
            }else{
                if (addOrModified(false)) {
                    printBond(isLatinName, Global.userGUID);
                    getRecord(currentGuid);
                    startChange();
                }
            }
        }catch (Exception e) {
            Global.addError("275", e);
        }
    }

    public void clickPrint(View view){
        clickPrintBond(false);
    }

    @Override
    public void clickSave(View view){
        addOrModified(true);
    }

    /**
     * A line is rejected when no account is chosen, or when both amounts are positive or the two
     * amounts are equal. For example, 100/0 passes, while 0/0 and 50/50 fail. Messages appear only
     * when isMes is true.
     */
    public void addRowItems(boolean isMes){
        String guidAcc;
        try {
            double debit = ArbConvert.StrToDouble(editDebit.getText().toString());
            double credit = ArbConvert.StrToDouble(editCredit.getText().toString());
            String notes = editNotesItems.getText().toString();
            guidAcc = editAccountsItems.getGUID();

            if (guidAcc.equals("00000000-0000-0000-0000-000000000000")){
                if (isMes) {
                    Global.showMes(R.string.meg_check_account);
                }
            }else
            if (debit > 0 && credit > 0 || debit == credit){
                if (isMes) {
                    Global.showMes(R.string.meg_check_amount);
                }
            }else {
                // If the account lookup adds no row, the item fields are left as typed so the user
                // can correct them.
                if (!addItems(guidAcc, debit, credit, notes)) return;
                editAccountsItems.setGUID("00000000-0000-0000-0000-000000000000");
                editDebit.setText("");
                editCredit.setText("");
                editNotesItems.setText("");
                reloadTotal();
            }
        } catch (Exception e) {
            Global.addError("021", e);
        }
    }

    /**
     * Looks the account up only to get its display name in the current language. An unknown GUID
     * adds no row. Returns true only when a row was added.
     */
    private boolean addItems(String guidAcc, double debit, double credit, String notes){
        boolean result = false;
        try {
            // The display name comes from the column chosen by Global.getFieldName(), aliased to
            // Name for the row.
            String query = " select GUID, " + Global.getFieldName() + " as Name from Accounts ";
            query += " where GUID = '" + guidAcc + "'";

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(query);
                c.moveToFirst();
                if (!c.isAfterLast()) {

                    // The index is increased before the write so it stays on the last filled slot.
                    // Number is 1-based: the first line sits at index 0 with Number 1.
                    indexDetails++;
                    detailsRow[indexDetails] = new DetailsBondsAdapter.TListBonds();
                    detailsRow[indexDetails].Number = indexDetails + 1;
                    detailsRow[indexDetails].guid = Global.newGuid();
                    detailsRow[indexDetails].accGUID = c.getGuid(c.getColumnIndex("GUID"));
                    detailsRow[indexDetails].accName = c.getStr(c.getColumnIndex("Name"));
                    detailsRow[indexDetails].debit = debit;
                    detailsRow[indexDetails].credit = credit;
                    detailsRow[indexDetails].notes = notes;

                    // Rebuilds the adapter without the start flag so the new line appears, then
                    // selects it by its newly generated row GUID.
                    reloadDetails(false);
                    bondsAdapter.setSelect(detailsRow[indexDetails].guid);
                    result = true;
                }
            } finally {
                if (c != null) c.close();
            }
            reloadTotal();
        } catch (Exception e) {
            Global.addError("116", e);
        }
        reloadTotal();
        return result;
    }

    /**
     * Shows both sums from the adapter. When they are equal, credit is drawn in opaque blue and
     * debit in green; otherwise both are red. For example, 100/100 gets the balanced colours and
     * 100/90 gets red.
     */
    public void reloadTotal(){
        try {
                double credit = bondsAdapter.getTotalCredit();
                double debit = bondsAdapter.getTotalDebit();
                editCreditTotal.setText(ArbDbFormat.price(credit));
                editDebitTotal.setText(ArbDbFormat.price(debit));

                if (credit == debit){
                    editCreditTotal.setTextColor(0xFF0000FF);
                    editDebitTotal.setTextColor(0xFF069006);
                }else{
                    editCreditTotal.setTextColor(0xFFFF0000);
                    editDebitTotal.setTextColor(0xFFFF0000);
                }
        }catch (Exception e) {
            Global.addError("162", e);
        }
    }

    /**
     * Refreshes the totals display, then tests exact equality of the two sums. An exception leaves
     * the result false, which makes addRow and modifiedRow refuse to save in entry mode.
     */
    private boolean checkTotal(){
        boolean Flag = false;
        try {
            reloadTotal();
            double credit = bondsAdapter.getTotalCredit();
            double debit = bondsAdapter.getTotalDebit();
            if (credit == debit){
                Flag = true;
            }
        }catch (Exception e) {
            Global.addError("536", e);
        }
        return Flag;
    }

    @Override
    public void deleteRow() {
        bondsAdapter.deleteDetails(currentGuid);
        super.deleteRow();
    }

    /**
     * A long press on the print button prints with isLatinName set to true. Returning true
     * consumes the long press, so no normal click follows it.
     */
    private class print_latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            clickPrintBond(true);
            return true;
        }
    }

}
