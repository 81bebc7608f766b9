package com.obvevio.tapnsell.tabboard.downmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevio.tapnsell.EarningHistory;
import com.obvevio.tapnsell.PaymentInfo;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.VerifyUserRegister;
import com.obvevio.tapnsell.chat.MessageBoardActivity;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.utils.Globals;

// The user's account; back goes where MyAccount_Flag says it came from.
public class MyAccountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnProfile:
			startActivity(new Intent(this, TapSellReviewUser.class).putExtra("MyAccount_Flag", "MyAccount"));
			break;
		case R.id.btnMessages:
			startActivity(new Intent(this, MessageBoardActivity.class).putExtra("MessageBoard_Flag", "MyAccount"));
			break;
		case R.id.btnSettings:
			startActivity(new Intent(this, SettingActivity.class).putExtra("Setting_Flag", "MyAccount"));
			break;
		// These screens go back to this one.
		case R.id.btnPaymentInfo:
			startActivity(new Intent(this, PaymentInfo.class));
			return;
		case R.id.btnEarnings:
			startActivity(new Intent(this, EarningHistory.class));
			return;
		case R.id.btnVerifyPhone:
			// typeacc "Y" goes with the saved phone number, or an empty string when none is saved.
			startActivity(new Intent(this, VerifyUserRegister.class).putExtra("typeacc", "Y").putExtra("strMobileNo",
					getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.REG_PHONE, "")));
			return;
		}
		// The others open a new account screen on their way back.
		finish();
	}

	@Override
	public void onBackPressed() {
		boolean todos = "TODOS".equals(getIntent().getStringExtra("MyAccount_Flag"));
		startActivity(new Intent(this, todos ? TODOS_Activity.class : TapBoardActivity.class));
		finish();
	}
}
