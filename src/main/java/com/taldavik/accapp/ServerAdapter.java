/*
 * Shows the logged-in clients of a ServerActivity in a ListView with single-row highlighting. The
 * constructor counts the non-null clients whose login flag is set, then copies them in order into
 * the row array with a 1-based display number. It also attaches an item-click listener that moves
 * the highlight. setSelect highlights a row by GUID, refresh redraws through notifyDataSetChanged,
 * and getView applies the highlight or alternating stripes.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class ServerAdapter extends BaseAdapter {

	/**
	 * Display copy of one logged-in client; login, send and receive hold the client's dateLogin,
	 * lastSend and lastReceive strings.
	 */
	public static class TListRow {
		public String guid = "";

		public String name = "";

		public String login = "";

		public String send = "";

		public String receive = "";

		public int number = 0;

	}

	private class LayoutView {
		TextView textNumber;

		TextView textName;

		TextView textLogin;

		TextView textSend;

		TextView textReceive;

		public void setBackgroundColor(int color) {
			textNumber.setBackgroundColor(color);
			textName.setBackgroundColor(color);
			textLogin.setBackgroundColor(color);
			textSend.setBackgroundColor(color);
			textReceive.setBackgroundColor(color);
		}

		public void setTextColor(int color) {
			textNumber.setTextColor(color);
			textName.setTextColor(color);
			textLogin.setTextColor(color);
			textSend.setTextColor(color);
			textReceive.setTextColor(color);
		}
	}

	private ListView list;

	/**
	 * Index of the highlighted row, -1 for none; item clicks and setSelect change it, and getView
	 * reads it.
	 */
	private int selectRow = -1;

	private int rowColor = 0;

	private int selectColor = -1;

	private ServerActivity act;

	private int rowCount = 0;

	public TListRow[] row;

	/**
	 * Linear search by GUID: on the first match it highlights and scrolls to that row, then stops.
	 * No match leaves the current selection unchanged.
	 */
	public void setSelect(String oGUID) {
		try {
			for (int i = 0; i < rowCount; i++) {
				if (row[i].guid.equals(oGUID)) {
					selectRow = i;
					list.setSelection(selectRow);
					refresh();
					break;
				}
			}
		} catch (Exception er) {
			Global.addError("323", er);
		}
	}
	
	public int getCountRow() {
		return rowCount;
	}

	/**
	 * Returns the same row count as getCountRow, as a double.
	 */
	public double getTotalRows() {
		return rowCount;
	}

	public ServerAdapter(ServerActivity a, ListView listView, ServerActivity.TClient[] clients) {
		super();
		try {
			int i;
			int k;

			// The first pass counts logged-in clients so the array can be sized exactly. The
			// second pass fills it with the same condition, so indexes 0 to rowCount-1 are all
			// set.
			int countLogin = 0;
			for (i = 0; i < clients.length; i++) {
				if (clients[i] != null && clients[i].login) {
					countLogin++;
				}
			}

			list = listView;
			selectRow = -1;
			act = a;
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
			rowCount = countLogin;

			row = new TListRow[rowCount];
			k = -1;
			for (i = 0; i < clients.length; i++) {
				if (clients[i] != null && clients[i].login) {
					k += 1;

					row[k] = new TListRow();
					// number is the position among logged-in clients, not in clients: for [logged,
					// null, not logged, logged] the last client gets number 2.
					row[k].number = k + 1;
					row[k].guid = clients[i].guid;
					row[k].name = clients[i].name;
					row[k].login = clients[i].dateLogin;
					row[k].receive = clients[i].lastReceive;
					row[k].send = clients[i].lastSend;
				}
			}

		} catch (Exception er) {
			// If construction fails, for example when clients is null, rowCount stays 0. The click
			// listener below is still attached because it sits outside the try.
			Global.addError("004", er);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the already-selected row does nothing; otherwise the highlight moves
				// and all visible rows redraw.
				if (selectRow != position) {
					selectRow = position;
					refresh();
				}
			}

		});

	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		try {
			LayoutInflater inflater = act.getLayoutInflater();

			View rowView;
			LayoutView layoutView;

			// The LayoutView holder is stored in the tag so recycled rows reuse their TextViews.
			// convertView is set to the new view so the catch can return it.
			if (convertView == null) {
				layoutView = new LayoutView();
				rowView = inflater.inflate(R.layout.box_server, null);
				convertView = rowView;

				layoutView.textNumber = (TextView) rowView.findViewById(R.id.textNumber);
				Global.setSizeTextView(layoutView.textNumber);
				layoutView.textName = (TextView) rowView.findViewById(R.id.textName);
				Global.setSizeTextView(layoutView.textName);
				layoutView.textLogin = (TextView) rowView.findViewById(R.id.textLogin);
				Global.setSizeTextView(layoutView.textLogin);
				layoutView.textSend = (TextView) rowView.findViewById(R.id.textSend);
				Global.setSizeTextView(layoutView.textSend);
				layoutView.textReceive = (TextView) rowView.findViewById(R.id.textReceive);
				Global.setSizeTextView(layoutView.textReceive);
				rowView.setTag(layoutView);
			} else {
				rowView = convertView;
				layoutView = (LayoutView) convertView.getTag();
			}

			if (row[i] != null) {
				layoutView.textNumber.setText(Integer.toString(row[i].number));
				layoutView.textName.setText(row[i].name);
				layoutView.textLogin.setText(row[i].login);
				layoutView.textSend.setText(row[i].send);
				layoutView.textReceive.setText(row[i].receive);
			} else {
				layoutView.textNumber.setText("");
				layoutView.textName.setText("");
				layoutView.textLogin.setText("");
				layoutView.textSend.setText("");
				layoutView.textReceive.setText("");
			}

			// The selected row gets the selection color; the rest are white at even positions and
			// the grid color at odd ones.
			if (selectRow == i) {
				layoutView.setBackgroundColor(selectColor);
			} else if (i % 2 == 0) {
				layoutView.setBackgroundColor(Color.WHITE);
			} else {
				layoutView.setBackgroundColor(rowColor);

			}
			layoutView.setTextColor(Color.BLACK);
			return rowView;

		} catch (Exception er) {
			Global.addError("324", er);
		}

		return convertView;
	}

	/**
	 * Makes the ListView call getView again, which is how a selection change becomes visible.
	 */
	public void refresh() {
		try {
			notifyDataSetChanged();
		} catch (Exception er) {
			Global.addError("325", er);
		}
	}

}
