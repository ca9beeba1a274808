/*
 * Edits Patients records on the shared ArbDbCardGeneral card, adding phone, mobile, address,
 * birthday, gender and blood code to the base fields. startSetting sets the user rights and card
 * flags, binds the widgets, then calls the base setup. The base card calls getRecordFiled to load
 * a row and addAndModifiedRowFiled to bind values for insert or update, in the order given by
 * setStartFields.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardPatients extends ArbDbCardGeneral {
	private EditText editPhone;
	private EditText editMobile;
	private EditText editAddress;
	private CalendarEdit editBirthday;
	private RadioButton radioMale;
	private RadioButton radioFemale;
	private EditText editBloodCode;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_patients);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			((TextView) findViewById(R.id.textTitle)).setText(Global.lang
					.getLang(R.string.card_patients));

			tableName = "Patients";
			isAdd = User.isAdd("card_patients");
			isModified = User.isModified("card_patients");
			isDelete = User.isDelete("card_patients");

			isImageCard = true;
			isColorCard = true;
			isNullLatinName = true;
			isOrderCard = true;

			editPhone = (EditText) findViewById(R.id.editPhone);
			editMobile = (EditText) findViewById(R.id.editMobile);
			editAddress = (EditText) findViewById(R.id.editAddress);
			editBloodCode = (EditText) findViewById(R.id.editBloodCode);
			editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
			editBirthday.execute(this);

			radioMale = (RadioButton) findViewById(R.id.radioMale);
			radioFemale = (RadioButton) findViewById(R.id.radioFemale);

		} catch (Exception e) {
			Global.addError("010", e);
		}
		// Called after the try, so the base setup runs even if finding a widget fails.
		super.startSetting();
	}

	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);

		try {
			editPhone.setText("");
			editMobile.setText("");
			editAddress.setText("");
			editBloodCode.setText("");
			editBirthday.dateNow();
			// A cleared record defaults to male and, through dateNow, to today's birthday.
			radioMale.setChecked(true);
			radioFemale.setChecked(false);

		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void setStartFields() {

		addField("Phone", ArbDbCardGeneral.TTypeField.String);
		addField("Mobile", ArbDbCardGeneral.TTypeField.String);
		addField("Address", ArbDbCardGeneral.TTypeField.String);
		addField("Birthday", ArbDbCardGeneral.TTypeField.String);
		// Gender is listed as a String field, but it is read with getInt and bound with bindInt as
		// 0 or 1.
		addField("Gender", ArbDbCardGeneral.TTypeField.String);
		addField("BloodCode", ArbDbCardGeneral.TTypeField.String);

	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editPhone.setText(c.getStr(c.getColumnIndex("Phone")));
			editMobile.setText(c.getStr(c.getColumnIndex("Mobile")));
			editAddress.setText(c.getStr(c.getColumnIndex("Address")));
			editBloodCode.setText(c.getStr(c.getColumnIndex("BloodCode")));
			editBirthday.setDate(c.getStr(c.getColumnIndex("Birthday")));
			// Gender 0 checks male and 1 checks female; any other value leaves both unchecked.
			radioMale.setChecked(c.getInt(c.getColumnIndex("Gender")) == 0);
			radioFemale.setChecked(c.getInt(c.getColumnIndex("Gender")) == 1);

		} catch (Exception e) {
			Global.addError("184", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		try {
			insert.bindStr(++index, editPhone.getText().toString());
			insert.bindStr(++index, editMobile.getText().toString());
			insert.bindStr(++index, editAddress.getText().toString());

			// The birthday is stored as the date string from the calendar editor, in the same form
			// getRecordFiled passes back to setDate.
			insert.bindStr(++index, editBirthday.getDate());

			if (radioMale.isChecked())
				insert.bindInt(++index, 0);
			else
				insert.bindInt(++index, 1);

			insert.bindStr(++index, editBloodCode.getText().toString());

		} catch (Exception e) {
			Global.addError("187", e);
		}

		return index;
	}

}
