package com.obvevio.tapnsell.tabboard.downmenu;

import android.app.Activity;
import android.os.Bundle;

public class MyAccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
