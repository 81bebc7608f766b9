/*
 * Lists one user's items from the server, chosen by the starting intent's "userid" and "type"
 * extras, and lets the viewer like, chat about, offer on, buy, flag or share each row, or open its
 * seller's profile. GetActiveSold and SearchBackTask parse the reply off the UI thread, then
 * replace mList on the UI thread and rebind LandListAdapter1, whose row listeners read mList by
 * the position stored in each view's tag. Actions that need a signed-in user open
 * Login_Dialog_Activity with a request code, and onActivityResult resumes them: 15 for like, 17
 * for offer, 20 for chat and 14 for buy. Sharing runs as a chain, UrlBitmap then
 * UrlconversionBackTask then ShareFBGTwitdialogCode, and then Facebook, Google+ or Twitt_Sharing.
 * These steps pass their data through activity fields such as link_url, fb_image and strItemName
 * rather than through arguments.
 */
package com.obvevio.tapnsell;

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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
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
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles the header clicks wired in InitializeView itself, and it takes the
 * GoogleApiClient connection callbacks so that mPlusClient reports sign-in progress back here.
 */
public class UserActiveSold extends Activity implements
		OnClickListener,GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener{

	/**
	 * Row index in mList that FavService.onPostExecute updates. The like tap sets it, and so does
	 * the request-code-15 result, before a FavService is started.
	 */
	public int PosForFav;
	/**
	 * Holds the last Google Play services availability code read in InitializeView or onCreate.
	 * onActivityResult takes its own resultCode parameter, which hides this field inside that
	 * method.
	 */
	public int resultCode;
	/**
	 * Request codes 1 and 3 both lead to handleResult in onActivityResult; 2 marks the Google+
	 * interactive post.
	 */
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
	

	// warning message
	private String INTERNETMSG = "No internet connection!";
	/**
	 * strAddress_Reg holds the "address" value of a successful LockItemBackTask reply. It is
	 * stored under Globals.ADDREGSTATUS and passed to the buy screen as "firsttime_login".
	 */
	public String strItemPosition, strAddress_Reg;

	/**
	 * The rows the adapter shows. The load and search tasks replace its contents on the UI thread,
	 * and FavService and the like tap change single rows in place.
	 */
	public ArrayList<ItemGetterStters> mList = new ArrayList<ItemGetterStters>();
	boolean UserIdStatus = false;

	private ImageView ivSearchbtn;
	private EditText evSearch;
	private ConnectionDetector cd;

	/**
	 * strName holds the trimmed search text that SearchBackTask sends to the server.
	 */
	String strLongitude, strLatitude, strName;

	// imageloading variable
	private ImageLoader iLoader_item = ImageLoader.getInstance();
	private DisplayImageOptions options;

	/**
	 * String forms of the GPSTracker reading, taken once in onCreate and sent with every search.
	 */
	public String latitude, longitude;
	public WebServices webservice;
	int intStartNewListing;
	private ListView listView;
	private TextView header;
	private Context context;
	/**
	 * Search kind sent as the last SearchFunction argument: 1 from the search button, 2 from the
	 * location button.
	 */
	int _typ = 0;
	
	// declaring the layout
	RelativeLayout rlSearch;
	int pos = 0;
	private LinearLayout mTabbar;
	private ImageView back;
	
	/**
	 * Row the Buy tap remembers before sending an anonymous user to log in, so the request-code-14
	 * result can resume buying that same row.
	 */
	int newposcheck = 0;
	private ImageView imgPrice, imgPopular, imgDistance;
	
	/**
	 * Replaced by a new instance after each successful load or search. FavService calls
	 * notifyDataSetChanged on whichever instance is current.
	 */
	private LandListAdapter1 adapter;
	
	/**
	 * Last image file written by String_to_File or getBitmapFromURL, or null after a failed
	 * getBitmapFromURL. getInteractivePostIntent attaches it to the Google+ post.
	 */
	private File casted_image;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private Bitmap bitmapFromUrl;
	
	//animation
	public Animation RightSwipe;
	
	//UiLifecycleHelper
    private UiLifecycleHelper uiHelper;
	
	/**
	 * Bundle key under which mSharing survives activity recreation.
	 */
	private static final String STATE_SHARING = "state_sharing";
	private WebServices userFunction;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2;
	  /**
	   * Stays null until ShareWithFb runs. onStart, onStop, onSaveInstanceState and
	   * onActivityResult touch the active Facebook session only once it is set.
	   */
	  private Session mCurrentSession;
	private GoogleApiClient mPlusClient;

	/**
	 * True while a Google+ share waits for mPlusClient to connect. onConnectionFailed starts a
	 * resolution only in that state.
	 */
	private boolean mSharing;
	/**
	 * This callback has an empty body and is only added and removed in onStart and onStop. The
	 * lower-case statuscallback further down is the one that publishes the story.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private static final int REQUEST_CODE_SIGN_IN = 1;
	/**
	 * Built in the request-code-14 branch of onActivityResult just before LockItemBackTaskouter
	 * runs. That task reads its "itemid" extra and starts it.
	 */
	Intent myintent;

	/**
	 * Permission that publishStory checks with isSubsetOf before posting to the feed.
	 */
	private final static List<String> PERMISSIONS = Arrays.asList("publish_actions");
	/**
	 * strItemName, strItemImage and strItemShortUrl feed the Facebook post in publishStory.
	 * link_url, fb_itemname and fb_image are set by the row share tap for the share dialog. url
	 * holds the link converted by UrlconversionBackTask. strReserve "Y" is the flag
	 * LockItemBackTask sends.
	 */
	public String shareImagePath="",strItemName="",strItemShortUrl="",strItemImage="",strCategoryId="",strReserve="Y",strAddress_block="",strShopBack="",strProductDetailBack="",reserved_by_id="",strProductReserve="",strAddressReg="",strUserName="",link_url="",fb_itemname="",fb_image="",url="";
	
	 /**
	  * Shown when a row's reserve id names another user, both on a direct Buy tap and after
	  * logging in to buy.
	  */
	 private static final String    MSG              =   "Sorry Item reserved by other user.\nAdd to favorites and try again later.";
	
	 public int start=0;
	
	public String strType="";
	/**
	 * strUserId is refreshed from preferences in several places. Row listeners treat an empty
	 * value or "0" as not logged in.
	 */
	public String strProduct_type="",strUserId="0",strFladId="";
	private int tappedRow = 0;
	/**
	 * Item ids passed to ChatActivity as the "ItemArray" extra. Being a field, it keeps its
	 * contents between chat taps.
	 */
	private ArrayList<String> IdArrList = new ArrayList<String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before InitializeView, because InitializeView looks up every view
		// with findViewById.
		setContentView(R.layout.useractivesold);
		InitializeView();
		userFunction=new WebServices();

		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = pref.edit();

		// Publishes this screen's strShopBack under Globals.SHOPBACK. The chat and reserve paths
		// later read it back as their "shop_back" extra.
		editor.putString(Globals.SHOPBACK, strShopBack);

		// committing
		editor.commit();

		rlSearch.setVisibility(View.VISIBLE);
		mTabbar.setVisibility(View.GONE);

		// Defaults to empty here, while GetActiveSold defaults the same key to "0". The row checks
		// treat both as logged out.
		strUserId = pref.getString(Globals.USER_ID, "");

		// getting connection status
		cd = new ConnectionDetector(UserActiveSold.this);

		// getting current location
		GPSTracker getLocation = new GPSTracker(UserActiveSold.this);
		
		  // The helper gets statuscallback, so a Facebook session that opens while it is tracked
		  // ends in publishStory. onActivityResult and onDestroy forward to the same helper.
		  uiHelper = new UiLifecycleHelper(this, statuscallback);
          uiHelper.onCreate(savedInstanceState);
		// assign the location to the string
		latitude = getLocation.getLatitude() + "";
		longitude = getLocation.getLongitude() + "";

		// The singleton must be initialised before getView calls displayImage. The options show
		// the frame drawable while loading and no_image for an empty URI or a failure, cache in
		// memory and on disk, and decode as RGB_565, which uses 2 bytes per pixel instead of 4.
		iLoader_item.init(ImageLoaderConfiguration.createDefault(this));

		// defaultimage show on itemimage
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame) // resource

				.showImageForEmptyUri(R.drawable.no_image) // resource or drawable

				.showImageOnFail(R.drawable.no_image) // resource or drawable

				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
		// The client is built here but connects only on demand, from googleSharCode or from
		// handleResult after a successful sign-in.
		mPlusClient = new GoogleApiClient.Builder(this,this,this).addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
		// With no saved state this is false, so a fresh screen starts with no share pending.
		mSharing = savedInstanceState!=null && savedInstanceState.getBoolean(STATE_SHARING,false);
		
		 // A failed check shows the Play services error dialog. Its result comes back with
		 // REQUEST_CODE_SIGN_IN, which onActivityResult sends to handleResult.
		 resultCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

         if (resultCode != ConnectionResult.SUCCESS){
                 GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_SIGN_IN).show();
         }

			Log.i("strUserId", "" + strUserId);

			// The adapter is bound to the still-empty mList first, so the list shows nothing until
			// GetActiveSold finishes.
			adapter = new LandListAdapter1(this);
			listView.setAdapter(adapter);
			
			Log.e("m in","yes");
			// Without a connection no request is made and the list stays empty.
			if (cd.checkConnection()) {
				new GetActiveSold().execute("");
			} else {

				Toast.makeText(UserActiveSold.this, INTERNETMSG, Toast.LENGTH_LONG).show();
			}
		

		
	}
	
	/**
	 * The back key first checks the top activity of the current task, then falls back to
	 * strShopBack. It returns false, so the default back handling does not run.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode== KeyEvent.KEYCODE_BACK) {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			// Asking for one task returns at most one entry, so the loop body runs at most once
			// and reads that entry.
			List<ActivityManager.RunningTaskInfo> task = manager.getRunningTasks(1);
			 

			 for (int temp = 0; temp < task.size(); temp++) {
	       	    
	    	       ComponentName	componentInfo = task.get(0).topActivity; 
	    	       Log.e("class  :"+componentInfo.getClassName(),"package  :"+componentInfo.getPackageName());

	       	    	if(componentInfo.getClassName().equals("com.obvevio.tapnsell.HomeActivity")){
	       	    		finish();
	       	    		break;
	       	    	}
	       	    
			 }
			 
				// A strShopBack of "Home" reopens HomeActivity before finishing. Any other value
				// just finishes this screen.
				if(strShopBack.equals( "Home"))
				{
					startActivity(new Intent(context, HomeActivity.class));
					finish();

				}
				else{
					finish();

				}
			 
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Loads the slide_left animation anew on each call and keeps the latest one in RightSwipe.
	 */
	private void buttonAnimation(View v) {

		RightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		v.startAnimation(RightSwipe);
	}

	/**
	 * Looks up the views and wires their clicks to this activity. The starting intent must carry a
	 * "type" extra: "active" and "sold" pick their own headers, and any other value shows "Buy
	 * listing".
	 */
	public void InitializeView() {
		resultCode= GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS){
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
		evSearch = (EditText) findViewById(R.id.evSearch);

		webservice = new WebServices();

		// click listner on search image
		back.setOnClickListener(this);
		ivSearchbtn.setOnClickListener(this);
		ivSearchloc.setOnClickListener(this);
		
		imgDistance.setOnClickListener(this);
		imgPopular.setOnClickListener(this);
		imgPrice.setOnClickListener(this);
		
		if(getIntent().getStringExtra("type").equals("active")){
			header.setText("Current listing");
		}else if(getIntent().getStringExtra("type").equals("sold")){
			header.setText("Sold listing");
		}else{
		header.setText("Buy listing");
		}

	}
	/**
	 * Re-reads the user id so that a login finished on another screen is seen by the row
	 * listeners.
	 */
	protected void onResume() {

		super.onResume();

		strUserId = pref.getString(Globals.USER_ID, "");
		Log.i("Onresume", "" + strUserId);
		
	}

	/**
	 * First forwards the result to uiHelper, then to the active Facebook session once a share has
	 * started, and then resumes the row action that the request code names.
	 */
	protected void onActivityResult(final int requestCode,int resultCode,Intent data){
		 super.onActivityResult(requestCode, resultCode, data);
		    uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
		        @Override
		        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		            Log.e("Activity", String.format("Error: %s", error.toString()));
		        }

		        @Override
		        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		            Log.i("Activity", "Success!");
		        }	
		    });
		    strUserId = pref.getString(Globals.USER_ID, "");
				
				if (mCurrentSession != null) {
					Session.getActiveSession().onActivityResult(this,
							requestCode, resultCode, data);
			}
				
				// Resumes a like that needed a login. The returned parcel gives the row position
				// and the post fields, and the like is flipped from the row's current has_like.
				// For example, a row with "Y" sends "N", and on success FavService marks that row
				// "N".
				if (requestCode == 15 && resultCode ==RESULT_OK && data != null) {
					Log.e("mylist", "" + mList);
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						if (bundle.containsKey("values")) {
							try {
								ItemDetailsGetterSetter values = bundle
										.getParcelable("values");

								// value of parcelable send
								strItemImage = values.strItemImage;
								strItemName = values.strItemName;
								strItemShortUrl = values.strItemShortUrl;
								PosForFav = values.PosForFav;

							} catch (Exception e) {
							}
						}
					}
					
					Log.e("pos", "" + PosForFav);
					// A parcel without "values" leaves PosForFav at its earlier value, so this
					// reads whichever row was last set.
					String hasLike = mList.get(PosForFav).getHas_like();
					if (hasLike.equals("Y")) {
						Log.e("haslike", "" + hasLike);
						FavService favService = new FavService("N", mList.get(PosForFav)
								.getItemid(), strItemImage);
						favService.execute();
					} else {
						FavService favService = new FavService("Y", mList.get(PosForFav)
								.getItemid(), strItemImage);
						favService.execute();

					}

				}
				
				// Resumes a make-offer after login by opening MakeOffer with the parcel that
				// Login_Dialog_Activity returned.
				if (resultCode == RESULT_OK && requestCode == 17) {
					Log.e("makeoffer", "yes");
					Bundle bundle = data.getExtras();
					if (bundle != null) {

						ItemDetailsGetterSetter values = bundle
								.getParcelable("values");

						// value of parcelable send
						Intent intent = new Intent(UserActiveSold.this,
								MakeOffer.class);
						intent.putExtra("values", values);

						startActivity(intent);
					}
				}
				
				// After a chat login only the row position is taken from the parcel; no chat
				// screen is opened here.
				if (resultCode == RESULT_OK && requestCode == 20) {
					Log.e("chat", "yes");
					Bundle bundle = data.getExtras();
					
					if (bundle != null) {
						if (bundle.containsKey("values")) {
							ItemDetailsGetterSetter values = bundle
									.getParcelable("values");

							PosForFav = values.PosForFav;

						}
					}

					pref.getString(Globals.REG_FNAME, "");
				}
				
				// Resumes a Buy after login for the row saved in newposcheck. If the row is
				// reserved by this user, it is reserved again through LockItemBackTask. If it is
				// reserved by someone else, MSG is shown. If it is not reserved, the existing note
				// below applies.
				if (resultCode == RESULT_OK && requestCode == 14) {
					if (!mList.get(newposcheck).getReserveID().equals("")) {
						if (mList.get(newposcheck).getReserveID()
								.equals(strUserId)) {
							strProductReserve = "Y";
							new LockItemBackTask(mList
									.get(newposcheck).getItemid(), mList
									.get(newposcheck).getUserid(), mList
									.get(newposcheck).getDistance(),
									"" + newposcheck, mList.get(newposcheck).getPrice(),
									mList.get(newposcheck)).execute("");
							
						} else {
							

				Custom_Dialog.dialogCode(2, null, MSG, UserActiveSold.this);

						}
						
					} else {
						
						// myintent is set here because LockItemBackTaskouter adds its extras to it
						// and starts it once the reply arrives. The Buy screen reads the item from
						// prefs, so the tapped row's fields go there as LockItemBackTask writes them.
						ItemGetterStters tapped = mList.get(newposcheck);
						pref.edit().putString(Globals.ITEMID, tapped.getItemid()).putString(Globals.ITEMPRICE, tapped.getPrice())
								.putString(Globals.ITEMIMAGE, "" + tapped.getImage()).putString(Globals.ITEMNAME, "" + tapped.getName())
								.putString(Globals.SELLERID, "" + tapped.getUserid()).putString(Globals.DISTANCE, "" + tapped.getDistance()).commit();
						myintent = new Intent(UserActiveSold.this, BuyItemFragmentActivity.class);
						myintent.putExtra("itemid", mList.get(newposcheck).getItemid());
						myintent.putExtra("from_id", mList.get(newposcheck).getUserid());
						myintent.putExtra("Distance", mList.get(newposcheck).getDistance());
						strProductReserve = "Y";
						new LockItemBackTaskouter().execute("");

					}

				}
				
				Log.i("ListActivity_Inside", "OnActivityForResult");
	            // Sign-in and Play services results share handleResult. A finished Google+ post
	            // clears mSharing, whatever its result.
	            switch (requestCode) {
	            case REQUEST_CODE_SIGN_IN:
	            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
	                handleResult(resultCode);
	                break;
	            case REQUEST_CODE_INTERACTIVE_POST:
	                mSharing = false;
	                if (resultCode != Activity.RESULT_OK) {
	                    Log.e("g+", "Failed to create interactive post");
	                }
	                break;
	            }
	            
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {

		// Clicks from the header views land here. Row clicks are handled by the adapter's own
		// listeners.
		switch (v.getId()) {

		// Same back logic as onKeyDown, applied to the on-screen back arrow.
		case R.id.ivBack:
			ActivityManager aManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = aManager.getRunningTasks(1);
			 

			 for (int temp = 0; temp < tasks.size(); temp++) {
	       	    
	    	       ComponentName	componentInfo = tasks.get(0).topActivity; 
	    	       Log.e("class  :"+componentInfo.getClassName(),"package  :"+componentInfo.getPackageName());

	       	    	if(componentInfo.getClassName().equals("com.obvevio.tapnsell.HomeActivity")){
	       	    		finish();
	       	    		break;
	       	    	}
	       	    
			 }
			 
				if(strShopBack.equals( "Home"))
				{
					startActivity(new Intent(context, HomeActivity.class));
					finish();

				}
				else{
					finish();

				}
		
		break;
		
		case R.id.ivSearchbtn:
			try{
				SDK_LeanPlum.TrackLeanPlumEvent("Enters_Search_Item_and_Taps_Go");

			}catch(Exception e)
			{
				
			}
			// The text search is checked in this order: connection, search text, login.
			if (cd.checkConnection()) {
				_typ = 1;
				buttonAnimation(ivSearchbtn);
				strName = evSearch.getText().toString().trim();
				strLatitude = pref.getString("lat", "");
				strLongitude = pref.getString("long", "");
				// Only when both preference values are empty do they become "0"; one empty and one
				// set are kept as read. SearchBackTask sends the latitude and longitude fields.
				if (strLatitude.length() == 0 && strLongitude.length() == 0) {

					strLatitude = "0";
					strLongitude = "0";

				}
				// Empty or all-space text shows a prompt and sends nothing.
				if (strName.length() == 0) {

					// showing user please enter name
					Custom_Dialog.dialogCode(2, null,"Please enter text to search.",UserActiveSold.this);
				} else {
					// With no stored user id a sign-in dialog is offered instead of the search.
					if (strUserId.length() != 0) {
						if (cd.checkConnection()) {
							evSearch.setText("");
							SearchBackTask sbk = new SearchBackTask();
							// On Honeycomb and later, executeOnExecutor puts the search on the
							// parallel pool. There, plain execute would queue it behind any other
							// AsyncTask on the serial executor.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								sbk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								sbk.execute();
							}
						} else {

							Custom_Dialog.dialogCode(2, null,"Internet connection is not available!", UserActiveSold.this);
							
						}
					} else {
						Intent i = new Intent( UserActiveSold.this, SignInActivity.class);
						Custom_Dialog.dialogCode(3, i,"Please Login again.", UserActiveSold.this);
						UserIdStatus = true;
					}

				}
			} else {
				Custom_Dialog.dialogCode(2, null,"Internet connection is not available!", UserActiveSold.this);
				
			}
			break;

		// The location search follows the same path with _typ set to 2. It animates the search
		// button, not the location icon.
		case R.id.search_location:
			if (cd.checkConnection()) {
				_typ = 2;
				buttonAnimation(ivSearchbtn);
				strName = evSearch.getText().toString().trim();
				strLatitude = pref.getString("lat", "");
				strLongitude = pref.getString("long", "");
				if (strLatitude.length() == 0 && strLongitude.length() == 0) {

					strLatitude = "0";
					strLongitude = "0";

				}
				if (strName.length() == 0) {

					// showing user please enter name
					Custom_Dialog.dialogCode(2, null,"Please enter text to search.",UserActiveSold.this);
				} else {
					if (strUserId.length() != 0) {
						if (cd.checkConnection()) {
							evSearch.setText("");
							SearchBackTask sbk = new SearchBackTask();
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								sbk.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								sbk.execute();
							}
						} else {

							Custom_Dialog.dialogCode(2, null,"Internet connection is not available!", UserActiveSold.this);
						}
					} else {
						Intent i = new Intent( UserActiveSold.this, SignInActivity.class);
						Custom_Dialog.dialogCode(3, i,"Please Login again.", UserActiveSold.this);
						UserIdStatus = true;
					}

				}
			} else {
				Custom_Dialog.dialogCode(2, null,"Internet connection is not available!", UserActiveSold.this);

			}
			break;

		// Switches the sort bar to its price look, resets start to 0 and reloads the list.
		case R.id.ivPrice:
			mTabbar.setBackground(getResources().getDrawable(R.drawable.list_item_short_bar_price));
	
			start=0;
			strProduct_type="Short";
			strType="P";
			Log.e("", "price");
			if (cd.checkConnection()) {
				new GetActiveSold().execute("");
			} else {

				Toast.makeText(UserActiveSold.this, INTERNETMSG, Toast.LENGTH_LONG).show();
			}
			// The type is cleared right after the asynchronous load has been started.
			strProduct_type="";
			break;
			
	
		default:
			break;

		}

	}
	
	/**
	 * Reports whether the Google+ app package is installed by asking PackageManager for its info;
	 * a missing package returns false.
	 */
	public boolean isGooglePlusInstalled() {
	    try {
	         getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
	         return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	protected void onPause() {
		super.onPause();
		Log.e("onPause","OnPause");
	}
	/**
	 * The empty statusCallback is attached only after ShareWithFb has created a session; onStop
	 * removes it under the same condition.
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
	@Override
	protected void onDestroy() {
	    super.onDestroy(); 
	    uiHelper.onDestroy();
	}
	
	/**
	 * Saves the Facebook session once one exists, and always saves mSharing under STATE_SHARING.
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
	
	private class SessionStatusCallback implements Session.StatusCallback {
        @Override
         public void call(Session session, SessionState state, Exception exception) {
        }
    }
	 
	/**
	 * Three cases. With no active session a new one is opened for read with statuscallback. An
	 * unopened session is reopened for publish. An open session posts at once.
	 */
	public void ShareWithFb() {
		
		mCurrentSession = Session.getActiveSession();
		if (mCurrentSession == null) {
			
			mCurrentSession = new Session(UserActiveSold.this);
			Session.setActiveSession(mCurrentSession);
			if (!mCurrentSession.isOpened()
					&& !mCurrentSession.isClosed()) {
				
				mCurrentSession.openForRead(new Session.OpenRequest(UserActiveSold.this)
						.setCallback(statuscallback));
			}

		} else {

			if (!mCurrentSession.isOpened()) {
				openActiveSession(true, statuscallback, PERMISSIONS);
			} else {
				publishStory(UserActiveSold.this);
			}

		}
		
	}
	
	/**
	 * Once a session reaches OPENED it is made active and the story is posted. Other states do
	 * nothing.
	 */
	Session.StatusCallback statuscallback = new Session.StatusCallback() {

		@Override
		public void call(Session sess, SessionState state, Exception arg2) {

			if (state.equals(SessionState.OPENED)) {

				Session.setActiveSession(sess);
				publishStory(UserActiveSold.this);

			}

		}
	};
	
	/**
	 * Builds a session from the cache and opens it for publish when it has a loaded token or login
	 * UI is allowed. ShareWithFb passes true, so on that path the session is always opened and
	 * returned.
	 */
	Session openActiveSession(boolean allowLoginUI, Session.StatusCallback callback, List<String> permissions) {
		Session.OpenRequest openRequest = new Session.OpenRequest(this).setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(this).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
		} else {
			session = null;
		}
		return session;
	}
	/**
	 * Posts strItemName, strItemImage and strItemShortUrl to the user's feed. When the session
	 * lacks publish_actions, it requests that permission instead of posting.
	 */
	public void publishStory(Context con1) {

		
		Log.e("publish story","yup");
		
		Session session = Session.getActiveSession();
		
		
		// The blocking dialog appears before the permission check. The request callback below
		// dismisses it on each reply.
		final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", "Loading, please wait...", true);
		mProgressDialog.setCancelable(false);
		
		if (session != null) {
			
			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// A missing permission starts a new publish-permission request. The callback added
			// here only logs whether it was granted.
			if (!isSubsetOf(PERMISSIONS, permissions)) {

				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);

				session.requestNewPublishPermissions(newPermissionsRequest);

				session.addCallback(new Session.StatusCallback() {

					@Override
					public void call(Session session, SessionState state,
							Exception exception) {

						if (session != null) {

							if (session.getPermissions().contains("publish_actions")) {
								Log.e("publish story1", "yup");
							} else {
								return;
							}

						}

					}
				});
			} else {

				Log.e("name 123 ",""+strItemName);
				Log.e("name",""+strItemName);

				Log.e("publish story2 itemname", "yup"+"   "+strItemName);

				Bundle postParams = new Bundle();
				
				postParams.putString("name", strItemName);
				postParams.putString("description",":D COOL! I just liked "+ strItemName+ " on TapNSell. Experience the World's Garage Sale");
				postParams.putString("picture", strItemImage);
				postParams.putString("link", strItemShortUrl);

				Request.Callback callback = new Request.Callback() {
					public void onCompleted(Response response) {

						if (response != null) {

							Log.e("res", "" + response);
							
							// A reply with no graph object counts as a failed post. Otherwise the
							// reply's error decides between the error text and the success toast.
							GraphObject graphObject = response.getGraphObject();
							if (graphObject != null) {

								Log.e("response", " " + response);
								JSONObject graphResponse = response
										.getGraphObject().getInnerJSONObject();
								String postId = null;
								try {
									postId = graphResponse.getString("id");
								} catch (JSONException e) {
								

								}

								FacebookRequestError error = response.getError();
								
								if (error != null) {
									
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}

									Toast.makeText(UserActiveSold.this,error.getErrorMessage(),Toast.LENGTH_LONG).show();

									Log.e("error", "" + error.getErrorMessage());

								} else {
									
									if (mProgressDialog.isShowing()) {
										mProgressDialog.dismiss();
									}
								    Log.e("test","test");
									Toast.makeText(UserActiveSold.this, "Facebook posting successfully...",Toast.LENGTH_LONG).show();
									Log.e("error","Facebook posting successfully ...");

								}

							} else {

								if (mProgressDialog.isShowing()) {
									mProgressDialog.dismiss();
								}
								Toast.makeText(UserActiveSold.this, "Facebook posting failed ...",Toast.LENGTH_LONG).show();
								Log.e("error", "Facebook posting failed ...");

							}
							
						} else {

							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}

						}
					}
					
				};

				// Sends the parameters as a POST to "me/feed" on a RequestAsyncTask, so the
				// callback runs after the network call.
				Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
				RequestAsyncTask task = new RequestAsyncTask(request);
				task.execute();

			}

		}

	}
	/**
	 * Returns false at the first subset entry missing from the superset. For example,
	 * ["publish_actions"] against ["public_profile"] gives false, and an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,Collection<String> superset) {

		for (String string : subset) {

			if (!superset.contains(string)) {

				return false;
			}
		}
		return true;

	}
	
	/**
	 * Downloads the image at img_url into attachment1.png at the external storage root, replacing
	 * any earlier file. Any exception is printed and the file is still returned, so it may be
	 * empty or partial.
	 */
	public File String_to_File(String img_url) {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll()
				.penaltyLog().build();
		// Replaces the thread's StrictMode policy with one that only logs violations. The download
		// below then runs on the calling thread without the default network-on-main-thread
		// failure.
		StrictMode.setThreadPolicy(policy);

		try {
			File root = Environment.getExternalStorageDirectory();
			 casted_image = new File(root, "attachment1.png");
			if (casted_image.exists()) {
				casted_image.delete();
			}
			casted_image.createNewFile();
			FileOutputStream fos = new FileOutputStream(casted_image);
			Log.e("url123", "" + img_url);
			URL url = new URL(img_url);
			HttpURLConnection conection = (HttpURLConnection) url.openConnection();
			conection.setRequestMethod("GET");
			conection.setDoOutput(true);
			conection.connect();
			InputStream is = conection.getInputStream();
			
			byte[] buffer = new byte[1024];
			int len1 = 0;
			// Copies the stream in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			while ((len1 = is.read(buffer)) > 0) {
				fos.write(buffer, 0, len1);
			}
			fos.close();
			Log.e("b", "b");
			
		} catch (Exception e) {
			System.out.print(e);
		}
		// Returns the field, so callers and getInteractivePostIntent see the same file.
		return casted_image;
		
	}
	
	/**
	 * Stores the item's name, image and link in the share fields, makes sure attachment.PNG
	 * exists, and hands the name with the store link and the file to Twitt_Sharing.
	 */
	public void onClickTwitt(Context con, String name, String img, String short_url) {
		cd = new ConnectionDetector(con);

		strItemName = name;

		strItemImage = img;
		strItemShortUrl = short_url;

		if (cd.checkConnection()) {

			final Twitt_Sharing twitt = new Twitt_Sharing(UserActiveSold.this,Globals.TWITTER_CONSUMER_KEY,Globals.TWITTER_CONSUMER_SECRET);
			File root = Environment.getExternalStorageDirectory();
			File f = new File(root, "attachment.PNG");
			if (f != null) {
				// The image is downloaded only when attachment.PNG is absent; an existing file is
				// sent unchanged.
				if (!f.exists()) {
					getBitmapFromURL(strItemImage);
				}

			} else {
				Custom_Dialog.dialogCode(2, null,"Can't Share Item",UserActiveSold.this);
			}

			twitt.shareToTwitter(strItemName + "\n https://play.google.com/store/apps/details?id=com.obvevio.tapnsell", f);
		} else {
			Custom_Dialog.dialogCode(2, null,"Check internet connection..",UserActiveSold.this);
		}
	}

	/**
	 * Fetches and decodes the image on the calling thread, then rewrites attachment.PNG from the
	 * bitmap. A decode that yields null leaves the old file in place.
	 */
	public void getBitmapFromURL(String img_url) {
		Log.e("url", "" + img_url);

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		try {

			URL url = new URL(img_url);
			HttpURLConnection conection = (HttpURLConnection) url
					.openConnection();
			conection.setDoInput(true);
			conection.connect();
			InputStream is = conection.getInputStream();
			bitmapFromUrl = BitmapFactory.decodeStream(is);

			if (bitmapFromUrl != null) {
				try {
					File root = Environment.getExternalStorageDirectory();
					casted_image = new File(root, "attachment.PNG");
					if (casted_image.exists()) {
						casted_image.delete();
					}
					casted_image.createNewFile();
					FileOutputStream fos = new FileOutputStream(casted_image);
					// PNG is lossless, so the quality argument of 15 has no effect on the output.
					bitmapFromUrl.compress(Bitmap.CompressFormat.PNG, 15, fos);
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					System.out.print(e);
				}
			}

		} catch (IOException e) {
			Log.e("catch", "catch");

			e.printStackTrace();
			// A download failure clears casted_image, so getInteractivePostIntent then builds no
			// post.
			casted_image = null;

		}

	}
	
	private static final String LABEL_VIEW_ITEM = "VIEW_ITEM";

	 
	/**
	 * On RESULT_OK it starts connecting mPlusClient unless it is already connecting or connected.
	 * Any other result logs and closes the activity.
	 */
	private void handleResult(int resultCode){
		if(resultCode==Activity.RESULT_OK){
             if (!mPlusClient.isConnecting() &&
                                     !mPlusClient.isConnected()) {
                             mPlusClient.connect();
             }
    } else {
   				Log.e("google+","Unable to sign the user in.");
                finish();
    }
	}

	/**
	 * Only a pending share starts the resolution flow. Its result returns with
	 * REQUEST_CODE_SIGN_IN and is passed to handleResult, which reconnects.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult conResult) {
		if (mSharing){
                try {
                     conResult.startResolutionForResult(this,REQUEST_CODE_SIGN_IN);
                 } catch (IntentSender.SendIntentException e) {
                      // Fetch a new result to start.
                        mPlusClient.connect();
                 }
        }
	}
	
	
	/**
	 * Connecting does not launch the post by itself. googleSharCode opens it on a later call, once
	 * isConnected is true.
	 */
	@Override
	public void onConnected(Bundle arg0) {
		 // Nothing to do
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Nothing to do
	}
	/**
	 * Stores the chat-notification choice under Globals.ALLOWCHATNOTIFI. Both buttons then follow
	 * the same route: a logged-in user goes to ChatActivity and this screen finishes, while anyone
	 * else goes to the login dialog with request code 20.
	 */
	@SuppressLint("NewApi")
	// ~~~~~ Notification Dialog
	public void ShowNotficationDialog(final String ItemId,final String UserId,final String Distance,final int Position,final ArrayList<String> List_ids,final ItemDetailsGetterSetter datageter) {
		final Dialog dialog = new Dialog(UserActiveSold.this);

		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.notificationdialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView ivDontAllow = (ImageView) dialog.findViewById(R.id.ivNo);

		ImageView ivAllow = (ImageView) dialog.findViewById(R.id.ivYes);

		ivDontAllow.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				editor.putBoolean(Globals.ALLOWCHATNOTIFI, false);

				// committing
				editor.commit();

				dialog.dismiss();

				if (strUserId.length() != 0&& !strUserId.equals("0")) {
					// redirecting user to chat screen
					Intent i = new Intent(UserActiveSold.this, ChatActivity.class);
					i.putExtra("itemid",ItemId);
					i.putExtra("from_id", UserId);
					i.putExtra("Distance", Distance);
					i.putExtra("ItemArray", List_ids);
					i.putExtra("Chat_Back", "ListingActivity");
					i.putExtra("shop_back",pref.getString(Globals.SHOPBACK, ""));
					i.putExtra("ITEMPOSITION",""+Position);
					startActivity(i);
					finish();
				} else {
					// going to login dialog and getting data from log activity
					Intent intent = new Intent(UserActiveSold.this, Login_Dialog_Activity.class);
					intent.putExtra("title", " Conversation");
					intent.putExtra("values", datageter);
					startActivityForResult(intent, 20);
				}

			}
		});

		ivAllow.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				editor.putBoolean(Globals.ALLOWCHATNOTIFI, true);

				// committing
				editor.commit();
				dialog.dismiss();

				if (strUserId.length() != 0&& !strUserId.equals("0")) {
					// redirecting user to chat screen
					Intent i = new Intent(UserActiveSold.this, ChatActivity.class);
					i.putExtra("itemid",ItemId);
					i.putExtra("from_id", UserId);
					i.putExtra("Distance", Distance);
					i.putExtra("ItemArray", List_ids);
					i.putExtra("Chat_Back", "ListingActivity");
					i.putExtra("shop_back",pref.getString(Globals.SHOPBACK, ""));
					i.putExtra("ITEMPOSITION",""+Position);
					startActivity(i);
					finish();
				} else {
					// going to login dialog and getting data from log activity
					Intent intent = new Intent(UserActiveSold.this, Login_Dialog_Activity.class);
					intent.putExtra("title", " Conversation");
					intent.putExtra("values", datageter);
					startActivityForResult(intent, 20);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Stores the offer-notification choice under Globals.ALLOWOFFERNOTIFI. Both buttons then open
	 * MakeOffer for a logged-in user, or the login dialog with request code 17, after a connection
	 * check.
	 */
	@SuppressLint("NewApi")
	public void ShowNotficationDialog2(final ItemDetailsGetterSetter datageter) {
		final Dialog dialog = new Dialog(UserActiveSold.this);

		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.notificationdialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView ivDontAllow = (ImageView) dialog.findViewById(R.id.ivNo);

		ImageView ivAllow = (ImageView) dialog.findViewById(R.id.ivYes);

		ivDontAllow.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				editor.putBoolean(Globals.ALLOWOFFERNOTIFI, false);

				// committing
				editor.commit();
				dialog.dismiss();

				if (strUserId.length() != 0&& !strUserId.equals("0")) {

					if (cd.checkConnection()) {
						// redirecting user to make offer screen
						Intent i = new Intent(UserActiveSold.this,MakeOffer.class);
						i.putExtra("values", datageter);
						startActivity(i);
					} else {

						Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
					}

				} else {

					if (cd.checkConnection()) {

						// going to login dialog and getting data from log
						// activity
						Intent intent = new Intent(UserActiveSold.this,Login_Dialog_Activity.class);
						intent.putExtra("title", " MakeOffer");
						intent.putExtra("values", datageter);
						startActivityForResult(intent, 17);

					} else {

						Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
					}
				}
			}
		});

		ivAllow.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				editor.putBoolean(Globals.ALLOWOFFERNOTIFI, true);

				// committing
				editor.commit();

				dialog.dismiss();

				if (strUserId.length() != 0&& !strUserId.equals("0")) {

					if (cd.checkConnection()) {
						// redirecting user to make offer screen
						Intent i = new Intent(UserActiveSold.this,MakeOffer.class);
						i.putExtra("values", datageter);
						startActivity(i);
					} else {

						Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
					}

				} else {

					if (cd.checkConnection()) {

						// going to login dialog and getting data from log
						// activity
						Intent intent = new Intent(UserActiveSold.this, Login_Dialog_Activity.class);
						intent.putExtra("title", " MakeOffer");
						intent.putExtra("values", datageter);
						startActivityForResult(intent, 17);

					} else {

						Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
					}

				}

			}
		});

		dialog.show();
	}	
	
	/**
	 * Clears bitmapFromUrl first, so a failed fetch returns null rather than an older bitmap. Any
	 * IOException is logged and casted_image is cleared.
	 */
	public Bitmap getBitmapFromURLs(String img_url) {
		bitmapFromUrl = null;
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectAll().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);

		try {

			URL url = new URL(img_url);
			HttpURLConnection conection = (HttpURLConnection) url
					.openConnection();
			conection.setDoInput(true);
			conection.connect();
			InputStream is = conection.getInputStream();
			bitmapFromUrl = BitmapFactory.decodeStream(is);
			
		} catch (IOException e) {
			Log.e("catch", "catch");
			e.printStackTrace();
			casted_image = null;
		}
		return bitmapFromUrl;
	}
	
	/**
	 * Shows the full-screen share chooser. The sign-in, register and extra text views are hidden,
	 * and each network button dismisses the dialog before acting.
	 */
	public void ShareFBGTwitdialogCode(String fb_short_url) {
        
        final Dialog Share_dialog = new Dialog(context);

        Share_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Share_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Share_dialog.setCancelable(false);
        Share_dialog.setContentView(R.layout.sharesocial_dialog);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Share_dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        Share_dialog.getWindow().setAttributes(lp);

        ImageView ivTwitter = (ImageView) Share_dialog.findViewById(R.id.ivTwitter);

        ImageView ivFacebook = (ImageView) Share_dialog.findViewById(R.id.ivFacebook);

        ImageView ivGoogle = (ImageView) Share_dialog.findViewById(R.id.ivGoogle);
        ImageView ivClose = (ImageView) Share_dialog.findViewById(R.id.ivClose);
        TextView tvSignIn = (TextView) Share_dialog.findViewById(R.id.tvSignIn);
        TextView tvRegister = (TextView) Share_dialog.findViewById(R.id.tvRegister);
        TextView tvHeader_Dialog = (TextView) Share_dialog.findViewById(R.id.tvHeader_Dialog);
        TextView tv1 = (TextView) Share_dialog.findViewById(R.id.tv1);

        tvHeader_Dialog.setText("Share Using");
        tvSignIn.setVisibility(View.INVISIBLE);
        tvRegister.setVisibility(View.INVISIBLE);
        tv1.setVisibility(View.INVISIBLE);

        // Facebook sharing needs a connection. Without one, only a toast appears.
        ivFacebook.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Share_dialog.dismiss();

                if (cd.checkConnection()) {

                    ShareWithFb();

                }

                else {

                    Toast.makeText(context, "Interner connection is not available!", Toast.LENGTH_LONG).show();

                }

            }
        });
        // setting on click listener on google+ image
        ivGoogle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Share_dialog.dismiss();
                // Google+ first writes attachment1.png from fb_image on this thread, because
                // getInteractivePostIntent attaches casted_image.
                casted_image = String_to_File(fb_image);
                Log.e("size",""+Uri.fromFile(casted_image));
                googleSharCode();
            }
        });
        
        // setting on click listener on twitter image
        ivTwitter.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	Share_dialog.dismiss();
                  
                // Twitter takes the name, image and link that the row share tap stored.
                onClickTwitt(context, fb_itemname, fb_image,  link_url);
            							
            }
        });

        // setting on click listener on close button
        ivClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            	Share_dialog.dismiss();
            }
        });
        Share_dialog.show();
    }
	
	/**
	 * When disconnected, it marks the share pending and starts connecting, and the user taps again
	 * once connected. When connected, it opens the post, with any start failure caught and
	 * printed.
	 */
	private void googleSharCode() {
        // Launch the Google+ share dialog with attribution to your app.
        if (!mPlusClient.isConnected()) {
                // Not signed in, connect first.
                mSharing = true;
                if (!mPlusClient.isConnecting()) {
                mPlusClient.connect();
                }
        } else {
        	       try{
        	 		startActivityForResult(getInteractivePostIntent(),REQUEST_CODE_INTERACTIVE_POST);
        	       } 
        	       catch(Exception e){
        	    	   
        	       e.printStackTrace();
        	       }
        }
    
        
}
	/**
	 * Returns null when there is no image file on disk; otherwise it builds a post carrying the
	 * item link, a VIEW_ITEM call-to-action, the message text and the image stream.
	 */
	private Intent getInteractivePostIntent() {
      // Create an interactive post with the "VIEW_ITEM" Google+ action type.

      Intent i = null;
      if(casted_image!=null && casted_image.exists()){
		Uri _image = Uri.fromFile(casted_image);
      Log.d("googleplusurl",""+link_url);
      PlusShare.Builder builder = null;
      // The suffix is appended both to the deep-link URL resource and to the deep-link id resource
      // used for the call-to-action.
      String append="/?view=true";
              Uri callToActionUrl = Uri.parse(getString(R.string.plus_example_deep_link_url)+append);
              
              String callToActionDeepLinkId = getString(R.string.plus_example_deep_link_id)+append;

              builder = new PlusShare.Builder(this);

              builder.addCallToAction(
                      LABEL_VIEW_ITEM, /** call-to-action button label */
                      callToActionUrl, /** call-to-action url (for desktop use)*/
                      callToActionDeepLinkId
                      );
              builder.setContentUrl(Uri.parse(link_url));
              builder.setContentDeepLinkId(getString(R.string.plus_example_deep_link_id),null, null, null);
                 
      
          String msg = ":) Check this out. Interested?\n"+fb_itemname+"\nin \n"+link_url;
          builder.setText(msg);
          builder.setStream(_image);
          i = builder.getIntent();
      }
      return i;
    }
	
	/**
	 * Converts a link through WebServices.UrlConvertFunction and then opens the share chooser.
	 * comefrom "email" converts the url field; any other value converts the link passed in.
	 */
	private class UrlconversionBackTask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;
        String errorMessage;
        String comefrom;
        String normalurl;
        
        public UrlconversionBackTask(String type,String nurl){
        	comefrom =type;
        	normalurl = nurl;
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(context, "Please wait", "", true);
        }

        @Override
        protected String doInBackground(String... params) {

            JSONObject json = null;
            if(comefrom.equals("email")){
            json = userFunction.UrlConvertFunction(url);
            }
            else{
            	json = userFunction.UrlConvertFunction(normalurl);
            }
            try {

                // A reply without the success key throws JSONException, which is printed and
                // leaves errorMessage unset. onPostExecute does not use the result, only url.
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);

                                if (res.equals(Globals.STATUS)) {

                                url = json.optString("url");

                                errorMessage = "true";
                                
                                }else {

                                //For Failure case returning false
                                errorMessage = "false";
                                }
                               } else {
               						//For a missing or incomplete response
                                    errorMessage = "error in posting";
                               }
                           } catch (JSONException e) {
                                e.printStackTrace();
                           }
                           return errorMessage;
                        }

        @Override
        protected void onPostExecute(String result) {
                
            dialog.dismiss();
            // When the conversion left no url, the original link is used. For example, a failed
            // reply makes link_url equal to normalurl.
            if(url==null || url.equals("")){
            	
            	url=normalurl;
            }
             link_url = url;
            ShareFBGTwitdialogCode(link_url);
            
        }

        @Override
        protected void onProgressUpdate(Void... values) {
                
        }
      }
	
	/**
	 * Runs getBitmapFromURLs off the UI thread, which stores the bitmap in bitmapFromUrl. It then
	 * starts UrlconversionBackTask with the item's short link on the UI thread.
	 */
	private class UrlBitmap extends AsyncTask<String, Void, String> {
		String img_url;
        private ProgressDialog dialog;
        String errorMessage="";
        String normalurl="";
        
        public UrlBitmap(String url,String ur){
        	img_url =url;
        	normalurl=ur;
        }
        @Override
        protected void onPreExecute() {
            dialog = ProgressDialog.show(context, "Please wait", "", true);
        }

        @Override
        protected String doInBackground(String... params) {
        	 try {
                 
        		 // Any failure is swallowed, so the chain always continues to the link conversion.
        		 getBitmapFromURLs(img_url);

                 } 
        	 catch (Exception e) {
                 
                }
                return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            dialog.dismiss();
            
            // Any value other than "email" makes the conversion use normalurl.
            new UrlconversionBackTask("shar",normalurl).execute(new String[]{""});
            
        }

      }
	
	/** Async background task for Search service  */
	private class SearchBackTask extends AsyncTask<String, Void, String>{

		/**
		 * The result is "true" when the reply parsed with success, "false" for a failure status or
		 * bad JSON, and "network" when there was no reply or its key was null.
		 */
		String errorMessage;
		ProgressDialog progressDialog;
		// Filled off the UI thread and put in mList on it, so the shown list never changes under its adapter.
		private final ArrayList<ItemGetterStters> rows = new ArrayList<ItemGetterStters>();
		
		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(UserActiveSold.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {
			
			Log.i("strUserId",""+strUserId);
			Log.i("strName",""+strName);
			Log.i("strLatitude",""+latitude);
			Log.i("strLongitude",""+longitude);
			Log.i("intStartNewListing",""+intStartNewListing);
			Log.i("_typ",""+_typ);
			
			// Sends the user id, the search text, the GPS latitude and longitude,
			// intStartNewListing and the search kind as strings.
			JSONObject json = webservice.SearchFunction(strUserId, strName, latitude ,longitude, intStartNewListing+"" , _typ+"");
				
			try {

	                        if (json!=null && json.getString(Globals.REG_SUCCESSFULLY)!= null) {
	                        	String res = json.getString(Globals.REG_SUCCESSFULLY);

	                                if (res.equals(Globals.STATUS)) {
	                                	JSONArray Item = json.getJSONArray("Item");
	                                	
	                                	for(int i = 0; i <Item.length(); i++) {
	                                		 JSONObject c = Item.getJSONObject(i);
	                                		 
	                                		 String strItemId = c.getString("itemid");
	                                		 String strItemUserId = c.getString("userid");
	                                		 String strName = c.getString("name");
	                                		 String strPrice = c.getString("price");
	                                		 String strDistance = c.getString("distance");
	                                		 String strReserved=c.getString("reserved");
	                                		 String sold=c.getString("sold");
	                                		 String strImage = c.getString("image");
	                                		 // The server gives a relative image name, which is
	                                		 // prefixed with WebServices.localImageUrl to make a
	                                		 // loadable URL.
	                                		 strImage=WebServices.localImageUrl+strImage;
	                                		 
	                                		 String user_image = c.getString("user_image");
	                                		 String strHasLike = c.getString("has_like");
	                                		 String strNoOfLike = c.getString("no_of_likes");
	                                		 reserved_by_id = c.getString("reserved_by_id");
	                                		 strUserName= c.getString("first_name");
	                                		
	                                		
	                                		 // Search rows pass empty strings as the ninth and
	                                		 // eleventh arguments, whereas GetActiveSold passes
	                                		 // the item's "url" as the eleventh.
	                                		 rows.add(new ItemGetterStters(strItemId,strItemUserId,strName,strPrice,strDistance,strImage,strHasLike,strNoOfLike,"",strReserved,"",user_image,strUserName,reserved_by_id,sold));
	                                	}
	                                	
	                                	//For success case
	                                	errorMessage = "true";
	                                } else {
	
	                                		//For Failure case
	                                		errorMessage = "false";
	                                }
	                        } else {
										//For network error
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
				
			// Only a successful reply replaces the list and rebinds a new adapter. On failure the
			// current rows stay and a dialog explains why.
			if(result.equals("true")){

				 mList.clear();
				 mList.addAll(rows);
				 adapter = new LandListAdapter1(UserActiveSold.this);
                 listView.setAdapter(adapter);

				 
			} else if(result.equals("network")) {
				
				Custom_Dialog.dialogCode(2, null,"Your internet connection is too slow", UserActiveSold.this);
					
			} else {
				
				Custom_Dialog.dialogCode(2, null,"No items found", UserActiveSold.this);
			}
			
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			
		}

	}
	private ImageView ivSearchloc;
	
	/**
	 * Loads the list for the intent's "userid" and "type" extras. It replaces mList with the
	 * parsed rows on the UI thread, then rebinds and attaches a scroll listener.
	 */
	public class GetActiveSold extends AsyncTask<String, Void,String> {

		private ProgressDialog progressDialog;
		/**
		 * is_last is the reply's "is_last" flag, which the scroll listener reads. count stays 0
		 * here, so the rebound list scrolls to the top.
		 */
		private String error, is_last = "";
		private int count = 0;
		// Filled off the UI thread and put in mList on it, so the shown list never changes under its adapter.
		private final ArrayList<ItemGetterStters> rows = new ArrayList<ItemGetterStters>();

		
		 @Override
         protected void onPreExecute() {
                 try{
                 progressDialog = new ProgressDialog(UserActiveSold.this);
                 progressDialog.setMessage("Please wait");
                 progressDialog.setCancelable(false);
                 progressDialog.show();

                 }catch(Exception e){
                	 
                 }
         }

		@Override
		protected String doInBackground(String... params) {
			
			
			// Re-reads the user id on the worker thread with "0" as its default, so the row checks
			// see a logged-out user as "0".
			strUserId = pref.getString(Globals.USER_ID, "0");
			Log.i("strUserId",""+strUserId);
			Log.i("latitude",""+latitude);
			Log.i("latitude",""+longitude);
			Log.i("start",""+start);
			Log.i("strType","strType "+getIntent().getStringExtra("type"));
			Log.i("strCategoryId","strCategoryId "+strCategoryId);
			
			
			JSONObject json = null;
		
			// The server is asked only by the starting intent's extras; the sort and paging fields
			// are logged but not sent.
			json = webservice.AllActiveSold(getIntent().getStringExtra("userid"),  getIntent().getStringExtra("type"));
			
			try {
				
				

				// Uses the literal key "successfull" and compares it to "true", unlike the other
				// tasks, which use Globals.REG_SUCCESSFULLY and Globals.STATUS.
				if (json!=null && json.getString("successfull") != null) {
					
					String res = json.getString("successfull");
					is_last = json.optString("is_last");

					if (res.equals("true")) {

						JSONArray Item = json.getJSONArray("Item");

						Log.i("ItemArrayLength", "" + Item.length());

						for (int i = 0; i < Item.length(); i++) {

							JSONObject c = Item.getJSONObject(i);
							
							String strUserName= c.getString("first_name");
							String itemid = c.getString("itemid");
							String name = c.getString("name");
							String price = c.getString("price");
							reserved_by_id = c.getString("reserved_by_id");
							String sold = c.getString("sold");

							String image = WebServices.localImageUrl+c.getString("image");
							Log.e(""+name,""+image);
							String reserved = c.getString("reserved");
							String has_like = c.getString("has_like");
							
							String no_of_likes = c.getString("no_of_likes");
							String struserid = c.getString("userid");
							String user_image = c.getString("user_image");
							String distance = c.getString("distance");
							String short_url = c.getString("url");
							
							rows.add(new ItemGetterStters(itemid, struserid, name,price, distance, image,has_like,no_of_likes,
									"", reserved, short_url, user_image,
									strUserName,reserved_by_id,sold));

							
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
		
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			
			try {
				if(progressDialog!=null){
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}	
				}
				
			} catch (Exception e) {

			}

			// The list is replaced by the rows read, so a failed reply, or an empty Item array,
			// leaves it empty; the adapter reads mList directly.
			mList.clear();
			mList.addAll(rows);
			if (adapter != null) adapter.notifyDataSetChanged();

			// On success a fresh adapter is set. On "network" or any failure a toast appears and
			// the list is left with whatever rows were read.
			if (result.equals("true")) {

				 adapter = new LandListAdapter1(UserActiveSold.this);
                 listView.setAdapter(adapter);
                 listView.setSelectionFromTop(count, 0);

				// The listener reacts only to scroll-state changes while the load dialog is
				// hidden; onScroll does nothing.
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,int scrollState) {

						if(!progressDialog.isShowing())
						{
							start = start + 50;

							// The toast appears only when is_last is "N", the list has come to
							// rest, and its last row is visible.
							if (is_last.equals("N") && scrollState == SCROLL_STATE_IDLE
									&& listView.getLastVisiblePosition() >= listView.getCount() - 1) {

								Toast.makeText(getApplicationContext(),"No new item found",Toast.LENGTH_SHORT).show();

							}
						}
						
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
						
					}
				});

			} else if (result.equals("network")) {

				String message = "Your internet connection is too slow";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(getApplicationContext(),"No items found", Toast.LENGTH_LONG).show();

			}

		}

	}

	/**
	 * Reserves the item of myintent's "itemid", using strProductReserve.
	 * myintent must be filled before execute, because onPostExecute adds extras to it and starts
	 * it.
	 */
	public class LockItemBackTaskouter extends AsyncTask<String, Void, String> {

		/**
		 * message holds the server's text for the dialog. strAddressReg and the shared
		 * reserved_by_id field take the reply's "address" and "reserved_by_id".
		 */
		String errorMessage, message;
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(UserActiveSold.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			// Reserves the item named by myintent's "itemid" extra for strUserId, with the flag in
			// strProductReserve.
			JSONObject json = webservice.ReserveFunction(strUserId,myintent.getStringExtra("itemid"), strProductReserve);

			try {

				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					if (res.equals(Globals.STATUS)) {

						strAddressReg = json.optString("address");
						reserved_by_id = json.optString("reserved_by_id");

						// For success case
						errorMessage = "true";

					} else {
						message = json.optString("message");
						strAddressReg = json.optString("address");
						reserved_by_id = json.optString("reserved_by_id");

						// For Failure case
						errorMessage = "false";
					}

				} else {
					message = json != null ? json.optString("message") : null;
					// For network error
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

			// Any reply other than "network" is decided by reserved_by_id rather than by the
			// success flag. For example, an id equal to strUserId opens the buy screen, and "7"
			// for user "42" shows the server's message.
			if (!result.equals("network")) {
				if(!reserved_by_id.equals("")){
				if(!reserved_by_id.equals(strUserId)){
					
					Custom_Dialog.dialogCode(2, null,message,UserActiveSold.this);
				}else{
					
					// The position comes from Globals.ITEMPOSITION and defaults to "0" when
					// nothing has been stored.
					myintent.putExtra("position", "" + pref.getString(Globals.ITEMPOSITION, "0"));
					myintent.putExtra("firsttime_login", strAddressReg);
					// setting the back value of the sharedpreferences
					myintent.putExtra("ProductDetail_back", "ListingActivity");
					// getting data from sharedpreferences
					myintent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					startActivity(myintent);
				}
				
			
				}
				else{
					myintent.putExtra("position", "" + pref.getString(Globals.ITEMPOSITION, "0"));
					myintent.putExtra("firsttime_login", strAddressReg);
					// setting the back value of the sharedpreferences
					myintent.putExtra("ProductDetail_back", "ListingActivity");
					// getting data from sharedpreferences
					myintent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					startActivity(myintent);
				}
				
			} else {
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null,message,
						UserActiveSold.this);

			}

		}

	}

	/**
	 * Reports the item in strFladId as a bad listing for strUserId over a plain HTTP GET, reading
	 * "response" then "code" from the JSON body.
	 */
	private class AddFlag extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		JSONObject json;
		String success = "error";
		JSONObject jsonResponse;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(UserActiveSold.this, "Please wait", "", true);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// strFladId must be set before execute; dialogshow sets it in its YES handler.
			String url = webservice.newBaseUrl + "addFlag.php?user_id="+strUserId + "&item_id=" + strFladId;
			InputStream is = null;
			HttpClient httpclient;
			HttpGet httpget;
			try {
				httpclient = new DefaultHttpClient();
				Log.v("URL DAta", url);
				httpget = new HttpGet(url);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			HttpResponse response;
			try {
				response = httpclient.execute(httpget);

			} catch (Exception e) {
				return null;
			}
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					is = entity.getContent();
					String result = Refrence.convertStreamToString(is);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
					jsonResponse = json.getJSONObject("response");
					// success keeps "error" unless this line runs, so a failed request or a body
					// that does not parse also ends on the already-reported toast.
					success = jsonResponse.getString("code");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			dialog.dismiss();
			// Only the code "200" counts as reported; the comparison ignores case.
			if(success.equalsIgnoreCase("200")){
				Toast.makeText(context, "Reported successfully", Toast.LENGTH_LONG).show();

			}else{
				
				Toast.makeText(context, "You already report this item as bad", Toast.LENGTH_LONG).show();
			}
		}

	}
	     		
	// set the list as per design type of view
	public class LandListAdapter1 extends BaseAdapter {

		/**
		 * Row views for mList. Each bind stores the row index in every clickable view's tag, and
		 * every listener looks the row up again through that tag. con must be an Activity, because
		 * the listeners cast it to start activities for a result.
		 */
		private Context con;
		private String INTERNETMSG = "No Internet Connection!";

		// constructor to initialize the context
		public LandListAdapter1(Context context) {
			con = context;
		}

		/**
		 * Reads mList directly, so replacing its contents and calling notifyDataSetChanged is
		 * enough to refresh the list.
		 */
		public int getCount() {
			return mList.size();
		}

		public Object getItem(int arg0) {
			return mList.get(arg0);
		}

		/**
		 * Every row reports id 0; positions are carried in the view tags instead.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * One holder field is shared by all rows. getView assigns it on each call before use, so
		 * it only ever refers to the row being bound.
		 */
		private Holder holder;
		private Intent intent;
		private WebServices webservice;

		public View getView(final int position, View v, ViewGroup arg2) {
			
			Log.e("", "hgello");
			// A recycled row reuses its holder from the tag; a new row is inflated and its views
			// looked up once.
			if (v == null)

			{
				LayoutInflater vi = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// inflating the row layout

				holder = new Holder();

				v = vi.inflate(R.layout.itemlisting_child, null);
				holder._userPic =(ImageView) v.findViewById(R.id.user_pic);
				holder.ivmainImg = (ImageView) v.findViewById(R.id.ivDefault);
				holder.btnFavorite = (Button) v.findViewById(R.id.btnFav);
				holder.tvprice = (TextView) v.findViewById(R.id.tvPrice);
				holder.tvName = (TextView) v.findViewById(R.id.tvName);
				holder.ivmOffer = (ImageView) v.findViewById(R.id.ivMakeOffer);
				holder.ivChat = (ImageView) v.findViewById(R.id.ivChat);
				holder.ivBuy = (ImageView) v.findViewById(R.id.ivBuy);
				holder._flag=(ImageView) v.findViewById(R.id.flagitem);
				holder._soldBanner=(ImageView) v.findViewById(R.id.soldbanner);
				holder._share=(ImageView) v.findViewById(R.id.imageView_share);
				holder.tvUserName = (TextView) v.findViewById(R.id.tvUserName);
				v.setTag(holder);

			} else

				holder = (Holder) v.getTag();

			// Tags are rewritten on each bind, so a recycled view's listeners index the row it now
			// shows, not the one it was created for.
			holder.btnFavorite.setTag(position);
			holder.ivmOffer.setTag(position);
			holder.ivBuy.setTag(position);
			holder.ivChat.setTag(position);
			holder.ivmainImg.setTag(position);
			holder._flag.setTag(position);
			holder._userPic.setTag(position);
			holder.tvUserName.setTag(position);
			holder._share.setTag(position);
			// para meter layout to set data in it
			if (mList.size()!= 0) {
				
				// The like count is shown as the button text, with a liked or unliked icon drawn
				// above it.
				holder.btnFavorite.setText(""+mList.get(position).getNo_of_likes());
				if(mList.get(position).getHas_like().equals("Y")){
					holder.btnFavorite
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							con.getResources().getDrawable(
									R.drawable.fav_like), null,null);
				
				}else{
					holder.btnFavorite
					.setCompoundDrawablesWithIntrinsicBounds(
							null,
							con.getResources().getDrawable(
									R.drawable.fav_unlike), null,null);
				
				}
				
				if(mList.get(position).getSold().equals("Y")){
					
					holder._soldBanner.setVisibility(View.VISIBLE);
				}
				else{
					
					holder._soldBanner.setVisibility(View.INVISIBLE);
					
				}
				
				// The price must parse as a double. "#.00" keeps two decimals and drops a leading
				// zero, so "12.5" shows "$12.50" and "0.5" shows "$.50".
				DecimalFormat df = new DecimalFormat("#.00");
				holder.tvprice.setText("$"+df.format(Double.parseDouble(mList.get(position).getPrice())));
				holder.tvName.setText(""+mList.get(position).getName());
				holder.tvUserName.setText(""+mList.get(position).getUsername());
	 			Log.i("ImageUrl",""+mList.get(position).getImage());
	 			
	 			AQuery androidAQuery = new AQuery(UserActiveSold.this);
	 			// The seller picture loads through AQuery with memory cache off and file cache on.
	 			androidAQuery.id(holder._userPic).image(mList.get(position).getUserimage(), false, true);
	 			
				// The item image goes through the shared ImageLoader with the placeholder options
				// set in onCreate; the listener callbacks are empty.
				iLoader_item.displayImage(mList.get(position).getImage(),holder.ivmainImg, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override

					public void onLoadingFailed(String imageUri, View view,FailReason failReason) {

					}

					@Override

					public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,int current,
							int total) {

					}
				});	
			
				}
			
			// Sharing needs a login and someone else's item. It stores the row's link, name and
			// image in the share fields before UrlBitmap starts the chain.
			holder._share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vie) {
					if(strUserId.length() != 0&& !strUserId.equals("0")){
					  tappedRow =Integer.valueOf(vie.getTag().toString());
				        mList.get(tappedRow);
				            if(!mList.get(tappedRow).getUserid().equals(strUserId)){
				            	link_url=mList.get(tappedRow).getShort_url().toString();
		                      fb_itemname=mList.get(tappedRow).getName();
		                      fb_image= mList.get(tappedRow).getImage();
				            	
				                    new UrlBitmap(mList.get(tappedRow).getImage(),mList.get(tappedRow).getShort_url()).execute(new String[]{""});
				                     
				        }else{
				                Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
				        }
					
					}
					else{
						Intent intent = new Intent(con, Login_Dialog_Activity.class);
						intent.putExtra("title", " share the item");
						((Activity) con).startActivityForResult(intent, 22);
					}
				}
		});
			// Flagging is refused for one's own item and for sold items. A logged-in user then
			// confirms through dialogshow, and anyone else is sent to the login dialog with
			// request code 22.
			holder._flag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vie) {
					tappedRow =Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
			                        if(!mList.get(tappedRow).getUserid().equals(strUserId)){
			                        	
			                        if(!item.getSold().equals("Y")){
			                        	
			                        	try{
			            					SDK_LeanPlum.TrackLeanPlumEvent("User_Flags_Listing");
			            					

			            				}catch(Exception e)
			            				{
			            					
			            				}
			                        	if(strUserId.length() != 0&& !strUserId.equals("0")){
			                              dialogshow(item.getItemid());
			                        	}else{
			                    			Intent login = new Intent(context,Login_Dialog_Activity.class);
			                    			login.putExtra("title", " Tapboard");
			                    			startActivityForResult(login, 22);
			                        		
			                        	}
		                            }else{
		                            	
		                            	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
		                            }
			                        }else{
			                                Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
			                        }
					  
				}
		});
			
			// Tapping the seller name opens that seller's TapSellReviewUser screen for other
			// users' items. It finishes any earlier review screen held in
			// TapSellReviewUser._review and then this one.
			holder.tvUserName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vie) {
					tappedRow =Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
	                        if(!mList.get(tappedRow).getUserid().equals(strUserId)){
	                           
	                           if(cd.checkConnection()){
	                        	    
	                               Intent i1 = new Intent(UserActiveSold.this,TapSellReviewUser.class);
	                               i1.putExtra("othersUserID", item.getUserid());
	       							i1.putExtra("MyAccount_Flag", "wallet");
	                               startActivity(i1);
	                               if(TapSellReviewUser._review!=null){
	                            	   TapSellReviewUser._review.finish();
	                               }
	                               finish();
	                                
	                           }
	                           else{
	                                Toast.makeText(context,"Interner connection is not available!", Toast.LENGTH_LONG).show();

	                           }
	                           }
	                           else{
	                        	   
	                                Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)", con);

	                        }
					
				}
		});
			
			
			// The seller picture opens the same review screen as the seller name, under the same
			// checks.
			holder._userPic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vie) {
					tappedRow =Integer.valueOf(vie.getTag().toString());
					ItemGetterStters item = mList.get(tappedRow);
	                        if(!mList.get(tappedRow).getUserid().equals(strUserId)){
	                           
	                           if(cd.checkConnection()){
	                        	    
	                               Intent i1 = new Intent(UserActiveSold.this,TapSellReviewUser.class);
	                               i1.putExtra("othersUserID", item.getUserid());
	       							i1.putExtra("MyAccount_Flag", "wallet");
	                               startActivity(i1);
	                               if(TapSellReviewUser._review!=null){
	                            	   TapSellReviewUser._review.finish();
	                               }
	                               finish();
	                                
	                           }
	                           else{
	                                Toast.makeText(context,"Interner connection is not available!", Toast.LENGTH_LONG).show();

	                           }
	                           }
	                           else{
	                        	   
	                                Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)", con);

	                        }
					
				}
		});
			
		
			// The like is flipped in mList at once, before the server answers. FavService later
			// stores the server's count and the new flag at PosForFav. For example, "N" with 3
			// likes becomes "Y", and the reply might set 4.
			holder.btnFavorite.setOnClickListener(new OnClickListener() {

				
				@Override
				public void onClick(View v) {

					// The tag holds an Integer because an int was stored into it, so the cast
					// unboxes the row index.
					int ps = (Integer) v.getTag();
					if(!mList.get(ps).getUserid().equals(strUserId)){
					

					final ItemGetterStters im = mList.get((Integer) v
							.getTag());

					final String has_Like = im.getHas_like();

					// adding parcealable class to get data from it
					 final ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
					 im.getName(), im.getImage(),im.getShort_url(),
					 has_Like, ps,"");
					
					 Log.e("userId",""+strUserId);
					 
					 
					 if(!mList.get((Integer) v.getTag()).getSold().equals("Y")){

					 try{
							SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Like_on_A_Listing");


						}catch(Exception e)
						{
						
						}

					 // An empty id or "0" counts as logged out. That path sends the parcel to the
					 // login dialog with request code 15, whose result onActivityResult turns into
					 // the like.
					 if(strUserId.length() != 0&& !strUserId.equals("0")){
					 
					 strItemImage = values.strItemImage;
					 strItemName = values.strItemName;
					 strItemShortUrl = values.strItemShortUrl;
					 PosForFav = values.PosForFav;
					 
					 Log.e("userid",""+strUserId);
					 
					 // fetching value of has like from item getter setter
						if (has_Like.equals("Y")) {

							// seeting value of has like as no
							mList.get((Integer) v.getTag()).setHas_like(
									"N");

							 strItemName = mList.get((Integer) v.getTag()).getName();
							 strItemImage = mList.get((Integer) v.getTag()).getImage();
							 strItemShortUrl = mList.get((Integer) v.getTag()).getShort_url();
							 PosForFav = (Integer) v.getTag();
							 Log.e("name11"+strItemName,""+PosForFav);

							FavService favService = new FavService("N",""+im.getItemid(),strItemImage);
							favService.execute();

						} else {
							// if has like is no
							// setting has like as yes
							mList.get((Integer) v.getTag()).setHas_like(
									"Y");

							 strItemName = mList.get((Integer) v.getTag()).getName();
							 strItemImage = mList.get((Integer) v.getTag()).getImage();
							 strItemShortUrl = mList.get((Integer) v.getTag()).getShort_url();
							 PosForFav = (Integer) v.getTag();
							 Log.e("name11"+strItemName,""+PosForFav);

								FavService favService = new FavService("Y",im.getItemid(),strItemImage);
								favService.execute();

						}

					 }else{
						 	
							// creating a new intent
							Intent intent = new Intent(con, Login_Dialog_Activity.class);
							intent.putExtra("title", " add to favorites");
							intent.putExtra("values", values);
							// starting intent
							((Activity) con).startActivityForResult(intent, 15);
					 }
					 }else{
					 	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
					}
			}else{
             	
             	Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
             }

				}
			});
		     

			// Chat is refused for one's own item or a sold one. position and the tag hold the same
			// index, because the listener is rebuilt on each bind.
			holder.ivChat.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					
					try{
						SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_on_Chat_on_a_Listing");


					}catch(Exception e)
					{
						
					}
					
					// The row is read once through the tag for its like flag, which goes into the
					// parcel the login dialog returns.
					int ps = (Integer) v.getTag();
					 final ItemGetterStters im = mList.get((Integer) v
								.getTag());

						final String has_Like = im.getHas_like();
					 if(!mList.get(ps).getUserid().equals(strUserId)){
						 
						 if(!mList.get(position).getSold().equals("Y")){
					 
					 
					
					 final ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
							 im.getName(), im.getImage(),im.getShort_url(),
							 has_Like, ps,"");
					
					 
					 Log.e("userId",""+strUserId);
					 

					 for(int i=0;i<mList.size();i++){
							IdArrList.add(mList.get(position).getItemid());
						}
					 if(strUserId.length() != 0&& !strUserId.equals("0")){
							Intent i = new Intent(UserActiveSold.this, ChatActivity.class);
							i.putExtra("itemid",mList.get(position).getItemid());
							i.putExtra("from_id", mList.get(position).getUserid());
							i.putExtra("Distance", mList.get(position).getDistance());
							i.putExtra("ItemArray", IdArrList);
							i.putExtra("Chat_Back", "ListingActivity");
							i.putExtra("shop_back",pref.getString(Globals.SHOPBACK, ""));
							i.putExtra("ITEMPOSITION",""+position);
							startActivity(i);
							finish();
					 }
					 else{
						 	
							// creating a new intent
							Intent intent = new Intent(con, Login_Dialog_Activity.class);
							intent.putExtra("title", " Chat");
							intent.putExtra("values", values);
							// starting intent
							((Activity) con).startActivityForResult(intent, 20);
					 }
					 
					}else{
					 	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
					}
			}else{
         	
         	Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
         }

				}
			});
			

			// The offer parcel carries the item id as its last field, unlike the chat and like
			// parcels, which pass an empty string there.
			holder.ivmOffer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try{
				
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Offer_Button");

				}catch(Exception e)
				{
					
				}
					
					
					
					int ps = (Integer) v.getTag();
					final ItemGetterStters im = mList.get((Integer) v
							.getTag());
					
					Log.e("adapter_nmae",""+im.getName());
					if(!mList.get(ps).getUserid().equals(strUserId)){
						

					// creating a new parcealable
					 final ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
							 im.getName(), im.getImage(),im.getShort_url(),
							 "", ps,im.getItemid());
					 
					// Sold items are refused before the login and connection checks.
					if(!im.getSold().equals("Y")){
					if(strUserId.length() != 0&& !strUserId.equals("0")){
						
						 if(cd.checkConnection()){
						

					// creating a intent
					Intent i = new Intent(con, MakeOffer.class);
					// setting value in Parcealable
					i.putExtra("values", values);
					con.startActivity(i);
					
					
					 }else{

							Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
						}
					
					}
					else{
						
						 if(cd.checkConnection()){
							   
							// creating a new intent
								Intent intent = new Intent(con, Login_Dialog_Activity.class);
								intent.putExtra("title", " Make Offer");
								intent.putExtra("values", values);
								// starting intent
								((Activity) con).startActivityForResult(intent, 17);

					    }else{

							Custom_Dialog.dialogCode(2, null,"No internet connection!", UserActiveSold.this);
						}
				   }
					
					}else{
					 	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
					}
					
			}else{
             	
             	Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
             }
				}
			});

			// Buying is refused for one's own item or a sold one, and without a connection. An
			// unreserved row, or one reserved by this user, goes to LockItemBackTask; a row
			// reserved by someone else shows MSG.
			holder.ivBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					int row = (Integer) v.getTag();
					
					Log.d("buyposition","buyposition"+row);
					
					
					try{
					SDK_LeanPlum.TrackLeanPlumEvent("Buyer_Clicks_Buy_on_any_item_listing");
					}catch(Exception e)
					{
						
					}
					if(!mList.get(row).getUserid().equals(strUserId)){
						
						if(!mList.get(row).getSold().equals("Y")){

					if(cd.checkConnection()){

					if(strUserId.length() != 0&& !strUserId.equals("0")){
					
						if (!mList.get(row).getReserveID().equals("")) {
							if (mList.get(row).getReserveID().equals(strUserId)) {
								strProductReserve = "Y";
								new LockItemBackTask(mList.get(row).getItemid(),
										mList.get(row).getUserid(),
										mList.get(row).getDistance(),"" + row,
										mList.get(row).getPrice(),
										mList.get(row)).execute("");


							} else {

							Custom_Dialog.dialogCode(2, null, MSG, UserActiveSold.this);

							}
						} else {
							
							strProductReserve = "Y";
							new LockItemBackTask(mList.get(row).getItemid(),
									mList.get(row).getUserid(),
									mList.get(row).getDistance(),"" + row,
									mList.get(row).getPrice(),
									mList.get(row)).execute("");

						}
				
						
						
					}else{
						
						// Before login, the row is saved in newposcheck so that the
						// request-code-14 result can resume this purchase.
						newposcheck=row;
						//creating a new intent
						 Intent intent = new Intent(con,Login_Dialog_Activity.class);
						 intent.putExtra("title", " Buy");
						 //starting intent
						 ((Activity) con).startActivityForResult(intent, 14);

					}
				
					}else{
						Toast.makeText(con, INTERNETMSG,Toast.LENGTH_LONG).show();
						
					}
				}else{
				 	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
				}
			}else{
             	
             	Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
             }
					
		}
		});
			
			// Tapping the image stores the row's fields in preferences, builds the ids of every
			// row in list order, and opens ItemDetails at this row. For example, the third row
			// sends pos "2" with all ids.
			holder.ivmainImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View vi) {
				
			if (cd.checkConnection()) {
				
				 Log.i("holder.rlmain position",""+position);

				
				// Reassigns the activity's pref field to the same preferences file, read through
				// the row's context.
				pref = con.getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();

				editor.putString(Globals.ITEMID,""+mList.get(position).getItemid());

				editor.putString(Globals.ITEMIMAGE,""+mList.get(position).getImage());
				editor.putString(Globals.ITEMNAME,""+mList.get(position).getName());
				editor.putString(Globals.ITEMPRICE,""+mList.get(position).getPrice());
				editor.putString(Globals.SELLERID,""+mList.get(position).getUserid());
				editor.putString(Globals.DISTANCE,""+mList.get(position).getDistance());
			
				// committing the data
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
				// The position string comes from the tapped view's tag, which holds the same index
				// as position.
				iParent.putExtra("pos", "" + vi.getTag());
				iParent.putExtra("ProductDetail_back", "ListActivity");
				con.startActivity(iParent);
				
					 }else{
					 	Custom_Dialog.dialogCode(2, null,"Item already sold",con);
					}
			}else{
             	
             	Custom_Dialog.dialogCode(2, null,"This is how buyers will interact with your listing :)",con);
             }
				} else {
					Custom_Dialog.dialogCode(2, null,"No Internet Connection", con);
				}
				
			}
			});
			return v;
		}

		/** Holder class with {@link ImageView} objects */
		class Holder {
			public TextView tvName, tvprice, tvPtype,tvUserName;
			public ImageView ivmOffer;
			public Button btnFavorite;
			public ImageView ivmainImg, ivChat, ivBuy, _flag,_soldBanner,_share,_userPic;
			public RelativeLayout rlmain;

		}	
		
		
		/**
		 * Reserves the item id last stored under Globals.ITEMID, using the flag passed to the
		 * constructor. It then starts the adapter's intent field with the reply's address added.
		 */
		public class LockItemService extends AsyncTask<String, Void, String> {

			 String strIsReserve, errorMessage, message,strAddressReg;

			public LockItemService(String isReserve) {

				this.strIsReserve = isReserve;
			}

			@Override
			protected void onPreExecute() {

				webservice = new WebServices();
			}

			@Override
			protected String doInBackground(String... params) {
				Log.e("userid"," "+strUserId);
				Log.e("itemid"," "+pref.getString(Globals.ITEMID, ""));
				Log.e("reserve"," "+strIsReserve);
				JSONObject json = webservice.ReserveFunction(strUserId,	pref.getString(Globals.ITEMID, ""), strIsReserve);

				try {

					if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
						String res = json.getString(Globals.REG_SUCCESSFULLY);
						Log.i("LandLitAdapterjson", "" + json);
						Log.i("LandLitAdapterjson", "" + json.length());

						if (res.equals(Globals.STATUS)) {

							strAddressReg = json.optString("address");

							// For success case
							errorMessage = "true";

						} else {
							message = json.optString("message");

							// For Failure case
							errorMessage = "false";
						}

					} else {
						message = json != null ? json.optString("message") : null;

						// For network error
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
			
				// On "network" the dialog gets a fixed slow-connection text. On any other failure
				// it shows the server's message, which is null when the reply had none.
				if (result.equals("true")) {

					intent.putExtra("position", "" + pref.getString(Globals.ITEMPOSITION, ""));
					intent.putExtra("firsttime_login", strAddressReg);
					// setting the back value of the sharedpreferences
					intent.putExtra("ProductDetail_back", "ListingActivity");
					// getting data from sharedpreferences
					intent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					con.startActivity(intent);

				} else if (result.equals("network")) {

					message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null,message, con);

				} else {

					Custom_Dialog.dialogCode(2, null,message, con);

				}

			}

		}
		/**
		 * YES stores the item id in strFladId and starts AddFlag, which reads that field. NO only
		 * closes the dialog.
		 */
		private void dialogshow(final String itemId) {
	        new AlertDialog.Builder(UserActiveSold.this).setMessage("Report Bad Listing?").setPositiveButton("YES", new DialogInterface.OnClickListener() {
	                     
	                @Override
	                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	                	strFladId=itemId;
	                        new AddFlag().execute();
	                }
	        }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
	                        
	                }
	        }).show();
	}
	}
	
	
	
	/**
	 * Reserves one row for strUserId with the strReserve flag. Unless the seller has blocked the
	 * user, it stores the row in preferences and, on success, opens BuyItemFragmentActivity for
	 * it.
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String> {

		
		/**
		 * The constructor copies these values from the tapped row, so onPostExecute uses them even
		 * if mList has been replaced in the meantime.
		 */
		String _new_item_id="",_new_from_id="",_new_distance="",_new_pos="",_priceGet="";
		
		 ItemGetterStters _new_it_getset = new ItemGetterStters();
		private String errorMessage, message;
		private ProgressDialog progressDialog = null;

		public LockItemBackTask(String _itemidnew, String _fromidnew,
				String _distancenew, String _posnew, String _price,
				ItemGetterStters _itgetSet) {
			_new_item_id = _itemidnew;
			_new_from_id = _fromidnew;
			_new_distance = _distancenew;
			_new_pos = _posnew;
			_priceGet=_price;
		   _new_it_getset = _itgetSet;
		}

		@Override
		protected void onPreExecute() {
			
			progressDialog = new ProgressDialog(UserActiveSold.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params) {

			Log.e("userid"," "+strUserId);
			Log.e("itemid"," "+_new_item_id);
			Log.e("reserve"," "+strReserve);
			
			// Sends strReserve, which is "Y" unless changed elsewhere, rather than the
			// constructor's values or strProductReserve.
			JSONObject json = webservice.ReserveFunction(strUserId,_new_item_id, strReserve);

			try {

				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					if (res.equals(Globals.STATUS)) {

						strAddress_Reg = json.optString("address");
						strAddress_block = json.optString("block");
						// For success case
						errorMessage = "true";
					} else {
						strAddress_block = json.optString("block");
						message = json.optString("message");

						// For Failure case
						errorMessage = "false";
					}

				} else {
					// With no reply the block flag becomes empty, so onPostExecute's blocked check
					// fails and the row is still written to preferences.
					strAddress_block = json != null ? json.optString("block") : "";
					message = json != null ? json.optString("message") : null;

					// For network error
					errorMessage = "network";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				// A reply without its fields has no message to show, so it is reported as no reply.
				errorMessage = "network";
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {

			if (progressDialog.isShowing()) {

				progressDialog.dismiss();
			}
			// A block value of "true" stops everything here: nothing is stored and no screen
			// opens.
			if (strAddress_block.equals("true")) {
				
				Custom_Dialog.dialogCode(2, null,"You are blocked by the seller",UserActiveSold.this);
			}else{
			
			// The row is stored before the result is checked, so a failed reserve still leaves it
			// under the item keys.
			SharedPreferences.Editor editor_inner2 = pref.edit();

			editor_inner2.putString(Globals.ADDREGSTATUS, strAddress_Reg);
			
			editor_inner2.putString(Globals.ITEMID,_new_item_id);
			editor_inner2.putString(Globals.ITEMPRICE,_priceGet);
			editor_inner2.putString(Globals.ITEMIMAGE,""+_new_it_getset.getImage());
			editor_inner2.putString(Globals.ITEMNAME,""+_new_it_getset.getName());
			editor_inner2.putString(Globals.SELLERID,""+_new_it_getset.getUserid());
			editor_inner2.putString(Globals.DISTANCE,""+_new_it_getset.getDistance());
			// committing the data
			editor_inner2.commit();

			// The buy screen gets the row's id, seller, distance and position, the reply's address
			// and this screen's strShopBack.
			if (result.equals("true")) {

				Intent intent = new Intent(UserActiveSold.this, BuyItemFragmentActivity.class);
				intent.putExtra("itemid", _new_item_id);
				intent.putExtra("from_id", _new_from_id);
				intent.putExtra("Distance", _new_distance);
				intent.putExtra("position", _new_pos);
				intent.putExtra("firsttime_login", strAddress_Reg);
				intent.putExtra("ProductDetail_back", "ListingActivity");
				intent.putExtra("shop_back", strShopBack);
				startActivity(intent);

			} else if (result.equals("network")) {

				message = "Your internet connection is too slow";
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

			} else {

				Toast.makeText(getApplicationContext(), message,Toast.LENGTH_LONG).show();

			}
			}
		}
	}
	
	// Task that likes or unlikes an item
   public class FavService extends AsyncTask<String, Void, String> {

		/**
		 * Likes or unlikes one item for strUserId. On success it writes the server's count and the
		 * sent flag into mList at PosForFav, so callers must set PosForFav before execute.
		 */
		private String errorMessage, message;
		String no_of_likes = "";
		private String itemId, url;
		private String is_like = "";
		ProgressDialog progressDialog;

		/**
		 * url is kept only for logging after success.
		 */
		@SuppressLint("NewApi")
		public FavService(String is_like, String itemId, String url) {

			this.is_like = is_like;
			this.itemId = itemId;
			this.url = url;

		}

		@Override
		protected void onPreExecute() {

			Log.i("preExecute", "" + mList.size());

			progressDialog = ProgressDialog.show(UserActiveSold.this, "", "Loading, please wait...", true);
			webservice = new WebServices();

		}

		@Override
		protected String doInBackground(String... params) {

			// Sends the item id, the user id and the requested flag: "Y" to like, "N" to unlike.
			JSONObject json = webservice.FavFunction(itemId, strUserId, is_like);

			try {

				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {

					String res = json.getString(Globals.REG_SUCCESSFULLY);
					Log.i("LandLitAdapterjson", "" + json);
					Log.i("LandLitAdapterjson", "" + json.length());

					if (res.equals(Globals.STATUS)) {

						no_of_likes = json.getString("no_of_likes");

						// For success case
						errorMessage = "true";

					} else {
						message = json.optString("message");

						// For Failure case
						errorMessage = "false";
					}

				} else {
					message = json != null ? json.optString("message") : null;

					// For network error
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
			Log.e("result", ""+result);
			// Only success changes the list. For example, PosForFav 3 with reply count "8" and
			// is_like "Y" shows 8 and the liked icon on row 3.
			if (result.equals("true")) {

				Log.e("list size   :"+mList.size(),""+PosForFav);
				// A PosForFav outside the current mList, for instance after a reload shrank it,
				// makes this get fail.
				mList.get(PosForFav).setNo_of_likes(no_of_likes);
				mList.get(PosForFav).setHas_like(is_like);
				adapter.notifyDataSetChanged();
				Log.e("url", "" + url);


			} else if (result.equals("network")) {

				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null,message, UserActiveSold.this);

			} else {

				Custom_Dialog.dialogCode(2, null,message, UserActiveSold.this);

			}

		}

	}

}
