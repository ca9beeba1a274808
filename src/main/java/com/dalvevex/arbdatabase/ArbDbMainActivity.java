/*
 * Drives the main screen of a database app from first launch to the signed-in menu. showProgram
 * opens either the language picker or the login, setUserSql checks a name and password against the
 * Users table, and setUser then calls login, which swaps the splash layout for the main one and
 * wires the menu. Every menu view carries an integer tag, and one shared listener class dispatches
 * on that tag. Login, language and purchase state live in static fields of ArbDbGlobal,
 * ArbDbSetting and ArbDbSecurity, which these methods read and write in turn. Other screens are
 * opened through showActivity, which copies typed parameters into Intent extras and first
 * reconnects the database when the connection is closed.
 */
package com.dalvevex.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvevex.arbstandard.ArbConst;
import com.dalvevex.arbstandard.ArbFile;
import com.dalvevex.arbstandard.ArbGlobal;
import com.dalvevex.arbstandard.ArbInternet;
import com.dalvevex.arbstandard.ArbSecurity;

/**
 * Overrides hooks of ArbDbPartActivity and calls super first where the base version is used.
 * Several hooks here have empty bodies (setStyle, reloadBalance, showSetting, startDemoDB,
 * clickSocket, showStartHelp, showMenu, setStartLang()), so in this class their taps and calls do
 * nothing unless a subclass overrides them.
 */
public class ArbDbMainActivity extends ArbDbPartActivity {
    /**
     * Kept in fields so their click and dismiss listeners can reach them. startLanguage and
     * startDB each build a new Dialog on every call.
     */
    private Dialog dialogLanguage, dialogStartDB;

    /**
     * Tag values for the main-screen views. main_click reads a view's tag and compares it with
     * these values, so each value must differ from every other here and from registerID, settingID
     * and helpID, which hold 5, 7 and 8.
     */
    private final int menuID = 0, grayID = 1, blueID = 2, greenID = 3, calcID = 4, socketID = 6, facebookID = 9, balanceID = 10;

    public final int registerID = 5, settingID = 7, helpID = 8;

    /**
     * isCloseAppDemoBuy makes updateBill close the app after a purchase. isStartBilling limits
     * startBilling to one call per instance. While isDialogStartDB is true, the start-database
     * dialog shows itself again when it is dismissed.
     */
    private boolean isCloseAppDemoBuy = false, isStartBilling = true, isDialogStartDB = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores the running instance in a static field once the base class setup has finished.
        ArbDbGlobal.activity = this;
    }

    /**
     * imageSetting is looked up by name at runtime. When getLayoutID returns 0, neither the
     * settings icon nor the long press on the server label is wired.
     */
    public void startSetting() {
        super.startSetting();
        try {
            int idImage = ArbFile.getLayoutID(this, "imageSetting");
            if (idImage != 0) {
                ImageView imageSock = (ImageView) findViewById(idImage);
                imageSock.setTag(settingID);
                imageSock.setOnClickListener(new main_click());
                // Shown only when ArbDbGlobal.isAppSync() is true. Otherwise the icon keeps the
                // visibility set in the layout.
                if (ArbDbGlobal.isAppSync()) imageSock.setVisibility(View.VISIBLE);

                TextView textServer = (TextView) findViewById(R.id.textServer);
                // Tag 0 is the only value server_click acts on.
                textServer.setTag(0);
                textServer.setOnLongClickListener(new server_click());
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0063", e);
        }
    }

    /**
     * Asks for fine location before coarse location, using the inherited checkPermission.
     */
    public void permissionACCESS_COARSE_LOCATION() {
        checkPermission("android.permission.ACCESS_FINE_LOCATION");
        checkPermission("android.permission.ACCESS_COARSE_LOCATION");
    }

    /**
     * Returns false both when the global open reports failure and when it throws. In the second
     * case the error is logged first.
     */
    public boolean openConnection() {
        boolean isOk = false;
        try {
            isOk = ArbDbGlobal.openConnection(this);
        } catch (Exception e) {
            ArbDbGlobal.addError("0070", e);
        }
        return isOk;
    }

    /**
     * Registration reloads on every call, but billing starts only once because isStartBilling is
     * cleared first. The inherited base64PublicKey is assigned before startBilling is called.
     */
    public void reloadLanguageReg() {
        super.reloadLanguageReg();
        try {
            ArbDbSetting.reloadRegister();

            if (isStartBilling) {
                isStartBilling = false;
                base64PublicKey = ArbDbTypeApp.base64PublicKey;
                startBilling();
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0069", e);
        }

    }

    public void reloadLang() {
        try {
            // When userGUID equals the fixed all-zero GUID, the database language index is used.
            // Any other GUID, as stored by setUser, selects the user's language index.
            if (ArbDbGlobal.userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangDB);
            } else
                ArbDbGlobal.reloadLang(this, ArbDbSetting.indexLangUser);

            // Relabels the title layout in the language just loaded.
            reloadLanguageLayout();
        } catch (Exception e) {
            ArbDbGlobal.addError("0071", e);
        }
    }

    public void reloadSecurity() {
        try {
            // Only demo builds run the key check. Other builds clear isDemo directly, so
            // reloadTitle adds no demo suffix.
            if (ArbDbTypeApp.isDemo) {
                ArbDbSecurity.chackKey(this);
            } else
                ArbDbSecurity.isDemo = false;

        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    public void reloadLanguageLayout() {
        try {

            ArbDbGlobal.setLayoutLang(this, R.id.layout_title);
            reloadTitle();

        } catch (Exception e) {
            ArbDbGlobal.addError("0072", e);
        }
    }

    public void showProgram() {
        super.showProgram();
        ArbDbGlobal.addMes("showProgram");
        try {
            // startLanguage always ends in showLogin: directly, or through its dialog's dismiss
            // listener.
            if (ArbDbSetting.startLangDB)
                startLanguage();
            else showLogin();

        } catch (Exception e) {
            ArbDbGlobal.addError("0073", e);
        }
    }

    public void showMessageStart() {
        // The title is translated through getLang, while the message comes from the plain string
        // resource.
        String title = getLang(R.string.start_title);
        String mes = getString(R.string.start_message);
        new ArbDbMessage(this, false, title, mes);
    }

    /**
     * Each view gets its own main_click, and routing depends only on the tag. Adding an icon
     * therefore needs a new distinct tag value and a matching branch in main_click.
     */
    public void startMenu() {
        try {
            ImageView image = (ImageView) findViewById(R.id.imageMenu);
            image.setTag(menuID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageGray);
            image.setTag(grayID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageBlue);
            image.setTag(blueID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageGreen);
            image.setTag(greenID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageCalc);
            image.setTag(calcID);
            image.setOnClickListener(new main_click());


            // Tapping the title opens the processor only when ArbSecurity.isDeveloper is true.
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setTag(registerID);
            textTitle.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageServer);
            image.setTag(socketID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageHelp);
            image.setTag(helpID);
            image.setOnClickListener(new main_click());

            image = (ImageView) findViewById(R.id.imageFacebook);
            image.setTag(facebookID);
            image.setOnClickListener(new main_click());

            // Both balance labels share balanceID, so tapping either one calls reloadBalance.
            TextView textBalance = (TextView) findViewById(R.id.textBalanceAcc);
            textBalance.setTag(balanceID);
            textBalance.setOnClickListener(new main_click());

            textBalance = (TextView) findViewById(R.id.textBalancePOS);
            textBalance.setTag(balanceID);
            textBalance.setOnClickListener(new main_click());


            // Pocket mode hides the whole help layout, not just the icon.
            if (ArbDbTypeApp.modeApp == ArbDbTypeApp.ModeApp.Pocket) {
                findViewById(R.id.layoutHelp).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0026", e);
        }
    }

    public void reloadStyle() {
        try {

            // Applies the size setting before the colour setting to the root layout.
            setSizeLayout(this,R.id.layout_main , ArbDbSetting.typeSize);
            ArbDbGlobal.setColorLayout(this, R.id.layout_main, false);

            ImageView image1 = (ImageView) findViewById(R.id.imageGray);
            ImageView image2 = (ImageView) findViewById(R.id.imageBlue);
            ImageView image3 = (ImageView) findViewById(R.id.imageGreen);

            // Exactly one box gets its "_true" image. For example, styleIndex 1 highlights blue
            // and 2 highlights green, while 0 or any other value highlights grey.
            if (ArbDbSetting.styleIndex == 1) {
                image1.setImageResource(R.drawable.arb_db_box_grey);
                image2.setImageResource(R.drawable.arb_db_box_blue_true);
                image3.setImageResource(R.drawable.arb_db_box_green);
            } else if (ArbDbSetting.styleIndex == 2) {
                image1.setImageResource(R.drawable.arb_db_box_grey);
                image2.setImageResource(R.drawable.arb_db_box_blue);
                image3.setImageResource(R.drawable.arb_db_box_green_true);
            } else {
                image1.setImageResource(R.drawable.arb_db_box_grey_true);
                image2.setImageResource(R.drawable.arb_db_box_blue);
                image3.setImageResource(R.drawable.arb_db_box_green);
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0075", e);
        }
    }

    public void showProcessorMes() {
        try {
            // Also reached from the long press on the server label and, on developer devices, from
            // the title tap.
            new ArbDbProcessor();
        } catch (Exception e) {
            ArbDbGlobal.addError("0076", e);
        }
    }

    /**
     * main_click calls this with 0, 1 or 2 for the grey, blue and green boxes.
     */
    public void setStyle(int index) {

    }

    public void reloadBalance() {

    }

    public void shareApp() {
        ArbInternet.shareApp(this);
    }

    /**
     * Hands the link to whichever app handles ACTION_VIEW. If no app does, startActivity throws
     * ActivityNotFoundException, which is logged here.
     */
    public void openHelp() {
        try {
            Intent myIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://video.example/channel/help"));
            startActivity(myIntent);
        } catch (Exception e) {
            ArbDbGlobal.addError("0077", e);
        }
    }

    /**
     * Works the same way as openHelp, with the social page link.
     */
    public void openFacebook() {
        try {
            Intent myIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://social.example/app-page/"));
            startActivity(myIntent);
        } catch (Exception e) {
            ArbDbGlobal.addError("0078", e);
        }
    }

    public void showSetting() {

    }

    public void showLogin() {
        new ArbDbLogin();
        ArbDbGlobal.addMes("showLogin");
    }

    /**
     * Builds HTML so each demo suffix can be coloured cyan. If both flags are set, both suffixes
     * are appended. For example, with isDemo set and maxCountDemo() returning 50, the text becomes
     * title + " - <demo> 50 <bill>".
     */
    public void reloadTitle() {
        try {
            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            String title = ArbDbGlobal.getLang(R.string.app_title);
            if (ArbDbSecurity.isDemo)
                title = title + "<font color='#00FFFF'> - " + ArbDbGlobal.getLang(R.string.demo) + " " + Integer.toString(ArbDbConst.maxCountDemo()) + " " + ArbDbGlobal.getLang(R.string.bill) + " </font>";

            if (ArbDbSecurity.isDemoBill)
                title = title + "<font color='#00FFFF'> - " + Integer.toString(5000) + " " + ArbDbGlobal.getLang(R.string.bill) + " </font>";

            textTitle.setText(Html.fromHtml(title, null, null));

        } catch (Exception e) {
            ArbDbGlobal.addError("0079", e);
        }
    }

    public void startDemoDB() {

    }

    public void startAccountDef() {
        // Runs the bundled account_def SQL script on the open connection. The "simplified"
        // start-database button uses it.
        ArbDbGlobal.con.executeFile(com.dalvevex.arbdatabase.R.raw.account_def);
    }

    /**
     * After this, finish asks before quitting, and a purchase reported to updateBill closes the
     * app.
     */
    public void setDemo() {
        isDoubleClose = true;
        isCloseAppDemoBuy = true;
    }

    /**
     * Reverses login: clears isDoubleClose, shows the splash again and reopens the login.
     */
    public void logout() {
        try {
            ArbDbGlobal.addMes("logout");
            isDoubleClose = false;
            findViewById(R.id.linearLayoutSplash).setVisibility(View.VISIBLE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.GONE);
            showLogin();
        } catch (Exception e) {
            ArbDbGlobal.addError("0081", e);
        }
    }

    /**
     * The SQL filters only on the encrypted password. The user name is then matched in Java
     * against Name or LatinName, either exactly or after upper-casing both sides, so "admin"
     * matches a row named "Admin". The first matching row wins and goes through setUser and login.
     * If no row matches, the result is false. If an exception is thrown, for example from a null
     * name column reaching toUpperCase, it is logged and the result is false.
     */
    public boolean setUserSql(String userName, String password) {
        boolean isOk = false;
        try {
            String sql = " Password = '" + ArbDbGlobal.encrypt(password).trim() + "' ";


            String sqlUser = "";
            ArbDbCursor cursor = null;
            try {
                sqlUser = "select GUID, Name, LatinName, IsAdmin from Users where " + sql;
                cursor = ArbDbGlobal.con.rawQuery(sqlUser);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String nameTran = cursor.getStr("Name");
                    String latinTran = cursor.getStr("LatinName");
                    if (userName.equals(nameTran) || userName.equals(latinTran) || userName.toUpperCase().equals(nameTran.toUpperCase()) || userName.toUpperCase().equals(latinTran.toUpperCase())) {
                        String GUID = cursor.getGuid("GUID");
                        boolean isAdmin = cursor.getBool("IsAdmin");
                        isOk = true;
                        setUser(GUID, userName, isAdmin);
                        return true;
                    }
                    cursor.moveToNext();
                }
            } finally {
                // Runs on the early return too, so the cursor is closed before login's result
                // reaches the caller.
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0082", e);
        }

        return isOk;
    }


    /**
     * Returns false in this class for any connection.
     */
    public boolean openDB(ArbDbSQL.TConnection connection) {
        boolean isOk = false;

        return isOk;
    }

    /**
     * Wraps the global message call so a failure is logged instead of thrown. The overload below
     * does the same for a string resource id.
     */
    public void showMes(String mes) {
        try {
            ArbDbGlobal.showMes(mes);
        } catch (Exception e) {
            ArbDbGlobal.addError("0085", e);
        }
    }

    public void showMes(int idLang) {
        try {
            ArbDbGlobal.showMes(idLang);
        } catch (Exception e) {
            ArbDbGlobal.addError("0085", e);
        }
    }

    /**
     * Fills the status bar with the app version name, the connection's display text and the given
     * user name.
     */
    public void setStatusMain(String userName) {
        try {
            TextView textStatus = (TextView) findViewById(R.id.textVersion);
            textStatus.setText(ArbGlobal.getVersionName(this));

            textStatus = (TextView) findViewById(R.id.textDatabase);
            textStatus.setText(ArbDbGlobal.connection.text);

            textStatus = (TextView) findViewById(R.id.textUsername);
            textStatus.setText(userName);


        } catch (Exception e) {
            ArbDbGlobal.addError("0086", e);
        }
    }


    public void setUser(String userGUID, String userName, boolean isAdmin) {
        try {
            // reloadLang reads this GUID to choose between the database and user language indexes.
            ArbDbGlobal.userGUID = userGUID;
            ArbDbSetting.setUser(userName);
            login();

        } catch (Exception e) {
            ArbDbGlobal.addError("0086", e);
        }
    }

    public void login() {
        try {
            // Set before the layouts swap, so from here on, back goes through the quit
            // confirmation in finish.
            isDoubleClose = true;
            findViewById(R.id.linearLayoutSplash).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutMain).setVisibility(View.VISIBLE);

            // Runs on every login, so each login attaches fresh listeners to the same views.
            startMenu();

            // When isStartDemo() is true, setStartDemo is called and the database-choice dialog
            // opens. Otherwise the start-help hook runs.
            if (ArbDbSetting.isStartDemo()) {
                ArbDbSetting.setStartDemo();
                startDB();
            } else showStartHelp();

        } catch (Exception e) {
            ArbDbGlobal.addError("0087", e);
        }
    }

    public void clickSocket() {

    }


    /**
     * Overrides finish without calling super.finish(), so the activity only ends through quit and
     * closeAll. When isDoubleClose is false, the call does nothing.
     */
    public void finish() {
        if (isDoubleClose)
            try {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getLang(R.string.meg_out_program));
                builder.setCancelable(false);
                builder.setPositiveButton(getLang("OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // OK closes everything, while Cancel only closes the prompt.
                        quit();
                    }
                });
                builder.setNegativeButton(getLang("Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            } catch (Exception e) {
                ArbDbGlobal.addError("0088", e);
            }
    }

    public void showStartHelp() {

    }

    public void quit() {
        closeAll();
    }

    /**
     * The flag is reset to true on each call so the dismiss listener reopens the dialog. This
     * makes a back-key dismissal bring the dialog back until one of the three buttons is pressed.
     */
    public void startDB() {

        try {
            isDialogStartDB = true;

            dialogStartDB = new Dialog(this);
            dialogStartDB.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogStartDB.setContentView(R.layout.arb_db_start);
            ArbDbGlobal.setLayoutLang(dialogStartDB, R.id.layout_main);
            ArbDbGlobal.setColorLayout(null, dialogStartDB, R.id.layout_main, true);

            TextView textView = (TextView) dialogStartDB.findViewById(R.id.textTitle);
            textView.setText(getLang(R.string.database));

            Button but = (Button) dialogStartDB.findViewById(R.id.buttonTrial);
            // The tags pick the start data: 2 for trial, 1 for simplified and 0 for empty, as read
            // in start_db_clicker.
            but.setTag(2);
            but.setOnClickListener(new start_db_clicker());

            Button button = (Button) dialogStartDB.findViewById(R.id.buttonSimplified);
            button.setTag(1);
            button.setOnClickListener(new start_db_clicker());

            button = (Button) dialogStartDB.findViewById(R.id.buttonEmpty);
            button.setTag(0);
            button.setOnClickListener(new start_db_clicker());

            // keep the dialog open until one of the database options is chosen
            dialogStartDB.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (isDialogStartDB)
                        dialogStartDB.show();
                }
            });
            // Touching outside does not dismiss the dialog, and the dismiss listener covers the
            // back key.
            dialogStartDB.setCanceledOnTouchOutside(false);
            dialogStartDB.show();
        } catch (Exception e) {
            ArbDbGlobal.addError("0089", e);
        }
    }

    /**
     * Clears isDialogStartDB before dismissing so the dismiss listener does not reopen the dialog.
     * Tag 2 runs startDemoDB and tag 1 runs the account script. Tag 0 adds no data, and every
     * choice then goes on to showStartHelp.
     */
    private class start_db_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                isDialogStartDB = false;
                int index = (Integer) view.getTag();

                if (index == 2) {
                    startDemoDB();
                } else if (index == 1) {
                    startAccountDef();
                }

                dialogStartDB.dismiss();
                showStartHelp();

            } catch (Exception e) {
                ArbDbGlobal.addError("0090", e);
            }
        }
    }

    public void startLanguage() {
        try {
            ArbDbGlobal.addMes("startLanguage: " + "00");
            // When ArbDbGlobal.isApplication() is false, no dialog is shown. The index from
            // ArbConst.getIndexLang is applied and login follows directly.
            if (!ArbDbGlobal.isApplication()) {
                setStartLang(ArbConst.getIndexLang(this));
                showLogin();
            } else {
                dialogLanguage = new Dialog(this);
                dialogLanguage.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogLanguage.setContentView(R.layout.arb_db_lang);

                ArbDbGlobal.setColorLayout(null, dialogLanguage, R.id.layout_main, true);

                TextView textView = (TextView) dialogLanguage.findViewById(R.id.textTitle);
                textView.setText(getLang(R.string.acc_language));

                Button but = (Button) dialogLanguage.findViewById(R.id.buttonEnglish);
                // Each tag is the language index handed to setStartLang, so it follows that
                // numbering rather than button order. Turkish is 3, French 2, German 5 and Russian
                // 4, and no button uses 9.
                but.setTag(0);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonArabic);
                but.setTag(1);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonTurkish);
                but.setTag(3);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonFrench);
                but.setTag(2);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonGerman);
                but.setTag(5);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonRussian);
                but.setTag(4);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonSpanish);
                but.setTag(6);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonItalian);
                but.setTag(7);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonChinese);
                but.setTag(8);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonIndonesian);
                but.setTag(10);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonJapanese);
                but.setTag(11);
                but.setOnClickListener(new language_db_clicker());

                but = (Button) dialogLanguage.findViewById(R.id.buttonDutch);
                but.setTag(12);
                but.setOnClickListener(new language_db_clicker());


                dialogLanguage.setCanceledOnTouchOutside(false);
                dialogLanguage.show();
                // Attached after show(), which is enough because dismissal only happens later. Any
                // dismissal, by a button or the back key, saves the language and opens the login.
                dialogLanguage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        ArbDbSetting.saveLanguage();
                        showLogin();
                    }
                });
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0091", e);
        }
    }

    /**
     * Applies the tapped language before dismissing, so the dismiss listener saves and logs in
     * with the new index already set.
     */
    private class language_db_clicker implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {

                int index = (Integer) view.getTag();

                setStartLang(index);

                dialogLanguage.dismiss();

            } catch (Exception e) {
                ArbDbGlobal.addError("0092", e);
            }
        }
    }

    private void setStartLang(int indexLang) {

        // Nothing happens when the index matches the current indexLangDB. For example, with
        // indexLangDB 0, tapping Arabic (tag 1) sets it to 1, saves it, reloads the strings and
        // calls the setStartLang() hook.
        if (indexLang != ArbDbSetting.indexLangDB) {
            ArbDbSetting.indexLangDB = indexLang;
            ArbDbSetting.saveLanguage();

            reloadLang();
            setStartLang();
        }
    }

    public void setStartLang() {
    }

    /**
     * isBuyingPro is checked first, so it wins if both flags are set. A pro purchase clears both
     * demo flags and sets isDemoMarket to 1000000. A partial purchase keeps the isDemoBill title
     * suffix and sets isDemoMarket to 5000. Failures here are written with addMes instead of
     * addError.
     */
    public void updateBill() {
        try {
            if (isBuyingPro) {
                ArbDbSecurity.isDemo = false;
                ArbDbSecurity.isDemoBill = false;
                ArbDbSecurity.isDemoMarket = 1000000;
                reloadTitle();
                if (isCloseAppDemoBuy)
                    closeAll();
            } else if (isBuyingPart) {
                ArbDbSecurity.isDemo = false;
                ArbDbSecurity.isDemoBill = true;
                ArbDbSecurity.isDemoMarket = 5000;
                reloadTitle();
                if (isCloseAppDemoBuy)
                    closeAll();
            }
        } catch (Exception e) {
            ArbDbGlobal.addMes("updateBill: " + e.getMessage());
        }
    }

    /**
     * Unboxes the tag set in startMenu or startSetting and compares it with the id fields. A tag
     * matching none of them is ignored.
     */
    public class main_click implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int index = (Integer) view.getTag();

                if (index == menuID) {
                    showMenu();
                } else if (index == grayID) {
                    setStyle(0);
                } else if (index == blueID) {
                    setStyle(1);
                } else if (index == greenID) {
                    setStyle(2);
                } else if (index == calcID) {
                    try {
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed. startActivity then throws, and the catch falls back to
                        // ArbInternet.openApp with the same package name.
                        Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.taldavik.scientific");
                        startActivity(LaunchIntent);
                    } catch (Exception e) {
                        ArbInternet.openApp(ArbDbMainActivity.this, "com.taldavik.scientific");
                    }
                } else if (index == registerID) {
                    if (ArbSecurity.isDeveloper(ArbDbMainActivity.this)) {
                        new ArbDbProcessor();
                    }
                } else if (index == socketID) {
                    clickSocket();
                } else if (index == settingID) {
                    showSetting();
                } else if (index == helpID) {
                    openHelp();
                } else if (index == facebookID) {
                    openFacebook();
                } else if (index == balanceID) {
                    reloadBalance();
                }
            } catch (Exception e) {
                ArbDbGlobal.addError("0076", e);
            }
        }
    }

    /**
     * Returns true so the long press is consumed and no ordinary click follows. The tag must be
     * non-null for the unboxing cast to work.
     */
    public class server_click implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            int index = (int) view.getTag();
            if (index == 0) showProcessorMes();


            return true;

        }
    }

    public void showMenu() {

    }

    /**
     * Each getParameter builder returns a one-element array ready for showActivity. The type field
     * decides which value becomes the extra.
     */
    public TParameterActivity[] getParameterGUID(String name, String valueGuid) {
        TParameterActivity[] parameters = new TParameterActivity[1];
        parameters[0] = new TParameterActivity();
        parameters[0].type = TTypeParameter.Guid;
        parameters[0].name = name;
        parameters[0].valueGuid = valueGuid;
        return parameters;
    }

    public TParameterActivity[] getParameterInt(String name, int valueInt) {
        TParameterActivity[] parameters = new TParameterActivity[1];
        parameters[0] = new TParameterActivity();
        parameters[0].type = TTypeParameter.Integer;
        parameters[0].name = name;
        parameters[0].valueInt = valueInt;
        return parameters;
    }

    public TParameterActivity[] getParameterBool(String name, boolean valueBool) {
        TParameterActivity[] parameters = new TParameterActivity[1];
        parameters[0] = new TParameterActivity();
        parameters[0].type = TTypeParameter.Boolean;
        parameters[0].name = name;
        parameters[0].valueBool = valueBool;
        return parameters;
    }

    public void showActivityReconnect(final Class<?> cls) {
        // Passing null means the started activity gets no extras.
        showActivityReconnect(cls, null);
    }

    /**
     * When the connection is closed, a progress dialog appears and a background thread waits one
     * second. The thread then posts the reconnect to the UI thread and cancels the dialog. The
     * target opens only if reconnect() returns true; otherwise an error message is shown. With an
     * open connection, the activity opens immediately.
     */
    public void showActivityReconnect(final Class<?> cls, final TParameterActivity[] parameters) {
        try {


            if (ArbDbGlobal.con.isClosed()) {
                final ProgressDialog progressDialog = ProgressDialog.show(ArbDbMainActivity.this, "", ArbDbGlobal.getLang(R.string.meg_reconnect_please_wait), true);
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            sleep(1000);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (ArbDbGlobal.con.reconnect()) {
                                        showActivity(cls, parameters);
                                    } else {
                                        showMes(R.string.meg_error_connecting_database);
                                    }
                                }
                            });

                            progressDialog.cancel();
                        } catch (Exception e) {
                            ArbDbGlobal.addError("0008", e);
                        }
                    }
                };
                thread.start();

            } else {
                showActivity(cls, parameters);
            }

        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    /**
     * Copies each parameter into an extra chosen by its type. For example, getParameterInt("id",
     * 7) yields the int extra "id" = 7. A parameter left at the default String type puts valueStr,
     * which is "" unless set.
     */
    public void showActivity(Class<?> cls, TParameterActivity[] parameters) {
        try {
            Intent mInt = new Intent(ArbDbMainActivity.this, cls);

            if (parameters != null) {
                for (int i = 0; i < parameters.length; i++) {
                    if (parameters[i].type == TTypeParameter.Integer) {
                        mInt.putExtra(parameters[i].name, parameters[i].valueInt);
                    } else if (parameters[i].type == TTypeParameter.String) {
                        mInt.putExtra(parameters[i].name, parameters[i].valueStr);
                    } else if (parameters[i].type == TTypeParameter.Guid) {
                        mInt.putExtra(parameters[i].name, parameters[i].valueGuid);
                    } else if (parameters[i].type == TTypeParameter.Boolean) {
                        mInt.putExtra(parameters[i].name, parameters[i].valueBool);
                    }
                }
            }
            startActivity(mInt);
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    public void restartApp() {
        try {
            // Starts a fresh launch of this app's own package before closeAll shuts down the
            // current one.
            Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(LaunchIntent);
            closeAll();
        } catch (Exception e) {
            ArbDbGlobal.addError("0008", e);
        }
    }

    /**
     * Swaps Name and LatinName on every row, matched by GUID. A row with Name "Cash" and LatinName
     * "Kasse" ends up as Name "Kasse" and LatinName "Cash", so running this twice restores the
     * table. Each value is escaped with quoteSql. The table name is concatenated as given.
     */
    public void changeLanguageTable(String tableName) {
        try {
            String sql = " select GUID, Name, LatinName from " + tableName;
            ArbDbCursor cursor = null;
            try {
                cursor = ArbDbGlobal.con.rawQuery(sql);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String guid = cursor.getGuid("GUID");
                    String name = cursor.getStr("Name");
                    String latinName = cursor.getStr("LatinName");
                    sql = " update " + tableName;
                    sql = sql + " set ";
                    sql = sql + "  Name = '" + quoteSql(latinName) + "',  LatinName = '" + quoteSql(name) + "' ";
                    sql = sql + " where GUID = '" + quoteSql(guid) + "' ";
                    ArbDbGlobal.con.execute(sql);
                    cursor.moveToNext();
                }
            } finally {
                if (cursor != null) cursor.close();
            }
        } catch (Exception e) {
            ArbDbGlobal.addError("0151", e);
        }
    }

    // doubles single quotes so the value can sit inside a SQL string literal
    private static String quoteSql(String value) {
        // For example, O'Neil becomes O''Neil. Null passes through unchanged, and the
        // concatenation in changeLanguageTable then writes the text null into the SQL.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * An inner, non-static class, so instances need an enclosing activity, which the getParameter
     * builders provide. Its defaults are the String type, an empty name and value, the all-zero
     * GUID, 0 and false.
     */
    public class TParameterActivity {
        public String name = "";
        public String valueStr = "";
        public String valueGuid = "00000000-0000-0000-0000-000000000000";
        public int valueInt = 0;
        public boolean valueBool = false;
        public TTypeParameter type = TTypeParameter.String;
    }

    /**
     * showActivity has a branch for each of these four types.
     */
    public enum TTypeParameter {Integer, String, Guid, Boolean}


}
