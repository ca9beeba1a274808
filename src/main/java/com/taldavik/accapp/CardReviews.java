/*
 * Edits rows of the Reviews table (malady, treatment, drug, price, date and patient reference) by
 * overriding the ArbDbCardGeneral hooks that declare the columns, reset the form, load a row and
 * bind the form into a statement. isCheckBeforeAddModified refuses a save when the patient GUID
 * matches the constant it checks. Before saving, deforeSave copies the code into the inherited
 * name fields.
 */
package com.taldavik.accapp;

import android.widget.EditText;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardReviews extends ArbDbCardGeneral {

	private EditText editMalady,editTreatment,editDrug,editPrice;
	private CalendarEdit editDate;
	private PatientsEdit editPatients;
	
	@Override
	public void loadCreate() {
		setContentView(R.layout.card_reviews);
		startSetting();
	}

	@Override
	public void startSetting() {
		try {
			
			TextView tv = (TextView) findViewById(R.id.textTitle);
			tv.setText(Global.lang.getLang(R.string.reviews));
			
			tableName = "Reviews";
			isAdd = User.isAdd("reviews");
			isModified = User.isModified("reviews");
			isDelete = User.isDelete("reviews");
			isImageCard = true;
			isColorCard = false;
			
			editMalady = (EditText) findViewById(R.id.editMalady);
			editTreatment = (EditText) findViewById(R.id.editTreatment);
			editDrug = (EditText) findViewById(R.id.editDrug);
			editPrice = (EditText) findViewById(R.id.editPrice);
			
			editDate = (CalendarEdit) findViewById(R.id.editDate);
			editDate.execute(this);
			
			editPatients = (PatientsEdit) findViewById(R.id.editPatients);
			editPatients.execute(this);
			
		} catch (Exception e) {
			Global.addError("015", e);
		}
		super.startSetting();
	}

	@Override
	public void clearRow(boolean isFull) {
		super.clearRow(isFull);
		try {

			editMalady.setText("");
			editTreatment.setText("");
			editDrug.setText("");
			editPrice.setText("");
			
			editPatients.setText("");

			// A cleared card starts with today's date and an empty patient field.
			editDate.dateNow();
						
		} catch (Exception e) {
			Global.addError("183", e);
		}
	}

	@Override
	public void setStartFields() {
		addField("Malady", TTypeField.String);
		addField("Treatment", TTypeField.String);
		addField("Drug", TTypeField.String);
		addField("Price", TTypeField.Int);
		addField("Date", TTypeField.Date);
		// addAndModifiedRowFiled binds in this same order, with PatientGUID last.
		addField("PatientGUID", TTypeField.Guid);
	}

	@Override
	public void getRecordFiled(ArbDbCursor c) {
		try {
			
			// Each column is looked up by name to get its position before it is read.
			editMalady.setText(c.getStr(c.getColumnIndex("Malady")));
			editTreatment.setText(c.getStr(c.getColumnIndex("Treatment")));
			editDrug.setText(c.getStr(c.getColumnIndex("Drug")));
			editPrice.setText(c.getStr(c.getColumnIndex("Price")));
			editDate.setDate(c.getDate(c.getColumnIndex("Date")));
			
			editPatients.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
			
		} catch (Exception e) {
			Global.addError("184", e); 
		}
	}
	
	@Override
	public boolean isCheckBeforeAddModified() {
		try {
			// Returning false stops the add or modify and shows the check-patient message. If the
			// check itself throws, the error is logged and the method returns true, so the save
			// proceeds.
			if(editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
				Global.showMes(R.string.meg_check_patient); 
				return false;	
			}
		} catch (Exception e) {
			Global.addError("185", e);
		}
		return true;
	}
	
	@Override
	public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
		// Parameters fill consecutive slots after the incoming index. The returned value is
		// PatientGUID's slot, or the last slot reached if a bind throws.
		index++;
		try {
			insert.bindStr(index, editMalady.getText().toString());
			index++;
			insert.bindStr(index, editTreatment.getText().toString());
			index++;
			insert.bindStr(index, editDrug.getText().toString());
			index++;
			insert.bindStr(index, editPrice.getText().toString());
			index++;
			insert.bindDate(index, editDate.getDate());
			index++;
			insert.bindGuid(index, editPatients.getGUID());
			 
		} catch (Exception e) { 
			Global.addError("187", e);
		}
		return index;
	}
	
	@Override
	public void deforeSave() {
		super.deforeSave();
		// After the base preparation, name and Latin name are both overwritten with the code text,
		// so all three match in the saved row.
		editName.setText(editCode.getText().toString());
		editLatinName.setText(editCode.getText().toString());
	}
}
