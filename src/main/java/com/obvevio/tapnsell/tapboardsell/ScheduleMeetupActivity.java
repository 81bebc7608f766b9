package com.obvevio.tapnsell.tapboardsell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.MeetUpCustomAdapter;
import com.obvevio.tapnsell.model.MeetUpListModal;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The user's agreed meet-ups: place, day and time, and the other party; reloaded after a sign-in (20).
public class ScheduleMeetupActivity extends Activity {

	private ListView lvMeetups;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		((TextView) findViewById(R.id.tvHeader)).setText("Scheduled Meet-ups");
		lvMeetups = (ListView) findViewById(R.id.lvMessage);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		new MeetupService().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 20 && resultCode == RESULT_OK) {
			new MeetupService().execute();
		}
	}

	private class MeetupService extends AsyncTask<Void, Void, String> {
		private String msg = "";
		private ArrayList<MeetUpListModal> meetups = new ArrayList<MeetUpListModal>();

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ScheduleMeetupActivity.this, "", "Please wait", true);
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject json = new WebServices().meetuporders(getSharedPreferences(Globals.APP_PREF, 0)
					.getString(Globals.USER_ID, "0"));
			if (json == null) {
				return "network";
			}
			try {
				if (!json.getString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
					msg = json.optString("message");
					return "false";
				}
				JSONArray array = json.getJSONArray("Order");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					if (c.getString("meetupconfirm").equals("Y")) {
						meetups.add(new MeetUpListModal(c.getString("orderid"), c.getString("itemid"),
								c.getString("userid"), c.getString("name"), WebServices.localImageUrl + c.getString("image"),
								c.getString("userimage"), c.getString("title"), c.getString("address"), c.getString("day"),
								c.getString("time")));
					}
				}
				return "true";
			} catch (JSONException e) {
				return "network";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			lvMeetups.setAdapter(new MeetUpCustomAdapter(ScheduleMeetupActivity.this, false, meetups));
			if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", ScheduleMeetupActivity.this);
			} else if (result.equals("false")) {
				Custom_Dialog.dialogCode(2, null, msg, ScheduleMeetupActivity.this);
			}
		}
	}
}
