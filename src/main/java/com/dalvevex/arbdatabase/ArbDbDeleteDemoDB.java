/*
 * Asks the user in a dialog that cannot be dismissed whether to clear the demo data, and on OK
 * removes it. The constructor only builds and shows the dialog. The OK button runs deleteDemoDB,
 * and the neutral button closes it with no change. deleteDemoDB turns off the demo setting and
 * then checks for a marker material. Only when that marker exists does it delete the demo
 * accounts, customers and the contents of the listed tables, then log the activity out.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class ArbDbDeleteDemoDB {


    public ArbDbDeleteDemoDB(final ArbDbStyleActivity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(ArbDbGlobal.getLang(R.string.meg_use_demo_database));
            // Back presses and outside taps do not close the dialog, so the user has to choose one
            // of the two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(ArbDbGlobal.getLang(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            deleteDemoDB(activity);
                        }
                    });
            builder.setNeutralButton(ArbDbGlobal.getLang(R.string.acc_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    private void deleteDemoDB(ArbDbStyleActivity activity) {
        try {
            ArbDbGlobal.addMes("deleteDemoDB:Start");
            // The flag is cleared before the marker check, so the demo setting is switched off
            // even when no rows are deleted.
            ArbDbSetting.setDemoDB(false);
            // a material that only exists in the demo database
            String demoMaterialGUID = "B7B163A7-C2B3-4644-881C-A257E2FB8DC4";
            int count = ArbDbGlobal.con.getCount("Materials", "GUID = '" + demoMaterialGUID + "'");
            if (count > 0) {
                ArbDbGlobal.addMes("deleteDemoDB:Ok");
                // Accounts are deleted before Customers because the subquery reads AccountGUID
                // from Customers; with the order reversed those accounts would stay. The one
                // customer with the fixed GUID is kept, and so is its account.
                ArbDbGlobal.con.execute("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> 'e7f21f09-86ba-4784-be31-7e13bb6a9492' )");
                ArbDbGlobal.con.execute("delete from Customers where GUID <> 'e7f21f09-86ba-4784-be31-7e13bb6a9492'");
                ArbDbGlobal.con.execute("delete from Groups");
                ArbDbGlobal.con.execute("delete from Materials");
                ArbDbGlobal.con.execute("delete from Hosts");
                ArbDbGlobal.con.execute("delete from Notes");

                ArbDbGlobal.con.execute("delete from Parts");
                ArbDbGlobal.con.execute("delete from Tables");
                ArbDbGlobal.con.execute("delete from Pos");
                ArbDbGlobal.con.execute("delete from PosItems");

                ArbDbGlobal.con.execute("delete from EntryBonds");
                ArbDbGlobal.con.execute("delete from EntryBondsItems");
                ArbDbGlobal.con.execute("delete from Bills");
                ArbDbGlobal.con.execute("delete from BillItems");
                ArbDbGlobal.con.execute("delete from Bonds");

                // Logout runs only after the deletes, and only when the marker material was found.
                ArbDbGlobal.activity.logout();
            }

        } catch (Exception ee) {
        }
    }



}
