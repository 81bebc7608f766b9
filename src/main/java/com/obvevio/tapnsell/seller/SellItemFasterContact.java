/*
 * Offers three ways to share the item, each opening its own screen. The text and e-mail screens
 * get this screen's "url" and "msg" extras. The text screen also gets "type" and the "itemid"
 * preference saved when the item was posted. Done reports RESULT_OK and closes.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevio.tapnsell.AddFriends;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactEmail;
import com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactSms;
import com.obvevio.tapnsell.utils.Globals;

// "Tell your friends": by text, by e-mail, or by adding friends; with "back", Done returns to the caller.
public class SellItemFasterContact extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_faster_choice);
	}

	public void onClick(View v) {
		// Read on every tap; an extra the caller did not set is passed on as null.
		Intent in = getIntent();
		switch (v.getId()) {
		case R.id.btnSms:
			startActivity(new Intent(this, MyListingSellItFasterContactSms.class).putExtra("url", in.getStringExtra("url"))
					.putExtra("type", in.getStringExtra("type")).putExtra("msg", in.getStringExtra("msg"))
					.putExtra("itemid", getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString("itemid", "")));
			break;
		case R.id.btnEmail:
			startActivity(new Intent(this, MyListingSellItFasterContactEmail.class).putExtra("url", in.getStringExtra("url"))
					.putExtra("msg", in.getStringExtra("msg")));
			break;
		case R.id.btnAddFriends:
			startActivity(new Intent(this, AddFriends.class));
			break;
		case R.id.btnDone:
			// The result reaches the caller only if it started this screen for a result.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
