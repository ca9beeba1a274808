/*
 * Edits one row of the Notes table, adding a single Price column to the base card's colour,
 * ordering and image support, with rights from the card_notes key. Price is shown through
 * ArbDbFormat.price when a row loads, emptied on clear, and parsed back with
 * ArbConvert.StrToDouble when saved.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class CardNotes extends ArbDbCardGeneral {

    public EditText editPrice;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_notes);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {

            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_notes));
            tableName = "Notes";
            isAdd = User.isAdd("card_notes");
            isModified = User.isModified("card_notes");
            isDelete = User.isDelete("card_notes");
            isColorCard = true;
            isOrderCard = true;
            isImageCard = true;
            editPrice = (EditText) findViewById(R.id.editPrice);
        } catch (Exception e) {
            Global.addError("188", e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        try {
            // Price is the only extra column, so addAndModifiedRowFiled binds exactly one value.
            addField("Price", TTypeField.Double);
        } catch (Exception e) {
            Global.addError("540", e);
        }
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            editPrice.setText("");
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editPrice.setText(ArbDbFormat.price(c.getDouble("Price")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // Price goes to slot index+1, which is also the value returned. With index 5 on entry, it
        // binds slot 6 and returns 6.
        index++;
        try {
            insert.bindDouble(index, ArbConvert.StrToDouble(editPrice.getText().toString()));
        } catch (Exception e) {
            Global.addError("187", e);
        }
        return index;
    }
}
