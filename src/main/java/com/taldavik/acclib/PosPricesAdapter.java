/*
 * Box adapter that turns a query's price columns into selectable boxes. After the base
 * constructor, it reruns sql on con. For every cursor row it tries Price0 to Price11 and stores
 * each non-zero price as a white row whose id and code are the column number, while zero prices
 * take no slot. It then rounds the stored count up to whole rows of columnCount boxes and clears
 * the spare slots before setStartSetting.
 */
package com.taldavik.acclib;

import android.app.Dialog;

import com.taldavik.accapp.R;
import com.dalvevex.arbdatabase.ArbDbBoxAdapter;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSQL;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;

public class PosPricesAdapter extends ArbDbBoxAdapter
{
    public PosPricesAdapter(ArbDbStyleActivity activity, Dialog dlg, ArbDbSQL con, String sql, boolean isShowCode, String defPath, String filedName)
    {
        super(activity, dlg, con, sql, isShowCode, defPath, filedName);
        
        imageID = R.drawable.bills;
        
        
        ArbDbCursor c = null;
        int k = -1;

        try 
        {
        	// No box starts out selected.
        	indexSelect = -1;
            
            c = con.rawQuery(sql);
            rowCount = columnCount + 10;
            row = new ArbDbGlobal.ArRow[rowCount];

            // one box per non-zero price column Price0..Price11
            c.moveToFirst();
            while (!c.isAfterLast()) 
            {
                for (int i = 0; i < 12; i++)
                {
                    // k is advanced before each try and stepped back when addPrice stores nothing,
                    // so the kept prices stay packed with no gaps.
                    k++;
                    if (addPrice(c, k, i, defPath) == false)
                    {
                        k--;
                    }
                    rowCountFull = k + 1;
                }
                
                c.moveToNext();
            }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0056", e);
            // On a query failure the adapter shows no rows, and the finally block still closes the
            // cursor.
            rowCount = 0;
            return;
        }
        finally
        {
            if (c != null) c.close();
        }

        try
        {
        k++;
        // k now counts the stored boxes. For example, with 7 boxes and columnCount 3, 7/3 is 2,
        // and 2*3 < 7, so rowCount becomes 3 and slots 7 and 8 are set to null.
        rowCount = k / columnCount;
        if( rowCount * columnCount < k ) rowCount++;
        for( int i = k; i < rowCount * columnCount; i++ ) { row[i] = null; }
        }
        catch (Exception e)
        {
            ArbDbGlobal.addError("0027", e);
        }

        setStartSetting();

        if (rowCount < 1)
        {
            rowCount = 0;
        }
    }

    private boolean addPrice(ArbDbCursor c, int index, int id, String defPath) throws Exception
    {
        String fieldCode = "Price"+Integer.toString(id);
        // The price is read by column name, and a value of exactly 0 counts as no price.
        double code = c.getDouble(fieldCode);
        
        if(code != 0)
        {
            row[index] = new ArbDbGlobal.ArRow();
            // The column number is passed both as the numeric id and as text, and the price is
            // formatted by ArbDbFormat.price.
            row[index].setRow(id, "", ArbDbFormat.price(code), Integer.toString(id));
            row[index].color = 0xFFFFFFFF;
            return true;
        }
        else
        {
            return false;
        }
    }
}
