// Stand-in for the UXCam SDK (com.uxcam.UXCam): logs its calls, records nothing.
package com.uxcam;

import android.util.Log;

import java.util.Map;

public class UXCam {

	public static void startWithKey(String key) {
		Log.i("UXCam", "start");
	}

	public static void occludeSensitiveScreen(boolean occlude) {
		Log.i("UXCam", "occludeSensitiveScreen " + occlude);
	}

	public static void addTagWithProperties(String tag, Map<String, String> properties) {
		Log.i("UXCam", "tag " + tag + " " + properties);
	}
}
