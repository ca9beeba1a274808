/*
 * Renders a POS record's date and day number into a bitmap for printing. Excute applies the print
 * settings, draws onto a white page-sized canvas, and then crops the bitmap to the height actually
 * used. drawBill looks up the Pos row by its GUID and draws a date line above a large centered
 * number.
 */
package com.taldavik.accapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.dalvevex.arbdatabase.ArbDbCursor;


public class RemoteSystemPrint extends PaperBillPrint{
	
	/**
	 * Returns null if any step fails. The crop height is the final yPos plus one more 50-pixel
	 * margin.
	 */
	public Bitmap Excute(String BillsPrintGUID, int printHeight, int footerPrintID){
		Bitmap src = null;
		try {
			isBold = Setting.isPrintBold;
			previewSize = Setting.printSize;

			this.footerPrint = footerPrintID;

			setBigSize(printHeight);

			int sizeRow = 50;						
			
			Bitmap dest = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);  
			canvas.drawColor(Color.WHITE);
			int yPos = sizeRow;
			
			yPos = drawBill(BillsPrintGUID, canvas, yPos);
			yPos = drawSpace(canvas, yPos);
			
			// A separator line is drawn only when printHeight is not zero.
			if (printHeight != 0) {
				drawLine(canvas, 0, yPos);
			}
			
			src = Bitmap.createBitmap(dest, 0, 0, dest.getWidth(), yPos+sizeRow);
			
		} catch (Exception e) {
			Global.addError("150",e);
			src = null;
		} 
		return src;
	}


	
	/**
	 * Drawing starts at the top of the canvas whatever value is passed in, and that value serves
	 * only as the band height. With 50, the date fills 0–50, the number fills 50–300, and 300 is
	 * returned. On error it returns 0.
	 */
	public int drawBill(String BillsPrintGUID, Canvas canvas, int sizeRow){
		try {

			boolean isBorder = false;

			String numb = "";
			String date = "";
			
			String sql = "";
			String sql_where = " where Pos.GUID = '"+String.valueOf(BillsPrintGUID).replace("'", "''")+"'";
	
			sql = " select Pos.NumberDay, Pos.Date, Pos.DateTime from Pos ";
			// The logged query lacks the WHERE clause, which is appended afterwards.
			Global.addMes(sql);
			sql += sql_where;
						
            ArbDbCursor cur = null;
			try {
				cur = Global.con.rawQuery(sql);
				cur.moveToFirst();
				if (!cur.isAfterLast()) {
					numb = cur.getStr(cur.getColumnIndex("NumberDay"));
					// The date line is the first 10 characters of Date, seven spaces, then
					// characters 11 to 15 of DateTime. When no row is found, both the date and the
					// number stay empty.
					date = cur.getDate(cur.getColumnIndex("Date")).substring(0, 10)+"       "
							+cur.getDateTime(cur.getColumnIndex("DateTime")).substring(11, 16); 
				}
				
			} finally {
				if(cur != null) {
					cur.close();
				}
			}
			
			int y_offset = 0;
			Rect rect ; 

			rect = new Rect(0, y_offset,
						    canvas.getWidth(), y_offset + sizeRow);
			rectTextLeft(canvas, rect, date, isBorder);
			
			y_offset += sizeRow;
			
			rect = new Rect(0, y_offset,
							canvas.getWidth(), (sizeRow * 5) + y_offset);
			rectTextCenter(canvas, rect, numb, true, 3);

			return (sizeRow * 5) + y_offset;
			
		} catch (Exception e) {
			Global.addError("062",e);
		}
		return 0;			

	}	

}
