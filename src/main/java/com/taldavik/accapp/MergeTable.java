/*
 * Shows a dialog that merges the open bills of two tables into one. The constructor fills both
 * TablesEdit pickers with tables that have a Pos row whose StateBill is 0, preselects the given
 * table in the first, and wires OK and Cancel to one shared listener told apart by button tags. On
 * OK, the second table's bill items are moved onto the first table's bill, the second bill is
 * deleted, and the activity reloads the first bill.
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;

import com.taldavik.acclib.TablesEdit;
import com.dalvevex.arbdatabase.ArbDbDialog;

public class MergeTable {
    private PosRestaurant act;
    private TablesEdit editTables1;
    private TablesEdit editTables2;
    private ArbDbDialog dialog;

    public MergeTable(PosRestaurant in_act, String in_tableGUID) {
        try {
            act = in_act;
            if (dialog == null || !dialog.isShowing()) {
                dialog = new ArbDbDialog(act, R.layout.merge_table, R.string.merging_tables);
                dialog.gravityTextView(R.id.layoutTexts);
                editTables1 = (TablesEdit) dialog.findViewById(R.id.editTables1);
                // Both pickers share this filter, so only tables with a Pos row in StateBill 0 can
                // be chosen.
                editTables1.whereField = "GUID in (select TableGUID from Pos where StateBill = " + Integer.toString(0) + ")";
                editTables1.execute(act);
                editTables1.setGUID(in_tableGUID);
                editTables2 = (TablesEdit) dialog.findViewById(R.id.editTables2);
                editTables2.whereField = editTables1.whereField;
                editTables2.execute(act);
                Button butOK = (Button)dialog.findViewById(R.id.buttonOK);
                // Tag 1 marks OK and tag 0 marks Cancel; row_clicker.onClick branches on this
                // value.
                butOK.setTag(1);
                butOK.setOnClickListener(new row_clicker());
                Button butCancel = (Button)dialog.findViewById(R.id.buttonCancel);
                butCancel.setTag(0);
                butCancel.setOnClickListener(new row_clicker());
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        } catch (Exception e) {
            // Any failure is logged under Error222 and not rethrown, so the caller still gets an
            // object, possibly without a shown dialog.
            Global.addError(Meg.Error222, e);
        }
	}

	private class row_clicker implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				if ((Integer)v.getTag() == 1) {
                    String table1GUID = editTables1.getGUID();
                    String table2GUID = editTables2.getGUID();
                    // Merging proceeds only when both GUIDs differ from this fixed value and from
                    // each other; picking the same table twice shows the message instead.
                    if (!table1GUID.equals("00000000-0000-0000-0000-000000000000") && !table2GUID.equals("00000000-0000-0000-0000-000000000000")
                            && !table1GUID.equals(table2GUID)) {
                        String where = "StateBill = " + Integer.toString(0) + " and TableGUID = '" + table1GUID + "'";
                        String guid1 = Global.con.getValueGuid("Pos", "GUID", where);
                        where = "StateBill = " + Integer.toString(0) + " and TableGUID = '" + table2GUID + "'";
                        String guid2 = Global.con.getValueGuid("Pos", "GUID", where);
                        // move the second table's items onto the first bill, then drop the second bill
                        Global.con.execute("update PosItems set ParentGUID = '" + guid1 + "' " + "where ParentGUID = '" + guid2 + "'");
                        // Items are reparented before the bill is deleted, so none stay pointing
                        // at the removed row.
                        Global.con.execute("delete from Pos where GUID = '" + guid2 + "'");
                        act.getRecord(guid1);
                        // Dismiss comes after the database work, so the dialog stays open if any
                        // earlier step throws.
                        dialog.dismiss();
                    } else {
                        Global.showMes(R.string.meg_please_sure_table);
                    }
                } else {
                    dialog.dismiss();
                }
			} catch (Exception e) {
                // Errors here are logged under Error223 without closing the dialog.
                Global.addError(Meg.Error223, e);
            }
		}		
	}
}
