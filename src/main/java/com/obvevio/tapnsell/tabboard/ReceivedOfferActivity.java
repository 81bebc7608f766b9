/*
 * Shows the current user's offers as a paged list in one of two views, made or received, picked by
 * a boolean sent to the server and switched with two tab images. onCreate reads a stored tab
 * choice and the intent extras to pick the first view, then runs getAllOfferService. That task
 * fetches one page off the UI thread and turns each offer's hh:mm:ss expiry into milliseconds; on
 * the UI thread it merges the page into mofferList and rebuilds the adapter. A successful load
 * starts a one-day CountDownTimer that counts every offer down each second and sends expiry
 * milestones to the marketing SDK. Reaching the end of the list requests the next offset, 20
 * further on, until the server's islast flag is no longer "N".
 */
package com.obvevio.tapnsell.tabboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.OfferListAdapter;
import com.obvevio.tapnsell.model.OfferDetailsModal;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceivedOfferActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Shared by the adapter, the timer and every page load. It is changed only on the UI thread,
	 * and a first page clears it before its rows are added.
	 */
	private ArrayList<OfferDetailsModal> mofferList;
	private ListView lv_offer;
	private ImageView ivRecieve,ivMade;
	private LinearLayout llShort;
	private Context context;
	private OfferListAdapter adapter;
	private ConnectionDetector cd;
	private ImageLoader iLoader_item = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private String strUserId = "";
	private String strStatus_Isbuyer;
	private ImageView ivBack;
	private TextView tvHeader;
	/**
	 * True while the made-offers view is shown. It decides which JSON field gives the other
	 * party's id and whether the accept status is read, and it is passed to the adapter and to
	 * each next-page request.
	 */
	private boolean IsBuyer = false; 
	private CountDownTimer countDownTimer;
	/**
	 * Length of the countdown, set to 24 hours before each timer start.
	 */
	private long TotalTimeinmillis;
	/**
	 * Set when the intent carries a ComeFromNotification extra.
	 */
	private boolean statusNotification=false;
	private SharedPreferences pref;
	/**
	 * Lets a non-success reply trigger the switch to the made view only once for this screen.
	 */
	private boolean isFirst = false;
	
	private String strItemId= "";
	private String strAmount= "";
	private String strImage= "";
	private String strName = "";
	private String strOfferId= "";
	private String strAccept= "";
	private String strNotification_msg= "";
	private String strType= "";
	private String strPrice = "";
	private String strTo_Id= "";
	private String strIsBuyer = "";
	private String strDialog_msg = "";
	private String strExpireTime = "";
	private SharedPreferences.Editor editor;
	private String made_makeoffer = "";
	/**
	 * made_makeoffer is "Y" to open on the made view. strNotificationNo is static, so it outlives
	 * this instance and holds the last NotificationNo extra, or "".
	 */
	private String made_makeoffer_pos = "";public static String strNotificationNo = "";
	private String strItem_Name = "";
	private String strAcceptofferId = "";
	private String strOfferAmount = "";
	private String strItemPrice = "";
	private String strIs_last = "";
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offer_recv);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		getView();
		
		// Connect timeout 5 s and read timeout 20 s for image downloads.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(ReceivedOfferActivity.this)
												.imageDownloader(new BaseImageDownloader(ReceivedOfferActivity.this, 5 * 1000, 20 * 1000))
												.build();
		iLoader_item.init(config);
		
		// The stored tab choice is read and then removed, so it applies to this opening only.
		// Missing keys default to "N" and "0".
		made_makeoffer = pref.getString("MakeOfferActivity_type_offer", "N");
		made_makeoffer_pos = pref.getString("MakeOfferActivity_position", "0");
		
		if (pref.contains("MakeOfferActivity_type_offer") ) {
			editor.remove("MakeOfferActivity_type_offer");
		}
		if (pref.contains("MakeOfferActivity_position") ) {
			editor.remove("MakeOfferActivity_position");
		}
		editor.commit();
		
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strUserId = pref.getString(Globals.USER_ID, "");
		try {
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
					if(bundle.containsKey("ComeFromNotification")){
						statusNotification = true;
					}
					
					// An item owner in the extras overrides the stored choice. If the owner is the
					// current user the received view ("N") is chosen, otherwise the made view
					// ("Y").
					if(bundle.containsKey("strItemOwnerId")){
						Log.v("made_makeoffer11"+bundle.getString("strItemOwnerId")+"/"+strUserId,"made_makeoffer11");
						if(strUserId.equals(bundle.getString("strItemOwnerId"))){
							made_makeoffer = "N";
							Log.v("made_makeoffer11"+made_makeoffer,"made_makeoffer11");
						}else{
							made_makeoffer = "Y";
							Log.v("made_makeoffer22"+made_makeoffer,"made_makeoffer22");
						}
					}
					
					if(bundle.containsKey("NotificationNo")){
						strNotificationNo = bundle.getString("NotificationNo");
					}else{
						strNotificationNo = "";	
					}
					
					if(bundle.containsKey("Inapp_isbuyer")){
						strIsBuyer = bundle.getString("Inapp_isbuyer");
					}else{
						strIsBuyer = "";	
					}
					// Read after Inapp_isbuyer, so this key decides strIsBuyer whenever it is
					// present.
					if(bundle.containsKey("notification_isbuyer")){
						strIsBuyer = bundle.getString("notification_isbuyer");
					}else{
						strIsBuyer = "";	
					}
					
			}
			} catch (Exception e) {
				strIsBuyer = "";
				strNotificationNo = "";
			}
		ivMade.setOnClickListener(this);
		ivRecieve.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		tvHeader.setText("Offers");
		// With a connection, the chosen view is marked on the tab bar and its first page is
		// requested (start is still 0 here). Without one only a toast is shown.
		if (cd.checkConnection()) {
			if(made_makeoffer.equals("Y")){
				this.IsBuyer = true;
				this.strIsBuyer = "Y";
				setbg(R.drawable.offer_made_sort_bg);
				new getAllOfferService(strUserId,start,true).execute();
			}else{
				this.IsBuyer = false;
				this.strIsBuyer = "N";
				setbg(R.drawable.offer_recv_sort_bg);
				new getAllOfferService(strUserId,start,false).execute();
			}
			
		} else {
			Toast.makeText(context,"internet_conn_failed",Toast.LENGTH_LONG).show();
		}
		
	
	}
	
	@SuppressLint("NewApi")
	void setbg(int rsc){
		  // setBackground exists from API 16; older devices use setBackgroundDrawable.
		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			  llShort.setBackground(getResources().getDrawable(rsc));
			  }
			  else
			  {
				  llShort.setBackgroundDrawable(getResources().getDrawable(rsc));
			  }
	}
	
	/**
	 * Must run before onCreate reads preferences, since it creates pref and editor. Display
	 * options show a frame while loading and the profile image for an empty or failed URI, cache
	 * in memory and on disk, and decode as RGB_565 at two bytes per pixel.
	 */
	private void getView() {
		
		SDK_LeanPlum.TrackLeanPlumEvent("User_Lands_on_My_Offers_Screen");
		context = this;
		iLoader_item.init(ImageLoaderConfiguration.createDefault(context));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame)
				.showImageForEmptyUri(R.drawable.user_profile_img)
				.showImageOnFail(R.drawable.user_profile_img)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strUserId = pref.getString(Globals.USER_ID, "");
		editor = pref.edit();
		mofferList = new ArrayList<OfferDetailsModal>();
		lv_offer = (ListView) findViewById(R.id.lv_offer);
		ivRecieve = (ImageView) findViewById(R.id.ivRecieve);
		ivMade = (ImageView) findViewById(R.id.ivMade);
		llShort = (LinearLayout) findViewById(R.id.llShort);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		cd = new ConnectionDetector(context);
			}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
				// The timer is stopped before the screen closes.
				cancelTimer();
				if(statusNotification){
					finish();
				}else{
					finish();
				}
		break;
		
		case R.id.ivRecieve:
			cancelTimer();
			// The timer is stopped before reloading. The first page of the new tab replaces the
			// list when it arrives, so the new tab's rows are not added to the old ones.
			this.IsBuyer = false;
			this.strIsBuyer = "N";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				  llShort.setBackground(getResources().getDrawable(R.drawable.offer_recv_sort_bg));
				  }
				  else
				  {
					  llShort.setBackgroundDrawable(getResources().getDrawable(R.drawable.offer_recv_sort_bg));
				  }
				if (cd.checkConnection()) {
					new getAllOfferService(strUserId,start,false).execute();

				} else {

					Toast.makeText(context,"internet_conn_failed",Toast.LENGTH_LONG).show();
				}
		break;
		
		case R.id.ivMade:
			// Same steps as the received tab, but for the made view and its background.
			cancelTimer();
			this.IsBuyer = true;
			this.strIsBuyer = "Y";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				  llShort.setBackground(getResources().getDrawable(R.drawable.offer_made_sort_bg));
				  }
				  else
				  {
					  llShort.setBackgroundDrawable(getResources().getDrawable(R.drawable.offer_made_sort_bg));
				  }
				if (cd.checkConnection()) {
					new getAllOfferService(strUserId,start,true).execute();

				} else {
					Toast.makeText(context,"internet_conn_failed",Toast.LENGTH_LONG).show();
				}
		break;

		default:
		break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(statusNotification){
			finish();
		}else{
			finish();
		}
	}
	@Override
	protected void onDestroy() {
		// Stops the per-second ticks, which would otherwise keep updating the list and adapter.
		cancelTimer();
		super.onDestroy();
	}
	/**
	 * Does nothing when no timer has been started yet.
	 */
	public void cancelTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
	private void startTime() {
		// Any running timer is cancelled first, so only one timer ever counts down the list.
		cancelTimer();
		countDownTimer = new CountDownTimer(TotalTimeinmillis, 1000) {

			@SuppressLint("DefaultLocale")
			public void onTick(long millisUntilFinished) {
				for (int i = 0; i < mofferList.size(); i++) {
					// Each offer's expiretime is a millisecond count stored as a string at
					// creation, and each one-second tick takes 1000 off it, down to 0.
					long millisLeft = Long.valueOf(mofferList.get(i).getExpiretime());
					millisLeft = Math.max(0, millisLeft - 1000);
					mofferList.get(i).setExpiretime("" + millisLeft);

					// Example: millisLeft 3,725,000 gives hours 1, minutes 2, seconds 5.
					long seconds = (millisLeft / 1000) % 60;
					long minutes = (millisLeft / (60 * 1000)) % 60;
					long hours = (millisLeft / (60 * 60 * 1000));
					// The checks run in order and only the first match fires for an offer on a
					// tick. With 3,725,000 the seconds check wins and the one-hour event is not
					// sent. A minutes or hours match holds for many ticks, so its event is sent on
					// each of them.
					if (seconds == 5l) {
						try {
							SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_5_Mins_Before");
						} catch (Exception e) {
						}
					} else if (minutes == 30l) {
						try {
							SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_30_Mins_Before");
						} catch (Exception e) {

						}
					} else if (hours == 1l) {
						try {
							SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_1_Hour_Before");
						} catch (Exception e) {
						}
					} else if (hours == 4l) {
						try {
							SDK_LeanPlum.TrackLeanPlumEvent("Offer_About_To_Expire_4_Hour_Before");
						} catch (Exception e) {

						}
					} else if (hours == 0l && minutes == 0l && seconds == 0l) {
						if (IsBuyer) {
							try {
								SDK_LeanPlum.TrackLeanPlumEvent("Offer_You_Made_Expired");
							} catch (Exception e) {

							}
						}

					}
				}
				// The adapter is refreshed once per tick, after every row has been updated.
				adapter.notifyDataSetChanged();

			}

			// Reached only after the full 24 hours have run out.
			public void onFinish() {
				cancelTimer();
			}

		}.start();

	}

	/**
	 * Offset for the requests made from this screen. It stays 0; later offsets live in each task's
	 * own start.
	 */
	private int start = 0;

	/**
	 * Loads one page of offers for the given offset and view, then shows it and sets up the next
	 * step. result is "true" on success, "false" on a non-success reply or bad JSON, and "network"
	 * when no reply is parsed.
	 */
	public class getAllOfferService extends AsyncTask<String, Void, String> {

		private String userId,message,is_last,errorMessage;
		/**
		 * This start shadows the activity's field, and the scroll listener advances it.
		 */
		private int start,count = 0;
		private boolean status;
		private ProgressDialog mProgressDialog;
		// Filled off the UI thread and put in mofferList on it, so the shown list never changes under its adapter.
		private final ArrayList<OfferDetailsModal> rows = new ArrayList<OfferDetailsModal>();

		public getAllOfferService(String userId, int start, boolean status) {
			super();
			this.userId = userId;
			this.start = start;
			this.status = status;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// If the dialog cannot be shown, the failure is ignored and the load goes on.
			try {
				mProgressDialog = ProgressDialog.show(context, "", "Loading, please wait...",true);
			} catch (Exception e) {
			}
		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("userid", " "+userId);
			Log.e("start", " "+start);
			Log.e("Status_of_btn", " "+status);
			WebServices webServices = new WebServices();
			// The offset is sent as a string, and status picks the made (true) or received (false)
			// view.
			JSONObject json = webServices.OfferReciveFunction(userId, ""+start, status);
			try {
				if (json!=null && json.getString(Globals.REG_SUCCESSFULLY)!=null) {
					String status = json.getString(Globals.REG_SUCCESSFULLY);
					Log.i("LandLitAdapterjson", ""+ json);
					Log.i("LandLitAdapterjson", "" + json.length());
					if (status.equals(Globals.STATUS)) {
						is_last = json.getString("islast");
						JSONObject offer =json.getJSONObject("offer");
						JSONArray jOffer = offer.getJSONArray("data");
						for (int i = 0; i < jOffer.length(); i++) {
							JSONObject objOffer = jOffer.getJSONObject(i);
							String item_id = objOffer.getString("item_id");
							String item_name = objOffer.getString("item_name");
							String offerid = objOffer.getString("offerid");
							String offeramount = objOffer.getString("offeramount");
							String itemprice = objOffer.getString("itemprice");
							objOffer.getString("isbuyer");
							String strFromOffer = objOffer.getString("fromoffer");
							// The image field is a relative path added to the base image URL.
							String image = WebServices.localImageUrl;
							image+=objOffer.getString("image");
							
							String userimage = objOffer.getString("userimage");
							String to_id;
							String offeracceptedStatus = "";
							// IsBuyer is read from the activity while parsing, so a tab switch
							// during the request affects which fields are used.
							if(IsBuyer){
								to_id = objOffer.getString("touserid");
								offeracceptedStatus = objOffer.getString("accept");
							}else{
								to_id = objOffer.getString("fromid");
							}
							String expiretime = objOffer.getString("expiretime");
							
							// An empty expiry counts as 0 ms, so the offer starts out expired.
							if (expiretime.length()==0) {
								expiretime = "00:00:00";
							}
							// expiretime is "hh:mm:ss", converted to milliseconds
							String split[] = expiretime.split(":");
							long h = Long.parseLong(split[0]);
							long m = Long.parseLong(split[1]);
							long s = Long.parseLong(split[2]);
							// Example: "01:30:15" gives m = 90 and sec = 15 + 5400 = 5415, so
							// 5,415,000 ms.
							m = h * 60 + m;
							long sec = s + m * 60;
							sec *= 1000;
							Log.e("sec", "" + sec);
							// Rows are collected here and appended to the shared list in
							// onPostExecute, so paging builds on earlier pages. A first page
							// (start 0) replaces the list.
							rows.add(new OfferDetailsModal(item_id,item_name, offerid, offeramount, itemprice, image, to_id, strIsBuyer, sec + "",userimage,offeracceptedStatus, strFromOffer));
							
						}
						errorMessage="true";
					} else {
						message=json.optString("message");
						errorMessage="false";
					}
				} else {
					// A null reply also sets is_last to "N" and a message for the network dialog.
					is_last = "N";
					message="No more data";
					errorMessage="network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Any rows parsed before the error are dropped, so no partial page is shown, and
				// "false" triggers the fallback below.
				rows.clear();
				errorMessage="false";
			}
			return errorMessage;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			// The screen was left while this page loaded: nothing is shown and no timer starts.
			if (isDestroyed()) {
				return;
			}
			// Closes the loading dialog before the list is rebuilt.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (start == 0) {
				mofferList.clear();
			}
			mofferList.addAll(rows);
			Log.e("message",""+message);
			Log.e("mofferlist size()  "+mofferList.size(), "" + String.valueOf(mofferList));
			Log.e("strbuyer",""+strIsBuyer);
			// The position is read before a new adapter is built over the whole accumulated list,
			// which happens on every page load, so a later page keeps the list where it was. A
			// first page shows from the top.
			int index = start == 0 ? 0 : lv_offer.getFirstVisiblePosition();
	        View v = lv_offer.getChildAt(0);
	        int top = (v == null || start == 0) ? 0 : v.getTop();
			adapter = new OfferListAdapter(context, mofferList,IsBuyer, iLoader_item, options,strIsBuyer);
			lv_offer.setAdapter(adapter);
	        lv_offer.setSelectionFromTop(index, top);
	        
			if (result.equals("true")) {
				// 24 h in ms is 86,400,000. The timer restarts on each successful page and counts
				// the whole merged list.
				TotalTimeinmillis = (24 * 60 * 60 * 1000);
				startTime();
				// Each successful page replaces the listener, so the listener in use advances the
				// offset of the most recent page.
				lv_offer.setOnScrollListener(new AbsListView.OnScrollListener() {

					public void onScrollStateChanged(AbsListView view, int scrollState) {
						count =lv_offer.getCount();
						
						// load the next page once the list is idle at its last item
						if(is_last.equals("N")){
							if(scrollState==SCROLL_STATE_IDLE){
							if(lv_offer.getLastVisiblePosition()>= count - 1){
								// Example: the first page has start 0, so reaching its last item
								// requests offset 20, and the page after that requests 40.
								start = start+20;
								if (cd.checkConnection()) {
									new getAllOfferService(strUserId, start,IsBuyer).execute("");

								} else {

									Toast.makeText(context,"internet_conn_failed", Toast.LENGTH_LONG).show();
								}
							}
							}
						}
					}

					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}

				});

			}else if(result.equals("false")){
				// A non-success reply switches once to the made-offers view and reloads it from its
				// first page. isFirst makes a second such reply show the server message instead of
				// looping.
				IsBuyer = true;
				if(IsBuyer){
					if(isFirst==false){
							strIsBuyer = "Y";
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
								  llShort.setBackground(getResources().getDrawable(R.drawable.offer_made_sort_bg));
								  }
								  else
								  {
									  llShort.setBackgroundDrawable(getResources().getDrawable(R.drawable.offer_made_sort_bg));
								  }
							// Reloads from offset 0 in the made view, and isFirst is set so that a
							// second non-success reply shows the message dialog instead.
							new getAllOfferService(strUserId, 0,IsBuyer).execute("");
						isFirst = true;
						}else{
							Custom_Dialog.dialogCode(2, null,message, context);
						}
				}else{
					Custom_Dialog.dialogCode(2, null,message, context);
				}
			}else if(result.equals("network")){
				// A null reply from the service is reported as a slow connection.
				Custom_Dialog.dialogCode(2, null,"Your internet connection is too slow", context);
			}
		}
	}
	
}
