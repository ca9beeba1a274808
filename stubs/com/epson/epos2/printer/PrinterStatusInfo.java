package com.epson.epos2.printer;

/**
 * Stand-in for Epson's ePOS2 SDK (not served): the printer status. The fake printer reports itself
 * online with paper and no error while it is connected, and no connection otherwise.
 */
public class PrinterStatusInfo {
	private int connection;
	private int online;

	PrinterStatusInfo(boolean isConnected) {
		connection = isConnected ? Printer.TRUE : Printer.FALSE;
		online = isConnected ? Printer.TRUE : Printer.FALSE;
	}

	public int getConnection() {
		return connection;
	}

	public int getOnline() {
		return online;
	}

	public int getCoverOpen() {
		return Printer.FALSE;
	}

	/** 0: paper OK (neither PAPER_NEAR_END nor PAPER_EMPTY). */
	public int getPaper() {
		return 0;
	}

	public int getPaperFeed() {
		return Printer.FALSE;
	}

	/** 0: switch off. */
	public int getPanelSwitch() {
		return 0;
	}

	/** 0: no error. */
	public int getErrorStatus() {
		return 0;
	}

	/** -1: no auto-recover error (none of the *_OVERHEAT / WRONG_PAPER values). */
	public int getAutoRecoverError() {
		return -1;
	}

	/** 6: full battery (neither BATTERY_LEVEL_0 nor BATTERY_LEVEL_1). */
	public int getBatteryLevel() {
		return 6;
	}
}
