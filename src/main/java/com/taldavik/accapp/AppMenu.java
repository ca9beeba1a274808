/*
 * Builds the app's main options menu on the inherited menu base. startMenu adds labelled rows in
 * display order, each keyed by one of the int IDs below. It shows some rows only when User.isView
 * allows them, when TypeApp.modeApp matches, or when Global and Setting flags hold. clickMenu maps
 * a clicked ID back to an action on Global.act or opens a dialog or screen, so both methods depend
 * on the same ID constants.
 */
package com.taldavik.accapp;

import android.widget.TextView;

import com.dalvevex.arbdatabase.ArbDbAbout;
import com.dalvevex.arbdatabase.ArbDbActive;
import com.dalvevex.arbdatabase.ArbDbAgents;
import com.dalvevex.arbdatabase.ArbDbDatabaseManagement;
import com.dalvevex.arbdatabase.ArbDbStyleActivity;
import com.dalvevex.arbdatabase.ArbDbTypeApp;
import com.dalvevex.arbstandard.ArbMenu;

public class AppMenu extends ArbMenu {

    /**
     * Each ID must stay unique, because clickMenu tells rows apart only by these values; the order
     * rows appear in comes from the addRow calls, not from the numbers.
     */
    private final int syncID = 0;
    private final int aboutID = 1;
    private final int exitID = 2;
    private final int settingID = 3;
    private final int logoutID = 4;
    private final int activeID = 5;
    private final int syncWebID = 6;
    private final int patternsID = 8;
    private final int addDbID = 9;
    private final int agentsID = 10;
    private final int rotateYearID = 11;

    public AppMenu(ArbDbStyleActivity act) {
        super(act);
    }

    @Override
    public void startMenu() {
        menu = Global.lang.getLang("menu");

        // Logout, active, about and exit are added unconditionally; every other row depends on
        // permissions, mode or flags.
        addRow(logoutID, Global.lang.getLang(R.string.logout));
        if (User.isView("setting"))
            addRow(settingID, Global.lang.getLang(R.string.acc_setting));
        if(Global.isApplication())
            addRow(addDbID, Global.lang.getLang(R.string.databases_management));
        // Recycling appears only in the application build, outside Distribution mode, and only for
        // users allowed "rotate_year".
        if (Global.isApplication() && TypeApp.modeApp != ArbDbTypeApp.ModeApp.Distribution && User.isView("rotate_year"))
            addRow(rotateYearID, Global.lang.getLang(R.string.recycling_database));
        if (User.isView("bills_patterns") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            addRow(patternsID, Global.lang.getLang(R.string.accounting_patterns_management));
        // Both branches use syncID, so clickMenu opens showSync either way. In Account mode with
        // permission, the label is "sync and backup"; otherwise, if Global.isAppSync holds, the
        // row is labelled plain "sync".
        if (User.isView("sync") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account)
            addRow(syncID, Global.lang.getLang(R.string.sync_and_backup));
        else if(Global.isAppSync())
            addRow(syncID, Global.lang.getLang(R.string.sync));
        // Web sync additionally requires Setting.isManagerWeb, on top of permission and Account
        // mode.
        if (User.isView("sync_web") && TypeApp.modeApp == ArbDbTypeApp.ModeApp.Account && Setting.isManagerWeb)
            addRow(syncWebID, Global.lang.getLang(R.string.sync_web));
        addRow(activeID, Global.lang.getLang(R.string.active));
        // Commercial agents are hidden only in Pocket mode.
        if (TypeApp.modeApp != ArbDbTypeApp.ModeApp.Pocket)
            addRow(agentsID, Global.lang.getLang(R.string.commercial_agents));
        addRow(aboutID, Global.lang.getLang(R.string.acc_about));
        addRow(exitID, Global.lang.getLang(R.string.acc_exit));
    }

    @Override
    public void clickMenu(int id) {
        // An ID not matched below is ignored.
        if (id == settingID) {
            Global.act.showSetting();
        } else if (id == exitID) {
            Global.act.quit();
        } else if (id == aboutID) {
            new ArbDbAbout().Execute(Global.act);
        } else if (id == agentsID) {
            new ArbDbAgents().Execute(Global.act);
        } else if (id == logoutID) {
            Global.act.logout();
        } else if (id == syncID) {
            Global.act.showSync();
        } else if (id == syncWebID) {
            Global.act.showSyncWeb();
        } else if (id == activeID) {
            new ArbDbActive(Global.act);
        } else if (id == patternsID) {
            // The AppPatterns constructor builds and shows its own dialog, so no reference is
            // kept.
            new AppPatterns();
        } else if (id == rotateYearID) {
            Global.act.showRotateYear();
        } else if (id == addDbID) {
            // closeDB runs before the database management object is created.
            Global.act.closeDB();
            new ArbDbDatabaseManagement();
        }
    }

    @Override
    public void setSizeTextView(TextView textView) {
        Global.setSizeTextView(textView);
    }

}
