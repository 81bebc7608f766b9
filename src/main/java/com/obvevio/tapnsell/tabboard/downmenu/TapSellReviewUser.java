/*
 * Shows one user's profile summary and a paged list of their reviews, and lets the viewer follow
 * or block that user. onCreate reads the signed-in id from shared preferences, initialize picks
 * whose profile to show, and ReviewBackTask fetches profile fields and up to one page of reviews
 * off the UI thread. Its onPostExecute fills the header views, appends the rows to m_Review_List
 * and installs a scroll listener that requests the next page. The more icon opens a dialog whose
 * follow and block buttons start FollowUser and BlockUser; all of these read and flip the shared
 * strFollow/_followStatus and strBlock/_blockStatus strings. Both the back key and the back icon
 * return to MyAccountActivity when the screen was opened with the MyAccount flag, and otherwise
 * just finish.
 */
package com.obvevio.tapnsell.tabboard.downmenu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.UserActiveSold;
import com.obvevio.tapnsell.adapter.ReviewListingCustomAdaper;
import com.obvevio.tapnsell.model.ReviewCategoryModal;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.RoundedImageView_CenterCrop;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TapSellReviewUser extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate, so it refers to the most recently created instance of this screen.
	 */
	public static TapSellReviewUser _review;
	public Context con;
	public TextView  tvSale, tvBuy, tvCurrent,tvUserName,tvUserRatting,tvHeader;
	public RatingBar rb_rating;
	public ImageView ivProduct,ivBack;
	public LinearLayout llCurretListing,buylisting,soldListing;
	public ListView lvtListReview;
	public ReviewListingCustomAdaper adapter;

	/**
	 * Filled by ReviewBackTask from the response's "User" object; strIs_last must be exactly "N"
	 * for the scroll listener to request another page.
	 */
	public String strIs_last, strTotalsell, strTotalbuy,strTotallisting,strImage,strName,strRating,strRatingcount;
	public TextView _followers,_following;
	/**
	 * intStartNewListing is the review offset sent to the server: 0 for the first page, growing by
	 * 50 with each page request. count holds the list size recorded when a page was requested, and
	 * is used to restore the scroll position once the rows arrive.
	 */
	public int intStartNewListing = 0, count = 0;
	public ConnectionDetector cd;
	protected ImageLoader iLoader_Rounded = ImageLoader.getInstance();  
	public ImageView     userImageBg;
	public WebServices userFunction;
	/**
	 * KEY_SUCCESS is the JSON key that is read, and KEY_SUCCESS_STATUS is the value of that key
	 * that marks a response carrying reviews.
	 */
	public String userid = "", KEY_SUCCESS = "successfull",KEY_SUCCESS_STATUS = "true";
	public static DisplayImageOptions options;
	/**
	 * strBlock and strFollow are the current states as reported by the server ("0" or "1").
	 * _followStatus and _blockStatus are the values to send on the next request; blockFollowPopup
	 * sets each to the opposite of the current state, and the tasks flip them again after a
	 * success.
	 */
	public String strBlock="0",strFollow="0",strfollowers="0",strfollowing="0",_followStatus="0",_blockStatus="0";
	public SharedPreferences pref;
	public SharedPreferences.Editor editor;
	public ImageView _more;
	/**
	 * The profile whose reviews are loaded and which the sold, buy and active screens are opened
	 * for; set in initialize.
	 */
	public String otherUserID="";
	/**
	 * Placeholder decoded by LoadImage; shown while the profile image loads or after it fails, and
	 * handed to the review adapter.
	 */
	public Bitmap image_bitmap = null;
	/**
	 * Holds the review rows of every page loaded so far; it is the list the adapter displays.
	 */
	public ArrayList<ReviewCategoryModal> m_Review_List = new ArrayList<ReviewCategoryModal>();
	private ProgressDialog progressDialog;
	
	/**
	 * Handling back press event here..
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here instead of by super, so that a screen opened from the account page
		// reopens MyAccountActivity before finishing. This uses the same branching as the back
		// icon in onClick.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (getIntent() != null) {
				if (getIntent().hasExtra("MyAccount_Flag")) {
					if (getIntent().getStringExtra("MyAccount_Flag").equals("MyAccount")) {
						Intent iback = new Intent(con,
								MyAccountActivity.class);
						iback.putExtra("MyAccount_Flag", "MyAccount");
						startActivity(iback);
						finish();

					} else {
						finish();
					}

				} else {
					finish();
				}
			} else {
				finish();
			}

			return false;

		}

		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_review);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = pref.edit();
		userid = pref.getString(Globals.USER_ID, "");

		// Must run after setContentView because it looks up views, and before ReviewBackTask
		// because it sets otherUserID, which the request sends.
		initialize();
		
		

		userFunction = new WebServices();
		cd = new ConnectionDetector(this);
		_review = this;
		
		    // Connect and read timeouts of 5000 ms and 20000 ms; any exception from building or
		    // applying the configuration is swallowed.
		    try{
		         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		         .imageDownloader(new BaseImageDownloader(this, 5000, 20000))
	             .build();
		         iLoader_Rounded.getInstance().init(config);
		      }catch (Exception e) {
				 
			}
		// Decodes the placeholder before the adapter and image listener can need it.
		LoadImage();    
		// ImageLoader keeps the first configuration it was initialised with, so this default only
		// applies if the init above did not take effect.
		iLoader_Rounded.init(ImageLoaderConfiguration.createDefault(this));
		
		// Shared by the header image and the adapter. RGB_565 uses 2 bytes per pixel instead of 4,
		// and EXIF orientation is honoured.
		options = new DisplayImageOptions.Builder()
		 .resetViewBeforeLoading(true)
		 .cacheInMemory(true)
		 .cacheOnDisk(true)
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .considerExifParams(true)
		 .build();
		
		// set Click Listner
		ivBack.setOnClickListener(this);
		llCurretListing.setOnClickListener(this);
		soldListing.setOnClickListener(this);
		buylisting.setOnClickListener(this);
		tvHeader.setText("User Reviews");
		ivBack.setOnClickListener(this);
		// Only the first page is requested here; without a connection the toast is shown and
		// nothing loads.
		if (cd.checkConnection()) {
			new ReviewBackTask().execute("");
		} else {
			Toast.makeText(this, "Interner connection is not available!", Toast.LENGTH_LONG).show();
		}
	   }
	   private void LoadImage()
	   {
		   image_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.chat_item_light_blue_bg_user);   
	   }
	// initialize UI and Variable here
	public void initialize(){
		con = this;
		
		
		rb_rating = (RatingBar) findViewById(R.id.rb_rating);
		tvBuy = (TextView) findViewById(R.id.tvBuy);
		tvSale = (TextView) findViewById(R.id.tvSale);
		tvCurrent = (TextView)findViewById(R.id.tvCurrent);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserRatting = (TextView) findViewById(R.id.tvUserRatting);
		ivProduct = (ImageView) findViewById(R.id.ivProduct);
		llCurretListing = (LinearLayout) findViewById(R.id.llCurretListing);
		buylisting = (LinearLayout) findViewById(R.id.buylisting);
		soldListing = (LinearLayout) findViewById(R.id.soldListing);
		lvtListReview = (ListView) findViewById(R.id.lvtListReview);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		_following = (TextView) findViewById(R.id.totfollowing);
		_followers = (TextView) findViewById(R.id.totfollowers);
		
		ivBack = (ImageView) findViewById(R.id.ivBack);
		userImageBg = (ImageView) findViewById(R.id.ivItemBack);

		_more = (ImageView) findViewById(R.id.moreClick);
		_more.setOnClickListener(this);
		
		// When the extra names the signed-in user, or is absent and the signed-in user's own
		// profile is shown, the more icon is hidden and disabled, so no one can follow or block
		// themselves.
		if(getIntent().hasExtra("othersUserID")){
		if(getIntent().getStringExtra("othersUserID").equals(userid)){
			otherUserID = getIntent().getStringExtra("othersUserID");
			_more.setVisibility(View.INVISIBLE);
			_more.setEnabled(false);
		}else{
			otherUserID =  getIntent().getStringExtra("othersUserID");
		}
		}
		else{
			otherUserID =  userid;
			_more.setVisibility(View.INVISIBLE);
			_more.setEnabled(false);
		}

	}

	@Override
	public void onClick(View v) {
		Intent ibacksld;
		switch (v.getId()) {
		case R.id.ivBack:

			if (getIntent() != null) {
				if (getIntent().hasExtra("MyAccount_Flag")) {
					if (getIntent().getStringExtra("MyAccount_Flag").equals("MyAccount")) {
						Intent iback = new Intent(con,
								MyAccountActivity.class);
						iback.putExtra("MyAccount_Flag", "MyAccount");
						startActivity(iback);
						finish();

					} else {
						finish();
					}

				} else {
					finish();
				}
			} else {
				finish();
			}

			break;
			
		case R.id.moreClick:
			blockFollowPopup();
			break;
		// The three summary blocks open UserActiveSold with type "sold", "buy" or "active", each
		// passing the shown user's id.
		case R.id.soldListing:
			ibacksld = new Intent(con, UserActiveSold.class);
			ibacksld.putExtra("type", "sold");
			 ibacksld.putExtra("userid", otherUserID);
			startActivity(ibacksld);
			break;
		case R.id.buylisting:
			Intent ibackbuy = new Intent(con, UserActiveSold.class);
			ibackbuy.putExtra("type", "buy");
			ibackbuy.putExtra("userid", otherUserID);
			startActivity(ibackbuy);
			break;

		case R.id.llCurretListing:
			Intent iback = new Intent(con, UserActiveSold.class);
			iback.putExtra("type", "active");
			iback.putExtra("userid", otherUserID);
			startActivity(iback);
			break;

		default:
			break;
		}
	}

	public void blockFollowPopup() {

		// Built fresh on every tap and not cancelable, so it closes only through its close, follow
		// or block controls.
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.moredialog);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		dialog.getWindow().setAttributes(lp);

		final ImageView _follow = (ImageView) dialog.findViewById(R.id.followimage);
		final ImageView _block = (ImageView) dialog.findViewById(R.id.blockimage);
		final LinearLayout _cancel = (LinearLayout) dialog.findViewById(R.id.close);
		final TextView _followtxt = (TextView) dialog.findViewById(R.id.followtext);
		final TextView _blocktxt = (TextView) dialog.findViewById(R.id.blocktext);

		
		// Example: strFollow "0" (not following) sets _followStatus to "1" and the label to
		// Follow, so the tap sends "1". After a success FollowUser makes strFollow "1" and
		// _followStatus "0".
		if(strFollow.equals("0")){
			_followStatus = "1";
			_follow.setBackgroundResource(R.drawable.follow_btn);
			_followtxt.setText("Follow");
			_followtxt.setTextColor(Color.parseColor("#4A88DA"));
		}else{
			_followStatus = "0";
			_follow.setBackgroundResource(R.drawable.followed_btn);
			_followtxt.setText("Unfollow");
			_followtxt.setTextColor(Color.parseColor("#15C836"));
		}
		
		// Same pairing for blocking: strBlock "0" means "1" is sent and the button reads Block.
		if(strBlock.equals("0")){
			_blockStatus = "1";
			_block.setBackgroundResource(R.drawable.block_btn);
			_blocktxt.setText("Block");
			_blocktxt.setTextColor(Color.parseColor("#4A88DA"));
		}else{
			_blockStatus = "0";
			_block.setBackgroundResource(R.drawable.blocked_btn);
			_blocktxt.setText("Unblock");
			_blocktxt.setTextColor(Color.parseColor("#ff0000"));
		}

		
		_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is dismissed first. The task still updates these dialog views, but
				// the next popup is rebuilt from strFollow, which the task also updates.
				dialog.dismiss();
				new FollowUser(_follow,_followtxt).execute();             
			}
		});

		_block.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				new BlockUser(_block,_blocktxt).execute();  
			}
		});

		_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();     
			}
		});
		dialog.show();
	}
	
	
	
	/**
	 * Sends the pending follow value and, on code "200", takes the updated follower and following
	 * counts from the response.
	 */
	private class FollowUser extends AsyncTask<String, Void, String> {
		JSONObject jsonResponse;
		String errorMessage = "";
		private ProgressDialog dialog;
		TextView _text;
		ImageView _image;
		FollowUser(ImageView  _img, TextView _txt)
		{
			_image = _img;
			_text = _txt;
		}
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(TapSellReviewUser.this, "Please wait",
					"", true);
		}
		@Override
		protected String doInBackground(String... params) {
			// A null response or a missing key throws inside the try and leaves errorMessage
			// empty. onPostExecute then only dismisses the progress dialog.
			JSONObject object = userFunction.FollowOtherUser(userid, otherUserID,_followStatus);
			try {
				jsonResponse = object.getJSONObject("response");
				if (jsonResponse.getString("code").equals("200")) {
					errorMessage = "true";
					strfollowers = jsonResponse.getString("follow_count");
					strfollowing = jsonResponse.getString("following_count");
				
					
				} else {
					errorMessage = "false";
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return errorMessage;

		}

		/**
		 * Only "true" changes state; a non-200 code or a parse failure passes silently.
		 */
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("true")) {
				
				// Branches on the value that was just sent: "1" means the follow succeeded, "0"
				// means the unfollow succeeded.
				if(_followStatus.equals("1")){
					_followStatus="0";
					strFollow = "1";
					_image.setBackgroundResource(R.drawable.followed_btn);
					_text.setText("Unfollow");
					_text.setTextColor(Color.parseColor("#15C836"));
					_following.setText(""+ strfollowing);
					_followers.setText(""+ strfollowers);
					Toast.makeText(TapSellReviewUser.this, "Successfully followed", Toast.LENGTH_SHORT).show();
				}else{
					_followStatus="1";
					strFollow = "0";
					_image.setBackgroundResource(R.drawable.follow_btn);
					_text.setText("Follow");
					_text.setTextColor(Color.parseColor("#4A88DA"));
					_following.setText(""+ strfollowing);
					_followers.setText(""+ strfollowers);
					Toast.makeText(TapSellReviewUser.this, "Successfully Unfollowed", Toast.LENGTH_SHORT).show();
				}
			
			}
		}

	}
	/**
	 * Same request-and-flip pattern as FollowUser, for blocking, but without any counts.
	 */
	private class BlockUser extends AsyncTask<String, Void, String> {
		JSONObject jsonResponse;
		String errorMessage = "";
		private ProgressDialog dialog;
		TextView _text;
		ImageView _image;
		BlockUser(ImageView  _img, TextView _txt)
		{
			_image = _img;
			_text = _txt;
		}
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(TapSellReviewUser.this, "Please wait",
					"", true);
		}
		@Override
		protected String doInBackground(String... params) {
			JSONObject object = userFunction.BlockOtherUser(userid, otherUserID, _blockStatus);
			try {
				jsonResponse = object.getJSONObject("response");
				if (jsonResponse.getString("code").equals("200")) {
					errorMessage = "true";
				} else {
					errorMessage = "false";
				}

			} catch (Exception e) {
				e.printStackTrace();

			}

			return errorMessage;

		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("true")) {
				
				// "1" was sent, so the user is now blocked; otherwise the user is now unblocked.
				if(_blockStatus.equals("1")){
					_blockStatus ="0";
					strBlock="1";
					_image.setBackgroundResource(R.drawable.blocked_btn);
					_text.setText("Unblock");
					_text.setTextColor(Color.parseColor("#ff0000"));
					Toast.makeText(TapSellReviewUser.this, "Successfully blocked", Toast.LENGTH_SHORT).show();
				}else{
					_blockStatus ="1";
					strBlock="0";
					_image.setBackgroundResource(R.drawable.block_btn);
					_text.setText("Block");
					_text.setTextColor(Color.parseColor("#4A88DA"));
					Toast.makeText(TapSellReviewUser.this, "Successfully Unblocked", Toast.LENGTH_SHORT).show();
				}
			}

		}

	}
	
	/**
	 * Background Async Task to load the user's profile and reviews
	 * */
	private class ReviewBackTask extends AsyncTask<String, Void, String> {

		/**
		 * Ends as "true" when reviews were parsed, as the non-success marker when only profile
		 * data came back, as "network" for a null response, or empty when a JSONException stopped
		 * parsing.
		 */
		String errorMessage = "";
		// Filled off the UI thread and added to m_Review_List on it, so the shown list never changes under its adapter.
		private final ArrayList<ReviewCategoryModal> rows = new ArrayList<ReviewCategoryModal>();

		@Override
		protected void onPreExecute() {
			 // Kept in the activity field because the scroll listener checks isShowing to avoid
			 // starting a second request while one is running.
			 try {
				progressDialog = new ProgressDialog(TapSellReviewUser.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {
				
			}  
			
			
		}

		@Override
		protected String doInBackground(String... params) {
			// The offset is sent as a string, for example "0" for the first page and then "50".
			JSONObject json = userFunction.ReviewListFunction(userid,otherUserID, ""+ intStartNewListing);
			try {
				// A missing success key throws JSONException, which is caught and leaves the
				// result empty.
				if (json!=null && json.getString(KEY_SUCCESS) != null) {

					String res = json.getString(KEY_SUCCESS);
					// On success, both profile fields and reviews are read; otherwise only the
					// profile fields are read and no rows are added.
					if (res.equals(KEY_SUCCESS_STATUS)) {
						strIs_last = json.getString("is_last");
						JSONObject j_User = json.getJSONObject("User");
						strName = j_User.getString("name");
						strImage = j_User.getString("image");
						strRating = j_User.getString("rating");
						strRatingcount = j_User.getString("ratingcount");
						strTotalsell = j_User.getString("totalsell");
						strTotalbuy = j_User.getString("totalbuy");
						strTotallisting = j_User.getString("totallisting");
						strBlock = j_User.getString("block");
						strFollow = j_User.getString("follow");
						strfollowers = j_User.getString("follow_count");
						strfollowing = j_User.getString("following_count");
						JSONArray j_array = json.getJSONArray("reviews");
						// Every review needs all five keys. A missing key aborts the loop, and
						// because errorMessage stays empty, rows parsed so far are never shown.
						for (int i = 0; i < j_array.length(); i++) {
							JSONObject c = j_array.getJSONObject(i);
							String username = c.getString("username");
							String User_image = c.getString("image");
							String comment = c.getString("comment");
							String rate = c.getString("rating");
							String date = c.getString("date");
							rows.add(new ReviewCategoryModal(username, User_image,
									comment, rate, date));
						}

						errorMessage = "true";
						
						
					} else {
						JSONObject j_User = json.getJSONObject("User");
						strName = j_User.getString("name");
						strImage = j_User.getString("image");
						strRating = j_User.getString("rating");
						strRatingcount = j_User.getString("ratingcount");
						strTotalsell = j_User.getString("totalsell");
						strTotalbuy = j_User.getString("totalbuy");
						strTotallisting = j_User.getString("totallisting");
						strBlock = j_User.getString("block");
						strFollow = j_User.getString("follow");
						strfollowers = j_User.getString("follow_count");
						strfollowing = j_User.getString("following_count");
						errorMessage = "flase";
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
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
				
			} 

			// An empty result and "network" both show the slow-connection dialog and leave the
			// views unchanged.
			if (result.equals("network") || result.equals("")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", TapSellReviewUser.this);
			}
			else {
				
				// The empty-URI call still passes loadImageListener, whose fallbacks put
				// image_bitmap in the view.
				if(strImage.length()>0){
			 		if(!strImage.equals("") && strImage!=null)
			 		{
			 			iLoader_Rounded.displayImage(strImage, ivProduct,options,loadImageListener);
			 		}
			 		}else{
			 			iLoader_Rounded.displayImage("", ivProduct,options,loadImageListener);
			 		}
			 		
			 		
			 		if(strImage.length()>0){
						// AQuery loads the same image into the background view, with the memory
						// cache off and the file cache on.
						AQuery androidAQuery = new AQuery(TapSellReviewUser.this);
						androidAQuery.id(userImageBg).image(strImage, false,true);
						}
			 		
			 		_following.setText(""+ strfollowing);
					_followers.setText(""+ strfollowers);
					
				tvUserName.setText("" + strName);
				tvSale.setText("" + strTotalsell);
				tvBuy.setText("" + strTotalbuy);
				tvCurrent.setText("" + strTotallisting);
				Log.e("ratingcount", " "+strRating);
				// Example: rating "4.5" and count "12" give "(4.5)  Based on 12 reviews".
				tvUserRatting.setText("(" + strRating +")"+ "  " + "Based on " + strRatingcount + " reviews");
				
				
				// Turns an empty rating into "0" so parseFloat does not throw
				// NumberFormatException; the text above has already been set with the empty value.
				if(strRating.length() == 0){
					strRating = "0";	
				}
				float rate_count = Float.parseFloat(strRating);
				
				
			     rb_rating.setRating(rate_count);
				

				// Only a response carrying reviews rebuilds the list and the paging listener.
				if (result.equals("true")) {
					// Reviews are only ever appended, never cleared, so each page adds to the rows
					// from earlier pages.
					m_Review_List.addAll(rows);
					// A new adapter over the whole accumulated list is created for each page.
					// setSelectionFromTop(count, 0) then scrolls to the first new row: after a
					// first page of 50 rows, count is 50, the second page brings the list to 100
					// rows, and row 50 is shown at the top. On the first page count is 0, so the
					// list opens at the top.
					adapter = new ReviewListingCustomAdaper(
							TapSellReviewUser.this, R.layout.itemlisting_child,
							m_Review_List,iLoader_Rounded,options,image_bitmap,strImage);
					lvtListReview.setAdapter(adapter);
					lvtListReview.setSelectionFromTop(count,0);
					
					// Replaced after each page, so only the newest listener is active.
					lvtListReview.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							// A showing progress dialog means a page request is already running,
							// so scroll events are ignored.
							if (!progressDialog.isShowing()) {
								// With a threshold of 1, the next page is requested once the last
								// row is visible and scrolling has stopped.
								int threshold = 1;
								count = 0;
								count = lvtListReview.getCount();

								
									if (strIs_last.equals("N") && scrollState == SCROLL_STATE_IDLE) {
									if (lvtListReview.getLastVisiblePosition() >= count
											- threshold) {
										// The page offset grows by 50 only when the next page is requested.
										intStartNewListing = intStartNewListing + 50;
										new ReviewBackTask()
												.execute("");
									}
								}
							}
						}

						@Override
						public void onScroll(AbsListView view,
								int firstVisibleItem, int visibleItemCount,
								int totalItemCount) {
						}
					});
				}
			}

		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}
		
	}
	
	/**
	 * Shows the placeholder while the image loads and when loading fails; a loaded image is
	 * center-cropped to the ninetydp dimension before display.
	 */
	ImageLoadingListener loadImageListener = new ImageLoadingListener()
	{
		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason)
		{
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage)
		{
			
			// A null bitmap falls back to the placeholder instead of leaving the view empty.
			if(loadedImage !=null)
			{
				
				Bitmap bitmap_loaded = RoundedImageView_CenterCrop
						.scaleCenterCrop(loadedImage,(int) getResources().getDimension(R.dimen.ninetydp),
									false);
				
				((ImageView) view).setImageBitmap(bitmap_loaded);
			}else
				((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
		}
	};
}
