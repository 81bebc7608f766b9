package com.obvevio.tapnsell.tapboardsell;

import android.app.Activity;
import android.os.Bundle;

public class ScheduleMeetupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
