package com.obvevio.tapnsell;

import android.content.Intent;

import com.obvevio.tapnsell.utils.Login_Dialog_Activity;

import org.json.JSONObject;

// The sign-in for "Please Login again"; an account whose phone is not verified yet goes on to verify it.
public class SignInActivity extends Login_Dialog_Activity {

	private static final int VERIFY_PHONE = 1;

	@Override
	protected void onSignedIn(JSONObject json) {
		if (json.optString("is_verified").equals("Y")) {
			finish();
		} else {
			Intent intent = new Intent(this, VerifyUserRegister.class);
			intent.putExtra("strMobileNo", json.optString("phone"));
			startActivityForResult(intent, VERIFY_PHONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		finish();
	}
}
