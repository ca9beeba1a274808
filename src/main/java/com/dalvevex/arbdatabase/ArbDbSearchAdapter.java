/*
 * Runs a search query once, at construction, capped at 100 rows, and copies each row's GUID,
 * number, code, name and optional hold value into an array that backs a list. getView renders each
 * cached row as a code cell and a name cell, reusing views through a holder and alternating row
 * backgrounds. If the query fails, the adapter stays empty instead of throwing.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class ArbDbSearchAdapter extends BaseAdapter
{
	//--------------------------------------------------------------------------
	private int					  rowColor = ArbDbGlobal.getRowDefaultColor();
	private ArbDbStyleActivity	  act;
	private Dialog				  dlg;
	public int					  rowCount = 0;
	public ArbDbGlobal.ArRow[]    row;
	
	//--------------------------------------------------------------------------
	// Hook for subclasses, called before the rows are loaded
	public void startSetting()
	{
		
	}
	
	//--------------------------------------------------------------------------
	public void clickCell(String arbGuid)
	{
		
	}
	
	//--------------------------------------------------------------------------
    public ArbDbSearchAdapter(ArbDbStyleActivity con1, Dialog con2, ArbDbSQL oldCode, String guidSql)
	{
    	// This hook runs before act, dlg and row are assigned, so an override cannot rely on them
    	// yet.
    	startSetting();
    	
    	// The Hold column is read only when this case-sensitive text appears after position 0, as
    	// in "select Name as Hold from ...".
    	int posOfHold = guidSql.indexOf("as Hold");
    	try
    	{
    		boolean fieldHold  = (posOfHold > 0);
    		//--------------------------
	    	act			  	   = con1;
	    	dlg								 = con2;
	    	ArbDbCursor c = null;

			try
			{
				// The limit is appended to the caller's SQL, so guidSql must end where a limit
				// clause is valid.
				c = oldCode.rawQuery(guidSql + " limit 100 ");		
				rowCount = c.getCountRow();
				if(rowCount <= 0) return;
				// The array is sized from the cursor count, and the loop fills positions 0 to
				// rowCount-1 in cursor order.
				row 	 = new ArbDbGlobal.ArRow[rowCount];
				int index = -1;
				
				c.moveToFirst();
				while (!c.isAfterLast())
				{
					String g  = c.getGuid(c.getColumnIndex("GUID"));
					int n	  = c.getInt(c.getColumnIndex("Number"));
	                String cd = c.getStr(c.getColumnIndex("Code"));
	                String nm = c.getStr(c.getColumnIndex("Name"));
	                
	                index++;
	                row[index] = new ArbDbGlobal.ArRow();
	                row[index].setRow(n, cd, nm, g);
    				if(fieldHold) row[index].setHold(c.getStr(c.getColumnIndex("Hold")));
    				c.moveToNext();
				}
			}
			finally
			{
				if(c != null) c.close();
			}
		}
		catch (Exception e)
		{
			// On any failure, getCount reports zero, so rows already built are never shown.
			rowCount = 0;  
		}
		
		if(rowCount < 0) rowCount = 0;
	}
    
    
	@Override
	public int getCount()
	{
		return rowCount;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed position itself, not the ArRow at that position.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent)
	{
		try
		{
			LayoutInflater inflater;
			WordView holder = null;
	
			// A dialog's inflater takes precedence over the activity's when the list is shown
			// inside a dialog.
			if(dlg != null) inflater = dlg.getLayoutInflater();
			else			inflater = act.getLayoutInflater();
			
			if (convertView == null)
			{
				holder = new WordView();
				convertView = inflater.inflate(R.layout.arb_db_list_search, null);
				holder.textCode = (TextView) convertView.findViewById(R.id.textArbCode);
				ArbDbGlobal.setSizeTextView(holder.textCode);
				holder.textName = (TextView) convertView.findViewById(R.id.textArbName);
				ArbDbGlobal.setSizeTextView(holder.textName);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (WordView) convertView.getTag();
			}
			// Hiding the code column is decided for every row, so a recycled view does not keep
			// the visibility of an earlier row.
			if(row[index] == null || row[index].getCode().equals("")){
				holder.textCode.setVisibility(View.GONE);
			}else{
				holder.textCode.setVisibility(View.VISIBLE);
			}
			if(row[index] != null){
				holder.textCode.setText(row[index].getCode());
				holder.textName.setText(row[index].getName());
			}else{
				holder.textCode.setText("");
				holder.textName.setText("");
			}
			// Even positions are white and odd positions use rowColor, so position 0 is white and
			// position 1 is tinted.
			if(index % 2 == 0) holder.setBackgroundColor(Color.WHITE);
			else			   holder.setBackgroundColor(rowColor);
			holder.setTextColor(Color.BLACK);
		}
		catch (Exception e){
			// The error is logged under this code, and the view is still returned, possibly only
			// partly filled.
			ArbDbGlobal.addError("0136", e);
		}
		
		return convertView;
	}
	
	/**
	 * Holds both cells so that a recycled row can be restyled without repeated findViewById
	 * lookups.
	 */
	private class WordView
	{
		TextView textCode;
		TextView textName;
		
		public void setBackgroundColor(int color)
		{
			textCode.setBackgroundColor(color);
			textName.setBackgroundColor(color);
		}
		
		public void setTextColor(int color)
		{
			textCode.setTextColor(color);
			textName.setTextColor(color);
		}
	}
	
}
