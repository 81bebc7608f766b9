/*
 * Lists the meet-up places the server proposed for one order. It takes orderid and orderdate from
 * the intent, stores a position in preferences if none is kept, then loads the user's meet-up
 * orders through ListLoader. Only the places of the order with the matching id go to
 * MeetUpRequestAdapter. It reuses the message board layout with its own header and a back button
 * that only closes.
 */
package com.obvevio.tapnsell.meetup;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.MeetUpRequestAdapter;
import com.obvevio.tapnsell.model.LocStoreModal;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ListLoader;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The places proposed for the order's meet-up, with their distance from the user; one is picked in the dialog.
public class MeetUpRequest extends Activity {

	private ListView lvPlaces;
	/**
	 * Both stay "" when the intent has no orderid; read then compares every order against "".
	 */
	private String orderid = "", orderdate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		((TextView) findViewById(R.id.tvHeader)).setText("Meet-up Request");
		lvPlaces = (ListView) findViewById(R.id.lvMessage);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getIntent().getStringExtra("orderid") != null) {
			orderid = getIntent().getStringExtra("orderid");
			// orderdate is read only when orderid is present, and it may itself be null.
			orderdate = getIntent().getStringExtra("orderdate");
		}
		// The list measures distances from the position the other screens keep.
		SharedPreferences pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		// A position is fetched only when one is missing; for example a stored lat of "" queries
		// the tracker, while a stored value is kept as it is.
		if (pref.getString("lat", "").length() == 0 || pref.getString("long", "").length() == 0) {
			GPSTracker gps = new GPSTracker(this);
			// No canGetLocation check is made, so the tracker's value is stored in every case.
			pref.edit().putString("lat", String.valueOf(gps.getLatitude()))
					.putString("long", String.valueOf(gps.getLongitude())).commit();
		}
		load();
	}

	private void load() {
		new ListLoader<LocStoreModal>(this) {
			@Override
			protected JSONObject fetch() {
				// The user id defaults to "0" when none is stored.
				return new WebServices().meetuporders(getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "0"));
			}

			@Override
			protected void read(JSONObject json, ArrayList<LocStoreModal> places) throws JSONException {
				// A reply without "Order", or a place missing any of its five fields, throws
				// JSONException out of read for ListLoader to handle.
				JSONArray orders = json.getJSONArray("Order");
				for (int i = 0; i < orders.length(); i++) {
					// The loop runs over every order, so two orders with the same id would both
					// add their places.
					if (orders.getJSONObject(i).getString("orderid").equals(orderid)) {
						JSONArray array = orders.getJSONObject(i).getJSONArray("places");
						for (int j = 0; j < array.length(); j++) {
							JSONObject c = array.getJSONObject(j);
							places.add(new LocStoreModal(c.getString("name"), c.getString("address"), c.getString("icon"),
									c.getString("latitude"), c.getString("longitude")));
						}
					}
				}
			}

			@Override
			protected void show(ArrayList<LocStoreModal> places) {
				lvPlaces.setAdapter(new MeetUpRequestAdapter(MeetUpRequest.this, places, orderid, false, orderdate));
			}
		}.execute();
	}
}
