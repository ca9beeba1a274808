package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

/**
 * Stand-in for Epson's ePOS2 SDK discovery (not served). No network is searched: start reports one
 * fake network printer, "TM-T70" at target "TCP:192.0.2.10" (a documentation address that nothing
 * here ever contacts; the Printer stand-in opens no socket), on its own thread as the SDK does.
 */
public class Discovery {
	public static final int TYPE_PRINTER = 1;
	public static final int FILTER_NAME = 0;

	public static void start(Context context, FilterOption filter, final DiscoveryListener listener) throws Epos2Exception {
		new Thread() {
			public void run() {
				listener.onDiscovery(new DeviceInfo("TM-T70", "TCP:192.0.2.10"));
			}
		}.start();
	}

	public static void stop() throws Epos2Exception {
	}
}
