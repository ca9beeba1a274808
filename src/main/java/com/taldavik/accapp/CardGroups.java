/*
 * Edits one row of the Groups table, holding a parent group picked through GroupsEdit and an IsWeb
 * flag on top of the base card's image, colour and ordering support. Rights come from the
 * card_groups key, and Materials is registered as the single delete table. A change-colour button
 * copies the card's current colour onto every material whose GroupGUID is the current group.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.taldavik.acclib.GroupsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardGroups extends ArbDbCardGeneral {

    private CheckBox checkIsWeb;
    public GroupsEdit editParent;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_groups);
        startSetting();
    }

    @Override
    public void startSetting() {
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_groups));
            tableName = "Groups";
            isAdd = User.isAdd("card_groups");
            isModified = User.isModified("card_groups");
            isDelete = User.isDelete("card_groups");
            isImageCard = true;
            isColorCard = true;
            isOrderCard = true;
            // The array has exactly one slot, filled at index 0 with Materials.
            deleteTable=new ArbDbSearchActivity.DeleteTables[1];
            addDeleteTable(0,"Materials");
            editParent = (GroupsEdit) findViewById(R.id.editParent);
            editParent.execute(this);
            checkIsWeb = (CheckBox) findViewById(R.id.checkIsWeb);
            findViewById(R.id.layoutChangeColor).setVisibility(View.VISIBLE);
            Button buttontChangeColor=(Button)findViewById(R.id.buttontChangeColor);
            buttontChangeColor.setOnClickListener(new change_clicker());
        } catch (Exception e) {
            Global.addError("180",e);
        }
        super.startSetting();
    }

    @Override
    public void setStartFields() {
        try {
            addField("ParentGUID",TTypeField.Guid);
            addField("IsWeb", TTypeField.Boolean);
        } catch (Exception e) {
            Global.addError("540",e);
        }
    }

    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            editParent.clear();
            // A cleared card defaults to IsWeb checked and no parent.
            checkIsWeb.setChecked(true);
        } catch (Exception e) {
            Global.addError("183",e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            // Columns are read through the cursor's name-based getters.
            editParent.setGUID(c.getGuid("ParentGUID"));
            checkIsWeb.setChecked(c.getBool("IsWeb"));
        } catch (Exception e) {
            Global.addError("184",e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // Binds ParentGUID then IsWeb, matching setStartFields. With index 5 on entry they go to
        // slots 6 and 7, and 7 is returned.
        index++;
        try {
            insert.bindGuid(index, editParent.getGUID());
            index++;
            insert.bindBool(index, checkIsWeb.isChecked());
        } catch (Exception e) {
            Global.addError("187",e);
        }
        return index;
    }
    private class change_clicker implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                // Writes the colorCard integer directly into the SQL, so -16711936 becomes "Color
                // = -16711936", and limits the update to materials of the group in currentGuid.
                // Failures are logged under 0037 through ArbDbGlobal rather than Global.
                String sql = " update Materials set " +
                        " Color = "+Integer.toString(colorCard ) +
                        " where GroupGUID = '" + currentGuid +"' ";
                Global.con.execute(sql);
            } catch (Exception e) {
                ArbDbGlobal.addError("0037",e);
            }
        }
    }
}
