package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The share step: it goes on to the social share screen, passing on where it came from ("flag").
public class ShareActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(this, TwitterShareActivity.class);
		// That screen reads "flag" whenever it has extras.
		if (getIntent().getStringExtra("flag") != null) {
			i.putExtra("flag", getIntent().getStringExtra("flag"));
		}
		startActivity(i);
		finish();
	}
}
