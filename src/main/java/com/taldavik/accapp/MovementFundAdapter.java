/*
 * Builds the cash-movement list for one account on one date and writes the edits back to the
 * database. The constructor runs three kinds of query in turn. It first finds the bonds that touch
 * the account on that date, with their item counts. It then reads the account's balance from all
 * earlier dates and each bond's items on other accounts, and finally appends rows held over from
 * the caller. The resulting row array and rowCount feed getView, the totals and saveDetails, while
 * deletion marks are toggled in the shared deleteDetailsRow array and applied by saveDetails to
 * whole bonds in one transaction.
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

public class MovementFundAdapter extends DetailsBondsAdapter
{
// ================================================================================================= //

	// Constructor //

	private MovementFund act;
  	/**
  	 * Date of the loaded bonds; saveDetails stamps it on every new bond it creates.
  	 */
  	private String dateBox;
  	/**
  	 * The account whose movements are listed; saveDetails writes it as the second item of each
  	 * bond and as contra of the first.
  	 */
  	private String accountGUID;

	public MovementFundAdapter (MovementFund a, ListView l, 
								DetailsBondsAdapter.TListBonds[] rowHold, int countHold,
								String accGUID, String d, boolean isStart) 
	{
	    try
	    {						
	    	// Only a fresh start clears the selection and deletion marks; a rebuild keeps them, so
	    	// rows marked earlier stay marked.
	    	if (isStart)
	    	{
		    	selectRow = -1;
		    	clearDeleteDetails();
	    	}
	    	accountGUID = accGUID;	   
	    	dateBox = d;	    	              		
			list = l;														// List
			act = a;														// Activity
						
			act1 = a;														// Activity
			rowColor = act.getResources().getColor (R.color.arb_db_back_grid);
			selectColor = act.getResources().getColor (R.color.arb_db_select_row);
			
			// Capacity is fixed at 1000 rows; an index past it throws, is logged as 004, and
			// this.rowCount keeps its previous value.
			row = new DetailsBondsAdapter.TListBonds [1000];
			
			TData [] data = new TData [1000];
			int rowData = -1;
			
			ArbDbCursor cLoad = null;
			String sql = "";
			
			// Load All Root
			try
			{
				rowData = -1;
				// Each result row is one bond of this account dated d, with Num counting that
				// bond's items on this account, ordered by bond number.
				sql = " select EntryBonds.GUID, count(*) as Num from EntryBonds " +
					  " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					  " where AccountGUID = '" + accGUID + "' and EntryBonds.Date = '" + d + "' " +
					  " group by EntryBonds.GUID " +
					  " order by EntryBonds.Number ";
				
				cLoad = Global.con.rawQuery (sql);
				cLoad.moveToFirst ();
		  		while (cLoad.isAfterLast () == false)
		  		{
		  			rowData++;
		  			data [rowData] = new TData ();
		  			data [rowData].guid = cLoad.getGuid (cLoad.getColumnIndex ("GUID"));		  			
		  			data [rowData].countAccount = cLoad.getInt (cLoad.getColumnIndex ("Num"));

		  			// countContra counts the bond's items on other accounts; together with
		  			// countAccount it decides below whether rows show the account name or the
		  			// mentioned label.
		  			String where = " AccountGUID <> '" + accGUID + "' and ParentGUID = '" + data [rowData].guid + "' ";
		  			data [rowData].countContra = Global.con.getCount ("EntryBondsItems", where);
					
					cLoad.moveToNext ();
		  		}
		  		// Stores a null after the last bond, because the loop that reads the contra items
		  		// stops on it.
		  		rowData++;
		  		data [rowData] = null;
			}
			finally
			{
				if (cLoad != null)
					cLoad.close ();
			}
			
			//
			int rowCount = -1;
			ArbDbCursor c = null;
						
			// Sum
			try
			{
				// Sums debit minus credit over all of this account's items dated before d, giving
				// the opening balance row.
				sql = " select sum(EntryBondsItems.Debit - EntryBondsItems.Credit) as Amount from EntryBonds " +													 
					  " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
					  " where AccountGUID = '" + accGUID + "' ";
				sql += " and EntryBonds.Date < '" + d + "' ";
				
				c = Global.con.rawQuery (sql);
				c.moveToFirst ();
		  		if (c.isAfterLast () == false)
		  		{
		  			double amount = c.getDouble(c.getColumnIndex ("Amount"));
					double credit = 0.0;
					double debit = 0.0;
					// A non-negative amount goes to credit as is, a negative one to debit with its
					// sign removed: debits 500 and credits 200 give amount 300 and credit 300,
					// while debits 200 and credits 500 give debit 300.
					if (amount >= 0.0)
						credit = amount ;
					else
						debit = amount * -1.0;
					
					rowCount++;
					row [rowCount] = new DetailsBondsAdapter.TListBonds ();
					// The opening-balance row is always number 1, so later rows, numbered rowCount
					// + 1, continue from 2; isModified false means it cannot be selected and shows
					// no remove icon.
					row [rowCount].Number = 1;
					row [rowCount].entryGUID = "00000000-0000-0000-0000-000000000000";
					row [rowCount].itemGUID = "00000000-0000-0000-0000-000000000000";
					row [rowCount].accGUID = "00000000-0000-0000-0000-000000000000";
					row [rowCount].accName = Global.getLang (R.string.previous_balance);
					row [rowCount].debit = debit;
					row [rowCount].credit = credit;
					row [rowCount].isModified = false;
		  		}
			}
			finally
			{
				if (c != null)
					c.close ();
			}
			
			for (int n = 0; data [n] != null; n++)
			{
				// Lists the items of bond n on accounts other than this one, so each row shows the
				// counter-account of a movement.
				sql = " select EntryBondsItems.GUID as GUID, " +		
					  " Accounts.GUID as AccGUID, " +
					  " Accounts." + Global.getFieldName () + " as Name, " +
					  " Debit, Credit, EntryBondsItems.Notes as Notes " +	
					  " from EntryBondsItems " +
					  " inner join Accounts on Accounts.GUID = AccountGUID " + 
					  " where AccountGUID <> '" + accGUID + "' and EntryBondsItems.ParentGUID = '" + data [n].guid + "' ";
				
				c = Global.con.rawQuery (sql);
				try
				{
					c.moveToFirst ();
			  		while (c.isAfterLast () == false)
			  		{
			  			rowCount++;
			  			row [rowCount] = new DetailsBondsAdapter.TListBonds ();
			  			row [rowCount].Number = rowCount + 1;
			  			row [rowCount].entryGUID = data [n].guid;
			  			row [rowCount].itemGUID = c.getGuid (c.getColumnIndex ("GUID"));		  			
			  			row [rowCount].accGUID = c.getGuid (c.getColumnIndex ("AccGUID"));
			  			row [rowCount].accName = c.getStr (c.getColumnIndex ("Name"));
			  			row [rowCount].debit = c.getDouble (c.getColumnIndex ("Debit"));
			  			row [rowCount].credit = c.getDouble (c.getColumnIndex ("Credit"));
			  			row [rowCount].notes = c.getStr (c.getColumnIndex ("Notes"));
			  			
			  			// An entry referred to by any bill is shown read-only.
			  			int countBill = Global.con.getCount ("Bills", "EntryGUID = '" + row [rowCount].entryGUID + "'");
			  			if (countBill > 0)
			  				row [rowCount].isModified = false;
			  			else
			  			{
			  				// Mentioned	 
			  				if (data [n].countAccount != 1  || data [n].countAccount != data [n].countContra)
			  				{
				  				// The name is replaced unless the bond has exactly one item on
				  				// this account and exactly one on other accounts, that is, a plain
				  				// two-sided bond.
				  				row [rowCount].accName = Global.getLang (R.string.mentioned);
				  				row [rowCount].isModified = false;	
			  				}
			  			}
	
			  			c.moveToNext ();
			  		}
				}
				finally
				{
					if (c != null)
						c.close ();
				}
			}
			
	  		// Held rows go after the loaded ones and are flagged isNew, so saveDetails inserts a
	  		// new bond for each of them.
	  		for (int n = 0; n < countHold; n++)
	  		{
	  			rowCount++;
	  			row [rowCount] = rowHold [n]; 
	  			row [rowCount].Number = rowCount + 1;
	  			row [rowCount].isNew = true;
	  		}
			
			// Turns the last index into a count: an opening row and three items use indexes 0 to 3
			// and give rowCount 4.
			rowCount++;
			
		    this.rowCount = rowCount;
		    Global.addMes ("rowCount: " + Integer.toString (this.rowCount));
	    }
	    catch (Exception ex) { Global.addError ("004", ex); }
	
	    // A first tap on another row selects it only when that row is editable; a tap on the row
	    // already selected opens it for editing.
	    l.setOnItemClickListener (new AdapterView.OnItemClickListener() 	
	    {
	        public void onItemClick (AdapterView<?> parent, View view, int position, long id) 
	        {
	        	if (selectRow != position)
	        	{
	        		if (row [position].isModified == true)
	        		{
	        			selectRow = position;
	        			refresh ();
	        		}
	        	}
	        	else
	        		editRow (position);
	        }
	    });
	}
// ================================================================================================= //

	// Set Select //

	public void setSelect (String guid)
	{
		String Id = guid;
		// Selects and scrolls to the first row with this item GUID; with no match the selection
		// stays as it was.
		for (int n = 0; n < rowCount; n++)
		{
			if (row [n].itemGUID.equals (Id))
			{
				selectRow = n;
				list.setSelection (n);
				
				break;
			}
		}
	}
// ================================================================================================= //

	// Save Details //
	
	public boolean saveDetails ()
	{
		try
		{			
			// One transaction, so a failed insert doesn't leave a bond whose old items are gone.
			Global.con.beginTransaction ();
			for (int n = 0; n < rowCount; n++)
			{
				// Delete
				if (isDeleteDetails (row [n].itemGUID) != -1)
				{
					// A marked row removes its whole bond, items first and then the bond, not just
					// the one item.
					String guid = row [n].entryGUID;
					
					// Bond Items
					String sqlBondDelete = " delete from EntryBondsItems where ParentGUID = '" + guid + "'";
					Global.con.execute (sqlBondDelete);
					
					// Bond
					sqlBondDelete = " delete from EntryBonds where GUID = '" + guid + "'";
					Global.con.execute (sqlBondDelete);
				}
				else
				{
					if (row [n].isNew == true || row [n].isChange == true)
					{
						// Entry of this row
						String guid = row [n].entryGUID;										
						
						// A new row gets a new bond numbered one above the current maximum and
						// dated dateBox; an edited row keeps its own entry GUID.
						if (row [n].isNew == true)
						{
							// Add New Bond
							guid = Global.newGuid ();
							int number = ArbDbGlobal.getMaxNumber ("EntryBonds", "") + 1;
							
							String sql = " insert into EntryBonds ";
							sql += " (Number, GUID, Date, Notes, ModifiedDate, UserGUID)";
							sql += " values ";
							sql += " (?, ?, ?, ?, ?, ?) ";
							
							ArbDbStatement insert = Global.con.compileStatement (sql);
							int i = 1;
							insert.bindInt (i++, number);						
							insert.bindGuid (i++, guid);
							insert.bindDate (i++, dateBox);										
							insert.bindStr (i++, "");
							insert.bindDateTime (i++, Global.getDateTimeNow ());								
							insert.bindGuid (i++, Global.userGUID);
					
							insert.executeInsert ();
						}
						
						// Delete Old Bonds Items
						String sqlBondDelete = " delete from EntryBondsItems where ParentGUID = '" + guid + "'";
						// All old items of the bond are removed before the pair is written, so a
						// saved row always ends with exactly two items.
						Global.con.execute (sqlBondDelete);	
						
						// Add New Bond Items
						String sqlInsert = " insert into EntryBondsItems ";
						sqlInsert += " (Number, GUID, AccountGUID, ContraAccGUID, Debit, Credit, Notes, ParentGUID, ModifiedDate, UserGUID)";
						sqlInsert += " values ";
						sqlInsert += " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";	
						
						ArbDbStatement insert = Global.con.compileStatement (sqlInsert);	
						// Item 1 is on the row's account with its own amounts and this account as
						// contra; item 2 mirrors it on this account with debit and credit swapped,
						// so a row with credit 100 gives item 1 credit 100 and item 2 debit 100.
						insert.bindInt (1, 1);
						insert.bindGuid (2, Global.newGuid ());
						insert.bindGuid (3, row [n].accGUID);
						insert.bindGuid (4, accountGUID);		
						insert.bindDouble (5, row [n].debit);							
						insert.bindDouble (6, row [n].credit);
						insert.bindStr (7, row [n].notes);													
						insert.bindGuid (8, guid);								
						insert.bindDateTime (9, Global.getDateTimeNow ());								
						insert.bindGuid (10, Global.userGUID);		
						
						insert.executeInsert ();
						
						insert = Global.con.compileStatement (sqlInsert);	
						insert.bindInt (1, 2);
						insert.bindGuid (2, Global.newGuid ());
						insert.bindGuid (3, accountGUID);
						insert.bindGuid (4, row [n].accGUID);
						insert.bindDouble (5, row [n].credit);							
						insert.bindDouble (6, row [n].debit);
						insert.bindStr (7, row [n].notes);													
						insert.bindGuid (8, guid);								
						insert.bindDateTime (9, Global.getDateTimeNow ());								
						insert.bindGuid (10, Global.userGUID);

						insert.executeInsert ();		
					}
				}
			}
			// Reached only when every row was written without an exception.
			Global.con.setTransactionSuccessful ();
			return true;
		}
 		catch (Exception ex)
		{ 
			// An exception stops the loop; on SQLite nothing of this save is written.
			Global.addError ("005", ex); 
			return false;
		}
		finally
		{
			Global.con.endTransaction ();
		}
	}
// ================================================================================================= //

	// Delete Details //
	
	public void  deleteDetails (String accGUID)
	{
	}
// ================================================================================================= //
	
	// Check Details //
	
	public boolean  checkDetails (String accGUID)
	{
		try
		{						
			// Returns false when any row not marked for deletion uses accGUID; if an exception is
			// logged the result is true.
			for (int n = 0; n < rowCount; n++)
			{
				if (isDeleteDetails (row [n].itemGUID) == -1)
					if (row [n].accGUID.equals (accGUID))
						return false;										
			}
		}
 		catch (Exception ex)
		{ 
			Global.addError ("013", ex);
		}		
		
		return true;
	}
// ================================================================================================= //

	// Return Values //

	public int getCountRow ()
	{
		return rowCount;
	}
	
	public double getTotalDebit ()
	{
		double sum = 0.0;
		try
		{									
			// Sums every row, including the opening balance and rows marked for deletion.
			for (int n = 0; n < rowCount; n++)
			{
				sum += row [n].debit;
			}
		}
		catch (Exception ex) { Global.addError ("006", ex); }
				
		return sum; 
	}
	
	public double getTotalCredit ()
	{
		double sum = 0.0;
		try
		{									
			for (int n = 0; n < rowCount; n++)
			{
				sum += row [n].credit;
			}
		}
		catch (Exception ex) { Global.addError ("012", ex); }
				
		return sum; 
	}
	
	public double getTotalRows ()
	{
		// Same count as getCountRow, returned as a double.
		return rowCount;
	}
// ================================================================================================= //

	public int getCount() 
	{
		return rowCount;
	}
	
	public Object getItem(int position) 
	{
		// The item is the position itself, boxed as an Integer.
		return position;
	}
	
	public long getItemId(int position) 
	{
		return position;
	} 
	
	public View getView(final int position, View rowView, ViewGroup parent) 
	{
		LayoutInflater inflater = act.getLayoutInflater();
		
	    LayoutView v ;
	    
		// Child views are inflated and cached only for a new row view; a recycled view brings its
		// LayoutView in its tag.
		if (rowView == null) 
		{
			v = new LayoutView ();
			rowView = inflater.inflate (R.layout.box_details_entry_bonds, null);

			v.textNumber = (TextView) rowView.findViewById (R.id.textNumber);
			Global.setSizeTextView (v.textNumber);
			v.textAccount = (TextView) rowView.findViewById (R.id.textAccount);
			Global.setSizeTextView (v.textAccount);
			v.textDebit = (TextView) rowView.findViewById (R.id.textDebit);
			Global.setSizeTextView (v.textDebit); 
			v.textCredit = (TextView) rowView.findViewById (R.id.textCredit);
			Global.setSizeTextView (v.textCredit);
			v.textNotes = (TextView) rowView.findViewById (R.id.textNotes);
			Global.setSizeTextView (v.textNotes);
			
			v.imageRemove = (ImageView) rowView.findViewById (R.id.imageRemove);
			v.linearRemove = (LinearLayout) rowView.findViewById (R.id.linearRemove);
			v.imageRemove.setVisibility (View.VISIBLE);
						
			rowView.setTag (v); 
		}
		else 
	    {
			v = (LayoutView) rowView.getTag ();
		}			

		if (row [position] != null)
		{		
			v.textNumber.setText (Integer.toString (row [position].Number));
			v.textAccount.setText (row [position].accName);
			v.textDebit.setText (ArbDbFormat.price (row [position].debit));
			v.textCredit.setText (ArbDbFormat.price (row [position].credit));
			v.textNotes.setText (row [position].notes);
			
	    	// Only editable rows get the remove handlers; others hide the icon and drop the
	    	// listener, since a recycled view may still carry one from an earlier row.
	    	if (row [position].isModified == true)
	    	{
	    		v.linearRemove.setTag (position);
				v.linearRemove.setOnClickListener (new remove_click());
				
	    		v.imageRemove.setTag (position);
				v.imageRemove.setOnClickListener (new remove_click());
				
	    		v.imageRemove.setVisibility (View.VISIBLE);				
	    	}
	    	else
	    	{
				v.imageRemove.setVisibility (View.GONE);
				v.linearRemove.setOnClickListener (null);
	    	}
		}
		else
		{				
			v.textNumber.setText ("");
			v.textAccount.setText ("");
			v.textDebit.setText ("");
			v.textCredit.setText ("");
			v.textNotes.setText ("");
			
    		v.linearRemove.setTag (position);
			v.linearRemove.setOnClickListener (new remove_click());
			
    		v.imageRemove.setTag (position);
			v.imageRemove.setOnClickListener (new remove_click());	
		}

		// Background priority: red for a row marked for deletion, then the selection colour, then
		// white and rowColor alternating by position.
		if (row [position] != null && isDeleteDetails (row [position].itemGUID) != -1)
		{
			v.setBackgroundColor (Color.RED);
		}
		else if (selectRow == position)
		{
			v.setBackgroundColor (selectColor);
		}
		else if (position % 2 == 0)
			v.setBackgroundColor (Color.WHITE);
		else
			v.setBackgroundColor (rowColor);
		
		// Read-only rows are drawn with grey text.
		if (row [position].isModified == false)
		{
			v.setTextColor (Color.rgb (115, 108, 104));
		}
		else
		{
			v.setTextColor (Color.BLACK);
		}
				
		return rowView;
	}
	
	/**
	 * Holds one list row's child views so that background and text colours can be set on all of
	 * them at once.
	 */
	private class LayoutView
	{
		TextView textNumber;
		TextView textAccount;
		TextView textDebit;
		TextView textCredit;
		TextView textNotes;
		
		ImageView imageRemove;		
		LinearLayout linearRemove;
		
		public void setBackgroundColor (int color)
		{
			linearRemove.setBackgroundColor (color);

			textNumber.setBackgroundColor (color);
			textAccount.setBackgroundColor (color);
			textDebit.setBackgroundColor (color);
			textCredit.setBackgroundColor (color);
			textNotes.setBackgroundColor (color);
		}
		
		public void setTextColor (int color)
		{
			textNumber.setTextColor (color);
			textAccount.setTextColor (color);
			textDebit.setTextColor (color);
			textCredit.setTextColor (color);
			textNotes.setTextColor (color);
		}
	}
	// Click //
	
	private class remove_click implements View.OnClickListener 
	{
		public void onClick(View v) 
		{
			// The tag is the position set in getView; rows with an empty item GUID are ignored,
			// and any other click toggles the row's deletion mark and redraws the list so its
			// colour changes.
			int pos = (Integer) v.getTag ();
			
			if (pos >= 0)					
				if (row [pos] != null)
					if (row [pos].itemGUID.equals ("") == false)
					{
						try
						{		
							// Mark row for deletion
							addDeleteDetails (row [pos].itemGUID);
							
							//
							refresh ();
						}
						catch (Exception ex) { Global.addError ("008", ex); }
					}
		}
	};
	
	// Refresh //
	
	public void refresh ()
	{	
		// Redrawing the list recolours the selected and marked rows.
		notifyDataSetChanged ();
	}
		
	public void clearDeleteDetails ()
	{
		// -1 means no marks; otherwise indexDeleteDetails is the last used slot of
		// deleteDetailsRow.
		indexDeleteDetails = -1;
	}
	
	public int isDeleteDetails (String guid)
	{
		// Linear search of the used slots; returns the slot holding guid or -1.
		for (int n = 0; n <= indexDeleteDetails; n++)
		{
			if (deleteDetailsRow [n].equals (guid) == true)
				return n;
		}
		
		return -1;
	}
	
	public void addDeleteDetails (String guid)
	{
		// Acts as a toggle. Unmarking moves the last mark into the freed slot and shrinks
		// indexDeleteDetails by one.
		int rowDeleteIndex = isDeleteDetails (guid);
		if (rowDeleteIndex != -1)
		{
			// For example, marks [A, B, C] with A unmarked become [C, B] and indexDeleteDetails
			// drops from 2 to 1.
			deleteDetailsRow [rowDeleteIndex] = deleteDetailsRow [indexDeleteDetails];
			indexDeleteDetails--;
		}
		else
		{
			indexDeleteDetails++;
			deleteDetailsRow [indexDeleteDetails] = guid;					
		}
	}
	
	private void editRow (int pos)
	{
		// Delegates to the no-argument editRow; the click listener calls this only when position
		// already equals selectRow.
		editRow ();
	}
 	
 	public void reloadTotal ()
 	{
 		act.reloadTotal ();
 	}
 	
 	/**
 	 * Per-bond counts gathered by the constructor: the bond's GUID, its items on this account and
 	 * its items on other accounts.
 	 */
 	public class TData
 	{
 		public String guid;
 		public int countAccount;
  		public int countContra;
 		
 		public TData ()
 		{
 			this.guid = "";
 			this.countAccount = 0;
 			this.countContra = 0;
 		}
 	}
}
