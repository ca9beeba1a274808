package com.epson.epos2.discovery;

/**
 * Stand-in for Epson's ePOS2 SDK (not served): the discovery filter, with only the setters
 * ArbPrinterEpson calls.
 */
public class FilterOption {
	private int deviceType = 0;
	private int epsonFilter = 0;

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setEpsonFilter(int epsonFilter) {
		this.epsonFilter = epsonFilter;
	}
}
