package com.epson.epos2;

/**
 * Stand-in for Epson's ePOS2 SDK (com.epson.epos2, a vendor download that is not served): the
 * error thrown by its printer and discovery calls, with only the members ArbPrinterEpson uses.
 */
public class Epos2Exception extends Exception {
	private int errorStatus;

	public Epos2Exception(int errorStatus) {
		super("Epos2Exception: " + errorStatus);
		this.errorStatus = errorStatus;
	}

	public int getErrorStatus() {
		return errorStatus;
	}
}
