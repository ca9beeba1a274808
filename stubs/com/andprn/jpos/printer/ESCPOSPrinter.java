package com.andprn.jpos.printer;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the AndPRN (Sewoo) SDK's ESC/POS printer (com.andprn.jpos.printer.ESCPOSPrinter, a
 * vendor download that is not served), with only the members ArbPrinterCRS calls. Nothing is sent
 * to a device.
 * A test reads (and clears) ESCPOSPrinter.sent: "connect:<address>" (from WiFiPort), "text:<text>",
 * "cut", "drawer", "barcode:<data>", a copy of each Bitmap, "disconnect" (from WiFiPort).
 */
public class ESCPOSPrinter {
	/** Everything that reached the fake printer, in order. Only tests read or clear it. */
	public static final List<Object> sent = Collections.synchronizedList(new ArrayList<Object>());

	public ESCPOSPrinter() {
	}

	public void cutPaper() {
		sent.add("cut");
	}

	public void openDrawer(int drawer, int onTime, int offTime) {
		sent.add("drawer");
	}

	public void printNormal(String data) {
		sent.add("text:" + data);
	}

	public void printBarCode(String data, int symbology, int height, int width, int alignment, int textPosition) {
		sent.add("barcode:" + data);
	}

	public void printBitmap(Bitmap bitmap, int alignment, int size) {
		// A copy, because the app recycles its bitmap once the job is done.
		sent.add(bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false));
	}
}
