/*
 * On create, the Listings task asks the server for the user's "active" items. It stores the
 * returned array in items and shows one row per item, in the same order. A tap passes the item at
 * that row to Relist. Relist downloads the item's image to a fixed draft file, writes the name,
 * price, Copy_Relist "N" and RemoveID to the preferences, and then opens PriviewItem with the item
 * id. Rows and items share indexes, so a tap always maps to the matching JSON object.
 */
package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.seller.PriviewItem;
import com.obvevio.tapnsell.tapboardsell.ToShipActivity;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// The seller's active listings; a tap relists one (its old listing is removed once the new one is shared).
public class MyListingActive_List extends Activity {

	private SharedPreferences prefs;
	/**
	 * Starts empty, so the list has no rows to tap until the server array replaces it.
	 */
	private JSONArray items = new JSONArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_listings);
		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		((ListView) findViewById(R.id.lvListings)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				new Relist().execute(items.optJSONObject(position));
			}
		});
		new Listings().execute();
	}

	/**
	 * btnToShip opens ToShipActivity with activitySend "yes" and closes this screen; other ids do
	 * nothing.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnToShip) {
			startActivity(new Intent(this, ToShipActivity.class).putExtra("activitySend", "yes"));
			finish();
		}
	}

	private class Listings extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			return new WebServices().AllActiveSold(prefs.getString(Globals.USER_ID, ""), "active");
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Fails when there is no reply, or when "successfull" isn't exactly "true". A missing
			// reply is reported as a slow connection.
			if (json == null || !"true".equals(json.optString("successfull"))) {
				Custom_Dialog.dialogCode(2, null, json == null ? "Your internet connection is too slow" : json.optString("message"),
						MyListingActive_List.this);
				return;
			}
			items = json.optJSONArray("Item");
			ArrayList<String> rows = new ArrayList<String>();
			for (int i = 0; i < items.length(); i++) {
				// Example row: "Lamp  $25", with two spaces before the dollar sign.
				rows.add(items.optJSONObject(i).optString("name") + "  $" + items.optJSONObject(i).optString("price"));
			}
			((ListView) findViewById(R.id.lvListings)).setAdapter(new ArrayAdapter<String>(MyListingActive_List.this,
					android.R.layout.simple_list_item_1, rows));
		}
	}

	// The item's picture becomes the draft's, with its name and price; the preview posts it anew.
	private class Relist extends AsyncTask<JSONObject, Void, JSONObject> {
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MyListingActive_List.this, "Please wait", "", true);
		}

		@Override
		protected JSONObject doInBackground(JSONObject... item) {
			// A fixed path, so each relist overwrites the same draft image.
			File file = new File(Globals.FILEPATH + "/CameraImage/1.jpeg");
			// Creates the CameraImage folder if it doesn't exist yet.
			file.getParentFile().mkdirs();
			try {
				InputStream in = new URL(WebServices.localImageUrl + item[0].optString("image")).openStream();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				// Copies in 8 KB chunks until read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				// Removes a partial image. The item is still returned, so the preview opens
				// without a picture.
				file.delete();
			}
			return item[0];
		}

		@Override
		protected void onPostExecute(JSONObject item) {
			progressDialog.dismiss();
			// commit writes synchronously, so the values are stored before PriviewItem starts.
			prefs.edit().putString(Globals.SELLITEMNAME, item.optString("name"))
					.putString(Globals.ASKINGPRICE, item.optString("price")).putString("Copy_Relist", "N")
					.putString("RemoveID", item.optString("itemid")).commit();
			startActivity(new Intent(MyListingActive_List.this, PriviewItem.class).putExtra("strCopy_itemid",
					item.optString("itemid")));
		}
	}
}
