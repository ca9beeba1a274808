/*
 * Parses customer records downloaded for ImportCustomersWeb into an array and shows them in a
 * list, where tapping a row's remove area toggles it in a delete list and paints it red.
 * saveCustomers inserts each row not marked into the Customers table with a new account, and sets
 * id to -1 on rows that fail. Marked rows are kept as GUIDs in deleteDetailsRow from index 0 up to
 * indexDeleteDetails; isDeleteDetails, addDeleteDetails and getView all read that range.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbConvert;

public class ImportCustomersAdapter extends BaseAdapter {
	public ListView list;
	private ImportCustomersWeb act; 	    // فرم
    public int rowCount = 0;		 		// تعداد اجزاء لیست
    public int rowColor = 0;		 		// رنگ سطر هایی که انتخاب نشده اند
    public int selectRow = -1;		 		// سطر انتخاب شده برای ویرایش
    public int selectColor = -1;		 	// رنگ انتخاب شده
    /**
     * Index of the last used slot, so -1 means no marks and the mark count is this value plus one.
     */
    public int indexDeleteDetails = -1;	 	// اندیس ردیفهای حذف شده
    /**
     * Entries above indexDeleteDetails are stale and never read.
     */
    public String[] deleteDetailsRow = new String[1000];       // نگه داری اجزاء حذف شده در لیست
    /**
     * Filled from index 0 to rowCount - 1 by the constructor; later slots stay null.
     */
    public TRowRegister[] row;             	// آرایه رکوردهای لیست ثبت نام

    // سازنده کلاس
    // act1			: فرم
    // lst			: لیست آبجکت ویو
    public ImportCustomersAdapter(ImportCustomersWeb act1, ListView lst, String source) {
        try {
        	act = act1;
    		rowColor = act1.getResources().getColor(R.color.arb_db_back_grid);
            selectColor = act1.getResources().getColor(R.color.arb_db_select_row);
            // آماده کردن آرایه لیست
        	this.row = new TRowRegister[1000];
        	// بارگذاری آرایه از منبع
        	int n = -1;
			// Records are split on this marker, and a record is taken only when the marker follows
			// it, so text after the last marker is never parsed.
			String separator = "%^#@&^*";
			// Each record holds ten fields in fixed order, every one ended by a semicolon: id,
			// first name, family name, password, address, email, phone, mobile, latitude,
			// longitude. A record with fewer semicolons throws from substring and is dropped.
			String separatorDetail = ";";
			while (source.indexOf(separator) >= 0) {
				int lastStart = source.indexOf(separator);
				String sourceItem = source.substring(0, lastStart);
				// The consumed record and its marker are cut off before parsing, so the loop
				// always advances.
				source = source.substring(lastStart + separator.length(), source.length());
				try {
				// جدا کردن آیتم ها
				n++;
				row[n] = new TRowRegister();
				// One-based position shown in the list.
				row[n].number = n + 1;
				// A fresh local GUID becomes the customer GUID on save and is the key used by the
				// delete list.
				row[n].guid = Global.newGuid();
				
				int start = sourceItem.indexOf(separatorDetail);
				String temp = sourceItem.substring(0, start).trim();
				row[n].id = ArbConvert.StrToInt(temp);
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن نام
				start = sourceItem.indexOf(separatorDetail);
				String name = sourceItem.substring(0, start).trim();
				row[n].name = name;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن نام خانوادگی
				start = sourceItem.indexOf(separatorDetail);
				String nameFamily = sourceItem.substring(0, start).trim();
				// Example: first name A and family name B give the name "A B"; an empty family
				// name leaves a trailing space.
				row[n].name += " " + nameFamily;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن رمز
				start = sourceItem.indexOf(separatorDetail);
				String password = sourceItem.substring(0, start).trim();
				row[n].password = password;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن آدرس
				start = sourceItem.indexOf(separatorDetail);
				String address = sourceItem.substring(0, start).trim();
				row[n].address = address;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن ایمیل
				start = sourceItem.indexOf(separatorDetail);
				String email = sourceItem.substring(0, start).trim();
				row[n].email = email;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن تلفن
				start = sourceItem.indexOf(separatorDetail);
				String phone = sourceItem.substring(0, start).trim();
				row[n].phone = phone;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن موبایل
				start = sourceItem.indexOf(separatorDetail);
				String mobile = sourceItem.substring(0, start).trim();
				row[n].mobile = mobile;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن عرض جغرافیایی
				start = sourceItem.indexOf(separatorDetail);
				String latitude = sourceItem.substring(0, start).trim();
				row[n].latitude = latitude;
				sourceItem = sourceItem.substring(start + 1, sourceItem.length());
				// جدا کردن طول جغرافیایی
				start = sourceItem.indexOf(separatorDetail);
				String longitude = sourceItem.substring(0, start).trim();
				row[n].longitude = longitude;
				} catch (Exception e) {
					// A malformed record gives back its slot, so the next record overwrites the
					// half-filled object and display numbers stay consecutive.
					n--;
					Global.addError("004", e);
				}
			}
			// Counts only records that parsed; it is 0 when the source contains no marker.
			rowCount = n + 1;
        } catch (Exception e) {
        	Global.addError("004", e);
		}
    }

    /**
     * Holds the looked-up views of one row so recycled rows skip findViewById.
     */
    private class LayoutView{
        TextView textNumber, textName, textPhone, textMobile, textEmail, textAddress;
        ImageView imageRemove;
        LinearLayout linearRemove;
        
        // رنگ سطر را تنظیم می نماید
        public void setBackgroundColor(int rowColor) {
        	// The remove area is colored too, so a marked row shows red there as well as in its
        	// text cells.
        	linearRemove.setBackgroundColor(rowColor);
        	textNumber.setBackgroundColor(rowColor);
        	textName.setBackgroundColor(rowColor);
        	textEmail.setBackgroundColor(rowColor);
        	textPhone.setBackgroundColor(rowColor);
        	textMobile.setBackgroundColor(rowColor);
        	textAddress.setBackgroundColor(rowColor);
        }
        // رنگ اعداد سطر را تنظیم می نماید
        public void setTextColor(int color) {
        	textNumber.setTextColor(color);
        	textName.setTextColor(color);
        	textEmail.setTextColor(color);
        	textPhone.setTextColor(color);
        	textMobile.setTextColor(color);
        	textAddress.setTextColor(color);
        }
    }
    // جدول ثبت نام
    public static class TRowRegister {
    	/**
    	 * id holds the value parsed from the first field; ImportCustomersWeb sends these ids back
    	 * after saving.
    	 */
    	public int number					= 0;// شماره
    	public int id						= 0;// ای دی
    	public String name				 	= "";// نام    	
    	public String email					= "";// ایمیل
    	public String phone					= "";// تلفن
    	public String mobile				= "";// موبایل
    	public String address				= "";// آدرس
    	public String latitude				= "";// عرض جغرافیایی
    	public String longitude				= "";// طول جغرافیایی
    	public String password				= "";// رمز
    	public String guid				 	= "";// جی یو آی دی
    }
    // ذخیره کردن مشتریان
    public void saveCustomers() {
    	try{
	    	String sqlInsert = " insert into Customers " +
    								 " (Number, GUID, Code, Name, LatinName, Password, Phone, Mobile, Address, Email, Latitude, Longitude, Notes, AccountGUID, IsView, ModifiedDate, UserGUID) " +
		    						 " values " +
    					   				" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ";
	    	// Numbers continue from the current maximum; marked rows take no number, while a
	    	// failed insert still uses one.
	    	int number = Global.getMaxNumber("Customers");
	    	for(int i=0; i<rowCount; i++){
	    		// Rows marked in the delete list are skipped entirely.
	    		int deleteID = isDeleteDetails(row[i].guid);
	    		if(deleteID == -1) {
	    		try {
		    		String code = Global.getCode("Customers");
		    		number++;
		    		ArbDbStatement stm = Global.con.compileStatement(sqlInsert);
		    		int index = 1;
		    		stm.bindInt(index++, number);
		    		stm.bindGuid(index++, row[i].guid);
		    		stm.bindStr(index++, code);
		    		// The parsed name fills both Name and LatinName.
		    		stm.bindStr(index++, row[i].name);
		    		stm.bindStr(index++, row[i].name);
		    		stm.bindStr(index++, row[i].password);
		    		stm.bindStr(index++, row[i].phone);
		    		stm.bindStr(index++, row[i].mobile);
		    		stm.bindStr(index++, row[i].address);
		    		stm.bindStr(index++, row[i].email);
		    		stm.bindStr(index++, row[i].latitude);
		    		stm.bindStr(index++, row[i].longitude);
		    		stm.bindStr(index++, "");
		    		// Passes a fixed account GUID and the customer name to AccountNew and stores
		    		// the returned GUID as AccountGUID.
		    		stm.bindGuid(index++, new AccountNew().getAccountNew("efba0afc-7fac-43da-8aec-3a2fd1419c38", row[i].name, row[i].name));
		    		stm.bindInt(index++, 1);
		    		stm.bindDateTime(index++, Global.getDateTimeNow());
		    		stm.bindGuid(index++, Global.userGUID);
			    	stm.executeInsert();
			    	stm.close();
	    		} catch (Exception e) {
	    			// Not deleted on the server, so the next import lists this customer again.
	    			row[i].id = -1;
	    			Global.addError("505", e);
	    		}
	    		}
	    	}
	    	// The success message is shown even when some rows failed; those failures are only
	    	// logged.
	    	Global.showMes(R.string.meg_added_successfully);
		}catch (Exception e) {
			Global.addError("505", e);
		}
    }
    
    // تعداد لیست
    public int getCountRow() {
    	return rowCount;
    }
    // بازگرداندن تعداد آیتم ها
   	@Override
   	public int getCount() {
   		return rowCount;
   	}
   	// بازگرداندن آیتم
   	@Override
   	public Object getItem(int position) {
   		// Returns the position itself rather than a row object.
   		return position;
   	}
   	// بازگرداندن جی یو آی دی آیتم
   	@Override
   	public long getItemId(int position) {
   		return position;
   	}
	// مشخص کردن ویوهای هر آیتم
    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
		// محل نمایش اطلاعات یک ردیف
    	try {
	        LayoutInflater inflater = act.getLayoutInflater();
	        LayoutView viewLayout;
	        // Views are inflated and looked up only for a new row view; a recycled view reuses the
	        // LayoutView kept in its tag.
	        if (convertView == null){
	        	viewLayout = new LayoutView();
	            convertView = inflater.inflate(R.layout.box_register_customers_web, null);
	            viewLayout.textNumber = (TextView)convertView.findViewById(R.id.textNumber);
	            Global.setSizeTextView(viewLayout.textNumber);
	            viewLayout.textName = (TextView)convertView.findViewById(R.id.textName);
	            Global.setSizeTextView(viewLayout.textName);
	            viewLayout.textEmail = (TextView)convertView.findViewById(R.id.textEmail);
	            Global.setSizeTextView(viewLayout.textEmail);
	            viewLayout.textPhone = (TextView)convertView.findViewById(R.id.textPhone);
	            Global.setSizeTextView(viewLayout.textPhone);
	            viewLayout.textMobile = (TextView)convertView.findViewById(R.id.textMobile);
	            Global.setSizeTextView(viewLayout.textMobile);
	            viewLayout.textAddress = (TextView)convertView.findViewById(R.id.textAddress);
	            Global.setSizeTextView(viewLayout.textAddress);
	            viewLayout.imageRemove = (ImageView)convertView.findViewById(R.id.imageRemove);
	            viewLayout.linearRemove = (LinearLayout)convertView.findViewById(R.id.linearRemove);
	            viewLayout.imageRemove.setVisibility(View.VISIBLE);
	            convertView.setTag(viewLayout);
	        } else viewLayout = (LayoutView)convertView.getTag();
	        if(row[pos] != null) {
	        	viewLayout.textNumber.setText(Integer.toString(row[pos].number));
	        	viewLayout.textName.setText(row[pos].name);
	        	viewLayout.textEmail.setText(row[pos].email);
	        	viewLayout.textPhone.setText(row[pos].phone);
	        	viewLayout.textMobile.setText(row[pos].mobile);
	        	viewLayout.textAddress.setText(row[pos].address);
	        	// The position goes into both tags so remove_click knows which row was tapped; a
	        	// new listener is set on every bind.
	        	viewLayout.linearRemove.setTag(pos);
	        	viewLayout.linearRemove.setOnClickListener(new remove_click());
	        	viewLayout.imageRemove.setTag(pos);
	        	viewLayout.imageRemove.setOnClickListener(new remove_click());
	        } else {
	        	viewLayout.textNumber.setText("");
	        	viewLayout.textName.setText("");
	        	viewLayout.textEmail.setText("");
	        	viewLayout.textPhone.setText("");
	        	viewLayout.textMobile.setText("");
	        	viewLayout.textAddress.setText("");
	        	viewLayout.linearRemove.setTag(pos);
	        	viewLayout.linearRemove.setOnClickListener(new remove_click());
	        	viewLayout.imageRemove.setTag(pos);
	        	viewLayout.imageRemove.setOnClickListener(new remove_click());
	        }
        	// رنگ بندی ردیفها
    		int deleteID = isDeleteDetails(row[pos].guid);
	        if(deleteID != -1) viewLayout.setBackgroundColor(Color.RED);
	        else {
		        if(selectRow == pos) viewLayout.setBackgroundColor(selectColor);
		        else if ((pos % 2) == 0) viewLayout.setBackgroundColor(Color.WHITE);
		        else viewLayout.setBackgroundColor(rowColor);
	        }
	       	viewLayout.setTextColor(Color.BLACK);
    	} catch (Exception e) {Global.addError("531", e);}
        return convertView;
    }
    
    // ورود به پنجره حذف اجزاء لیست
    private class remove_click implements View.OnClickListener {public void onClick(View v) {
	    try{
	    	// Reads the position stored as tag in getView; rows with an empty GUID are ignored.
	    	int rowCursor = (Integer) v.getTag();
			if((rowCursor >= 0) && (row[rowCursor] != null)){
				if (row[rowCursor].guid.equals("") == false) {
					// Toggles the mark and redraws so the row color changes at once.
					try {addDeleteDetails(row[rowCursor].guid); refresh();
					}catch (Exception e) {Global.addError("008", e);}
				}
			}
    	}catch (Exception e) {Global.addError("532", e);}
    }}
    // پاک کردن لیست اجزاء حذف شده
    public void clearDeleteDetails() {
    	// Only the counter is reset; old entries stay in the array but fall outside the scanned
    	// range.
    	indexDeleteDetails = -1;
    }
    // بازگرداندن جزء حذف شدنی از لیست
    public int isDeleteDetails(String guidRow) {
    	try{
    		// Linear scan of the used slots, returning the slot index or -1. Example: with
    		// indexDeleteDetails 1, slots 0 and 1 are checked.
    		for(int i=0; i<=indexDeleteDetails; i++)
    	    	if(deleteDetailsRow[i].equals(guidRow)) return i;
    	}catch (Exception e) {Global.addError("533", e);}
    	return -1;
    }
	// ثبت جزء برای حذف شدن
	public void addDeleteDetails(String guidRow) {
		try{
			int i = isDeleteDetails(guidRow);
			// A second click on a marked row moves the last entry into that slot and frees the
			// last slot instead of adding a duplicate entry.
			if(i != -1) { deleteDetailsRow[i] = deleteDetailsRow[indexDeleteDetails]; indexDeleteDetails--; }
			else{
				// Example: marking A then B fills slots 0 and 1; unmarking A copies B into slot 0
				// and sets the index to 0.
				indexDeleteDetails = indexDeleteDetails + 1;
				deleteDetailsRow[indexDeleteDetails] = guidRow;
			}
		}catch(Exception e) {Global.addError("221", e);}
	}
	// رفرش کردن صفحه نمایش گزارش
	public void refresh() {
		try {
			// notifyDataSetChanged must run on the UI thread, so the call is posted through the
			// activity.
			act.runOnUiThread(new Runnable(){public void run() {
	   			try{
	   				notifyDataSetChanged();
	   			} catch (Exception e) {Global.addError("345", e);}
	    	}});
		} catch (Exception e) {Global.addError("218", e);}
	}
}
