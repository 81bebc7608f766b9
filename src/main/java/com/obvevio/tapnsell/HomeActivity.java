/*
 * Stores the GPS position in preferences, loads nearby listings into the landing list in the
 * background, and routes the home buttons to the browse, popular, sell, board and search screens.
 * GetLandingList fills mList off the main thread and builds the adapter only in onPostExecute, so
 * onActivityResult ignores results until the list has loaded. rows() is the parser shared by both
 * listing replies. SearchTask hands its parsed rows to ListActivity and then closes Home.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvevio.tapnsell.adapter.LandListAdapter;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.seller.AddNewPictureActivity;
import com.obvevio.tapnsell.shop.ListActivity;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class HomeActivity extends Activity {

	/**
	 * Appended to by GetLandingList on the worker thread and then shared with the adapter; it is
	 * never cleared, so a second run would add to it.
	 */
	private ArrayList<ItemGetterStters> mList = new ArrayList<ItemGetterStters>();
	private LandListAdapter adapter;
	private ListView lvLanding;
	private String latitude, longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The listing screens read the user's position from these.
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			// commit() writes synchronously, so the position is stored before the list request
			// starts.
			getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).edit().putString("lat", String.valueOf(gps.getLatitude()))
					.putString("long", String.valueOf(gps.getLongitude())).commit();
		}
		// Read from the tracker whether or not canGetLocation was true, so the queries use
		// whatever value it returns then.
		latitude = gps.getLatitude() + "";
		longitude = gps.getLongitude() + "";
		// The landing list: the newest listings, in rows of LandListAdapter.
		lvLanding = (ListView) findViewById(R.id.lvLanding);
		new GetLandingList().execute();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBrowse:
			startActivity(new Intent(this, SearchCategoryActivity.class));
			break;
		case R.id.btnPopular:
			startActivity(new Intent(this, ListActivity.class).putExtra("ListingType", "Popular").putExtra("shop_back", "Home"));
			break;
		case R.id.btnSell:
			startActivity(new Intent(this, AddNewPictureActivity.class));
			// Returns instead of breaking, so Home is not finished under the sell screen.
			return;
		case R.id.btnTapBoard:
			startActivity(new Intent(this, TapBoardActivity.class));
			break;
		case R.id.btnSearch:
			// As ListActivity's own text search; the results open there, and Home finishes then.
			String text = ((EditText) findViewById(R.id.evSearch)).getText().toString().trim();
			if (text.length() == 0) {
				// No request is sent for blank input; for example "   " trims to an empty string
				// and shows this dialog.
				Custom_Dialog.dialogCode(2, null, "Please enter text to search.", this);
			} else {
				new SearchTask().execute(text);
			}
			return;
		}
		// Those screens come back to a new HomeActivity.
		finish();
	}

	// The list's logins (Buy 14, like 15, make offer 17) come back here; the row's step is then taken again.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// adapter is null until GetLandingList has posted, so a result that arrives earlier is
		// dropped.
		if (resultCode != RESULT_OK || adapter == null) {
			return;
		}
		SharedPreferences pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		if (requestCode == 14) {
			// The row position is stored as a string under ITEMPOSITION and defaults to "0".
			// getView with no convertView builds a fresh row for that position, and performClick
			// runs whatever listener the adapter set on its Buy button, even though that row is
			// not on screen.
			int position = Integer.parseInt(pref.getString(Globals.ITEMPOSITION, "0"));
			adapter.getView(position, null, lvLanding).findViewById(R.id.ivBuy).performClick();
		} else if (requestCode == 15 && data != null && data.hasExtra("values")) {
			ItemDetailsGetterSetter values = data.getParcelableExtra("values");
			adapter.getView(values.PosForFav, null, lvLanding).findViewById(R.id.btnFav).performClick();
			// Redraws the visible rows after the click, which may have changed that row's data.
			adapter.notifyDataSetChanged();
		} else if (requestCode == 17 && data != null && data.hasExtra("values")) {
			// The item comes back from the login as a parcel and is passed unchanged to the offer
			// form.
			ItemDetailsGetterSetter values = data.getParcelableExtra("values");
			Intent intent = new Intent(this, MakeOffer.class);
			intent.putExtra("values", values);
			startActivity(intent);
		}
	}

	private class GetLandingList extends AsyncTask<Void, Void, Boolean> {

		private String userId;

		@Override
		protected Boolean doInBackground(Void... params) {
			// Defaults to "0" when no id is stored; kept in the field for the adapter built in
			// onPostExecute.
			userId = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "0");
			ArrayList<ItemGetterStters> items = rows(
					new WebServices().NearbyitemsFunction(userId, latitude, longitude, "0", "", ""));
			// Null means the reply failed or could not be parsed; the adapter is then never set
			// and the list stays empty.
			if (items == null) {
				return false;
			}
			// Only the worker thread touches mList here; the adapter gets it in onPostExecute,
			// after this method has returned.
			mList.addAll(items);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// Skips building an adapter for a screen that is already closing, for example after a
			// button has called finish.
			if (!ok || isFinishing()) {
				return;
			}
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The loader is a process-wide singleton, so it is initialised only once and the first
			// caller's configuration stays.
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(HomeActivity.this));
			}
			// Uses list_item_image_frame while loading and no_image for an empty or failed URL;
			// images are cached in memory.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.list_item_image_frame)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image).cacheInMemory(true).build();
			adapter = new LandListAdapter(HomeActivity.this, mList, imageLoader, options, userId);
			lvLanding.setAdapter(adapter);
		}
	}

	// The rows of a listing reply (NearbyitemsFunction, SearchFunction), or null when it failed.
	private static ArrayList<ItemGetterStters> rows(JSONObject json) {
		ArrayList<ItemGetterStters> items = new ArrayList<ItemGetterStters>();
		try {
			// A null reply or any status other than Globals.STATUS counts as failure for the whole
			// reply.
			if (json == null || !json.getString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
				return null;
			}
			JSONArray rows = json.getJSONArray("Item");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject c = rows.getJSONObject(i);
				// Each image path is made absolute by prefixing WebServices.localImageUrl; the
				// ninth argument is always an empty string here.
				items.add(new ItemGetterStters(c.getString("itemid"), c.getString("userid"), c.getString("name"),
						c.getString("price"), c.getString("distance"), WebServices.localImageUrl + c.getString("image"),
						c.getString("has_like"), c.getString("no_of_likes"), "", c.getString("reserved"),
						c.getString("url"), c.getString("user_image"), c.getString("first_name"),
						c.getString("reserved_by_id"), c.getString("sold")));
			}
		} catch (Exception e) {
			// One bad row, for example one missing "sold", throws JSONException and discards every
			// row already read.
			return null;
		}
		return items;
	}

	// A text search (type "1"); no match or a failure gives ListActivity an empty list, which says "No items found".
	private class SearchTask extends AsyncTask<String, Void, ArrayList<ItemGetterStters>> {

		@Override
		protected ArrayList<ItemGetterStters> doInBackground(String... text) {
			// Defaults to "0" when no user id is stored.
			String userId = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "0");
			ArrayList<ItemGetterStters> items = rows(
					new WebServices().SearchFunction(userId, text[0], latitude, longitude, "0", "1"));
			// A failure becomes an empty list, so ListActivity always receives a list.
			return items == null ? new ArrayList<ItemGetterStters>() : items;
		}

		@Override
		protected void onPostExecute(ArrayList<ItemGetterStters> items) {
			startActivity(new Intent(HomeActivity.this, ListActivity.class).putExtra("ListingType", "Search")
					.putExtra("SearchData", items).putExtra("shop_back", "Home"));
			// Home closes as soon as the results screen opens.
			finish();
		}
	}
}
