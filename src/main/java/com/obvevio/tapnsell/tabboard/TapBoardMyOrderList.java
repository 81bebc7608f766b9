package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

// The buyer's orders; each opens its status screen, and a delivery confirmed there reloads the list.
public class TapBoardMyOrderList extends Activity {

	private ListView lvOrders;
	private ArrayList<JSONObject> mOrders = new ArrayList<JSONObject>();
	private ProgressDialog progressDialog;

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
				startActivityForResult(i, 1);
			}
		});
		new MyOrderService().execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			new MyOrderService().execute();
		}
	}

	private class MyOrderService extends AsyncTask<Void, Void, String> {
		private String msg = "";
		private ArrayList<JSONObject> orders = new ArrayList<JSONObject>();

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(TapBoardMyOrderList.this, "", "Please wait", true);
		}

		@Override
		protected String doInBackground(Void... params) {
			JSONObject json = new WebServices().MyOrderFunction(getSharedPreferences(Globals.APP_PREF, 0)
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
					orders.add(array.getJSONObject(i));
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
			mOrders = orders;
			lvOrders.setAdapter(new OrderAdapter());
			if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", TapBoardMyOrderList.this);
			} else if (result.equals("false")) {
				Custom_Dialog.dialogCode(2, null, msg, TapBoardMyOrderList.this);
			}
		}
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(TapBoardMyOrderList.this).inflate(R.layout.my_order_item, parent, false);
			}
			JSONObject order = mOrders.get(position);
			((TextView) convertView.findViewById(R.id.tvName)).setText(order.optString("name"));
			((TextView) convertView.findViewById(R.id.tvPrice)).setText("$" + order.optString("price"));
			((TextView) convertView.findViewById(R.id.tvOrderDate)).setText("Ordered " + order.optString("orderdate"));
			((TextView) convertView.findViewById(R.id.tvStatus)).setText(order.optString("status"));
			new AQuery(convertView).id((ImageView) convertView.findViewById(R.id.ivItemImage))
					.image(WebServices.localImageUrl + order.optString("image"), true, true);
			return convertView;
		}
	}
}
