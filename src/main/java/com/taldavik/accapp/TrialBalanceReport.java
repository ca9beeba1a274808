/*
 * Builds the trial balance report screen and, on confirm, hands two SQL queries and the display
 * options to TrialBalancePreview. onCreate binds the date, account and user pickers, restores the
 * three option checkboxes from saved settings and applies any preset account. clickOK assembles a
 * query for totals inside the chosen period and another for totals before it. Both queries are
 * limited to the selected account and all its descendants, found by the recursive getTreeAcccount.
 * startPart separately loads bill and bond patterns the user may view and lists them as billing
 * sources. The option checkboxes are saved again each time a report is launched.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.UsersEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSecurity;

public class TrialBalanceReport extends GeneralReport {

    /**
     * Serves as the prefix of every settings key the option checkboxes are saved under, so it must
     * be set before those settings are read or written.
     */
    private String title = "";

    /**
     * Filled by startPart from the BillsPatterns and BondsPatterns tables; entries the user may
     * not view keep their slot but have an empty GUID and Name.
     */
    private BillsPatterns[] billsPatternsID;
    private BillsPatterns[] bondsPatternsID;

    private CalendarEdit editStartDate;
    private CalendarEdit editEndDate;
    private AccountsEdit editAccounts;
    private CheckBox checkChilAaccounts;
    private CheckBox checkMainAccounts;
    private CheckBox checkEmptyAccounts;
    private UsersEdit editUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trial_balance_report);

        try {

            title = getString(R.string.trial_balance);
            TextView textTitle = (TextView)findViewById(R.id.textTitle);
            textTitle.setText(title);


            editStartDate = (CalendarEdit)findViewById(R.id.editStartDate);
            editStartDate.execute(this);
            editStartDate.startYearReport();

            editEndDate = (CalendarEdit)findViewById(R.id.editEndDate);
            editEndDate.execute(this);

            editAccounts = (AccountsEdit)findViewById(R.id.editAccounts);
            // The account picker is limited by the SQL condition " (Type = 1) ".
            editAccounts.execute(this, " (Type = 1) ");


            checkChilAaccounts = (CheckBox)findViewById(R.id.checkChilAaccounts);

            checkMainAccounts = (CheckBox)findViewById(R.id.checkMainAccounts);

            checkEmptyAccounts = (CheckBox)findViewById(R.id.checkEmptyAccounts);

            editUsers = (UsersEdit)findViewById(R.id.editUsers);
            editUsers.execute(this);

            startPart();

            startSeting();

            // Runs after startPart and startSeting with false, and before the individual
            // checkboxes are read back. clickOK makes the matching call with true once the report
            // has been launched.
            Setting.settingCheckBox(this, R.id.layout_option,	title, false);

            // Each checkbox is stored under title + "_" + its label, with its current checked
            // state as the default. Renaming the label or the title therefore loses the saved
            // value.
            checkChilAaccounts.setChecked(Setting.getBool(title + "_" + checkChilAaccounts.getText().toString(), 	checkChilAaccounts.isChecked()));
            checkMainAccounts.setChecked(Setting.getBool(title + "_" + checkMainAccounts.getText().toString(), 	checkMainAccounts.isChecked()));
            checkEmptyAccounts.setChecked(Setting.getBool(title + "_" + checkEmptyAccounts.getText().toString(), 	checkEmptyAccounts.isChecked()));


            // accountGUID is inherited from GeneralReport; when it differs from the all-zero GUID
            // the picker is preset to that account.
            if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")){
                editAccounts.setGUID(accountGUID);
            }

            Button butPrintOrders = (Button)findViewById(R.id.arb_db_buttonOK);
            // A long press on the OK button runs the same report with isLatin true.
            butPrintOrders.setOnLongClickListener(new latin_clicker());


        } catch (Exception ex) {
            Global.addError("238", ex);
        }

    }



    /**
     * Handler for a normal click on OK; builds the report with the default name field.
     */
    public void clickOK(View view){
        clickOK(false);

    }

    /**
     * Demo builds show a message and return before any query is built. Otherwise the two queries
     * are built and passed by intent to TrialBalancePreview, and the option checkboxes are saved.
     */
    public void clickOK(boolean isLatin){
        if (ArbDbSecurity.isDemo){
            Global.showMesSupportedDemo();
            return;
        }

        try {

            // Called for its side effect before the queries are built; with isLatin the Latin name
            // field is selected afterwards.
            Global.getFieldName();
            if (isLatin){
                Global.getFieldLatinName();
            }

            String cStartDate = editStartDate.getDate();
            // The end bound comes from getDateEnd rather than getDate, so the inclusive <=
            // comparison below covers the whole end day.
            String cEndDate = editEndDate.getDateEnd();
            String cAccount = editAccounts.getGUID();

            String sql = "";


            // Period query with one row per account. Only PeriodCredit and PeriodDebit are summed;
            // LastCredit carries Accounts.GUID and the other columns are empty strings.
            sql = " select '' as AccName, '' as PreviousDebit, '' as PreviousCredit, sum(EntryBondsItems.Credit) as PeriodCredit, sum(EntryBondsItems.Debit) as PeriodDebit, '' as LastDebit, Accounts.GUID as LastCredit" +
                    " from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            // Dates are compared as quoted strings. Both bounds are inclusive.
            String where = " where EntryBonds.Date >= '" + cStartDate + "' ";
            where += " and EntryBonds.Date <= '" + cEndDate + "' ";

            // The descendant list is computed once and reused for both queries. With no account
            // selected, neither query gets an account filter and every account is included.
            String acc = "";
            if (!cAccount.equals("00000000-0000-0000-0000-000000000000")) {
                acc = getTreeAcccount(cAccount);
            }


            // If the selected account has no children, getTreeAcccount returns "" and only the
            // selected GUID goes in the IN list, which avoids a dangling comma.
            if (!cAccount.equals("00000000-0000-0000-0000-000000000000")) {
                if (!acc.equals("")) {
                    where += " and Accounts.GUID in ('" + cAccount + "', " + acc + ") ";

                } else {
                    where += " and Accounts.GUID in ('" + cAccount + "') ";
                }
            }






            sql += where;
            sql += " group by Accounts.GUID ";

            // balances before the start date
            String sql2 = "";

            // Opening-balance query: the same joins and grouping, but summed only over entries
            // strictly before the start date, with the same account filter.
            sql2 = " select Accounts.GUID, sum(EntryBondsItems.Credit) as PreviousCredit, sum(EntryBondsItems.Debit) as PreviousDebit" +
                    " from EntryBonds " +
                    " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
                    " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";

            String where2 = " where EntryBonds.Date < '" + cStartDate + "' ";

            if (!cAccount.equals("00000000-0000-0000-0000-000000000000")) {
                if (!acc.equals("")) {
                    where2 += " and Accounts.GUID in ('" + cAccount + "', " + acc + ") ";

                } else {
                    where2 += " and Accounts.GUID in ('" + cAccount + "') ";
                }
            }



            sql2 += where2;
            sql2 += " group by Accounts.GUID ";


            // Field list with a leading separator:
            // ";AccName;PreviousDebit;PreviousCredit;PeriodDebit;PeriodCredit;LastDebit;LastCredit;".
            // Its order matches the Total00 to Total06 headings below.
            String fld = ";";

            fld += "AccName;";
            fld += "PreviousDebit;";
            fld += "PreviousCredit;";
            fld += "PeriodDebit;";
            fld += "PeriodCredit;";
            fld += "LastDebit;";
            fld += "LastCredit;";





            Intent intent = new Intent(this, TrialBalancePreview.class);

            intent.putExtra("layout", R.layout.trial_balance_preview);
            intent.putExtra("previewID", R.layout.box_trial_balance_preview);
            intent.putExtra("title", getString(R.string.trial_balance_preview));
            intent.putExtra("date", Global.getDateReport(cStartDate, cEndDate));

            intent.putExtra("sql", sql);
            intent.putExtra("sql2", sql2);


            intent.putExtra("fields", fld);


            // The seven column headings are localised through Global.lang, one per field, in the
            // same order as fld.
            intent.putExtra("Total00", Global.lang.getLang(R.string.account));
            intent.putExtra("Total01", Global.lang.getLang(R.string.previous_balance_debtor));
            intent.putExtra("Total02", Global.lang.getLang(R.string.previous_balance_creditor));
            intent.putExtra("Total03", Global.lang.getLang(R.string.period_balance_debtor));
            intent.putExtra("Total04", Global.lang.getLang(R.string.period_balance_creditor));
            intent.putExtra("Total05", Global.lang.getLang(R.string.last_balance_debtor));
            intent.putExtra("Total06", Global.lang.getLang(R.string.last_balance_creditor));


            intent.putExtra("isChilAaccounts", checkChilAaccounts.isChecked());
            intent.putExtra("isMainAccounts", checkMainAccounts.isChecked());
            intent.putExtra("isEmptyAccounts", checkEmptyAccounts.isChecked());



            // Settings are saved only after startActivity returns without throwing; an exception
            // skips saving and is logged as error 239.
            startActivity(intent);

            Setting.settingCheckBox(this, R.id.layout_option,	title, true);

            Setting.setBool(title + "_" + checkChilAaccounts.getText().toString(), 		checkChilAaccounts.isChecked());
            Setting.setBool(title + "_" + checkMainAccounts.getText().toString(), 		checkMainAccounts.isChecked());
            Setting.setBool(title + "_" + checkEmptyAccounts.getText().toString(), 		checkEmptyAccounts.isChecked());


        } catch (Exception ex) {
            Global.addError("239", ex);
        }

    }





    @Override
    public void startPart(){

        try {

            restartButtonMain();

            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_parts);

            String sql = "";
            ArbDbCursor cursor = null;

            try {
                // Only patterns with IsView = 1 are loaded, ordered by Type and then Ord.
                sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BillsPatterns ";
                sql += " where IsView = 1 ";

                sql += " order by Type, Ord ";


                int i = -1;


                cursor = Global.con.rawQuery(sql);

                // The array is sized from the row count, and i advances once per row, so every
                // slot from 0 to count-1 is filled.
                billsPatternsID = new BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();
                while ( !cursor.isAfterLast()) {
                    i++;

                    billsPatternsID[i] = new BillsPatterns();
                    billsPatternsID[i].GUID = cursor.getGuid(cursor.getColumnIndex("GUID"));
                    billsPatternsID[i].Name = cursor.getStr(cursor.getColumnIndex("Name"));
                    billsPatternsID[i].Type = cursor.getInt(cursor.getColumnIndex("Type"));

                    // A pattern the current user may not view keeps its slot, but its GUID and
                    // Name are blanked.
                    if (!User.isView(billsPatternsID[i].GUID)){
                        billsPatternsID[i].GUID = "";
                        billsPatternsID[i].Name = "";
                    }

                    cursor.moveToNext();
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


            sql = " select GUID, " + Global.getFieldName() + " as Name, Type from BondsPatterns ";
            sql += " where IsView = 1 ";

            // Bond patterns of Type 0 and Type 2 are excluded here, in addition to the IsView
            // filter.
            sql += " and Type <> 0 and Type <> 2 ";


            sql += " order by Type, Ord ";


            int i2 = -1;


            cursor = null;

            try {
                cursor = Global.con.rawQuery(sql);

                bondsPatternsID = new BillsPatterns[cursor.getCountRow()];
                cursor.moveToFirst();
                while ( !cursor.isAfterLast()) {
                    i2++;

                    bondsPatternsID[i2] = new BillsPatterns();
                    bondsPatternsID[i2].GUID = cursor.getGuid(cursor.getColumnIndex("GUID"));
                    bondsPatternsID[i2].Name = cursor.getStr(cursor.getColumnIndex("Name"));
                    bondsPatternsID[i2].Type = cursor.getInt(cursor.getColumnIndex("Type"));

                    if (!User.isView(bondsPatternsID[i2].GUID)){
                        bondsPatternsID[i2].GUID = "";
                        bondsPatternsID[i2].Name = "";
                    }

                    cursor.moveToNext();
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


            // One extra slot is reserved for the entry bonds item placed first. For example, 3
            // bill patterns and 2 bond patterns give 6 slots: entry bonds at index 0, bonds at 1
            // and 2, bills at 3 to 5.
            String[] billGUID = new String[billsPatternsID.length + bondsPatternsID.length + 1];
            String[] billName = new String[billsPatternsID.length + bondsPatternsID.length + 1];


            int i;
            int index = -1;
            // The entry bonds item gets a freshly generated GUID each time startPart runs, so its
            // GUID is not stable across calls.
            for (i = 0; i < 1; i++) {
                index++;
                billGUID[index] = Global.newGuid();
                billName[index] = Global.getLang(R.string.entry_bonds);
            }

            for (i = 0; i < bondsPatternsID.length; i++) {
                index++;

                billGUID[index] = bondsPatternsID[i].GUID;
                billName[index] = bondsPatternsID[i].Name;

            }


            for (i = 0; i < billsPatternsID.length; i++) {
                index++;

                billGUID[index] = billsPatternsID[i].GUID;
                billName[index] = billsPatternsID[i].Name;

            }

            for(i = index + 1; i < billGUID.length; i++){
                billGUID[i] = "";
                billName[i] = "";
            }



            // The billing sources section is added to layout_parts only when checkPartMain accepts
            // the GUID list.
            if (checkPartMain(billGUID)) {
                linearLayout.addView(getPartMain(Global.getLang(R.string.billing_sources), billGUID, billName, false).view);
            }


        } catch (Exception ex) {
            Global.addError("482", ex);
        }

    }



    /**
     * Holds one row from either BillsPatterns or BondsPatterns; Type defaults to -1 until read
     * from the cursor.
     */
    public class BillsPatterns{
        String GUID = "";
        String Name = "";
        int Type = -1;
    }





    // Returns the quoted, comma-separated GUIDs of all descendant accounts
    private String getTreeAcccount(String GUID){
        // Walks the account tree depth first, children ordered by Code. Example: if A has children
        // B and C, and B has child D, the call for A appends " 'B'", then the call for B returns "
        // 'D'" and is appended after a comma, then ", 'C'" is appended. The result is " 'B',  'D',
        // 'C'". An account with no children yields "".
        String res = "";

        String sql = "";

        sql = " select GUID from Accounts ";



        sql += " where ParentGUID = '" + GUID + "' ";

        sql += " order by Code ";


        try {
            ArbDbCursor cursor = Global.con.rawQuery(sql);

            try {
                cursor.moveToFirst();
                while ( !cursor.isAfterLast()) {


                    String ID = cursor.getGuid(cursor.getColumnIndex("GUID"));

                    if (res.equals("")){
                        res += " '" + ID + "'";

                    } else {
                        res += ", '" + ID + "'";
                    }


                    // The recursive call gives depth-first order; each descendant's own subtree
                    // follows it immediately in the list.
                    String r = getTreeAcccount(ID);


                    if (!r.equals("")) {

                        if (res.equals("")) {
                            res += " " + r ;

                        } else {
                            res += ", " + r ;
                        }

                    }



                    cursor.moveToNext();
                }


            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }


        } catch (Exception ex) {
            Global.addError("353", ex);
            // Any query failure anywhere in the subtree is logged as error 353 and discards the
            // partial list. The callers then filter on the selected GUID alone.
            res = "";
        }


        return res;
    }



    /**
     * Long-press listener on the OK button; returning true consumes the event so no normal click
     * follows.
     */
    private class latin_clicker implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            clickOK(true);
            return  true;
        }
    }



}
