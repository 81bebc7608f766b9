package com.obvevio.tapnsell.makeoffer;

import android.app.Activity;
import android.os.Bundle;

public class MakeOffer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
