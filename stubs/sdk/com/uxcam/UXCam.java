// Stand-in for the UXCam SDK (com.uxcam.UXCam): logs its calls, records nothing.
package com.uxcam;

import android.util.Log;

public class UXCam {

	public static void startWithKey(String key) {
		Log.i("UXCam", "start");
	}
}
