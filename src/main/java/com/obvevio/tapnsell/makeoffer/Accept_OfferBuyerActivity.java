package com.obvevio.tapnsell.makeoffer;

import android.app.Activity;
import android.os.Bundle;

public class Accept_OfferBuyerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
