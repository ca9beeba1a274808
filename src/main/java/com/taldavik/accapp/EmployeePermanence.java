/*
 * Records employee attendance. A barcode typed and confirmed with Enter, or returned by an
 * external scanner, is looked up in `Employees`; a match inserts a row into `Permanences` stamped
 * with the date from `editDate`. The list is rebuilt through `PermanenceAdapter` for that date at
 * startup, whenever the date text changes, and after each insert. Each successful scan schedules
 * the scanner to reopen one second later, so scanning repeats until the scanner returns without
 * `RESULT_OK`.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbInternet;

import java.util.Timer;
import java.util.TimerTask;

public class EmployeePermanence extends ArbDbStyleActivity
{

	private EditText	editBarcode;
	private CalendarEdit editDate;
	private String				title		= "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.employee_permanence);
		try
		{
			// إعداد الصفحة
			title = getString(R.string.employee_permanence);
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setText(title);
			Global.setLayoutLang(this, R.id.layout_main);
			Global.setColorLayout(this, R.id.layout_main, true);

			// أوامر الأداة
			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setOnClickListener(new menu_click());

			ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
			imageBarcode.setOnClickListener(new barcode_click());

			editBarcode = (EditText) findViewById(R.id.editBarcode);
			editBarcode.setOnKeyListener(new barcode_enter());

			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			// First load for the initial date; the watcher added next handles later date changes.
			reloadAdapter();

			editDate.addTextChangedListener(new TextWatcher(){
				@Override public void afterTextChanged(Editable arg0){
					reloadAdapter();
				}

				@Override public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}

				@Override public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){}
			});
		}
		catch (Exception e)
		{
			Global.addError("462", e);
		}
	}

	private void reloadAdapter(){
		ListView listPermanence = (ListView) findViewById(R.id.listPermanence);
		PermanenceAdapter adapter = new PermanenceAdapter(this, editDate.getDate());
		listPermanence.setAdapter(adapter);
	}
	
	private void openScanner()
	{
		try
		{
			// Request code 2 is matched in `onActivityResult`. If starting the scan intent throws,
			// the scanner's package is opened through `ArbInternet.openApp` instead.
			Intent i1 = new Intent("com.google.zxing.client.android.SCAN");
			startActivityForResult(i1, 2);
		}
		catch (Exception e)
		{
			ArbInternet.openApp(Global.act, "com.google.zxing.client.android");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == 2)
		{
			if (resultCode == RESULT_OK)
			{
				try
				{
					String contents = intent.getStringExtra("SCAN_RESULT");
					searchBarcode(contents);
					// Restarts scanning even when the barcode matched no employee.
					startTimeScanner();
				}
				catch (Exception e)
				{
					Global.addError("014", e);
				}
			}
		}
	}

	private boolean searchBarcode(String barcode)
	{
		boolean isResult = true;
		try
		{
			barcode = barcode.trim();
			String fldBarcode = "Barcode";
			// Single quotes are doubled for the SQL literal, e.g. AB'12 becomes AB''12.
			String employeeGUID = Global.con.getValueGuid("Employees", "GUID", fldBarcode + " = '" + barcode.replace("'", "''") + "'");
			if (employeeGUID.equals("00000000-0000-0000-0000-000000000000") == false)
			{
				// ---------- تسجيل الموظف في الحضور----------------------				
				String sql = " insert into Permanences " +
						" (Number, GUID, Date, DateTime, EmployeeGUID, ModifiedDate, UserGUID) " +
						" values " +
						" (?, ?, ?, ?, ?, ?, ?) ";
				// New Number
				int number = Global.getMaxNumber("Permanences") + 1;

				ArbDbStatement stat = Global.con.compileStatement(sql);
				stat.bindInt(1, number);
				stat.bindGuid(2, Global.newGuid());
				stat.bindDate(3, editDate.getDate());
				// Date and date-time come from the chosen calendar value; `ModifiedDate` is the
				// current time.
				stat.bindDateTime(4, editDate.getDateTime());
				stat.bindGuid(5, employeeGUID);
				stat.bindDateTime(6, Global.getDateTimeNow());
				stat.bindGuid(7, Global.userGUID);
				stat.executeInsert();
				
				// Clears the field so the next barcode can be entered.
				editBarcode.setText("");
				
				reloadAdapter();
			}
			else
			{
				// With no match, the text is selected so the next input replaces it, and the
				// method reports false.
				editBarcode.selectAll();
				Global.addMes("searchBarcode: Select ALL");
				isResult = false;
			}
		}
		catch (Exception e)
		{
			Global.addError("294", e);
			isResult = false;
		}

		return isResult;
	}

	// فتح الباركود المستمر
	private void startTimeScanner()
	{
		// The Handler is created on the calling thread, so `openScanner` runs there. The timer
		// cancels itself after firing once, 1000 ms later.
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		TimerTask testing = new TimerTask()
		{
			public void run()
			{
				handler.post(new Runnable()
				{
					public void run()
					{
						openScanner();
					}
				});
				timer.cancel();
			}
		};
		timer.schedule(testing, 1000);// 1 sec
	}

	private class barcode_enter implements View.OnKeyListener
	{
		@Override public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			try
			{
				// Only Enter key-down is handled and consumed; every other key returns false so
				// the field processes it normally.
				if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
				{
					String barcode = editBarcode.getText().toString().trim();
					searchBarcode(barcode);
					return true;
				}
			}
			catch (Exception e)
			{
				Global.addError("294", e);
			}
			return false;
		}
	}


	// أمر القائمة
	private class menu_click implements View.OnClickListener
	{
		@Override public void onClick(View v)
		{
			// The menu icon closes the screen.
			finish();
		}
	}

	private class barcode_click implements View.OnClickListener
	{
		@Override public void onClick(View v)
		{
			openScanner();
		}
	}

}
