package com.obvevio.tapnsell.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The app's own TextView type for layouts; it behaves as a plain TextView. */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
