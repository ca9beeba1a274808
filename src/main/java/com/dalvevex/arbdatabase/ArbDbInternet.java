package com.dalvevex.arbdatabase;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class ArbDbInternet {

	/**
	 * The device's IPv4 address on the Wi-Fi network, e.g. "192.168.1.37". Without a Wi-Fi
	 * address it is the loopback "127.0.0.1", so a LAN scan built on it (ArbAutoIP) stays on this
	 * device.
	 */
	public static String getLocalIpAddress(ArbDbStyleActivity act) {
		try {
			WifiManager wifi = (WifiManager) act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			int ip = wifi.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				// the address is held little-endian: the lowest byte is the first part
				return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
			}
		} catch (Exception e) {
			ArbDbGlobal.addError("0252", e);
		}
		return "127.0.0.1";
	}

}
