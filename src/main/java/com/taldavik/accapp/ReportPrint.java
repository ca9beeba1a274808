/*
 * Draws a tabular report onto fixed-size white page bitmaps. Each page gets a title and date
 * header, a row of column titles read from views in the adapter's activity, the adapter's cell
 * text, an optional totals row, and a footer with the date and page number. Excute drives it all.
 * It moves a cursor top down in rowHeight bands, starts a new page when the cursor nears the
 * bottom, and calls drawing helpers inherited from PaperReportPrint.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbFile;

public class ReportPrint extends PaperReportPrint{
	public String title = "Report";
	public String date = "Date";
	/**
	 * Filled by ReportPreview in order from index 0; totalCount says how many entries are used.
	 */
	public String[] total = new String[10];
	public int totalCount = 0;
	public PreviewAdapter details;
	
	public int maxHeight = 1684;
	public int maxWidth = 1190;
	
	public int rowHeight = 45;
	public int startLeft = 0;
	
	public Bitmap[] Excute(int previeSize){
		try {
			pageWidth = maxWidth;
			pageHeight = maxHeight;
			
			previewSize = previeSize;
			
			// Pages are collected here first, then packed at the end into an array sized to the
			// real page count.
			Bitmap[] res = new Bitmap[100];
			int pageCount = 0;

			res[pageCount] = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(res[pageCount]);
			
			// draw Header
			int top = 0;
			int left = 0;
			
			int columnNumber = 0;
			// Column width splits the page into the visible columns plus one spare, and half the
			// spare becomes each side margin. With 4 visible columns, each is 1190/5 = 238 wide
			// and startLeft is 119, so the columns span 119 to 1071.
			for(int i=0; i<details.Row.length; i++){
				if(details.isView[i])
					columnNumber ++;
			}
			int maxRowWidth = canvas.getWidth();
			int rowWidth = (int)(maxRowWidth / (columnNumber +1)); 

			startLeft = rowWidth/ 2;
			
			canvas.drawColor(Color.WHITE);
			
			// drawHeader returns 135 (three bands of 45), and one more band puts the column titles
			// at y 180.
			top += drawHeader(canvas);

			// draw grid head
			left = startLeft; 
			top += rowHeight;
			
			for(int i=0; i<details.Row.length; i++){
				if(details.isView[i]){
					// Column i's title is the view named text plus a two-digit index, for example
					// text05 for 5 and text12 for 12, looked up in the adapter's activity. Columns
					// whose view is not found are skipped and take no width.
					String idName = "text";
					if(i <= 9) idName += "0";
					idName += Integer.toString(i); 
					int id = ArbFile.getLayoutID(details.act, idName);
					if(id != 0){
						TextView text = (TextView)details.act.findViewById(id);
						Rect rect = new Rect(left, top, left + rowWidth, top + rowHeight);
						
						if(Setting.isUseRightLang)
							rectItemTitleRight(canvas, rect, text.getText().toString());
						else
							rectItemTitleLeft(canvas, rect, text.getText().toString());
						left += rowWidth;
					}
				}
			}
					
			// draw grid data
	    	for(int r = 0; r< details.rowCount; r++){
	    		left = startLeft;
	    		top += rowHeight;
	    		
	    		// Breaks when a row would start below maxHeight minus two bands (1684 - 90 =
	    		// 1594), which leaves the bottom band for the footer. A new page starts its rows
	    		// at y 45 and repeats no header.
	    		if(top > maxHeight - rowHeight * 2){
	    			pageCount ++;
	    			res[pageCount] = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
	    			canvas = new Canvas(res[pageCount]);
					canvas.drawColor(Color.WHITE);

					top = 0;
					top += rowHeight;
	    		}
	    		
		    	for(int c = 0; c< details.Row.length; c++){
		    		if(details.isView[c]){
			    		// Row is indexed by column first, then by row.
			    		if(details.Row[c][r] != null){
							Rect rect = new Rect(left, top, left + rowWidth, top + rowHeight);
							if(Setting.isUseRightLang)
				    			rectItemRight(canvas, rect, details.Row[c][r]);
							else
								rectItemLeft(canvas, rect, details.Row[c][r]);
								
							left += rowWidth;
			    		}
		    		}
		    	}
	    	}    	
	    	
			// draw Total
	    	top += rowHeight;
			// A page is added only if there are totals and their row would cross the same 1594
			// limit.
			if(totalCount > 0 && top + rowHeight > maxHeight - rowHeight * 2){
				pageCount ++;
				res[pageCount] = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(res[pageCount]);
				canvas.drawColor(Color.WHITE);

				top = 0;
				top += rowHeight;
			}
			top += drawTotal(canvas, top);
			
			// draw Footer
			int pageCountPrint = 0;
			// Page labels read current over total, for example 2/3 for the second of three pages.
			// The footer sits in the last band, at y 1684 - 45 = 1639.
			for(int i=0; i<res.length; i++){
				if(res[i] != null){
					pageCountPrint++;
					Canvas canvasPrint = new Canvas(res[i]);
					top = 0;
					top = maxHeight - rowHeight;
					drawFooter(canvasPrint, top, Integer.toString(i+1)+"/"+Integer.toString(pageCount+1));
				}
			}

			// Slots fill from index 0 with no gaps, so the first pageCountPrint slots hold every
			// page.
			Bitmap[] bmp = new Bitmap[pageCountPrint];
			for(int i=0; i<bmp.length; i++){
				bmp[i] = Bitmap.createBitmap(res[i]);
				Global.freeBitmap(res[i]);
				res[i] = null;
			}

			return bmp;
		} catch (Exception e) {
			Global.addError("150", e);
		}
		return null;
	}
	
	/**
	 * The title is centred across the full width in the second band. The date goes in the third
	 * band between the startLeft margins, aligned right or left by Setting.isUseRightLang. Returns
	 * 135, or 0 on error.
	 */
	public int drawHeader (Canvas canvas)
	{
		try {
			int top = 0;
			boolean isBorder = false; 
			
			top += rowHeight;
			Rect rect = new Rect(0, top, canvas.getWidth(), top + rowHeight);
			rectTextCenter(canvas, rect, title, true, isBorder);
			
			if(Setting.isUseRightLang){
				top += rowHeight;
				Rect dateRect = new Rect(startLeft, top, canvas.getWidth() - startLeft, top + rowHeight);
				rectTextRight(canvas, dateRect, " "+date, true, isBorder);
			}else {
				top += rowHeight;
				Rect dateRect = new Rect(startLeft, top, canvas.getWidth() - startLeft, top + rowHeight);
				rectTextLeft(canvas, dateRect, " "+date, true, isBorder);
			}
			
			top += rowHeight;
			return top;
		} catch (Exception e) {
			Global.addError("456", e);
		}
		return 0;
	}
	
	/**
	 * With no totals, only one band is added. Otherwise the values share the width like grid
	 * columns and are drawn in the second band below top, and the result is top plus two bands.
	 * For example, three totals are each 1190/4 = 297 wide, starting at x 148.
	 */
	public int drawTotal (Canvas canvas, int top)
	{
		try {
			if(totalCount == 0){
				top += rowHeight;
				return top;
			}
			
			int maxRowWidth = canvas.getWidth();
			int rowWidth = (int)(maxRowWidth / (totalCount+1)); 
			
			int left = rowWidth/ 2;
			
			top += rowHeight;

			for(int i=0; i<totalCount; i++){
				Rect rect = new Rect(left, top, left + rowWidth, top + rowHeight);
				rectItemRight(canvas, rect, total[i], true, true);
				left += rowWidth;
			}
			top += rowHeight;
			return top;
		} catch (Exception e) {
			Global.addError("457", e);
		}
		return 0;
	}

	public int drawFooter (Canvas canvas, int top, String str)
	{
		try {
			boolean isBorder = false; 
			
			// The left half shows the first 10 characters of Global.getDateNow(), and the right
			// half shows the page label.
			Rect rect = new Rect(startLeft, top, canvas.getWidth() / 2, top + rowHeight);
			rectTextLeft(canvas, rect, Global.getDateNow().substring(0, 10), false, isBorder);
			
			Rect otherRect = new Rect(canvas.getWidth() / 2, top, canvas.getWidth() - startLeft, top + rowHeight);
			rectTextRight(canvas, otherRect, str, false, isBorder); 

			top += rowHeight;
			return top;
		} catch (Exception e) {
			Global.addError("456", e);
		}
		return 0;
	}
}
