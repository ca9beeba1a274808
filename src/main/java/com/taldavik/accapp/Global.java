/*
 * Static helpers shared across the app. They fill spinners from the Const lists and map a
 * selection back to an index, format dates and times for backups, reports and display, and compute
 * an invoice net total. Other helpers run database lookups through the inherited con connection.
 * The static posBase and act fields hold the current invoice form and main menu for other classes
 * to reach; GroupsAdapter calls posBase when a group is tapped. getNumberDay combines
 * getStartDateMigrate with the Pos table to number invoices per business day.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbChangeActivity;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbDateTime;
import com.dalvevex.arbstandard.ArbInternet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Global extends ArbDbGlobal {
	public static ArbDbPrinterGlobal printerGlobal	= null;			// کلاس پرینتر ها
	
	/**
	 * GroupsAdapter.clickCell skips reloading materials while this is null.
	 */
	public static PosBase posBase		= null;			// فرم پایه فاکتور فروشگاهی
	public static MainApp act			= null;			// فرم منوی اصلی
	 
	/**
	 * Binds Const.itemsAppointments in array order, so a selected position matches the index that
	 * indexAppointments and getStateAppointments use.
	 */
	public static void reloadAppointments(ArbDbStyleActivity act, Spinner cbo){
		try{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, Const.itemsAppointments);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cbo.setAdapter(adapter);
		}catch (Exception e) {addError("229", e);}
	}
	// بازگرداندن اندیس قرار
	public static int indexAppointments(Spinner cbo){
		try{
			// getSelectedItem gives null on an empty spinner; the resulting exception is logged
			// and the method falls through to -1.
			String val = cbo.getSelectedItem().toString();
			for(int i=0; i<Const.itemsAppointments.length; i++)
				if(Const.itemsAppointments[i].equals(val)) return i;
		}catch (Exception e) {addError("230", e);}
		return -1;
	}
	// بارگذاری لیست نوع حساب
	public static void reloadTypeAccount(ArbDbStyleActivity act, Spinner cbo, boolean IsInitState){
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(act, android.R.layout.simple_spinner_item, Const.itemsTypeAccount);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbo.setAdapter(adapter);
	}
	// بازگرداندن اندیس نوع حساب
	public static int indexTypeAccount(Spinner cbo){
		try{
			String val = cbo.getSelectedItem().toString();
			// Unlike indexAppointments the result is one-based, so the first account type returns
			// 1, 0 is never returned and -1 still means no match.
			for(int i=0; i<Const.itemsTypeAccount.length; i++)
				if(Const.itemsTypeAccount[i].equals(val)) return i + 1;
		}catch (Exception e) {addError("231", e);}
		return -1;
	}
	// کپشن برچسب را از فایل زبان دریافت می کند
	public static void setLangTextView(TextView linkRef) {
		// The label's current text is used as a language key and replaced with its translation
		// from getLang.
		linkRef.setText(getLang(linkRef.getText().toString()));
	}
	// بازگرداندن جمع خالص فاکتور
	public double getTotalNet(double totalPrice, double disc, double disc2, double extra, double tax, double tax2) {
		double totalNet = 0;
		if(totalPrice != 0) {
			totalNet = totalPrice;
			if(disc2 != 0) totalNet = totalNet - (totalNet * disc2 / 100);
			else totalNet = totalNet - disc;
			if(tax2 != 0) totalNet = totalNet + (totalNet * tax2 / 100);
			else totalNet = totalNet + tax;
			totalNet = totalNet + extra;
		}
		return totalNet;
	}
	// بازگرداندن تاریخ برای بکاپ
	public static String getDateBackup() {
		Date d = new Date();
		// Locale.US keeps ASCII digits, giving year, month and day joined by underscores with
		// zero-padded month and day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd", Locale.US);
		return format.format(d);
	}
	// بازگرداندن متن گزارش
	public static String getDateReport(String dateStart, String dateEnd) {
		String dateShow = "";
		// Both inputs need at least ten characters; only their first ten are shown between the
		// from and to labels, and shorter strings throw from substring.
		dateShow = getLang(R.string.from) + " " + dateStart.substring(0, 10) + " " + getLang(R.string.to) + " " + dateEnd.substring(0, 10);
		return dateShow;
	}
	// بازگرداندن زمان برنامه
	public static String getTimeShow(String dateTime) {
		// Reads the hour from characters 11-12 and minutes from 14-15 and converts to a 12-hour
		// clock. Example: hour 15 and minute 7 give 03:07 PM, hour 12 stays 12 PM, and hour 0
		// stays 00 AM.
		String hour = dateTime.substring(11, 13);
		String min = dateTime.substring(14, 16);
		
		int h = ArbConvert.StrToInt(hour);
		int m = ArbConvert.StrToInt(min);
		
		boolean isPM = false;
		if(h >= 12) {
			if(h > 12) h = h - 12;
			isPM = true;
		}
		
		String str = "";
		if(h >= 10) str = Integer.toString(h); else str = "0" + Integer.toString(h);
		if(m >= 10) str = str + ":" + Integer.toString(m); else str = str + ":0" + Integer.toString(m);
		if(isPM) str = str + " PM";
		else str = str + " AM";
		return str;
	}
	// بازگرداندن عنوان قرار
	public static String getStateAppointments(int state) {
		// The first entry is the fallback when state is outside the array, including negative
		// values; the empty catch absorbs the bad index.
		String str = Const.itemsAppointments[0];
		try{
			str = Const.itemsAppointments[state];
		}catch (Exception e) {
			
		}
		return str;
	}
	// آیا فاکتور لمس فعال است
	public static boolean isTouch(String posGUID) {
		// Looks up the Type of the invoice's pattern; type 0 is treated as touch.
		String sqlSelect = " select PosPatterns.Type from Pos " + 
							 " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
							 " where Pos.GUID = '" + posGUID + "' ";
		int type = con.getIntSQL(sqlSelect, "Type", 0);
		return (type == 0);
	}
	// بدست آوردن فیلد قیمت فعال
	public static String getPriceField(int index) {
		// An empty entry in Const.itemsPriceField falls back to the Consumer column; an index
		// outside the array throws.
		String priceField = Const.itemsPriceField[index];
		if(priceField.equals("")) priceField = "Consumer";
		return priceField;
	}
	// بازگرداندن متن نسخه پولی
	public static String getFullVersionText() {
		return ArbDbSecurity.isDemo ? " (" + getLang(R.string.full_version) + ")" : "";
	}
	// بدست آوردن نقطه شروع مرج
	public static String getStartDateMigrate(String dateValue) {
		String dateStart;
		// Keeps the first eleven characters of the value and appends Setting.mergeTime plus ':00'
		// seconds, giving the moment the business day starts.
		dateStart = dateValue.substring(0, 11) + Setting.mergeTime + ":00";
		return dateStart;
	}
	// دریافت زیرمجموعه حساب
	public static String getParentAcccount(String accountGUID) {
		// The top-level call includes the account itself in the list.
		return getParentAcccount(accountGUID, true);
	}
	// دریافت زیرمجموعه حساب
	public static String getParentAcccount(String accountGUID, boolean isFirst) {
		// Depth-first: each child GUID is appended in Code order, followed at once by its own
		// descendants from a recursive call with isFirst false, so the root appears only once.
		// Example: root R with children A, which has child A1, and B yields 'R', 'A', 'A1', 'B'.
		String accountParent = "";
		if(isFirst) accountParent = accountParent + " '" + accountGUID + "'";
		
		String sqlSelect = 	" select GUID from Accounts " +
							 " where ParentGUID = '" + accountGUID + "' " +
							 " order by Code ";
		ArbDbCursor cr = null;
		try {
			cr = con.rawQuery(sqlSelect);
			cr.moveToFirst();
			while(cr.isAfterLast() == false) {
				String accountGUID_child = cr.getGuid(cr.getColumnIndex("GUID"));
				if(accountParent.equals("")) accountParent = accountParent + " '" + accountGUID_child + "'";
				else accountParent = accountParent + ", '" + accountGUID_child + "'";
				String accountParent_Child = getParentAcccount(accountGUID_child, false);
				if(accountParent_Child.equals("") == false) {
					if(accountParent.equals("")) accountParent = accountParent + " " + accountParent_Child;
					else accountParent = accountParent + ", " + accountParent_Child;
				}
				cr.moveToNext();
			}
		}catch (Exception e) {
			// A failure discards this level's partial list; at a nested level the parent sees an
			// empty string and just leaves out that subtree.
			accountParent = "";
			Global.addError("537", e);
		}finally {
			// Closed in finally so every recursion level releases its cursor even on error.
			if(cr != null) cr.close();
		}
		return accountParent;
	}
	// باز کردن بارکد
	public static void openBarcode(ArbDbChangeActivity act) {
		openBarcode(act, 0);
	}
	// باز کردن بارکد
	public static void openBarcode(ArbDbChangeActivity act, int requestCode) {
		try{
			// Starts the ZXing scanner by its intent action; the scan result comes back to the
			// activity with the given requestCode.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			act.startActivityForResult(intent, requestCode);
		}catch(Exception e){
			// With no app to handle the intent, startActivityForResult throws and the scanner
			// package name is passed to ArbInternet.openAppDialog.
			ArbInternet.openAppDialog(act, "Barcode", "com.google.zxing.client.android");
		}
	}
	// بازگرداندن شماره روز فاکتور
	public static int getNumberDay(String posDateTime, String posPatternsGUID) {
		int numberDay = 0;
		try{
			String dateStart = getStartDateMigrate(posDateTime);
			String now = getDateTimeNow();
			// If the day start built from the invoice date is later than now, the business day
			// began yesterday. Example: with merge time 04:00, an invoice made at 02:00 takes its
			// number from invoices since 04:00 of the previous day.
			if(dateStart.compareTo(now) > 0) dateStart = ArbDateTime.incDay(dateStart, -1);
			// The next number is the highest NumberDay for this pattern since the day start plus
			// one, so numbering restarts per pattern each business day; an exception leaves 0.
			numberDay = con.getValueMax("Pos", "NumberDay", "DateTime >= '" + dateStart + "' and PosPatternsGUID = '" + posPatternsGUID + "'") + 1;
		}catch(Exception e){
		    addError("037", e);
		}
		return numberDay;
	}
	// بازگرداندن عنوان مخارج
	public static String getNameExtra() {
		String text = "";
		try{
			// An empty setting uses the translated default label; a null Setting.nameExtra throws,
			// is logged and yields an empty string.
			text = Setting.nameExtra.equals("") ? getLang(R.string.extra) : Setting.nameExtra;
		}catch(Exception e){
		    addError("037", e);
		}
		return text;
	}
	// بازگرداندن عنوان کادو
	public static String getNameGift() {
		String text = "";
		try{
			text = Setting.nameGift.equals("") ?getLang(R.string.gift) : Setting.nameGift;
		}catch(Exception e){
		    addError("037", e);
		}
		return text;
	}
}
