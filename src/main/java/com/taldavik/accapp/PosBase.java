package com.taldavik.accapp;

import android.view.View;

/**
 * Empty defaults, so any screen stored as a PosBase can be called without checking its type.
 * Subclasses override only what they use.
 */
public class PosBase extends ArbDbPrinterActivity {

    public void show(boolean isShow) { }

    public void reloadTotal() { }

    public double getNumberCal() { return 0; }

    public void refreshDetails() { }

    public void endReceiveOrder() { }

    public void setInfo(String cusGUID, String text) { }

    public void deleteHistory() { }

    public void setOrderPrinter(String stampText) { }

    public void reloadDetails(boolean isHold) { }

    public void reloadOrder(String guid) { }

    public void reloadAdapter() { }

    public void reloadMats(String groupGUID) { }

    public boolean closeDialogSend() { return false; }

    public void showInfoMaterial(String matGUID) { }

    public void addMaterial(String matGUID) { }

    public void addMaterial(String matGUID, boolean updatePrice) { }

    /** A bill saves whatever isAdd and isModified say: a sync device hides the toolbar's add and modify, yet saves its bills on the server. */
    @Override
    public void clickSave(View v) {
        addOrModified(true);
    }

}
