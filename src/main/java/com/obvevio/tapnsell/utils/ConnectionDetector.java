/*
 * Reports whether the device has a connected network, asking ConnectivityManager afresh on every
 * call, so the answer is never cached.
 */
package com.obvevio.tapnsell.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	public boolean checkConnection() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service is treated the same as having no active network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network gives null and therefore false; a network that is present but still
		// connecting also gives false.
		return info != null && info.isConnected();
	}
}
