package com.epson.epos2.printer;

import java.util.EventListener;

/**
 * Stand-in for Epson's ePOS2 SDK (not served): the listener that gets the result of sendData.
 */
public interface ReceiveListener extends EventListener {
	void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
