/*
 * Shows the delivery status of one order, identified by the "orderid" intent extra, and offers the
 * buyer actions on it. onCreate reads the user id from preferences and the device position from
 * GPSTracker, then starts MyOrderDetail. That task fetches the order on a background thread into
 * this activity's string fields, then fills the views on the UI thread: it picks the bottom bar
 * background, sets the confirm-delivery button and lights one of eight transit-stage icons. Click
 * handlers and the dialogs read those same fields, so they only carry real values once the task
 * has succeeded. A successful refund request chains into TriggerEmail, which reads the seller
 * email from a static field.
 */
package com.obvevio.tapnsell.tabboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.ConfirmDelivery;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.meetup.MeetUpRequest;
import com.obvevio.tapnsell.tapboardsell.ScheduleMeetupActivity;
import com.obvevio.tapnsell.utils.AutoResizeTextView;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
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

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Activity that is its own click listener for the back, contact-seller, file-case, refund and
 * tracking controls. ConfirmOrder takes a View argument, the signature a layout onClick attribute
 * requires.
 */
public class TapBoard_Order_Status extends Activity implements View.OnClickListener {
	/**
	 * Process-wide ImageLoader singleton. initialize gives it a default configuration before any
	 * image is displayed.
	 */
	public ImageLoader iLoader_item = ImageLoader.getInstance();
	/**
	 * The eight icons from InfoReceived to Pending form the transit-stage strip that MyOrderDetail
	 * switches between active and inactive drawables. The field named Exception does not clash
	 * with catch (Exception e), because Java resolves a catch parameter's type as a type name, not
	 * a field.
	 */
	public ImageView ivBack, ivContactSeller, ivFileCase, ivRefund,
			ivTrackingNo, ivProductImage, InfoReceived, InTransit,
			OutForDelivery, FailedAttempt, Delivered, Exception, Expired,
			Pending;
	/**
	 * Text views filled from the fetched order in MyOrderDetail.onPostExecute.
	 * tvDeliverEstimateTime shows the transit stage label, or the delivered date.
	 */
	public TextView tvHeader, tvName, tvShippingService, tvDeliverEstimate,
			tvPrice, tvDeliverEstimateTime, tvTrackingNo;
	/**
	 * Static so the static TriggerEmail task can read it without an activity reference. It stays
	 * "" until an order loads, keeps the last loaded value across instances, and is also saved to
	 * preferences when a case is filed.
	 */
	public static String _ownerEmail = "";
	public ConnectionDetector cd;
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
	public ImageView ivconfirm;
	public LinearLayout llTrackingNo, llbtnMain;
	/**
	 * An empty strTrackingurl makes the tracking click offer to request a number instead of
	 * opening the web view. strTrackingno has no initial value and is set only by MyOrderDetail.
	 */
	public String strTrackingno, strTrackingurl = "", strUserImage;
	public RelativeLayout rlImage, rlMeetup;
	public DisplayImageOptions options;
	/**
	 * For meet-up orders (delivery option "1"), "Y" sends the tracking click to
	 * ScheduleMeetupActivity; any other value sends it to MeetUpRequest.
	 */
	public String strMeetupconfirm = "";
	public WebView webEbay;
	/**
	 * Holds only the tracking web-view dialog, so its close listener can dismiss it. The two
	 * yes/no dialogs use local variables that shadow this field.
	 */
	public Dialog dialog;
	public ProgressBar progressBar;
	public WebServices userFunction;
	/**
	 * Shared by all three order tasks: each onPreExecute replaces it, and each onPostExecute
	 * dismisses whatever instance the field holds at that moment.
	 */
	public ProgressDialog progressDialog;
	/**
	 * All of these start as "" so the equals checks in onClick and onPostExecute do not throw
	 * before an order has loaded. MyOrderDetail overwrites them from the server's "Order" object.
	 */
	public String orderid = "", strItemId = "", strItemUserId = "", strName = "",
			strImage = "", strPrice = "", strOrderDate = "",
			strDelevery_option = "", _refunded = "", strDeliveryEstimate = "",
			strShippingService = "", strDeliveredDate = "", strProcessing = "",
			strShipping = "", strTransit = "", strDelivered = "",
			strUserId = "", strDistance = "";
	public String strConfirmed = "";
	public String strisShipped = "";
	public String strTransitState = "";
	/**
	 * Rebuilt on every contact-seller click so it holds exactly one entry, the current item id.
	 */
	public ArrayList<String> mItem_IdList = new ArrayList<String>();
	public Context context;
	/**
	 * Default "0" strings, replaced in onCreate with the GPSTracker readings and sent with the
	 * order detail request.
	 */
	public String latitude = "0";
	public String longitude = "0";
	public String strItemLat = "";
	public String strItemLang = "";
	/**
	 * KEY_SUCCESS is the response key the tasks read. The request succeeded only when its value
	 * equals the string "true" exactly.
	 */
	public String KEY_SUCCESS = "successfull";
	public String KEY_SUCCESS_STATUS = "true";
	public String strmsg = "";
	public String trackingurl;
	public String meetupconfirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_board_order_status);
		initialize();
		userFunction=new WebServices();
		cd = new ConnectionDetector(this);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);

		editor = pref.edit();
		try {
			// Builds a configuration with a 5000 ms connect timeout and a 20000 ms read timeout
			// for image downloads. Any exception from building it or from init is ignored, so the
			// screen still opens.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					TapBoard_Order_Status.this)
					.imageDownloader(
							new BaseImageDownloader(TapBoard_Order_Status.this,
									5 * 1000, 20 * 1000)).build();
			ImageLoader.getInstance().init(config);
		} catch (Exception e) {
		}

		// Falls back to "" when no user id is stored, and that empty id is then sent with every
		// request.
		strUserId = pref.getString(Globals.USER_ID, "");
		GPSTracker getLocation = new GPSTracker(this);
		Log.e("Lat==>", "Lat==>" + getLocation.getLatitude());
		Log.e("Lng==>", "Lat==>" + getLocation.getLongitude());
		try {
			SDK_LeanPlum.TrackLeanPlumEvent("User_Sees_Confirm_Order_Screen");
		} catch (Exception e) {
		}
		// Concatenating with "" turns each double reading into its decimal text, for example 12.5
		// becomes "12.5".
		latitude = "" + getLocation.getLatitude();
		longitude = "" + getLocation.getLongitude();

		// Without extras, orderid stays "". If extras exist but lack "orderid", getString returns
		// null and orderid becomes null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			orderid = bundle.getString("orderid");
		}
		
		// The order is fetched only when a connection is detected. Otherwise a toast is shown and
		// the views keep their layout defaults.
		if (cd.checkConnection()) {
			new MyOrderDetail().execute("");
		} else {
			Toast.makeText(context, "internet_conn_failed",
					Toast.LENGTH_LONG).show();
		}
		tvHeader.setText("My Orders");
		ivBack.setOnClickListener(this);
		ivContactSeller.setOnClickListener(this);
		ivFileCase.setOnClickListener(this);
		ivRefund.setOnClickListener(this);
		ivTrackingNo.setOnClickListener(this);
		llTrackingNo.setOnClickListener(this);
	}

	/**
	 * Sets context first, because later toasts, dialogs and tasks build on it. Then it configures
	 * image loading and looks up every view this activity updates.
	 */
	public void initialize() {

		context = this;
		iLoader_item.init(ImageLoaderConfiguration.createDefault(context));
		// Shows the frame drawable while loading and no_image for an empty URI or a failed load.
		// Images are cached in memory and on disk, and RGB_565 stores 2 bytes per pixel instead of
		// 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tvName = (TextView) findViewById(R.id.tvName);
		tvShippingService = (TextView) findViewById(R.id.tvShippingService);
		tvDeliverEstimate = (TextView) findViewById(R.id.tvDeliverEstimate);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvTrackingNo = (TextView) findViewById(R.id.tvTrackingNo);
		llbtnMain = (LinearLayout) findViewById(R.id.llbtnMain);
		rlImage = (RelativeLayout) findViewById(R.id.rlImage);
		rlMeetup = (RelativeLayout) findViewById(R.id.rlMeetup);
		ivRefund = (ImageView) findViewById(R.id.ivRefund);
		ivFileCase = (ImageView) findViewById(R.id.ivFileCase);
		ivContactSeller = (ImageView) findViewById(R.id.ivContactSeller);
		ivTrackingNo = (ImageView) findViewById(R.id.ivTrackingNo);
		ivProductImage = (ImageView) findViewById(R.id.ivProductImage);
		llTrackingNo = (LinearLayout) findViewById(R.id.llTrackingNo);
		ivconfirm = (ImageView) findViewById(R.id.ivconfirm);

		tvDeliverEstimateTime = (TextView) findViewById(R.id.tvDeliverEstimateTime);
		InfoReceived = (ImageView) findViewById(R.id.Info_Received);
		InTransit = (ImageView) findViewById(R.id.In_Transit);
		OutForDelivery = (ImageView) findViewById(R.id.Out_for_Delivery);
		FailedAttempt = (ImageView) findViewById(R.id.Failed_Attempt);
		Delivered = (ImageView) findViewById(R.id.Delivered);
		Exception = (ImageView) findViewById(R.id.Exception);
		Expired = (ImageView) findViewById(R.id.Expired);
		Pending = (ImageView) findViewById(R.id.Pending);

	}

	/**
	 * Passes the loaded order fields to ConfirmDelivery under request code 0, which
	 * onActivityResult matches. If it runs before the order loads, the extras carry "" values, and
	 * strUserImage is null.
	 */
	public void ConfirmOrder(View view) {
		try {
			SDK_LeanPlum.TrackLeanPlumEvent("User_Clicks_Confirm_Order");
		} catch (Exception e) {
		}
		Intent i = new Intent(this, ConfirmDelivery.class);
		i.putExtra("name", strName);
		i.putExtra("price", strPrice);
		i.putExtra("userimage", strUserImage);

		i.putExtra("itemuserid", strItemUserId);
		i.putExtra("itemid", strItemId);
		i.putExtra("distance", strDistance);
		i.putExtra("image", strImage);

		i.putExtra("latitude", strItemLat);
		i.putExtra("longitude", strItemLang);
		i.putExtra("orderid", orderid);
		i.putExtra("orderid", orderid);
		i.putExtra("NotificationNo", "1");
		i.putExtra("delivery_status", strDelevery_option);
		i.putExtra("shippingservice", strShippingService);
		i.putExtra("selleremail", _ownerEmail);
		startActivityForResult(i, 0);

	}

	/**
	 * Back finishes the activity before returning false, so it closes without setting a result
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.ivTrackingNo:
			// Delivery option "1" is the meet-up path; the null and empty checks only guard the
			// equals. Both meet-up branches start the next screen and finish this one, so
			// returning from it does not come back here.
			if (strDelevery_option != null && !strDelevery_option.equals("")
					&& strDelevery_option.equals("1")) {
				if (strMeetupconfirm.equals("Y")) {
					Intent i = new Intent(context, ScheduleMeetupActivity.class);
					i.putExtra("OrderStatus", "Y");

					startActivity(i);
					finish();
				} else {
					Intent intent = new Intent(context, MeetUpRequest.class);
					intent.putExtra("orderid", orderid);
					intent.putExtra("orderdate", strOrderDate);
					startActivity(intent);
					finish();
				}
			} else {
				// For any other delivery option, an empty tracking URL asks the seller for a
				// tracking number through RequestTracking; otherwise the tracking page opens in a
				// dialog.
				if (strTrackingurl.length() == 0) {
					Two_dialogCode("Request tracking # from seller?");
				} else {
					WebviewdialogCode();
				}
			}

			break;

		case R.id.ivRefund:
			// Passing false makes the dialog's Yes button start RequestRefundBackTask instead of
			// opening a new case.
			CustomdialogCode("Are you sure you want to request a refund?",
					false);
			break;

		case R.id.ivFileCase:
			CustomdialogCode("Are you sure you want to file the case?", true);
			break;
		case R.id.llTrackingNo:
			// Below API 11 only the older android.text.ClipboardManager with setText exists. From
			// API 11 on, the text goes in as ClipData under the label "item to ship". The toast
			// appears in both cases.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(strTrackingno);
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData
						.newPlainText("item to ship", strTrackingno);
				clipboard.setPrimaryClip(clip);
			}
			Toast.makeText(context, "Copy to clipboard", Toast.LENGTH_LONG)
					.show();
			break;
		case R.id.ivContactSeller:
			// The chat screen gets a one-element item list, and "ITEMPOSITION" "0" points at that
			// single entry.
			mItem_IdList.clear();
			mItem_IdList.add(strItemId);
			Intent i = new Intent(TapBoard_Order_Status.this,
					ChatActivity.class);
			i.putExtra("itemid", strItemId);
			i.putExtra("from_id", strItemUserId);
			i.putExtra("Distance", "0");
			i.putExtra("Chat_Back", "TapBoard_Order_Status");
			i.putExtra("ItemArray", mItem_IdList);
			i.putExtra("ITEMPOSITION", "0");
			startActivity(i);
			break;
		}
	}

	/**
	 * Custom dialog
	 **/
	public void CustomdialogCode(final String msg, final boolean fileCase) {
		// Yes/no dialog shared by refund and file-case. fileCase picks what Yes does, and No only
		// dismisses.
		Log.e("testdialogCode", "testdialogCode");
		final Dialog dialog = new Dialog(TapBoard_Order_Status.this);
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_2_button);

		// Copies the current window attributes and then widens the dialog to fill the screen, so
		// its transparent background covers the whole activity.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		final ImageView ivNo = (ImageView) dialog.findViewById(R.id.ivNo);
		final ImageView ivYes = (ImageView) dialog.findViewById(R.id.ivYes);
		final AutoResizeTextView tvMsg = (AutoResizeTextView) dialog
				.findViewById(R.id.tvMsg);
		tvMsg.setText(msg);

		ivYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();

				// For a case, the seller email is saved to preferences under "_ownerEmail" and
				// passed to NewCaseActivity with the order id. Otherwise a refund is requested,
				// but only when online.
				if (fileCase) {

					Log.i("_ownerEmail", "_ownerEmail: " + _ownerEmail);

					SharedPreferences.Editor editor = pref.edit();
					editor.putString("_ownerEmail", _ownerEmail);
					editor.commit();
					final Intent intent = new Intent(TapBoard_Order_Status.this,
							NewCaseActivity.class);
					intent.putExtra("ownerEmail", _ownerEmail);
					intent.putExtra("orderid", orderid);
					startActivity(intent);
				} else {
					if (cd.checkConnection()) {
						new RequestRefundBackTask().execute("");
					} else {
						Toast.makeText(context,
								"internet_conn_failed",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		ivNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Custom dialog for 2 option
	 **/
	public void Two_dialogCode(final String msg) {
		// Same two-button layout, used to ask whether to request a tracking number. Yes starts
		// RequestTracking when a connection is detected.
		Log.e("testdialogCode", "testdialogCode");
		final Dialog dialog = new Dialog(TapBoard_Order_Status.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_2_button);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		final ImageView ivNo = (ImageView) dialog.findViewById(R.id.ivNo);
		final ImageView ivYes = (ImageView) dialog.findViewById(R.id.ivYes);
		final AutoResizeTextView tvMsg = (AutoResizeTextView) dialog
				.findViewById(R.id.tvMsg);
		tvMsg.setText(msg);

		ivYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (cd.checkConnection()) {
					new RequestTracking().execute("");
				} else {
					Toast.makeText(context,
							"internet_conn_failed",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		ivNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Dialog showing the tracking page
	 **/
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void WebviewdialogCode() {
		// Stored in the field so the close listener can reach it. setCancelable(false) means back
		// or an outside touch does not close it, only ivClose does.
		dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_ebay_webview);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);
		WebView webViewTracking = (WebView) dialog.findViewById(R.id.webEbay);
		// The progress bar goes into a field because MyWebViewClient hides it in onPageFinished.
		// It must therefore be assigned before the page is loaded.
		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);

		webViewTracking.getSettings().setJavaScriptEnabled(true);
		webViewTracking.setWebViewClient(new MyWebViewClient());

		Log.e("trackingurl", "trackingurl " + strTrackingurl);
		webViewTracking.loadUrl(strTrackingurl);
		// The JavaScript bridge is registered only on API 17 and above, after loadUrl has already
		// been issued. Objects added this way become visible to scripts from the next page load
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webViewTracking.addJavascriptInterface(new JavaScriptInterface(),
					"HtmlViewer");
		}
		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * Keeps every navigation inside the WebView by loading the URL itself and returning true. It
	 * hides the progress bar once a page finishes loading; onPageFinished can fire several times,
	 * and hiding an already gone bar has no further effect.
	 */
	private class MyWebViewClient extends WebViewClient {

		String LOG_TAG = "Login";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(LOG_TAG, "onPageStarted " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Log.d(LOG_TAG, "onPageFinished " + url);
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Bridge object exposed to the tracking page under the name "HtmlViewer".
	 */
	class JavaScriptInterface {

		public void showHTML(String html) {

			// Parses only HTML containing "userid". It takes the href of the first anchor with
			// class mbg-fb inside span mbg-l inside div mbg, which is "" if nothing matches, and
			// keeps the text after the first "=". For example "x?id=abc" gives "abc"; with no "=",
			// indexOf gives -1 and the whole href is kept. The result is only logged.
			if (html.contains("userid")) {
				try {

					Document doc = Jsoup.parse(html);
					Elements link = doc.select("div[class=mbg]").select(
							"span[class=mbg-l]").select("a[class=mbg-fb]");

					String useridurl = link.attr("href");
					useridurl = useridurl.substring(useridurl.indexOf("=") + 1);
					Log.e("Element", useridurl);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles the return from ConfirmDelivery (request code 0). This relies on ConfirmDelivery
		// supplying a data Intent together with RESULT_OK.
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				// With extras present, the returned "flag" is forwarded to this activity's own
				// caller and the activity finishes.
				Bundle b = data.getExtras();
				if (b != null) {
					String flag = b.getString("flag");
					Intent i = new Intent();
					i.putExtra("flag", flag);

					// set the requested result to OK
					setResult(RESULT_OK, i);
					finish();
				}

				// Runs even after finish(), since finish does not end the method. The confirm
				// button is shown greyed out and disabled either way.
				ivconfirm.setVisibility(View.VISIBLE);
				ivconfirm.setEnabled(false);
				ivconfirm
						.setBackgroundResource(R.drawable.confimdelivery_disable);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request tracking number from seller
	 */
	private class RequestTracking extends AsyncTask<String, Void, String> {
		/**
		 * errorMessage carries the outcome code chosen in doInBackground: "true", "false" or
		 * "network". message holds the server's text.
		 */
		String errorMessage;
		String message;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			Log.e("userid", " " + strUserId);
			Log.e("orderid", " " + orderid);
			JSONObject json = userFunction.RequestTrackingFunction(strUserId,
					orderid);
			try {
				// A missing "successfull" key makes getString throw, which the catch turns into
				// "false" and leaves message null. A null response is reported as "network".
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					if (res.equals(KEY_SUCCESS_STATUS)) {
						message = json.optString("message");
						errorMessage = "true";

					} else {
						message = json.optString("message");
						errorMessage = "false";
					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Both "true" and "false" show the server's message, while "network" shows a fixed
			// slow-connection text.
			if (result.equals("true")) {
				Custom_Dialog.dialogCode(2, null,
						this.message, context);
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null,
						"Your internet connection is too slow", context);
			} else {
				Custom_Dialog.dialogCode(2, null,
						this.message, context);
			}
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
		}
	}

	private class RequestRefundBackTask extends AsyncTask<String, Void, String> {
		/**
		 * Same shape as RequestTracking. A null response here sets both a message and the code
		 * "error in posting", which falls to the else branch in onPostExecute.
		 */
		String errorMessage;
		String message;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			Log.e("userid", " " + strUserId);
			Log.e("orderid", " " + orderid);
			JSONObject json = userFunction.RequestRefundFunction(strUserId,
					orderid);
			try {
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					if (res.equals(KEY_SUCCESS_STATUS)) {
						message = json.optString("message");
						errorMessage = "true";

					} else {
						message = json.optString("message");
						errorMessage = "false";
					}
				} else {
					message = "Your internet connection is too slow";
					errorMessage = "error in posting";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// On success the confirmation dialog is shown by TriggerEmail only after its email
			// request finishes. Every other outcome shows message at once.
			if (result.equals("true")) {
				new TriggerEmail(2, null, message, context).execute();
			} else {
				Custom_Dialog.dialogCode(2, null, message, context);
			}
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
		}
	}

	/**
	 * Fetching orders details
	 */
	private class MyOrderDetail extends AsyncTask<String, Void, String> {
		/**
		 * Loads the order that the whole screen is built from. Only the "true" outcome fills the
		 * views.
		 */
		String errorMessage;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Sends the user id, the order id and the device position as strings.
			JSONObject json = userFunction.OrderDetailsFunction(strUserId,
					orderid, latitude, longitude);
			try {
				if (json != null && json.getString(KEY_SUCCESS) != null) {
					String res = json.getString(KEY_SUCCESS);
					if (res.equals(KEY_SUCCESS_STATUS)) {
						Log.v("data", "data" + res);
						// getString is used for required keys: a missing one throws, the result
						// becomes "false", and the user sees "No order found". Fields assigned
						// before the failing key keep their new values. optString keys give ""
						// when absent.
						JSONObject jobj = json.getJSONObject("Order");
						orderid = jobj.getString("orderid");
						strItemId = jobj.getString("itemid");
						strItemUserId = jobj.getString("itemuserid");
						strName = jobj.getString("name");
						// The full image URL is WebServices.localImageUrl followed by the relative
						// path from "image".
						strImage = WebServices.localImageUrl;
						strImage += jobj.getString("image");
						// Sets the static seller email that the file-case flow and TriggerEmail
						// read later.
						_ownerEmail = jobj.getString("owner_email");
						Log.i("USERIMAGE", "" + jobj.getString("userimage"));
						strUserImage = jobj.getString("userimage");
						strPrice = jobj.getString("price");
						strOrderDate = jobj.getString("orderdate");
						strDeliveryEstimate = jobj
								.getString("deliveryestimate");
						strShippingService = jobj.getString("shippingservice");
						strDeliveredDate = jobj.getString("delivereddate");
						strShipping = jobj.getString("shipping");
						strProcessing = jobj.getString("processing");
						strTransit = jobj.getString("transit");
						strDelivered = jobj.getString("delivered");
						strDelevery_option = jobj.getString("delevery_option");
						_refunded = jobj.getString("is_refunded");
						strTrackingurl = jobj.optString("trackingurl");
						strTrackingno = jobj.optString("trackingno");
						strMeetupconfirm = jobj.optString("meetupconfirm");
						strDistance = jobj.optString("distance");
						strItemLat = jobj.optString("latitude");
						strItemLang = jobj.optString("longitude");
						strConfirmed = jobj.optString("confirmed");
						strisShipped = jobj.getString("is_shipped");
						strTransitState = jobj.getString("transit_state");
						errorMessage = "true";

					} else {
						errorMessage = "false";
					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(final String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result.equals("true")) {
				// Tags the image container with the order id as text.
				rlImage.setTag("" + orderid);

				Log.e("image", " " + strImage);
				tvName.setText("" + strName);
				tvShippingService.setText("" + strShippingService);
				tvDeliverEstimate.setText("" + strDeliveryEstimate);
				tvPrice.setText("" + strPrice);

				// Chooses the bottom bar drawable. Meet-up orders hide rlMeetup and use the "1"
				// variants in both meetupconfirm branches. Other orders use the "2" variants and
				// show the tracking row when a tracking number exists, and the plain variants
				// otherwise. is_refunded "Y" switches to the refunded drawable and disables
				// ivRefund. For example, option "0", tracking number set and is_refunded "N" gives
				// order_status_bottam_button2.
				if (strDelevery_option != null
						&& !strDelevery_option.equals("")
						&& strDelevery_option.equals("1")) {
					rlMeetup.setVisibility(View.GONE);
					if (strMeetupconfirm.equals("Y")) {
						// setBackground exists only from API 16, so older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button1));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded1));

							}
						} else {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button1));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded1));

							}
						}
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button1));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded1));

							}
						} else {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button1));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded1));

							}
						}
					}

				} else {
					if (strTrackingno != null && !strTrackingno.equals("")) {
						llTrackingNo.setVisibility(View.VISIBLE);
						tvTrackingNo.setText(strTrackingno);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button2));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded2));

							}
						} else {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button2));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded2));

							}
						}
					} else {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackground(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded));

							}

						} else {
							if (!_refunded.equals("Y")) {
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_button));

							} else {
								ivRefund.setEnabled(false);
								llbtnMain
										.setBackgroundDrawable(getResources()
												.getDrawable(
														R.drawable.order_status_bottam_buttonrefunded));

							}
						}

					}
				}
				/**
				 * Confirm delivery visible or not
				 */
				if (!strDelivered.equalsIgnoreCase("N")
						&& !strDelivered.equalsIgnoreCase("")) {

					// Reached when delivered is neither "N" nor "", compared without regard to
					// case. Confirmed "Y" shows the button disabled with the greyed drawable; any
					// other value shows it enabled.
					if (strConfirmed.equals("Y")) {
						ivconfirm.setVisibility(View.VISIBLE);
						ivconfirm.setEnabled(false);
						ivconfirm
								.setBackgroundResource(R.drawable.confimdelivery_disable);
					} else {
						ivconfirm.setVisibility(View.VISIBLE);
						ivconfirm.setEnabled(true);
						ivconfirm
								.setBackgroundResource(R.drawable.confimdelivery);
					}

				} else {

					// When the order is not yet delivered, shipping orders (option "0") get an
					// enabled button only once is_shipped is "Y", and otherwise the layout's own
					// state is kept. Every other option gets an enabled button.
					if (strDelevery_option.equals("0")) {
						if (strisShipped.equals("Y")) {
							ivconfirm.setVisibility(View.VISIBLE);
							ivconfirm.setEnabled(true);
							ivconfirm
									.setBackgroundResource(R.drawable.confimdelivery);
						}
					} else {
						ivconfirm.setVisibility(View.VISIBLE);
						ivconfirm.setEnabled(true);
						ivconfirm
								.setBackgroundResource(R.drawable.confimdelivery);
					}

				}

				// Loads the product image with the placeholder options above; the listener
				// callbacks take no action.
				iLoader_item.displayImage(strImage, ivProductImage, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
							}
						});

				// Exactly one stage icon gets its active drawable and the other seven get inactive
				// ones. The exact, case-sensitive state strings select the stage, and
				// "AttemptFail" lights FailedAttempt. A state matching none of the eight, ""
				// included, leaves the icons and label as the layout set them.
				if (strTransitState.equals("InfoReceived")) {

					InfoReceived.setBackgroundResource(R.drawable.icon1);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("Info Received");

				} else if (strTransitState.equals("InTransit")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("In Transit");

				} else if (strTransitState.equals("OutForDelivery")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery.setBackgroundResource(R.drawable.icon3);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("Out For Delivery");

				} else if (strTransitState.equals("AttemptFail")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt.setBackgroundResource(R.drawable.icon4);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("Attempt Fail");

				} else if (strTransitState.equals("Delivered")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered.setBackgroundResource(R.drawable.icon5);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					// For the Delivered stage, the label shows the server's delivered date instead
					// of a fixed stage name.
					tvDeliverEstimateTime.setText(strDeliveredDate);

				} else if (strTransitState.equals("Exception")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception.setBackgroundResource(R.drawable.icon6);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("Exception");

				} else if (strTransitState.equals("Expired")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7);
					Pending.setBackgroundResource(R.drawable.icon8_nonactive);
					tvDeliverEstimateTime.setText("Expired");

				} else if (strTransitState.equals("Pending")) {

					InfoReceived
							.setBackgroundResource(R.drawable.icon1_nonactive);
					InTransit.setBackgroundResource(R.drawable.icon2_nonactive);
					OutForDelivery
							.setBackgroundResource(R.drawable.icon3_nonactive);
					FailedAttempt
							.setBackgroundResource(R.drawable.icon4_nonactive);
					Delivered
							.setBackgroundResource(R.drawable.icon5_nonactive);
					Exception
							.setBackgroundResource(R.drawable.icon6_nonactive);
					Expired.setBackgroundResource(R.drawable.icon7_nonactive);
					Pending.setBackgroundResource(R.drawable.icon8);
					tvDeliverEstimateTime.setText("Pending");

				}

			} else if (result.equals("network")) {
				// A server "false" and a parsing failure both end up in the final branch as "No
				// order found".
				Custom_Dialog.dialogCode(2, null,
						"Your internet connection is too slow", context);
			} else {
				Custom_Dialog.dialogCode(2, null,
						"No order found", context);
			}
		}

		@Override
		protected void onProgressUpdate(final Void... values) {
		}
	}

	/**
	 * Static, so it holds no reference to the activity, only the Context passed in. It reads the
	 * static _ownerEmail when doInBackground runs, so it uses whatever value that field holds at
	 * that moment.
	 */
	private static class TriggerEmail extends
			AsyncTask<Void, Void, Boolean> {
		JSONObject json;
		JSONObject jsonResponse;
		String success = "error";
		String _data = "";
		String _message = "";
		int dialogType = 0;
		Context context;

		/**
		 * Stores the dialog type, the message and the Context that onPostExecute uses to show the
		 * dialog.
		 */
		public TriggerEmail(int type, Intent intent, String _msg,
				Context context) {
			dialogType = type;
			_message = _msg;
			this.context = context;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(final Void... unused) {

			// Builds a GET request against WebServices.newBaseUrl. Only the email is URL-encoded;
			// every other query parameter is literal text.
			String url = WebServices.newBaseUrl + "admin/api.php?"
					+ "api_action=campaign_send"
					+ "&api_key=YOUR_API_KEY"
					+ "&email=" + encodeParam(_ownerEmail) + "&campaignid=41"
					+ "&type=html&action=send&api_output=json";

			try {

				final HttpClient client_email = new DefaultHttpClient();
				Log.v("URL DAta", url);
				final HttpGet httpGet = new HttpGet(url);
				// The inner catch silently absorbs request and JSON errors. The outer catch prints
				// anything thrown while creating the client or the request.
				try {
					final HttpResponse responseGet = client_email
							.execute(httpGet);
					final HttpEntity resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) {
						final InputStream instream = resEntityGet.getContent();
						final String result = Refrence
								.convertStreamToString(instream);
						json = new JSONObject(result);

						Log.d("re" + result, "msg");
					}
				} catch (final Exception ex) {
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Always shows _message, whether or not the email request succeeded, because
		 * doInBackground absorbs every exception and returns null.
		 */
		@Override
		protected void onPostExecute(final Boolean unused) {
			super.onPostExecute(unused);
			Custom_Dialog.dialogCode(dialogType, null, _message, context);

		}

		private static String encodeParam(String value) {
			String text = String.valueOf(value);
			try {
				return URLEncoder.encode(text, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return text;
			}
		}
	}
}
