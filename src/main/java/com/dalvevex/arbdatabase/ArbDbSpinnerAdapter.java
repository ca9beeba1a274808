/*
 * Feeds a spinner from two parallel arrays. The constructor builds one Row per name id,
 * translating it through ArbDbGlobal.getLang and copying the matching guid when a guid array is
 * given. The closed view and the drop-down list both come from getText, which only differs in the
 * platform layout it inflates.
 */
package com.dalvevex.arbdatabase;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter of ArbDbSpinner: one row per entry of the parallel arrays guid (may be null) and name
 * (string ids, translated here).
 */
public class ArbDbSpinnerAdapter extends BaseAdapter {

	public static class Row {
		public String guid = "";
		public String name = "";
	}

	public Row[] row;

	private ArbDbStyleActivity act;
	private int colorText = Color.BLACK;

	public ArbDbSpinnerAdapter(ArbDbStyleActivity act, String[] guid, int[] name) {
		this.act = act;
		try {
			row = new Row[name.length];
			for (int i = 0; i < name.length; i++) {
				row[i] = new Row();
				// With no guid array every Row keeps the empty guid, so rows then carry names
				// only.
				if (guid != null)
					row[i].guid = guid[i];
				row[i].name = ArbDbGlobal.getLang(name[i]);
			}
		} catch (Exception e) {
			// Any failure, such as a null name array or a guid array shorter than name, drops the
			// rows built so far and leaves the adapter empty, so getCount returns 0.
			row = new Row[0];
			ArbDbGlobal.addError("0255", e);
		}
	}

	/**
	 * Colour of the item texts, e.g. grey while the spinner is disabled.
	 */
	public void setColorText(int color) {
		colorText = color;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return row.length;
	}

	@Override
	public Object getItem(int position) {
		return row[position];
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position; the record key is read as Row.guid through getItem.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getText(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getText(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View getText(int position, View convertView, ViewGroup parent, int layoutID) {
		// A recycled view is reused as it is, which holds because both platform layouts inflate to
		// a single TextView.
		TextView text = (TextView) convertView;
		if (text == null)
			text = (TextView) LayoutInflater.from(act).inflate(layoutID, parent, false);
		text.setText(row[position].name);
		// The colour is set on every bind, so views redrawn after setColorText's
		// notifyDataSetChanged take the new colour.
		text.setTextColor(colorText);
		return text;
	}

}
