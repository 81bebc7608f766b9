/*
 * Reads a last known position once, in the constructor, trying GPS first and then the network
 * provider. No updates are requested, so the values stay fixed for the object's life.
 */
package com.obvevio.tapnsell.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker {

	/**
	 * This becomes true as soon as any provider is enabled, even when that provider has no stored
	 * fix, in which case latitude and longitude stay 0.0.
	 */
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return;
		}
		// The network provider is consulted only when GPS is disabled, has no last fix or throws.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (!manager.isProviderEnabled(provider)) {
					continue;
				}
				canGetLocation = true;
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
					return;
				}
			} catch (SecurityException e) {
				// A SecurityException (missing location permission) skips only this provider, and
				// the loop goes on to the next one.
				e.printStackTrace();
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
