/*
 * Edits rows of the Hosts table on top of the generic card screen, adding a masked password box
 * whose text is stored encrypted. startSetting fills the base-class settings (title, table, the
 * user's add, modify and delete rights, and the Parts and Pos tables registered for delete
 * handling) and then runs the base setup. setStartFields registers the Password column,
 * getRecordFiled decrypts that column into the box, and addAndModifiedRowFiled encrypts the box's
 * text into the statement. Failures are logged with a numeric code and not rethrown.
 */
package com.taldavik.accapp;

import android.text.InputType;
import android.widget.EditText;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardWaiters extends ArbDbCardGeneral {

    private EditText editPassword;

    public void loadCreate() {
        setContentView(R.layout.card_waiters);

        startSetting();
    }

    public void startSetting() {
        try {
            maxDemo = 3;
            titleText = Global.lang.getLang(R.string.card_waiters);
            tableName = "Hosts";
            isAdd = User.isAdd(Const.cardWaitersID);
            isModified = User.isModified(Const.cardWaitersID);
            isDelete = User.isDelete(Const.cardWaitersID);

            // The array length must match the slots filled below, indexes 0 and 1; registering a
            // third table needs a length of 3.
            deleteTable = new ArbDbSearchActivity.DeleteTables[2];
            addDeleteTable(0, "Parts");
            addDeleteTable(1, "Pos");

            editPassword = (EditText) findViewById(R.id.editPassword);
            // Combining TYPE_CLASS_TEXT with the password variation hides the typed characters.
            editPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
        catch (Exception ex) {
            Global.addError("181", ex);
        }

        // Called outside the try so the base setup still runs when a step above throws.
        super.startSetting();
    }

    public void setStartFields() {
        addField("Password", TTypeField.String);
    }

    public void clearRow(boolean isClear) {
        super.clearRow(isClear);

        try {
            // The password box belongs to this subclass, so it is cleared here after the base
            // class clears its own fields.
            editPassword.setText("");
        }
        catch (Exception ex) {
            Global.addError("183", ex);
        }
    }

    public void getRecordFiled(ArbDbCursor adoq) {
        try {
            // Finds the Password column by name, decrypts the stored value and shows it as plain
            // text.
            editPassword.setText(Global.decrypt(adoq.getStr(adoq.getColumnIndex("Password"))));
        }
        catch (Exception ex) {
            Global.addError("184", ex);
        }
    }

    /**
     * paramID is the last index already bound; this field takes the next one, and that index is
     * returned so later bindings follow it. For example, a call with 4 binds at 5 and returns 5.
     * The increment sits before the try, so the index still advances when encryption fails.
     */
    public int addAndModifiedRowFiled(ArbDbStatement ads, int paramID) {
        paramID++;

        try {
            // The input is trimmed before encryption, and the resulting text is trimmed again
            // before binding.
            ads.bindStr(paramID, Global.encrypt(editPassword.getText().toString().trim()).trim());
        }
        catch (Exception ex) {
            Global.addError("187", ex);
        }

        return paramID;
    }
}
