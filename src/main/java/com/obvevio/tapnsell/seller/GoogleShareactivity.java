/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.os.Bundle;

public class GoogleShareactivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
