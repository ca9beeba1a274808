package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

/**
 * Card for the TypeApp table (appointment types). It has only the standard card columns.
 */
public class CardTypeAppointments extends ArbDbCardGeneral {

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_type_appointments);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.types_appointments);

			tableName = "TypeApp";
			// A type used by an appointment cannot be deleted.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Appointments", "TypeGUID");

			isAdd = User.isAdd("card_type_appointments");
			isModified = User.isModified("card_type_appointments");
			isDelete = User.isDelete("card_type_appointments");
		} catch (Exception e) {
			Global.addError("608", e);
		}
		super.startSetting();
	}

}
