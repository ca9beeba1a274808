/*
 * Base activity that, on creation, locks the screen to sensor landscape when the app mode is
 * Account and then hides the keyboard. It also offers two kinds of helpers: one that reports the
 * orientation from display metrics, and a family of gravityTextView overloads that right-align
 * text widgets. Each overload that takes an id finds a LinearLayout, in a dialog or in the
 * activity's own view, and passes it to the recursive LinearLayout overload. Those overloads run
 * only when ArbDbSetting.isUseRightAutoLang or an explicit flag allows it. Failures are logged
 * through ArbDbGlobal.addError with a code instead of being thrown.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalvevex.billing.ArbBillingActivity;

public class ArbDbStyleActivity extends ArbBillingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A failure while reading the mode or setting the orientation is logged, and onCreate
        // still goes on to hide the keyboard.
        try
        {
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Account) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }catch (Exception ex) {
            ArbDbGlobal.addError("0104", ex);
        }

        hideKeyboardStart();
    }

    //--------------------------------------- SCREEN --------------------------------------
    public enum OrientationScreen {
        LANDSCAPE, PORTRAIT
    }

    public OrientationScreen getOrientation() {
        // The comparison is strict, so a square display reports PORTRAIT; for example, 1920x1080
        // gives LANDSCAPE and 1080x1920 gives PORTRAIT.
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) {
            return OrientationScreen.LANDSCAPE;
        } else {
            return OrientationScreen.PORTRAIT;
        }
    }

    //--------------------------------------- Setting Right view ---------------------------------
    public boolean gravityTextView(Dialog dialog, int layoutID) {
        try {
            return gravityTextView(dialog, layoutID, ArbDbSetting.isUseRightAutoLang);
        } catch (Exception ex) {
            ArbDbGlobal.addError("0045", ex);
        }
        return false;
    }

    @SuppressWarnings("static-access")
    public boolean gravityTextView(Dialog dialog, int layoutID, boolean isEnable) {
        try {
            if (isEnable) {
                // If the view found is not a LinearLayout, the cast throws, the error is logged
                // and the method returns false; true only means the flag was set and the walk was
                // started.
                LinearLayout layout = (LinearLayout) dialog.findViewById(layoutID);
                gravityTextView(layout);
                return true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0045", ex);
        }
        return false;
    }

    /**
     * Works the same as the dialog overload but searches the activity's content view and always
     * uses the global setting.
     */
    public boolean gravityTextView(int layoutID) {
        try {
            if (ArbDbSetting.isUseRightAutoLang) {
                LinearLayout layout = (LinearLayout) findViewById(layoutID);
                gravityTextView(layout);
                return true;
            }
        } catch (Exception ex) {
            ArbDbGlobal.addError("0045", ex);
        }
        return false;
    }

    /**
     * The walk is depth-first and only descends into nested LinearLayouts, so widgets inside other
     * container types keep their gravity. The order of tests matters: RadioButton and CheckBox
     * extend Button, and Button and EditText extend TextView. So the two checked widgets must be
     * matched before the Button/EditText skip, and that skip must come before the TextView case.
     */
    public void gravityTextView(LinearLayout layout) {
        try {
            RadioButton radioButton;
            CheckBox checkBox;
            TextView textView;
            LinearLayout layoutHold;
            int count = layout.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = layout.getChildAt(i);
                if (v instanceof LinearLayout) {
                    layoutHold = (LinearLayout) v;
                    gravityTextView(layoutHold);
                } else if (v instanceof RadioButton) {
                    radioButton = (RadioButton) v;
                    radioButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else if (v instanceof CheckBox) {
                    checkBox = (CheckBox) v;
                    checkBox.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                } else if ((v instanceof Button) || (v instanceof EditText)) {
                    // buttons and edit fields keep their gravity
                } else if (v instanceof TextView) {
                    textView = (TextView) v;
                    textView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                }
            }
        }catch (Exception ignored)
        {
        }

    }
}
