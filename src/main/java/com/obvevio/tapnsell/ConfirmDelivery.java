/*
 * Shows the order's name and price and then ends in one of two ways. Confirm returns flag "Y" at
 * once. Get Item forwards the order extras to GetItemDelevery (request 0) and relays whatever flag
 * that screen sends back. A reply that is not RESULT_OK or has no data leaves this screen open.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

// The buyer confirms the order's delivery, or first goes on to get the item delivered; either way the
// caller gets RESULT_OK with "flag".
public class ConfirmDelivery extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_delivery);
		((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("name"));
		((TextView) findViewById(R.id.tvPrice)).setText(getIntent().getStringExtra("price"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConfirm:
			confirmed("Y");
			break;
		case R.id.btnGetItem:
			Intent i = new Intent(this, GetItemDelevery.class);
			// Copies the nine order extras unchanged; a key that is missing here is passed on as
			// null.
			for (String key : new String[] { "name", "price", "distance", "image", "latitude", "longitude",
					"orderid", "itemuserid", "itemid" }) {
				i.putExtra(key, getIntent().getStringExtra(key));
			}
			startActivityForResult(i, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
			confirmed(data.getStringExtra("flag"));
		}
	}

	private void confirmed(String flag) {
		// The caller reads "flag" from this result: "Y" after Confirm, or the value
		// GetItemDelevery returned, which may be null.
		setResult(RESULT_OK, new Intent().putExtra("flag", flag));
		finish();
	}
}
