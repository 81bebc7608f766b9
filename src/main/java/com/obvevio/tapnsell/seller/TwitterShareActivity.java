/*
 * Shows a share screen for a listing the user is selling and lets them post it as a tweet.
 * InitializeView loads the listing image and starts a background address lookup; onResume then
 * rereads the listing details from shared preferences. The tweet button downloads the share image
 * off the UI thread and saves it as a JPEG on external storage in casted_image. It then passes the
 * message and that file to Twitt_Sharing, or a launcher-icon image if no file is available. The
 * continue button picks the next screen from the Copy_Relist preference, in one case deleting an
 * item through WebServices first, and the skip button opens GoogleShareactivity.
 */
package com.obvevio.tapnsell.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tapboardsell.Twitt_Sharing;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.facebook.Session;
import com.facebook.android.Facebook;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uxcam.UXCam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google API client callbacks below have empty bodies, so those connection events have no
 * effect here; only the click listener drives this screen.
 */
@SuppressLint("NewApi")
public class TwitterShareActivity extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Tweet attachment file. It starts as a fixed attachment.jpeg path, is replaced by a
	 * timestamped file each time BitmapToFile runs, and is set to null when the image download
	 * throws IOException.
	 */
	private File casted_image;
	private Context context;
	/**
	 * All start empty so that equals checks and concatenation work before onResume and
	 * InitializeView fill them.
	 */
	private String strFlag = "", strUserId = "", strShareUrl = "",
			strShareImage = "", strItemName = "", strCopyRelist = "",
			strRemoveID = "", strAskingPrice = "", strMyLocation = "",strMsg="",strItemImage="";
	private SharedPreferences prefs;
	private Session CurrentSession;
	private ImageView ItemImage;
	private ConnectionDetector cd;
	private GPSTracker getLocation;
	Twitt_Sharing twitt;
	private ProgressDialog progressDialog, pdshare = null;
	int _shareValue = 0;
	private DisplayImageOptions options;
	Bitmap bitmapFromUrl = null;
	/**
	 * Process-wide loader instance; InitializeView calls init on it before displaying the item
	 * image.
	 */
	private ImageLoader iLoader_item = ImageLoader.getInstance();
	private ImageView ivFbBtn, ivNotNow, ivContinueBtn;
	private RelativeLayout rlHeader;
	private WebServices webservice;
	/**
	 * Set to the current instance in InitializeView, as activityContext is in onCreate.
	 */
	public static TwitterShareActivity tweetsthare;
	Session mCurrentSession;
	public static Context activityContext;
	public boolean TwitterLoginStatus = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		webservice = new WebServices();
		activityContext = this;

		context = this;
		try {
			// Tracking is wrapped so that a failure there is only logged and never stops the
			// screen from being built.
			SDK_LeanPlum.TrackLeanPlumEvent("Social_ShareNSell_Screen_is_Displayed");
		}
		catch (Exception e)
		{
			Log.i("Exception Message",""+e.getMessage());
		}
		// Must run before onResume, which reads prefs, because prefs is first assigned inside
		// InitializeView.
		InitializeView();
		GetPreferences();
	}

	public void InitializeView() {
		tweetsthare = this;
		context = this;

		// Builds a loader with a 5 second connect timeout and a 20 second read timeout (5 * 1000
		// and 20 * 1000 milliseconds).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.imageDownloader(
						new BaseImageDownloader(this, 5 * 1000, 20 * 1000))
				.build();
		iLoader_item.init(config);

		iLoader_item.init(ImageLoaderConfiguration.createDefault(context));

		// Shows a progress drawable while loading and placeholders for an empty URI or a failure,
		// and caches in memory and on disk; RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.imageload_progressbar)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);

		// Same SharImage key that onResume later reads into strShareImage, so the preview and the
		// tweet attachment come from one URL.
		strItemImage = prefs.getString("SharImage", "");
		Log.i("ShareActivity_ItemImage", "" + strItemImage);

		getLocation = new GPSTracker(this);
		cd = new ConnectionDetector(this);

		ItemImage = (ImageView) findViewById(R.id.ItemImage);

		// When the launching intent has no extras, strFlag stays empty and the sellfastercontact
		// check below is false.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			strFlag = b.getString("flag");
		} else {
			strFlag = "";
		}

		if(strFlag.equals("sellfastercontact")) {
			try {
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Share_on_Contacts_Screen_and_User_Successfully_Shares_via_email_and_it_brought_back_to_the_app");
			} catch (Exception e) {}

		}

		// Every listener callback is empty, so loading progress and failure show only through the
		// placeholder drawables set in options.
		iLoader_item.displayImage(strItemImage, ItemImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});

		// Default attachment path. The existence checks in onClick and getInteractivePostIntent
		// use it unless a download replaces or clears it.
		File rootSdDirectory = Environment.getExternalStorageDirectory();
		casted_image = new File(rootSdDirectory, "attachment.jpeg");

		// Starts an asynchronous lookup, so strMyLocation is filled after InitializeView has
		// returned.
		getMyLocation();

		// The ivFb view serves as the tweet button; its image and the header background are
		// switched to Twitter artwork below.
		ivFbBtn = (ImageView) findViewById(R.id.ivFb);
		ivNotNow = (ImageView) findViewById(R.id.ivNotNow);
		ivContinueBtn = (ImageView) findViewById(R.id.ivCnt);
		rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);

		ivFbBtn.setOnClickListener(this);
		ivContinueBtn.setOnClickListener(this);
		ivNotNow.setOnClickListener(this);

		ivFbBtn.setImageResource(R.drawable.twitter_post_btn);
 
		rlHeader.setBackgroundResource(R.drawable.sell_faster_header_imgtweet);
	}

	public void getMyLocation() {
		// The Geocoder is built on the UI thread in onPreExecute and used in doInBackground,
		// because getFromLocation blocks on I/O.
		new AsyncTask<Void, Void, Void>() {
			Geocoder geocoder;

			protected void onPreExecute() {
				super.onPreExecute();
				geocoder = new Geocoder(TwitterShareActivity.this,
						Locale.getDefault());

				// The dialog is configured but not shown in this task; the isShowing check in
				// onPostExecute guards the dismiss.
				progressDialog = new ProgressDialog(TwitterShareActivity.this);
				progressDialog.setMessage("Finding Address");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);

				getLocation = new GPSTracker(TwitterShareActivity.this);
				getLocation.getLongitude();

			}

			protected Void doInBackground(Void... params) {
				try {
					// Asks for at most one address at the tracker's current coordinates.
					List<Address> addresses = geocoder.getFromLocation(
							getLocation.getLatitude(),
							getLocation.getLongitude(), 1);

					// A null or empty result, or an IOException from the lookup, leaves
					// strMyLocation unchanged, which is empty on the first run.
					if (addresses != null && addresses.size() > 0) {
						Address address = addresses.get(0);
						// A null part becomes the text null through concatenation, which
						// replaceAll strips; for example, locality null and admin area Ontario
						// give "null Ontario", which becomes " Ontario".
						strMyLocation = address.getLocality() + " "
								+ address.getAdminArea();

						if (strMyLocation != null && !strMyLocation.equals("")) {
							strMyLocation = strMyLocation.replaceAll("null", "");
						} else {
							strMyLocation = "";
						}
					}
				} catch (IOException e) {
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}.execute();
	}

	/**
	 * Has no body; the preference reads happen in onResume.
	 */
	public void GetPreferences() {

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rereads the listing values each time the screen comes to the foreground, so values saved
		// before returning are picked up; a missing key becomes an empty string.
		strUserId = prefs.getString(Globals.USER_ID, "");
		strShareUrl = prefs.getString("SharUrl", "");
		strShareImage = prefs.getString("SharImage", "");
		strItemName = prefs.getString("item_name", "");
		strCopyRelist = prefs.getString("Copy_Relist", "");
		strRemoveID = prefs.getString("RemoveID", "");
		strAskingPrice = prefs.getString("asking_price", "");

		Log.i("onResume_strItemName", "" + strItemName);
		Log.i("onResume_strAskingPrice", "" + strAskingPrice);
		Log.i("onResume_StrShareUrl", "" + strShareUrl);
		Log.i("onResume_strShareImage", "" + strShareImage);
	}




	@Override
	public void onClick(View v) {
		// InitializeView registers this listener only on ivFb, ivCnt and ivNotNow.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

			case R.id.ivFb:

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("User_Selects_Twitter_on_Social_ShareNSell_Screen");
				} catch (Exception e)
				{}

				// Tags the recorded session with the property Shared before the post starts.
				Map<String, String> _Uxmap = new HashMap<String, String>();
				_Uxmap.put("property", "Shared");
				UXCam.addTagWithProperties("Tag", _Uxmap);
				// This fetch runs off the UI thread and saves the image to casted_image. If it fails,
				// it sets casted_image to null, which sends the post below down the launcher-icon branch.
				new AsyncTask<Void, Void, Void>() {
				protected Void doInBackground(Void... params) {
				getBitmapFromURLs(strShareImage);
				return null;
				}
				protected void onPostExecute(Void result) {
				// Connectivity is checked only after the download, so an offline device first
				// fails the fetch and then shows the toast.
				if (cd.checkConnection()) {
					twitt = new Twitt_Sharing(TwitterShareActivity.this, Globals.TWITTER_CONSUMER_KEY,
							Globals.TWITTER_CONSUMER_SECRET);
					strMsg = "I’m selling "+ strItemName + " (" + strAskingPrice + "). Help me by retweeting this.\n" + strShareUrl;
					// Fall back to the launcher icon when no attachment image is available
								if (casted_image == null || !casted_image.exists()) {
						Bitmap bmp = drawableToBitmap(getResources().getDrawable(R.drawable.ic_launcher));
						// BitmapToFile also reassigns casted_image to the icon file it writes.
						File new_image = BitmapToFile(bmp);
						twitt.shareToTwitter(strMsg, new_image);
					} else {
						twitt.shareToTwitter(strMsg, casted_image);
					}
				} else {
					Toast.makeText(getApplicationContext(),"No Network Connection Available !!!",
							Toast.LENGTH_SHORT).show();
				}
				}
				}.execute();
			break;

		case R.id.ivCnt:
			try {
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Share_on_ShareNSell_Social_Screen");
			} catch (Exception e) {}

			// Y opens the active listings at once, N deletes RemoveID on the server and then opens
			// them, M opens them only when online, and any other value, including empty, goes to
			// FinalSellActivity.
			if (strCopyRelist.equals("Y")) {
				Intent i = new Intent(this, MyListingActive_List.class);
				startActivity(i);
				finish();
			} else if (strCopyRelist.equals("N")) {
				if (cd.checkConnection()) {
					// The argument is ignored; DeleteItem reads strUserId and strRemoveID from the
					// fields set in onResume.
					new DeleteItem().execute("");
				} else {
					Toast.makeText(this, "internet_conn_failed",
							Toast.LENGTH_LONG).show();
				}
			} else if (strCopyRelist.equals("M")) {
				if (cd.checkConnection()) {
					Intent i = new Intent(this, MyListingActive_List.class);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(this, "internet_conn_failed",
							Toast.LENGTH_LONG).show();
				}
			} else {
				Intent i = new Intent(this, FinalSellActivity.class);
				startActivity(i);
				finish();
			}

			break;

		case R.id.ivNotNow:
			// Skipping Twitter hands off to the Google share screen and finishes this one, so back
			// will not return here.
			Intent i = new Intent(this,GoogleShareactivity.class);

			startActivity(i);
			finish();
			break;
		}
	}


	/**
	 * Only forwards to the superclass; no result is handled here.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The message argument is ignored and strItemName is posted as the text. The Facebook requests
	 * are synchronous network calls, so this must run off the UI thread, as RegisterUserToGCM
	 * does.
	 */
	public void postToWall(String message) {
		// created Facebook object by passing parameter facebook applicaton Id
		Facebook facebook = new Facebook(getResources().getString(R.string.FaceBookAppID));
		if (facebook.isSessionValid()) {
			Bundle parameters = new Bundle();
			parameters.putString("message", strItemName);
			parameters.putString("description", "topic share");
			try {
				// The response of this first request is discarded.
				facebook.request("me");

				String response = facebook.request("me/feed", parameters, "POST");
				Log.d("Tests", "got response: " + response);
				if (response == null || response.equals("")
						|| response.equals("false")) {
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i("Invalid ", "Session");
		}
	}

	/**
	 * Returns true when every element of subset is in superset, so an empty subset gives true; the
	 * cost of contains depends on the superset type, for example linear for a list.
	 */
	private boolean isSubsetOf(Collection<String> subset,
							   Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	/**
	 * Runs postToWall on a worker thread; doInBackground returns null, so onPostExecute receives
	 * null.
	 */
	public class RegisterUserToGCM extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Creates and shows a dialog only while the field is null; getMyLocation has normally
			// set it already, in which case nothing new is shown.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(TwitterShareActivity.this);
				progressDialog.setMessage("Please Wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... unused) {

			postToWall("");
			return null;
		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	/**
	 * Does not call super, so the back key keeps the user on this screen and only the buttons
	 * leave it.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Deletes the listing RemoveID for the current user through WebServices behind a modal dialog.
	 */
	private class DeleteItem extends AsyncTask<String, Void, String> {
		JSONObject json;
		String errorMessage;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(TwitterShareActivity.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("strUserId", "" + strUserId);
			Log.i("strRemoveID", "" + strRemoveID);
			try {
				json = webservice.DeleteItemFromExpireListFunction(strUserId,
						strRemoveID);
				if (json != null) {
					// getString throws JSONException when the key is missing, so such a reply
					// skips to the catch and errorMessage stays null. A value equal to
					// Globals.STATUS gives true and any other value gives false.
					if (json.getString(Globals.REG_SUCCESSFULLY) != null) {
						String res = json.getString(Globals.REG_SUCCESSFULLY);
						if (res.equals(Globals.STATUS)) {
							errorMessage = "true";
						} else {
							errorMessage = "false";
						}
					} else {
						errorMessage = "network";
					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// Wrapped so that a dialog error cannot stop the navigation below.
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// The result is not checked, so success, failure and network error all open the active
			// listings.
			Intent i = new Intent(TwitterShareActivity.this,
					MyListingActive_List.class);
			startActivity(i);
			finish();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, which turns into
	 * false.
	 */
	public boolean isGooglePlusInstalled() {
		boolean installed = false;
		try {
			this.getPackageManager().getApplicationInfo("com.google.android.apps.plus",
					0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private Intent getInteractivePostIntent() {

		String callToActionDeepLinkId = null;
		Uri callToActionUrl = null;
		Intent shareIntent = null;

		Log.e("file exist", " " + casted_image.exists());
		if (casted_image.exists()) {
			Uri imageUri = Uri.fromFile(casted_image);
			callToActionUrl = Uri.parse(getString(R.string.plus_example_deep_link_url)
					+ "/?view=true");
			callToActionDeepLinkId = getString(R.string.plus_example_deep_link_id)
					+ "/?view=true";

			strMsg = "I’m selling "+ strItemName + " (" + strAskingPrice + "). Help me by sharing this post.";
		}
		return shareIntent;
	}

	/**
	 * Writes the bitmap as a JPEG at quality 50 to external storage, names it attachment followed
	 * by a yyyyMMdd_HHmmss timestamp, and sets casted_image to it so the tweet uses this file.
	 */
	public File BitmapToFile(Bitmap bitmapImage) {
		try {
			File rootSdDirectory = Environment.getExternalStorageDirectory();
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			casted_image = new File(rootSdDirectory, "attachment" + timeStamp
					+ ".jpeg");
			// Two calls within the same second produce the same name, so any old file is removed
			// before an empty one is created.
			if (casted_image.exists()) {
				casted_image.delete();
			}
			casted_image.createNewFile();

			FileOutputStream fos = new FileOutputStream(casted_image);
			// A null bitmap leaves an empty file in place.
			if (bitmapImage != null) {
				bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
			}
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			System.out.print(e);
		}
		return casted_image;
	}

	public Bitmap getBitmapFromURLs(String img_url) {
		// Detects all violations on the calling thread, here the worker thread, but only logs
		// them.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		try {
			// A malformed URL throws MalformedURLException, which is an IOException, so it reaches
			// the same catch as a network failure.
			URL url = new URL(img_url);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmapFromUrl = BitmapFactory.decodeStream(input);
			// If the stream does not decode to an image, decodeStream returns null, no file is
			// written, and casted_image keeps its earlier value.
			if (bitmapFromUrl != null)
				BitmapToFile(bitmapFromUrl);
			return bitmapFromUrl;

		} catch (IOException e) {
			Log.e("catch", "catch");

			e.printStackTrace();
			casted_image = null;
			return bitmapFromUrl;
		}
	}

	/**
	 * A BitmapDrawable's own bitmap is reused; any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size, which must be positive for createBitmap to accept it.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	/**
	 * Does the same hand-off as the ivNotNow button: opens GoogleShareactivity and finishes this
	 * screen.
	 */
	public void shareGoogle() {

		Log.v("in", "in");
		Intent i = new Intent(this, GoogleShareactivity.class);

		startActivity(i);
		finish();
	}
}
