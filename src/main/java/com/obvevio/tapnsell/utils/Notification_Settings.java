/*
 * A screen that so far only runs the base Activity setup and shows no layout of its own.
 */
package com.obvevio.tapnsell.utils;

import android.app.Activity;
import android.os.Bundle;

public class Notification_Settings extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
