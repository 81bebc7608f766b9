/*
 * Sends each board button to its screen. Messages, account and settings receive "TapBoard" in a
 * flag extra. Messages, TapInspire, watch list, to-dos, account and settings close the board,
 * while offers, orders and listings keep it on the stack. Back always starts a new HomeActivity.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevio.tapnsell.chat.MessageBoardActivity;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tabboard.ReceivedOfferActivity;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.tabboard.TapBoardMyOrderList;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.MyAccountActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SettingActivity;

// The user's board: messages, TapInspire, watch list, offers, orders, listings, to-dos, account, settings.
public class TapBoardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tapboard);
	}

	/**
	 * An id that no case matches also falls through to finish().
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnMessages:
			startActivity(new Intent(this, MessageBoardActivity.class).putExtra("MessageBoard_Flag", "TapBoard"));
			break;
		case R.id.btnTapInspire:
			// TapInspire and the watch list share one activity and are told apart by the "type"
			// extra: "tap" or "Watch List".
			startActivity(new Intent(this, TapInspireActivity.class).putExtra("type", "tap"));
			break;
		case R.id.btnWatchList:
			startActivity(new Intent(this, TapInspireActivity.class).putExtra("type", "Watch List"));
			break;
		case R.id.btnTodos:
			startActivity(new Intent(this, TODOS_Activity.class));
			break;
		case R.id.btnMyAccount:
			startActivity(new Intent(this, MyAccountActivity.class).putExtra("MyAccount_Flag", "TapBoard"));
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SettingActivity.class).putExtra("Setting_Flag", "TapBoard"));
			break;
		// These screens go back to this one.
		case R.id.btnOffers:
			startActivity(new Intent(this, ReceivedOfferActivity.class));
			return;
		case R.id.btnMyOrders:
			startActivity(new Intent(this, TapBoardMyOrderList.class));
			return;
		case R.id.btnMyListings:
			startActivity(new Intent(this, MyListingActive_List.class));
			return;
		}
		// The others open a new board on their way back.
		finish();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back, so the board never returns to whatever screen lies under it.
		startActivity(new Intent(this, HomeActivity.class));
		finish();
	}
}
