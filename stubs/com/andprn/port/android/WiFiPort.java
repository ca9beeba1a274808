package com.andprn.port.android;

import com.andprn.jpos.printer.ESCPOSPrinter;

import java.io.IOException;

/**
 * Stand-in for the AndPRN (Sewoo) SDK's Wi-Fi port (com.andprn.port.android.WiFiPort, a vendor
 * download that is not served), with only the members ArbPrinterCRS calls. No socket is opened:
 * connect succeeds for any non-empty address and is recorded in ESCPOSPrinter.sent as
 * "connect:<address>"; disconnect as "disconnect".
 */
public class WiFiPort {
	private static WiFiPort instance = null;

	private WiFiPort() {
	}

	public static synchronized WiFiPort getInstance() {
		if (instance == null) instance = new WiFiPort();
		return instance;
	}

	public void connect(String address) throws IOException {
		if (address == null || address.trim().equals("")) throw new IOException("No printer address");
		ESCPOSPrinter.sent.add("connect:" + address);
	}

	public void disconnect() throws IOException {
		ESCPOSPrinter.sent.add("disconnect");
	}
}
