package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.os.Bundle;

public class TODOS_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
