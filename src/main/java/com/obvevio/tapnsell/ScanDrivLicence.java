package com.obvevio.tapnsell;

import android.app.Activity;
import android.os.Bundle;

public class ScanDrivLicence extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
