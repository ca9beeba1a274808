package com.dalvevex.arbprint;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.print.PrintHelper;

/**
 * Shared printer types of the arbprint package, and the "General" printer: a bill bitmap handed to
 * Android's printing (PrintManager through PrintHelper), as a system printer gets it.
 */
public class ArbPrinterGlobal {
	public enum TypeConnection {
		Bluetooth, Network, USB
	}

	public enum TAlignment {
		Left, Center, Right
	}

	public static class TBillText {
		public String textLeft = "";
		public String textCenter = "";
		public String textRight = "";
		public boolean isLine = false;
	}

	private Context context;

	public ArbPrinterGlobal(Context context) {
		this.context = context;
	}

	/**
	 * index is the stored Printers.Contact, in the order of Const.itemsContactPrinter: 0 Bluetooth,
	 * 1 Network, 2 USB. Any other value gives Network, the default of ArbPrinterBase.
	 */
	public static TypeConnection getTypeConnection(int index) {
		if (index == 0) return TypeConnection.Bluetooth;
		if (index == 2) return TypeConnection.USB;
		return TypeConnection.Network;
	}

	/**
	 * Prints the bitmap, fitted to the page, as the job jobName. The context must be an Activity.
	 */
	public void printBitmap(String jobName, Bitmap bmp) {
		try {
			if (bmp == null || bmp.isRecycled()) return;
			PrintHelper printHelper = new PrintHelper(context);
			printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
			printHelper.printBitmap(jobName, bmp);
		} catch (Exception e) {
			ArbPrinterBase.message += "Error:Printer027: " + e.getMessage() + "\n";
		}
	}
}
