package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.chat.MessageBoardActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SettingActivity;
import com.obvevio.tapnsell.tapboardsell.SellerBuyerMeetUpActivity;
import com.obvevio.tapnsell.tapboardsell.ToShipActivity;

// The seller's to-dos: items to ship and meet-ups; each of those opens a new to-do list on its way back.
public class TODOS_Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.todos);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnToShip:
			startActivity(new Intent(this, ToShipActivity.class));
			break;
		case R.id.btnMeetups:
			startActivity(new Intent(this, SellerBuyerMeetUpActivity.class));
			break;
		case R.id.btnMessages:
			startActivity(new Intent(this, MessageBoardActivity.class).putExtra("MessageBoard_Flag", "TODOS"));
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SettingActivity.class).putExtra("Setting_Flag", "TODOS"));
			break;
		}
		// Runs after every click, including ids the switch doesn't match, so this screen never
		// stays beneath another.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Opens the board explicitly, because this screen may have no activity under it.
		startActivity(new Intent(this, TapBoardActivity.class));
		finish();
	}
}
