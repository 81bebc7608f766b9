package com.obvevio.tapnsell.meetup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.MeetUpRequestAdapter;
import com.obvevio.tapnsell.model.LocStoreModal;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The places proposed for the order's meet-up, with their distance from the user; one is picked in the dialog.
public class MeetUpRequest extends Activity {

	private ListView lvPlaces;
	private String orderid = "", orderdate = "";
	private ProgressDialog progressDialog;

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
			orderdate = getIntent().getStringExtra("orderdate");
		}
		// The list measures distances from the position the other screens keep.
		SharedPreferences pref = getSharedPreferences(Globals.APP_PREF, 0);
		if (pref.getString("lat", "").length() == 0 || pref.getString("long", "").length() == 0) {
			GPSTracker gps = new GPSTracker(this);
			pref.edit().putString("lat", String.valueOf(gps.getLatitude()))
					.putString("long", String.valueOf(gps.getLongitude())).commit();
		}
		new PlacesService().execute();
	}

	private class PlacesService extends AsyncTask<Void, Void, String> {
		private String msg = "";
		private ArrayList<LocStoreModal> places = new ArrayList<LocStoreModal>();

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MeetUpRequest.this, "", "Please wait", true);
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
				JSONArray orders = json.getJSONArray("Order");
				for (int i = 0; i < orders.length(); i++) {
					if (orders.getJSONObject(i).getString("orderid").equals(orderid)) {
						JSONArray array = orders.getJSONObject(i).getJSONArray("places");
						for (int j = 0; j < array.length(); j++) {
							JSONObject c = array.getJSONObject(j);
							places.add(new LocStoreModal(c.getString("name"), c.getString("address"), c.getString("icon"),
									c.getString("latitude"), c.getString("longitude")));
						}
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
			lvPlaces.setAdapter(new MeetUpRequestAdapter(MeetUpRequest.this, places, orderid, false, orderdate));
			if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", MeetUpRequest.this);
			} else if (result.equals("false")) {
				Custom_Dialog.dialogCode(2, null, msg, MeetUpRequest.this);
			}
		}
	}
}
