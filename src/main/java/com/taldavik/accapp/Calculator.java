/*
 * Modal keypad dialog that shows a given total, lets the user type an amount, and keeps the
 * difference between the two up to date. The constructor builds and shows the dialog and attaches
 * a listener to each button. The digit, 00 and decimal-point keys share num_clicker and carry
 * their text in the view tag. Every change to the typed number calls reloadRemaining, which
 * recomputes the remaining field, and OK only dismisses the dialog.
 */
package com.taldavik.accapp;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbFormat;
import com.dalvevex.arbdatabase.ArbDbGlobal;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbstandard.ArbConvert;

public class Calculator {

    private Dialog dialog;
    private EditText editNumber;
    private EditText editTotal;
    private EditText editRemaining;

    public Calculator(ArbDbStyleActivity act, double total) {
        try {
            if (dialog == null || !dialog.isShowing()) {
                dialog = new Dialog(act);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.calculator);
                Global.setLayoutLang(dialog, R.id.layout_main);
                Global.setColorLayout(null, dialog, R.id.layout_main, true);
                TextView textTitle = (TextView) dialog.findViewById(R.id.textTitle);
                textTitle.setText(R.string.calculator);
                editNumber = (EditText) dialog.findViewById(R.id.editNumber);
                editTotal = (EditText) dialog.findViewById(R.id.editTotal);
                editRemaining = (EditText) dialog.findViewById(R.id.editRemaining);

                // reloadRemaining later parses this displayed text back into a number.
                editTotal.setText(ArbDbFormat.price(total));

                Button but;
                // Each tag is the text appended when the key is pressed. All twelve keys use the
                // same num_clicker class.
                but = (Button) dialog.findViewById(R.id.butNumber0);
                but.setTag("0");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber1);
                but.setTag("1");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber2);
                but.setTag("2");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber3);
                but.setTag("3");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber4);
                but.setTag("4");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber5);
                but.setTag("5");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber6);
                but.setTag("6");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber7);
                but.setTag("7");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber8);
                but.setTag("8");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber9);
                but.setTag("9");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butNumber00);
                but.setTag("00");
                but.setOnClickListener(new num_clicker());
                but = (Button) dialog.findViewById(R.id.butComma);
                but.setTag(".");
                but.setOnClickListener(new num_clicker());

                Button butClear;
                butClear = (Button) dialog.findViewById(R.id.butClear);
                butClear.setOnClickListener(new clear_clicker());

                Button butOK;
                butOK = (Button) dialog.findViewById(R.id.butOK);
                butOK.setOnClickListener(new ok_clicker());

                Button butDeleteNum;
                butDeleteNum = (Button) dialog.findViewById(R.id.butDeleteNum);
                butDeleteNum.setOnClickListener(new delete_clicker());

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                // Touching outside the dialog does not close it; the OK button dismisses it.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

        } catch (Exception ex) {
            Global.addError("545", ex);
        }
    }

    /**
     * Builds the typed number one key at a time, keeping it a plain decimal string, then refreshes
     * the remaining amount.
     */
    private class num_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                String num = (String) v.getTag();
                String s = editNumber.getText().toString();

                // A second decimal point is ignored, so 12.5 cannot become 12.5.3.
                if (num.equals(".") && s.indexOf(".") >= 0) {
                    return;
                }
                // A lone 0 is replaced rather than extended: 0 then 5 gives 5, and 0 then . gives
                // . before the fix-up below.
                if (s.equals("0")) {
                    s = num;
                } else {
                    s += num;
                }
                // 00 pressed on an empty field, or after a lone 0, would give 00; it collapses to
                // 0.
                if (s.equals("00")) {
                    s = "0";
                }
                // A leading point gets a 0 in front, so . alone shows 0.
                if (s.equals(".")) {
                    s = "0.";
                }
                editNumber.setText(s);
                reloadRemaining();

            } catch (Exception ex) {
                ArbDbGlobal.addError("0036", ex);
            }
        }
    }

    private class clear_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                editNumber.setText("");
                reloadRemaining();
            } catch (Exception ex) {
                ArbDbGlobal.addError("0036", ex);
            }
        }
    }

    private class ok_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception ex) {
                ArbDbGlobal.addError("0036", ex);
            }
        }
    }

    private class delete_clicker implements View.OnClickListener {
        public void onClick(View v) {
            try {
                String s = editNumber.getText().toString();
                // Removes the last character, so 12.5 becomes 12. and then 12. An empty field
                // stays empty.
                if (s.length() == 1) {
                    s = "";
                } else if (s.length() > 1) {
                    s = s.substring(0, s.length() - 1);
                }
                editNumber.setText(s);
                reloadRemaining();
            } catch (Exception ex) {
                ArbDbGlobal.addError("0036", ex);
            }
        }
    }

    /**
     * Remaining is the typed amount minus the total. With a total of 150, typing 200 gives 50 and
     * typing 100 gives -50.
     */
    private void reloadRemaining() {
        try {
            String total = editTotal.getText().toString();
            String number = editNumber.getText().toString();
            editRemaining.setText(ArbDbFormat.price(ArbConvert.StrToDouble(number) - ArbConvert.StrToDouble(total)));
        } catch (Exception ex) {
            ArbDbGlobal.addError("0036", ex);
        }
    }
}
