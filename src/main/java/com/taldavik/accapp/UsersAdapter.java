/*
 * Holds one editable rights row for each key the caller passes, for a user-rights screen. The
 * constructor copies keys and display names into rows, then reads every UserOptions row of the
 * parent GUID and copies the four flags onto each row whose key matches that row's Name. getView
 * binds the rows to recycled box_user_rights views, and check_click writes box clicks back into
 * the same rows. saveDetails later inserts those rows as new UserOptions rows, numbered after the
 * current maximum. Both binding and clicking depend on each box's tag holding its row position.
 */
package com.taldavik.accapp;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

/**
 * Rights list of CardUsers: one row per key with View, Add, Modify and Delete boxes (only View
 * when isFull is false). The flags are read from and written to UserOptions.
 */
public class UsersAdapter extends BaseAdapter {

	/**
	 * Flags start false, so a key with no UserOptions row shows unchecked and is saved as denied.
	 */
	private static class TRow {
		public String key = "";
		public String name = "";
		public boolean isView = false;
		public boolean isAdd = false;
		public boolean isModified = false;
		public boolean isDelete = false;
	}

	private ArbDbStyleActivity act;
	private boolean isFull = true;
	private int rowCount = 0;
	private TRow[] row;

	public UsersAdapter(ArbDbStyleActivity a, String parentGUID, String[] name, String[] key, boolean isFull) {
		super();
		try {
			act = a;
			this.isFull = isFull;
			// name needs at least as many entries as key; otherwise the copy throws, rowCount
			// stays 0 and the list shows nothing.
			row = new TRow[key.length];
			for (int i = 0; i < key.length; i++) {
				row[i] = new TRow();
				row[i].key = key[i];
				row[i].name = name[i];
			}
			rowCount = key.length;

			String sql = " select Name, IsView, IsAdd, IsModified, IsDelete from UserOptions " +
					" where ParentGUID = '" + sqlText(parentGUID) + "' ";
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(sql);
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
					String k = c.getStr("Name");
					// Keys are compared one by one. A database row that matches no key is ignored,
					// and if the same Name occurs in several rows, the last one read wins.
					for (int i = 0; i < rowCount; i++) {
						if (k.equals(row[i].key)) {
							row[i].isView = c.getBool("IsView");
							row[i].isAdd = c.getBool("IsAdd");
							row[i].isModified = c.getBool("IsModified");
							row[i].isDelete = c.getBool("IsDelete");
						}
					}
				}
			} finally {
				if (c != null)
					c.close();
			}
		} catch (Exception e) {
			Global.addError("601", e);
		}
	}

	/**
	 * Inserts one UserOptions row per key. CardUsers has already deleted the old rows. In a
	 * View-only list the one box grants all four rights.
	 */
	public void saveDetails(String parentGUID) {
		try {
			String sql = " insert into UserOptions " +
					" (Number, GUID, ParentGUID, Name, LatinName, IsView, IsAdd, IsModified, IsDelete, ModifiedDate, UserGUID) " +
					" values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			// Numbers continue from the table's current maximum, one per inserted row: with a
			// maximum of 40 and three keys, the rows get 41, 42 and 43.
			int number = Global.getMaxNumber("UserOptions");
			ArbDbStatement insert = Global.con.compileStatement(sql);
			try {
				for (int i = 0; i < rowCount; i++) {
					// Null keys are skipped before the number is advanced, so they use up no
					// number.
					if (row[i].key == null)
						continue;
					number++;
					boolean isAdd = isFull ? row[i].isAdd : row[i].isView;
					boolean isModified = isFull ? row[i].isModified : row[i].isView;
					boolean isDelete = isFull ? row[i].isDelete : row[i].isView;
					// Parameters are bound in the order of the column list, indexes 1 to 11, so
					// adding a column means adding a bind at the same position.
					int index = 1;
					insert.bindInt(index, number);	index++;
					insert.bindGuid(index, Global.newGuid());	index++;
					insert.bindGuid(index, parentGUID);	index++;
					insert.bindStr(index, row[i].key);	index++;
					insert.bindStr(index, "");	index++;
					insert.bindBool(index, row[i].isView);	index++;
					insert.bindBool(index, isAdd);	index++;
					insert.bindBool(index, isModified);	index++;
					insert.bindBool(index, isDelete);	index++;
					// ModifiedDate is the time of saving, and UserGUID is the logged-in user, not
					// the user whose rights are stored under parentGUID.
					insert.bindDateTime(index, Global.getDateTimeNow());	index++;
					insert.bindGuid(index, Global.userGUID);
					insert.executeInsert();
				}
			} finally {
				// The statement is closed even when an insert throws; rows inserted before the
				// failure are not removed here.
				insert.close();
			}
		} catch (Exception e) {
			Global.addError("602", e);
		}
	}

	/**
	 * Doubles single quotes for a quoted SQL literal; for MySQL it also doubles backslashes.
	 */
	private static String sqlText(String value) {
		if (value == null)
			return "";
		String text = value.replace("'", "''");
		if (Global.con.typeSQL == ArbDbSQL.TypeSQL.MySQL)
			text = text.replace("\\", "\\\\");
		return text;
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
		try {
			LayoutView v;
			// Labels, listeners and the hidden boxes of a View-only list are set only when a view
			// is inflated and are kept when it is recycled, so only the per-row state below is
			// bound again each time.
			if (convertView == null) {
				LayoutInflater inflater = act.getLayoutInflater();
				convertView = inflater.inflate(R.layout.box_user_rights, null);
				v = new LayoutView();
				v.textName = (TextView) convertView.findViewById(R.id.textName);
				v.checkView = (CheckBox) convertView.findViewById(R.id.checkView);
				v.checkAdd = (CheckBox) convertView.findViewById(R.id.checkAdd);
				v.checkModified = (CheckBox) convertView.findViewById(R.id.checkModified);
				v.checkDelete = (CheckBox) convertView.findViewById(R.id.checkDelete);
				v.checkView.setText(Global.getLang(R.string.right_view));
				v.checkAdd.setText(Global.getLang(R.string.right_add));
				v.checkModified.setText(Global.getLang(R.string.right_modified));
				v.checkDelete.setText(Global.getLang(R.string.delete));
				v.checkView.setOnClickListener(new check_click());
				v.checkAdd.setOnClickListener(new check_click());
				v.checkModified.setOnClickListener(new check_click());
				v.checkDelete.setOnClickListener(new check_click());
				if (!isFull) {
					v.checkAdd.setVisibility(View.GONE);
					v.checkModified.setVisibility(View.GONE);
					v.checkDelete.setVisibility(View.GONE);
				}
				// The holder kept in the tag lets a recycled view skip the findViewById lookups.
				convertView.setTag(v);
			} else {
				v = (LayoutView) convertView.getTag();
			}

			// The box tags carry the row, read by check_click; the listener fires on clicks only.
			v.checkView.setTag(position);
			v.checkAdd.setTag(position);
			v.checkModified.setTag(position);
			v.checkDelete.setTag(position);
			v.textName.setText(row[position].name);
			v.checkView.setChecked(row[position].isView);
			v.checkAdd.setChecked(row[position].isAdd);
			v.checkModified.setChecked(row[position].isModified);
			v.checkDelete.setChecked(row[position].isDelete);
		} catch (Exception e) {
			Global.addError("603", e);
		}
		return convertView;
	}

	private class LayoutView {
		TextView textName;
		CheckBox checkView;
		CheckBox checkAdd;
		CheckBox checkModified;
		CheckBox checkDelete;
	}

	private class check_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				// The position comes from the tag set in getView, so a recycled box updates the
				// row it currently shows.
				int i = (Integer) v.getTag();
				boolean isChecked = ((CheckBox) v).isChecked();
				// The clicked box's id picks the flag. A CheckBox toggles its own state before
				// onClick runs, so isChecked is already the new value.
				if (v.getId() == R.id.checkView)
					row[i].isView = isChecked;
				else if (v.getId() == R.id.checkAdd)
					row[i].isAdd = isChecked;
				else if (v.getId() == R.id.checkModified)
					row[i].isModified = isChecked;
				else if (v.getId() == R.id.checkDelete)
					row[i].isDelete = isChecked;
				// The boxes are not under the card's change listeners, so the card is marked here.
				if (act instanceof ArbDbChangeActivity)
					((ArbDbChangeActivity) act).isChangeCard = true;
			} catch (Exception e) {
				Global.addError("604", e);
			}
		}
	}

}
