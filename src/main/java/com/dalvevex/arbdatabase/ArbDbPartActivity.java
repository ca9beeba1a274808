package com.dalvevex.arbdatabase;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base activity for screens made of "parts": titled groups of buttons or check boxes built at run
 * time (main menu, sync, report options, recycling). A click on a part button goes to
 * clickPart. It also holds the start of the main activity: startTimer ends the splash wait and
 * opens the database.
 */
public class ArbDbPartActivity extends ArbDbStyleActivity {

	/**
	 * While true, ArbDbMainActivity.finish asks before closing the app.
	 */
	public boolean isDoubleClose = false;

	/**
	 * The splash stays this long before the database is opened.
	 */
	private final int timeSplash = 1000;

	private final int requestPermission = 100;

	// check boxes of every part built since restartButtonMain; the tag holds the label
	private ArrayList<CheckBox> listCheckBox = new ArrayList<CheckBox>();

	public static class TBase {
		public View view;
	}

	public static class ButtonPart extends TBase {
	}

	/**
	 * guid is the id given for the button in getPartMain.
	 */
	public static class TButton {
		public String guid = "";
	}

	//--------------------------------------- start ---------------------------------------

	/**
	 * Posted to the main looper, so under Robolectric the start runs when the test lets the
	 * looper advance by timeSplash.
	 */
	public void startTimer() {
		try {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing())
						startProgram();
				}
			}, timeSplash);
		} catch (Exception e) {
			ArbDbGlobal.addError("0210", e);
		}
	}

	/**
	 * With more than one database, openConnection leaves the choice to ArbDbDatabaseManagement,
	 * which then calls openDB; otherwise the language, settings and login follow here.
	 */
	private void startProgram() {
		try {
			ArbDbGlobal.addMes("startProgram");
			startSetting();
			reloadLanguageReg();
			if (openConnection()) {
				reloadLanguageDB();
				showProgram();
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0211", e);
		}
	}

	/**
	 * Opens the database; ArbDbMainActivity does the work.
	 */
	public boolean openConnection() {
		return false;
	}

	/**
	 * Hook: reload what is kept in the register (SharedPreferences).
	 */
	public void reloadLanguageReg() {
	}

	/**
	 * Hook: reload the settings, language and licence of the opened database.
	 */
	public void reloadLanguageDB() {
	}

	/**
	 * Shows the program once the database is open; a demo install first gets its demo screen.
	 */
	public void showProgram() {
		if (ArbDbSecurity.isDemo)
			setDemo();
	}

	/**
	 * Hook: set the screen up for a demo install (ArbDbMainActivity).
	 */
	public void setDemo() {
	}

	/**
	 * Ends the whole app, including screens opened above this one; finish() of the subclasses
	 * is not called, so nothing asks again.
	 */
	public void closeAll() {
		try {
			if (Build.VERSION.SDK_INT >= 21)
				finishAndRemoveTask();
			else
				finishAffinity();
		} catch (Exception e) {
			ArbDbGlobal.addError("0212", e);
		}
	}

	public void showMessageDialog(int idLang) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(ArbDbGlobal.getLang(idLang));
			builder.setCancelable(true);
			builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} catch (Exception e) {
			ArbDbGlobal.addError("0213", e);
		}
	}

	//--------------------------------------- permissions ---------------------------------------

	/**
	 * Asks for the permission only when it is not granted yet.
	 */
	public void checkPermission(String permission) {
		checkPermission(new String[]{permission});
	}

	// one request for all that are missing: Android shows only one request at a time
	private void checkPermission(String[] permissions) {
		try {
			ArrayList<String> missing = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED)
					missing.add(permissions[i]);
			}
			if (missing.size() > 0)
				ActivityCompat.requestPermissions(this, missing.toArray(new String[missing.size()]), requestPermission);
		} catch (Exception e) {
			ArbDbGlobal.addError("0214", e);
		}
	}

	public void permissionREAD_PHONE_STATE() {
		checkPermission(Manifest.permission.READ_PHONE_STATE);
	}

	public void permissionWRITE_EXTERNAL_STORAGE() {
		checkPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
	}

	public void permissionBLUETOOTH() {
		checkPermission(new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN});
	}

	public void permissionFullWifi() {
		checkPermission(new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE});
	}

	//--------------------------------------- parts ---------------------------------------

	/**
	 * Hook: build the parts into the screen's layout_parts.
	 */
	public void startPart() {
	}

	/**
	 * Hook: a part button was clicked; index is its place in the ids given to getPartMain.
	 */
	public void clickPart(TButton but, int index) {
	}

	/**
	 * Forgets the check boxes of the parts built before, ahead of a rebuild.
	 */
	public void restartButtonMain() {
		listCheckBox.clear();
	}

	/**
	 * True when at least one entry is shown, i.e. is neither "" (hidden) nor "-" (separator).
	 */
	public boolean checkPartMain(String[] ids) {
		try {
			for (int i = 0; i < ids.length; i++) {
				if (!ids[i].equals("") && !ids[i].equals("-"))
					return true;
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0215", e);
		}
		return false;
	}

	/**
	 * The check box created for that label, null when there is none.
	 */
	public CheckBox getCheckBoxPart(String name) {
		for (int i = 0; i < listCheckBox.size(); i++) {
			if (name.equals(listCheckBox.get(i).getTag()))
				return listCheckBox.get(i);
		}
		return null;
	}

	public ButtonPart getPartMain(String title, String[] ids, String[] names) {
		return getPartMain(title, ids, names, (int[]) null);
	}

	/**
	 * isButton false builds check boxes (checked at first), true the same buttons as the
	 * three-argument form.
	 */
	public TBase getPartMain(String title, String[] ids, String[] names, boolean isButton) {
		if (isButton)
			return getPartMain(title, ids, names);

		TBase part = new TBase();
		part.view = buildPart(title, ids, names, null, false);
		return part;
	}

	/**
	 * icons (may be null) holds a drawable id per entry, shown above the button text.
	 */
	public ButtonPart getPartMain(String title, String[] ids, String[] names, int[] icons) {
		ButtonPart part = new ButtonPart();
		part.view = buildPart(title, ids, names, icons, true);
		return part;
	}

	/**
	 * Rows of getColumnsPart() entries under the title; "" entries are left out and "-" starts a
	 * new row.
	 */
	private LinearLayout buildPart(String title, String[] ids, String[] names, int[] icons, boolean isButton) {
		LinearLayout layout = null;
		try {
			layout = newPart(title);
			LinearLayout row = null;
			int count = 0;
			int columns = getColumnsPart();
			for (int i = 0; i < ids.length; i++) {
				if (ids[i].equals(""))
					continue;
				if (ids[i].equals("-") || count == columns) {
					addRow(layout, row, count, columns);
					row = null;
					count = 0;
					if (ids[i].equals("-"))
						continue;
				}
				if (row == null)
					row = newRow();

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
				if (isButton) {
					TButton but = new TButton();
					but.guid = ids[i];

					Button button = new Button(this);
					button.setText(names[i]);
					button.setBackgroundResource(R.drawable.arb_db_button);
					if (icons != null)
						button.setCompoundDrawablesWithIntrinsicBounds(0, icons[i], 0, 0);
					button.setOnClickListener(new part_click(but, i));
					params.setMargins(4, 4, 4, 4);
					row.addView(button, params);
				} else {
					CheckBox checkBox = new CheckBox(this);
					checkBox.setText(names[i]);
					checkBox.setTag(names[i]);
					checkBox.setChecked(true);
					row.addView(checkBox, params);
					listCheckBox.add(checkBox);
				}
				count++;
			}
			addRow(layout, row, count, columns);
		} catch (Exception e) {
			ArbDbGlobal.addError("0216", e);
		}
		return layout;
	}

	private class part_click implements View.OnClickListener {
		private TButton but;
		private int index;

		part_click(TButton but, int index) {
			this.but = but;
			this.index = index;
		}

		@Override
		public void onClick(View view) {
			try {
				clickPart(but, index);
			} catch (Exception e) {
				ArbDbGlobal.addError("0218", e);
			}
		}
	}

	// about 160dp per entry, at least two in a row
	private int getColumnsPart() {
		float density = getResources().getDisplayMetrics().density;
		int widthDp = (int) (getResources().getDisplayMetrics().widthPixels / density);
		return Math.max(2, widthDp / 160);
	}

	// a part: a vertical layout with its title on top
	private LinearLayout newPart(String title) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.arb_db_back_part));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 8);
		layout.setLayoutParams(params);

		TextView textTitle = new TextView(this);
		textTitle.setText(title);
		textTitle.setTypeface(null, Typeface.BOLD);
		textTitle.setTextColor(Color.WHITE);
		textTitle.setGravity(Gravity.CENTER);
		textTitle.setPadding(4, 4, 4, 4);
		textTitle.setBackgroundColor(getResources().getColor(R.color.arb_db_back_title));
		layout.addView(textTitle, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		return row;
	}

	// adds a started row, filled up with empty cells so every cell has the same width
	private void addRow(LinearLayout layout, LinearLayout row, int count, int columns) {
		if (row == null)
			return;
		for (int i = count; i < columns; i++) {
			View empty = new View(this);
			empty.setVisibility(View.INVISIBLE);
			row.addView(empty, new LinearLayout.LayoutParams(0, 1, 1f));
		}
		layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

}
