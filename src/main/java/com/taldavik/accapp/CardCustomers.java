/*
 * Edits Customers rows and keeps each customer linked to a row in Accounts, through the hooks of
 * the ArbDbCardGeneral card base. A checkbox picks the link mode: when it is checked, saving
 * creates a new account under the chosen parent, and when it is not, saving renames the chosen
 * existing account to the customer's names. isCheckBeforeAddModified runs before a save; when
 * neither a parent nor an account is chosen, it either sets up a default parent account on an
 * empty Accounts table or blocks the save. Click handlers fill in coordinates from the device
 * location, open a map for them, and let a developer reload every customer whose AccountGUID is
 * the all-zero GUID and pass each one to modifiedRow(true) on a background thread.
 */
package com.taldavik.accapp;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbLocation;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

public class CardCustomers extends ArbDbCardGeneral {

	private EditText editPassword, editPhone, editMobile, editAddress, editLatitude, editLongitude, editEmail;
	private AccountsEdit editParent, editAccount;
	private TextView textParent, textAccount;
	private CheckBox checkIsParent;

	@Override
	public void loadCreate() {

		setContentView(R.layout.card_customers);
		startSetting();
	}

	
	@Override
    public void startSetting() {

		try {

			maxDemo = 150;
			titleText = Global.lang.getLang(R.string.card_customers);
			tableName = "Customers";
			// Four entries at indices 0 to 3; Pos and OrdersWeb are registered without a column
			// name, while Bills and PosPatterns link through CustGUID and DefCustGUID.
			deleteTable = new ArbDbSearchActivity.DeleteTables[4];
			addDeleteTable(0, "Pos");
			addDeleteTable(1, "Bills", "CustGUID");
			addDeleteTable(2, "PosPatterns", "DefCustGUID");
			addDeleteTable(3, "OrdersWeb");

			isAdd = User.isAdd("card_customers");
			isModified = User.isModified("card_customers");
			isDelete = User.isDelete("card_customers");

			editPassword = (EditText) findViewById(R.id.editPassword);
			editPhone = (EditText) findViewById(R.id.editPhone);
			editMobile = (EditText) findViewById(R.id.editMobile);
			editAddress = (EditText) findViewById(R.id.editAddress);
			editLatitude = (EditText) findViewById(R.id.editLatitude);
			editLongitude = (EditText) findViewById(R.id.editLongitude);
			editEmail = (EditText) findViewById(R.id.editEmail);
			checkIsParent = (CheckBox) findViewById(R.id.checkIsParent);
			textParent = (TextView) findViewById(R.id.textParent);
			textAccount = (TextView) findViewById(R.id.textAccount);

			editParent = (AccountsEdit) findViewById(R.id.editParent);
			// Each account picker is told which label shows its name before execute is called on
			// it.
			editParent.textViewID = R.id.textParent;
			editParent.execute(this, "");
			editAccount = (AccountsEdit) findViewById(R.id.editAccount);
			editAccount.textViewID = R.id.textAccount;
			editAccount.execute(this);

			ImageView imageLocation = (ImageView) findViewById(R.id.imageLocation2);
			imageLocation.setOnClickListener(new location_click());
			
			ImageView imageWeb = (ImageView) findViewById(R.id.imageWeb);
			imageWeb.setOnClickListener(new web_click());

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new title_click());

		} catch (Exception ex) {
			Global.addError("175", ex);
		}

		super.startSetting();

        // Registered after super.startSetting and outside the try block; every click re-applies
        // the enable rules in changeParent.
        checkIsParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeParent();
            }
        });

	}


	@Override
	public void setStartFields() {

		// Eight columns are bound in this same order by addAndModifiedRowFiled; Name and LatinName
		// are not listed here, and getAccountGuid reads them from editName and editLatinName.
		addField("Password", TTypeField.String);
		addField("Phone", TTypeField.String);
		addField("Mobile", TTypeField.String);
		addField("Address", TTypeField.String);
		addField("Latitude", TTypeField.String);
		addField("Longitude", TTypeField.String);
		addField("Email", TTypeField.String);
		addField("AccountGUID", TTypeField.Guid);
	}


	@Override
	public void clearRow(boolean isFull) {

		super.clearRow(isFull);
		try {
			editPassword.setText("");
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editLatitude.setText("");
			editLongitude.setText("");
			editEmail.setText("");
			// A cleared card starts in new-account mode under the saved default parent from
			// Setting.parentCustomerDef, with the account set to the all-zero GUID.
			editParent.setGUID(Setting.parentCustomerDef);
			editAccount.setGUID("00000000-0000-0000-0000-000000000000");
			checkIsParent.setChecked(true);
			// This call is needed because setChecked does not fire the click listener, so the
			// enabled states would otherwise stay as they were.
			changeParent();
		} catch (Exception ex) {
			Global.addError("176", ex);
		}
			
	}


	@Override
	public void getRecordFiled(ArbDbCursor c) {

		try {
			editPassword.setText(c.getStr("Password"));
			editPhone.setText(c.getStr("Phone"));
			editMobile.setText(c.getStr("Mobile"));
			editAddress.setText(c.getStr("Address"));
			editLatitude.setText(c.getStr("Latitude"));
			editLongitude.setText(c.getStr("Longitude"));
			editEmail.setText(c.getStr("Email"));
			String guid = c.getGuid("AccountGUID");
			editAccount.setGUID(guid);
			// A row linked to the all-zero GUID opens in new-account mode under the default
			// parent; a row with any other account GUID opens in existing-account mode with the
			// parent text cleared.
			if (guid.equals("00000000-0000-0000-0000-000000000000")) {
				editParent.setGUID(Setting.parentCustomerDef);
				checkIsParent.setChecked(true);
			} else {
				editParent.setText("");
				checkIsParent.setChecked(false);
			}
			changeParent();
		} catch (Exception ex) {
			Global.addError("177", ex);
		}

	}

	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int i) {
		
		try {
			
			// Uses the same pre-increment scheme as the other cards: with i = 2 on entry the eight
			// values go to 3 through 10, and 10 is returned.
			i += 1;
			insert.bindStr(i, editPassword.getText().toString());
			i += 1;
			insert.bindStr(i, editPhone.getText().toString());
			i += 1;
			insert.bindStr(i, editMobile.getText().toString());
			i += 1;
			insert.bindStr(i, editAddress.getText().toString());
			i += 1;
			insert.bindStr(i, editLatitude.getText().toString());
			i += 1;
			insert.bindStr(i, editLongitude.getText().toString());
			i += 1;
			insert.bindStr(i, editEmail.getText().toString());
			i += 1;
			// getAccountGuid writes to Accounts as a side effect, either creating a new account or
			// renaming the linked one, so binding this column also changes another table.
			insert.bindGuid(i, getAccountGuid());

		} catch (Exception ex) {
			Global.addError("179", ex);
		}
		
		return i;
	}

	@Override
	public boolean isCheckBeforeAddModified() {
		// The base check runs first, and a failure there ends the check before the account rules
		// are applied.
		if (!super.isCheckBeforeAddModified()) return false;

		boolean is = true;
		// Only the case where both GUIDs hold the all-zero value is checked; e.g. an empty
		// Accounts table gets a customer account set up and the save goes on, while a table with 5
		// accounts shows a message and returns false.
		if (editParent.getGUID().equals("00000000-0000-0000-0000-000000000000") && editAccount.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
			int count = Global.con.getCount("Accounts", "");
			if (count == 0) {
				AccountNew accountNew = new AccountNew();
				accountNew.setAccountCustomer();
				checkIsParent.setChecked(true);
				changeParent();
				// The fixed parent GUID goes into the picker, into Setting.parentCustomerDef and
				// into the stored settings, so later cleared cards start under it too.
				editParent.setGUID("efba0afc-7fac-43da-8aec-3a2fd1419c38");
				Setting.parentCustomerDef = "efba0afc-7fac-43da-8aec-3a2fd1419c38";
				Setting.setStr("parentCustomerDef", Setting.parentCustomerDef);
			} else {
				Global.showMes(R.string.meg_check_branch_account);
				is = false;
			}
		}
		return is;
	}

	public void setAccountUpdate(String guid, String name, String latinName) {
		try {
			// An empty latin name is replaced by the plain name so that both columns end up
			// filled; e.g. name "Shop One" with latin name "" stores "Shop One" in both.
			if (latinName.equals(""))
				latinName = name;
			// quotes are doubled so names containing an apostrophe stay valid SQL
			String sql = " update Accounts set  Name = '" + name.replace("'", "''") + "', LatinName = '" + latinName.replace("'", "''") + "' where GUID = '" + guid + "'";
			Global.con.execute(sql);
		} catch (Exception ex) {
			Global.addError("349", ex);
		}
	}

	/**
	 * When the box is checked, creates an account under the chosen parent from the trimmed names
	 * and returns its GUID; when it is not, renames the chosen account to the trimmed names and
	 * returns that account's GUID.
	 */
	private String getAccountGuid() {
		String accountGuid;
		if (checkIsParent.isChecked()) {
			AccountNew accountNew = new AccountNew();
			accountGuid = accountNew.getAccountNew(editParent.getGUID(), editName.getText().toString().trim(), editLatinName.getText().toString().trim());
		} else {
			accountGuid = editAccount.getGUID();
			setAccountUpdate(accountGuid, editName.getText().toString().trim(), editLatinName.getText().toString().trim());
		}
		return accountGuid;
	}

	private void changeParent() {
		// Exactly one picker and its label are enabled at a time: the parent ones when the box is
		// checked, and the account ones when it is not.
		editParent.setEnabled(checkIsParent.isChecked());
		editAccount.setEnabled(!checkIsParent.isChecked());
		textParent.setEnabled(checkIsParent.isChecked());
		textAccount.setEnabled(!checkIsParent.isChecked());
	}


	private class location_click implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			try {
				// The fields are only overwritten when a location is returned; a null result
				// leaves the typed coordinates as they were.
				final ArbDbLocation.DbLocation loc = new ArbDbLocation().getLocation(CardCustomers.this);
				if (loc != null) {
					editLatitude.setText(Double.toString(loc.lat));
					editLongitude.setText(Double.toString(loc.lon));
				}
			} catch (Exception ex) {
				Global.addError("368", ex);
			}
		}		
	}

    private class web_click implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Coordinates go into a map query exactly as typed, and the resulting URL is opened
            // through ArbInternet.openURL.
            String url = "http://maps.google.com/maps?q=loc:" + editLatitude.getText().toString() + "," + editLongitude.getText().toString();
            ArbInternet.openURL(CardCustomers.this, url);
        }
    }

    // تسوية حسابات الزبائن المرتبطه بالاستاذ مباشرة
    public class title_click implements android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // Runs only for developers; for anyone else the click does nothing.
            if (ArbSecurity.isDeveloper(CardCustomers.this)) {
                // The dialog is indeterminate and is dismissed in the thread's finally block,
                // whether or not the loop throws.
                final ProgressDialog dialog = ProgressDialog.show(CardCustomers.this, "", ArbDbGlobal.getLang(R.string.sync_please_wait), true);
                new Thread() {
                    public void run() {
                        try {
                            sleep(100);

                            ArbDbCursor c = null;
                            try {
                                // Selects each customer whose AccountGUID is the all-zero GUID.
                                String sql = " select GUID from Customers where AccountGUID = " +
                                        " '00000000-0000-0000-0000-000000000000' ";
                                c = Global.con.rawQuery(sql);
                                c.moveToFirst();
                                while (!c.isAfterLast()) {
                                    final String guid = c.getStr("GUID");
                                    // getRecord and modifiedRow touch the card's widgets, so each
                                    // step is posted to the UI thread; the loop does not wait for
                                    // it and only sleeps 10 ms before moving to the next row.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getRecord(guid);
                                            modifiedRow(true);
                                        }
                                    });
                                    sleep(10);
                                    c.moveToNext();
                                }
                            } finally {
                                // The cursor is closed even when the loop throws.
                                if (c != null)
                                    c.close();
                            }
                        } catch (Exception ex) {
                        } finally {
                            dialog.dismiss();
                        }
                    }
                }.start();
            }
        }
    }
}
