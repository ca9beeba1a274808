package com.dalvevex.arbdatabase;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Current position of the device: the last fix of the GPS, else of the network provider. The
 * location permission is asked for by ArbDbMainActivity.permissionACCESS_COARSE_LOCATION.
 */
public class ArbDbLocation {

	public static class DbLocation {
		public double lat = 0;
		public double lon = 0;
	}

	/**
	 * null when no provider has a fix or the permission is missing.
	 */
	public DbLocation getLocation(ArbDbStyleActivity act) {
		try {
			LocationManager manager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
			Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null)
				location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location == null)
				return null;

			DbLocation loc = new DbLocation();
			loc.lat = location.getLatitude();
			loc.lon = location.getLongitude();
			return loc;
		} catch (Exception e) {
			ArbDbGlobal.addError("0250", e);
		}
		return null;
	}

}
