/*
 * Loads the items of one web order into the inherited row array and shows them in a ListView, one
 * inflated box per item. The constructor reads OrdersItemsWeb joined with Materials once, and
 * getView, the totals and saveDetails then all work from row and rowCount. Removal is deferred:
 * tapping a remove control toggles the row's GUID in a marked list, and marked rows are painted
 * red, left out of every total and skipped by saveDetails. Selection lives in selectRow, which is
 * set by a tap or by setSelect.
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
import com.dalvevex.arbdatabase.ArbDbStatement;

public class OrderWebAdapter extends DetailsMaterialAdapter  
{  
   private CardOrderWeb act;
   private String tableName = "OrdersItemsWeb";

/**
 * Any failure while reading is logged under 038, and the click listener below is still attached.
 */
public OrderWebAdapter(CardOrderWeb act, ListView list, String parentGUID, String priceField)
{
	try
	{
		isShowUnity  = false;
		this.priceField = priceField;
		this.list = list;
		this.act = act;
		this.act1 = this.act;
		this.rowColor = Global.getRowDefaultColor();
		this.selectColor = Global.getRowSelectColor();

		// Price comes from Materials.Consumer, not from the item row. The inner join drops any
		// item whose MaterialGUID has no match in Materials, and parentGUID is embedded through
		// quoteText.
		String sql = " select it.Number as Number, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials."+Global.getFieldName()+" as MaterialName, Materials.Consumer as Price, it.Qty as Qty, it.Notes as Notes " +
	            " from "+tableName+" as it " +
		        " inner join Materials on Materials.GUID = MaterialGUID " +
		        " where it.ParentGUID = '"+quoteText(parentGUID)+"' " +
		        " order by it.Number ";
		
		ArbDbCursor cursor = null;
		
		try
		{
			cursor = Global.con.rawQuery (sql);

			rowCount = cursor.getCountRow();
			row = new TListRow [rowCount];

			cursor.moveToFirst();
			
			// Starts at -1 and is incremented before use, so the first row lands in slot 0.
			int i = -1;

			while (!cursor.isAfterLast())
			{
				i++;
				
			    row [i] = new TListRow ();
			    // Numbers are 1-based positions in the sorted result, not the stored Number, which
			    // only sets the order: stored 3, 7 and 9 show as 1, 2 and 3.
			    row [i].number   = i+1;
			    row [i].guid     = cursor.getGuid(cursor.getColumnIndex("GUID"));
			    row [i].matGUID  = cursor.getGuid(cursor.getColumnIndex("MaterialGUID"));
			    row [i].matName  = cursor.getStr  (cursor.getColumnIndex("MaterialName"));
			    row [i].qty      = cursor.getDouble (cursor.getColumnIndex("Qty"));
			    row [i].price    = cursor.getDouble  (cursor.getColumnIndex("Price"));
			    row [i].notes    = cursor.getStr   (cursor.getColumnIndex("Notes"));
			    
			    cursor.moveToNext();
			}
		}
		finally
		{
			if (cursor != null) cursor.close();
		}			
	}
	catch (Exception cex)
	{
		Global.addError("038", cex);
	}

	list.setOnItemClickListener(
		new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView <?> parent, View itemClicked, int position, long id) 
		    {
				// Redraws only when the selection changes, so tapping the selected row again does
				// nothing.
				if (selectRow != position)
				{
				   selectRow = position;
				   refresh();
				}
		    }
	    }
    );
}

/**
 * Selects the first row with this GUID and moves the list to it without calling refresh. With no
 * match, nothing changes.
 */
public void setSelect(String guid)
{
	try
	{
		for (int i = 0; i < rowCount; i++)
		{
		   if (row[i].guid.equals(guid))
		   {
		      selectRow = i;
		      list.setSelection(i);	      
		      break;
		   }
		}
	}
	catch (Exception cex)
	{
		Global.addError("215", cex);
	}
}

/**
 * Inserts each unmarked row into PosItems under parentGUID. Each row first gets a fresh GUID,
 * written back into row[i], so afterwards the rows carry the GUIDs of the inserted records. A
 * failure stops the loop and is logged under 505.
 */
public void saveDetails (String parentGUID)
{
	try
	{
	    String sql = " insert into PosItems " +
	                 " (Number, NumberOrder, GUID, MaterialGUID, Price, Qty, Notes, Unity, Printer, ModifiedDate, UserGUID, ParentGUID) " +
	                 " values " +
	    		     " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	    
	    int i;
	    
		for (i = 0; i < rowCount; i++)
		{
			if (isDeleteDetails(row [i].guid) == -1)
			{
			    row [i].guid = Global.newGuid();

			    ArbDbStatement stmt = Global.con.compileStatement(sql);
			    try
			    {

				stmt.bindInt(1, row[i].number);    //Номер
				stmt.bindInt(2, 1);
				stmt.bindGuid(3, row[i].guid);     //Код
				stmt.bindGuid(4, row[i].matGUID);  //Код номенклатуры
				stmt.bindDouble(5, row[i].price);  //Цена
				// The stored quantity is qty times fact, so qty 2 with fact 6 stores 12.
				stmt.bindDouble(6, row[i].qty*row[i].fact);    //Количество
				stmt.bindStr(7, row[i].notes);     //Примечание
				stmt.bindInt(8, row[i].unityID);   //Ед/изм
				stmt.bindInt(9, 0);                //Признак печати
			    stmt.bindDateTime(10, Global.getDateTimeNow());        //Дата ввода
			    stmt.bindGuid(11, Global.userGUID);
			    stmt.bindGuid(12, parentGUID);
			    
			    stmt.executeInsert();
			    }
			    finally
			    {
			        stmt.close();
			    }
			}	
		}
	}
	catch (Exception cex)
	{
		Global.addError("505", cex);
	}
}

public int getCountRow()
{
	return rowCount;
}

/**
 * Sums price times qty over unmarked rows: rows of 2.5 x 4 and 10 x 1, with the second marked,
 * give 10.0. After a logged error the partial sum is returned.
 */
public double getTotal()
{
    double result = 0;

    try
    {
		for (int i = 0; i < rowCount; i++)
		{
			if (isDeleteDetails(row [i].guid) == -1)
			{
				result += row[i].price * row[i].qty;    
			}
		}
    }
	catch (Exception cex)
	{
		Global.addError("506", cex);
	}

	return result;
}

/**
 * Sums qty over unmarked rows, which counts units rather than lines.
 */
public double getTotalMats()
{
	double result = 0;

    try
    {
		for (int i = 0; i < rowCount; i++)
		{
			if (isDeleteDetails(row [i].guid) == -1)
			{
				result += row[i].qty;    
			}
		}
    }
	catch (Exception cex)
	{
		Global.addError("507", cex);
	}

	return result;
}

/**
 * Counts unmarked rows as a double, so 5 rows with 2 marked give 3.0.
 */
public double getTotalRows()
{
	double result = 0;

    try
    {
		for (int i = 0; i < rowCount; i++)
		{
			if (isDeleteDetails(row [i].guid) == -1)
			{
				result += 1;    
			}
		}
    }
	catch (Exception cex)
	{
		Global.addError("506", cex);
	}

	return result;
}

/**
 * Deletes all stored items of the order regardless of the in-memory rows or marks. There is no
 * try/catch, so failures reach the caller.
 */
public void deleteDetails (String parentGUID)
{
    String sql = "delete from "+tableName+" where ParentGUID = '"+quoteText(parentGUID)+"'";
    Global.con.execute(sql);
}

/**
 * Doubles each apostrophe so the value fits inside a single-quoted SQL literal, turning it's into
 * it''s. String.valueOf turns null into the text null.
 */
private static String quoteText(String value)
{
    return String.valueOf(value).replace("'", "''");
}

public int getCount()  
{
  return rowCount;  
}

public Object getItem(int position)  
{
  return position;  
}

public long getItemId(int position)  
{
  return position;  
}

/**
 * Reuses a recycled convertView, whose LayoutView holder is kept in the view tag, so the view
 * lookups and text sizing run only when a box is first inflated.
 */
public View getView(int position, View convertView, ViewGroup parent) 
{
  try
  {
      // используем созданные, но не используемые view
      LayoutInflater inflater = act.getLayoutInflater();

      LayoutView holder;
      
      if (convertView == null) 
      {
          holder = new LayoutView();
          convertView = inflater.inflate(R.layout.box_details_bill, null);
          holder.textNumber = (TextView)convertView.findViewById(R.id.textNumber);
          Global.setSizeTextView(holder.textNumber);
          holder.textName = (TextView)convertView.findViewById(R.id.textMaterial);
          Global.setSizeTextView(holder.textName);
          holder.textQty = (TextView)convertView.findViewById(R.id.textQty);
          Global.setSizeTextView(holder.textQty);
          holder.textPrice = (TextView)convertView.findViewById(R.id.textPrice);
          Global.setSizeTextView(holder.textPrice);
          holder.textTotal = (TextView)convertView.findViewById(R.id.textTotal);
          Global.setSizeTextView(holder.textTotal);
          holder.textUnity = (TextView)convertView.findViewById(R.id.textUnity);
          Global.setSizeTextView(holder.textUnity);
          holder.textNotes = (TextView)convertView.findViewById(R.id.textNotes);
          Global.setSizeTextView(holder.textNotes);
          holder.imageRemove  = (ImageView)convertView.findViewById(R.id.imageRemove);
          
          convertView.findViewById(R.id.layoutUnity).setVisibility(View.GONE);
          
          holder.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemove);
          holder.imageRemove.setVisibility(View.VISIBLE);
          
          convertView.setTag(holder);
          
      } 
      else 
      {
          holder = (LayoutView) convertView.getTag();
      }

      // A null slot is blanked so that a recycled box shows no text from an earlier row.
      if (row[position] != null)
      {
          holder.textNumber.setText(Integer.toString(row[position].number));
          holder.textName.setText(row[position].matName);
          
          if (row[position].isNew || row[position].isModify)
          {
              holder.textQty.setText(ArbDbFormat.qtyNone(row[position].qty));
              holder.textPrice.setText(ArbDbFormat.priceNone(row[position].price));
              holder.textTotal.setText(ArbDbFormat.priceNone(row[position].price*row[position].qty));           
          }
          else
          {
              holder.textQty.setText(ArbDbFormat.qty(row[position].qty));
              holder.textPrice.setText(ArbDbFormat.price(row[position].price));
              holder.textTotal.setText(ArbDbFormat.price(row[position].price*row[position].qty));           

          }
          
          holder.textUnity.setText(row[position].unityName);
          holder.textNotes.setText(row[position].notes);
          
          
          // Both remove controls carry the position in their tag, since a recycled box may now
          // stand for another row; remove_click reads it at tap time.
          holder.linearRemove.setTag(position);
          holder.linearRemove.setOnClickListener(new remove_click());
          
          holder.imageRemove.setTag(position);
          holder.imageRemove.setOnClickListener(new remove_click());
                    
          holder.setTextColor(Color.BLACK);
      }
      else
      {
      	holder.textNumber.setText("");
      	holder.textName.setText("");
      	holder.textQty.setText("");
      	holder.textPrice.setText("");
      	holder.textTotal.setText("");
        holder.textUnity.setText("");
        holder.textNotes.setText("");
        
        holder.linearRemove.setTag(position);
        holder.linearRemove.setOnClickListener(new remove_click());
        
        holder.imageRemove.setTag(position);
        holder.imageRemove.setOnClickListener(new remove_click());
      }
//
// Подсвечиваем удаляемые строки 
//      
      if (row[position] != null && isDeleteDetails(row[position].guid) != -1)
      {
      	// Precedence runs as follows: marked rows are red even when selected, then the selected
      	// row gets selectColor, then even positions are white and odd ones rowColor (position 4 is
      	// white, position 5 rowColor).
      	holder.setBackgroundColor(Color.RED);
      }
      else
      if (selectRow == position)
      {
          holder.setBackgroundColor(selectColor);
      } 
      else
      if ((position % 2) ==  0)
      {
          holder.setBackgroundColor(Color.WHITE);
      }
      else 
          holder.setBackgroundColor(rowColor);
  }
  catch (Exception ex)
  {
      Global.addError("039", ex);
  }
  
  // After a logged error this is convertView as far as it got, which may still be null.
  return convertView;
}

public void refresh()
{
	try
	{
		// Posted to the UI thread so that refresh can be called from any thread; on the UI thread,
		// runOnUiThread runs it at once.
		act.runOnUiThread(new Runnable()
		{
		    public void run()
		    {
		    	try
		    	{
		            notifyDataSetChanged();
		    	}
		        catch (Exception ex)
		        {
		            Global.addError("345", ex);
		        }
		    }
		});
	}
	catch (Exception ex)
	{
	    Global.addError("218", ex);
	}
}

/**
 * Toggles the removal mark of the row at the tapped view's tagged position, then redraws and has
 * the activity reload its totals. Rows with an empty GUID cannot be marked.
 */
private class remove_click implements View.OnClickListener
{
  public void onClick(View v) 
  {
      try
      {
          int pos = (Integer) v.getTag();

          if (pos >= 0)
          {
              if (row[pos] != null) 
              {
                  if (!row [pos].guid.equals(""))
                  {
                      addDeleteDetails(row [pos].guid);
                      refresh();
                      act.reloadTotal();
                  }
              }
          }
      }
      catch (Exception ex)
      {
          Global.addError("217", ex);
      }
  }
}

/**
 * Empties the marked list by resetting its last-slot index; the old entries stay in the array but
 * are no longer scanned.
 */
public void clearDeleteDetails()
{
	indexDeleteDetails = -1;
}

/**
 * Scans slots 0 to indexDeleteDetails inclusive, so the list holds indexDeleteDetails+1 GUIDs.
 * Returns the first matching slot, or -1 if none match.
 */
public int isDeleteDetails(String checkDeleteGUID)
{
	try
	{
		for (int i = 0; i <= indexDeleteDetails; i++)
		{
		    if (deleteDetailsRow [i].equals(checkDeleteGUID))
		    return i;
		}
	}
	catch (Exception cex)
	{
		Global.addError("220", cex);
	}		

	return -1;
}

/**
 * Toggles a GUID, so a second call unmarks it. Removal does not keep order: marks A, B, C with A
 * removed become C, B, with indexDeleteDetails at 1.
 */
public void addDeleteDetails(String newDeleteGUID)
{
	try
	{
		// A GUID already in the list is removed: the last entry moves into its slot.
		int pos = isDeleteDetails(newDeleteGUID);
		
		if (pos != -1)
		{
			deleteDetailsRow [pos] = deleteDetailsRow [indexDeleteDetails];
			indexDeleteDetails--;
		}
		else
		{
		    indexDeleteDetails++;
		    deleteDetailsRow [indexDeleteDetails] = newDeleteGUID;
		}
	}
	catch (Exception cex)
	{
		Global.addError("221", cex);
	}		
}

public void reloadTotal()
{
    act.reloadTotal();
}

/**
 * A view holder stored in each box's tag. setBackgroundColor also paints linearRemove, so the
 * whole box follows the row state.
 */
private class LayoutView
{
    public TextView  textNumber;
    public TextView  textName;
    public TextView  textQty;
    public TextView  textPrice;
    public TextView  textTotal;
    public TextView  textUnity;      //Поле Ед/изм
    public TextView  textNotes;
    public ImageView imageRemove;
    public LinearLayout linearRemove;
    
    public void setTextColor(int color)
    {
    	textNumber.setTextColor(color);
     	textName.setTextColor(color);
      	textQty.setTextColor(color);
      	textPrice.setTextColor(color);
      	textUnity.setTextColor(color);
      	textTotal.setTextColor(color);
      	textNotes.setTextColor(color);
     }

    public void setBackgroundColor(int color)
    {
    	linearRemove.setBackgroundColor(color);
    	textNumber.setBackgroundColor(color);
     	textName.setBackgroundColor(color);
      	textQty.setBackgroundColor(color);
      	textPrice.setBackgroundColor(color);
      	textUnity.setBackgroundColor(color);
      	textTotal.setBackgroundColor(color);
      	textNotes.setBackgroundColor(color);
     }
}

}
