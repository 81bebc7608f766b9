// Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common): the outcome of
// a connection. A stand-in connection never fails, so there is never a resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	public static final int SUCCESS = 0;

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}
}
