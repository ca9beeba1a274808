/*
 * Renders a merged billing printout for all Pos rows that share one ExportGUID into a bitmap:
 * logo, a header taken from the first matching row, an item table summed across the rows, tax
 * lines and summed totals. Each draw step takes the current y and returns the y below what it
 * drew, so the steps must run in the order Excute calls them. Print options are copied into
 * inherited fields before any drawing, and the finished page is cropped to the last y reached.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class MigratePrint extends PaperBillPrint 
{
	/**
	 * Returns the cropped page bitmap, or null if any step throws; the error is logged rather than
	 * rethrown.
	 */
	public Bitmap Excute(String pGuid, int pPreviewSize, boolean pIsBold, boolean pIsLatinName, int pSizePage, int pFooterPrint)
	{
		Bitmap result = null;
		try
		{
			isBold = pIsBold;
			previewSize = pPreviewSize;	
			isLatinName = pIsLatinName;
			footerPrint = pFooterPrint;
			// Runs before the bitmap is created from pageWidth and pageHeight, so the page size
			// choice applies to the canvas.
			setBigSize(pSizePage);
			int y = 0;
			Bitmap b = Bitmap.createBitmap(pageWidth,  pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(b);
		  	canvas.drawColor(Color.WHITE);
		  	y = drawLogo(canvas, y);
		  	y = drawBill(pGuid, canvas, y); 
		  	y = drawDetails(pGuid, canvas, y);
		  	y = drawTotal(pGuid, canvas, y);
		  	y = drawSpace(canvas, y);
		  	// The closing divider is drawn only when a page size other than 0 was requested.
		  	if (pSizePage != 0)
                drawLine(canvas, 0, y);
			// Keeps only the drawn height: if the steps end at y = 640 on a taller page, the
			// result is pageWidth × 640.
			result = Bitmap.createBitmap(b, 0, 0, b.getWidth(), y);
		}
		catch(Exception ex)
		{
			Global.addError("150", ex);
			result = null;				
		}
		return result;
	}
	
	/**
	 * Draws the title, date, customer and user rows, and returns the y below them, or pY on error.
	 * The date defaults to today, and customer and user default to empty when no Pos row matches.
	 */
	public int drawBill(String pGuid, Canvas pCanvas, int pY) 
	{ 		
		int y = 0;
		try
		{
			boolean isBorder = false;
			String date = Global.getDateNowText();
			String user = "";
			String customer = "";
			String where = " where ExportGUID = '" + pGuid + "'";			
			String sql = "";
		    // coalesce turns a missing customer or user into an empty string, so the label still
		    // prints with nothing after it.
		    sql = sql + " select Date, coalesce(Customers." + getFieldName() + ", '') as CustomerName, coalesce(Users." + getFieldName() + ", '') as UserName"; 
		    sql = sql + " from Pos ";
		    sql = sql + " left join Customers on Customers.GUID = Pos.CustomerGUID ";
		    sql = sql + " left join Users on Users.GUID = Pos.UserGUID ";
		    sql = sql + where;
			ArbDbCursor c = null;		
		    try
		    {		    	
		    	c = Global.con.rawQuery(sql);
				// Only the first matching Pos row supplies date, customer and user, even when
				// several rows share the ExportGUID.
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					customer = c.getStr("CustomerName");
					user = c.getStr("UserName");
					date = ArbDbFormat.date(c.getDate("Date"));
				}
			}
			finally
			{
				if (c != null)
					c.close();		
			}			
		    y = pY;
		    // Both branches place the user in the half read first: the right half for
		    // right-to-left text, the left half otherwise.
		    if (isUseRightLang() == true)
		    {
			    // row 1 - Title
			    Rect rect = new Rect(0, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextCenter(pCanvas, rect, getLangName(R.string.billing_merge), isBorder, 2);
			    // The title row takes 1.5 row heights, truncated by the cast: with pageRowHeight
			    // 25, y moves by 37.
			    y = (int)(y + pageRowHeight * 1.5);
			    // row 2
			    rect = new Rect(0, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextRight(pCanvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
			    y = y + pageRowHeight;
			    // row 3
			    rect = new Rect(0, y, pCanvas.getWidth() / 2, y + pageRowHeight);
			    rectTextRight(pCanvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
			    rect = new Rect(pCanvas.getWidth() / 2, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextRight(pCanvas, rect, getLangName(R.string.user) + ": " + user, isBorder);
			    y = y + pageRowHeight;
		    }
		    else
		    {
		    	// row 1 - Title
			    Rect rect = new Rect(0, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextCenter(pCanvas, rect, getLangName(R.string.billing_merge), isBorder, 2);
			    y = (int)(y + pageRowHeight * 1.5);
			    // row 2
			    rect = new Rect(0, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextLeft(pCanvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
			    y = y + pageRowHeight;
			    // row 3
			    rect = new Rect(0, y, pCanvas.getWidth() / 2, y + pageRowHeight);
			    rectTextLeft(pCanvas, rect, getLangName(R.string.user) + ": " + user, isBorder);
			    rect = new Rect(pCanvas.getWidth() / 2, y, pCanvas.getWidth(), y + pageRowHeight);
			    rectTextLeft(pCanvas, rect, getLangName(R.string.customer) + ": " + customer, isBorder);
			    y = y + pageRowHeight;
		    }
		}
		catch (Exception ex)
		{
			Global.addError("046", ex);
			y = pY;
		}
		return y;
	}
	
	/**
	 * Sums the amounts of every Pos row with this ExportGUID and returns the y after the totals,
	 * or pY on error.
	 */
	public int drawTotal(String pGuid, Canvas pCanvas, int pY) 
	{
		try
		{
			String disc = "0";
			String extra = "0";
			String tax = "0";
			String total = "0";
			String totalNet = "0";
			String where = " where ExportGUID = '" + pGuid + "'";			
			String sql = "";
		    sql = sql + " select sum(Total) as Total, sum(Disc) as Disc, sum(Extra) as Extra, sum(Tax) as Tax, sum(TotalNet) as TotalNet from Pos ";
		    sql = sql + where;
			ArbDbCursor c = null;		
			try
			{
				c = Global.con.rawQuery(sql);
				c.moveToFirst();
				if (!c.isAfterLast())
				{
					disc = c.getStr("Disc");
					extra = c.getStr("Extra");
					tax = c.getStr("Tax");
					total = c.getStr("Total");
					totalNet = c.getStr("TotalNet");
				}
			}
			finally
			{
				if (c != null)
					c.close();		
			}
			// The overload does the drawing; the summed values are passed through as text.
			return drawTotal(pCanvas, pY, disc, extra, tax, total, totalNet);
		}
		catch (Exception ex)
		{
			Global.addError("047", ex);
			return pY;
		}
	}
	
	/**
	 * Draws the item table for every PosItems row under the Pos rows with this ExportGUID, summed
	 * per material, unit and tax, then the tax summary; returns the y after it. startTax runs
	 * before addTax collects tax per row, and drawTax draws what was collected.
	 */
	public int drawDetails(String pGuid, Canvas pCanvas, int pY)	
	{
		int y = pY;
		try
		{
			startTax();
			boolean isBorder = true;
			String where = " where ExportGUID = '" + pGuid + "'";			
			String sql = "";
		    sql = sql + " select Materials." + getFieldName() + " as MaterialName, sum(PosItems.Qty) as Qty, sum(PosItems.Qty * PosItems.Price) as Total, '' as Notes ";
		    sql = sql + " ,PosItems.Unity as UnityID ";
			// Unit index 1 to 4 picks the matching Unit2 to Unit5 name; any other index yields an
			// empty name.
			sql = sql + " ,case PosItems.Unity ";
			sql = sql + "   When 1 then Materials.Unit2 ";
			sql = sql + "   When 2 then Materials.Unit3 ";
			sql = sql + "   When 3 then Materials.Unit4 ";
			sql = sql + "   When 4 then Materials.Unit5 ";
			sql = sql + "   else '' ";
			sql = sql + " end as UnityName ";
			// Fact follows the same index mapping and defaults to 1 outside indexes 1 to 4.
			sql = sql + " ,case PosItems.Unity ";
			sql = sql + "   When 1 then Materials.Unit2Fact ";
			sql = sql + "   When 2 then Materials.Unit3Fact ";
			sql = sql + "   When 3 then Materials.Unit4Fact ";
			sql = sql + "   When 4 then Materials.Unit5Fact ";
			sql = sql + "   else 1 ";
			sql = sql + " end as Fact ";
			sql = sql + " , Coalesce(Taxes." + getFieldName() + ", '') as TaxName ";
			sql = sql + " , Coalesce(Taxes.Price, 0) as TaxPrice ";
		    sql = sql + " from PosItems as PosItems ";
		    sql = sql + " inner join Pos as Pos on Pos.GUID = PosItems.ParentGUID ";
		    sql = sql + " inner join Materials as Materials on Materials.GUID = PosItems.MaterialGUID ";
		    sql = sql + " left join Taxes as Taxes on Taxes.GUID = TaxGUID ";
		    sql = sql + where; 
		    sql = sql + " group by Materials." + getFieldName() + ", PosItems.Unity, Materials.Unit2, Materials.Unit3, Materials.Unit2Fact, Materials.Unit3Fact, Coalesce(Taxes." + getFieldName() + ", ''), Coalesce(Taxes.Price, 0)  ";
		    // When prices are not merged, price joins the grouping so each price keeps its own
		    // row; when merged, 2 at 10 and 3 at 15 become one row with Qty 5 and Total 65, shown
		    // at price 13.
		    if (Setting.isMergePrice == false)
		    	sql = sql + " , PosItems.Price ";
		    sql = sql + " order by Materials." + getFieldName();

		    ArbDbCursor c = null;
			try
			{
				c = Global.con.rawQuery(sql);
				boolean isEnableNotes = false;
			    boolean isEnableTax = false;
				c.moveToFirst();
		        // First pass only decides whether the notes and tax columns appear, so the header
		        // and every row share one column layout.
		        while (!c.isAfterLast())
		        {
					// Notes is always '' in the query, so only a unit name turns the notes column
					// on.
					if (!c.getStr("Notes").equals("") || !c.getStr("UnityName").equals(""))
		        		isEnableNotes = true;
					if (c.getDouble("TaxPrice") != 0)
		        		isEnableTax = true;
					c.moveToNext();
		        }
				// header
				drawDetails(pCanvas, y, isBorder,
						getLangName(R.string.name), getLangName(R.string.qty), getLangName(R.string.price), 
                        getLangName(R.string.total), getLangName(R.string.tax), getLangName(R.string.notes), 
                        isEnableNotes, isEnableTax, false, false);
				// item	
				c.moveToFirst();
		        while (!c.isAfterLast())
		        {
		        	double qty = c.getDouble("Qty"); 
		        	if (qty != 0)
		        	{
			        	String material = c.getStr("MaterialName");
						double fact = c.getDouble("Fact");
		        		// A zero factor is treated as 1 so the quantity division below cannot
		        		// divide by zero.
		        		if (fact == 0)
		        			fact = 1;		        		
			        	double total = c.getDouble("Total");							
			        	// Price is taken from the summed total and the summed quantity before the
			        	// quantity is divided by the factor.
			        	double price = qty == 0 ? 0 : total / qty;
	        			qty = qty / fact;
			        	String notes = c.getStr("Notes");
						String unityName = c.getStr("UnityName");
			        	// With a unit name, notes become "unity: name" when empty, otherwise "name
			        	// / notes".
			        	if (!unityName.equals("")){
							if (notes.equals(""))
				        		notes = getLangName(R.string.unity) + ": " + unityName;
			        		else
			        			notes = unityName + " / " + notes;
			        	}
						// y advances before drawing, so the first item row sits one row below the
						// header drawn at pY.
						y = y + pageRowHeight;
			        	String taxName = c.getStr("TaxName");
		        		double taxPrice = c.getDouble("TaxPrice");
		        		if (qty != 0)
		        		{		        			
		        			addTax(price, qty, taxPrice, taxName);
		        			drawDetails(pCanvas, y, isBorder, material, qty, price, qty * price, taxName, notes, 
			        			 isEnableNotes, isEnableTax, false, false);
		        		}
		        	}
					c.moveToNext();
		        }
				// Tax lines go after the last item row, and their end becomes the returned y.
				y = drawTax(pCanvas, y);
			}
			finally
			{
				if (c != null)
					c.close();		
			}
		}
		catch (Exception ex)
		{
			Global.addError("048", ex);		
			// On error the caller still gets y moved one row past the progress made, not pY.
			y = y + pageRowHeight;
		}
		return y;
	}
}
