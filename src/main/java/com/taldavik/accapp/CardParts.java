/*
 * Edits records in the Parts table, each linked to a host and a printer, on the shared
 * ArbDbCardGeneral card. startSetting sets the access rights from the user, registers Materials in
 * deleteTable, and binds the two pickers. setStartFields, getRecordFiled and
 * addAndModifiedRowFiled must all handle HostGUID and PrinterGUID in the same order.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.taldavik.acclib.PrintersEdit;
import com.taldavik.acclib.WaitersEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSearchActivity;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardParts extends ArbDbCardGeneral {
	private WaitersEdit editHosts;
	private PrintersEdit editPrinters;

	@Override
	public void loadCreate() {
		setContentView(R.layout.card_parts);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			((TextView) findViewById(R.id.textTitle))
					.setText(Global.lang.getLang(R.string.card_parts));

			tableName = "Parts";
			isAdd = User.isAdd("card_parts");
			isModified = User.isModified("card_parts");
			isDelete = User.isDelete("card_parts");

			// The array is sized for one entry, and index 0 is filled right after.
			deleteTable = new ArbDbSearchActivity.DeleteTables[1];
			addDeleteTable(0, "Materials");

			editHosts = (WaitersEdit) findViewById(R.id.editHosts);
			editHosts.textViewID = R.id.textHosts;
			editHosts.execute(this);

			editPrinters = (PrintersEdit) findViewById(R.id.editPrinters);
			editPrinters.textViewID = R.id.textPrinters;
			editPrinters.execute(this);

		} catch (Exception e) {
			Global.addError("189", e);
		}

		// Runs after the try, so the base setup still happens if binding a widget fails.
		super.startSetting();
	}

	@Override
	public void setStartFields() {
		addField("HostGUID", ArbDbCardGeneral.TTypeField.Guid);
		addField("PrinterGUID", ArbDbCardGeneral.TTypeField.Guid);
	}

	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {
			editHosts.clear();
			editPrinters.clear();
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			editHosts.setGUID(c.getGuid("HostGUID"));
			editPrinters.setGUID(c.getGuid("PrinterGUID"));

		} catch (Exception e) {
			Global.addError("184", e);
		}
	}

	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		try {
			insert.bindGuid(++index, editHosts.getGUID());
			insert.bindGuid(++index, editPrinters.getGUID());
		} catch (Exception e) {
			Global.addError("187", e);
		}

		return index;
	}

}
