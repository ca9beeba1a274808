/*
 * Edits rows of the Tables table on a card screen built on ArbDbCardGeneral. startSetting binds
 * the layout views and permission flags, and setStartFields declares the two columns HostGUID and
 * Persons. getRecordFiled copies a cursor row into the host picker and the persons box.
 * addAndModifiedRowFiled binds those two values back into an insert or update statement in the
 * same order. clearRow resets both editors, and each step logs errors through Global.addError with
 * its own code instead of throwing.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardTables extends ArbDbCardGeneral {

    private WaitersEdit  editHosts;
    private EditText     editPersons;

    @Override
    public void loadCreate(){
        setContentView(R.layout.card_tables);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView)findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_tables));

            // The table name, the three permission flags from User keyed by "card_tables" and
            // isOrderCard are set here so they are in place when super.startSetting runs at the
            // end of this method.
            tableName    = "Tables";
            isAdd       = User.isAdd("card_tables");
            isModified   = User.isModified("card_tables");
            isDelete = User.isDelete("card_tables");
            isOrderCard = true;

            // The array has one slot, which addDeleteTable(0, "Pos") fills, so registering another
            // related table needs a larger array first.
            deleteTable   = new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0, "Pos");

            editHosts = (WaitersEdit) findViewById(R.id.editHosts);
            // The picker gets its label view id before execute(this) is called with this activity.
            editHosts.textViewID = R.id.textHosts;
            editHosts.execute(this);
            editPersons     = (EditText) findViewById(R.id.editPersons);

        } catch (Exception error) {
            Global.addError("189", error);
        }

        /*--------------------------------------------------------------------------------------*/
        //go last
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        //Write Database Fields
        addField("HostGUID",     TTypeField.Guid);
        addField("Persons",      TTypeField.String);
		/*------------------------------------------------*/
    }

    //Clear Fields
    @Override
    public void clearRow(boolean isAll) {
        super.clearRow(isAll);
        try {
            editHosts.clear();
            editPersons.setText("");
        } catch (Exception error) {
            Global.addError("183", error);
        }
    }

    //Set Table to Filed
    @Override
    public void getRecordFiled(ArbDbCursor _Cursor) {
        try {
            editHosts.setGUID(_Cursor.getGuid("HostGUID"));
            // Persons is read as an int although setStartFields declares it as String, and it is
            // shown as decimal text, so 4 becomes "4".
            editPersons.setText(Integer.toString(_Cursor.getInt("Persons")));
        } catch (Exception error) {
            Global.addError("184", error);
        }
    }

    //Fill Command
    @Override
    public int addAndModifiedRowFiled(ArbDbStatement command, int i) {
        // The incoming index is the last slot already bound by the base class, so it is advanced
        // before each bind. Entering with i = 3, HostGUID binds at 4, Persons at 5, and 5 is
        // returned for the caller to continue from.
        i++;
        try {
            command.bindGuid(i, editHosts.getGUID());
            i++;
            // The persons text goes through ArbConvert.StrToInt, so what is bound for empty or
            // non-numeric text is whatever that conversion yields.
            command.bindInt(i, ArbConvert.StrToInt(editPersons.getText().toString()));
        } catch (Exception error) {
            Global.addError("187", error);
        }

        return i;
    }
}
