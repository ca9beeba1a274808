/*
 * Shows appointments grouped into day blocks, starting at the month of the chosen date and
 * optionally narrowed to one person. The app mode decides which person picker is shown, which
 * table supplies names and whose GUID filters the queries. reloadDay lists the distinct
 * appointment dates and calls addDay for each one. addDay queries that day's appointments and
 * calls addAppointments once per row, storing each row in layoutView under a running index. The
 * click handlers use that index to select a row or to open CardAppointments for editing or adding.
 */
package com.taldavik.accapp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldavik.acclib.AccountsEdit;
import com.taldavik.acclib.CalendarEdit;
import com.taldavik.acclib.CustomersEdit;
import com.taldavik.acclib.EmployeesEdit;
import com.taldavik.acclib.PatientsEdit;
import com.dalvevex.arbdatabase.ArbDbCursor;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp.ModeApp;
import com.dalvevex.arbstandard.ArbConvert;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Appointments extends ArbDbStyleActivity{
    /**
     * Read from a string resource in onCreate and shown in the header text.
     */
    private String title = "";
    /**
     * Index of the last row stored in layoutView. reloadDay sets it to -1 so the first row gets 0.
     * It keeps counting across all day blocks, so each row has a single index for the whole list,
     * and that index is also the row's view tag.
     */
    private int indexRow = 0;
    /**
     * Index of the highlighted row, or -1 when none is highlighted. Reset on every reload because
     * the old row views are discarded.
     */
    private int oldSelect = -1;

    /**
     * Rows of the current list, looked up by indexRow. reloadDay replaces it with 1000 empty
     * slots, and addDay doubles it when it fills up.
     */
    private LayoutView[] layoutView;

    private PatientsEdit editPatients;
    private AccountsEdit editAccounts;
    private CustomersEdit editCustomers;
    private EmployeesEdit editEmployees;
    /**
     * reloadDay reads only this picker's start-of-month value to set the lower bound of the date
     * query.
     */
    private CalendarEdit editDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those calls return
        // null.
        setContentView(R.layout.appointments);

        try {
            title = getString(R.string.appointments);
            TextView textTitle = ((TextView) findViewById(R.id.textTitle));
            textTitle.setText(title);
            Global.setLayoutLang(this, R.id.layout_main);
            Global.setColorLayout(this, R.id.layout_main, true);

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new menu_click());

            ImageView imageRefresh = (ImageView) findViewById(R.id.imageRefresh);
            imageRefresh.setOnClickListener(new refresh_click());

            editPatients = (PatientsEdit) findViewById(R.id.editPatients);
            editPatients.execute(this);
            // Any edit in this picker rebuilds the whole list. The listener still fires while the
            // picker is hidden in other modes.
            editPatients.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }
            });

            editAccounts = (AccountsEdit) findViewById(R.id.editAccounts);
            editAccounts.execute(this);
            editAccounts.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }
            });

            editCustomers = (CustomersEdit) findViewById(R.id.editCustomers);
            editCustomers.execute(this);
            editCustomers.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }
            });

            editEmployees = (EmployeesEdit) findViewById(R.id.editEmployees);
            editEmployees.execute(this);
            editEmployees.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }
            });

            // Only the person picker that matches the mode stays visible. Account and Distribution
            // share customers, Pocket uses accounts, HR uses employees and any other mode uses
            // patients. addDay and reloadDay repeat the same split to choose the table and the
            // GUID.
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ModeApp.Pocket) {
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ModeApp.HR) {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutPatients).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
            }else {
                findViewById(R.id.layoutAccounts).setVisibility(View.GONE);
                findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
                findViewById(R.id.layoutEmployees).setVisibility(View.GONE);
            }

            editDate = (CalendarEdit) findViewById(R.id.editDate);
            editDate.execute(this);
            // A date change moves the month window, so the list is rebuilt.
            editDate.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadDay();
                }
            });

            // Runs only after every picker field is assigned, because reloadDay reads the mode's
            // picker and editDate. An unassigned field would throw here and be reported below.
            reloadDay();

            Global.addMes("Appointments");

        } catch (Exception e) {
            // An exception at any step skips the rest of the setup, including the listeners and
            // pickers that come after it.
            Global.addError("462", e);
        }
    }

    /**
     * Builds one day block with a header and one row per appointment on that date. Date must have
     * its year at characters 0-3, month at 5-6 and day at 8-9. The whole Date string is used in
     * the SQL match. Returns null if anything fails.
     */
    public  LinearLayout addDay(String Date, String PatientGUID) {
        LinearLayout result = null;

        try {
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.day_appointments, null);

            result = (LinearLayout)convertView.findViewById(R.id.layoutDayAppointments);

            LinearLayout layoutList = (LinearLayout) convertView.findViewById(R.id.layoutList);
            TextView textDate = (TextView) convertView.findViewById(R.id.textDate);
            TextView textTime = (TextView) convertView.findViewById(R.id.textTime);
            TextView textState = (TextView) convertView.findViewById(R.id.textState);
            TextView textType = (TextView) convertView.findViewById(R.id.textType);
            TextView textPatient = (TextView) convertView.findViewById(R.id.textPatient);
            TextView textNotes = (TextView) convertView.findViewById(R.id.textNotes);

            ImageView imageAdd = (ImageView) convertView.findViewById(R.id.imageAdd);
            // The add icon carries the block's date so add_click can open a new appointment for
            // that day.
            imageAdd.setTag(Date);
            imageAdd.setOnClickListener(new add_click());

            Global.setSizeTextView(textDate);
            Global.setSizeTextView(textTime);
            Global.setSizeTextView(textState);
            Global.setSizeTextView(textType);
            Global.setSizeTextView(textPatient);
            Global.setSizeTextView(textNotes);

            Global.setLangTextView(textDate);
            Global.setLangTextView(textTime);
            Global.setLangTextView(textState);
            Global.setLangTextView(textType);
            Global.setLangTextView(textPatient);
            Global.setLangTextView(textNotes);

            // Relabels the person column header for the mode and hides the type column. In any
            // other mode the layout's own label and type column stay as they are.
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                textPatient.setText(Global.getLang(R.string.customer));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ModeApp.Pocket) {
                textPatient.setText(Global.getLang(R.string.account));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }else if (TypeApp.modeApp == ModeApp.HR) {
                textPatient.setText(Global.getLang(R.string.employee));
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }

            TextView textDateDay = (TextView) convertView.findViewById(R.id.textDateDay);
            TextView textDay = (TextView) convertView.findViewById(R.id.textDay);
            TextView textNum = (TextView) convertView.findViewById(R.id.textNum);

            // The header shows the first 10 characters, and the big number shows characters 8-9,
            // the day.
            textDateDay.setText(Date.subSequence(0, 10));
            textNum.setText(Date.subSequence(8, 10));

            String Year =  Date.substring(0, 4);
            String Month =  Date.substring(5, 7);
            String Day =  Date.substring(8, 10);

            // java.util.Date counts years from 1900
            Date d = new Date(Integer.parseInt(Year) - 1900, Integer.parseInt(Month) - 1, Integer.parseInt(Day));
            // Locale.US makes the weekday name English whatever the device language is.
            SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEEE", Locale.US);
            textDay.setText(simpleDateformat.format(d));

            // Selects the appointment fields plus the type name, using the column chosen by
            // Global.getFieldName(), with Coalesce turning a missing type into an empty string.
            // The name columns added next depend on the mode.
            String sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime, Appointments.EndTime, Appointments.State, Coalesce(TypeApp." + Global.getFieldName() + ", '') as Type ";
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                sql = sql + " , Coalesce(Customers." + Global.getFieldName() + ", '') as CustomerName ";
            }else if (TypeApp.modeApp == ModeApp.Pocket) {
                sql = sql + " , Coalesce(Accounts." + Global.getFieldName() + ", '') as AccountName ";
            }else if (TypeApp.modeApp == ModeApp.HR) {
                sql = sql + " , Coalesce(Employees.Name, '') as EmployeeName, Coalesce(Employees.LatinName, '') as EmployeeLatinName ";
            }else {
                sql = sql + " , Coalesce(Patients.Name, '') as PatientName, Coalesce(Patients.LatinName, '') as PatientLatinName ";
            }
            sql = sql + " , Appointments.Notes from Appointments ";
            // The inner join drops appointments whose PatientGUID has no matching row in the
            // mode's table. The left join on TypeApp keeps appointments that have no type.
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                sql = sql + " inner join Customers on Customers.GUID = Appointments.PatientGUID ";
            }else if (TypeApp.modeApp == ModeApp.Pocket) {
                sql = sql + " inner join Accounts on Accounts.GUID = Appointments.PatientGUID ";
            }else if (TypeApp.modeApp == ModeApp.HR) {
                sql = sql + " inner join Employees on Employees.GUID = Appointments.PatientGUID ";
            }else {
                sql = sql + " inner join Patients on Patients.GUID = Appointments.PatientGUID ";
            }
            sql = sql + "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";
            // The date is compared as text, so the stored value must match the passed string
            // exactly, including any time part.
            sql = sql + "  where Appointments.Date = '" + Date + "' ";

            // The person filter is added unless the picker's GUID equals the all-zero GUID.
            if (!PatientGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and PatientGUID = '" + PatientGUID + "' ";
            }

            ArbDbCursor c = null;

            try {
                // moveToFirst followed by an isAfterLast loop: an empty result leaves the block
                // with its header and no rows.
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    String GUID = c.getGuid(c.getColumnIndex("GUID"));

                    String guiDate = c.getDate(c.getColumnIndex("Date"));
                    // The start time is wrapped in blue font tags and the end time in green.
                    // addAppointments renders the markup through Html.fromHtml.
                    String guiTime = "<font color='#0505c7'>" + Global.getTimeShow(c.getDateTime(c.getColumnIndex("StartTime"))) + "</font>" +
                                    " .. <font color='#009640'>" + Global.getTimeShow(c.getDateTime(c.getColumnIndex("EndTime"))) + "</font>";
                    String State = Global.getStateAppointments(c.getInt(c.getColumnIndex("State")));
                    String Type = c.getStr(c.getColumnIndex("Type"));
                    String user = "";
                    if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                        user = c.getStr(c.getColumnIndex("CustomerName"));
                    }else if (TypeApp.modeApp == ModeApp.Pocket) {
                        user = c.getStr(c.getColumnIndex("AccountName"));
                    }else if (TypeApp.modeApp == ModeApp.HR) {
                        // HR and the default mode join Name and LatinName with a space. An empty
                        // LatinName leaves a trailing space.
                        user = c.getStr(c.getColumnIndex("EmployeeName")) + " " + c.getStr(c.getColumnIndex("EmployeeLatinName"));
                    }else {
                        user = c.getStr(c.getColumnIndex("PatientName")) + " " + c.getStr(c.getColumnIndex("PatientLatinName"));
                    }
                    String Notes = c.getStr(c.getColumnIndex("Notes"));

                    indexRow++;
                    // Grows the array before writing. For example, when indexRow reaches 1000 in a
                    // 1000-slot array, the array is copied into 2000 slots and row 1000 goes into
                    // the first new slot.
                    if (indexRow >= layoutView.length) {
                        layoutView = Arrays.copyOf(layoutView, layoutView.length * 2);
                    }
                    // Stored under the same index that addAppointments puts on the row's tag,
                    // which keeps row_click's lookup aligned.
                    layoutView[indexRow] = addAppointments(GUID, guiDate, indexRow, guiTime, State, Type, user, Notes);
                    layoutList.addView(layoutView[indexRow].linearBox);

                    c.moveToNext();
                }
            } finally {
                // The cursor is closed even when building a row throws, and the exception then
                // reaches the outer catch.
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            // The block is reported and returned as null.
            Global.addError("516", e);
            result = null;
        }

        return result;
    }

    /**
     * Inflates one appointment row, fills it with the given values and returns it with its views
     * and GUID kept together. Returns null on failure.
     */
    public LayoutView addAppointments(String GUID, String Date, int index, String Time, String State,
                                      String Type, String User, String Notes) {
        LayoutView result = null;

        try {
            result = new LayoutView();

            result.guid = GUID;
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.box_appointments, null);

            result.linearBox = (LinearLayout) convertView.findViewById(R.id.linearBox);
            // The tag is the row's index in layoutView. row_click reads it back to find the row.
            result.linearBox.setTag(index);
            result.linearBox.setOnClickListener(new row_click());

            result.textDate = (TextView) convertView.findViewById(R.id.textDate);
            result.textTime = (TextView) convertView.findViewById(R.id.textTime);
            result.textState = (TextView) convertView.findViewById(R.id.textState);
            result.textType = (TextView) convertView.findViewById(R.id.textType);
            result.textPatient = (TextView) convertView.findViewById(R.id.textPatient);
            result.textNotes = (TextView) convertView.findViewById(R.id.textNotes);

            result.layoutAdd = (LinearLayout) convertView.findViewById(R.id.layoutAdd);
            ImageView imageAdd = (ImageView) convertView.findViewById(R.id.imageAdd);

            // Rows hide their add icon. New appointments are added only from the day header's
            // icon.
            imageAdd.setVisibility(View.GONE);

            Global.setSizeTextView(result.textDate);
            Global.setSizeTextView(result.textTime);
            Global.setSizeTextView(result.textState);
            Global.setSizeTextView(result.textType);
            Global.setSizeTextView(result.textPatient);
            Global.setSizeTextView(result.textNotes);

            // The type column is hidden when Global.isApplication() is true and the mode is not
            // EMR.
            if (Global.isApplication() && TypeApp.modeApp != ModeApp.EMR) {
                convertView.findViewById(R.id.layoutType).setVisibility(View.GONE);
            }

            // White is the unselected look. row_click switches a row's cells to yellow and back,
            // so these cells are the ones it recolors.
            result.textDate.setBackgroundColor(Color.WHITE);
            result.textTime.setBackgroundColor(Color.WHITE);
            result.textState.setBackgroundColor(Color.WHITE);
            result.textType.setBackgroundColor(Color.WHITE);
            result.textPatient.setBackgroundColor(Color.WHITE);
            result.textNotes.setBackgroundColor(Color.WHITE);
            result.layoutAdd.setBackgroundColor(Color.WHITE);

            result.textDate.setTextColor(Color.BLACK);
            result.textTime.setTextColor(Color.BLACK);
            result.textState.setTextColor(Color.BLACK);
            result.textType.setTextColor(Color.BLACK);
            result.textPatient.setTextColor(Color.BLACK);
            result.textNotes.setTextColor(Color.BLACK);

            result.textDate.setText(Date);
            // Time holds the font markup built in addDay, so it is rendered as HTML instead of set
            // as plain text.
            result.textTime.setText(Html.fromHtml(Time, null, null));
            result.textState.setText(State);
            result.textType.setText(Type);
            result.textPatient.setText(User);
            result.textNotes.setText(Notes);
        } catch (Exception e) {
            Global.addError("517", e);
            result = null;
        }

        return result;
    }

    /**
     * Clears and rebuilds the whole list. It is called at startup, on every picker change and on
     * refresh.
     */
    public void reloadDay() {
        try {
            // The old row views are discarded, so the index counter and the selection restart as
            // well.
            layoutView = new LayoutView[1000];

            indexRow = -1;
            oldSelect = -1;

            String PatientGUID;
            // The GUID comes from the picker that matches the mode, the same one left visible in
            // onCreate.
            if (TypeApp.modeApp == ModeApp.Account || TypeApp.modeApp == ModeApp.Distribution) {
                PatientGUID = editCustomers.getGUID();
            }else if (TypeApp.modeApp == ModeApp.Pocket) {
                PatientGUID = editAccounts.getGUID();
            }else if (TypeApp.modeApp == ModeApp.HR) {
                PatientGUID = editEmployees.getGUID();
            }else {
                PatientGUID = editPatients.getGUID();
            }

            LinearLayout layoutDay = (LinearLayout) findViewById(R.id.layoutDay);
            // Old day blocks are removed before new ones are added, so the list is never shown
            // twice.
            layoutDay.removeAllViews();

            // Selects each date that has appointments on or after the start of the chosen month,
            // one row per date, in ascending order. There is no upper bound, so later months are
            // listed too.
            String sql = " select Date from Appointments ";
            sql = sql + " where Date >= '" + editDate.getStartMonth() + "' " ;

            if (!PatientGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql = sql + " and PatientGUID = '" + PatientGUID + "' ";
            }

            sql = sql + " group by Date ";
            sql = sql + " order by Date ";

            ArbDbCursor c = null;
            try {
                c = Global.con.rawQuery(sql);
                c.moveToFirst();
                // After the loop this holds the last date read, which is the latest one because of
                // the ordering. It stays empty when no dates match.
                String Date = "";
                while (!c.isAfterLast()) {
                    Date = c.getDate(c.getColumnIndex("Date"));
                    layoutDay.addView(addDay(Date, PatientGUID));
                    c.moveToNext();
                }

                // add empty day blocks for the remaining days of the month
                if (Date.equals("")) {
                    // With no appointments, the code adds a block for every day of the current
                    // month. For example, a 30-day month gets blocks for days 01 through 30.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int max = cal.get(Calendar.DAY_OF_MONTH);

                    for (int i = 1; i <= max; i++) {
                        String d = Integer.toString(i);
                        if (i <= 9) {
                            d = "0" + d;
                        }

                        // Used as a SimpleDateFormat pattern: yyyy and MM become the current year
                        // and month, while the digits, dashes, spaces and colons are copied
                        // through as they are. This gives the current month plus this day at
                        // midnight.
                        String Start_Date = "yyyy-MM-" + d + " 00:00:00";
                        Date date = new Date();
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat(Start_Date, Locale.US);

                        layoutDay.addView(addDay(simpleDateformat.format(date), PatientGUID));
                    }
                } else {
                    // Parses the latest appointment date and adds empty blocks for the rest of
                    // that month. For example, if the latest day is 28 in a 30-day month, the loop
                    // adds days 29 and 30.
                    int Year = ArbConvert.StrToInt(Date.substring(0, 4));
                    int Month = ArbConvert.StrToInt(Date.substring(5, 7));
                    int Day = ArbConvert.StrToInt(Date.substring(8, 10));

                    Calendar cal = Calendar.getInstance();
                    // Moves the calendar to that month so getActualMaximum returns that month's
                    // length rather than the current month's.
                    cal.set(Year, Month - 1, Day);
                    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    int max = cal.get(Calendar.DAY_OF_MONTH);

                    for (int i = Day + 1; i <= max; i++) {
                        String d = Integer.toString(i);
                        if (i <= 9) {
                            d = "0" + d;
                        }

                        // The first 8 characters hold the year and month part. In the pattern,
                        // only letters act as fields, so this text and the padded day are copied
                        // through as they are and the current date is not used.
                        String Start_Date = Date.substring(0, 8) + d + " 00:00:00";
                        Date date = new Date();
                        SimpleDateFormat simpleDateformat = new SimpleDateFormat(Start_Date, Locale.US);

                        layoutDay.addView(addDay(simpleDateformat.format(date), PatientGUID));
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception e) {
            // Any failure leaves whatever blocks were already added in place and reports the
            // error.
            Global.addError("517", e);
        }
    }

    /**
     * One row's views together with its appointment GUID, so a click can recolor the row and open
     * the matching appointment.
     */
    private class LayoutView {
        String guid;
        LinearLayout linearBox;
        TextView textDate;
        TextView textTime;
        TextView textState;
        TextView textType;
        TextView textPatient;
        TextView textNotes;
        LinearLayout layoutAdd;
    }

    /**
     * The first tap on a row highlights it, and a second tap on the same row opens it in
     * CardAppointments.
     */
    public class row_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                // The tag was set by addAppointments to the row's layoutView index.
                int index = (Integer) v.getTag();

                if (oldSelect == index) {
                    // The activity passes itself to CardAppointments through a static field, then
                    // opens it with the GUID of the selected appointment.
                    CardAppointments.appointments = Appointments.this;
                    Intent mInt = new Intent(Appointments.this, CardAppointments.class);
                    mInt.putExtra("GUID", layoutView[index].guid);
                    startActivity(mInt);
                } else {
                    // The previous row goes back to white before the new one turns yellow, so at
                    // most one row is highlighted.
                    if (oldSelect != -1) {
                        layoutView[oldSelect].textDate.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textTime.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textState.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textType.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textPatient.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].textNotes.setBackgroundColor(Color.WHITE);
                        layoutView[oldSelect].layoutAdd.setBackgroundColor(Color.WHITE);
                    }

                    layoutView[index].textDate.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textTime.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textState.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textType.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textPatient.setBackgroundColor(Color.YELLOW);
                    layoutView[index].textNotes.setBackgroundColor(Color.YELLOW);
                    layoutView[index].layoutAdd.setBackgroundColor(Color.YELLOW);

                    oldSelect = index;
                }
            } catch (Exception e) {
                Global.addError("518", e);
            }
        }
    }

    /**
     * Opens CardAppointments for a new appointment, passing only the Date from the day header's
     * tag and no GUID.
     */
    public class add_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                CardAppointments.appointments = Appointments.this;
                String Date = (String)v.getTag();

                Intent mInt = new Intent(Appointments.this, CardAppointments.class);
                mInt.putExtra("Date", Date);
                startActivity(mInt);
            } catch (Exception e) {
                Global.addError("517", e);
            }
        }
    }

    /**
     * The menu icon closes this screen.
     */
    private class menu_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Appointments.this.finish();
        }
    }

    /**
     * Rebuilds the list from the database with the current picker values.
     */
    private class refresh_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            reloadDay();
        }
    }
}
