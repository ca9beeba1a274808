/*
 * Date entry box that shows a date as yyyy-MM-dd and opens a DatePickerDialog when the user taps
 * its calendar icon. The icon and touch handling stay inactive until execute() supplies the
 * activity, which also fills the box with the current date and time. The date lives in the widget
 * text, in dateNow and in the held year/month/day fields. The time lives only in the held
 * hour/minute fields. Getters first rebuild dateNow from whatever text is in the box, then append
 * a time part for SQL-style date-time strings.
 */
package com.dalvevex.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.dalvevex.arbstandard.ArbConvert;

import java.util.Calendar;

public class ArbDbCalendarEdit extends EditText {
	private ArbDbStyleActivity act;
	private Drawable bmpSearch=getResources().getDrawable(R.drawable.arb_db_calendar);
	public boolean isRight=false;
	private boolean isExecute=false;
	private int widthICO=36;

	private int holdYear=2015;
	private int holdMonth=1;
	private int holdDay=1;

	public String dateNow="";

	private int holdHour=1;
	private int holdMinute=1;
	/**
	 * Must be called before the icon shows or taps work. Its setText (through dateNow) fires the
	 * text watcher, which then places the icon.
	 */
	public void execute(ArbDbStyleActivity act){
		this.act=act;
		isExecute=true;
		dateNow();
	}

	/**
	 * Every setTypeface(Typeface,int) call is dropped without reaching EditText.
	 */
	@Override
	public void setTypeface(Typeface tf, int style) {
	}

	public ArbDbCalendarEdit(Context context) {
		super(context);
		init();
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	/**
	 * Replaces only the left slot (when isRight) or the right slot, keeping the other three
	 * compound drawables as they are. It does nothing before execute(), so the call from init has
	 * no effect.
	 */
	void handleClearButton() {
		try {
			if (isExecute){
				if (isRight)
					setCompoundDrawables(bmpSearch, getCompoundDrawables()[1], getCompoundDrawables()[2],
							getCompoundDrawables()[3]);
				else
					setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bmpSearch,
							getCompoundDrawables()[3]);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0110", e);
		}

	}

	private void init() {
		try {
			// The icon is a square of widthICO pixels, taken from the edit_ico dimension.
			widthICO=36;
			widthICO=(int)getResources().getDimension(R.dimen.edit_ico);
			bmpSearch.setBounds(0, 0, widthICO, widthICO);
			handleClearButton();
			// The dialog opens only after execute(), so act is already set when showDialog needs
			// it.
			this.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (isExecute) {
						ArbDbCalendarEdit et = ArbDbCalendarEdit.this;
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (isRight) {
								// The tap zone is 1.5 icon widths from the icon's edge.
								if (event.getX() < widthICO * 1.5) {
									showDialog();
									setTextColor(Color.BLACK);
								}
							} else {
								if (event.getX() > et.getWidth() - et.getPaddingRight() - widthICO * 1.5) {
									showDialog();
									setTextColor(Color.BLACK);
								}
							}

						}
					}
					// Returning false lets EditText still handle the touch (cursor, keyboard).
					return false;
				}

			});
			// Each text change puts the icon back, since setText can run before or after
			// execute().
			this.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
										  int count) {
					handleClearButton();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
			this.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					// On losing focus, typed text is normalized. For example "2024-3-5" becomes
					// "2024-03-05".
					if (!hasFocus) {
						dateNow=getChangeDate();
						setText(dateNow);
					}
				}
			});

		} catch (Exception e) {
			ArbDbGlobal.addError("0111", e);
		}


	}
	// shows the date as yyyy-MM-dd; month is zero-based
	private void updateDisplay(int year, int month, int day) {
		try {
			holdYear=year;
			holdMonth=month;
			holdDay=day;
			// Example: (2024, 0, 7) gives "2024-01-07". setText here triggers the text watcher.
			String s=Integer.toString(year);
			if (Integer.toString(month + 1).length()==1)
				s=s+"-0"+Integer.toString(month + 1);
			else
				s=s+"-"+Integer.toString(month + 1);

			if (Integer.toString(day).length()==1)
				s=s+"-0"+Integer.toString(day);
			else
				s=s+"-"+Integer.toString(day);
			dateNow=s;
			setText(s);
		} catch (Exception e) {
			ArbDbGlobal.addError("0112", e);
		}
	}


	private void showDialog(){
		try {
			// The dialog opens on the held date. Its month is zero-based like holdMonth.
			DatePickerDialog  datePickerDialog= new DatePickerDialog(act,
					new DatePickerDialog.OnDateSetListener(){
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
							holdYear=year;
							holdMonth=monthOfYear;
							holdDay=dayOfMonth;
							updateDisplay(holdYear, holdMonth, holdDay);
						}
					}
					,holdYear
					,holdMonth
					,holdDay);
			datePickerDialog.show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0113", e);
		}
	}
	public void startYear() {
		updateDisplay(holdYear, 0, 1);
	}
	public void startYearReport() {
		// A beginYear without exactly four digits falls back to the held year. Both cases give
		// January 1.
		if (Integer.toString(ArbDbSetting.beginYear).length()==4) {
			updateDisplay(ArbDbSetting.beginYear, 0, 1);
		}else{
			updateDisplay(holdYear, 0, 1);
		}
	}
	/**
	 * month is zero-based. The year is always the current one.
	 */
	public void startMonth(int month) {
		Calendar c = Calendar.getInstance();
		int mYear = c.get(Calendar.YEAR);
		updateDisplay(mYear, month, 1);
	}

	public void dateNow(){
		try {
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			int mHour=c.get(Calendar.HOUR_OF_DAY);
			int mMin=c.get(Calendar.MINUTE);


			updateDisplay(mYear, mMonth, mDay);
			updateDisplayTime(mHour,mMin);

		} catch (Exception e) {
			ArbDbGlobal.addError("0114", e);
		}

	}

	/**
	 * The date comes from the current text, and the time is always midnight.
	 */
	public String getDate(){
		dateNow=getChangeDate();

		return dateNow + " 00:00:00";
	}
	public String getDateEnd() {
		dateNow=getChangeDate();
		return dateNow + " 23:59:59";
	}

	/**
	 * The time part comes from the held hour/minute, not from the text.
	 */
	public String getDateTime(){
		try {
			dateNow=getChangeDate();
			return dateNow + " " + getChangeTime();
		} catch (Exception e) {
			ArbDbGlobal.addError("0114", e);
		}
		return dateNow;
	}

	public String getStartMonth(){
		try {
			dateNow=getChangeDate();
			// From "yyyy-MM-dd", the first 8 characters "yyyy-MM-" plus "01" give the first of
			// that month. A shorter dateNow throws, and the date is returned unchanged.
			return dateNow.substring(0,8)+"01 00:00:00";
		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
		}
		return dateNow;
	}

	public void setDateTime(String datetime){
		try {
			String s=datetime.trim();
			int index=s.indexOf(" ");
			// A space at index 10 means the string is exactly "yyyy-MM-dd" followed by a time. Any
			// other string goes to setDate whole.
			if (index==10){
				String date=s.substring(0, index).trim();
				String time=s.substring(index+1, s.length()).trim();
				setDate(date);
				setTime(time);
			}else{
			 	setDate(s);
			}

		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
			dateNow();
		}
	}
	public void setDate(String date){
		try {
			int index = date.indexOf("-");
			// Only text whose first '-' is at index 4 is parsed. Anything else resets to today.
			// The held month is turned one-based as the fallback argument, then the parsed value
			// is made zero-based again.
			if (index==4){
				String year=date.substring(0, index);
				String s=date.substring(index+1, date.length());
				index=s.indexOf("-");
				String month=s.substring(0, index);
				String day=s.substring(index+1, s.length());
				index=day.indexOf(" ");
				if (index>0){
					day=day.substring(0, index);
				}
				updateDisplay(ArbConvert.StrToInt(year,holdYear), ArbConvert.StrToInt(month,holdMonth+1)-1, ArbConvert.StrToInt(day,holdDay));
			}else{
				dateNow();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0115", e);
			dateNow();
		}

	}
	/**
	 * Parses the box text without touching the held fields. If the first '-' is not at index 4, or
	 * parsing throws (for example with no second '-'), it returns dateNow. Trace for "2024-3-5":
	 * year 2024, month 3, day 5. Each is padded to two digits and joined, giving "2024-03-05".
	 */
	private String getChangeDate(){
		String res = dateNow;
		try {
			String date=getText().toString().trim();
			int index = date.indexOf("-");
			if (index==4){
				int year=ArbConvert.StrToInt(date.substring(0, index));
				String s=date.substring(index+1, date.length());
				index=s.indexOf("-");
				int month=ArbConvert.StrToInt(s.substring(0, index));
				s=s.substring(index+1, s.length());
				index=s.indexOf(" ");
				int day;
				if (index>0){
					day=ArbConvert.StrToInt(s.substring(0, index));
				}else{
					day=ArbConvert.StrToInt(s);
				}

				res=Integer.toString(day);
				if (day<=9)	res = "0" + res;
				res=  "-"+res;
				res=Integer.toString(month)+res;
				if (month<=9) res = "0" + res;
				res=  "-"+res;
				res=Integer.toString(year)+res;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0116", e);
			res = dateNow ;
		}

		return res  ;
	}

	public void setTime(String time){
		try {
			int index = time.indexOf(":");
			// Needs a two-digit hour before the colon. Seconds, if any, are cut off. Other input
			// gives the current time.
			if (index==2){
				String hour=time.substring(0, index);
				String minute=time.substring(index+1, time.length());
				index=minute.indexOf(":");
				if (index==2) minute=minute.substring(0,index);
				updateDisplayTime(ArbConvert.StrToInt(hour,holdHour),ArbConvert.StrToInt( minute,holdMinute));
			}else
				timeNow();
		} catch (Exception e) {
			timeNow();
		}

	}
	/**
	 * Only stores the values. The box text never shows the time.
	 */
	private void updateDisplayTime(int hour,int min){
		holdHour=hour;
		holdMinute=min;

	}

	public void timeNow(){
		Calendar c = Calendar.getInstance();
		int mHour=c.get(Calendar.HOUR_OF_DAY);
		int mMin=c.get(Calendar.MINUTE);
		updateDisplayTime(mHour,mMin);
	}
	/**
	 * Example: hour 7, minute 5 gives "07:05:00". Seconds are always zero.
	 */
	private String getChangeTime(){
		String s="00:00:00";
		try {
			String res = Integer.toString(holdMinute);
			if (holdMinute<=9)	res = "0" + res;
			res=Integer.toString(holdHour)+":"+res;
			if (holdHour<=9)	res = "0" + res;
			s= res+":00";
		} catch (Exception e) {
		}
		return s;
	}
}
