/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.os.Bundle;

public class VideoPreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
