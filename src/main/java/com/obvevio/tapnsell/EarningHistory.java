/*
 * Shows the user's transactions of one chosen kind between two picked dates, along with the total
 * the server returns. A spinner picks the kind, and two text views open date pickers. Once both
 * dates are set, any change of kind or date starts GetTransDetails. That task builds a GET request
 * from the stored user id, both dates and the kind, and parses the JSON reply off the UI thread.
 * It then swaps the rows into the list AllTransferAdapter shows and writes the total into the
 * balance text.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class EarningHistory extends Activity {
	ListView trasaction_lstVw;
	ArrayList<HashMap<String, String>> _transferList;
	TextView balance_txt, from_txt, to_txt,item_sold_txt,_hedTxt;
	AllTransferAdapter adapter;
	/**
	 * strUserId comes from shared preferences, fromTxt and toTxt hold the dates day-first for the
	 * request while the text views show them month-first, and _typGet is the server kind set for
	 * each request.
	 */
	String strUserId = "", toTxt = "", fromTxt = "", _typGet = "";
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	/**
	 * Spinner labels whose positions 0 to 3 are turned into charge_backs, transfers, refunds and
	 * itemsold in doInBackground.
	 */
	String[] _trnType = { "Chargebacks",
			"Payment Transfers", "Refunds","Items Sold" };
	/**
	 * _balCount is the chosen spinner position and starts on the first kind; _fromTyp is 0 when
	 * the from picker was opened and 1 for the to picker.
	 */
	int _balCount = 0;
	int _fromTyp = 0;
	private ConnectionDetector cd;
	ImageView _back;
	
	// Simply Web Service
	private WebServices webservice;

	/**
	 * Second calendar and date parts, used only to seed the to-date picker.
	 */
	private Calendar cal1;
	private int day1;
	private int month1;
	private int year1;
	Spinner spinner1;
	ArrayAdapter<String> balAdapter;
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transation_histrory);
		initialize();
	}

	private void initialize() {
		webservice = new WebServices();
		balance_txt = (TextView) findViewById(R.id.balance_txt);
		from_txt = (TextView) findViewById(R.id.from_txt);
		to_txt = (TextView) findViewById(R.id.to_txt);
		_hedTxt = (TextView) findViewById(R.id.tvHeader);

		cd = new ConnectionDetector(EarningHistory.this);
		trasaction_lstVw = (ListView) findViewById(R.id.trasaction_lstVw);
		_transferList = new ArrayList<HashMap<String, String>>();
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strUserId = pref.getString(Globals.USER_ID, "");
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		_back = (ImageView) findViewById(R.id.ivBack);

		balAdapter = new ArrayAdapter<String>(EarningHistory.this,
				R.layout.dropdown_item, _trnType);
		spinner1.setAdapter(balAdapter);
		spinner1.setSelection(_balCount);
		adapter = new AllTransferAdapter(_transferList);
		trasaction_lstVw.setAdapter(adapter);
		_hedTxt.setText("Transaction History");

		_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Stores the position for doInBackground, and fetches only when both date texts
				// are already filled, so choosing a kind first just waits for the dates.
				_balCount = arg2;
				spinner1.setSelection(_balCount);
				if (!from_txt.getText().toString().equals("")
						&& !to_txt.getText().toString().equals("")) {
					new GetTransDetails().execute();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		from_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Seeds the from picker with today's date, which onCreateDialog reads for id 0.
				cal = Calendar.getInstance();
				day = cal.get(Calendar.DAY_OF_MONTH);
				month = cal.get(Calendar.MONTH);
				year = cal.get(Calendar.YEAR);
				_fromTyp = 0;
				// showDialog builds a dialog through onCreateDialog only the first time an id is
				// shown, so later openings reuse that dialog instead of reseeding it with today.
				showDialog(0);
			}
		});

		to_txt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				cal1 = Calendar.getInstance(Locale.getDefault());
				day1 = cal1.get(Calendar.DAY_OF_MONTH);
				month1 = cal1.get(Calendar.MONTH);
				year1 = cal1.get(Calendar.YEAR);
				_fromTyp = 1;
				showDialog(1);
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the from date and id 1 the to date; any other id gets no dialog.
		switch (id) {
		case 0:
			return new DatePickerDialog(EarningHistory.this,
					datePickerListener, year, month, day);
		case 1:
			return new DatePickerDialog(EarningHistory.this,
					datePickerListener1, year1, month1, day1);
		}
		return null;
	}

	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picker's month is zero-based, so month index 2, day 5 and year Y give the text
			// 3-5-Y but fromTxt 5-3-Y.
			from_txt.setText((selectedMonth + 1) + "-" + selectedDay + "-"
					+ selectedYear);
			fromTxt = selectedDay + "-" + (selectedMonth + 1) + "-"
					+ selectedYear;
			// A query runs only once the to date has been picked too.
			if (!to_txt.getText().toString().equals("")) {
				new GetTransDetails().execute();
			}
		}
	};

	private DatePickerDialog.OnDateSetListener datePickerListener1 = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			to_txt.setText((selectedMonth + 1) + "-" + selectedDay + "-"
					+ selectedYear);
			// Same two formats as the from date, month-first for display and day-first for the
			// request.
			toTxt = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;
			if (!from_txt.getText().toString().equals("")) {
				new GetTransDetails().execute();
			}
		}
	};

	/**
	 * Holds _transferList by reference, so clearing and refilling that list and then calling
	 * notifyDataSetChanged is how new results reach the view.
	 */
	public class AllTransferAdapter extends BaseAdapter {
		ArrayList<HashMap<String, String>> _arraylist;
		HashMap<String, String> _hashmap;

		public AllTransferAdapter(
				ArrayList<HashMap<String, String>> transferList) {
			_arraylist = transferList;
		}

		@Override
		public int getCount() {
			return _arraylist.size();
		}

		@Override
		public Object getItem(int position) {
			return _arraylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			_hashmap = _arraylist.get(position);
			// A recycled row brings its ViewHolder in the tag; otherwise a new row is inflated and
			// its views are looked up once and tagged.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.trasaction_lst_row, null);

				holder._title = (TextView) convertView
						.findViewById(R.id.transaction_lst_txt);
				holder._listImage = (ImageView) convertView
						.findViewById(R.id.cash_icon_img);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Rows of type transfer or itemsold get the sold icon and fixed wording; any other
			// type gets the refund icon and its own name in the text, so amount 12 and type refund
			// read "$12 for item refund: name".
			if(_arraylist.get(position).get("type").equals("transfer") || _arraylist.get(position).get("type").equals("itemsold")){
				holder._listImage.setBackgroundResource(R.drawable.sold_item_icon);
							
				holder._title.setText("$" + _arraylist.get(position).get("amount")
						+ " for item sold: "
						+ _arraylist.get(position).get("item_name"));
			}
			else{
	
				holder._listImage.setBackgroundResource(R.drawable.refund_item_icon);
				
				holder._title.setText("$" + _arraylist.get(position).get("amount")
						+ " for item " + _arraylist.get(position).get("type")
						+ ": " + _arraylist.get(position).get("item_name"));
				
			}

			return convertView;
		}

		class ViewHolder {
			TextView _title;
			LinearLayout _show;
			ImageView _listImage;
		}

	}

	/**
	 * Runs one query for the current kind and dates: a progress dialog is shown first, the request
	 * and parsing happen in doInBackground, and the list and total are updated in onPostExecute on
	 * the UI thread.
	 */
	private class GetTransDetails extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		JSONObject json = null, jsonResponse = null, json3 = null;
		String success = "", strMsg = "";
		JSONArray data;
		String totalAll = "";
		// Filled off the UI thread and put in _transferList on it, so the shown list never changes under its adapter.
		private final ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(EarningHistory.this, "Please wait",
					"", true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Any position past 2 means itemsold.
			if (_balCount == 0) {
				_typGet = "charge_backs";
			} else if (_balCount == 1) {
				_typGet = "transfers";
			} else if (_balCount == 2) {
				_typGet = "refunds";
			} else {
				_typGet = "itemsold";
			}
			// Only the two dates are URL-encoded; the user id and type go in as they are.
			String url = webservice.newBaseUrl + "user_current_balance.php?user_id="
					+ strUserId + "&fromdate="+URLEncoder.encode(fromTxt)+"&todate="+URLEncoder.encode(toTxt)+"&type="
					+ _typGet;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				Log.v("URL DAta", url);
				HttpGet httpGet = new HttpGet(url);
				HttpResponse responseGet = null;
				responseGet = httpclient.execute(httpGet);
				HttpEntity resEntityGet = responseGet.getEntity();

				// A missing key or bad JSON throws into the catch, keeping whatever fields were
				// read before it; rows are added only when the code is 200.
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
					jsonResponse = json.getJSONObject("response");
					success = jsonResponse.getString("code");
					totalAll = jsonResponse.getString("totalAll");

					if (success.equals("200")) {
						data = jsonResponse.getJSONArray("data");
						HashMap<String, String> transaction;

						// Each element of data becomes one row with item_name, amount and type,
						// all read as strings.
						for (int i = 0; i < data.length(); i++) {
							json3 = data.getJSONObject(i);

							transaction = new HashMap<String, String>();

							transaction.put("item_name",
									json3.getString("item_name"));
							transaction.put("amount", json3.getString("amount"));
							transaction.put("type", json3.getString("type"));
							rows.add(transaction);

						}

					} 
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// The rows of the previous query are replaced by the ones read, so a failed request
			// leaves the list empty.
			_transferList.clear();
			_transferList.addAll(rows);
			// Both branches show the total and refresh the list. The no-data toast appears only
			// for a code other than 200, which includes a failed request where success stays
			// empty.
			if (success.equals("200")) {
				
				balance_txt.setText("$" + totalAll);
				adapter.notifyDataSetChanged();
			} else {
				balance_txt.setText("$" + totalAll);
				adapter.notifyDataSetChanged();
				Toast.makeText(EarningHistory.this, "No data found",
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
