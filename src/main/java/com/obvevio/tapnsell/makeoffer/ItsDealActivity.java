/*
 * Shows an accepted offer for one item. It takes the offer, item and counterpart ids from the
 * launching intent, then fetches the offer's price and remaining time from the server. It counts
 * that time down on screen and sends marketing events at set points. Tapping settle saves the item
 * details to shared preferences and asks the server to reserve the item for the current user.
 * Depending on who the server reports as holder, it opens the purchase screen or shows the
 * server's message. The fetch task fills strPrice and t_stamp, which the timer and the reserve
 * task then read.
 */
package com.obvevio.tapnsell.makeoffer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ItsDealActivity extends Activity implements View.OnClickListener {
	private TextView tvName, txPrice, txMinsText, txHrstext;
	/**
	 * The field takes the library singleton before it is configured; it is the same instance that
	 * InitializeView later initialises, so displayImage uses that configuration.
	 */
	private ImageLoader iLoader_item = ImageLoader.getInstance();
	private DisplayImageOptions options;
	LinearLayout llClose;
	private ImageView ivSettle, ivDefault;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private ConnectionDetector cd;
	private WebServices webservice;
	/**
	 * These start empty, but the ones read from the intent become null when an extra is absent,
	 * because Bundle.getString returns null for a missing key.
	 */
	private String strOfferId = "", strExpireTime = "", strImage = "",
			strItemPrice = "", strItemId = "", strName = "", strPrice = "",
			reserved_by_id = "", strUserId = "", strTo_id = "";
	private CountDownTimer countDownTimer;
	/**
	 * TotalTimeinmillis is how long the CountDownTimer runs. t_stamp is the remaining offer time
	 * in milliseconds, and onTick lowers it by one second on each tick.
	 */
	private long TotalTimeinmillis, t_stamp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itsdeal_screen);
		InitializeView();

	}

	public void InitializeView() {

		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = prefs.edit();

		webservice = new WebServices();
		cd = new ConnectionDetector(this);
		// Image downloads get a 5 second connect timeout and a 20 second read timeout. The
		// singleton must be initialised before GetOfferData calls displayImage.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).imageDownloader(
				new BaseImageDownloader(this, 5 * 1000, 20 * 1000)).build();
		ImageLoader.getInstance().init(config);
		tvName = (TextView) findViewById(R.id.tvName);
		txPrice = (TextView) findViewById(R.id.txPrice);
		txMinsText = (TextView) findViewById(R.id.txMinsText);
		txHrstext = (TextView) findViewById(R.id.txHrstext);

		ivDefault = (ImageView) findViewById(R.id.ivDefault);
		ivSettle = (ImageView) findViewById(R.id.settle);
		llClose = (LinearLayout) findViewById(R.id.close_linear);
		ivSettle.setOnClickListener(this);
		llClose.setOnClickListener(this);

		tvName.setText("It's a Deal!");

		// With no extras, every id stays empty and the fetch sends an empty offer id.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			strOfferId = bun.getString("notification_offerid");
			strImage = bun.getString("notification_itemimage");
			strItemId = bun.getString("notification_itemid");
			strTo_id = bun.getString("to_id");
			strName= bun.getString("itemname");
			Log.i("strOfferId", "" + strOfferId);

			Log.i("strImage", "" + strImage);
		}
		// When no user id is stored, "0" is used; ReserveItemTask and the holder check both read
		// this field.
		strUserId = prefs.getString(Globals.USER_ID, "0");
		// When offline, nothing is fetched and no message appears; the price and countdown stay
		// blank.
		if (cd.checkConnection()) {
			new GetOfferData().executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereading here picks up a user id saved while this screen was in the background.
		strUserId = prefs.getString(Globals.USER_ID, "0");
	}

	public void cancelTimer() {
		// The timer exists only after a successful fetch, hence the null check.
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops ticks that would keep writing to the views of a destroyed
		// activity.
		cancelTimer();
		super.onDestroy();
	}

	private void startTime() {
		// The timer ticks every 1000 ms, and the tick body keeps its own count of the time left.
		countDownTimer = new CountDownTimer(TotalTimeinmillis, 1000) {

			@Override
			@SuppressLint("DefaultLocale")
			public void onTick(long millisUntilFinished) {


				// millisUntilFinished is ignored, so the display follows the server's time rather
				// than the timer's 24-hour run. For example, t_stamp 8,130,000 becomes 8,129,000,
				// giving hours 2, mins 15 (135 % 60) and secs 29.
				long updateTimer = t_stamp - 1000;
				Log.i("t_stamp", "" + t_stamp);
				t_stamp = updateTimer;
				long secs = (updateTimer / 1000) % 60;
				long mins = (updateTimer / (60 * 1000)) % 60;
				long hours = updateTimer / (60 * 60 * 1000);
				Log.i("hours", "" + hours);
				Log.i("minutes", "" + mins);
			    // Only hours and minutes are shown; seconds serve only the event checks below.
			    txHrstext.setText(""+hours);
			    txMinsText.setText(""+mins);
				// These checks run on every tick; each matches only the one tick at which exactly
				// that much time is left, so each event is sent once.
				if (hours==0 && mins==5 && secs==0)
				{
				 try {
					
					// Any exception from tracking is swallowed, so a failed event does not stop
					// the countdown.
					SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_5_Mins_Before");
				} catch (Exception e) {
				
				}
			}else if(hours==0 && mins==30 && secs==0){
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_30_Mins_Before");
				} catch (Exception e) {
				}
			}else if(hours==1 && mins==0 && secs==0){
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_1_Hour_Before");
				} catch (Exception e) {
				
				}
			}else if(hours==4 && mins==0 && secs==0) {
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_4_Hour_Before");
				} catch (Exception e) {
				}
			}
			}

			@Override
			public void onFinish() {

			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_linear:


			finish();

			break;
		case R.id.settle:
			// The item details are written even when the connection check below fails.
			editor.putString("CHKImage", strImage);
			editor.putString("CHKItemid", strItemId);
			editor.putString("CHKName", strName);
			editor.putString("CHKPrice", strPrice);
			editor.commit();

			// This local detector hides the field cd for the rest of this case.
			ConnectionDetector cd = new ConnectionDetector(ItsDealActivity.this);
			if (cd.checkConnection()) {
				// executeOnExecutor exists from HONEYCOMB on; older devices run the task with
				// execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					new ReserveItemTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, "");
				else
					new ReserveItemTask().execute("");
			} else {
				Toast.makeText(getApplicationContext(),
						"Interner connection is not available!",
						Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

	/**
	 * Asks the server to reserve the item for the current user. It returns "true", "false",
	 * "network" or null. onPostExecute then picks the next screen from reserved_by_id, not from
	 * that result.
	 */
	private class ReserveItemTask extends AsyncTask<String, Void, String> {
		private String strAddress,errorMessage,message;
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(ItsDealActivity.this, "",
					"Loading, please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {

			Log.i("strUserId", "" + strUserId);
			Log.i("strItemId", "" + strItemId);
			WebServices webservice = new WebServices();

			JSONObject json = webservice.ReserveFunction(strUserId, strItemId,
					"Y");

			try {
				// A null reply means the request produced nothing, and that becomes "network".
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					// Both branches record reserved_by_id and the address; only a failed
					// reservation also keeps the server's message for the dialog.
					if (res.equals(Globals.STATUS)) {
						strAddress=json.optString("address");
						reserved_by_id = json.optString("reserved_by_id");
						errorMessage="true";
					} else {
						message = json.optString("message");
						reserved_by_id = json.optString("reserved_by_id");
						strAddress=json.optString("address");
						errorMessage="false";
					}

				} else {
					errorMessage ="network";

				}
			} catch (JSONException e) {
				// A JSONException leaves errorMessage null, which onPostExecute handles like
				// "network".
				e.printStackTrace();
			}

			return errorMessage;

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// "true" and "false" both get past this check.
			if (result != null && !result.equals("network")) {

				// An empty holder means no one has reserved the item, so the user goes straight to
				// purchase.
				if (reserved_by_id.equals("")) {
					ArrayList<String> mItem_IdList = new ArrayList<String>();
					mItem_IdList.add(strItemId);
					// The purchase screen gets a one-item list at position 0, the counter-offer
					// price from the fetch, and the server address under "firsttime_login".
					Intent buyIntent = new Intent(
							ItsDealActivity.this,
							BuyItemFragmentActivity.class);
					buyIntent.putExtra("itemid", strItemId);
					buyIntent.putExtra("from_id", strTo_id);
					buyIntent.putExtra("Distance", "0");
					buyIntent.putExtra("ItemArray", mItem_IdList);
					buyIntent.putExtra("position", "0");
					buyIntent.putExtra("typecoming","offer");
					buyIntent.putExtra("offer_price",strPrice);
					buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					buyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					buyIntent.putExtra("firsttime_login",strAddress);
					buyIntent.putExtra("ProductDetail_back","acceptedOffer");
					startActivity(buyIntent);
					// Finishing means Back from the purchase screen does not come back here.
					finish();
				} else if (!reserved_by_id.equals(strUserId)) {
					Custom_Dialog.dialogCode(2, null, message,
							ItsDealActivity.this);

				} else {
					// The item is held by this user, so the same purchase screen opens as when it
					// was unheld.
					ArrayList<String> mItem_IdList = new ArrayList<String>();
					mItem_IdList.add(strItemId);
					Intent buyIntent = new Intent(
							ItsDealActivity.this,
							BuyItemFragmentActivity.class);
					buyIntent.putExtra("itemid", strItemId);
					buyIntent.putExtra("from_id", strTo_id);
					buyIntent.putExtra("Distance", "0");
					buyIntent.putExtra("ItemArray", mItem_IdList);
					buyIntent.putExtra("position", "0");
					buyIntent.putExtra("typecoming","offer");
					buyIntent.putExtra("offer_price",strPrice);
					buyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					buyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					buyIntent.putExtra("firsttime_login",strAddress);
					buyIntent.putExtra("ProductDetail_back", "acceptedOffer");
					startActivity(buyIntent);
					finish();
				}

			} else {
				String message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ItsDealActivity.this);

			}

		}
	}

	/**
	 * Fetches the offer's item price, expire time and counter offer, and returns the server's
	 * response code. Only "200" starts the countdown and fills the screen.
	 */
	public class GetOfferData extends AsyncTask<String, Void, String> {

		String message, itemPrice, itemId, userId, errorMessage;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each task instance builds its dialog once.
			if (progressDialog == null) {

				progressDialog = new ProgressDialog(ItsDealActivity.this);

				progressDialog.setMessage("Please Wait");
				progressDialog.setCanceledOnTouchOutside(false);
				// Because the dialog cannot be cancelled, the screen is blocked until the fetch
				// ends.
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {

			 String url = WebServices.newBaseUrl
			 + "offer_expire_time.php?offerid="+strOfferId;

			Log.d("url", "url" + url);
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(url);

			try {
				HttpResponse httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();
				// A null entity leaves errorMessage null, which shows the slow-connection message.
				if (httpEntity != null) {
					InputStream instream = httpEntity.getContent();
					String result = Refrence.convertStreamToString(instream);

					Log.d("result", "" + result);
					// The body must hold a "response" object with code, itemprice, expiretime and
					// counter_offer. Any missing key throws before errorMessage is set, so the
					// result is null.
					JSONObject response = new JSONObject(result)
							.getJSONObject("response");
					String code = response.getString("code");
					strItemPrice=response.getString("itemprice");
					strExpireTime=response.getString("expiretime");
					strPrice=response.getString("counter_offer");
					errorMessage = code;

				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed before any result handling, whatever the outcome.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if ("200".equals(result)) {
				Log.e("SUCCESSFULL", "TES");

				// expire time arrives as "hh:mm:ss"; convert it to milliseconds
				 // The expire time must have three numeric parts. Fewer parts or non-digits throw
				 // here, and nothing catches it. For example, "02:15:30" gives minutes 15+120=135,
				 // secs 30+8100=8130, and t_stamp 8,130,000.
				 String[] timeParts = strExpireTime.split(":");
				 long hours=Long.parseLong(timeParts[0]);
				 long minutes = Long.parseLong(timeParts[1]);
					long secs = Long.parseLong(timeParts[2]); 
  minutes= minutes + (hours  * 60);
  secs= secs + (minutes * 60);  
				 t_stamp = secs*1000;
				 Log.e("sec", ""+t_stamp);
				// The countdown lasts a fixed 24 hours and starts only once t_stamp, which drives
				// what is shown, is set.
				TotalTimeinmillis = 1000*60 * 60*24;
				startTime();
				
				// The counter offer, not the item price, is what is shown as the price.
				txPrice.setText(strPrice);
				// The listeners do nothing; the image simply replaces ivDefault's content once it
				// loads.
				iLoader_item.displayImage(strImage, ivDefault, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									final View view) {

							}

							@Override
							public void onLoadingFailed(final String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(
									final String imageUri, View view,
									final Bitmap loadedImage) {


							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, final int current,
									final int total) {
							}
						});

			} else if (result == null || result.equals("network")) {

				String message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ItsDealActivity.this);
			} else {
				
				Custom_Dialog.dialogCode(2, null, message, ItsDealActivity.this);
			}

		}
	}
}
