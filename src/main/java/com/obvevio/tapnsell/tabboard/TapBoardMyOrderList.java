/*
 * load() runs a ListLoader. fetch asks the server for the user's orders, read copies each entry of
 * the "Order" array, and show swaps the result into mOrders and sets a new adapter. The adapter
 * and the click listener both index mOrders, so rows and taps match. A tap opens
 * TapBoard_Order_Status for that order with request code 1. Only a RESULT_OK reply to that code
 * calls load() again.
 */
package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ListLoader;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The buyer's orders; each opens its status screen, and a delivery confirmed there reloads the list.
public class TapBoardMyOrderList extends Activity {

	private ListView lvOrders;
	/**
	 * Starts empty and is replaced whole by show, never changed in place.
	 */
	private ArrayList<JSONObject> mOrders = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		((TextView) findViewById(R.id.tvHeader)).setText("My Orders");
		lvOrders = (ListView) findViewById(R.id.lvMessage);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lvOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(TapBoardMyOrderList.this, TapBoard_Order_Status.class);
				i.putExtra("orderid", mOrders.get(position).optString("orderid"));
				// Request code 1 is the one onActivityResult checks before reloading.
				startActivityForResult(i, 1);
			}
		});
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as a plain back press, keeps the list as it is.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			load();
		}
	}

	private void load() {
		new ListLoader<JSONObject>(this) {
			@Override
			protected JSONObject fetch() {
				// "0" is sent as the user id when none is saved.
				return new WebServices().MyOrderFunction(getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "0"));
			}

			@Override
			protected void read(JSONObject json, ArrayList<JSONObject> orders) throws JSONException {
				// getJSONArray throws JSONException when "Order" is missing, and read passes it on
				// to ListLoader.
				JSONArray array = json.getJSONArray("Order");
				for (int i = 0; i < array.length(); i++) {
					orders.add(array.getJSONObject(i));
				}
			}

			@Override
			protected void show(ArrayList<JSONObject> orders) {
				mOrders = orders;
				// A new adapter on each load, so the list reflects the replaced mOrders.
				lvOrders.setAdapter(new OrderAdapter());
			}
		}.execute();
	}

	private class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return mOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one and inflates a new one only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(TapBoardMyOrderList.this).inflate(R.layout.my_order_item, parent, false);
			}
			JSONObject order = mOrders.get(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(order.optString("name"));
			((TextView) convertView.findViewById(R.id.tvPrice)).setText("$" + order.optString("price"));
			((TextView) convertView.findViewById(R.id.tvOrderDate)).setText("Ordered " + order.optString("orderdate"));
			((TextView) convertView.findViewById(R.id.tvStatus)).setText(order.optString("status"));
			// AQuery loads the image from the server URL, with both memory and file caching turned
			// on.
			new AQuery(convertView).id((ImageView) convertView.findViewById(R.id.ivItemImage))
					.image(WebServices.localImageUrl + order.optString("image"), true, true);
			return convertView;
		}
	}
}
