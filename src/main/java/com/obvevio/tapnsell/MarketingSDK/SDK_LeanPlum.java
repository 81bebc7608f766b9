package com.obvevio.tapnsell.MarketingSDK;

import android.util.Log;

/** Analytics events of the app; with no Leanplum library here they are written to the log. */
public class SDK_LeanPlum {

	private static final String TAG = "Leanplum";

	public static void TrackLeanPlumEvent(String event) {
		Log.i(TAG, "track " + event);
	}
}
