/*
 * Renders a printable bond or journal entry as a bitmap. Excute stores the print options and calls
 * startSetting to decide whether the given GUID names a Bonds row or an EntryBonds row. It then
 * draws the logo, header, line table, net total and footer in that order; each section takes the
 * current vertical offset and returns the offset below what it drew. startSetting fills
 * isEntryBond, entryGUID and accountGUID, which setPageHeight, drawBond, drawDetails and drawTotal
 * then read, so it has to run before them. The page bitmap is finally cropped to the height
 * actually used.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;

public class BondPrint extends PaperBillPrint {
	/**
	 * Set by startSetting; true means the GUID passed to Excute is itself the entry, false means
	 * it is a bond that points to an entry.
	 */
	private boolean isEntryBond = true;
	/**
	 * GUID of the entry whose EntryBondsItems lines are listed and summed.
	 */
	private String entryGUID = "00000000-0000-0000-0000-000000000000";
	/**
	 * Account of the bond; for a bond, lines on this account are left out of the listing and the
	 * net total.
	 */
	private String accountGUID  = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Returns null when any step throws, after logging the error, so the caller never gets a
	 * partial image.
	 */
	public Bitmap Excute(String guid, int size, boolean isBold, boolean isLatinName, int sizePage, int footerPrint) {
		Bitmap myBitMap = null;
		try {
			setBigSize(sizePage);
			this.isBold = isBold;
			this.previewSize = size;
			this.isLatinName = isLatinName;
			this.footerPrint = footerPrint;
			
			this.startSetting(guid);
			// Must follow startSetting, since it receives the entryGUID that startSetting has just
			// set.
			setPageHeight("EntryBondsItems", entryGUID);
			// The canvas is drawn at full page height and trimmed afterwards; Bitmap.createBitmap
			// throws if top exceeds that height, and the method then returns null.
			Bitmap bmp = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bmp);
		    canvas.drawColor(Color.WHITE);
		    
		    int top = 0;
		    
		    top = drawLogo(canvas, top);
		    top = drawInformationTop(canvas, top);
		    top = drawBond(guid, canvas, top);
		    top = drawDetails(canvas, top);
		    top = drawTotal(canvas, top);
		    top = drawInformationBottom(canvas, top);
		    top = drawSpace(canvas, top);

		    if (sizePage != 0) {
		    	drawLine(canvas, 0, top);
		    }
		    myBitMap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), top);
		}
		catch (Exception e) {
			Global.addError("150", e);
		}
		return myBitMap;
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'Neil
	 * becomes O''Neil; null stays null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * A match in Bonds means guid is a bond, so its generated entry and its account are taken from
	 * the row; no match means guid is treated as the entry itself. If the query throws, the three
	 * fields keep whatever values they held before.
	 */
	public void startSetting(String guid) {
		String sql = " select AccountGUID, EntryGUID from Bonds where GUID = '" + sqlText(guid) + "' ";
		
		ArbDbCursor c = null;
		
		try {
			c = Global.con.rawQuery(sql);
			
			c.moveToFirst();
			if (!c.isAfterLast()) {
				isEntryBond = false;
				entryGUID = c.getGuid("EntryGUID");
				accountGUID = c.getGuid("AccountGUID");
			}
			else {
				entryGUID = guid;
				isEntryBond = true;
			}
		}
		catch (Exception e) {
			Global.addError("459", e);
		}
		finally {
			if (c != null) {
				try {c.close();} catch (Exception e) {}
			}
		}
	}
	
	/**
	 * Draws the title row (name and number, centred), then one row with date and account, then an
	 * optional notes row, and returns the offset below them. With pageRowHeight 40 and top 100,
	 * the title sits at 100, the date row at 160 and notes at 200, and 240 is returned, or 200
	 * without notes.
	 */
	public int drawBond(String guid, Canvas canvas, int top) {
		try {
			// Initialization of variables ----------------------------------------------
			boolean isBorder = false;
			
			String bond = "";
			String number = "";
			String date = "";
			String account = "";
			String notes = "";
			
			String sql;
			// An entry has no pattern or account, so the title uses the localized entry name and
			// AccountName is empty, which suppresses the account cell. The entry query uses
			// entryGUID, the bond query the guid argument.
			if (isEntryBond) {
				sql = " select Number, '" + getLangName(R.string.entry_bonds) + "' as BondName, '' as AccountName, Date, Notes from EntryBonds ";
				sql = sql + " where GUID = '" + sqlText(entryGUID) + "'";
			}
			else {
				sql = " select Bonds.Number, BondsPatterns." + getFieldName() + " as BondName, Accounts." + getFieldName() + " as AccountName, Bonds.Date, Bonds.Notes from Bonds ";
				sql = sql + " inner join BondsPatterns on BondsPatterns.GUID = BondsPatternsGUID ";
				sql = sql + " inner join Accounts on Accounts.GUID = Bonds.AccountGUID ";
				sql = sql + " where Bonds.GUID = '" + sqlText(guid) + "' ";
			}
			
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				
				c.moveToFirst();
				// With no row, every field stays empty and the title prints only the separator.
				if (!c.isAfterLast()) {
					bond = c.getStr("BondName");
					number = c.getStr("Number");
					// Keeps the first 10 characters of the date; a shorter value throws and the
					// section returns the incoming top.
					date = c.getDate("Date").substring(0, 10);
					account = c.getStr("AccountName");
					notes = c.getStr("Notes");
				}
				
				// Right-to-left layout puts the date in the right half and the account in the left
				// half, both right-aligned; the other branch mirrors this with left alignment.
				if (isUseRightLang() == true) {
					Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					
					rectTextCenter(canvas, rect, bond + ": " + number, isBorder, 2);
					
					// Leaves half a row of gap after the title.
					top = (int) (top + (pageRowHeight * 1.5));
    				if (!account.equals(""))
    				{
    					rect = new Rect(0, top, canvas.getWidth()/2, (top + pageRowHeight));
    					
    					rectTextRight(canvas, rect, getLangName(R.string.account) + ": " + account, isBorder);
    				}
    				
    								
    				rect = new Rect(canvas.getWidth()/2, top, canvas.getWidth(), (top + pageRowHeight));
    				rectTextRight(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
    				   				
    				if (!notes.equals(""))
    				{
    					top = top + pageRowHeight;
    					rect = new Rect(0, top, canvas.getWidth(), (top + pageRowHeight));
    					
    					rectTextRight(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
    				}
				}
				else {
					Rect rect = new Rect(0, top, canvas.getWidth(), top + pageRowHeight);
					
					rectTextCenter(canvas, rect, bond + ": " + number, isBorder, 2);
					
					top = (int) (top + (pageRowHeight * 1.5));
    				rect = new Rect(0, top, canvas.getWidth()/2, (top + pageRowHeight));
    				
    				rectTextLeft(canvas, rect, getLangName(R.string.date) + ": " + date, isBorder);
    				
    				if (!account.equals(""))
    				{
    					rect = new Rect(canvas.getWidth()/2, top, canvas.getWidth(), (top + pageRowHeight));
    					
    					rectTextLeft(canvas, rect, getLangName(R.string.account) + ": " + account, isBorder);
    				}
    				
    				if (!notes.equals(""))
    				{
    					top = top + pageRowHeight;
    					rect = new Rect(0, top, canvas.getWidth(), (top + pageRowHeight));
    					
    					rectTextLeft(canvas, rect, getLangName(R.string.notes) + ": " + notes, isBorder);
    				}
				}				
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
			top = top + pageRowHeight;
			
		}
		catch (Exception e) {
			Global.addError("459", e);
			// Callers receive the position reached so far on failure.
			return top;
		}
		return top;
	}
	
	/**
	 * Prints the sum of Debit minus Credit over the entry's lines in a bordered box one and a half
	 * rows high, then advances two rows whether or not drawing succeeded.
	 */
	public int drawTotal(Canvas canvas, int top) {
		try {			
			// Initialization of variables ----------------------------------------------
			String total = "";
			
			String sql = " select sum(Debit - Credit) as TotalNet from EntryBondsItems ";
			sql = sql + " where ParentGUID = '" + sqlText(entryGUID) + "' ";
			// For a bond, the bond's own account lines are left out, matching the rows listed by
			// drawDetails, so the net covers only the counterpart lines.
			if (isEntryBond == false) {
				sql = sql + " and AccountGUID <> '" + sqlText(accountGUID) + "'";
			}
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				
				c.moveToFirst();
				if (!c.isAfterLast()) {
					total = c.getStr("TotalNet");
				}
				
				if (isUseRightLang() == true) {
					Rect rect = new Rect(0, top, canvas.getWidth(), top + (int) (pageRowHeight * 1.5));
					rectTextCenter(canvas, rect, getLangName(R.string.net) + ": " + total, true);
				}
				else {
					Rect rect = new Rect(0, top, canvas.getWidth(), top + (int) (pageRowHeight * 1.5));
					rectTextCenter(canvas, rect, getLangName(R.string.net) + ": " + total, true);
				}
				
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
			
			top = top + (pageRowHeight * 2);
		}
		catch (Exception e) {
			Global.addError("410", e);
			top = top + (pageRowHeight * 2);
		}
		
		return top;
	}
	
	/**
	 * Lists the entry's lines as a table, with a header row at top and then one row per line, and
	 * returns the offset one row below the last.
	 */
	public int drawDetails(Canvas canvas, int top) {
		try {
			// Initialization of variables ----------------------------------------------
			boolean isBorder = true;
			
			
			String where = " where EntryBondsItems.ParentGUID = '" + sqlText(entryGUID) + "'";
			if (isEntryBond == false) {
				where = where + " and EntryBondsItems.AccountGUID <> '" + sqlText(accountGUID) + "'";
			}
			
			String sql = " select Accounts." + getFieldName() + " as AccountName, EntryBondsItems.Debit, EntryBondsItems.Credit, EntryBondsItems.Notes  from EntryBondsItems ";
			sql = sql + " inner join Accounts on Accounts.GUID = EntryBondsItems.AccountGUID ";
			sql = sql + where;
			
			ArbDbCursor c = null;
			
			try {
				c = Global.con.rawQuery(sql);
				
				// The first pass only checks whether any line has notes, so the header and every
				// row agree on showing the notes column.
				boolean isEnableNotes = false;
				c.moveToFirst();
				while(!c.isAfterLast()) {
					if (!c.getStr("Notes").equals("")) {
						isEnableNotes = true;
					}
					c.moveToNext();
				}
				
				drawDetails(canvas, top, isBorder, getLangName(R.string.name), getLangName(R.string.debit), 
						getLangName(R.string.credit), getLangName(R.string.notes), isEnableNotes);
				
				// The second pass rewinds and draws each line one row lower; with three lines, top
				// 300 and pageRowHeight 40, rows land at 340, 380 and 420, and 460 is returned.
				c.moveToFirst();
				while(!c.isAfterLast()) {
					String account = c.getStr("AccountName");
					double debit = c.getDouble("Debit");
					double credit = c.getDouble("Credit");
					String notes = c.getStr("Notes");
					
					top = top + pageRowHeight;
					
					drawDetails(canvas, top, isBorder, account, debit, credit, notes, isEnableNotes);
					
					c.moveToNext();
				}
			}
			finally {
				if (c != null) {
					c.close();
				}
			}
			
			
			top = top + pageRowHeight;
			
		}
		catch (Exception e) {
			// On failure it still advances one row, so later sections do not draw over this one.
			Global.addError("412", e);
			top = top + pageRowHeight;
		}
		return top;
	}
	
}
