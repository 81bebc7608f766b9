/*
 * Runs only the platform's own creation and sets no layout, so it opens blank.
 */
package com.obvevio.tapnsell.meetup;

import android.app.Activity;
import android.os.Bundle;

public class ChooseMeetUpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
