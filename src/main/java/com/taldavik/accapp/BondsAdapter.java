/*
 * Loads, shows, marks and saves the detail lines of one bond entry, kept in the EntryBondsItems
 * table. The constructor reads the stored lines of the entry, skipping lines on the bond's own
 * account, then appends the caller's unsaved rows, so row holds stored rows first and new rows
 * after them. Taps and remove clicks change selectRow and the deletion marks held in
 * deleteDetailsRow up to indexDeleteDetails, and totals, checks and saving all skip marked rows.
 * saveDetails deletes every stored line of the entry and writes them again from row, so whatever
 * row holds at that moment replaces the stored lines.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class BondsAdapter extends DetailsBondsAdapter {
	/**
	 * Detail table used by the load query, the deletes and the inserts in this class.
	 */
	private String tableName = "EntryBondsItems";
	/**
	 * Activity that supplies resources, header views, the layout inflater and the reloadTotal
	 * target; the same object is also stored in act1.
	 */
	private BondsGeneral act;
		
	public BondsAdapter(BondsGeneral actHold, ListView listHold, TListBonds[] rowHold, int rowCountHold, String entryGUID, String bondGUID, boolean isDebitHold, boolean isCreditHold, boolean isStart) {
		try {
			// With isStart false, selectRow and the deletion marks are left as they already are.
			if (isStart) {
				selectRow = -1;
				clearDeleteDetails();
			}
			isDebit = isDebitHold;
			isCredit = isCreditHold;
			
			list = listHold;
			act = actHold; act1 = actHold;
			rowColor = act.getResources().getColor(R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor(R.color.arb_db_select_row);
		
			String s, bondAccountGUID;

			// For any other bondGUID, the passed entryGUID is replaced by the bond's stored
			// EntryGUID, and the bond's AccountGUID is used to filter that account's lines out of
			// the query.
			if (bondGUID.equals("00000000-0000-0000-0000-000000000000")) bondAccountGUID = "00000000-0000-0000-0000-000000000000";
			else {
				entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
				bondAccountGUID = Global.con.getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");
			}
			
			// The inner join drops any line whose account has no Accounts row, and
			// Global.getFieldName() chooses which name column is read.
			s = " select it.Number as Number, it.GUID as GUID, it.AccountGUID as AccountGUID, Accounts.Code as AccountCode, Accounts." + Global.getFieldName() + " as AccountName," +
					" it.Debit as Debit, it.Credit as Credit, it.Notes as Notes" +
					" from " + tableName + " as it " +
					" inner join Accounts on Accounts.GUID = AccountGUID " +
					" where it.ParentGUID = '" + entryGUID + "' and it.AccountGUID <> '" + bondAccountGUID + "' order by it.Number ";
	
			ArbDbCursor c = null;
			try {
				c = Global.con.rawQuery(s);
				// Example: 3 stored lines and rowCountHold 2 give rowCount 5, with slots 0 to 2
				// from the query and slots 3 to 4 from rowHold.
				rowCount = c.getCountRow() + rowCountHold;
				row = new TListBonds[rowCount];
	
				int ii = -1;
				c.moveToFirst();
				while (!c.isAfterLast()) {
					ii++;
					row[ii] = new TListBonds();
	
					// Number is set from the slot position, so stored numbering gaps close up, for
					// example stored numbers 1, 4 and 7 become 1, 2 and 3.
					row[ii].Number = ii +1;
					row[ii].guid = c.getGuid("GUID");
					row[ii].accGUID = c.getGuid("AccountGUID");
					
					if (Setting.isShowCode) row[ii].accName = c.getStr("AccountCode") + "- " + c.getStr("AccountName");
					else row[ii].accName = c.getStr("AccountName");
				
					row[ii].debit = c.getDouble("Debit");
					row[ii].credit = c.getDouble("Credit");
					row[ii].notes = c.getStr("Notes");
					
					c.moveToNext();
					
				}
				for (int j = 0; j < rowCountHold; j++) {
					ii++;
					// The rowHold objects are placed in row as they are, so their Number and isNew
					// are changed on the caller's objects too.
					row[ii] = rowHold[j];
					row[ii].Number = ii +1;
					row[ii].isNew = true;
				}
			}
			finally {
				// The cursor is closed even when reading a row throws.
				if (c != null) c.close();
			}
			
			// Hides the activity's header columns; getView hides the matching column in each row.
			if (!isDebit) {
				View layoutDebit = act.findViewById(R.id.layoutDebit);
				layoutDebit.setVisibility(View.GONE);
			}
			
			if (!isCredit) {
				View layoutCredit = act.findViewById(R.id.layoutCredit);
				layoutCredit.setVisibility(View.GONE);
			}
		}
		catch (Exception e) { Global.addError("004", e); }  

		// The listener is attached after the catch, so it is set even if loading failed. The first
		// tap on a row selects it and redraws; a tap on the row that is already selected opens it
		// for editing.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectRow != position) {
					selectRow = position;
					refresh();
				}
				else editRow(position);
			}
		});        
	}
	
	/**
	 * Selects and scrolls to the first row whose guid matches; with no match nothing changes. It
	 * does not call refresh itself.
	 */
	public void setSelect(String guid) {
		for (int i=0 ; i < rowCount ; i++) {
			if (row[i].guid.equals(guid)) {
				selectRow = i;
				list.setSelection(i);
				break;
			}			
		}	
	}
		
	public void saveDetails(String entryGUID, String bondGUID, String sDate) {
		// A failure at any step is logged under code 005 and the remaining steps are skipped; this
		// method does not undo steps that already ran.
		try {
			String bondAccountGUID = "00000000-0000-0000-0000-000000000000", s;
			int number;
			ArbDbStatement stmt;
			
			if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
				entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
				bondAccountGUID = Global.con.getValueGuid("Bonds", "AccountGUID", "GUID = '" + bondGUID + "'");

				// If the bond's EntryGUID points to no EntryBonds row, a new header is made with a
				// fresh GUID and the next number (max 41 gives 42), and the bond is relinked to
				// it. The lines written below then use the new GUID.
				if (Global.con.getCount("EntryBonds", "GUID = '" + entryGUID + "'") == 0) {
					number = ArbDbGlobal.getMaxNumber("EntryBonds") + 1;
					
					entryGUID = Global.newGuid();
					
					s = " insert into EntryBonds " +
							" (Number, GUID, Date, Notes, ModifiedDate, UserGUID) ";
					s = s + " values ";
					s = s + " (?, ?, ?, ?, ?, ?) ";							
					
					stmt = Global.con.compileStatement(s);
					int i = 1;
					stmt.bindInt(i, number); i++;
					stmt.bindGuid(i, entryGUID); i++;
					stmt.bindDate(i, sDate); i++;
					stmt.bindStr(i, ""); i++;
					stmt.bindDateTime(i, Global.getDateTimeNow()); i++;
					stmt.bindGuid(i, Global.userGUID); i++;
					
					stmt.executeInsert();
					
					s = " update Bonds set " +
							" EntryGUID = ? ";
					s = s + " where GUID = ?";
					
					stmt = Global.con.compileStatement(s);
					i = 1;
					stmt.bindGuid(i, entryGUID); i++;
					stmt.bindGuid(i, bondGUID); i++;
					
					stmt.executeUpdate();
				}
				else {
					// An existing header gets the new date, its notes set to an empty string, and
					// a fresh modified time and user.
					s = " update EntryBonds set " +
							" Date = ?, " +
							" Notes = ?, " +
							" ModifiedDate = ?, " +
							" UserGUID = ? " +
							" where GUID = ? ";
					stmt = Global.con.compileStatement(s);
					int i = 1;
					stmt.bindDate(i, sDate); i++;
					stmt.bindStr(i, ""); i++;
					stmt.bindDateTime(i, Global.getDateTimeNow()); i++;
					stmt.bindGuid(i, Global.userGUID); i++;
					stmt.bindGuid(i, entryGUID); i++;
					
					stmt.executeUpdate();
				}
			}
			
			// Every stored line of the entry is removed first and each kept row is inserted again
			// with a new GUID, so line GUIDs change on every save.
			s = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";		
			Global.con.execute(s);
			
			s = " insert into " + tableName + " " +
					" (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)" +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
			
			// number counts only inserted lines, so marked rows leave no gaps: rows A, B, C with B
			// marked are written as 1 and 2.
			number = 0;
			for (int i = 0 ; i < rowCount ; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					number++;
					
					int j = 1;
					stmt = Global.con.compileStatement(s);
					stmt.bindInt(j, number); j++;
					stmt.bindGuid(j, Global.newGuid()); j++;
					stmt.bindGuid(j, row[i].accGUID); j++;
					
					// rowCount here also counts rows marked for deletion. With exactly two rows,
					// both kept, each row takes the other's account as its contra account.
					if (bondGUID.equals("00000000-0000-0000-0000-000000000000") && rowCount == 2 && getTotalRows() == 2) {
						if (i == 0) stmt.bindGuid(j, row[1].accGUID); 
						else stmt.bindGuid(j, row[0].accGUID);						
					}
					else stmt.bindGuid(j, bondAccountGUID); 
					j++;
					
					stmt.bindDouble(j, row[i].debit); j++;
					stmt.bindDouble(j, row[i].credit); j++;
					stmt.bindStr(j, row[i].notes); j++;
					stmt.bindGuid(j, entryGUID); j++;
					stmt.bindDateTime(j, Global.getDateTimeNow()); j++;
					stmt.bindGuid(j, Global.userGUID); j++;
					
					stmt.executeInsert();		
					
					if (!bondGUID.equals("00000000-0000-0000-0000-000000000000")) {
						number++;
						
						j=1;					
						stmt = Global.con.compileStatement(s);
						stmt.bindInt(j, number); j++;
						stmt.bindGuid(j, Global.newGuid()); j++;
						stmt.bindGuid(j, bondAccountGUID); j++;
						stmt.bindGuid(j, row[i].accGUID); j++;
						stmt.bindDouble(j, row[i].credit); j++;
						stmt.bindDouble(j, row[i].debit); j++;
						stmt.bindStr(j, row[i].notes); j++;
						stmt.bindGuid(j, entryGUID); j++;
						stmt.bindDateTime(j, Global.getDateTimeNow()); j++;
						stmt.bindGuid(j, Global.userGUID); j++;
						
						stmt.executeInsert();		
					}
				}
			}
		}
		catch (Exception e) { Global.addError("005", e); }
	}
	
	/**
	 * Removes the lines and then the EntryBonds header of the bond's entry; the Bonds row itself
	 * is left unchanged here.
	 */
	public void deleteDetails(String bondGUID) {
		try {
			String entryGUID = Global.con.getValueGuid("Bonds", "EntryGUID", "GUID = '" + bondGUID + "'");
			String s = "delete from " + tableName + " where ParentGUID = '" + entryGUID + "'";		
			Global.con.execute(s);
			
			s = "delete from EntryBonds where GUID = '" + entryGUID + "'";		
			Global.con.execute(s);
		}
		catch (Exception e) { Global.addError("530", e); }
	}
	
	/**
	 * Returns false when a kept row already uses accGUID, and true otherwise. Rows marked for
	 * deletion are ignored, so their accounts count as free.
	 */
	public boolean checkDetails(String accGUID) {
		try {
			for (int i = 0 ; i < rowCount ; i++) {
				if (isDeleteDetails(row[i].guid) == -1) {
					if (row[i].accGUID.equals(accGUID)) return false;
				}
			}
		}
		catch (Exception e) { Global.addError("013", e); }
		return true;
	}
	
	/**
	 * Counts every slot, marked rows included; getTotalRows counts only the kept ones.
	 */
	public int getCountRow() { return rowCount; }
	
	/**
	 * Sums the debit of kept rows; if a row throws, the error is logged and the partial sum is
	 * returned.
	 */
	public double getTotalDebit() {
		double dSum = 0;
		try {
			for (int i = 0 ; i < rowCount ; i++) {
				if (isDeleteDetails(row[i].guid) == -1) dSum = dSum + row[i].debit;
			}
		}
		catch (Exception e) { Global.addError("006", e); }
		return dSum;
	}
	
	public double getTotalCredit() {
		double dSum = 0;
		try {
			for (int i = 0 ; i < rowCount ; i++) {
				if (isDeleteDetails(row[i].guid) == -1) dSum = dSum + row[i].credit;
			}
		}
		catch (Exception e) { Global.addError("012", e); }
		return dSum;
	}
	
	/**
	 * Counts kept rows as a double; saveDetails compares this value with 2 to choose the contra
	 * accounts.
	 */
	public double getTotalRows() {
		double dSum = 0;
		try {
			for (int i = 0 ; i < rowCount ; i++) {
				if (isDeleteDetails(row[i].guid) == -1) dSum++;
			}
		}
		catch (Exception e) { Global.addError("506", e); }
		return dSum;
	}

	/**
	 * Includes null slots and marked rows, which getView draws blank or red.
	 */
	@Override
	public int getCount() {
		return rowCount;
	}

	/**
	 * Returns the position itself rather than the row object.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {					
			LayoutInflater inflater = act.getLayoutInflater();					
			LayoutView res;

			// Column hiding runs only when a view is inflated, so a recycled view keeps the
			// visibility it had when it was made.
			if (convertView == null) {
				res = new LayoutView();
				convertView = inflater.inflate(R.layout.box_details_entry_bonds, null);
				
				res.textNumber =(TextView)convertView.findViewById(R.id.textNumber);
				Global.setSizeTextView(res.textNumber);
				res.textAccount =(TextView)convertView.findViewById(R.id.textAccount);
				Global.setSizeTextView(res.textAccount);
				res.textDebit =(TextView)convertView.findViewById(R.id.textDebit);
				Global.setSizeTextView(res.textDebit);
				res.textCredit =(TextView)convertView.findViewById(R.id.textCredit);
				Global.setSizeTextView(res.textCredit);
				res.textNotes =(TextView)convertView.findViewById(R.id.textNotes);
				Global.setSizeTextView(res.textNotes);
				
				res.imageRemove =(ImageView)convertView.findViewById(R.id.imageRemove);
				res.linearRemove =(LinearLayout)convertView.findViewById(R.id.linearRemove);
				res.imageRemove.setVisibility(View.VISIBLE);
				
				if (!isDebit) {
					View layoutDebit = convertView.findViewById(R.id.layoutDebit);
					layoutDebit.setVisibility(View.GONE);
				}
				
				if (!isCredit) {
					View layoutCredit = convertView.findViewById(R.id.layoutCredit);
					layoutCredit.setVisibility(View.GONE);
				}
				
				convertView.setTag(res);
			}
			else res = (LayoutView)convertView.getTag();

			// A null slot is drawn blank but still gets remove listeners; remove_click ignores
			// clicks on it.
			if (row[position] != null) {
				res.textNumber.setText(Integer.toString(row[position].Number));
				res.textAccount.setText(row[position].accName);
				// Unsaved rows are formatted with priceNone and stored rows with price.
				if (row[position].isNew) {
					res.textDebit.setText(ArbDbFormat.priceNone(row[position].debit));
					res.textCredit.setText(ArbDbFormat.priceNone(row[position].credit));
				} else {
					res.textDebit.setText(ArbDbFormat.price(row[position].debit));
					res.textCredit.setText(ArbDbFormat.price(row[position].credit));
				}
				res.textNotes.setText(row[position].notes);
				
				// The position is kept in the tag so that remove_click can find the row; a new
				// listener object is set on every bind.
				res.linearRemove.setTag(Integer.valueOf(position));
				res.linearRemove.setOnClickListener(new remove_click());
				
				res.imageRemove.setTag(Integer.valueOf(position)); 
				res.imageRemove.setOnClickListener(new remove_click());
			}
			else {
				res.textNumber.setText("");
				res.textAccount.setText("");
				res.textDebit.setText("");
				res.textCredit.setText("");
				res.textNotes.setText("");
				res.linearRemove.setTag(Integer.valueOf(position));
				res.linearRemove.setOnClickListener(new remove_click());
				res.imageRemove.setTag(Integer.valueOf(position)); 
				res.imageRemove.setOnClickListener(new remove_click());
			}
		
			// Color order is red for a marked row, then the selection color, then stripes:
			// position 4 gets white and position 5 gets rowColor.
			if (row[position] != null && isDeleteDetails(row[position].guid) != -1) res.setBackgroundColor(Color.RED);
			else if (selectRow == position) res.setBackgroundColor(selectColor);
			else if (position % 2 ==0 ) res.setBackgroundColor(Color.WHITE);
			else res.setBackgroundColor(rowColor);
			
			res.setTextColor(Color.BLACK);
		}
		catch (Exception e) { Global.addError("531", e); }
		return convertView; 
	}
			
	/**
	 * Only the count is reset; old array entries stay but are never read, because searches stop at
	 * indexDeleteDetails.
	 */
	public void clearDeleteDetails() { indexDeleteDetails = -1; }
	
	/**
	 * Searches only slots 0 through indexDeleteDetails and returns the matching slot or -1; any
	 * exception is logged and also gives -1.
	 */
	public int isDeleteDetails(String guid) {
		try {
			for (int i = 0 ; i <= indexDeleteDetails ; i++) if (deleteDetailsRow[i].equals(guid)) return i;
		}
		catch (Exception e) { Global.addError("533", e); }
		return -1;
	} 

	/**
	 * Marking works as a toggle. A guid that is already marked is unmarked by moving the last mark
	 * into its slot, which frees the last slot. Writing past the array's capacity is caught and
	 * logged.
	 */
	public void addDeleteDetails(String guid) {
		try {
			int i = isDeleteDetails(guid);
			// Example: marks [a, b, c] with a unmarked become [c, b], so the order of marks is not
			// kept.
			if (i != -1) { deleteDetailsRow[i] = deleteDetailsRow[indexDeleteDetails]; indexDeleteDetails--; }
			else {
				indexDeleteDetails += 1;
				deleteDetailsRow[indexDeleteDetails] = guid;
			}
		}
		catch (Exception e) { Global.addError("534", e); }
	}

	/**
	 * Delegates to the parent's editRow() and logs a failure under code 535.
	 */
	private void editRow(int position) {
		try {
			editRow();
		}
		catch (Exception e) { Global.addError("535", e); }
	}
	
    /**
     * Forwards to the activity so the totals it shows follow the current marks.
     */
    @Override
    public void reloadTotal() {
    	act.reloadTotal();
	}
    
	/**
	 * Toggles the deletion mark of the clicked row, then redraws the list and the totals. Negative
	 * positions, null slots and rows whose guid is an empty string are ignored.
	 */
	private class remove_click implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {				
				int position = (Integer)v.getTag();
				if (position >= 0 && row[position] != null && !row[position].guid.equals("")) {
					try {						
						addDeleteDetails(row[position].guid);
						
						refresh();
						reloadTotal();
					}
					catch (Exception e) { Global.addError("008", e); }
				}				
			}
			catch (Exception e) { Global.addError("532", e); }
		}        
	}

	/**
	 * View holder kept in each row view's tag, so the views are looked up only once per inflated
	 * row.
	 */
	private class LayoutView {
		TextView textNumber, textAccount, textDebit, textCredit, textNotes;
		ImageView imageRemove;
		LinearLayout linearRemove;
		
        /**
         * Colors the remove area along with the five text fields, so the whole row shows the same
         * background.
         */
        public void setBackgroundColor(int color) {
        	linearRemove.setBackgroundColor(color);
        	textNumber.setBackgroundColor(color);
        	textAccount.setBackgroundColor(color);
        	textDebit.setBackgroundColor(color);
        	textCredit.setBackgroundColor(color);
        	textNotes.setBackgroundColor(color);
	    }

        public void setTextColor(int color) {
        	textNumber.setTextColor(color);
        	textAccount.setTextColor(color);
        	textDebit.setTextColor(color);
        	textCredit.setTextColor(color);
        	textNotes.setTextColor(color);
	    }
    }

}
