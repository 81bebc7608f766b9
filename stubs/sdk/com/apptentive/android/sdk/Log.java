// Stand-in for Apptentive's logger (com.apptentive.android.sdk.Log): formats the message with its
// arguments, as Apptentive does, and logs it under the tag "Apptentive".
package com.apptentive.android.sdk;

public class Log {

	private static final String TAG = "Apptentive";

	public static void i(String message, Object... args) {
		android.util.Log.i(TAG, String.format(message, args));
	}

	public static void v(String message, Object... args) {
		android.util.Log.v(TAG, String.format(message, args));
	}
}
