package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;

/**
 * Card for the SalarySystem table. It has only the standard card columns.
 */
public class CardSalarySystem extends ArbDbCardGeneral {

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_salary_system);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			titleText = Global.lang.getLang(R.string.calculating_salary_system);

			tableName = "SalarySystem";
			// A salary system used by an employee cannot be deleted.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Employees", "SalarySystemGUID");

			isAdd = User.isAdd("card_salary_system");
			isModified = User.isModified("card_salary_system");
			isDelete = User.isDelete("card_salary_system");
		} catch (Exception e) {
			Global.addError("609", e);
		}
		super.startSetting();
	}

}
