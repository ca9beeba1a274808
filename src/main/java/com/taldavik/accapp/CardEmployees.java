/*
 * Edits one row of the Employees table in a tabbed card screen built on ArbDbCardGeneral.
 * startSetting finds the widgets, sets the table name, the add/modify/delete rights for
 * "card_employees" and the image, colour and null-Latin-name flags, then builds three tabs before
 * handing on to the base setup. setStartFields lists eighteen extra columns. getRecordFiled copies
 * a cursor row into the widgets, clearRow resets them to defaults, and addAndModifiedRowFiled
 * binds them back into a statement in the same column order. A barcode can be typed or scanned:
 * the barcode image launches a scan with request code 2, and onActivityResult writes the trimmed
 * result into the barcode field.
 */
package com.taldavik.accapp;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.SalarySystemEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStatement;

public class CardEmployees extends ArbDbCardGeneral {

    /**
     * Gender radios map to 0 (male) and 1 (female), and the four family-status radios map to 0
     * through 3 in declared order, both when a row is read and when it is saved.
     */
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private RadioButton radioSingle;
    private RadioButton radioMarried;
    private RadioButton radioAbsolute;
    private RadioButton radioWidower;
    private EditText editDriver;
    private EditText editBloodCode;
    private EditText editExpertise;
    private EditText editEducation;
    private EditText editBarcode;
    private EditText editFather;
    private EditText editMother;
    private EditText editPhone;
    private EditText editMobile;
    private EditText editEmail;
    private EditText editAddress;
    private CalendarEdit editBirthday;
    private CalendarEdit editDateRegister;
    private CalendarEdit editDateStart;
    private CalendarEdit editDateEnd;
    private SalarySystemEdit editSalarySystem;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_employees);
        startSetting();
    }

    @Override
    public void startSetting() {
        // All widget lookups share one try, so a failure logs error 002 and leaves the later
        // fields unassigned, but setTab, the base setup and text alignment still run.
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_employees));
            tableName = "Employees";
            isAdd = User.isAdd("card_employees");
            isModified = User.isModified("card_employees");
            isDelete = User.isDelete("card_employees");
            isImageCard = true;
            isColorCard = true;
            isNullLatinName = true;
            editFather = (EditText) findViewById(R.id.editFather);
            editMother = (EditText) findViewById(R.id.editMother);
            editPhone = (EditText) findViewById(R.id.editPhone);
            editMobile = (EditText) findViewById(R.id.editMobile);
            editEmail = (EditText) findViewById(R.id.editEmail);
            editAddress = (EditText) findViewById(R.id.editAddress);
            editDriver = (EditText) findViewById(R.id.editDriver);
            editBloodCode = (EditText) findViewById(R.id.editBloodCode);
            editExpertise = (EditText) findViewById(R.id.editExpertise);
            editEducation = (EditText) findViewById(R.id.editEducation);
            editBarcode = (EditText) findViewById(R.id.editBarcode);
            editBirthday = (CalendarEdit) findViewById(R.id.editBirthday);
            // Each CalendarEdit, and the SalarySystemEdit below, is given this activity through
            // execute(this) right after lookup.
            editBirthday.execute(this);
            editDateRegister = (CalendarEdit) findViewById(R.id.editDateRegister);
            editDateRegister.execute(this);
            editDateStart = (CalendarEdit) findViewById(R.id.editDateStart);
            editDateStart.execute(this);
            editDateEnd = (CalendarEdit) findViewById(R.id.editDateEnd);
            editDateEnd.execute(this);
            editSalarySystem = (SalarySystemEdit) findViewById(R.id.editSalarySystem);
            editSalarySystem.execute(this);
            radioMale = (RadioButton) findViewById(R.id.radioMale);
            radioFemale = (RadioButton) findViewById(R.id.radioFemale);
            radioSingle = (RadioButton) findViewById(R.id.radioSingle);
            radioMarried = (RadioButton) findViewById(R.id.radioMarried);
            radioAbsolute = (RadioButton) findViewById(R.id.radioAbsolute);
            radioWidower = (RadioButton) findViewById(R.id.radioWidower);
            ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
            // Tapping the barcode image starts a scan whose result comes back through
            // onActivityResult under request code 2.
            imageBarcode.setOnClickListener(new barcode_click());
        } catch (Exception e) {
            Global.addError("002",e);
        }
        setTab();
        super.startSetting();
        gravityTextView(R.id.layoutRegisterFull);
        gravityTextView(R.id.layoutEducationFull);
    }

    @Override
    public void setStartFields() {
        // Column order here is the same as the bind order in addAndModifiedRowFiled. Gender and
        // FamilyStatus are ints, the four dates are Date, and SalarySystemGUID is a Guid.
        addField("FatherName", TTypeField.String);
        addField("MotherName", TTypeField.String);
        addField("Phone", TTypeField.String);
        addField("Mobile", TTypeField.String);
        addField("Email", TTypeField.String);
        addField("Address", TTypeField.String);
        addField("Birthday", TTypeField.Date);
        addField("DateRegister", TTypeField.Date);
        addField("DateStart", TTypeField.Date);
        addField("DateEnd", TTypeField.Date);
        addField("Gender", TTypeField.Int);
        addField("FamilyStatus", TTypeField.Int);
        addField("Driver", TTypeField.String);
        addField("BloodCode", TTypeField.String);
        addField("Expertise", TTypeField.String);
        addField("Education", TTypeField.String);
        addField("Barcode", TTypeField.String);
        addField("SalarySystemGUID", TTypeField.Guid);
    }

    @Override
    public void clearRow(boolean isFull) {
        // The base reset runs first, then the employee fields: text boxes are emptied, each date
        // picker is reset through dateNow(), and the radios fall back to male and single.
        super.clearRow(isFull);
        try {
            editFather.setText("");
            editMother.setText("");
            editPhone.setText("");
            editMobile.setText("");
            editEmail.setText("");
            editAddress.setText("");
            editDriver.setText("");
            editBloodCode.setText("");
            editExpertise.setText("");
            editEducation.setText("");
            editBarcode.setText("");
            editSalarySystem.setText("");
            editBirthday.dateNow();
            editDateRegister.dateNow();
            editDateStart.dateNow();
            editDateEnd.dateNow();
            radioMale.setChecked(true);
            radioFemale.setChecked(false);
            radioSingle.setChecked(true);
            radioMarried.setChecked(false);
            radioAbsolute.setChecked(false);
            radioWidower.setChecked(false);
        } catch (Exception e) {
            Global.addError("183",e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editFather.setText(c.getStr(c.getColumnIndex("FatherName")));
            editMother.setText(c.getStr(c.getColumnIndex("MotherName")));
            editPhone.setText(c.getStr(c.getColumnIndex("Phone")));
            editMobile.setText(c.getStr(c.getColumnIndex("Mobile")));
            editEmail.setText(c.getStr(c.getColumnIndex("Email")));
            editAddress.setText(c.getStr(c.getColumnIndex("Address")));
            editDriver.setText(c.getStr(c.getColumnIndex("Driver")));
            editBloodCode.setText(c.getStr(c.getColumnIndex("BloodCode")));
            editExpertise.setText(c.getStr(c.getColumnIndex("Expertise")));
            editEducation.setText(c.getStr(c.getColumnIndex("Education")));
            editBarcode.setText(c.getStr(c.getColumnIndex("Barcode")));
            // Birthday and DateRegister are read as strings and DateStart and DateEnd as
            // date-times, each passed to the picker's setDate as read.
            editBirthday.setDate(c.getStr(c.getColumnIndex("Birthday")));
            editDateRegister.setDate(c.getStr(c.getColumnIndex("DateRegister")));
            editDateStart.setDate(c.getDateTime(c.getColumnIndex("DateStart")));
            editDateEnd.setDate(c.getDateTime(c.getColumnIndex("DateEnd")));
            // Each radio is checked only when the stored code matches. For example, FamilyStatus 2
            // checks only radioAbsolute, and a code outside 0 to 3 leaves that group with no radio
            // checked.
            radioMale.setChecked(c.getInt(c.getColumnIndex("Gender")) == 0);
            radioFemale.setChecked(c.getInt(c.getColumnIndex("Gender")) == 1);
            radioSingle.setChecked(c.getInt(c.getColumnIndex("FamilyStatus")) == 0);
            radioMarried.setChecked(c.getInt(c.getColumnIndex("FamilyStatus")) == 1);
            radioAbsolute.setChecked(c.getInt(c.getColumnIndex("FamilyStatus")) == 2);
            radioWidower.setChecked(c.getInt(c.getColumnIndex("FamilyStatus")) == 3);
            // The salary-system picker is set from the stored GUID, not from display text.
            editSalarySystem.setGUID(c.getGuid(c.getColumnIndex("SalarySystemGUID")));
        } catch (Exception e) {
            Global.addError("184",e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // The index is advanced before each bind, so the first employee value goes to index+1.
        // With index 5 on entry, the eighteen values fill slots 6 to 23 and 23 is returned.
        index++;
        try {
            insert.bindStr(index, editFather.getText().toString());
            index++;
            insert.bindStr(index, editMother.getText().toString());
            index++;
            insert.bindStr(index, editPhone.getText().toString());
            index++;
            insert.bindStr(index, editMobile.getText().toString());
            index++;
            insert.bindStr(index, editEmail.getText().toString());
            index++;
            insert.bindStr(index, editAddress.getText().toString());
            index++;
            insert.bindDate(index, editBirthday.getDate());
            index++;
            insert.bindDate(index, editDateRegister.getDate());
            index++;
            insert.bindDate(index, editDateStart.getDate());
            index++;
            insert.bindDate(index, editDateEnd.getDate());
            index++;
            // Gender is stored as 0 when male is checked and as 1 otherwise, so a group with
            // neither radio checked saves as 1.
            if (radioMale.isChecked()) {
                insert.bindInt(index, 0);
            } else {
                insert.bindInt(index, 1);
            }
            index++;
            // Family status follows the first checked radio: single gives 0, married 1, absolute
            // 2, and 3 when none of those three is checked.
            if (radioSingle.isChecked()) {
                insert.bindInt(index, 0);
            } else if (radioMarried.isChecked()) {
                insert.bindInt(index, 1);
            } else if (radioAbsolute.isChecked()) {
                insert.bindInt(index, 2);
            } else {
                insert.bindInt(index, 3);
            }
            index++;
            insert.bindStr(index, editDriver.getText().toString());
            index++;
            insert.bindStr(index, editBloodCode.getText().toString());
            index++;
            insert.bindStr(index, editExpertise.getText().toString());
            index++;
            insert.bindStr(index, editEducation.getText().toString());
            index++;
            insert.bindStr(index, editBarcode.getText().toString());
            index++;
            insert.bindGuid(index, editSalarySystem.getGUID());
        } catch (Exception e) {
            Global.addError("187",e);
        }
        // If any bind throws, error 187 is logged and the index reached so far is returned.
        return index;
    }

    /**
     * Opens the scanner with request code 2, the same code onActivityResult checks.
     */
    private class barcode_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Global.openBarcode(CardEmployees.this, 2);
        }
    }

    /**
     * Builds three tabs, General, Register and Education, each showing a layout already inside
     * card_employees. setup() must come before addTab because the TabHost is found by id rather
     * than hosted by a TabActivity.
     */
    private void setTab() {
        try {
            TabHost tabMain = (TabHost) findViewById(R.id.tab_host);
            tabMain.setup();

            TabHost.TabSpec tabGeneral = tabMain.newTabSpec("tabGeneral");
            tabGeneral.setIndicator(Global.lang.getLang(R.string.general));
            tabGeneral.setContent(R.id.tabGeneral);
            tabMain.addTab(tabGeneral);

            TabHost.TabSpec tabRegister = tabMain.newTabSpec("tabRegister");
            tabRegister.setIndicator(Global.lang.getLang(R.string.register));
            tabRegister.setContent(R.id.tabRegister);
            tabMain.addTab(tabRegister);

            TabHost.TabSpec tabEducation = tabMain.newTabSpec("tabEducation");
            tabEducation.setIndicator(Global.lang.getLang(R.string.education));
            tabEducation.setContent(R.id.tabEducation);
            tabMain.addTab(tabEducation);

        } catch (Exception e) {
            Global.addError("332",e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Base handling runs first for every request, and only request code 2 is treated here as a
        // barcode result.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its text in the SCAN_RESULT extra, trimmed before
                    // display. A missing intent or extra throws here and is logged as error 347.
                    String contents = data.getStringExtra("SCAN_RESULT");
                    editBarcode.setText(contents.trim());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Results other than OK or CANCELED are ignored.
                    Global.showMes(R.string.cancel_barcode);
                }
            }
        } catch (Exception e) {
            Global.addError("347",e);
        }
    }
}
