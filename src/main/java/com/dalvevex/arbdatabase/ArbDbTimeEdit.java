/*
 * EditText that holds an hour and minute, shows them as "HH:MM", and opens a TimePickerDialog when
 * the clock icon is tapped. Nothing is active until execute() stores the activity, sets isExecute
 * and fills in the current time; before that the icon is not drawn and touches are ignored. The
 * picker, setTime and timeNow all pass through updateDisplay, which stores the values, timeNow and
 * the text. On focus loss and in getTime, getChangeTime re-reads the typed text and falls back to
 * timeNow if parsing fails.
 */
package com.dalvevex.arbdatabase;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.dalvevex.arbstandard.ArbConvert;

import java.util.Calendar;

public class ArbDbTimeEdit extends EditText {
    private ArbDbStyleActivity act;
    /**
     * Loaded when the field is initialised, before the constructor body runs; init sets its
     * bounds.
     */
    private Drawable bmpSearch = getResources().getDrawable(R.drawable.arb_db_time);
    public boolean isRight = false;
    private boolean isExecute = false;
    /**
     * The 36 default is replaced by the edit_ico dimension. The same width sets both the icon size
     * and the touch zone.
     */
    private int widthICO = 36;
    /**
     * These seed the picker until updateDisplay first runs.
     */
    private int holdHour = 1;
    private int holdMinute = 1;
    public String timeNow = "";

    public ArbDbTimeEdit(Context context) {
        super(context);
        init();
    }

    public ArbDbTimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ArbDbTimeEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void execute(ArbDbStyleActivity activity) {
        act = activity;
        isExecute = true;
        timeNow();
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
    }

    /**
     * Places the icon on the left when isRight is set and on the right otherwise, keeping the
     * other compound drawables. isRight must be set before execute for the side to be right.
     */
    private void handleClearButton() {
        if (isExecute) {
            if (isRight) {
                this.setCompoundDrawables(bmpSearch, getCompoundDrawables()[1], getCompoundDrawables()[2],
                        getCompoundDrawables()[3]);
            } else {
                this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], bmpSearch,
                        getCompoundDrawables()[3]);
            }
        }
    }

    private void init() {
        try {
            widthICO = 36;
            widthICO = (int) getResources().getDimension(R.dimen.edit_ico);
            // The icon is a square of widthICO pixels, taken from the edit_ico
            // dimension.
            bmpSearch.setBounds(0, 0, widthICO, widthICO);
            // isExecute is still false here, so nothing is drawn. The icon first appears when
            // execute's setText fires the text watcher.
            handleClearButton();
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (isExecute) {
                        ArbDbTimeEdit et = ArbDbTimeEdit.this;
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (isRight) {
                                // The tap zone is 1.5 icon widths from the left edge; for example,
                                // widthICO 36 gives x < 54.
                                if (event.getX() < widthICO * 1.5) {
                                    showDialog();
                                    setTextColor(Color.BLACK);
                                }
                            } else if (event.getX() > et.getWidth() - (et.getPaddingRight() + widthICO * 1.5)) {
                                showDialog();
                                setTextColor(Color.BLACK);
                            }
                        }
                    }
                    // Returning false lets the EditText still handle the touch, for cursor
                    // placement and focus.
                    return false;
                }
            });

            this.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    handleClearButton();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (getText().toString().indexOf("\n") >= 0) {

                    }
                }
            });

            this.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        // Normalises typed text on focus loss, for example "9:5" becomes "09:05".
                        timeNow = getChangeTime();
                        ArbDbTimeEdit.this.setText(timeNow);
                    }
                }
            });

        } catch (Exception ex) {
            ArbDbGlobal.addError("0146", ex);
        }
    }

    /**
     * getHour and getMinute return the values last set through updateDisplay; text normalised by
     * getChangeTime does not change them.
     */
    public int getHour() {
        return holdHour;
    }

    public int getMinute() {
        return holdMinute;
    }

    private void updateDisplay(int hour, int min) {
        holdHour = hour;
        holdMinute = min;
        String s = "";
        // Single digits get a leading zero, for example 7 and 5 give "07:05", and 14 and 30 give
        // "14:30".
        if (Integer.toString(hour).length() == 1) {
            s += "0" + Integer.toString(hour);
        } else {
            s += Integer.toString(hour);
        }
        if (Integer.toString(min).length() == 1) {
            s += ":0" + Integer.toString(min);
        } else {
            s += ":" + Integer.toString(min);
        }
        timeNow = s;
        setText(s);
    }

    private void showDialog() {
        // act comes from execute, so execute must be called before a tap can open the dialog.
        TimePickerDialog timePickerDialog = new TimePickerDialog(act, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateDisplay(hourOfDay, minute);
            }

        }, holdHour, holdMinute, false);
        timePickerDialog.show();
    }

    public void timeNow() {
        Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMin = c.get(Calendar.MINUTE);
        updateDisplay(mHour, mMin);
    }

    public void setTime(int mHour, int mMin) {
        updateDisplay(mHour, mMin);
    }

    public String getTime() {
        timeNow = getChangeTime();
        return timeNow;
    }

    public String getDateTime() {
        timeNow = getChangeTime();
        String d = ArbDbGlobal.getDateNow();
        // The seconds are fixed at zero, for example time "08:30" gives "<date> 08:30:00".
        return d + " " + timeNow + ":00";
    }

    public String getDateTime(String date) {
        timeNow = getChangeTime();
        // Takes the first ten characters of the given string as the date.
        String d = date.substring(0, 10);
        return d + " " + timeNow + ":00";
    }

    public void setDate(String date) {
        // Characters 11 to 15 hold the "HH:MM" that getDateTime writes after its ten-character
        // date and a space.
        setTime(date.substring(11, 16));
    }

    public void setTime(String time) {
        try {
            int index = time.indexOf(":");
            // Only a colon at index 2 is accepted, so "09:30" parses while "9:30" resets the field
            // to the current time.
            if (index != 2) {
                timeNow();
            } else {
                String hour = time.substring(0, index);
                index++;
                String minute = time.substring(index, time.length());
                updateDisplay(ArbConvert.StrToInt(hour, holdHour), ArbConvert.StrToInt(minute, holdMinute));
            }
        } catch (Exception ex) {
            timeNow();
        }
    }

    /**
     * The text before the first colon becomes mmm and the text after it becomes ddd, cut at the
     * first space if there is one; for example, "8:5 PM" gives "08:05". If there is no colon,
     * substring(0, -1) throws and the previous timeNow is returned. Values are not range-checked,
     * so "25:70" stays "25:70".
     */
    private String getChangeTime() {
        int mmm, ddd, index;
        String res, date;
        res = timeNow;
        try {
            date = getText().toString().trim();
            index = date.indexOf(":");
            mmm = ArbConvert.StrToInt(date.substring(0, index));
            index++;
            date = date.substring(index, date.length());
            index = date.indexOf(" ");
            if (index > 0) {
                ddd = ArbConvert.StrToInt(date.substring(0, index));
                index++;
                date.substring(index - 1, date.length());
            } else {
                ddd = ArbConvert.StrToInt(date);
            }

            res = Integer.toString(ddd);
            if (ddd <= 9) {
                res = "0" + res;
            }
            res = Integer.toString(mmm) + ":" + res;
            if (mmm <= 9) {
                res = "0" + res;
            }
        } catch (Exception ignored) {
        }
        return res;
    }
}
