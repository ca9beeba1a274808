/*
 * Loads the items of one order, joined with their material names, into an array of ListRow once at
 * construction and serves them to a list view. The constructor runs the query and fills row, and
 * getCount reports rowCount. getView reuses inflated row layouts through a LayoutView holder,
 * fills six text cells and sets either a striped or a highlight background. If loading fails, the
 * error goes to Global.addError and any slots left unfilled are drawn as blank rows.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OrderDetailsAdapter extends BaseAdapter {
	public static int indexDeleteDetails = -1;
	public static String[] deleteDetailsRow = new String[100];
	private ArbDbStyleActivity act;

	/**
	 * Set once from the query's row count. getCount returns it, so the list asks for exactly that
	 * many views.
	 */
	private int rowCount = 0;
	private int rowColor = 0;
	/**
	 * A value of -1 matches no position, so no row gets selectColor until selectRow changes.
	 * rowColor fills the odd rows.
	 */
	private int selectRow = -1;
	private int selectColor = -1;
	public static class ListRow {
	    public String guid = "";
	    public int number = 0;
	    public int numberOrder = 1;
	    public String matName = "";
	    public double qty = 0;
	    public double price = 0;
	    public String notes = "";
    }

	/**
	 * Index i holds the i-th query row. Entries stay null if reading stops early, and getView
	 * draws those as blank rows.
	 */
	public ListRow row[]; // sql result...

	/**
	 * View holder stored in the inflated view's tag, so a recycled view skips findViewById. The
	 * two setters apply one color to all six cells.
	 */
	private class LayoutView {
		TextView textNumber, textName, textQty, textPrice, textTotal, textNotes;
		public void setBackgroundColor(int color){
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textQty.setBackgroundColor(color);
			textPrice.setBackgroundColor(color);
			textTotal.setBackgroundColor(color);
			textNotes.setBackgroundColor(color);
		}
		public void setTextColor(int color){
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			textQty.setTextColor(color);
			textPrice.setTextColor(color);
			textTotal.setTextColor(color);
			textNotes.setTextColor(color);
		}
	}

	/**
	 * parentGUID selects the order's items, and Global.getFieldName() names the Materials column
	 * read as MaterialName. The inner join drops items whose MaterialGUID has no matching
	 * Materials row.
	 */
	public OrderDetailsAdapter(ArbDbStyleActivity a, String parentGUID) {
		try {
			act = a;
			String sql = " select oi.Number as Number, oi.NumberOrder as NumberOrder, oi.GUID as GUID, Materials."
                    + Global.getFieldName()
					+ " as MaterialName, oi.Price as Price, oi.Qty as Qty, oi.Notes as Notes from OrderItems as oi "
				    +" inner join Materials on Materials.GUID = oi.MaterialGUID "

				    + " where oi.ParentGUID = '" + parentGUID + "' ";
			ArbDbCursor c = null;
			try{
				c = Global.con.rawQuery(sql);
				rowCount = c.getCountRow();
				row = new ListRow[rowCount];
				c.moveToFirst();
				// i starts at -1 and is incremented before use, so the first row lands at index 0.
				// number then counts 1, 2, 3 in query order, independent of the stored
				// NumberOrder.
				int i = -1;
				while(!c.isAfterLast()){
					i++;
					row[i] = new ListRow();
					row[i].number = i + 1;
					row[i].numberOrder = c.getInt(c.getColumnIndex("NumberOrder")) ;
					row[i].guid = c.getGuid(c.getColumnIndex("GUID")) ;
					row[i].matName = c.getStr(c.getColumnIndex("MaterialName")) ;
					row[i].qty = c.getDouble(c.getColumnIndex("Qty")) ;
					row[i].price = c.getDouble(c.getColumnIndex("Price")) ;
					row[i].notes = c.getStr(c.getColumnIndex("Notes")) ;
					c.moveToNext();
				}
			}finally {
				// Closing in finally releases the cursor even when reading a column throws.
				if(c != null) c.close();
			}
		} catch (Exception e) {
			Global.addError("476", e);
		}
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	/**
	 * Returns the position itself, not the ListRow. Callers needing the data must read row
	 * directly.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater in = act.getLayoutInflater();
            LayoutView v;
            // A new view is inflated only when none is recycled. Text sizes are applied once here
            // and kept when the view is reused.
            if (convertView == null) {
                v = new LayoutView();
                convertView = in.inflate(R.layout.box_details_order, null);

                v.textNumber = (TextView) convertView.findViewById(R.id.textNumber);
                Global.setSizeTextView(v.textNumber);

                v.textName = (TextView) convertView.findViewById(R.id.textName);
                Global.setSizeTextView(v.textName);

                v.textQty = (TextView) convertView.findViewById(R.id.textQty);
                Global.setSizeTextView(v.textQty);

                v.textPrice = (TextView) convertView.findViewById(R.id.textPrice);
                Global.setSizeTextView(v.textPrice);

                v.textTotal = (TextView) convertView.findViewById(R.id.textTotal);
                Global.setSizeTextView(v.textTotal);

                v.textNotes = (TextView) convertView.findViewById(R.id.textNotes);
                Global.setSizeTextView(v.textNotes);

                convertView.setTag(v);
            } else
                v = (LayoutView) convertView.getTag();

            if (row[position] != null) {
                v.textNumber.setText(Integer.toString(row[position].number));
                v.textName.setText(row[position].matName);
                v.textQty.setText(ArbDbFormat.qty(row[position].qty));
                v.textPrice.setText(ArbDbFormat.price(row[position].price));
                // The total is computed on each draw rather than stored: a price of 2.5 with a qty
                // of 4 shows 10, formatted by ArbDbFormat.price.
                double total = row[position].price * row[position].qty;
                v.textTotal.setText(ArbDbFormat.price(total));
	            v.textNotes.setText(row[position].notes);

                v.setTextColor(Color.BLACK);
            } else {
                v.textNumber.setText("");
                v.textName.setText("");
                v.textQty.setText("");
                v.textPrice.setText("");
                v.textTotal.setText("");
	            v.textNotes.setText("");
            }


	        // Every draw resets the background because views are recycled. The selected row takes
	        // priority over striping; otherwise even positions are white and odd ones use
	        // rowColor, so position 3 gets rowColor.
	        if (selectRow == position) {
                v.setBackgroundColor(selectColor);
            } else {
                if (position % 2 == 0)
                    v.setBackgroundColor(Color.WHITE);
                else
                    v.setBackgroundColor(rowColor);
            }

        } catch (Exception e) {
            Global.addError("551", e);
        }
		return convertView;
	}
}
