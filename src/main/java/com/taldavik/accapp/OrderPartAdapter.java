/*
 * Shows saved orders as a grid inside a list, with columnCount order boxes on each list row, and
 * lets the user open or delete an order. reload queries Orders left-joined to Tables into the row
 * array and pads it with nulls so the last list row is full, and getCount reports list rows, not
 * orders. getView builds or reuses a RowAds holder, creates one BoxAds per column through
 * getBoxAds, and fills each box with setBoxInfo, which blanks null slots. Tapping a box sets
 * indexSelect and redraws. The details button opens a dialog whose OK button deletes the order and
 * its items, then calls reload again.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class OrderPartAdapter extends BaseAdapter {
	
    /**
     * Background used for every part of an empty padding box.
     */
    public int colorDefault = 0xFFEEEEEE;
    /**
     * Flat index into row of the highlighted box, where -1 means none; setBoxInfo compares it with
     * each box's pos.
     */
    public int indexSelect = -1;
    /**
     * Orders in query order, followed by null entries that pad the final list row; the index is
     * list position * columnCount + column.
     */
    public Row[] row;
    /**
     * Holds the array length while reload runs and the number of list rows afterwards, which
     * getCount returns.
     */
    public int rowCount = 0;
    /**
     * Boxes per list row; getView has holder slots and layout ids for at most ten.
     */
    public int columnCount = 3;
	public ArbDbStyleActivity act;
	private Dialog dialogDetails;
	/**
	 * Highlight colour, read again from Global on each reload.
	 */
	public int selectColor = 0;
	public int imageID = 0;
	/**
	 * Layout inflated once for each box by getBoxAds.
	 */
	public int rowID = R.layout.row_order;
	/**
	 * Container layout inflated once for each list row, holding up to ten box slots.
	 */
	public int boxID = R.layout.arb_box_db;
	public boolean isBackground = false;
	
    /**
     * columnCount is clamped to at least one before reload, because reload divides by it.
     */
    public OrderPartAdapter(ArbDbStyleActivity activity, String filePath) {
        if (columnCount <= 0) columnCount = 1;
        indexSelect = -1;
        act = activity;
        reload();
    }
    
    /**
     * Rebuilds row and rowCount from the database but does not redraw; callers call
     * notifyDataSetChanged afterwards, as the delete handler does.
     */
    public void reload() {
    	// Index of the last filled entry; it starts at -1, so after the loop i + 1 is the number
    	// of orders read.
    	int i = -1;
    	try {
		    // Global.getFieldName picks the table-name column, and Coalesce turns an order with no
		    // table into an empty string; with no ORDER BY, boxes appear in whatever order the
		    // database returns.
		    String sql = " select " + 
		    		 "Orders.GUID, Orders.Number, Orders.NumberDay, Orders.Date, " +
		    		 "Orders.DateTime, Coalesce(Tables." + Global.getFieldName() + ", '') as TableName, Orders.Notes " +
			         "from Orders " + 
	    		 	 "left join Tables on Tables.GUID = TableGUID ";
		    
			selectColor = Global.getRowSelectColor();
			ArbDbCursor c = null;
		
			try {
		        c = Global.con.rawQuery(sql);
		        // Making the array columnCount entries larger than the result leaves room for the
		        // null padding added below, which is always fewer than columnCount entries.
		        rowCount = c.getCountRow() + columnCount;
		        row = new Row[rowCount];
		        c.moveToFirst();
		        while (!c.isAfterLast()) {
		        	i++;
		        	row[i] = new Row();
		        	row[i].guid = c.getGuid(c.getColumnIndex("GUID"));
		        	row[i].number = c.getInt(c.getColumnIndex("Number"));
		        	row[i].numberDay = c.getInt(c.getColumnIndex("NumberDay"));
		        	String date = c.getDate(c.getColumnIndex("Date"));
		        	// Takes characters 0 to 9 as the date and 11 to 15 as the time. A shorter
		        	// string from getDate throws, and the outer catch then empties the list.
		        	row[i].date = date.substring(0, 10);
		        	row[i].time = date.substring(11, 16);
		        	row[i].table = c.getStr(c.getColumnIndex("TableName"));
		        	row[i].notes = c.getStr(c.getColumnIndex("Notes"));
		            c.moveToNext();
		        }
			}
			finally {
		    	// Runs whether the loop finishes or a row throws, so the cursor is released before
		    	// the outer catch logs.
		    	if (c != null) c.close();
		    }
	    } catch (Exception ex) {
	    	// On any failure getCount becomes 0, so getView never indexes the partly built array;
	    	// the return also skips the floor of one list row at the end.
	    	Global.addError("496", ex);
	    	rowCount = 0;
	    	return;
	    }
    	
    	try {
            // Ceiling division of the order count by columnCount. Example: 7 orders with 3 columns
            // makes i 7, 7 / 3 gives 2, 2 * 3 < 7 raises it to 3, and the loop nulls indices 7 and
            // 8, giving 9 slots in an array of length 10.
            i++;
            rowCount = (int)(i / columnCount);
            if ((rowCount * columnCount) < i) rowCount++;
            for (; (rowCount * columnCount) > i; i++) {
                row[i] = null;
            }
        }
        catch (Exception ex) {
        	Global.addError("0027", ex);
        }

    	// With no orders the count comes out as 0; forcing 1 shows a single list row of blank
    	// boxes, whose indices 0 to columnCount - 1 fit the array of length columnCount.
    	if (rowCount < 1) rowCount = 1;
   }

    @Override
    public int getCount(){
        return rowCount;
    }

    @Override
    public Object getItem(int position){
        // Returns the list position itself, not an order; the orders for list position p start at
        // row[p * columnCount].
        return position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    
    /**
     * Builds a detached box from rowID; linearBorder and linearIn stay unset because they belong
     * to the container, and getView fills them in.
     */
    public BoxAds getBoxAds() {
    	BoxAds box = new BoxAds();
		LayoutInflater in = act.getLayoutInflater();
    	View convertView = in.inflate(rowID, null);
        box.linearLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout);
        box.textNumber = (TextView)convertView.findViewById(R.id.textNumber);
        box.textNumberDay = (TextView)convertView.findViewById(R.id.textNumberDay);
        box.textDate = (TextView)convertView.findViewById(R.id.textDate);
        box.textTime = (TextView)convertView.findViewById(R.id.textTime);
        box.textTable = (TextView)convertView.findViewById(R.id.textTable);
        box.textNotes = (TextView)convertView.findViewById(R.id.textNotes);
        box.butDetails = (Button)convertView.findViewById(R.id.butDetails);
		Global.setSizeTextView(box.textNumber);
		Global.setSizeTextView(box.textNumberDay);
		Global.setSizeTextView(box.textDate);
		Global.setSizeTextView(box.textTime);
		Global.setSizeTextView(box.textTable);
		Global.setSizeTextView(box.textNotes);
    	return box;
    } 
    
    /**
     * Fills one box from r, or blanks it when r is null; pos is the flat index into row and
     * becomes the tag the click handlers read back. Exceptions are logged under "067" and leave
     * the box partly updated.
     */
    public void setBoxInfo(BoxAds box, Row r, int pos) {
    	try {
        	if (r != null) {
               	box.textNumber.setText(Global.getLang(R.string.bill_number) + ": " + Integer.toString(r.number));
            	box.textNumberDay.setText(Global.getLang(R.string.no_daily) + ": " + Integer.toString(r.numberDay));
            	box.textDate.setText(Global.getLang(R.string.date) + ": " + r.date);
            	box.textTime.setText(Global.getLang(R.string.time) + ": " + r.time);
            	box.textTable.setText(Global.getLang(R.string.table) + ": " + r.table);
            	box.textNotes.setText(Global.getLang(R.string.notes) + ": " + r.notes);
            	box.butDetails.setText(Global.getLang(R.string.details));
            	// Both tags are cast back to Integer by the click listeners, so they must stay
            	// boxed int values.
            	box.butDetails.setTag(pos);
            	box.butDetails.setOnClickListener(new details_clicker());
	            box.linearLayout.setTag(pos);
	            box.linearLayout.setOnClickListener(new box_click());
	            box.linearLayout.setBackgroundResource(R.drawable.arb_db_but_more);
	        	// A selected box gets selectColor on its layouts and texts, while the details
	        	// button keeps whatever background it already had.
	        	if (indexSelect == pos) {
	               	box.linearLayout.setBackgroundColor(selectColor);
	               	box.linearIn.setBackgroundColor(selectColor);
	               	box.textNumber.setBackgroundColor(selectColor);
	            	box.textNumberDay.setBackgroundColor(selectColor);
	            	box.textDate.setBackgroundColor(selectColor);
	            	box.textTime.setBackgroundColor(selectColor);
	            	box.textTable.setBackgroundColor(selectColor); 
	            	box.textNotes.setBackgroundColor(selectColor); 
	        	}
	        	else {
	               	box.linearLayout.setBackgroundColor(Color.WHITE);
	               	box.linearIn.setBackgroundColor(Color.WHITE);
	               	box.textNumber.setBackgroundColor(Color.WHITE);
	            	box.textNumberDay.setBackgroundColor(Color.WHITE);
	            	box.textDate.setBackgroundColor(Color.WHITE);
	            	box.textTime.setBackgroundColor(Color.WHITE);
	            	box.textTable.setBackgroundColor(Color.WHITE); 
	            	box.textNotes.setBackgroundColor(Color.WHITE); 
	            	// The details button drawable follows the app style: 1 gives blue, 2 gives
	            	// green, and any other value gives the default.
	            	if (Setting.styleIndex == 1) box.butDetails.setBackgroundResource(R.drawable.arb_db_button_blue); 
	            	else if (Setting.styleIndex == 2) box.butDetails.setBackgroundResource(R.drawable.arb_db_button_green); 
	            	else  box.butDetails.setBackgroundResource(R.drawable.arb_db_button); 
	        	}
	        } else {
            	box.textNumber.setText("");
            	box.textNumberDay.setText("");
            	box.textDate.setText("");
            	box.textTime.setText("");
            	box.textTable.setText("");
            	box.textNotes.setText("");
            	box.butDetails.setText("");
            	// Removing the listener stops a recycled button from opening details for an order
            	// no longer shown in that box.
            	box.butDetails.setOnClickListener(null);
            	box.textNumber.setBackgroundColor(colorDefault);
            	box.textNumberDay.setBackgroundColor(colorDefault);
            	box.textDate.setBackgroundColor(colorDefault);
            	box.textTime.setBackgroundColor(colorDefault);
            	box.textTable.setBackgroundColor(colorDefault);
            	box.textNotes.setBackgroundColor(colorDefault);
            	box.butDetails.setBackgroundColor(colorDefault);
	            // Tag -1 makes box_click do nothing, since setBox rejects negative positions.
	            box.linearLayout.setTag(-1);
	            box.linearLayout.setOnClickListener(new box_click());
	            box.linearLayout.setBackgroundColor(colorDefault);
	            box.linearBorder.setBackgroundColor(colorDefault);
	            box.linearIn.setBackgroundColor(colorDefault);
	        } 	        
    	} catch (Exception ex) {
    		Global.addError("067", ex);
    	}
    }    

    /**
     * Highlights the box at pos and redraws. Positions outside the array are ignored, including
     * the -1 of blank boxes, and so are any exceptions.
     */
    private void setBox(int pos) {
        try {
            if (pos < 0 || pos >= row.length) return;
            indexSelect = pos;
            OrderPartAdapter.this.notifyDataSetChanged();
        }
        catch (Exception ex) {
        }
    }

    /**
     * View holder stored as the container's tag. Only the first columnCount slots are filled; the
     * rest stay null and are never read, because getView checks columnCount in the same way when
     * filling.
     */
    private class RowAds {
    	BoxAds ads1;
    	BoxAds ads2;
    	BoxAds ads3;
    	BoxAds ads4;
    	BoxAds ads5;
    	BoxAds ads6;
    	BoxAds ads7;
    	BoxAds ads8;
    	BoxAds ads9;
    	BoxAds ads10;
    }

    /**
     * Views of one box; getBoxAds fills the texts, the button and linearLayout, and getView fills
     * the container's linearBorder and linearIn.
     */
    public class BoxAds {
        public LinearLayout linearIn;
        public LinearLayout linearBorder;
        public Button butDetails;
        public LinearLayout linearLayout;
        public TextView textNotes;
        public TextView textTable;
        public TextView textTime;
        public TextView textDate;
        public TextView textNumberDay;
        public TextView textNumber;
    }

    public class box_click implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The tag comes from setBoxInfo and is either the flat row index or -1 for a blank
            // box.
            int pos = (Integer)v.getTag();
            setBox(pos);
        }
    }

    public class details_clicker implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the dialog first, then highlights the box and redraws the list behind it.
            int pos = (Integer)v.getTag();
            showDetails(pos);
            indexSelect = pos;
            OrderPartAdapter.this.notifyDataSetChanged();
            Setting.incBill();
        }
    }
    
	/**
	 * Display values of one order; reload has already cut the date and time into text.
	 */
	public static class Row {
	    public String guid;
		public int number = 0;
		public int numberDay = 0;
		public String date = "";
		public String time = "";
		public String table = "";
		public String notes = "";
	}

    /**
     * Makes a new container only when the list passes no view to recycle. A recycled view keeps
     * the holder built for the columnCount in force when it was made, so its slots match only
     * while columnCount is unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater in = act.getLayoutInflater();
	    RowAds v;
    
	    if (convertView == null) {
	        v = new RowAds();
        	convertView = in.inflate(boxID, null);
        	v.ads1 = getBoxAds();
            v.ads1.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout1);
            v.ads1.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn1);
            // Puts the box into the slot's inner layout; the slots for columns 2 to 10 are made
            // visible only when that column is used.
            v.ads1.linearIn.addView(v.ads1.linearLayout);
	        if (columnCount >= 2) {
	        	v.ads2 = getBoxAds();
	            v.ads2.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout2);
	            v.ads2.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn2);
	            v.ads2.linearIn.addView(v.ads2.linearLayout);
	            convertView.findViewById(R.id.linearLayout2).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 3) {
	        	v.ads3 = getBoxAds();
	            v.ads3.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout3);
	            v.ads3.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn3);
	            v.ads3.linearIn.addView(v.ads3.linearLayout);
	            convertView.findViewById(R.id.linearLayout3).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 4) {
	        	v.ads4 = getBoxAds();
	            v.ads4.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout4);
	            v.ads4.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn4);
	            v.ads4.linearIn.addView(v.ads4.linearLayout);
	            convertView.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 5) {
	        	v.ads5 = getBoxAds();
	            v.ads5.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout5);
	            v.ads5.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn5);
	            v.ads5.linearIn.addView(v.ads5.linearLayout);
	            convertView.findViewById(R.id.linearLayout5).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 6) {
	        	v.ads6 = getBoxAds();
	            v.ads6.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout6);
	            v.ads6.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn6);
	            v.ads6.linearIn.addView(v.ads6.linearLayout);
	            convertView.findViewById(R.id.linearLayout6).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 7) {
	        	v.ads7 = getBoxAds();
	            v.ads7.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout7);
	            v.ads7.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn7);
	            v.ads7.linearIn.addView(v.ads7.linearLayout);
	            convertView.findViewById(R.id.linearLayout7).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 8) {
	        	v.ads8 = getBoxAds();
	            v.ads8.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout8);
	            v.ads8.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn8);
	            v.ads8.linearIn.addView(v.ads8.linearLayout);
	            convertView.findViewById(R.id.linearLayout8).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 9) {
	        	v.ads9 = getBoxAds();
	            v.ads9.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout9);
	            v.ads9.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn9);
	            v.ads9.linearIn.addView(v.ads9.linearLayout);
	            convertView.findViewById(R.id.linearLayout9).setVisibility(View.VISIBLE);
	        }
	        if (columnCount >= 10) {
	        	v.ads10 = getBoxAds();
	            v.ads10.linearBorder = (LinearLayout)convertView.findViewById(R.id.linearLayout10);
	            v.ads10.linearIn = (LinearLayout)convertView.findViewById(R.id.linearLayoutIn10);
	            v.ads10.linearIn.addView(v.ads10.linearLayout);
	            convertView.findViewById(R.id.linearLayout10).setVisibility(View.VISIBLE);
	        }
	        convertView.setTag(v);
        } else {         
        	v = (RowAds)convertView.getTag();      
        }    

        // Flat index of the first box in this list row. Example: list position 2 with 3 columns
        // fills boxes from row[6], row[7] and row[8].
        int pos = position * columnCount;
    	setBoxInfo(v.ads1, row[pos], pos);
        if (columnCount >= 2) {
        	pos++;
        	setBoxInfo(v.ads2, row[pos], pos);
        }
        if (columnCount >= 3) {
        	pos++;
        	setBoxInfo(v.ads3, row[pos], pos);
        }
        if (columnCount >= 4) {
        	pos++;
        	setBoxInfo(v.ads4, row[pos], pos);
        }
        if (columnCount >= 5) {
        	pos++;
        	setBoxInfo(v.ads5, row[pos], pos);
        }
        if (columnCount >= 6) {
        	pos++;
        	setBoxInfo(v.ads6, row[pos], pos);
        }
        if (columnCount >= 7) {
        	pos++;
        	setBoxInfo(v.ads7, row[pos], pos);
        }
        if (columnCount >= 8) {
        	pos++;
        	setBoxInfo(v.ads8, row[pos], pos);
        }
        if (columnCount >= 9) {
        	pos++;
        	setBoxInfo(v.ads9, row[pos], pos);
        }
        if (columnCount >= 10) {
        	pos++;
        	setBoxInfo(v.ads10, row[pos], pos);
        }

        return convertView;
    } 
    
	/**
	 * Opens a full-screen dialog with the order's details and its items.
	 */  
	private void showDetails(int pos) {
		
		try {
			// A second tap while the dialog is open is ignored; otherwise a new dialog is built on
			// each call.
			if (dialogDetails != null && dialogDetails.isShowing()) return;
			dialogDetails = new Dialog(act, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
			dialogDetails.setContentView(R.layout.details_bills);

	        Global.setLayoutLang(dialogDetails, R.id.layout_main);
            Global.setColorLayout(null, dialogDetails, R.id.layout_main, true);
            
            dialogDetails.setTitle(Global.act.getLang(R.string.details));
            TextView textNumber = (TextView)dialogDetails.findViewById(R.id.textNumber);
            TextView textNumberDay = (TextView)dialogDetails.findViewById(R.id.textNumberDay);
            TextView textDate = (TextView)dialogDetails.findViewById(R.id.textDate);
            TextView textTime = (TextView)dialogDetails.findViewById(R.id.textTime);
            TextView textTable = (TextView)dialogDetails.findViewById(R.id.textTable);
            TextView textNotes = (TextView)dialogDetails.findViewById(R.id.textNotes);
            ListView listDetails = (ListView)dialogDetails.findViewById(R.id.listDetails);
        	textNumber.setText(Global.getLang(R.string.bill_number) + ": " + Integer.toString(row[pos].number));
        	textNumberDay.setText(Global.getLang(R.string.no_daily) + ": " + Integer.toString(row[pos].numberDay));
        	textDate.setText(Global.getLang(R.string.date) + ": " + row[pos].date);
        	textTime.setText(Global.getLang(R.string.time) + ": " + row[pos].time);
        	textTable.setText(Global.getLang(R.string.table) + ": " + row[pos].table);
        	textNotes.setText(Global.getLang(R.string.notes) + ": " + row[pos].notes);
            
            // The order's item list comes from OrderDetailsAdapter, keyed by the order's guid.
            OrderDetailsAdapter adapter = new OrderDetailsAdapter(act, row[pos].guid);
            listDetails.setAdapter(adapter);
            
		    Button butOK = (Button)dialogDetails.findViewById(R.id.butOK);
			// OK carries the order index and Cancel carries -1, so a single dialog_clicker class
			// tells them apart by the tag.
			butOK.setTag(pos);
			butOK.setOnClickListener(new dialog_clicker());
	
	        Button butCancel = (Button)dialogDetails.findViewById(R.id.butCancel);
			butCancel.setTag(-1);
			butCancel.setOnClickListener(new dialog_clicker());
	
	        dialogDetails.setCanceledOnTouchOutside(true);
			dialogDetails.show();
        }
        catch (Exception ex) {
        	Global.addError("298", ex);
        }
        
	}
  
    public class dialog_clicker implements OnClickListener {
        @Override
        public void onClick(View v) {
        	int pos = (Integer)v.getTag();
        	if (pos == -1) {
        		dialogDetails.dismiss();
        	}
        	else {
        		String sql;
        		// Deletes in this order: deleteOrderPart with the guid and daily number, then the
        		// order row, then its items by ParentGUID.
        		Global.act.deleteOrderPart(row[pos].guid, row[pos].numberDay);
		        sql = " delete from Orders " + 
		                 " where GUID = '" + row[pos].guid + "'";
		        Global.con.execute(sql);
		 
        		sql = " delete from OrderItems " + 
                " where ParentGUID = '" + row[pos].guid + "'";
        		Global.con.execute(sql);
        		
        		dialogDetails.dismiss();
        		// reload builds a new array, so pos now points at whichever order the query placed
        		// in that slot, at a blank padding box, or past the end of the grid, where no box
        		// matches.
        		reload();
        		indexSelect = pos;
        		notifyDataSetChanged();
        	}
        }
    }

}
