package com.epson.epos2.discovery;

/**
 * Stand-in for Epson's ePOS2 SDK (not served): a device found by Discovery.
 */
public class DeviceInfo {
	private String deviceName;
	private String target;

	DeviceInfo(String deviceName, String target) {
		this.deviceName = deviceName;
		this.target = target;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getTarget() {
		return target;
	}
}
