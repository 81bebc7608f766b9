/*
 * Signs the user in. onClick checks that both fields are filled and starts a LoginTask, which
 * posts the credentials off the main thread. On success the task stores the user in the app
 * preferences and calls onSignedIn, which returns RESULT_OK carrying the extras that started this
 * screen. Failures show a dialog and leave the screen open for another try.
 */
package com.obvevio.tapnsell.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevio.tapnsell.R;

import org.json.JSONObject;

// Signs the user in with e-mail and password; on success the caller gets RESULT_OK with its own extras back.
public class Login_Dialog_Activity extends Activity implements View.OnClickListener {

	private EditText evEmail, evPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);
		evEmail = (EditText) findViewById(R.id.evEmail);
		evPassword = (EditText) findViewById(R.id.evPassword);
		// The title is appended without a space, so a caller passing " buy" gets "Sign in to buy";
		// without the extra the text reads "Sign in to continue".
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.tvTitle)).setText("Sign in to" + (title != null ? title : " continue"));
		findViewById(R.id.btnSignIn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the e-mail is trimmed; the password is sent exactly as typed, spaces included.
		String email = evEmail.getText().toString().trim();
		String password = evPassword.getText().toString();
		// Only the first empty field is reported, e-mail before password.
		if (email.length() == 0) {
			Custom_Dialog.dialogCode(2, null, "You must enter: Email", this);
		} else if (password.length() == 0) {
			Custom_Dialog.dialogCode(2, null, "You must enter: Password", this);
		} else {
			// The arguments arrive in doInBackground as params[0] and params[1], in this order.
			new LoginTask().execute(email, password);
		}
	}

	// Stores the signed-in user and hands the caller's extras back.
	protected void onSignedIn(JSONObject json) {
		// The JSON reply is not used here; a subclass overriding this method can read it.
		Intent data = new Intent();
		// Copying the starting intent's extras lets the caller recover what it was doing, for
		// example an item handed over in the "values" extra.
		data.putExtras(getIntent());
		setResult(RESULT_OK, data);
		// finish() after setResult delivers RESULT_OK to the caller's onActivityResult.
		finish();
	}

	private class LoginTask extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			return new WebServices().LoginFunction(params[0], params[1]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// WebServices returns null on any I/O error, non-2xx status or body that is not JSON,
			// and all of these show the same message.
			if (json == null) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", Login_Dialog_Activity.this);
			} else if (!json.optString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
				// A reply without the success field reads as "" and lands here as well; its
				// message may then be empty.
				Custom_Dialog.dialogCode(2, null, json.optString("message"), Login_Dialog_Activity.this);
			} else {
				// commit() writes synchronously, so the user id is stored before the caller gets
				// RESULT_OK and can reload with it, as ScheduleMeetupActivity does.
				getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).edit()
						.putString(Globals.USER_ID, json.optString("user_id"))
						.putString(Globals.REG_FNAME, json.optString("first_name"))
						.putString(Globals.REG_LNAME, json.optString("last_name"))
						.putString(Globals.REG_EMAIL, json.optString("email"))
						.putString(Globals.REG_PHONE, json.optString("phone"))
						.putString("user_image", json.optString("user_image")).commit();
				onSignedIn(json);
			}
		}
	}
}
