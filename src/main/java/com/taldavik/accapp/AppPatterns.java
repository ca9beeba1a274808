/*
 * Shows a dialog that lets the user pick which accounting pattern editor to open. The constructor
 * loads the patterns layout, tags seven buttons with the ints 0 to 6 and gives each its own
 * patterns_clicker. The listener reads the tag, opens the matching pattern card activity, and then
 * dismisses the dialog. Setup failures are logged with code "222", and click failures with code
 * "487".
 */
package com.taldavik.accapp;

import android.view.View;
import android.widget.Button;

import com.dalvevex.arbdatabase.ArbDbDialog;

public class AppPatterns {

    private ArbDbDialog dialog;

    public AppPatterns() {
        try {
            dialog = new ArbDbDialog(Global.act, R.layout.patterns, R.string.accounting_patterns_management);

            Button butPos = dialog.findViewById(R.id.buttonPos);
            // Each tag must match a branch number in onClick.
            butPos.setTag(6);
            butPos.setOnClickListener(new patterns_clicker());

            Button butBills = dialog.findViewById(R.id.buttonBills);
            butBills.setTag(5);
            butBills.setOnClickListener(new patterns_clicker());

            Button butStandardBills = dialog.findViewById(R.id.buttonStandardBills);
            butStandardBills.setTag(4);
            butStandardBills.setOnClickListener(new patterns_clicker());

            Button buttonSmartInput = dialog.findViewById(R.id.buttonSmartInput);
            buttonSmartInput.setTag(3);
            buttonSmartInput.setOnClickListener(new patterns_clicker());

            Button butBonds = dialog.findViewById(R.id.buttonBonds);
            butBonds.setTag(2);
            butBonds.setOnClickListener(new patterns_clicker());

            Button butMovementFund = dialog.findViewById(R.id.buttonMovementFund);
            butMovementFund.setTag(1);
            butMovementFund.setOnClickListener(new patterns_clicker());

            final Button butCancel = dialog.findViewById(R.id.buttonCancel);
            // Tag 0 has no branch in onClick, so Cancel only reaches the dismiss call.
            butCancel.setTag(0);
            butCancel.setOnClickListener(new patterns_clicker());

            // Tapping outside the dialog also closes it.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } catch (Exception e) {
            Global.addError("222", e);
        }
    }

    private class patterns_clicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag is unboxed to int; a button without a tag would throw here and be logged
                // by the catch.
                int id = (int) v.getTag();
                if (id == 6) {
                    Global.act.showActivityReconnect(CardPosPatterns.class);
                } else if (id == 5) {
                    // Bills and standard bills share CardBillsPatterns and differ only by the
                    // second argument to getParameterInt: 1 for bills, 2 for standard bills.
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 1));
                } else if (id == 4) {
                    Global.act.showActivityReconnect(CardBillsPatterns.class, Global.act.getParameterInt("Type", 2));
                } else if (id == 3) {
                    // The three bond-style buttons share CardBondsPatterns, with 0 for smart
                    // input, 1 for bonds and 2 for fund movement.
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 0));
                } else if (id == 2) {
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 1));
                } else if (id == 1) {
                    Global.act.showActivityReconnect(CardBondsPatterns.class, Global.act.getParameterInt("Type", 2));
                }
                // The dismiss runs after any branch, including Cancel; if opening the activity
                // throws, it is skipped and the dialog stays open.
                dialog.dismiss();
            } catch (Exception e) {
                Global.addError("487", e);
            }
        }
    }
}
