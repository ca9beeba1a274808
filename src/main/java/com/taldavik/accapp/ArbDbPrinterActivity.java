/*
 * Forwards print requests from a card screen to the shared Global.printerGlobal, repeating three
 * of them Setting.countPrint times.
 */
package com.taldavik.accapp;

import com.dalvevex.arbdatabase.ArbDbCardActivity;

public class ArbDbPrinterActivity extends ArbDbCardActivity {

    @Override
    public void startSetting() {
        super.startSetting();
    }
	
    /**
     * A Setting.countPrint below 1 is raised to 1, so at least one copy is requested; for example,
     * 0 gives 1 copy and 3 gives 3.
     */
    public void printPOS(String guid, boolean isPrintOrder, POS posRest, boolean isLatinName, String userGUID, boolean isCloseAfterPrint) {
		int count = Setting.countPrint;
		if (count < 1)
			count = 1;
		for(int i = 0; i < count; i ++)
			Global.printerGlobal.printPOS(guid, isPrintOrder, posRest, isLatinName, userGUID, isCloseAfterPrint);
	}
	
	/**
	 * Prints once regardless of Setting.countPrint, for the inherited currentGuid.
	 */
	public void printOrder(POS posRest, boolean isLatinName) {
		Global.printerGlobal.printOrder(currentGuid, posRest, isLatinName);
	}
	
	/**
	 * Same copy-count rule as printPOS, applied to the inherited currentGuid.
	 */
	public void printBill(boolean isLatinName, String userGUID) {
		int count = Setting.countPrint;
		if (count < 1)
			count = 1;
		for(int i = 0; i < count; i ++)
			Global.printerGlobal.printBill(currentGuid, isLatinName, userGUID);
	}
	
	public void printBond(boolean isLatinName, String userGUID) {
		int count = Setting.countPrint;
		if (count < 1)
			count = 1;
		for(int i = 0; i < count; i ++)
			Global.printerGlobal.printBond(currentGuid, isLatinName, userGUID);
	}
}
