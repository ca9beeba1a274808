package com.epson.epos2;

/**
 * Stand-in for Epson's ePOS2 SDK (com.epson.epos2, a vendor download that is not served): the
 * result codes a printer hands to onPtrReceive, with only the member ArbPrinterEpson uses.
 */
public class Epos2CallbackCode {
	public static final int CODE_SUCCESS = 0;
}
