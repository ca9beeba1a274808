/*
 * Builds the list of up to five units of one material from a single Materials query and serves
 * them to a spinner as plain text rows. The constructor does all the reading: it selects the name,
 * factor and barcode columns of every unit, adds five price columns when a price field is given,
 * skips units with blank names and records which list position holds DefUnit. Callers then read a
 * unit's index, factor, name or price by list position. A failure while reading leaves an empty
 * list.
 */
package com.taldavik.accapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Units of one material for a spinner, from its Materials row: unit 0 is Unity (fact 1, price
 * priceField, Barcode), unit k = 1..4 is Unit{k+1} with Unit{k+1}Fact, priceField{k+1} and
 * Barcode{k+1}. Units without a name are left out; id stays the unit's index.
 */
public class UnitsAdapter extends BaseAdapter {

	public static class TRow {
		public int id = 0;
		public String name = "";
		public double fact = 1;
		public double price = 0;
		public String barcode = "";
	}

	private ArbDbStyleActivity act;
	public int rowCount = 0;
	/**
	 * Position in row of the default unit; it stays 0 when DefUnit points at a unit that was
	 * skipped, or when nothing was read.
	 */
	public int rowDef = 0;
	public TRow[] row = new TRow[0];

	public UnitsAdapter(ArbDbStyleActivity a, String materialGUID, String priceField) {
		super();
		act = a;
		try {
			// With no material the adapter keeps its empty defaults.
			if (materialGUID == null || materialGUID.equals("00000000-0000-0000-0000-000000000000"))
				return;
			// A price field "0" (or none) means no price.
			boolean isPrice = priceField != null && !priceField.equals("") && !priceField.equals("0");
			String sql = " select DefUnit, Unity, Barcode, Unit2, Unit2Fact, Barcode2, Unit3, Unit3Fact, Barcode3, " +
					" Unit4, Unit4Fact, Barcode4, Unit5, Unit5Fact, Barcode5 ";
			// Each price column is priceField with the unit number appended, except for unit 1,
			// which reads priceField itself: for X the aliases Price1 to Price5 read X, X2, X3, X4
			// and X5.
			if (isPrice)
				sql += " , " + priceField + " as Price1, " + priceField + "2 as Price2, " + priceField + "3 as Price3, " +
						priceField + "4 as Price4, " + priceField + "5 as Price5 ";
			sql += " from Materials where GUID = '" + materialGUID.replace("'", "''") + "' ";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					// At most five units exist, so a five-slot buffer is filled first and then
					// copied to an array of the exact count.
					TRow[] hold = new TRow[5];
					int defUnit = c.getInt("DefUnit");
					for (int k = 0; k < 5; k++) {
						String name = (k == 0) ? c.getStr("Unity") : c.getStr("Unit" + (k + 1));
						if (name == null || name.trim().equals(""))
							continue;
						// DefUnit is a unit index, while rowDef is a list position: with Unity and
						// Unit3 named and DefUnit 2, the rows carry ids 0 and 2 and rowDef becomes
						// 1.
						if (k == defUnit)
							rowDef = rowCount;
						hold[rowCount] = new TRow();
						hold[rowCount].id = k;
						hold[rowCount].name = name.trim();
						hold[rowCount].fact = (k == 0) ? 1 : c.getDouble("Unit" + (k + 1) + "Fact");
						if (isPrice)
							hold[rowCount].price = c.getDouble("Price" + (k + 1));
						String barcode = (k == 0) ? c.getStr("Barcode") : c.getStr("Barcode" + (k + 1));
						hold[rowCount].barcode = (barcode == null) ? "" : barcode;
						rowCount++;
					}
					row = new TRow[rowCount];
					for (int i = 0; i < rowCount; i++)
						row[i] = hold[i];
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("605", e);
			// A failure part-way through the loop could leave partial counts, so all three fields
			// are reset together.
			rowCount = 0;
			rowDef = 0;
			row = new TRow[0];
		}
	}

	public int getID(int index) {
		return row[index].id;
	}

	public double getFact(int index) {
		return row[index].fact;
	}

	public String getName(int index) {
		return row[index].name;
	}

	public double getPrice(int index) {
		return row[index].price;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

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
		return getRowView(position, convertView, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowView(position, convertView, android.R.layout.simple_spinner_dropdown_item);
	}

	private View getRowView(int position, View convertView, int layout) {
		try {
			// A recycled view is reused as it is, and only its text1 label is replaced.
			if (convertView == null)
				convertView = act.getLayoutInflater().inflate(layout, null);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(row[position].name);
		} catch (Exception e) {
			Global.addError("606", e);
		}
		return convertView;
	}

}
