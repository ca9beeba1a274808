package com.epson.epos2.discovery;

/**
 * Stand-in for Epson's ePOS2 SDK (not served): the listener Discovery reports found devices to.
 */
public interface DiscoveryListener {
	void onDiscovery(DeviceInfo deviceInfo);
}
