/*
 * Shows a paged feed of items for sale with actions on each row: like, chat, offer, buy by
 * reserving, flag, open details, view the seller, and share to Facebook, Twitter or Google+.
 * onCreate reads the listing kind through InitializeView. It then either shows search results
 * passed in the extras or starts GetListData, whose rows LandListAdapter1 draws from mList.
 * Actions that need a user open Login_Dialog_Activity with a request code, and onActivityResult
 * resumes them from fields such as PosForFav and newposcheck. Fields like strUserId, mList, start
 * and strType are shared by the activity, its tasks and the adapter.
 */
package com.obvevio.tapnsell.shop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.SignInActivity;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.seller.SellItemFasterContact;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.tapboardsell.Twitt_Sharing;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uxcam.UXCam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Google API client callbacks so a Google+ share can go on once mPlusClient
 * connects. The activity is also the click listener for the header, search and sort buttons wired
 * in InitializeView.
 */
public class ListActivity extends Activity implements OnClickListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Client for the list, search, like and reserve calls, and the base URL for the flag call.
	 * InitializeView creates it, and FavService.onPreExecute replaces it with a new instance.
	 */
	public WebServices webservice;
	/**
	 * Rows drawn by LandListAdapter1; positions taken from view tags index into it. Only UI-thread
	 * code changes it: GetListData and SearchBackTask collect rows in the background and copy them
	 * in here in onPostExecute.
	 */
	public ArrayList<ItemGetterStters> mList = new ArrayList<ItemGetterStters>();
	/**
	 * Shared Universal Image Loader instance. It is initialised in onCreate before any row asks it
	 * for an image, and options holds the placeholders and caching used for item pictures.
	 */
	private ImageLoader iLoader_item = ImageLoader.getInstance();
	private DisplayImageOptions options;
	public Animation RightSwipe;
	/**
	 * Preferences under Globals.APP_PREF. They hold the user id, stored coordinates, the friends
	 * banner flag and the item details that the detail, chat and reserve screens read back.
	 */
	private SharedPreferences pref;
	private Editor editor;
	private ImageView imgDistance, imgPrice, imgPopular, back;
	private ImageView  ivSearchbtn, ivSearchloc;
	private ListView listView;
	private EditText evSearch ;
	private String INTERNETMSG = "No internet connection!";
	private ProgressDialog progressDialog;
	private ConnectionDetector cd;
	private Context context;
	/**
	 * Coordinates taken once from GPSTracker in onCreate, as text. They are sent with every
	 * listing and search request and are not refreshed while the screen lives.
	 */
	public String latitude;
	public String longitude;
	public String strItemPosition;
	private LinearLayout mTabbar;
	/**
	 * Replaced by a new instance on each successful load or search. Kept in a field so FavService
	 * can repaint the rows after a like; it is null until the first list is shown.
	 */
	private LandListAdapter1 adapter;
	private WebServices userFunction;
	private TextView header;
	private Bitmap bitmapFromUrl;
	public String strAddress_Reg;
	private ItemDetailsGetterSetter setter;
	/**
	 * Row whose like state FavService writes on success. The like button sets it, and the login
	 * results for requests 15 and 20 restore it. FavService reads it only when its reply arrives.
	 */
	public int PosForFav;
	/**
	 * Shown by LockItemBackTask when a reservation does not succeed and strProductReserve still
	 * holds the "Y" its caller set.
	 */
	private static final String MSG = "Sorry Item reserved by other user.\nAdd to favorites and try again later.";
	/**
	 * Search mode sent to SearchFunction as text: 1 from the search button and 2 from the location
	 * search.
	 */
	int _typ = 0;
	/**
	 * Result of the Play services availability check. InitializeView runs the check and onCreate
	 * runs it again; anything other than SUCCESS shows the platform's error dialog.
	 */
	public int resultCode;
	/**
	 * Request codes shared with onActivityResult. REQUEST_CODE_SIGN_IN also receives the result of
	 * the Play services error dialog and of the Google+ connection resolution.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
	/**
	 * Bundle key under which mSharing is saved in onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_SHARING = "state_sharing";
	private GoogleApiClient mPlusClient;
	/**
	 * True while a Google+ share waits for mPlusClient to connect. Only then does
	 * onConnectionFailed try to resolve the failure, and the interactive post result clears it.
	 */
	private boolean mSharing;
	int pos = 0;

	int intStartNewListing;
	/**
	 * strProduct_type is the listing kind from the launch extras. strUserId is the signed-in id
	 * from preferences; every action that needs a user treats both an empty id and "0" as signed
	 * out.
	 */
	public String strProduct_type = "", strUserId = "0";
	/**
	 * Type code sent with the listing request: "D" for distance, "P" for price, "PO" for popular,
	 * "F" for the friends feed, or empty.
	 */
	public String strType="";
	/**
	 * strItemName, strItemImage and strItemShortUrl describe the item for a like or a share.
	 * strFladId is the item that AddFlag reports and is set only by the flag confirmation dialog.
	 */
	public String strItemName = "", strItemShortUrl = "", strItemImage = "",strCategoryId = "", strFladId = "";
	/**
	 * strShopBack holds the shop_back extra and is never null after InitializeView. The value
	 * "Home" makes back open HomeActivity. It is also passed on to the chat and request screens.
	 */
	public String strReserve = "Y", strAddress_block = "",strShopBack="",
			strProductDetailBack = "",reserved_by_id="";

	/**
	 * Row whose Buy tap was interrupted by login with request 14. onActivityResult reserves that
	 * row once login returns.
	 */
	int newposcheck= 0;
	RelativeLayout rlSearch,friendtext,friendsbottom;
	FrameLayout friendframe;

	LinearLayout findfriendbutton;
	ImageView cancelfriend,addfriend;

	String strLatitude, strLongitude, strName;
	Intent myintent;

	/**
	 * Set to "Y" by each caller before LockItemBackTask runs. The task clears it only when the
	 * reservation succeeds, and onPostExecute uses it to tell the two outcomes apart.
	 */
	public String strProductReserve="";
	public String strAddressReg="";

	private boolean noGoogle=false;

	private boolean StatusofGooglePlus=false;

	private String SIGNIN_ERRORMSG="Unable to sign the user in. Please try again later..";

	/**
	 * Row offset sent with GetListData. At 0 the reply replaces the list; each scroll to the end
	 * while the server reports more rows raises it by 50, and the next page is appended.
	 */
	public  int start =0;

	/**
	 * Null until ShareWithFb runs. onStart, onStop, onSaveInstanceState and onActivityResult touch
	 * the Facebook session only after that.
	 */
	private Session mCurrentSession;
	/**
	 * Facebook lifecycle helper. It must see onCreate, onActivityResult and onDestroy so that its
	 * dialogs and sessions follow this activity.
	 */
	private UiLifecycleHelper uiHelper;
	public String strUserName="";
	/**
	 * Registered with the active Facebook session in onStart and removed in onStop, once a share
	 * has created a session.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	/**
	 * Permission that publishStory checks for, and requests when missing, before it posts to the
	 * user's feed.
	 */
	private static final List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * url receives the converted link from UrlconversionBackTask. link_url, fb_itemname and
	 * fb_image describe the item being shared and are read by the Facebook, Twitter and Google+
	 * paths.
	 */
	public String url="",link_url="",fb_itemname="",fb_image="" ;
	/**
	 * Row taken from the view tag when the share, flag, user name or user picture is tapped.
	 */
	private int tappedRow = 0;
	/**
	 * Ids of every row in list order. It is rebuilt just before chat opens so ChatActivity gets
	 * the same items as this list.
	 */
	private ArrayList<String> IdArrList = new ArrayList<String>();
	private ImageView ivMenu;
	public String shareImagePath="";
	/**
	 * Image file last written for sharing. getInteractivePostIntent attaches it, and the Google+
	 * button deletes the old file before downloading a new one.
	 */
	private File casted_image = null;
	private final String LABEL_VIEW_ITEM = "VIEW_ITEM";

	boolean UserIdStatus=false;

	/**
	 * Sets up the screen in a fixed order. InitializeView must run first: it assigns context and
	 * reads strProduct_type, strCategoryId and strShopBack from the extras, which the steps below
	 * test and store.
	 */
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itemlisting);
		InitializeView();
		userFunction = new WebServices();
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = pref.edit();
		// Stores the shop_back value that InitializeView read, so the chat and request screens can
		// read it back from preferences.
		editor.putString(Globals.SHOPBACK, strShopBack);
		editor.commit();
		rlSearch.setVisibility(View.VISIBLE);
		mTabbar.setVisibility(View.GONE);
		strUserId = pref.getString(Globals.USER_ID, "");
		cd = new ConnectionDetector(this);

		// Once the banner's close button has saved "no" under showFriends, the banner stays hidden
		// on every later visit.
		if (pref.getString("showFriends","").equals("no") ) {
			friendframe.setVisibility(View.GONE);
		}else{
			friendframe.setVisibility(View.VISIBLE);
		}


		GPSTracker getLocation;
		getLocation = new GPSTracker(this);

		// Built before the first session call so the Facebook status callback is attached from the
		// start; the helper then gets each onActivityResult and onDestroy.
		uiHelper = new UiLifecycleHelper(this, statuscallback);
		uiHelper.onCreate(savedInstanceState);

		// Concatenating with "" turns the coordinates into strings, for example 51.5 becomes
		// "51.5", which is the form the request methods take.
		latitude = getLocation.getLatitude() + "";
		longitude = getLocation.getLongitude() + "";
		// Default loader configuration. The display options show list_item_image_frame while a
		// picture loads and no_image for an empty or failed URL, and cache pictures in memory and
		// on disk.
		iLoader_item.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Client for Google+ sharing. It connects only when googleSharCode or handleResult asks,
		// and the activity receives its connection callbacks.
		mPlusClient = new GoogleApiClient.Builder(this, this, this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();
		// Get save state for sharing from Google Plus
		mSharing = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_SHARING, false);
		resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		final Bundle bundle = getIntent().getExtras();
		// When Play services are missing, the error dialog uses REQUEST_CODE_SIGN_IN, so its
		// outcome reaches handleResult through onActivityResult.
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_SIGN_IN).show();
		}

		// Each listing kind picks the server type code and the highlighted sort bar. Popular and
		// Category leave strType as it is, which is empty on a fresh start; setBackground needs
		// Jelly Bean, so older versions use setBackgroundDrawable.
		if (strProduct_type.equals("Nearby")) {
			strType = "D";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_distance));
			} else {
				mTabbar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.list_item_short_bar_distance));
			}
		} else if (strProduct_type.equals("Listings")) {
			strType = "";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_normal));
			} else {
				mTabbar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.list_item_short_bar_normal));
			}
		} else if (strProduct_type.equals("Popular")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_popular));
			} else {
				mTabbar.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.list_item_short_bar_popular));
			}
		} else if (strProduct_type.equals("Category")) {

		} else {

			// Any kind not matched above is either the friends feed, with type "F", or falls back
			// to price order with type "P".
			if (strProduct_type.equals("friends")) {
	
				// The invite text and bottom bar appear only when the stored friend count is
				// missing or "0"; any other count hides both.
				if (pref.getString("friend_count","").equals("") || pref.getString("friend_count","").equals("0")) {
					friendtext.setVisibility(View.VISIBLE);
	
					friendsbottom.setVisibility(View.VISIBLE);
				}else{
					friendtext.setVisibility(View.GONE);
	
					friendsbottom.setVisibility(View.GONE);
				}
				strType = "F";

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mTabbar.setBackground(getResources().getDrawable(
							R.drawable.list_item_short_bar_price));
				} else {
					mTabbar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_item_short_bar_price));
				}

			}else{

				strType = "P";

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					mTabbar.setBackground(getResources().getDrawable(
							R.drawable.list_item_short_bar_price));
				} else {
					mTabbar.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.list_item_short_bar_price));
				}
			}

		}

		// Search results arrive ready in the SearchData extra and are shown without a request. The
		// search bar and sort bar are hidden for this kind.
		if (strProduct_type.equals("Search")) {
			Log.i("Inside", "strProduct_type equals search");
			header.setText("Browse Listing");
			mList = (ArrayList<ItemGetterStters>) bundle
					.getSerializable("SearchData");
			rlSearch.setVisibility(View.GONE);
			mTabbar.setVisibility(View.GONE);
			// An empty result shows a dialog and sets no adapter, so the list stays blank.
			if (mList.size() == 0) {
				Custom_Dialog.dialogCode(2, null, "No items found", context);
			} else {
				Log.i("mList", mList + "");
				Log.i("strUserId", strUserId + "");
				adapter = new LandListAdapter1(this);
				listView.setAdapter(adapter);
			}
		} else{
			Log.e("m in", "yes");
			// Every kind other than Search loads its first page from the server, with start still
			// at 0, when a connection is available.
			if (cd.checkConnection()) {
				new GetListData().execute("");
			} else
				Toast.makeText(this, INTERNETMSG, Toast.LENGTH_LONG).show();
		}
		// The analytics call is wrapped so an exception from the tracking library cannot stop the
		// screen from opening.
		try{	SDK_LeanPlum.TrackLeanPlumEvent("Viewed_Add_friends_Banner");}catch(Exception e){}

	}

	/**
	 * Back leaves the screen the same way as the header back arrow. When the task's top activity
	 * is HomeActivity the screen finishes, and when it was opened with shop_back "Home" it also
	 * starts HomeActivity. Returning false keeps the key from the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningTaskInfo> tasks = activityManager
						.getRunningTasks(1);
				for (int ii = 0; ii < tasks.size(); ii++) {
					final ComponentName component = tasks.get(0).topActivity;
					Log.e("class  :" + component.getClassName(), "package  :"
							+ component.getPackageName());
					if (component.getClassName().equals(
							"com.obvevio.tapnsell.HomeActivity")) {
						finish();
						break;
					}
				}
				if (strShopBack.equals("Home")) {
					startActivity(new Intent(context, HomeActivity.class));
					finish();
				} else
					finish();
				return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Plays slide_left on the tapped view as feedback. The loaded animation is kept in RightSwipe.
	 */
	private void buttonAnimation(View v) {
		RightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		v.startAnimation(RightSwipe);
	}

	/**
	 * Looks up the views, wires the clicks and reads the launch extras. It runs before onCreate
	 * opens the preferences, so pref may be used only inside the listeners set here, which run
	 * later.
	 */
	public void InitializeView() {
		resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_SIGN_IN).show();
		}

		context = this;
		imgPrice = (ImageView) findViewById(R.id.ivPrice);
		imgDistance = (ImageView) findViewById(R.id.ivDistance);
		imgPopular = (ImageView) findViewById(R.id.ivPopular);
		listView = (ListView) findViewById(R.id.lvt_Product);
		mTabbar = (LinearLayout) findViewById(R.id.llShort);
		back = (ImageView) findViewById(R.id.ivBack);
		header = (TextView) findViewById(R.id.tvHeader);
		ivSearchbtn = (ImageView) findViewById(R.id.ivSearchbtn);
		ivSearchloc = (ImageView) findViewById(R.id.search_location);
		rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
		evSearch  = (EditText) findViewById(R.id.evSearch);

		friendtext  = (RelativeLayout) findViewById(R.id.friendtext);
		friendsbottom  = (RelativeLayout) findViewById(R.id.friendsbottom);
		findfriendbutton = (LinearLayout) findViewById(R.id.findfriendbutton);
		cancelfriend = (ImageView) findViewById(R.id.cancelfriend);
		addfriend = (ImageView) findViewById(R.id.addfriend);
		friendframe = (FrameLayout) findViewById(R.id.friendframe);

		webservice = new WebServices();
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		ivMenu.setVisibility(View.VISIBLE);

		back.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		ivSearchbtn.setOnClickListener(this);
		ivSearchloc.setOnClickListener(this);
		imgDistance.setOnClickListener(this);
		imgPopular.setOnClickListener(this);
		imgPrice.setOnClickListener(this);
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// ListingType names the kind. Without that key the kind is read from the Listings key
			// instead, which gives null when that key is also absent.
			if (bundle.containsKey("ListingType")) {
				strProduct_type = bundle.getString("ListingType");
				Log.v("strProduct_type", "strProduct_type" + strProduct_type);
			}
			else{
				strProduct_type =bundle.getString("Listings");
				Log.v("strProduct_type11", "strProduct_type11" + strProduct_type);
			}
			strCategoryId = bundle.getString("categoryid");
			strProductDetailBack = bundle.getString("ProductDetail_back");
			strShopBack=bundle.getString("shop_back");
			Log.d("Shop_Back\t:"+strShopBack, "ListingType\t:"+strShopBack);
			// shop_back is optional; an absent value becomes "" so the back handling can call
			// equals on it.
			if(strShopBack==null){
				strShopBack="";
			}
		}
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		// A launch through a URI, with any scheme, always shows the general listings whatever the
		// extras said.
		if (scheme != null) {
			strProduct_type = "Listings";

		}
		header.setText(strProduct_type);
		// Opens the contact screen for finding friends, with flags that mark the user as new and
		// allow going back.
		findfriendbutton.setOnClickListener(new OnClickListener() {


			public void onClick(View v) {

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Tapped_Find_And_Add_Friends_Button");
				} catch (Exception e) {}

				Intent iMenuBtn = new Intent(ListActivity.this,
						SellItemFasterContact.class);
				iMenuBtn.putExtra("usernew", "yes");
				iMenuBtn.putExtra("back", "yes");
				startActivity(iMenuBtn);



			}
		});
		// Closing the banner hides it now and saves showFriends "no", which onCreate reads to keep
		// it hidden on later visits.
		cancelfriend.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				friendframe.setVisibility(View.GONE);

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Closed_Add_Friends_Banner");
				} catch (Exception e) {}

				editor = pref.edit();

				editor.putString("showFriends","no");
				editor.commit();
			}
		});
		// Without a user, the login dialog opens with request 19, and onActivityResult opens the
		// contact screen after a successful login. With a user, the contact screen opens directly.
		addfriend.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Clicked_Add_Friends_Banner");
				} catch (Exception e) {}

				if (strUserId.length() == 0 ||  strUserId.equals("0")) {
					if (cd.checkConnection()) {



						final Intent intent = new Intent(ListActivity.this,Login_Dialog_Activity.class);
						intent.putExtra("title", " Add friends");
						startActivityForResult(intent,19);

					} else {
						Custom_Dialog.dialogCode(2, null, INTERNETMSG, ListActivity.this);
					}

				}else{

					Intent iMenuBtn = new Intent(ListActivity.this,
							SellItemFasterContact.class);
					iMenuBtn.putExtra("usernew", "yes");
					iMenuBtn.putExtra("back", "yes");
					startActivity(iMenuBtn);

				}


			}
		});

		// The bottom bar shown for an empty friends feed also opens the contact screen.
		friendsbottom.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent iMenuBtn = new Intent(ListActivity.this,
						SellItemFasterContact.class);
				iMenuBtn.putExtra("usernew", "yes");
				iMenuBtn.putExtra("back", "yes");
				startActivity(iMenuBtn);
			}
		});



	}

	/**
	 * Rereads the user id because login can finish in another screen while this one is paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		strUserId = pref.getString(Globals.USER_ID, "");
		Log.i("Onresume", strUserId + "");
	}

	/**
	 * Every result goes to the Facebook helper first. The user id is then reread, and each request
	 * code resumes the action that asked for login.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback() {
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
										Exception error, Bundle data) {
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data) {
						Log.i("Activity", "Success!");
					}
				});
		// Rereading the id here lets a login from any dialog, including request 22 from share and
		// flag, count for the next tap even when no branch below handles its code.
		strUserId = pref.getString(Globals.USER_ID, "");
		// The active Facebook session gets the result only after ShareWithFb has created one.
		if (mCurrentSession != null) {
			Session.getActiveSession().onActivityResult(this, requestCode,
					resultCode, data);

		}

		// Request 15 returns from the login dialog opened by the favorite button, which sends the
		// tapped row back in "values". The like is then replayed for that row; an empty list has none.
		if (requestCode == 15 && resultCode == RESULT_OK && null != data && !mList.isEmpty()) {
			Log.e("mylist", mList + "");
			String hasLike = "";
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				if (bundle.containsKey("values")) {
					try {
						setter = bundle.getParcelable("values");
						strItemImage = setter.strItemImage;
						strItemName = setter.strItemName;
						strItemShortUrl = setter.strItemShortUrl;
						PosForFav = setter.PosForFav;
						hasLike = setter.strItemHasLike;

					} catch (Exception localException) {
					}

				}
			}
			// The row's current like state wins over the one carried through the login dialog.
			// Example: row 3 has has_like "Y", so FavService sends "N" and the like is removed;
			// any other value sends "Y".
			try {
				Log.e("pos", PosForFav + "");
				hasLike = mList.get(PosForFav).getHas_like();
			} catch (Exception s) {
			}

			if (hasLike.equals("Y")) {
				Log.e("haslike", hasLike + "");
				new FavService("N",mList.get(PosForFav).getItemid(), strItemImage).execute();
			} else{
				new FavService("Y",mList.get(PosForFav).getItemid(),strItemImage).execute();
			}

		}

		// Request 17 comes from the offer button or the offer notification dialog. The item
		// details sent into the login dialog are handed on to MakeOffer.
		if (resultCode == RESULT_OK && requestCode == 17) {
			Log.e("makeoffer", "yes");
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				ItemDetailsGetterSetter setter = bundle.getParcelable("values");
				Intent intent = new Intent(this, MakeOffer.class);
				intent.putExtra("values", setter);
				startActivity(intent);
			}
		}
		
		// Request 19 comes from the add-friends banner; after login the contact screen opens.
		if (resultCode == RESULT_OK && requestCode == 19) {

			Intent iMenuBtn = new Intent(ListActivity.this,
					SellItemFasterContact.class);
			iMenuBtn.putExtra("usernew", "yes");
			iMenuBtn.putExtra("back", "yes");
			startActivity(iMenuBtn);
		}

		// Request 20 comes from chat. Only PosForFav is restored from the returned details; the
		// chat screen is not opened from here.
		if (resultCode == RESULT_OK && requestCode == 20) {
			Log.e("chat", "yes");
			Bundle bundle = data.getExtras();
			if (bundle != null && bundle.containsKey("values")) {
				setter = bundle.getParcelable("values");
				PosForFav = setter.PosForFav;	
			}

			pref.getString(Globals.REG_FNAME, "");
		}

		// Request 14 comes from Buy without a user. The reservation runs for the row saved in
		// newposcheck, with strProductReserve set first as for a direct Buy.
		if (resultCode == RESULT_OK && requestCode == 14) {

			strProductReserve = "Y";
			new LockItemBackTask(mList.get(newposcheck).getItemid(), mList.get(newposcheck).getUserid(), mList
					.get(newposcheck).getDistance(), ""+newposcheck, mList.get(newposcheck)
					.getPrice(), mList.get(newposcheck) ).execute("");
		}

		Log.i("ListActivity_Inside", "OnActivityForResult");
		// The Play services error dialogs in onCreate and InitializeView use REQUEST_CODE_SIGN_IN,
		// so their result also goes through handleResult.
		switch (requestCode) {
			case REQUEST_CODE_SIGN_IN:
			case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
				handleResult(resultCode);
				break;

			// The Google+ post screen has closed, so the share is no longer pending whatever its
			// result.
			case REQUEST_CODE_INTERACTIVE_POST:
				mSharing = false;

				if (resultCode != RESULT_OK) {
					Log.e("g+", "Failed to create interactive post");
				}
				break;
		}
	}

	/**
	 * Handles the activity-level buttons. Row buttons have their own listeners in
	 * LandListAdapter1.
	 */
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivBack: {
				final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				final List<ActivityManager.RunningTaskInfo> tasks = activityManager
						.getRunningTasks(1);
				for (int ii = 0; ii < tasks.size(); ii++) {
					final ComponentName component = tasks.get(0).topActivity;
					Log.e("class  :" + component.getClassName(), "package  :"
							+ component.getPackageName());
					if (component.getClassName().equals(
							"com.obvevio.tapnsell.HomeActivity")) {
						finish();
						break;
					}
				}
				if (strShopBack.equals("Home")) {
					startActivity(new Intent(context, HomeActivity.class));
					finish();
				} else
					finish();
			}
			break;
			// The menu needs a user. Without one, the login dialog opens with request 15; with
			// one, TapBoardActivity opens and this screen finishes.
			case R.id.ivMenu:
				buttonAnimation(ivMenu);
				if (strUserId.length() == 0 || strUserId.equals("0")) {
					Intent i = new Intent(context, Login_Dialog_Activity.class);
					i.putExtra("title", " Tapboard");
					startActivityForResult(i, 15);
				} else {
					Intent i = new Intent(this, TapBoardActivity.class);
					startActivity(i);
					finish();
				}
				break;

			// Searches by name in mode 1. The field is cleared once the task starts, so a second
			// tap with nothing typed asks for text instead of searching again.
			case R.id.ivSearchbtn: {
				try{	SDK_LeanPlum.TrackLeanPlumEvent("Enters_Search_Item_and_Taps_Go");}catch(Exception e){}
				if (cd.checkConnection()) {
					_typ = 1;
					buttonAnimation(ivSearchbtn);
					strName = evSearch.getText().toString().trim();
					// The stored coordinates become "0" only when both are missing; when just one
					// is missing it stays empty.
					strLatitude = pref.getString("lat", "");
					strLongitude = pref.getString("long", "");

					if (strLatitude.length() == 0
							&& strLongitude.length() == 0) {
						strLatitude = "0";
						strLongitude = "0";
					}
					if (strName.length() == 0) {
						Custom_Dialog.dialogCode(2, null,
								"Please enter text to search.", this);
					} else {
						if (cd.checkConnection()) {
							evSearch.setText("");
							SearchBackTask task = new SearchBackTask();
							// From Honeycomb on, plain execute runs tasks one after another on a
							// single thread, so the thread pool lets the search start even while
							// another task is still running.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								task.execute();
							}
						} else {
							Custom_Dialog.dialogCode(2, null,
									"Internet connection is not available!",
									this);
						}
					}
				} else {
					Custom_Dialog
							.dialogCode(2, null,
									"Internet connection is not available!",
									this);
				}
			}
			break;
			// Location search uses mode 2 and animates the search button. Unlike the plain search
			// it also requires a user, as checked below.
			case R.id.search_location:
				if (cd.checkConnection()) {
					_typ = 2;
					buttonAnimation(ivSearchbtn);
					strName = evSearch.getText().toString().trim();
					strLatitude = pref.getString("lat", "");
					strLongitude = pref.getString("long", "");

					if (strLatitude.length() == 0
							&& strLongitude.length() == 0) {
						strLatitude = "0";
						strLongitude = "0";
					}
					if (strName.length() == 0) {
						Custom_Dialog.dialogCode(2, null,
								"Please enter text to search.", this);
					} else {
						// Location search also requires a user id; an empty or "0" one shows a login
						// prompt instead.
						if (strUserId.length() == 0 || strUserId.equals("0")) {

							Intent i = new Intent(this, SignInActivity.class);
							Custom_Dialog.dialogCode(3, i,"Please Login again.", this);
							UserIdStatus = true;
						} else {
							if (cd.checkConnection()) {
								evSearch.setText("");
								SearchBackTask task = new SearchBackTask();
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} else {
									task.execute();
								}
							} else {
								Custom_Dialog
										.dialogCode(
												2,
												null,
												"Internet connection is not available!",
												this);
							}
						}

					}
				} else {
					Custom_Dialog
							.dialogCode(2, null,
									"Internet connection is not available!",
									this);
				}
				break;

			// Each sort button resets start to 0, so the first page of the new order replaces the
			// list, and sets strType to "P", "D" or "PO". strProduct_type is set to "Short" and
			// cleared again straight after the task is started.
			case R.id.ivPrice:
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_price));
				start=0;
				strProduct_type = "Short";
				strType = "P";

				Log.e("", "price");
				if (cd.checkConnection()) {
					new GetListData().execute("");
				} else
					Toast.makeText(this, INTERNETMSG, Toast.LENGTH_LONG).show();
				strProduct_type = "";
				break;
			case R.id.ivDistance:
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_distance));
				start=0;
				Log.e("", "distance");
				strProduct_type = "Short";
				strType = "D";
				if (cd.checkConnection()) {
					new GetListData().execute("");
				} else
					Toast.makeText(this, INTERNETMSG, Toast.LENGTH_LONG).show();
				strProduct_type = "";
				break;
			case R.id.ivPopular:
				mTabbar.setBackground(getResources().getDrawable(
						R.drawable.list_item_short_bar_popular));
				start=0;
				Log.e("", "popular");
				strProduct_type = "Short";
				strType = "PO";
				if (cd.checkConnection()) {
					new GetListData().execute("");
				} else
					Toast.makeText(this, INTERNETMSG, Toast.LENGTH_LONG).show();
				strProduct_type = "";
				break;
		}
	}

	/**
	 * Sends a like ("Y") or unlike ("N") for one item. On success it writes the server's like
	 * count and the sent state into the row at PosForFav, which is read when the reply arrives, so
	 * it must still point at the tapped row then.
	 */
	public class FavService extends AsyncTask<String, Void, String> {

		private String errorMessage, message;
		private String is_like = "", itemId, image;
		ProgressDialog progressDialog;
		String no_of_likes = "";
		private String name ,url;

		/**
		 * url is the item image; the task only logs it.
		 */
		public FavService(String is_like, String itemId, String url) {
			this.is_like = is_like;
			this.itemId = itemId;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			Log.i("preExecute", mList.size() + "");
			progressDialog = ProgressDialog.show(ListActivity.this, "",
					"Loading, please wait...", true);
			webservice = new WebServices();
		}

		@Override
		protected String doInBackground(String... params) {
			// Success means the REG_SUCCESSFULLY value equals Globals.STATUS. A null reply gives
			// "network", and any other value keeps the server's message for the dialog.
			JSONObject json = webservice.FavFunction(itemId, strUserId, is_like);
			try {
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					Log.i("LandLitAdapterjson", json + "");
					Log.i("LandLitAdapterjson", json.length() + "");

					if (res.equals(Globals.STATUS)) {
						no_of_likes = json.getString("no_of_likes");
						errorMessage = "true";
					} else {
						message = json.optString("message");
						errorMessage = "false";
					}
				} else {
					message = "Server error";
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}

			return errorMessage;
		}

		/**
		 * notifyDataSetChanged makes the adapter redraw the heart and the count from the row just
		 * changed.
		 */
		@Override
		protected void onPostExecute(String result) {

			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Log.e("result", result + "");
			if (result.equals("true")) {
				Log.e("list size   :"+mList.size(), PosForFav+"");
				mList.get(PosForFav).setNo_of_likes(no_of_likes);
				mList.get(PosForFav).setHas_like(is_like);
				adapter.notifyDataSetChanged();
				Log.e("url", url + "");

			} else if (result.equals("network")) {
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ListActivity.this);
			} else {
				Custom_Dialog.dialogCode(2, null, message, ListActivity.this);
			}
		}
	}

	/**
	 * Loads one page of listings for strUserId, the GPS coordinates, start, strType and
	 * strCategoryId, and replaces or extends mList with it. On success it installs a new adapter
	 * and a scroll listener that asks for the next page.
	 */
	public class GetListData extends AsyncTask<String, Void, String> {
		private String error;
		private ProgressDialog progressDialog;
		/**
		 * Server flag for the last page. "N" means more rows exist; a missing flag reads as "" and
		 * is treated as the last page.
		 */
		private String is_last = "";
		/**
		 * Number of rows shown before this page was added, used to scroll to the first new row.
		 */
		private int count = 0;
		// Filled off the UI thread and put in mList on it, so the shown list never changes under its adapter.
		private final ArrayList<ItemGetterStters> rows = new ArrayList<ItemGetterStters>();

		@Override
		protected void onPreExecute() {
			// Any exception from creating or showing the dialog is ignored, and onPostExecute
			// guards its dismiss the same way.
			try {
				progressDialog = new ProgressDialog(ListActivity.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCancelable(false);
				progressDialog.show();

			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// A signed-out request sends "0" as the user id, since the preference default here is
			// "0" rather than "".
			strUserId = pref.getString(Globals.USER_ID, "0");
			Log.i("strUserId", strUserId + "");
			Log.i("latitude", latitude + "");
			Log.i("latitude", longitude + "");
			Log.i("start", start + "");
			Log.i("strType", "strType " + strProduct_type);
			Log.i("strCategoryId", "strCategoryId " + strCategoryId);

			JSONObject json = webservice.NearbyitemsFunction(strUserId,
					latitude, longitude, start + "", strType, strCategoryId);
			try {
				if (json != null && json.getString("successfull") != null) {

					String res = json.getString("successfull");
					// optString gives "" when is_last is absent, so only an explicit "N" lets the
					// scroll listener ask for more.
					is_last = json.optString("is_last");
					if (res.equals("true")) {
						JSONArray Item = json.getJSONArray("Item");
						Log.i("ItemArrayLength", Item.length() + "");
						// Every key is read with getString. A missing key throws JSONException,
						// which stops parsing and counts the reply as failed.
						for (int i = 0; i < Item.length(); i++) {
							JSONObject c = Item.getJSONObject(i);

							String itemid = c.getString("itemid");
							String productstruserid = c.getString("userid");
							String name = c.getString("name");
							String price = c.getString("price");
							String distance = c.getString("distance");
							// The server sends image paths relative to localImageUrl, which is put
							// in front to form the full address.
							String image = webservice.localImageUrl + c.getString("image");
							Log.e(name+"",image+"");
							String reserved = c.getString("reserved");
							String sold = c.getString("sold");
							String has_like = c.getString("has_like");
							String no_of_likes = c.getString("no_of_likes");
							String short_url = c.getString("url");
							String user_image = c.getString("user_image");
							String strUserName = c.getString("first_name");
							reserved_by_id  = c.getString("reserved_by_id");
							rows.add(new ItemGetterStters(itemid,productstruserid, name, price, distance,
									image, has_like, no_of_likes, "",reserved, short_url, user_image, strUserName, reserved_by_id,sold));
						}
						error = "true";
					} else {
						error = "false";
					}
				} else {
					error = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				error = "false";
			}
			return error;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// A first page (start 0) replaces the list, so a failed or empty reply leaves it empty;
			// a further page is added after the rows shown.
			if (start == 0) mList.clear();
			count = mList.size();
			mList.addAll(rows);
			if (adapter != null) adapter.notifyDataSetChanged();

			// A new adapter is built on each load. count is the number of rows before this page, so
			// a further page is shown from its first row and a first page from the top.
			if (result.equals("true")) {
				adapter = new LandListAdapter1(ListActivity.this);
				listView.setAdapter(adapter);
				listView.setSelectionFromTop(count, 0);
				// The next page is asked for only when scrolling stops with the last row visible
				// and this task's dialog is no longer showing. Example: 50 rows shown and is_last
				// "N"; the last row comes into view, start becomes 50, and the next page is
				// appended.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
													 int scrollState) {
						if (!progressDialog.isShowing()) {
							if (scrollState == SCROLL_STATE_IDLE) {
								if (listView.getLastVisiblePosition() >= listView.getCount() - 1) {
									// At the end, "N" (more rows on the server) asks for the next page.
									if (is_last.equals("N")) {
										start = start + 50;
										new GetListData().execute("");
									} else {
										Toast.makeText(getApplicationContext(),"No new item found", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
										 int visibleItemCount, int totalItemCount) {

					}
				});

			} else if (result.equals("network")) {
				String message = "Your internet connection is too slow";
				Toast.makeText(getApplicationContext(), message,
						Toast.LENGTH_LONG).show();
			} else if(strType.equals("F")){

				ShowAddfriendAlert();

			}else{
				Toast.makeText(getApplicationContext(), "No items found",
						Toast.LENGTH_LONG).show();
			}
		}

	}

	/**
	 * Draws mList rows from itemlisting_child and attaches the row actions. Every clickable view
	 * carries its row position as a tag because convert views are reused, and most handlers read
	 * the row from that tag when tapped.
	 */
	public class LandListAdapter1 extends BaseAdapter {

		private WebServices webservice;
		private String INTERNETMSG = "No Internet Connection!";
		private Intent intent;
		private Context con;
		private Holder holder;

		/**
		 * con is the activity that builds the adapter. Handlers use it to show dialogs and to
		 * start login screens for a result, so that result comes back to ListActivity.
		 */
		@SuppressWarnings("static-access")
		public LandListAdapter1(Context context) {
			con = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup arg2) {

			Log.e("","hgello");
			// A new row inflates the layout once and keeps its child views in a Holder stored as
			// the view's tag; a recycled row takes the Holder back from the tag.
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new Holder();
				v = inflater.inflate(R.layout.itemlisting_child, null);
				holder._userPic = (ImageView) v.findViewById(R.id.user_pic);
				holder.ivmainImg = (ImageView) v.findViewById(R.id.ivDefault);
				holder.btnFavorite = (Button) v.findViewById(R.id.btnFav);
				holder.tvprice = (TextView) v.findViewById(R.id.tvPrice);
				holder.tvName = (TextView) v.findViewById(R.id.tvName);
				holder.ivmOffer = (ImageView) v.findViewById(R.id.ivMakeOffer);
				holder.ivChat = (ImageView) v.findViewById(R.id.ivChat);
				holder.ivBuy = (ImageView) v.findViewById(R.id.ivBuy);
				holder._flag = (ImageView) v.findViewById(R.id.flagitem);
				holder._soldBanner = (ImageView) v.findViewById(R.id.soldbanner);
				
				
				holder._share = (ImageView) v.findViewById(R.id.imageView_share);
				holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);

				v.setTag(holder);
			}
			else
			{
				holder = (Holder) v.getTag();
			}

			// Tags are rewritten on every bind so a recycled view points to its new row and not
			// the one it showed before.
			holder.btnFavorite.setTag(position);
			holder.ivmOffer.setTag(position);
			holder.ivBuy.setTag(position);
			holder.ivChat.setTag(position);
			holder.ivmainImg.setTag(position);
			holder._flag.setTag(position);
			holder._userPic.setTag(position);
			holder.tvUserName.setTag(position);
			holder._share.setTag(position);

			if (mList.size() != 0)
			{
				// The count and the heart come from the row's no_of_likes and has_like; only "Y"
				// shows the filled heart.
				holder.btnFavorite.setText(mList.get(position).getNo_of_likes()+ "");

				if( mList.get(position).getHas_like().equals("Y"))
				{
					holder.btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null,con.getResources().getDrawable(R.drawable.fav_like),null,null);
				}
				else{
					holder.btnFavorite.setCompoundDrawablesWithIntrinsicBounds(null,con.getResources().getDrawable(R.drawable.fav_unlike),null,null);
				}

				// The sold banner is INVISIBLE, not GONE, for unsold items, so row height does not
				// change between the two states.
				if( mList.get(position).getSold().equals("Y"))
				{
					holder._soldBanner.setVisibility(View.VISIBLE);
				}
				else{
					holder._soldBanner.setVisibility(View.INVISIBLE);

				}

				// Prices are shown with two decimals and no forced leading zero: "5" becomes
				// "$5.00" and "0.5" becomes "$.50". The price must parse as a double, or
				// Double.parseDouble throws NumberFormatException.
				DecimalFormat df = new DecimalFormat("#.00");
				holder.tvprice.setText("$"+ df.format((Double.parseDouble(mList.get(position).getPrice()))));

				holder.tvName.setText(""+ mList.get(position).getName());
				holder.tvUserName.setText(""+ mList.get(position).getUsername());
				Log.i("ImageUrl", mList.get(position).getImage() +"");

				// Loads the seller's picture through AQuery, while the item picture below goes
				// through the shared image loader with the options set in onCreate.
				AQuery androidAQuery = new AQuery(ListActivity.this);
				androidAQuery.id(holder._userPic).image(mList.get(position).getUserimage(), false, true);

				// The loading and progress listeners are empty; placeholders and caching come from
				// options.
				iLoader_item.displayImage(mList.get(position).getImage(), holder.ivmainImg, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
							}
						}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri,View view, int current, int total) {
							}
						});

			}

			// Sharing needs a user and someone else's item. It stores the link, name and image for
			// the share dialog, then UrlBitmap runs and hands the short URL to
			// UrlconversionBackTask. Without a user, the login dialog opens with request 22.
			holder._share.setOnClickListener(new OnClickListener() { public void onClick(View vie) {
					tappedRow = Integer.valueOf(vie.getTag().toString());
					if (strUserId.length() != 0 && !strUserId.equals("0")) {
						ItemGetterStters item = mList.get(tappedRow);
						if ( !(mList.get(tappedRow).getUserid()).equals(strUserId)) {
							link_url = mList.get(tappedRow).getShort_url().toString();

							fb_itemname = mList.get(tappedRow).getName().toString();
							fb_image = mList.get(tappedRow).getImage();

							new UrlBitmap(mList.get(tappedRow).getImage(), mList.get(tappedRow).getShort_url()).execute("");
						} else {
							Custom_Dialog.dialogCode(2, null, "This is how buyers will interact with your listing :)",con);


						}
					} else {
						Intent intent = new Intent(con, Login_Dialog_Activity.class);
						intent.putExtra("title", " share the item");
						((Activity) con).startActivityForResult(intent, 22);
					}
				}
			});

			// Flagging is refused for the user's own listing and for sold items. With a user it
			// asks for confirmation through dialogshow; without one it opens the login dialog with
			// request 22.
			holder._flag.setOnClickListener(new OnClickListener() {
				public void onClick(View vie) {
					tappedRow = Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
					if (!(mList.get(tappedRow).getUserid()).equals(strUserId)) {
						if (!item.getSold().equals("Y")){
							try {
								SDK_LeanPlum.TrackLeanPlumEvent("User_Flags_Listing");
							} catch (Exception e) {
							}
							if (strUserId.length() != 0 && !strUserId.equals("0")) {
								dialogshow(item.getItemid());
							} else {
								buttonAnimation(ivMenu);
								Intent iMenuBtn = new Intent(context,Login_Dialog_Activity.class);
								iMenuBtn.putExtra("title", " Tapboard");
								startActivityForResult(iMenuBtn,22);
							}
						}else{
							Custom_Dialog.dialogCode(2,null,"Item already sold",con);
						}
					}else {
						Custom_Dialog.dialogCode(2, null, "This is how buyers will interact with your listing :)",con);

					}

				}

			});

			// Tapping the seller name opens that seller's reviews. The user's own listing shows
			// the buyer-preview message instead.
			holder.tvUserName.setOnClickListener(new OnClickListener() {
				public void onClick(View vie) {
					tappedRow = Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
					if (!(mList.get(tappedRow).getUserid()).equals(strUserId)) {
						if (cd.checkConnection()) {
							Intent reviewIntent = new Intent(context,TapSellReviewUser.class);
							reviewIntent.putExtra("othersUserID", item.getUserid());
							reviewIntent.putExtra("MyAccount_Flag", "wallet");
							startActivity(reviewIntent);
						} else {
							Toast.makeText(context,"Interner connection is not available!",Toast.LENGTH_LONG).show();
						}
					}
					else {
						Custom_Dialog.dialogCode(2, null, "This is how buyers will interact with your listing :)",con);
					}

				}
			});
			// The seller picture behaves the same as the seller name.
			holder._userPic.setOnClickListener(new OnClickListener() {
				public void onClick(View vie) {
					tappedRow = Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
					if (!(mList.get(tappedRow).getUserid()).equals(strUserId)) {
						if (cd.checkConnection()) {
							Intent reviewIntent = new Intent(context,TapSellReviewUser.class);
							reviewIntent.putExtra("othersUserID", item.getUserid());
							reviewIntent.putExtra("MyAccount_Flag", "wallet");
							startActivity(reviewIntent);
						} else {
							Toast.makeText(context,"Interner connection is not available!",Toast.LENGTH_LONG).show();
						}
					}
					else {
						Custom_Dialog.dialogCode(2, null, "This is how buyers will interact with your listing :)",con);
					}

				}
			});
			// The heart flips in mList first, and FavService then confirms it and sets the count.
			// Without a user, the row's details go to the login dialog with request 15 so
			// onActivityResult can replay the like for that row.
			holder.btnFavorite.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					int ps = (Integer) v.getTag();

					if (!(mList.get(ps).getUserid()).equals(strUserId)){

						ItemGetterStters im = mList.get((Integer) v.getTag());

						String has_Like = im.getHas_like();

						ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(im
								.getName(), im.getImage(), im.getShort_url(),has_Like, ps,"");
						Log.e("userId", strUserId+"");
						if(! mList.get((Integer) v.getTag()).getSold().equals("Y")) {

							try {
								SDK_LeanPlum
										.TrackLeanPlumEvent("User_Taps_Like_on_A_Listing");
							} catch (Exception e) {
							}

							if (strUserId.length() == 0 || strUserId.equals("0")) {
								Intent intent = new Intent(con, Login_Dialog_Activity.class);
								intent.putExtra("title", " add to favorites");
								intent.putExtra("values", values);
								((Activity) con).startActivityForResult(intent,15);
							} else {
								strItemImage=values.strItemImage;
								strItemName=values.strItemName;
								strItemShortUrl=values.strItemShortUrl;
								PosForFav=values.PosForFav;

								Log.e("userid", strUserId+"");
								if (has_Like.equals("Y")) {
									mList.get((Integer) v.getTag()).setHas_like("N");
									strItemName = mList.get((Integer) v.getTag()).getName();
									strItemImage = mList.get((Integer) v.getTag()).getImage();
									strItemShortUrl = mList.get((Integer) v.getTag()).getShort_url();
									PosForFav = (Integer) v.getTag();
									Log.e("name11"+strItemName, PosForFav + "");

									new FavService("N", "" + im.getItemid(),strItemImage).execute();
								} else {
									mList.get((Integer) v.getTag()).setHas_like("Y");
									strItemName = mList.get((Integer) v.getTag()).getName();
									strItemImage = mList.get((Integer) v.getTag()).getImage();
									strItemShortUrl = mList.get((Integer) v.getTag()).getShort_url();
									PosForFav = (Integer) v.getTag();
									Log.e("name11"+strItemName, PosForFav + "");

									new FavService("Y", im.getItemid(),strItemImage).execute();
								}
							}
						}else{
							Custom_Dialog.dialogCode(2,null,"Item already sold",con);
						}
					}else{
						Custom_Dialog.dialogCode(2,null,"This is how buyers will interact with your listing :)",con);
					}
				}
			});
			// Chat is refused for the user's own or sold items. Without a user, the row details go
			// to the login dialog with request 20; with one, ChatActivity opens and this screen
			// finishes.
			holder.ivChat.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					try {
						SDK_LeanPlum
								.TrackLeanPlumEvent("User_Taps_on_Chat_on_a_Listing");
					} catch (Exception e) {
					}
					int ps = (Integer) v.getTag();
					ItemGetterStters im = mList.get((Integer) v.getTag());
					String has_Like = im.getHas_like();
					if (!(mList.get(ps).getUserid()).equals(strUserId)) {

						if (!mList.get(position).getSold().equals("Y")) {


						ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
								im.getName(), im.getImage(), im.getShort_url(),
								has_Like, ps,"");
						Log.e("userId", strUserId+"");

						// The id list is rebuilt from the whole of mList so ChatActivity receives
						// the ids in list order.
						IdArrList.clear();
						for (int i = 0; i < mList.size(); i++) {

							IdArrList.add(mList.get(i).getItemid());

						}
						if (strUserId.length() == 0 || strUserId.equals("0")) {

							Intent intent = new Intent(con,
									Login_Dialog_Activity.class);
							intent.putExtra("title", " Chat");
							intent.putExtra("values", values);
							((Activity) con).startActivityForResult(intent,20);
						} else {

							// ChatActivity gets the item, its seller, the distance, the id list,
							// the position and the stored shop_back value, with Chat_Back telling
							// it which screen to return to.
							Intent i = new Intent(ListActivity.this,
									ChatActivity.class);
							i.putExtra("itemid", mList.get(position).getItemid());
							i.putExtra("from_id", mList.get(position)
									.getUserid());
							i.putExtra("Distance", mList.get(position).getDistance());
							i.putExtra("ItemArray", IdArrList);
							i.putExtra("Chat_Back", "ListingActivity");
							i.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
							i.putExtra("ITEMPOSITION", position + "");

							startActivity(i);
							finish();

						}
						}else{
							Custom_Dialog.dialogCode(2,null,"Item already sold",con);

						}
					}else{
						Custom_Dialog.dialogCode(2,null,"This is how buyers will interact with your listing :)",con);
					}
				}
			});
			// Records a UXCam tag, then, for another seller's unsold item, builds the offer
			// details with name, image, link, row and item id. Without a user, the login dialog
			// opens with request 17 and onActivityResult opens MakeOffer afterwards.
			holder.ivmOffer.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					try {
						SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Offer_Button");
					} catch (Exception e) {}
					Map<String, String> _Uxmap = new HashMap<String, String>();
					_Uxmap.put("property", "Offer");
					UXCam.addTagWithProperties("Tag", _Uxmap);
					int ps = (Integer) v.getTag();
					ItemGetterStters im = mList.get((Integer) v.getTag());
					Log.e("adapter_nmae", im.getName()+"");
					if (!(mList.get(ps).getUserid()).equals(strUserId)){
						ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
								im.getName(), im.getImage(), im.getShort_url(),
								"", ps,im.getItemid());
						if(!im.getSold().equals("Y")) {

							if (strUserId.length() == 0 || strUserId.equals("0")) {
								if (cd.checkConnection()) {
									Intent intent = new Intent(con,Login_Dialog_Activity.class);
									intent.putExtra("title", " Make Offer");
									intent.putExtra("values", values);
									((Activity) con).startActivityForResult(intent,17);
								} else {
									Custom_Dialog.dialogCode(2, null,"No internet connection!", ListActivity.this);
								}

							} else {
								if (cd.checkConnection()) {
									Intent i = new Intent(con, MakeOffer.class);
									i.putExtra("values", values);
									con.startActivity(i);
								} else {
									Custom_Dialog.dialogCode(2, null,"No internet connection!", ListActivity.this);
								}
							}
						}else{
							Custom_Dialog.dialogCode(2,null,"Item already sold",con);
						}
					}else{
						Custom_Dialog.dialogCode(2,null,"This is how buyers will interact with your listing :)",con);
					}
				}
			});
			// Buy first reserves the item through LockItemBackTask, which opens RequestItem on
			// success. Own and sold items are refused. Without a user, the row is saved in
			// newposcheck and the login dialog opens with request 14.
			holder.ivBuy.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Log.d("buyposition", "buyposition" + pos);
					try {
						SDK_LeanPlum.TrackLeanPlumEvent("Buyer_Clicks_Buy_on_any_item_listing");
					} catch (Exception e) {
					}

					if (!(mList.get(pos).getUserid()).equals(strUserId)) {

						if (!mList.get(pos).getSold().equals("Y")) {

							if (cd.checkConnection()) {
								if (strUserId.length() == 0 || strUserId.equals("0")) {
									newposcheck = pos;
									Intent intent = new Intent(con, Login_Dialog_Activity.class);
									intent.putExtra("title", " Buy");
									((Activity) con).startActivityForResult(intent, 14);
								} else {
									strProductReserve="Y";
									new LockItemBackTask(mList.get(pos).getItemid(), mList.get(pos).getUserid(), mList
											.get(pos).getDistance(), pos+"", mList.get(pos)
											.getPrice(), mList.get(pos)).execute("");
								}
							}else{
								Toast.makeText(con, INTERNETMSG, Toast.LENGTH_LONG).show();
							}
						} else {
							Custom_Dialog.dialogCode(2, null,"Item already sold", con);
						}

					} else {
						Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)", con);
					}
				}
			});

			// Tapping the picture opens the item details for another seller's unsold item, passing
			// every id in list order and this row's tag as the start position.
			holder.ivmainImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View vi) {

					if (cd.checkConnection()) {


							Log.i("holder.rlmain position", position + "");
							// The chosen item's id, image, name, price, seller and distance go
							// into preferences before the details screen opens, and they are
							// written even when the dialogs below stop the opening.
							pref = con.getSharedPreferences(Globals.APP_PREF,Context.MODE_PRIVATE);
							Editor editor = pref.edit();
							editor.putString(Globals.ITEMID,mList.get(position).getItemid() + "");
							editor.putString(Globals.ITEMIMAGE, mList.get(position).getImage() + "");
							editor.putString(Globals.ITEMNAME, mList.get(position).getName() + "");
							editor.putString(Globals.ITEMPRICE, mList.get(position).getPrice() + "");
							editor.putString(Globals.SELLERID, mList.get(position).getUserid() + "");
							editor.putString(Globals.DISTANCE, mList.get(position).getDistance() + "");
							editor.commit();
							ArrayList<String> idList = new ArrayList<String>();
							for (int i = 0; i < mList.size(); i++) {
								ItemGetterStters _list = mList.get(i);
								idList.add(_list.getItemid());
							}
							if(!mList.get(position).getUserid().equals(strUserId)){

								if(!mList.get(position).getSold().equals("Y")){
									Intent iParent = new Intent(con, ItemDetails.class);
									iParent.putExtra("idlist", idList);
									iParent.putExtra("pos", vi.getTag() + "");
									iParent.putExtra("ProductDetail_back","ListActivity");
									con.startActivity(iParent);
								}else {
									Custom_Dialog.dialogCode(2, null,"Item already sold", con);
								}
							}	else {
								Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)", con);
							}

					} else {
						Custom_Dialog.dialogCode(2, null,"No Internet Connection", con);
					}
				}
			});
			return v;
		}

		/**
		 * Child views of one row, kept so a recycled row skips the lookups.
		 */
		class Holder {
			public ImageView ivmOffer, ivBuy, ivChat, ivmainImg,_flag,_soldBanner,_share,_userPic;
			public RelativeLayout rlmain;
			public Button btnFavorite;
			public TextView tvPtype, tvprice, tvName,tvUserName;
		}

		public class LockItemService extends AsyncTask<String, Void, String> {

			String errorMessage, message,strAddressReg,strIsReserve;

			public LockItemService(String isReserve) {
				strIsReserve = isReserve;
			}

			@Override
			protected void onPreExecute() {
				webservice = new WebServices();
			}

			@Override
			protected String doInBackground(String... params) {
				Log.e("userid", " " + strUserId);
				Log.e("itemid", " " + pref.getString(Globals.ITEMID, ""));
				Log.e("reserve", " " + strIsReserve);
				JSONObject json = webservice.ReserveFunction(strUserId,pref.getString(Globals.ITEMID, ""), strIsReserve);
				try {
					if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
						String res = json.getString(Globals.REG_SUCCESSFULLY);

						Log.i("LandLitAdapterjson", json + "");
						Log.i("LandLitAdapterjson", json.length() + "");

						if (res.equals(Globals.STATUS)) {
							strAddressReg = json.optString("address");
							errorMessage = "true";
						} else {
							message = json.optString("message");
							errorMessage = "false";
						}
					} else {
						message = json.optString("message");
						errorMessage = "network";
					}
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
				return errorMessage;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result.equals("true")) {
					intent.putExtra("position", pref.getString(Globals.ITEMPOSITION, ""));
					intent.putExtra("firsttime_login", strAddressReg);
					intent.putExtra("ProductDetail_back", "ListingActivity");
					intent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					con.startActivity(intent);
				} else if (result.equals("network")) {
					message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null, message, con);
				} else {
					Custom_Dialog.dialogCode(2, null, message, con);
				}
			}
		}

		/**
		 * Asks for confirmation. YES stores the item id in strFladId, which AddFlag reads, and
		 * starts the report; NO only closes the dialog.
		 */
		private void dialogshow(final String itemId) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(
					ListActivity.this)
					.setMessage("Report Bad Listing?");
			dialog.setPositiveButton("YES",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
							strFladId = itemId;
							new AddFlag().execute();

						}
					}).setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
			dialog.show();
		}
	}

	/**
	 * Reports whether the Google+ app package is on the device, using the NameNotFoundException
	 * that getApplicationInfo throws when it is absent.
	 */
	public boolean isGooglePlusInstalled() {
		try {
			getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("onPause", "OnPause");
	}

	/**
	 * The Facebook helper is told last so it can release its resources with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * The status callback is added only once ShareWithFb has set mCurrentSession; onStop removes
	 * it under the same test.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (mCurrentSession != null) {

			Session.getActiveSession().addCallback(statusCallback);

		}

		}

	@Override
	public void onStop() {
		super.onStop();
		if (mCurrentSession != null) {
			Session.getActiveSession().removeCallback(statusCallback);
		}

	}

	/**
	 * Saves the Facebook session when one was used, and always saves mSharing so a pending Google+
	 * share survives recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCurrentSession != null) {
			Session session = Session.getActiveSession();
			Session.saveSession(session, outState);
		}
		outState.putBoolean(STATE_SHARING, mSharing);
	}

	/**
	 * Status callback for the session lifecycle; its call body is empty.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
						 Exception exception) {
		}
	}

	/**
	 * Copies the stored share fields into the item fields that publishStory posts. With no
	 * session, a new one is opened for reading; an unopened session is opened for publishing; an
	 * open one posts at once. In the first two cases statuscallback posts once the session opens.
	 */
	public void ShareWithFb(String _chkurl) {
		strItemName = fb_itemname;
		strItemImage = fb_image;
		strItemShortUrl = _chkurl;
		mCurrentSession = Session.getActiveSession();
		// A new session is opened for reading only when it is neither open nor closed;
		// statuscallback then posts when it reaches OPENED.
		if (mCurrentSession == null) {
			mCurrentSession = new Session(this);
			Session.setActiveSession(mCurrentSession);
			if (!mCurrentSession.isOpened() && !mCurrentSession.isClosed())
				mCurrentSession.openForRead(new Session.OpenRequest(
						(ListActivity) context).setCallback(statuscallback));
		} else {
			if (!mCurrentSession.isOpened()) {
				openActiveSession(true, statuscallback,
						PERMISSIONS);
			} else {
				publishStory(context);
			}
		}
	}

	/**
	 * Posts as soon as a session reaches the OPENED state, after making it the active session. It
	 * serves both the read and the publish opens and the UiLifecycleHelper.
	 */
	Session.StatusCallback statuscallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state,
						 Exception exception) {
			if (state.equals(SessionState.OPENED)) {
				Session.setActiveSession(session);
				publishStory(ListActivity.this);
			}
		}
	};

	/**
	 * Builds a new session and opens it for publishing with the given permissions when a token is
	 * already cached or login UI is allowed; otherwise it returns null. ShareWithFb passes true,
	 * so the session is always opened.
	 */
	Session openActiveSession(boolean allowLoginUI, Session.StatusCallback callback,
							  List<String> permissions) {
		final Session.OpenRequest openRequest = new Session.OpenRequest(this)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(this).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) {
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
			return session;
		}
		return null;
	}

	/**
	 * Posts the stored item name, image and short link to the user's feed once publish_actions is
	 * granted. When the permission is missing it asks for it, and the callback added for that
	 * request only logs.
	 */
	@SuppressWarnings("deprecation")
	public void publishStory(Context con1) {
		Log.e("publish story", "yup");
		Session session = Session.getActiveSession();
		// The blocking dialog appears before the permission check; the request callback dismisses
		// it on each outcome.
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, "",
				"Loading, please wait...", true);
		mProgressDialog.setCancelable(false);
		if (session != null) {
			List<String> permissions = session.getPermissions();
			// Any missing permission in PERMISSIONS sends the flow to the permission request
			// instead of the post.
			if (!isSubsetOf(PERMISSIONS, permissions)) {
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				Session.StatusCallback statusCallback = new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
									 Exception exception) {
						if (session != null) {
							List<String> permissions = session.getPermissions();
							if (permissions.contains("publish_actions")) {
								Log.e("publish story1", "yup");
							}
						}
					}
				};
				session.addCallback(statusCallback);
			} else {

				Log.e("name 123 ", "" + strItemName);
				Log.e("name", "11" + strItemName);
				Log.e("strItemImage12", "12" + strItemImage);
				Log.e("itemname", "yup   " + strItemName);
				Log.e("url", "url   " + strItemShortUrl);
				Bundle postParams = new Bundle();
				postParams.putString("name", strItemName);
				postParams
						.putString(
								"description",
								":D COOL! I just liked "
										+ strItemName
										+ " on TapNSell. Experience the World's Garage Sale");
				postParams.putString("picture", strItemImage);
				postParams.putString("link", strItemShortUrl);
				// The callback dismisses the dialog and shows the Facebook error message when
				// there is an error, a success toast when there is none, and a failure toast when
				// the response has no graph object.
				Request.Callback callback = new Request.Callback() {
					@Override
					public void onCompleted(Response response) {
						if (response != null) {
							Log.e("res", "" + response);
							GraphObject graphObject = response.getGraphObject();
							if (graphObject != null) {
								Log.e("response", " " + response);
								JSONObject innerJSONObject = response
										.getGraphObject().getInnerJSONObject();
								try {

									innerJSONObject.getString("id");
								} catch (JSONException e) {
								}
								FacebookRequestError error = response
										.getError();
								if (error != null) {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Toast.makeText(ListActivity.this,
											error.getErrorMessage(),
											Toast.LENGTH_LONG).show();
									Log.e("error", "" + error.getErrorMessage());
								} else {
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
									Log.e("test", "test");
									Toast.makeText(ListActivity.this,
											"Facebook posting successfully...",
											Toast.LENGTH_LONG).show();
									Log.e("error",
											"Facebook posting successfully ...");
								}
							} else {
								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(ListActivity.this,
										"Facebook posting failed ...",
										Toast.LENGTH_LONG).show();
								Log.e("error", "Facebook posting failed ...");
							}
						} else {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
						}
					}
				};
				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();
			}
		}
	}

	/**
	 * True when every string in subset is also in superset; an empty subset gives true.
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

	/****************** Img Url to File ********************/

	public File String_to_File(String img_url) {
		// Downloads img_url into a new PNG file in external storage, named attachment1 followed by
		// the current time in milliseconds. On any exception it prints the error and returns the
		// file created so far, which may be empty.
		try {
			File rootSdDirectory = Environment.getExternalStorageDirectory();
			casted_image = new File(rootSdDirectory, "attachment1"
					+ System.currentTimeMillis() + ".png");
			if (casted_image.exists()) {
				casted_image.delete();
			}
			casted_image.createNewFile();
			FileOutputStream fos = new FileOutputStream(casted_image);
			Log.e("url123", "" + img_url);
			URL url = new URL(img_url);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setDoOutput(true);
			connection.connect();
			InputStream in = connection.getInputStream();
			// Copies in 1 KB chunks until read reports the end of the stream.
			byte[] buffer = new byte[1024];
			while (true) {
				int size = in.read(buffer);
				if (size <= 0) {
					break;
				}
				fos.write(buffer, 0, size);
			}
			fos.close();
			Log.e("b", "b");
			return casted_image;
		} catch (Exception e) {
			System.out.print(e);
		}
		return casted_image;
	}

	/**
	 * Shares to Twitter with the item name, a store link and the attachment.PNG image. The image
	 * is downloaded into that file first when it is missing, using the consumer key and secret
	 * from Globals.
	 */
	public void onClickTwitt(Context context, String name, String imgae,
							 String shortUrl) {
		cd = new ConnectionDetector(context);
		strItemName = name;
		strItemImage = imgae;
		strItemShortUrl = shortUrl;
		if (cd.checkConnection()) {
			Twitt_Sharing twitt = new Twitt_Sharing(ListActivity.this,
					Globals.TWITTER_CONSUMER_KEY,
					Globals.TWITTER_CONSUMER_SECRET);
			// The file is named fixed in external storage, so each share uses the same
			// attachment.PNG path.
			File rootSdDirectory = Environment.getExternalStorageDirectory();
			File f = new File(rootSdDirectory, "attachment.PNG");
			// Only a missing attachment.PNG triggers the download; an existing file is shared as
			// it is.
			if (f != null) {
				if (!f.exists()) {
					getBitmapFromURL(strItemImage);
				}
			} else {
				Custom_Dialog.dialogCode(2, null, "Can't Share Item", this);
			}
			twitt.shareToTwitter(strItemName
					+ "\n https://play.google.com/store/apps/details?id=com.obvevio.tapnsell", f);

		} else {
			Custom_Dialog.dialogCode(2, null, "Check internet connection..",
					this);
		}

	}

	/**
	 * Downloads and decodes the image, then rewrites attachment.PNG from the bitmap. When the
	 * stream cannot be decoded the bitmap is null and no file is written; on an IOException
	 * casted_image is cleared.
	 */
	public void getBitmapFromURL(String img_url) {
		Log.e("url", "" + img_url);
		try {
			URL url = new URL(img_url);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();

			bitmapFromUrl = BitmapFactory.decodeStream(input);
			if (bitmapFromUrl != null) {
				try {
					File rootSdDirectory = Environment
							.getExternalStorageDirectory();
					casted_image = new File(rootSdDirectory, "attachment.PNG");
					if (casted_image.exists()) {
						casted_image.delete();
					}
					casted_image.createNewFile();
					FileOutputStream fos = new FileOutputStream(casted_image);
					// PNG is lossless, so the platform ignores the quality value of 15.
					bitmapFromUrl.compress(Bitmap.CompressFormat.PNG, 15, fos);
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					System.out.print(e1);
				}
			}

		} catch (IOException e1) {
			Log.e("catch", "catch");
			e1.printStackTrace();
			casted_image = null;

		}

	}

	/**
	 * RESULT_OK starts connecting mPlusClient unless it is already connecting or connected. Any
	 * other result finishes the activity, including a cancelled Play services error dialog from
	 * onCreate.
	 */
	private void handleResult(int resultCode) {
		if (resultCode == RESULT_OK) {
			if (!mPlusClient.isConnecting() && !mPlusClient.isConnected()) {
				mPlusClient.connect();
			}
		} else {
			Log.e("google+", "Unable to sign the user in.");
			finish();
		}

	}

	/**
	 * Once connected, the Google+ post screen opens for the shared item; an exception while
	 * starting it is printed and ignored.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		try {
			startActivityForResult(getInteractivePostIntent(),
					REQUEST_CODE_INTERACTIVE_POST);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	// Attempt to resolve any errors that occur during connection to Google
	// Play services.
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Only a pending share triggers resolution. Its result returns under REQUEST_CODE_SIGN_IN,
		// and handleResult reconnects when it succeeds.
		if (mSharing) {
			try {
				result.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				// Fetch a new result to start.
				mPlusClient.connect();
			}
		}
	}

	// Builds a Google+ interactive post for the shared item with a view call to action.
	private Intent getInteractivePostIntent() {
		Intent i = null;
		// Returns null when no image file is on disk; otherwise the post carries the image, the
		// item link and a text naming the item.
		if (casted_image != null && casted_image.exists()) {

				Uri _image = Uri.fromFile(casted_image);
				Log.d("googleplusurl", "" + link_url);
				// The view action is appended to both the deep link URL and the deep link id taken
				// from the string resources.
				String action = "/?view=true";
				Uri callToActionUrl = Uri.parse(getString(R.string.plus_example_deep_link_url)+ action);
				String callToActionDeepLinkId = getString(R.string.plus_example_deep_link_id)+ action;
				PlusShare.Builder builder = new PlusShare.Builder(this);
				builder.addCallToAction(LABEL_VIEW_ITEM, callToActionUrl,callToActionDeepLinkId);
				builder.setContentUrl(Uri.parse(link_url));
				builder.setContentDeepLinkId(getString(R.string.plus_example_deep_link_id), null, null, null);
				String msg = ":) Check this out. Interested?\n" + fb_itemname+ "\nin \n"+ link_url;
				builder.setText(msg);
				builder.setStream(null);
				builder.setStream(_image);
				i = builder.getIntent();
		}
			return i;
	}

	/**
	 * Full-screen dialog that stores whether chat notifications are allowed and then goes on to
	 * chat. Without a user, the login dialog opens with request 20; with one, ChatActivity opens
	 * with the given item and this screen finishes.
	 */
	public void ShowNotficationDialog(final String ItemId,final String UserId,final String Distance,final int Position,final ArrayList<String> List_ids,final ItemDetailsGetterSetter datageter) {

		final String id_item = ItemId;
		final String id_User = UserId;
		final String Distan = Distance;
		final ArrayList<String> id_array = List_ids;
		final ItemDetailsGetterSetter data = datageter;
		final int pos = Position;

		final Dialog dialog = new Dialog(ListActivity.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.notificationdialog);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// FILL_PARENT for both sizes makes the dialog window cover the screen.
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView ivDontAllow = (ImageView) dialog.findViewById(R.id.ivNo);
		ImageView ivAllow = (ImageView) dialog.findViewById(R.id.ivYes);

		ivDontAllow.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				// Uses the editor opened in onCreate, so onCreate must have run before either
				// button is tapped.
				editor.putBoolean(Globals.ALLOWCHATNOTIFI,false);
				editor.commit();
				dialog.dismiss();
				if(strUserId.length()==0||strUserId.equals("0")){
					Intent intent = new Intent(ListActivity.this, Login_Dialog_Activity.class);
					intent.putExtra("title", " Conversation");
					intent.putExtra("values", data);
					startActivityForResult(intent, 20);
				} else {
					Intent i = new Intent(ListActivity.this,ChatActivity.class);
					i.putExtra("itemid", id_item);
					i.putExtra("from_id", id_User);
					i.putExtra("Distance",Distan);
					i.putExtra("ItemArray", id_array);
					i.putExtra("Chat_Back", "ListingActivity");
					i.putExtra("shop_back",pref.getString(Globals.SHOPBACK, ""));
					i.putExtra("ITEMPOSITION", pos + "");
					startActivity(i);
					finish();
				}
			}
		});

		ivAllow.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				editor.putBoolean(Globals.ALLOWCHATNOTIFI,true);
				editor.commit();
				dialog.dismiss();
				if(strUserId.length()==0||strUserId.equals("0")){
					Intent intent = new Intent(ListActivity.this, Login_Dialog_Activity.class);
					intent.putExtra("title", " Conversation");
					intent.putExtra("values", data);
					startActivityForResult(intent, 20);
				} else {
					Intent i = new Intent(ListActivity.this,ChatActivity.class);
					i.putExtra("itemid", id_item);
					i.putExtra("from_id", id_User);
					i.putExtra("Distance",Distan);
					i.putExtra("ItemArray", id_array);
					i.putExtra("Chat_Back", "ListingActivity");
					i.putExtra("shop_back",pref.getString(Globals.SHOPBACK, ""));
					i.putExtra("ITEMPOSITION", pos + "");
					startActivity(i);
					finish();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Same dialog for offer notifications. Both buttons store the choice and then open MakeOffer,
	 * or, without a user, the login dialog with request 17 so onActivityResult opens MakeOffer
	 * after login.
	 */
	public void ShowNotficationDialog2(ItemDetailsGetterSetter datageter) {
		final ItemDetailsGetterSetter data = datageter;

		final Dialog dialog = new Dialog(ListActivity.this);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.notificationdialog);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView ivDontAllow = (ImageView) dialog.findViewById(R.id.ivNo);
		ImageView ivAllow = (ImageView) dialog.findViewById(R.id.ivYes);

		ivDontAllow.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				editor.putBoolean(Globals.ALLOWOFFERNOTIFI,false);
				editor.commit();
				dialog.dismiss();
				if(strUserId.length()==0||strUserId.equals("0")){
					if (cd.checkConnection()) {
						Intent intent = new Intent(ListActivity.this,Login_Dialog_Activity.class);
						intent.putExtra("title", " MakeOffer");
						intent.putExtra("values", data);
						startActivityForResult(intent, 17);
					} else {
						Custom_Dialog.dialogCode(2, null,INTERNETMSG, ListActivity.this);
					}

				} else {
					if (cd.checkConnection()) {
					Intent i = new Intent(ListActivity.this,MakeOffer.class);
					i.putExtra("values", data);
					startActivity(i);
					} else {
						Custom_Dialog.dialogCode(2, null,INTERNETMSG, ListActivity.this);
					}
				}
			}
		});

		ivAllow.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				editor.putBoolean(Globals.ALLOWOFFERNOTIFI,true);
				editor.commit();
				dialog.dismiss();
				if(strUserId.length()==0||strUserId.equals("0")){

					if (cd.checkConnection()) {
						Intent intent = new Intent(ListActivity.this,Login_Dialog_Activity.class);
						intent.putExtra("title", " MakeOffer");
						intent.putExtra("values", data);
						startActivityForResult(intent, 17);
					} else {
						Custom_Dialog.dialogCode(2, null,INTERNETMSG, ListActivity.this);
					}
				} else {
					if (cd.checkConnection()) {
					Intent i = new Intent(ListActivity.this,
							MakeOffer.class);
					i.putExtra("values", data);
					startActivity(i);
					} else {
						Custom_Dialog.dialogCode(2, null,INTERNETMSG, ListActivity.this);
					}
				}
			}
		});

		dialog.show();
	}

	/**
	 * Downloads and decodes an image into bitmapFromUrl and returns it. It returns null when the
	 * stream cannot be decoded or an IOException occurs, and the IOException case also clears
	 * casted_image.
	 */
	public Bitmap getBitmapFromURLs(String img_url) {
		bitmapFromUrl  = null;

		try {
			URL url = new URL(img_url);

			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();


			bitmapFromUrl = BitmapFactory.decodeStream(input);

		} catch (IOException e1) {
			Log.e("catch", "catch");
			e1.printStackTrace();
			casted_image = null;

		}

		return bitmapFromUrl;
	}

	/**
	 * Share dialog for the item held in fb_image, fb_itemname and link_url. Each button closes the
	 * dialog first; Facebook shares fb_short_url2, Twitter uses link_url, and Google+ downloads
	 * the image before posting.
	 */
	public void ShareFBGTwitdialogCode(final String fb_short_url2)
	{
		final Dialog Share_dialog  = new Dialog(context);
		Share_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Share_dialog.setCancelable(false);
		Share_dialog.setContentView(R.layout.sharesocial_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(Share_dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		Share_dialog.getWindow().setAttributes(lp);

		ImageView ivTwitter = (ImageView) Share_dialog.findViewById(R.id.ivTwitter), ivFacebook = (ImageView) Share_dialog
				.findViewById(R.id.ivFacebook), ivGoogle = (ImageView) Share_dialog
				.findViewById(R.id.ivGoogle), ivClose = (ImageView) Share_dialog
				.findViewById(R.id.ivClose);
		TextView tvSignIn = (TextView) Share_dialog.findViewById(R.id.tvSignIn), tvRegister = (TextView) Share_dialog.findViewById(R.id.tvRegister), tvHeader_Dialog = (TextView) Share_dialog
				.findViewById(R.id.tvHeader_Dialog), tv1 = (TextView) Share_dialog.findViewById(R.id.tv1);

		// The shared social layout also holds sign-in texts, which are hidden for sharing.
		tvHeader_Dialog.setText("Share Using");
		tvSignIn.setVisibility(View.INVISIBLE);
		tvRegister.setVisibility(View.INVISIBLE);
		tv1.setVisibility(View.INVISIBLE);

		ivFacebook.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Share_dialog.dismiss();

				if (cd.checkConnection()) {

					ShareWithFb(fb_short_url2);
				} else {
					Toast.makeText(context,
							"Interner connection is not available!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		ivGoogle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Share_dialog.dismiss();
				// The previous share image is deleted before a fresh download, so each Google+
				// post gets a new file.
				if (casted_image != null && casted_image.exists()) {
					casted_image.delete();
				}
				casted_image = String_to_File(fb_image);
				Log.e("size", "" + Uri.fromFile(casted_image));
				googleSharCode();
			}
		});

		ivTwitter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Share_dialog.dismiss();

				// Twitter uses the stored name, image and link rather than the argument of this
				// dialog.
				onClickTwitt(context, fb_itemname, fb_image, link_url);
			}
		});

		ivClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Share_dialog.dismiss();

			}
		});
		Share_dialog.show();
	}

	/**
	 * When the client is not connected, marks the share pending and connects, and onConnected
	 * opens the post screen. When it is connected, the post screen opens at once.
	 */
	private void googleSharCode() {
		if (!mPlusClient.isConnected()) {
			mSharing = true;
			if (!mPlusClient.isConnecting()) {
				mPlusClient.connect();
			}
		} else {
			try {
				startActivityForResult(getInteractivePostIntent(),
						REQUEST_CODE_INTERACTIVE_POST);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts a link through the server's UrlConvertFunction and then opens the share dialog with
	 * the result. comefrom "email" converts the url field, and any other value converts normalurl.
	 */
	private class UrlconversionBackTask extends AsyncTask<String, Void, String> {
		String errorMessage;

		private ProgressDialog dialog;
		String comefrom,normalurl;

		public UrlconversionBackTask(String type, String nurl) {
			comefrom = type;
			normalurl = nurl;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "Please wait", "", true);
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = null;
			// A successful reply overwrites url with the converted link; a failure leaves url as
			// it was.
			if (comefrom.equals("email")) {
				json = userFunction.UrlConvertFunction(url);
			} else {
				json = userFunction.UrlConvertFunction(normalurl);
			}
			try {
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						url = json.optString("url");
						errorMessage = "true";
					} else {
						errorMessage = "false";
					}
				} else {
					errorMessage = "error in posting";
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}

			return errorMessage;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}


		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();

			// When url is still empty or null, the original link is shared. Example: conversion
			// fails with url "", so link_url becomes normalurl.
			if (url == null || url.equals("")) {
				url =normalurl;
			}
			link_url = url;
			ShareFBGTwitdialogCode(link_url);


		}
	}

	/**
	 * Downloads the item image in the background, then starts UrlconversionBackTask with the item
	 * link so the share dialog opens after the conversion.
	 */
	private class UrlBitmap extends AsyncTask<String, Void, String> {
		private String errorMessage = "", normalurl = "";

		private ProgressDialog dialog;
		String img_url;

		public UrlBitmap(String url, String ur) {
			img_url = url;
			normalurl = ur;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "Please wait", "", true);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				getBitmapFromURLs(img_url);

			} catch (Exception ex) {
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			new UrlconversionBackTask("shar",normalurl).execute("");

		}
	}

	/**
	 * Runs a name search for strName in mode _typ and replaces mList only when the server reports
	 * success.
	 */
	private class SearchBackTask extends AsyncTask<String, Void, String> {
		String errorMessage, message;
		ProgressDialog progressDialog;
		// Filled off the UI thread and put in mList on it, so the shown list never changes under its adapter.
		private final ArrayList<ItemGetterStters> rows = new ArrayList<ItemGetterStters>();

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ListActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("strUserId", strUserId + "");
			Log.i("strName", strName + "");
			Log.i("strLatitude", latitude + "");
			Log.i("strLongitude", longitude + "");
			Log.i("intStartNewListing", intStartNewListing + "");
			Log.i("_typ", _typ + "");
			JSONObject json = webservice.SearchFunction(strUserId, strName,
					latitude, longitude, intStartNewListing + "", _typ + "");
			try {
				// A null reply gives "network", a reply whose status is not Globals.STATUS gives
				// "false", and a missing key in any row also gives "false".
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						// The list is replaced only after a successful reply; on failure the
						// previous rows stay on screen.
						JSONArray Item = json.getJSONArray("Item");
						for (int i = 0; i < Item.length(); i++) {
							JSONObject c = Item.getJSONObject(i);

							String strItemId = c.getString("itemid");
							String productstruserid = c.getString("userid");
							String strName = c.getString("name");
							String strPrice = c.getString("price");
							String strDistance = c.getString("distance");
							String strReserved = c.getString("reserved");
							String sold = c.getString("sold");
							String strImage = c.getString("image");
							strImage = webservice.localImageUrl + strImage;
							String user_image = c.getString("user_image");
							String strHasLike = c.getString("has_like");
							String strNoOfLike = c.getString("no_of_likes");
							reserved_by_id = c.getString("reserved_by_id");
							strUserName = c.getString("first_name");
							rows.add(new ItemGetterStters(strItemId, productstruserid, strName,
									strPrice, strDistance, strImage, strHasLike, strNoOfLike, "", strReserved, "",
									user_image, strUserName, reserved_by_id, sold));
						}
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

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (result.equals("true")) {
				mList.clear();
				mList.addAll(rows);
				adapter = new LandListAdapter1(ListActivity.this);
				listView.setAdapter(adapter);
				// the listing's paging does not go on in search results
				listView.setOnScrollListener(null);
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", ListActivity.this);
			} else {
				Custom_Dialog.dialogCode(2, null, "No items found", ListActivity.this);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Full-screen dialog shown when the friends feed finds nothing. "Later" only closes it; "Yes"
	 * closes it and opens the contact screen, each with its analytics event.
	 */
	public void ShowAddfriendAlert() {

		final Dialog dialogfriend = new Dialog(ListActivity.this);
		dialogfriend.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		dialogfriend.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogfriend.setCancelable(false);
		dialogfriend.setContentView(R.layout.addfrnddia);
		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();
		lp.copyFrom(dialogfriend.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialogfriend.getWindow().setAttributes(lp);

		LinearLayout noClick = (LinearLayout) dialogfriend.findViewById(R.id.linear_left);
		LinearLayout yesClick = (LinearLayout) dialogfriend.findViewById(R.id.linear_right);

		try {
			SDK_LeanPlum.TrackLeanPlumEvent("Viewed_Shop_Friends_Screen");
		} catch (Exception e1) {
		}

		noClick.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				dialogfriend.dismiss();

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Later_No_Friends_Found_Alert");
				} catch (Exception e) {
				}

			}
		});

		yesClick.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// The Handler is bound to the UI thread's looper, so the runnable dismisses the
				// dialog and starts the contact screen on that thread.
				Handler _hand = new Handler();
				_hand.postAtTime(new Runnable() {
					@Override
					public void run() {


						dialogfriend.dismiss();
						try {
							SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Yes_No_Friends_Found_Alert");
						} catch (Exception e) {
						}

						Intent iMenuBtn = new Intent(ListActivity.this,
								SellItemFasterContact.class);
						iMenuBtn.putExtra("usernew", "yes");
						iMenuBtn.putExtra("back", "yes");
						startActivity(iMenuBtn);
					}
				}, 4000);
			}
		});

		dialogfriend.show();
	}

	/**
	 * Reports strFladId as a bad listing by a GET to addFlag.php with the user id and item id,
	 * reading the code inside the response object.
	 */
	private class AddFlag extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		JSONObject json;String success = "error";JSONObject jsonResponse;
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ListActivity.this, "Please wait", "",
					true);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// Both ids are added to the query string as they are.
			String newurl = webservice.newBaseUrl+ "addFlag.php?user_id="+ strUserId + "&item_id=" + strFladId;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				Log.v("URL DAta", newurl);
				HttpGet httpget = new HttpGet(newurl);
				HttpResponse response;
				try {
					response = httpclient.execute(httpget);
				} catch (Exception e1) {
					return null;
				}
				try {
					HttpEntity resEntityGet = response.getEntity();
					if (resEntityGet != null) {
						InputStream instream = resEntityGet.getContent();
						String result = Refrence
								.convertStreamToString(instream);
						json = new JSONObject(result);
						Log.d("re" + result, "msg");
						jsonResponse = json.getJSONObject("response");
						success = jsonResponse.getString("code");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			dialog.dismiss();
			// Only code "200" counts as reported. Any other result, including a failed request
			// that leaves success at "error", shows the already-reported toast.
			if (success.equalsIgnoreCase("200")) {
				Toast.makeText(context, "Reported successfully", Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(context, "You already report this item as bad", Toast.LENGTH_LONG).show();
			}
		}
	}


	/**
	 * Reserves one item for the user. On success it stores the item's details in preferences and
	 * opens RequestItem with the item, seller, distance and position; a "block" of "true" shows
	 * the blocked-by-seller dialog instead.
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String> {
		private String errorMessage, message;
		String _new_item_id = "",_new_from_id = "", _new_distance = "", _new_pos="",_priceGet = "";
		ItemGetterStters _new_it_getset = new ItemGetterStters();
		private ProgressDialog progressDialog = null;

		public LockItemBackTask(String _itemidnew, String _fromidnew, String _distancenew, String _posnew,String _price,ItemGetterStters _itgetSet) {
			_new_item_id = _itemidnew;
			_new_from_id = _fromidnew;
			_new_distance = _distancenew;
			_new_pos = _posnew;
			_priceGet = _price;
			_new_it_getset = _itgetSet;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(ListActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.e("userid", " " + strUserId);
			Log.e("itemid", " " + _new_item_id);
			Log.e("reserve", " " + strReserve);

			// The reserve flag sent is always "Y" whatever strReserve holds, which is only logged.
			JSONObject json = webservice.ReserveFunction(strUserId,_new_item_id, "Y");
			try {
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					// Success stores the registered address and the block flag, and clears
					// strProductReserve so onPostExecute takes the success branch.
					if (res.equals(Globals.STATUS)) {
						strAddress_Reg = json.optString("address");
						strAddress_block= json.optString("block");
						strProductReserve = "";
						errorMessage = "true";
					} else {
						strAddress_block= json.optString("block");
						message = json.optString("message");
						reserved_by_id = "";
						errorMessage = "false";
					}
				} else {
					message = "network";
					errorMessage = "network";
				}
			} catch (JSONException e3) {
				e3.printStackTrace();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// strProductReserve is still "Y" unless the reserve call succeeded. Unless the user id
			// is itself "Y", this branch therefore shows the reserved-by-other message; a success
			// falls to the else branch.
			if (!strProductReserve.equals("")) {
				if (!strProductReserve.equals(strUserId)) {
					Custom_Dialog.dialogCode(2, null, MSG, ListActivity.this);
				} else {

					// Unless the seller blocked the buyer, the item details are stored before the
					// result is checked, so RequestItem can read them from preferences.
					if(!strAddress_block.equals("true")){

						Editor editor2 = pref.edit();
						editor2.putString(Globals.ADDREGSTATUS, strAddress_Reg);
						editor2.putString(Globals.ITEMID, _new_item_id);
						editor2.putString(Globals.ITEMPRICE, _priceGet);
						Log.v("dddd" , "dddd" +_priceGet);
						editor2.putString(Globals.ITEMIMAGE, ""+_new_it_getset.getImage());
						editor2.putString(Globals.ITEMNAME, ""+_new_it_getset.getName());
						editor2.putString(Globals.SELLERID, ""+_new_it_getset.getUserid());
						editor2.putString(Globals.DISTANCE, ""+_new_it_getset.getDistance());
						editor2.commit();

					if (result.equals("true")) {
						Intent intent = new Intent(ListActivity.this,RequestItem.class);
						intent.putExtra("itemid", _new_item_id);
						intent.putExtra("from_id", _new_from_id);
						intent.putExtra("Distance", _new_distance);
						intent.putExtra("position" , _new_pos);
						intent.putExtra("firsttime_login", strAddress_Reg);
						intent.putExtra("ProductDetail_back","ListingActivity");
						intent.putExtra("shop_back", strShopBack);
						intent.putExtra("typecoming", "");
						startActivity(intent);
					} else if (result.equals("network")) {
						message = "Your internet connection is too slow";
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_LONG).show();
					}
				}else{
					Custom_Dialog.dialogCode(2, null, "You are blocked by the seller", ListActivity.this);
				}
				}
			} else {
				// After a success the item details go into preferences and RequestItem opens; a
				// "block" of "true" shows the blocked message instead.
				if(!strAddress_block.equals("true")){

					Editor editor2 = pref.edit();
					editor2.putString(Globals.ADDREGSTATUS, strAddress_Reg);
					editor2.putString(Globals.ITEMID, _new_item_id);
					editor2.putString(Globals.ITEMPRICE, _priceGet);
					Log.v("dddd" , "dddd" +_priceGet);
					editor2.putString(Globals.ITEMIMAGE, ""+_new_it_getset.getImage());
					editor2.putString(Globals.ITEMNAME, ""+_new_it_getset.getName());
					editor2.putString(Globals.SELLERID, ""+_new_it_getset.getUserid());
					editor2.putString(Globals.DISTANCE, ""+_new_it_getset.getDistance());
					editor2.commit();

				if (result.equals("true")) {
					Intent intent = new Intent(ListActivity.this,RequestItem.class);
					intent.putExtra("itemid", _new_item_id);
					intent.putExtra("from_id", _new_from_id);
					intent.putExtra("Distance", _new_distance);
					intent.putExtra("position" , _new_pos);
					intent.putExtra("firsttime_login", strAddress_Reg);
					intent.putExtra("ProductDetail_back","ListingActivity");
					intent.putExtra("shop_back", strShopBack);
					intent.putExtra("typecoming", "");
					startActivity(intent);
				} else if (result.equals("network")) {
					message = "Your internet connection is too slow";
					Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();
				}
				}else{
					Custom_Dialog.dialogCode(2, null, "You are blocked by the seller", ListActivity.this);
				}
			}

		}
	}

}
