/*
 * Shows a registration dialog with the device ID, the current key and editable billing contact
 * details, and either checks a typed key locally or asks an activation server for one. Every
 * button and image shares one click listener that branches on the integer tag set in the
 * constructor, and most branches first copy the three contact fields into ArbDbSetting so that
 * later requests see current values. Dismissing the dialog saves those details again and starts a
 * background check that can clear the stored key. A key accepted by ArbDbSecurity.chackCurrentKey
 * is stored through saveKey, which then restarts the app.
 */
package com.dalvevex.arbdatabase;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConvert;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ArbDbActive {
    /**
     * The contact fields are kept as fields because saveDetailsCustomer reads them from both the
     * click listener and the dismiss listener.
     */
    private ArbDbMainActivity act;
    private Dialog dialog;
    private EditText editCustomer;
    private EditText editPhone;
    private EditText editEmail;

    public ArbDbActive(ArbDbMainActivity ac) {
        act = ac;

        try {
            // This is called before the two IMEI reads that follow.
            ac.permissionREAD_PHONE_STATE();

            ArbDbGlobal.addMes(ArbSecurity.getIMEI(ac));

            dialog = new Dialog(act);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.arb_db_active);

            ArbDbGlobal.setLayoutLang(dialog, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialog, R.id.layout_main, true);
            ((TextView) dialog.findViewById(R.id.textTitle)).setText(ArbDbGlobal.getLang(R.string.active_delete));
            EditText editDeviceID = (EditText) dialog.findViewById(R.id.editDeviceID);
            editDeviceID.setText(ArbDbSecurity.getIMEI(act));
            EditText editKey = (EditText) dialog.findViewById(R.id.editKey);
            editKey.setText(ArbDbSetting.keyRegister);
            // Key entry, Register, OK and Buy Pro are enabled only in demo or demo-bill mode,
            // while Buy Part further down checks isDemo alone.
            if (!ArbDbSecurity.isDemo && !ArbDbSecurity.isDemoBill) {
                editKey.setEnabled(false);
            }
            editCustomer = (EditText) dialog.findViewById(R.id.editCustomer);
            // An empty stored customer name falls back to the company information, so the field
            // starts prefilled.
            if (ArbDbSetting.customerBill.equals("")) {
                editCustomer.setText(ArbDbSetting.companyInformation);
            } else {
                editCustomer.setText(ArbDbSetting.customerBill);
            }
            editPhone = (EditText) dialog.findViewById(R.id.editPhone);
            editPhone.setText(ArbDbSetting.phoneBill);
            editEmail = (EditText) dialog.findViewById(R.id.editEmail);
            editEmail.setText(ArbDbSetting.emailBill);
            Button butRegister = (Button) dialog.findViewById(R.id.buttonRegister);
            // The tags map to actions in active_clicker: 4 registers online, 1 checks the typed
            // key, 0 cancels, 10 buys pro, 11 buys a part, 2 shares the device ID and 3 only saves
            // the details.
            butRegister.setTag(4);
            butRegister.setOnClickListener(new active_clicker());
            if (!ArbDbSecurity.isDemo && !ArbDbSecurity.isDemoBill) {
                butRegister.setEnabled(false);
            }


            Button butOK = (Button) dialog.findViewById(R.id.buttonOK);
            butOK.setTag(1);
            butOK.setOnClickListener(new active_clicker());
            if (!ArbDbSecurity.isDemo && !ArbDbSecurity.isDemoBill) {
                butOK.setEnabled(false);
            }
            Button butCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            butCancel.setTag(0);
            butCancel.setOnClickListener(new active_clicker());

            Button buttonBuyPro = (Button) dialog.findViewById(R.id.buttonBuyPro);
            buttonBuyPro.setTag(10);
            buttonBuyPro.setOnClickListener(new active_clicker());
            if (!ArbDbSecurity.isDemo && !ArbDbSecurity.isDemoBill) {
                buttonBuyPro.setEnabled(false);
            }

            Button buttonBuyPart = (Button) dialog.findViewById(R.id.buttonBuyPart);
            buttonBuyPart.setTag(11);
            buttonBuyPart.setOnClickListener(new active_clicker());
            if (!ArbDbSecurity.isDemo) {
                buttonBuyPart.setEnabled(false);
            }

            ImageView imageCopy = (ImageView) dialog.findViewById(R.id.imageCopy);
            imageCopy.setTag(2);
            imageCopy.setOnClickListener(new active_clicker());

            ImageView imageKey = (ImageView) dialog.findViewById(R.id.imageKey);
            imageKey.setTag(3);
            imageKey.setOnClickListener(new active_clicker());

            dialog.setCanceledOnTouchOutside(true);
            dialog.show();

            // This is set after show() and runs on every dismissal, whether from a button, Cancel
            // or a touch outside, so the details are saved and isBlock1 starts each time.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {
                    saveDetailsCustomer();
                    isBlock1();
                }
            });
        } catch (Exception e) {
            ArbDbGlobal.addError("0050", e);
        }
    }

    /**
     * Copies the trimmed text of the three contact fields into the ArbDbSetting statics and
     * persists them; startBuyWeb2 and isBlock1 send these statics, so this has to run before them
     * to send what the user typed.
     */
    private void saveDetailsCustomer() {
        try {
            ArbDbSetting.customerBill = editCustomer.getText().toString().trim();
            ArbDbSetting.phoneBill = editPhone.getText().toString().trim();
            ArbDbSetting.emailBill = editEmail.getText().toString().trim();
            ArbDbSetting.setCustomerBill();
        } catch (Exception e) {
            ArbDbGlobal.addError("0051", e);
        }
    }

    private class active_clicker implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // The tag is unboxed from Integer, and any value not matched below, including 0
                // from Cancel, falls through to a plain dismissal.
                int action = (Integer) v.getTag();
                if (action == 10) {
                    saveDetailsCustomer();
                    act.autoBill();
                } else if (action == 11) {
                    saveDetailsCustomer();
                    act.autoBill(true);
                } else if (action == 4) {
                    saveDetailsCustomer();
                    // The server is queried before the dialog closes, and the dismiss listener
                    // then saves the details once more and starts isBlock1.
                    checkKetWeb2();
                    dialog.dismiss();
                } else if (action == 3) {
                    saveDetailsCustomer();
                } else if (action == 2) {
                    saveDetailsCustomer();
                    EditText editDeviceID = (EditText) dialog.findViewById(R.id.editDeviceID);
                    editDeviceID.setLongClickable(false);
                    ArbInternet.shareText(act, ArbDbSetting.getAppName(), editDeviceID.getText().toString());
                } else if (action == 1) {
                    saveDetailsCustomer();
                    EditText editKey = (EditText) dialog.findViewById(R.id.editKey);
                    String key = editKey.getText().toString().trim();
                    // An empty key and a key rejected by chackCurrentKey show the same message,
                    // and the dialog stays open in both cases.
                    if (key.equals("")) {
                        ArbDbGlobal.showMes(R.string.meg_check_key);
                    } else {
                        if (!ArbDbSecurity.chackCurrentKey(act, key)) {
                            ArbDbGlobal.showMes(R.string.meg_check_key);
                        } else {
                            // The dialog is closed before the key is stored and the app restarts.
                            dialog.dismiss();
                            saveKey(key);
                        }
                    }
                } else {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0052", e);
            }
        }
    }

    /**
     * Stores the key in ArbDbSetting.keyRegister, persists it with writeRegister, shows the
     * success message and restarts the app; a failure at any step is logged under 0053 and skips
     * the steps after it.
     */
    private void saveKey(String key) {
        try {
            ArbDbSetting.keyRegister = key;
            ArbDbSetting.writeRegister();
            ArbDbGlobal.showMes(R.string.meg_successfully_activated_version);
            act.restartApp();
        } catch (Exception e) {
            ArbDbGlobal.addError("0053", e);
        }
    }

    public void checkKetWeb2() {
        try {
            // This runs only in demo or demo-bill mode. A failed request returns an empty string,
            // which still goes to chackCurrentKey unless it equals the stored key.
            if (ArbDbSecurity.isDemo || ArbDbSecurity.isDemoBill) {
                String key = startBuyWeb2();
                if (!ArbDbSetting.keyRegister.equals(key)) {
                    if (ArbDbSecurity.chackCurrentKey(act, key)) {
                        saveKey(key);
                    }
                }
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0054", e);
        }
    }

    // Form-encodes a value; null becomes "null" as with plain concatenation.
    private static String encodeParam(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    /**
     * POSTs the device identifiers and contact details as form data to the activation URL and
     * returns the response body. Each line is trimmed and joined with newlines, and the whole
     * result is trimmed; on an exception it returns whatever was read before the failure, which is
     * often nothing.
     */
    private String startBuyWeb2() {
        String res = "";
        try {
            // The package name and IMEI values are appended without encoding, and only the three
            // user-entered fields go through encodeParam. The IMEI is read from both ArbDbSecurity
            // and ArbSecurity and sent as imei and imei2.
            String s = "ty=" + act.getPackageName() + "&imei=" + ArbDbSecurity.getIMEI(act);
            s += "&order_number=start";
            s += "&customer=" + encodeParam(ArbDbSetting.customerBill);
            s += "&phone=" + encodeParam(ArbDbSetting.phoneBill);
            s += "&email=" + encodeParam(ArbDbSetting.emailBill);
            s += "&imei2=" + ArbSecurity.getIMEI(act);

            // The target URL is read from the urlActive setting, with a built-in default.
            URL url = new URL(ArbDbSetting.getStr("urlActive", "https://vendor.example/activates/index.php", "00000000-0000-0000-0000-000000000000"));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Only the connect phase is limited, to 2000 ms.
            connection.setConnectTimeout(2000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestMethod("POST");
            OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
            request.write(s);
            request.flush();
            // Writing and closing the request body before getInputStream sends the full form
            // before the reply is read.
            request.close();
            String line = "";
            //OK recive data
            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            // For example, reply lines " ABC " and "" build "ABC\n\n", which the final trim turns
            // into "ABC".
            while ((line = reader.readLine()) != null) {
                res += line.trim() + "\n";
            }
            isr.close();
            reader.close();

        } catch (Exception e) {
            ArbDbGlobal.addError("0055", e);
        }
        return res.trim();
    }

    /**
     * This is static so that it can run without a dialog, and it uses ArbDbGlobal.activity instead
     * of a passed activity. Nothing is sent in demo mode.
     */
    public static void isBlock1() {
        if (!ArbDbSecurity.isDemo) {
            try {
                new Thread() {
                    public void run() {
                        try {

                            ArbDbGlobal.addMes("isBlock: Check");
                            String res = "";
                            String s = "ty=" + ArbDbGlobal.activity.getPackageName() + "&imei=" + ArbDbSecurity.getIMEI(ArbDbGlobal.activity);
                            s += "&order_number=start";
                            // The form matches startBuyWeb2's, plus isblock=ok and the
                            // ArbDbSecurity.isDemoMarket value sent as hackers.
                            s += "&isblock=ok";
                            s += "&customer=" + encodeParam(ArbDbSetting.customerBill);
                            s += "&phone=" + encodeParam(ArbDbSetting.phoneBill);
                            s += "&email=" + encodeParam(ArbDbSetting.emailBill);
                            s += "&imei2=" + ArbSecurity.getIMEI(ArbDbGlobal.activity);
                            s += "&hackers=" + Integer.toString(ArbDbSecurity.isDemoMarket);

                            URL url = new URL(ArbDbSetting.getStr("urlActive", "https://vendor.example/activates/index.php", "00000000-0000-0000-0000-000000000000"));
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            connection.setConnectTimeout(2000);
                            connection.setDoOutput(true);
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            connection.setRequestMethod("POST");
                            OutputStreamWriter request = new OutputStreamWriter(connection.getOutputStream());
                            request.write(s);
                            request.flush();
                            request.close();
                            String line = "";
                            //OK recive data
                            InputStreamReader isr = new InputStreamReader(connection.getInputStream());
                            BufferedReader reader = new BufferedReader(isr);
                            while ((line = reader.readLine()) != null) {
                                res += line.trim() + "\n";
                            }
                            isr.close();
                            reader.close();
                            // A reply that converts to 1 clears the stored key and writes the
                            // empty value, so registration is revoked; any other value leaves it
                            // unchanged.
                            int r = ArbConvert.StrToInt(res.trim());
                            if (r == 1) {
                                ArbDbSetting.keyRegister = "";
                                ArbDbSetting.writeRegister();
                            }
                        } catch (Exception e) {

                        }
                    }
                }.start();
            } catch (Exception e) {
                // This reuses code 0055 from startBuyWeb2, and only failures to create or start
                // the thread reach it.
                ArbDbGlobal.addError("0055", e);
            }
        }
    }
}
