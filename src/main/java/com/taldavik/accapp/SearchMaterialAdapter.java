/*
 * Lists materials from a caller-supplied SQL query in a dialog's ListView. The constructor runs
 * the query once and copies each row's GUID, Code, Name, Price and Qty columns into the public row
 * array, sized by the cursor's row count. getView then draws those values into a recycled row
 * layout with alternating background colors.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class SearchMaterialAdapter extends BaseAdapter {
	/**
	 * Plain holder for one loaded row, exposed through the public row array.
	 */
	public static class TListRow {
		public String guid = "";
		public String name = "";
		public String code = "";
		public double qty = 0;
		public double price = 0;
	}

	/**
	 * Holds the four TextViews of one inflated row; it is stored as the row view's tag so recycled
	 * views skip findViewById.
	 */
	private class WordView {
		TextView textCode;
		TextView textName;
		TextView textQty;
		TextView textPrice;

		public void setBackgroundColor(int color) {
			textCode.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textQty.setBackgroundColor(color);
			textPrice.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textCode.setTextColor(color);
			textName.setTextColor(color);
			textQty.setTextColor(color);
			textPrice.setTextColor(color);
		}
	}

	private int rowColor = 0;

	private int selectRow = -1;

	private int selectColor = -1;

	private Dialog dlg;

	private int rowCount = 0;
	
	public TListRow[] row;

	public SearchMaterialAdapter(Dialog d, String sql) {
		super();
		try {
			rowColor = Global.act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = Global.act.getResources().getColor(R.color.arb_db_select_row);

			dlg = d;

			int i;

			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);

				// rowCount both sizes the array and is what getCount reports. i starts at -1 and
				// is incremented before use, so the first row lands at index 0.
				rowCount = c.getCountRow();
				row = new TListRow[rowCount];

				i = -1;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					i += 1;

					row[i] = new TListRow();

					row[i].guid = c.getGuid(c.getColumnIndex("GUID"));
					row[i].code = c.getStr(c.getColumnIndex("Code"));
					row[i].name = c.getStr(c.getColumnIndex("Name"));
					row[i].price = c.getDouble(c.getColumnIndex("Price"));
					row[i].qty = c.getDouble(c.getColumnIndex("Qty"));

					c.moveToNext();
				}

			} finally {
				if (c != null) {
					c.close();
				}
			}
		} catch (Exception er) {
			// On any failure the list reports itself empty (rowCount 0), so the ListView asks
			// getView for no rows of a missing or partial array.
			Global.addError("091", er);
			rowCount = 0;
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int i) {
		// Item and id are both just the position index, not the TListRow.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {

		try {

			WordView wordView;
			View rowView;
			LayoutInflater inflater = dlg.getLayoutInflater();

			if (convertView == null) {
				wordView = new WordView();
				rowView = inflater.inflate(R.layout.box_details_search, null);
				// convertView is pointed at the new view so that, if a later step throws, the
				// catch still returns this inflated view.
				convertView = rowView;

				wordView.textCode = (TextView) rowView.findViewById(R.id.textCode);
				Global.setSizeTextView(wordView.textCode);
				
				wordView.textName = (TextView) rowView.findViewById(R.id.textName);
				Global.setSizeTextView(wordView.textName);
								
				wordView.textPrice = (TextView) rowView.findViewById(R.id.textPrice);
				Global.setSizeTextView(wordView.textPrice);
				
				wordView.textQty = (TextView) rowView.findViewById(R.id.textQty);
				Global.setSizeTextView(wordView.textQty);
								
				rowView.setTag(wordView);
				
			} else {
				rowView = convertView;
				wordView = (WordView) convertView.getTag();
			}

			// A null slot, left when the cursor yields fewer rows than getCountRow reported, is
			// drawn blank.
			if (row[i] != null) {
				wordView.textCode.setText(row[i].code);
				wordView.textName.setText(row[i].name);
				wordView.textQty.setText(ArbDbFormat.qty(row[i].qty));
				wordView.textPrice.setText(ArbDbFormat.price(row[i].price));				
			} else {
				wordView.textCode.setText("");
				wordView.textName.setText("");
				wordView.textQty.setText("");
				wordView.textPrice.setText("");
			}

			// The row at selectRow gets the selection color; other rows are striped by position,
			// so row 0 is white and row 3 gets the grid color. Text is reset to black each time
			// because views are recycled.
			if (selectRow == i) {
				wordView.setBackgroundColor(selectColor);
			} else if (i % 2 == 0) {
				wordView.setBackgroundColor(Color.WHITE);
			} else {
				wordView.setBackgroundColor(rowColor);

			}
			wordView.setTextColor(Color.BLACK);
			return rowView;
		} catch (Exception er) {
			Global.addError("308", er);
		}
		return convertView;
	}

}
