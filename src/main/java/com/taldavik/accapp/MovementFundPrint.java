/*
 * Renders a fund movement as one bitmap page from a MovementFundAdapter's rows. Excute sizes the
 * page from the adapter's row count and draws the sections top to bottom. Each draw method takes
 * the current y and returns the y below what it drew, and the bitmap is finally cropped to that
 * last y. startSetting runs first to resolve details to an entry and account, drawFund reads
 * details as semicolon-separated header text, and drawDetails must run before drawTotal because it
 * computes the totalNet that drawTotal prints.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbFormat;

public class MovementFundPrint extends PaperBillPrint
{
	/**
	 * Set to false once startSetting finds details as a Bonds record; stays true when details is
	 * taken as the entry itself.
	 */
	private boolean isEntryBond = true;	
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	private String accountGUID = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Credit minus debit over all printed rows; drawDetails sets it and drawTotal reads it.
	 */
	private double totalNet = 0.0;

// ========================================================================================== //

	// Excute //

	public Bitmap Excute (MovementFundAdapter adp, String details, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint)
	{
		Bitmap bitmap = null;
				
		try
		{
	        setBigSize (sizePage);  
	        this.isBold = isBold;        
	        
	        this.previewSize = size;        
	        this.isLatinName = isLatinName;    
	        
	        this.footerPrint = footerPrint;
	        
	        startSetting (details);
	        
	        int p = 0;
			setPageHeight (adp.rowCount);
	        Bitmap bmp = Bitmap.createBitmap (pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas (bmp);
	        canvas.drawColor (Color.WHITE);
		        
	        // logo
	        p = drawLogo (canvas, p);
	        
	        // Information Top
	        p = drawInformationTop (canvas, p);
	        
	        // Fund
	        p = drawFund (details, canvas, p);
	        
	        // Details
	        p = drawDetails (canvas, adp, p);
	        
	        // total
	        p = drawTotal (canvas, p);
		        
	        // Information Bottom
	        p = drawInformationBottom (canvas, p);
	        
	        p = drawSpace (canvas, p);
	        
	        if (sizePage != 0)
	        	drawLine (canvas, 0, p);
        		        
			// Crops the tall page to the height actually drawn; on any exception the method logs
			// 150 and returns null.
			bitmap = Bitmap.createBitmap (bmp, 0, 0, bmp.getWidth (), p);
		}
		catch (Exception ex) 
		{ 
			Global.addError ("150", ex); 
		}
							        	
		return bitmap;
	}
// ========================================================================================== //

	// Start Setting //

	public void startSetting (String details)
	{
		// Single quotes in details are doubled so the text stays inside the SQL string literal.
		String sql = " select AccountGUID, EntryGUID from Bonds " +
				 	 " where GUID = '" + details.replace ("'", "''") + "' ";
		
		ArbDbCursor c = null;				
		try
		{											
			c = Global.con.rawQuery (sql);
			c.moveToFirst ();
	  		// A match means details is a Bonds GUID whose entry and account are taken; otherwise
	  		// details itself is used as the entry GUID.
	  		if (c.isAfterLast () == false)
	  		{
	  			isEntryBond = false;
	  			
	  			entryGUID = c.getGuid ("EntryGUID");	
	  			accountGUID = c.getGuid ("AccountGUID");	
	  		}
	  		else
	  		{
	  			entryGUID = details;
	  			isEntryBond = true;	  				
	  		}
	  		
		}
		catch (Exception ex) { Global.addError ("459", ex); }
		finally
		{
			if (c != null)
			{
				try
				{
					c.close ();
				}
				catch (Exception ex) { }
			}
		}			
	}
// =============================================================================================
	
	// Draw Fund //

	public int drawFund (String details, Canvas canvas, int y)
	{
		boolean isBorder = false;
		
		Rect rect;
		String text;

		try
		{				
			// Draw Title
			text = details;
			
			int indexBill = -1;
			int indexDate = -1;			
			int indexAcc = -1;
			
			String numBill = "";	
			String date = "";
			String acc = "";
			
			// details must hold at least three fields, each ending in ';'. For example, "A1; x
			// ;Cash;" gives numBill "A1", date "X" and acc "CASH". A missing ';' makes substring
			// throw, and the method logs 459 and advances one row.
			indexBill = text.indexOf (";");
			numBill = text.substring (0, indexBill).trim ().toUpperCase ();
			text = text.substring (indexBill + 1, text.length ());

			indexDate = text.indexOf (";");
			date = text.substring (0, indexDate).trim ().toUpperCase ();
			text = text.substring (indexDate + 1, text.length ());			
			
			indexAcc = text.indexOf (";");
			acc = text.substring (0, indexAcc).trim ().toUpperCase ();

			if (isUseRightLang ())
			{
				// Title	
				rect = new Rect (0, y, canvas.getWidth (), y + pageRowHeight);
				// The title is the first field, centred; the next line starts half a row lower.
				// With pageRowHeight 20 and y 100 the title fills 100 to 120, the date line fills
				// 130 to 150, and 150 is returned.
				rectTextCenter (canvas, rect, numBill, isBorder, 2);
				
				y = (int)(y + pageRowHeight * 1.5);	
				
				if (acc.equals ("") == false)
				{
					// Account
					int width = canvas.getWidth () / 2; 
					rect = new Rect (0, y, width, y + pageRowHeight);
					// Right-to-left layout puts the account on the left half and the date on the
					// right, both right-aligned; the account is left out when empty.
					rectTextRight (canvas, rect, getLangName (R.string.account) + ": " + acc, isBorder);
				}

				// Date
				rect = new Rect (canvas.getWidth () / 2, y, canvas.getWidth (), y + pageRowHeight);
				rectTextRight (canvas, rect, getLangName (R.string.date) + ": " + date, isBorder);		
				y += pageRowHeight;
			}
			else
			{
				// Title	
				rect = new Rect (0, y, canvas.getWidth (), y + pageRowHeight);
				rectTextCenter (canvas, rect, numBill, isBorder, 2);
				
				y = (int)(y + pageRowHeight * 1.5);	
								
				// Date
				int width = canvas.getWidth () / 2; 
				rect = new Rect (0, y, width, y + pageRowHeight);
				// Left-to-right layout mirrors it, with the date on the left half and the account
				// on the right, both left-aligned.
				rectTextLeft (canvas, rect, getLangName (R.string.date) + ": " + date, isBorder);
			
				if (acc.equals ("") == false)
				{
					// Account
					rect = new Rect (canvas.getWidth () / 2, y, canvas.getWidth (), y + pageRowHeight);
					rectTextLeft (canvas, rect, getLangName (R.string.account) + ": " + acc, isBorder);				
				}
				
				y += pageRowHeight;
			}												
		}
		catch (Exception ex) 
		{
			Global.addError ("459", ex);
			// A parse failure still advances one row so the following sections start below the
			// title area.
			y += pageRowHeight;
		}		
		
		return y;
	}
// ========================================================================================== //

	// Draw Total //
	
	public int drawTotal (Canvas canvas, int y)
	{
		Rect rect;

		try
		{				
			String sTotalNet = ArbDbFormat.price (totalNet);
					
			// Total Net		
			if (isUseRightLang ())
			{
				rect = new Rect (0, y, canvas.getWidth (), y + (int)(pageRowHeight * 1.5));
				// Both branches draw the same bordered, centred net line, one and a half rows
				// high.
				rectTextCenter (canvas, rect, getLangName (R.string.net) + ": " + sTotalNet, true);
			}
			else
			{
				rect = new Rect (0, y, canvas.getWidth (), y + (int)(pageRowHeight * 1.5));
				rectTextCenter (canvas, rect, getLangName (R.string.net) + ": " + sTotalNet, true);
			}													
		}
		catch (Exception ex) { Global.addError ("410", ex); }		
		
		// Advances two rows, leaving half a row of space below the net band.
		return y + (pageRowHeight * 2);	
	}	
// ==============================================================

	// Draw Details //

	public int drawDetails (Canvas canvas, MovementFundAdapter adp, int y)
	{		
		boolean isBorder = true;
 		boolean isEnableNotes = true;
		
		try
		{
			// Reset so that a second print with the same object does not add to the previous
			// total.
			totalNet = 0.0;
			
			// Details
	 		// Title
			drawDetails (canvas, y, isBorder, 
					getLangName (R.string.name), 
					getLangName (R.string.debit),	
					getLangName (R.string.credit),	
					getLangName (R.string.notes), isEnableNotes);  
			
			// Every adapter row is printed, including the opening balance and rows marked for
			// deletion.
			for (int n = 0; n < adp.rowCount; n++)
	        {												
				String accName = adp.row [n].accName;
				double debit = adp.row [n].debit ;
				double credit = adp.row [n].credit;
				String notes = adp.row [n].notes;

				// For example, an opening credit of 300 and one row with debit 100 give a net of
				// 200.
				totalNet += (credit - debit);
				
				y += pageRowHeight;
				drawDetails (canvas, y, isBorder, accName, debit, credit, notes, isEnableNotes);  
	        }
			
			// Moves y below the last printed row.
			y += pageRowHeight;
		}
		catch (Exception ex)
		{
			Global.addError ("412", ex);
			y += pageRowHeight;
		}	
        
		return y;
	}
}
