/*
 * Lists the signed-in user's confirmed meet-ups. load() hands the work to a ListLoader: fetch
 * posts the user id to the meet-up service in the background, read turns each confirmed order into
 * a MeetUpListModal, and show puts the rows in the list on the main thread. The screen keeps no
 * state besides the ListView, and each load builds a new adapter over a fresh list.
 */
package com.obvevio.tapnsell.tapboardsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.MeetUpCustomAdapter;
import com.obvevio.tapnsell.model.MeetUpListModal;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ListLoader;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The user's agreed meet-ups: place, day and time, and the other party; reloaded after a sign-in (20).
public class ScheduleMeetupActivity extends Activity {

	private ListView lvMeetups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The message board layout is reused; only its header text changes, and its lvMessage list
		// holds the meet-ups.
		setContentView(R.layout.message_board);
		((TextView) findViewById(R.id.tvHeader)).setText("Scheduled Meet-ups");
		lvMeetups = (ListView) findViewById(R.id.lvMessage);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A load runs on every creation, including a re-creation after rotation.
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and RESULT_OK must match, so a cancelled return leaves the list as
		// it was.
		if (requestCode == 20 && resultCode == RESULT_OK) {
			load();
		}
	}

	private void load() {
		// ListLoader calls show even when the reply fails, so a failed load replaces the list with
		// the rows read so far (usually none) before its error dialog appears.
		new ListLoader<MeetUpListModal>(this) {
			@Override
			protected JSONObject fetch() {
				// With no stored user id the request is sent for user "0".
				return new WebServices().meetuporders(getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "0"));
			}

			@Override
			protected void read(JSONObject json, ArrayList<MeetUpListModal> meetups) throws JSONException {
				// A missing "Order" array, or a missing field in any order, throws JSONException,
				// which ListLoader reports as a slow connection; orders added before the bad one
				// are still shown.
				JSONArray array = json.getJSONArray("Order");
				for (int i = 0; i < array.length(); i++) {
					JSONObject c = array.getJSONObject(i);
					// Only orders whose meetupconfirm is exactly "Y" are kept; for example "N" or
					// "y" is skipped.
					if (c.getString("meetupconfirm").equals("Y")) {
						// The item image is a file name that gets the image base URL prefix, while
						// the user image is passed on unchanged.
						meetups.add(new MeetUpListModal(c.getString("orderid"), c.getString("itemid"),
								c.getString("userid"), c.getString("name"), WebServices.localImageUrl + c.getString("image"),
								c.getString("userimage"), c.getString("title"), c.getString("address"), c.getString("day"),
								c.getString("time")));
					}
				}
			}

			@Override
			protected void show(ArrayList<MeetUpListModal> meetups) {
				lvMeetups.setAdapter(new MeetUpCustomAdapter(ScheduleMeetupActivity.this, false, meetups));
			}
		}.execute();
	}
}
