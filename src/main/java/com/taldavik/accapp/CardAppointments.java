/*
 * Runs the appointment card form: startSetting permission-gates the card, finds the pickers, and
 * shows or hides layouts according to TypeApp.modeApp before the base setup runs. A single
 * PatientGUID column holds the party of the appointment, which is the customer, account, employee
 * or patient picker depending on the mode, and the same mode test picks the picker on load, on
 * save and in validation. The end time follows the start time through setEndTime, which a text
 * watcher calls on every start-time change. Before saving, isCheckBeforeAddModified requires the
 * party for the mode and an end time later than the start.
 */
package com.taldavik.accapp;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.taldavik.acclib.TimeEdit;
import com.taldavik.acclib.TypeAppointmentsEdit;
import com.dalvevex.arbdatabase.ArbDbCardGeneral;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbSecurity;
import com.dalvevex.arbdatabase.ArbDbStatement;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbConvert;

public class CardAppointments extends ArbDbCardGeneral {

    /**
     * A static link to an Appointments screen; when it is set, onBackPressed asks it to reload its
     * day.
     */
    public static Appointments appointments;
    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private PatientsEdit editPatients;
    private EmployeesEdit editEmployees;
    private CalendarEdit editDate;
    private Spinner spinnerState;
    private EditText editPrice;
    private TimeEdit editStartTime, editEndTime;
    private TypeAppointmentsEdit editType;

    /**
     * Date passed in the launching intent; clearRow uses it once and then resets it to null.
     */
    private String currentDate;

    @Override
    public void loadCreate() {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    @Override
    public void startSetting() {
        int recInt = 0;
        String recGuid = null;
        try {
            ((TextView) findViewById(R.id.textTitle)).setText(Global.lang.getLang(R.string.card_appointments));
            tableName = "Appointments";
            isAdd = User.isAdd("card_appointments");
            isModified = User.isModified("card_appointments");
            isDelete = User.isDelete("card_appointments");
            isImageCard = false;
            isColorCard = false;

            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.textViewID = R.id.textAccounts;
            editAccounts.execute(this);

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.textViewID = R.id.textCustomers;
            editCustomers.execute(this);

            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.textViewID = R.id.textPatients;
            editPatients.execute(this);

            editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
            editEmployees.textViewID = R.id.textEmployees;
            editEmployees.execute(this);

            // Account and Distribution show only customers, with the type row shown only for EMR
            // outside demo; Pocket shows accounts; HR shows employees; any other mode shows
            // patients and price.
            if ((TypeApp.modeApp == ModeApp.Account) || (TypeApp.modeApp == ModeApp.Distribution)) {
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                if (Setting.isPartEMR && !ArbDbSecurity.isDemo)
                    findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
                else findViewById(R.id.layoutType).setVisibility(View.GONE);
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);

            } else if (TypeApp.modeApp == ModeApp.Pocket) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            } else if (TypeApp.modeApp == ModeApp.HR) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutType).setVisibility(View.GONE);
                findViewById(R.id.layoutPrice).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            } else {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }

            spinnerState = (Spinner) findViewById(R.id.spinnerState);
            Global.reloadAppointments(this, spinnerState);

            editPrice = (EditText) findViewById(R.id.editPrice);

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);

            editStartTime = (TimeEdit) findViewById(R.id.editStartTime);
            editStartTime.execute(this);

            editEndTime = (TimeEdit) findViewById(R.id.editEndTime);
            editEndTime.execute(this);

            editType = (TypeAppointmentsEdit) findViewById(R.id.editType);
            editType.execute(this);

            // Each edit of the start time recomputes the end time, so the end always follows the
            // start by Setting.appointmentTime minutes.
            editStartTime.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    setEndTime();
                }
            });


            // Without extras, currentDate stays null and new rows take today's date.
            if (getIntent().getExtras() != null) {
                currentDate = getIntent().getExtras().getString("Date");
            }

        } catch (Exception e) {
            Global.addError("001", e);
        }
        super.startSetting();
        if (recInt != 0) {
            getRecord(recGuid);
            stateButton();
        }
        startChange();
    }

    @Override
    public void setStartFields() {
        // This order must match the binding order in addAndModifiedRowFiled: Date, StartTime,
        // EndTime, State, TypeGUID, PatientGUID, Price.
        addField("Date", TTypeField.DateTime);
        addField("StartTime", TTypeField.Time);
        addField("EndTime", TTypeField.Time);
        addField("State", TTypeField.Int);
        addField("TypeGUID", TTypeField.Guid);
        addField("PatientGUID", TTypeField.Guid);
        addField("Price", TTypeField.Double);

    }


    @Override
    public void clearRow(boolean isFull) {
        super.clearRow(isFull);
        try {
            // Resetting to null makes only the first cleared row use the passed date; later ones
            // fall back to today.
            if (currentDate != null) {
                editDate.setDate(currentDate);
                currentDate = null;
            } else
                editDate.dateNow();
            // A new row starts now and ends one appointment length later.
            editStartTime.timeNow();
            setEndTime();
            editAccounts.clear();
            editCustomers.clear();
            editPatients.clear();
            editEmployees.clear();
            editType.setText("");
            editPrice.setText("");
            spinnerState.setSelection(0);
        } catch (Exception e) {
            Global.addError("183", e);
        }
    }

    @Override
    public void getRecordFiled(ArbDbCursor c) {
        try {
            editDate.setDate(c.getDate(c.getColumnIndex("Date")));
            editStartTime.setDate(c.getDateTime(c.getColumnIndex("StartTime")));
            editEndTime.setDate(c.getDateTime(c.getColumnIndex("EndTime")));
            // The shared PatientGUID column is loaded into whichever picker the current mode
            // shows.
            if ((TypeApp.modeApp == ModeApp.Account) || (TypeApp.modeApp == ModeApp.Distribution))
                editCustomers.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
            else if (TypeApp.modeApp == ModeApp.Pocket)
                editAccounts.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
            else if (TypeApp.modeApp == ModeApp.HR)
                editEmployees.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
            else editPatients.setGUID(c.getGuid(c.getColumnIndex("PatientGUID")));
            editType.setGUID(c.getGuid(c.getColumnIndex("TypeGUID")));
            // The stored State value is used directly as the spinner position.
            spinnerState.setSelection(c.getInt(c.getColumnIndex("State")));
            editPrice.setText(c.getStr(c.getColumnIndex("Price")));
        } catch (Exception e) {
            Global.addError("184", e);
        }
    }

    @Override
    public int addAndModifiedRowFiled(ArbDbStatement insert, int index) {
        // index arrives as the last slot bound by the base; starting from 4, the seven fields go
        // to slots 5 through 11 and 11 is returned.
        index++;
        try {
            insert.bindStr(index, editDate.getDate());
            index++;
            // Start and end times are combined with the chosen date into full date-time values.
            insert.bindDateTime(index, editStartTime.getDateTime(editDate.getDate()));
            index++;
            insert.bindDateTime(index, editEndTime.getDateTime(editDate.getDate()));
            index++;
            insert.bindInt(index, Global.indexAppointments(spinnerState));
            index++;
            insert.bindGuid(index, editType.getGUID());
            index++;
            // The party is written with the same mode test used when loading, so a record saved in
            // one mode is read back into the same picker.
            if ((TypeApp.modeApp == ModeApp.Account) || (TypeApp.modeApp == ModeApp.Distribution))
                insert.bindGuid(index, editCustomers.getGUID());
            else if (TypeApp.modeApp == ModeApp.Pocket)
                insert.bindGuid(index, editAccounts.getGUID());
            else if (TypeApp.modeApp == ModeApp.HR)
                insert.bindGuid(index, editEmployees.getGUID());
            else
                insert.bindGuid(index, editPatients.getGUID());
            index++;
            // The price text is converted with ArbConvert.StrToDouble.
            insert.bindDouble(index, ArbConvert.StrToDouble(editPrice.getText().toString()));
        } catch (Exception e) {
            Global.addError("187", e);
        }
        return index;
    }

    /**
     * Adds Setting.appointmentTime minutes to the start time; for example, 10:50 plus 30 minutes
     * gives 80 minutes, which becomes 11:20.
     */
    public void setEndTime() {
        int hour = editStartTime.getHour();
        int minute = editStartTime.getMinute();

        minute += Setting.appointmentTime;

        // A loop rather than a single subtraction handles lengths of an hour or more; 150 minutes
        // carries two hours and leaves 30.
        while (minute >= 60) {
            minute -= 60;
            hour++;
        }

        // keep the end time within the same day
        if (hour > 23) {
            // For example, 23:40 plus 30 minutes reaches 24:10 and is clamped to 23:59.
            hour = 23;
            minute = 59;
        }

        editEndTime.setTime(hour, minute);
    }

    /**
     * Compares only hours and minutes and requires the end to be strictly later: 9:30 to 9:30
     * fails, while 9:30 to 10:00 passes.
     */
    public boolean isCheckTime() {
        if (editStartTime.getHour() > editEndTime.getHour())
            return false;

        if ((editStartTime.getHour() == editEndTime.getHour()) &&
                (editStartTime.getMinute() >= editEndTime.getMinute()))
            return false;

        return true;
    }

    @Override
    public boolean isCheckBeforeAddModified() {
        // Checks the party required by the current mode first, then the time order, showing a
        // message and returning false on the first failure; if an exception occurs it is logged
        // and true is returned.
        try {
            if ((TypeApp.modeApp == ModeApp.Account) || (TypeApp.modeApp == ModeApp.Distribution)) {
                if (editCustomers.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_customer);
                    return false;
                }
            } else if (TypeApp.modeApp == ModeApp.Pocket) {
                if (editAccounts.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_account);
                    return false;
                }
            } else if (TypeApp.modeApp == ModeApp.HR) {
                if (editEmployees.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_employee);
                    return false;
                }
            } else {
                if (editPatients.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
                    Global.showMes(R.string.meg_check_patient);
                    return false;
                }
            }
            if (!isCheckTime()) {
                Global.showMes(R.string.meg_check_time);
                return false;
            }
            return true;
        } catch (Exception e) {
            Global.addError("185", e);
        }
        return true;
    }


    @Override
    public void deforeSave() {
        super.deforeSave();
        editName.setText(editCode.getText().toString());
        editLatinName.setText(editCode.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Finishes the card, then reloads the linked day view so that it shows any saved change.
        finish();
        if (appointments != null)
            appointments.reloadDay();
    }
}
