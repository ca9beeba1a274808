/*
 * Box list adapter for dining tables that colours each table by the state of its unclosed bill.
 * After the base constructor fills row and rowCountFull, it quotes every row GUID into a list and
 * queries Pos for bills on those tables. It then sets each matching row's color.
 */
package com.taldavik.acclib;

import android.app.Dialog;
import android.graphics.Color;

import com.taldavik.accapp.Const;
import com.taldavik.accapp.Global;
import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class TablesAdapter extends ArbDbBoxAdapter {

	public TablesAdapter(ArbDbStyleActivity a,
             Dialog d, ArbDbSQL con, String sql,
             boolean isShowCode, String defPath, String nameField) {

		super(a, d, con, sql, isShowCode, defPath, nameField);
        imageID = R.drawable.tables;
		// Builds the IN list. For example, rows with GUIDs A and B give 'A', 'B'; with no rows the
		// list stays empty.
		String g = "";
		for (int i = 0; i<rowCountFull ; i++) {
			if (g.equals(""))
				g = "'"+row[i].getGuid() + "'";
			else
				g += ", '"+row[i].getGuid() + "'";
		}
		
		try {

			// open bills (state below 2) on the listed tables
			String sfcSql = "select StateBill, TableGUID from Pos where TableGUID in ("+g+") and StateBill < "
					+Integer.toString(Const.stateBillClose);

			int stateBill;
			String tableGUID;

			ArbDbCursor c = null;

			try {
				c = Global.con.rawQuery(sfcSql);
				c.moveToFirst();
				while (!c.isAfterLast()) {

					stateBill = c.getInt("StateBill");
					tableGUID = c.getGuid("TableGUID");

					// Each bill scans all rows. If several bills point at one table, the bill read
					// last sets its colour.
					for (int i = 0; i < rowCountFull; i++) {
						if (tableGUID.equals(row[i].getGuid())) {

							if (stateBill == Const.stateBillOpen)
								row[i].color = Color.rgb(237, 103, 122);
							else if (stateBill == Const.stateBillHold)
								row[i].color = Color.rgb(183, 209, 103);
							else
								row[i].color = Color.WHITE;

						}
					}

					c.moveToNext();
				}

			} finally {
				// Closed even when reading throws. The outer catch then drops the exception, and
				// rows keep their current colours.
				if (c != null)
					c.close();
			}

		} catch (Exception ex) {
        }
		
	}

}
