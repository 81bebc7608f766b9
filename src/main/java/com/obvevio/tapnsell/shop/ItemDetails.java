/*
 * Shows a swipeable pager of item detail pages, one page per id in the "idlist" extra, and fetches
 * an item's details from the server when its page is selected and not yet loaded. onCreate fills
 * productDetail with empty placeholder models, GetProductDetails replaces the model at pos with
 * the loaded one, and CustomPagerAdapter builds every page from productDetail and wires its
 * buttons for chat, favorites, sharing, make-offer, buy, follow, comments and video. Actions that
 * need a logged-in user start a login activity for a result, and onActivityResult resumes the
 * action by request code, using values from preferences or an ItemDetailsGetterSetter. Sharing
 * goes through one dialog offering Facebook, Google+ and Twitter. The static adapter lets
 * NotifyAdapter force every page to be rebuilt after a model changes.
 */
package com.obvevio.tapnsell.shop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.app.ShareCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.ShowLocation;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemDescModal;
import com.obvevio.tapnsell.model.ProductDetailsCommentModal;
import com.obvevio.tapnsell.model.ProductDetlImage;
import com.obvevio.tapnsell.seller.SellItemFasterContact;
import com.obvevio.tapnsell.seller.VideoPreview;
import com.obvevio.tapnsell.tabboard.TapBoardMyOrderList;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.tapboardsell.Twitt_Sharing;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the detail pager. It is also its own Google API connection listener, so the
 * Plus client built in onCreate reports success, suspension and failure to onConnected,
 * onConnectionSuspended and onConnectionFailed below.
 */
public class ItemDetails extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
	
{
	String _newItemID="";
	
	/**
	 * Page index of a comment typed before login. onActivityResult reads it back from preferences
	 * under Globals.COMMENTITEMPOS, where -1 means nothing was saved.
	 */
	private int CommentPos;
	/**
	 * REQUEST_CODE_SIGN_IN is used by the Play services error dialog in init and by the connection
	 * resolution in onConnectionFailed; onActivityResult sends it, like
	 * REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES, to handleResult. REQUEST_CODE_INTERACTIVE_POST
	 * returns from the Google+ share intent.
	 */
	private static final int REQUEST_CODE_SIGN_IN = 1;
	private static final int REQUEST_CODE_INTERACTIVE_POST = 2;
	private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
	/**
	 * Bundle key for mSharing, written in onSaveInstanceState and read in onCreate so a recreated
	 * activity still knows a Google+ share was under way.
	 */
	private static final String STATE_SHARING = "state_sharing";
	/**
	 * Static flag set to true when a logged-in user taps the favorite button, and reset to false
	 * when a favorite or a share resumes after login (request codes 15 and 16).
	 */
	public static boolean islogin = false;
	/**
	 * userid, vid and reserved_by_id are overwritten by every successful GetProductDetails run, so
	 * they describe the last fetched item, which need not be the page on screen; LockItemBackTask
	 * also rewrites reserved_by_id. lat and lang come from GPSTracker in init and go out with each
	 * detail request.
	 */
	private String strProductReserve = "", strAddressReg = "",
			userid = "0", lat = "0.0", lang = "0.0", vid = "",reserved_by_id="";
	/**
	 * Set from the reserve response's block field; the value "true" makes LockItemBackTask show
	 * the blocked-by-seller dialog instead of opening the request screen.
	 */
	private String strAddress_block = "";
	/**
	 * Facebook permission needed to post. publishStory compares the session's permissions with
	 * this list and requests it when missing, and openActiveSession opens a publishing session
	 * with it.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");
	private View followIcon;
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static ItemDetails _itemdetail;

	/**
	 * Item name, image URL and short link used by the share flows. They are set from the tapped
	 * page, from a login result's ItemDetailsGetterSetter, by executeFavTask or getSetterValue,
	 * and publishStory reads them when it finally posts, which may be later from a session
	 * callback.
	 */
	public String strItemImage,strItemName,	strItemShortUrl;
	private WebServices webservice;
	private ArrayList<ProductDetlImage> imageList;
	private ArrayList<ProductDetailsCommentModal> commntList;
	private ArrayList<String> idList;
	private SharedPreferences pref;
	private String strUserId;
	/**
	 * Static so the static NotifyAdapter can reach it. Each successful GetProductDetails replaces
	 * it with a new adapter, so NotifyAdapter needs at least one successful fetch before it can
	 * run.
	 */
	static CustomPagerAdapter adapter;
	private ViewPager myPager;
	/**
	 * Index into idList and productDetail of the page being shown or fetched. It starts from the
	 * "pos" extra, onPageSelected updates it, and onResume reloads it from Globals.ITEMPOSITION.
	 */
	private int pos;
	private String strItemId="",strCommentMsg, strCommentItemId;
	private String strFromId, strToId, strSellerUserId, strSellerIsfollowed;
	/**
	 * Model from the last tapped follow icon or video button. FollowAsync writes the new follow
	 * state into it, and request code 21 looks it up again in productDetail.
	 */
	private ItemDescModal _mlist;
	private GoogleApiClient mPlusClient;
	/**
	 * True while a Google+ share is pending; onConnectionFailed starts a resolution only when it
	 * is set, and the REQUEST_CODE_INTERACTIVE_POST result clears it.
	 */
	private boolean mSharing;
	Intent myintent;
	
	/**
	 * One model per id in idList, in the same order. onCreate fills it with placeholders whose
	 * call status is false, and GetProductDetails replaces the entry at pos with a loaded model
	 * whose status is true. The adapter takes its page count and page contents from this list.
	 */
	private ArrayList<ItemDescModal> productDetail;
	private DisplayImageOptions options;
	private ImageLoader loader = ImageLoader.getInstance();

	/**
	 * Shown by LockItemBackTask when the reserve response names a reserving user other than the
	 * current one.
	 */
	private String MSG = "Sorry Item reserved by other user.\nAdd to favorites and try again later.";
	private String INTERNETMSG = "No internet connection!";
	private int resultCode;
	/**
	 * Index of the item whose favorite, share or chat action is in progress;
	 * FavService.onPostExecute updates the model at this index.
	 */
	public int PosForFav;
	private ConnectionDetector cd;
	private ItemDetailsGetterSetter setter;

	private ArrayList<ProductDetailsCommentModal> mComment = new ArrayList<ProductDetailsCommentModal>();
	// Facebook
	public Session mCurrentSession;
	private UiLifecycleHelper uiHelper;
	public String strPosition;
	

	/**
	 * Registered on the active Facebook session in onStart and removed in onStop, in both cases
	 * only when this activity has set mCurrentSession.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	/**
	 * Last image decoded by getBitmapFromURL, and the file last written as a share attachment by
	 * getBitmapFromURL or String_to_File.
	 */
	private Bitmap bitmapFromUrl = null;
	private File casted_image = null;

	/**
	 * Session callback that ignores every state change; posting is driven by the separate
	 * statuscallback field.
	 */
	private class SessionStatusCallback implements Session.StatusCallback
	{
		@Override
		public void call(Session session, SessionState state,
				Exception exception)
		{

		}
	}

	/**
	 * strImage1 holds the URL of the last tapped thumbnail; the boolimg flags record which of the
	 * four thumbnails on the last built page had a non-empty URL.
	 */
	String strImage1 = "", strdefault = "";
	boolean boolimg1 = false, boolimg2 = false, boolimg3 = false,
			boolimg4 = false;
	private String Host = "203.0.113.10";
	private String Port = "5222";
	 /**
	  * Back targets from the ProductDetail_back and shop_back extras. strProductDetail_back picks
	  * the screen that the back arrow and the back key open, and both values are passed on to chat
	  * and request screens.
	  */
	 private String strProductDetail_back="";	
	 private String strShopBack="";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init must run before getPreferences because it assigns pref, which getPreferences reads.
		// uiHelper is given statuscallback, a field already initialized when the object was
		// constructed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_viewpager);
		uiHelper = new UiLifecycleHelper(this, statuscallback);
		uiHelper.onCreate(savedInstanceState);
		_itemdetail = this;
		init();

		getPreferences();

		// g+
		mPlusClient = new GoogleApiClient.Builder(this, this, this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.build();

		// Restores the pending Google+ share flag; a fresh start has no bundle and begins with
		// false.
		mSharing = savedInstanceState != null
				&& savedInstanceState.getBoolean(STATE_SHARING, false);

		// The "idlist" extra replaces the empty list made in init, and every index into
		// productDetail depends on it. The lines below dereference getExtras directly, so these
		// extras have to be present.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			idList = (ArrayList<String>) getIntent().getSerializableExtra(
					"idlist");

			strPosition = b.getString("pos");
			strProductDetail_back=b.getString("ProductDetail_back");
			strShopBack=b.getString("shop_back");

		}

		// A non-empty "pos" extra sets the starting page, e.g. "3" opens the fourth id; an empty
		// one leaves pos at 0. It is saved as Globals.ITEMPOSITION because onResume and the buy,
		// review and follow handlers read the position back from preferences.
		if (getIntent().getExtras().containsKey("pos"))
		{
			if (getIntent().getStringExtra("pos").length() > 0)
			{
				pos = Integer.parseInt(getIntent().getStringExtra("pos"));
			}
		}
		pref.edit().putString(Globals.ITEMPOSITION, "" + pos).commit();

		// Sized to idList so getCount matches the id count and set(pos, ...) is valid for any
		// page.
		productDetail = new ArrayList<ItemDescModal>(idList.size());

		imageList = new ArrayList<ProductDetlImage>();
		commntList = new ArrayList<ProductDetailsCommentModal>();

		// Each placeholder has empty strings, the same shared empty imageList and commntList, and
		// call status false, so selecting its page starts a fetch.
		for (int i = 0; i < idList.size(); i++)
		{
			productDetail.add(new ItemDescModal("", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "", imageList,
					commntList, "", "", "", false, "", "", "", "", ""));
		}

		// Only the starting page is fetched here; other pages are fetched by the page-change
		// listener when they are selected.
		if (cd.checkConnection())
		{
			new GetProductDetails().execute("");
		} else
		{
			Toast.makeText(ItemDetails.this, INTERNETMSG, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Sets up preferences, the pager reference, the connection detector and the web service,
	 * checks Play services, configures the image loader and reads the location once. Everything
	 * after it in onCreate relies on these fields.
	 */
	public void init()
	{
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		myPager = (ViewPager) findViewById(R.id.myViewPager);
		idList = new ArrayList<String>();
		cd = new ConnectionDetector(ItemDetails.this);
		webservice = new WebServices();

		resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(ItemDetails.this);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			// A result other than RESULT_OK from this dialog closes the activity in handleResult.
			GooglePlayServicesUtil.getErrorDialog(resultCode, this, REQUEST_CODE_SIGN_IN).show();
		}

		// The singleton ImageLoader is configured with defaults. Pages show list_item_image_frame
		// while loading and no_image for an empty or failed URL, so an item without a default
		// image shows no_image. RGB_565 stores two bytes per pixel instead of four.
		loader.init(ImageLoaderConfiguration.createDefault(ItemDetails.this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.no_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		// Location is read once; every later detail request reuses these two strings.
		GPSTracker gp = new GPSTracker(ItemDetails.this);

		lat = "" + gp.getLatitude();
		lang = "" + gp.getLongitude();

	}

	/**
	 * Static so the tasks below can call it without an adapter reference; it uses whatever adapter
	 * the last successful GetProductDetails installed.
	 */
	public static void NotifyAdapter()
	{
		// The flag holds while notifyDataSetChanged asks every page, so each yields POSITION_NONE.
		adapter.mForceReinstantiateItem = true;
		adapter.notifyDataSetChanged();
		adapter.mForceReinstantiateItem = false;
	}

	/**
	 * Fetches the item at pos and stores the loaded model there. It also writes the activity
	 * fields userid, vid, reserved_by_id and _newItemID, which later code reads as the last
	 * fetched item's values.
	 */
	public class GetProductDetails extends AsyncTask<String, Void, String>
	{

		ProgressDialog progressDialog;
		String message, error;

		@Override
		protected void onPreExecute()
		{
			// Not cancelable, so the user cannot interact with the page until onPostExecute
			// dismisses it.
			progressDialog = new ProgressDialog(ItemDetails.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCancelable(false);

			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// A missing user id is sent as "0", the value the click handlers treat as logged out.
			strUserId = pref.getString(Globals.USER_ID, "0");

			Log.i("strUserId", "" + strUserId);
			Log.i("pos", "" + pos);
			Log.i("lat", "" + lat);
			Log.i("lang", "" + lang);
			Log.i("pos", "" + pos);
			// _newItemID records the id of the latest fetch.
			_newItemID=idList.get(pos);

			// The request carries the user id and the stored location, so the distance, like and
			// follow values in the reply relate to this user and place.
			JSONObject json = webservice
					.ProductDetailFunction(strUserId, idList.get(pos), lat,
							lang);

			Log.e("MY JSON", "" + json);
			try
			{
				// The result is "true" after the item is stored, "false" when the server answered
				// without success (message holds its text) or a field is missing, and "network"
				// when no JSON came back.
				if (json != null
						&& json.getString("successfull") != null)
				{
					String res = json.getString("successfull");

					if (res.equals("true"))
					{
						JSONObject job = json.getJSONObject("Item");

						userid = job.getString("userid");
						String itemid = job.getString("itemid");
						String name = job.getString("name");
						String item_description = job
								.getString("item_description");
						String item_condition = job
								.getString("item_condition");
						String latitude = job.getString("latitude");
						String longitude = job.getString("longitude");
						String item_address = job.getString("item_address");
						String sell_price = job.getString("sell_price");
						String quantity = job.getString("quantity");
						String local_pickup = job.getString("local_pickup");
						String category_id = job.getString("category_id");
						reserved_by_id = job.getString("reserved_by_id");
						String reserved = job.getString("reserved");
						String distance = job.getString("distance");
						vid = job.getString("Video");

						// An empty Video value stays empty, which makes InitializeView hide the
						// video button. Otherwise it is joined to WebServices.localImageUrl, e.g.
						// "a.mp4" becomes localImageUrl followed by "a.mp4".
						if (vid.length() == 0)
						{
							vid = "";
						} else
						{
							vid = WebServices.localImageUrl
									+ job.getString("Video");

						}

						String no_of_likes = job.getString("no_of_likes");
						// has_like and is_follow come from the top level of the reply, not from
						// Item, and through optString, so a missing key gives "" and the page
						// shows the unliked and not-followed icons.
						String has_like = json.optString("has_like");
						String is_follow = json.optString("is_follow");
						String short_url = job.optString("url");

						// New lists for each fetch, so this item's comments and images are not the
						// lists shared by the placeholders.
						commntList = new ArrayList<ProductDetailsCommentModal>();
						commntList.clear();

						// getJSONArray throws when Comment or Image is absent, which ends the run
						// as "false".
						JSONArray jcomment = job.getJSONArray("Comment");

						for (int i = 0; i < jcomment.length(); i++)
						{
							JSONObject c = jcomment.getJSONObject(i);

							String comment = c.getString("comment");
							String userid = c.getString("userid");
							String image = c.getString("image");
							String name1 = c.getString("name");

							commntList.add(new ProductDetailsCommentModal(
									comment, userid, image, name1));
						}

						imageList = new ArrayList<ProductDetlImage>();
						imageList.clear();

						JSONArray Image = job.getJSONArray("Image");
						String default_image = "";
						// Every image URL gets the localImageUrl prefix. The default image is the
						// last entry whose default flag is "Y"; with none it stays "" and the page
						// shows no_image.
						for (int i = 0; i < Image.length(); i++)
						{
							JSONObject c = Image.getJSONObject(i);

							String image = WebServices.localImageUrl
									+ c.getString("image");
							
							Log.d("productdetailimage", "" + image);
							
							if (c.getString("default").equals("Y"))
							{
								default_image = image;
							}

							imageList.add(new ProductDetlImage(image));
						}

						// Review and User must both be present; a missing one throws JSONException
						// and the run returns "false".
						JSONObject jReview = json.getJSONObject("Review");

						String rating = jReview.getString("rating");
						String ratingcount = jReview.getString("ratingcount");

						JSONObject jUser = json.getJSONObject("User");
						String seller_userid = jUser.getString("userid");
						String seller_name = jUser.getString("name");
						String seller_image = jUser.getString("image");

						Log.e("seller_image", "seller_image" + seller_image);

						error = "true";

						// A model with call status true stops onPageSelected from fetching this
						// page again; a failed fetch leaves the placeholder in place, so the next
						// selection of that page retries.
						productDetail.set(pos, new ItemDescModal(userid,
								itemid, name, item_description, item_condition,
								latitude, longitude, item_address, sell_price,
								quantity, local_pickup, category_id, reserved,
								distance, vid, no_of_likes, has_like, imageList,
								commntList, seller_name, seller_image,
								seller_userid, true, default_image, is_follow,
								rating, ratingcount, short_url));

						for (int i = 0; i < productDetail.size(); i++)
						{
							Log.e("values", "," + "1"
									+ productDetail.get(i).getName());
						}
						
					} else
					{
						error = "false";
						message = json.optString("message");
					}
				} else
				{
					error = "network";

				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				error = "false";
			}

			return error;

		}

		/**
		 * Dismisses the dialog, then rebuilds the pager on success or shows a dialog; the network
		 * case replaces message with fixed text, the other failures show the server's message.
		 */
		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result.equals("true"))

			{
				adapter = new CustomPagerAdapter(ItemDetails.this, loader, pos,
						myPager);
				// The old listener is removed before setAdapter and setCurrentItem so jumping to
				// pos does not fire onPageSelected and start another fetch; the new listener is
				// attached only afterwards. A new adapter on every success rebuilds all pages from
				// productDetail.
				myPager.setOnPageChangeListener(null);
				myPager.setAdapter(adapter);
				myPager.setCurrentItem(pos);

				myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
				{

					@Override
					public void onPageScrollStateChanged(int arg0)
					{

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2)
					{

					}

					// Records the new page in pos and fetches it only while its model is a
					// placeholder. Example: swiping from page 0 to an unloaded page 1 fetches it;
					// swiping back to 0 finds status true and does nothing.
					@Override
					public void onPageSelected(final int posi)
					{
						pos = posi;

						final ItemDescModal item = productDetail.get(pos);
						final boolean status = item.isApiCall_Status();
						if (!status)
						{
							if (cd.checkConnection())
							{
								new GetProductDetails().execute("");
							} else
							{
								Toast.makeText(ItemDetails.this, INTERNETMSG,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				});
			} else if (result.equals("network"))
			{
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
			} 
			else
			{
				Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
			}

		}
	}

	/**
	 * Builds pages from productDetail. Its view fields are rebound by each instantiateItem, so
	 * they point at the newest page; handlers reach their own page through view tags, the captured
	 * _list and currentPos, or pageOf. It also handles the buy, review, follow and post clicks
	 * that InitializeView routes to onClick.
	 */
	public class CustomPagerAdapter extends PagerAdapter implements android.view.View.OnClickListener
	{
		private Button Favorite, dist;
		private TextView price, name, desc, condi,
				localpick, header;
		private ImageView ivImg1, ivImg2, ivImg3, ivImg4, ivShare, ivchat,
				ivComment, ivBack, ivPost,ivFollow;
		private TableLayout tblComment;
		private LinearLayout _llReviewItem;
		private RelativeLayout rlBuy, rlVid, rlMakeoffer;
		private WebServices webservice;
		private ArrayList<ProductDetailsCommentModal> mComment = new ArrayList<ProductDetailsCommentModal>();
		private String strCommentMsg;
		private ImageLoader imgLoader = ImageLoader.getInstance();
		private ProgressBar pBar;
		private ImageView ivMainImage, ivSeller;
		private Context con;
		private int pagerItemposition;
		private ViewPager mypager;
		private View layout;
		private Animation RightSwipe;
		private DisplayImageOptions options;
		private ConnectionDetector cd;
		private int itemPosition;
		private Intent intent;
		private RatingBar fb_Rating;
		/**
		 * Read by getItemPosition; NotifyAdapter holds it true only around notifyDataSetChanged.
		 */
		private boolean mForceReinstantiateItem = false;
		/**
		 * Separate from the activity's pos; onClick reloads it from Globals.ITEMPOSITION before
		 * each use.
		 */
		private int pos;

		private LinearLayout _maplinear;
		private WebView webView;

		private EditText evComment;

		/**
		 * con is used to inflate pages and start activities; the handlers cast it to Activity to
		 * start activities for results, so it has to be an Activity.
		 */
		public CustomPagerAdapter(Context context, ImageLoader imageLoader,
				int pagerItemPosition, ViewPager mypager)
		{
			this.con = context;

			this.imgLoader = imageLoader;
			this.pagerItemposition = pagerItemPosition;
			this.mypager = mypager;
			cd = new ConnectionDetector(con);
			Log.e("hello", "hell");
		}

		@Override
		public int getCount()
		{

			// Equals the id count because onCreate made one placeholder per id.
			return productDetail.size();

		}

		/**
		 * POSITION_NONE makes the pager destroy and re-create every page, so edited models show
		 * up; otherwise the base result keeps the existing pages.
		 */
		@Override
		public int getItemPosition(Object object)
		{
			int index;
			if (mForceReinstantiateItem)
			{
				index = POSITION_NONE;
			} 
			else
			{
				index = super.getItemPosition(object);
			}

			return index;
		}
		
		/**
		 * Inflates a fresh page, binds the adapter's view fields to it through InitializeView, and
		 * fills it from productDetail.get(position). A placeholder page gets empty strings, so its
		 * text fields stay blank.
		 */
		@Override
		public Object instantiateItem(View collection, int position)
		{
			LayoutInflater inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			layout = inflater.inflate(R.layout.product_details_item, null);
			InitializeView();
			fb_Rating = (RatingBar) layout
					.findViewById(R.id.rb_User_review_Rating);

			Log.e("position", "position " + position);
			
			itemPosition = position;
			
			final ItemDescModal _list = productDetail.get(position);
			
			Log.i("CustomPagerAdapter_list", ""
					+ _list);

			// The map shows only for local pickup within 100 miles. The distance loses its "m"
			// characters and is read as meters: "160000m" gives 160000 × 0.000621371 ≈ 99.4 miles
			// and the map loads, while "170000m" gives about 105.6 miles and the map box is
			// hidden.
			if (_list.getLocal_pickup().equalsIgnoreCase("Y"))
			{

				double distanceForMap = Double.parseDouble(_list.getDistance()
						.replace("m", "").trim());
				double distanceInMiles = distanceForMap * 0.000621371;

				if (distanceInMiles <= 100.00)
				{
					// Static map image centered on the item at zoom 14, 500 by 250 pixels, with
					// one blue marker labeled S; %7C is the URL-encoded | separator.
					String newUrl = "" + "http://maps.googleapis.com/maps/api/"
							+ ( "staticmap?" + "center="
									+ _list.getLatitude() + ","
									+ _list.getLongitude() + "&zoom=14"
									+ "&size=500x250"
									+ "&maptype=roadmap&markers=color:blue%7Clabel:S%7C"
									+ _list.getLatitude() + ","
									+ _list.getLongitude() + "");

					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setLoadWithOverviewMode(false);
					webView.getSettings().setUseWideViewPort(false);
					webView.loadUrl(newUrl);
				} else
				{
					_maplinear.setVisibility(View.GONE);
				}
			} else
			{
				_maplinear.setVisibility(View.GONE);
			}

			// Views get this page's model as their tag, so shared handlers read the right item
			// even though the adapter's fields point at the newest page.
			ivPost.setTag(_list);

			ivComment.setTag(_list);
			rlVid.setTag(_list);
			
			// Opens chat for this page's item. A logged-out user goes to login with request code
			// 23; otherwise ChatActivity gets the item and seller, the id list, both back targets
			// and the current page, and this activity finishes.
			ivComment.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					_mlist = new ItemDescModal();
					Log.i("_mlist", "" + _mlist);

					buttonAnimation(layout);

					if (strUserId.length() == 0 || strUserId.equals("0"))
					{
						Intent iMenuBtn = new Intent(con,
								Login_Dialog_Activity.class);
						iMenuBtn.putExtra("title", " Chat");
						startActivityForResult(iMenuBtn, 23);
					} else
					{
						myPager.getCurrentItem();

						Intent chatIntent = new Intent(ItemDetails.this,
								ChatActivity.class);
						chatIntent.putExtra("itemid", _list.getItemid());
						chatIntent.putExtra("from_id", _list.getSeller_userid());
						chatIntent.putExtra("Distance", _list.getDistance());
						chatIntent.putExtra("ItemArray", idList);
						chatIntent.putExtra("Chat_Back", strProductDetail_back);
						chatIntent.putExtra("shop_back", strShopBack);
						chatIntent.putExtra("ITEMPOSITION", ""+myPager.getCurrentItem());
						
						startActivity(chatIntent);
						finish();
					}

				}
			});
			
			// Picks the screen to open from strProductDetail_back; several values open nothing.
			// Any exception, including a null back value when the extra was absent, opens
			// HomeActivity instead. The activity finishes afterwards in every case.
			ivBack.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					try 
					{
						if (strProductDetail_back.equals("VideoPreview")) 
						{
							Intent i = new Intent(ItemDetails.this, VideoPreviewActivity.class);
							startActivity(i);
						}
						else if (strProductDetail_back.equals("ChatActivity")) 
						{
							Intent i = new Intent(ItemDetails.this, ChatActivity.class);
							i.putExtra("Chat_Back", strProductDetail_back);
							startActivity(i);
						}
						else if (strProductDetail_back.equals("ListActivity")) 
						{
							finish();
						}
						else if (strProductDetail_back.equals("ProductDetails")) 
						{
							Intent i = new Intent(ItemDetails.this, ItemDetails.class);
							startActivity(i);
						}
						else if (strProductDetail_back.equals("OrderCompletedActivity")) 
						{
							Intent i = new Intent(ItemDetails.this, OrderCompletedActivity.class);
							startActivity(i);
						}
						else if (strProductDetail_back.equals("ResolutionChatActivity")) 
						{
							
						}
						else if (strProductDetail_back.equals("TapBoardMyOrderList")) 
						{
							Intent i = new Intent(ItemDetails.this, TapBoardMyOrderList.class);
							startActivity(i);
						}
						else if (strProductDetail_back.equals("tap")) 
						{
							Intent i = new Intent(ItemDetails.this, TapInspireActivity.class);
							i.putExtra("type", "tap");
							startActivity(i);
						}
						else if (strProductDetail_back.equals("Watch List")) 
						{
							Intent i = new Intent(ItemDetails.this, TapInspireActivity.class);
							i.putExtra("type", "Watch List");
							startActivity(i);
						}	
						else if (strProductDetail_back.equals("MessageBoard_Activity")) 
						{
							
						}
						else if (strProductDetail_back.equals("LocateItem")) 
						{
							
						}
						else
						{
							Intent i = new Intent(ItemDetails.this, HomeActivity.class);
							startActivity(i);
						}
					} 
					catch (Exception e) 
					{
						Intent i = new Intent(ItemDetails.this, HomeActivity.class);
						startActivity(i);
					}
					finish();
				}
			});

			// Green icon when the user already follows this seller ("Y"); any other value,
			// including "", shows the plain icon.
			if (_list.getIs_follow().equals("Y"))
			{
				ivFollow
						.setImageResource(R.drawable.product_details_following_green);
			} else
			{
				ivFollow.setImageResource(R.drawable.product_details_following);
			}

			header.setText("" + _list.getName());

			// The table is emptied first so a rebuilt page does not repeat rows, then one inflated
			// row is added per comment with its avatar, name and text.
			ArrayList<ProductDetailsCommentModal> cmntList = new ArrayList<ProductDetailsCommentModal>();
			cmntList.clear();
			cmntList = _list.getmComment();

			Log.e("comment size getting", " " + cmntList.size());

			tblComment.removeAllViews();

			if (cmntList.size() > 0)
			
			{
				for (int i = 0; i < cmntList.size(); i++)
				{
					LayoutInflater minflater = (LayoutInflater) con
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

					View convertView = minflater.inflate(
							R.layout.product_details_comment, null);

					tblComment.addView(convertView);

					ImageView imgComment = (ImageView) convertView
							.findViewById(R.id.ivComment);
					TextView txCommentName = (TextView) convertView
							.findViewById(R.id.tvCommentName);
					TextView txComment = (TextView) convertView
							.findViewById(R.id.tvComment);

					ProductDetailsCommentModal myValues = cmntList.get(i);
					String iComment = myValues.getImage();

					imgLoader.displayImage(iComment, imgComment, options,
							new SimpleImageLoadingListener()
							{
								@Override
								public void onLoadingStarted(String imageUri,
										View view)
								{

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason)
								{

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage)
								{

								}
							}, new ImageLoadingProgressListener()
							{
								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total)
								{

								}
							});

					Log.i("myValues.getName()", "" + myValues.getName().length());

					// Long names are shortened to their first four characters
					if (myValues.getName().length() > 4)
					{
						txCommentName.setText(myValues.getName().substring(0, 4)
								+ "..");
					} else
					{
						txCommentName.setText(myValues.getName());
					}
					txComment.setText(myValues.getComment());
				}

			}
			
			// Text fields take the model's strings as they are; the distance button shows the
			// distance and the favorite button shows the like count.
			name.setText(_list.getName());
			desc.setText(_list.getItem_description());
			price.setText(_list.getSell_price());
			condi.setText(_list.getItem_condition());
			localpick.setText(_list.getLocal_pickup());
			dist.setText(_list.getDistance());
			Log.e("islike   :" + _list.getHas_like(), "no. of likes   :"
					+ _list.getNo_of_likes());
			Favorite.setText(_list.getNo_of_likes());

			ivShare.setTag(_list);
			ivchat.setTag(_list);
			Favorite.setTag(_list);
			dist.setTag(_list);
			rlMakeoffer.setTag(_list);
			_llReviewItem.setTag(_list);
			ivFollow.setTag(_list);

			ivImg1.setTag(_list);
			ivImg2.setTag(_list);
			ivImg3.setTag(_list);
			ivImg4.setTag(_list);

			// Opens ShowLocation with the item's latitude and longitude as strings.
			dist.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					Log.e("INSIDE_DIST", _list.getLatitude() + "  :  "
							+ _list.getLongitude());

					String lat = _list.getLatitude(), lng = _list
							.getLongitude();
					if (lat.trim().equals("0.00"))
					{
						lat.replace("0.00", "0.0");
					}

					if (lng.trim().equals("0.00"))
					{
						lat.replace("0.00", "0.0");
					}

					Intent in = new Intent(con, ShowLocation.class);
					in.putExtra("lat", "" + lat);
					in.putExtra("lang", "" + lng);
					con.startActivity(in);

				}
			});

			// Filled heart when has_like is "Y", outline otherwise; FavService changes has_like
			// and NotifyAdapter rebuilds the page, which applies this again.
			if (_list.getHas_like().equals("Y"))
			{
				Favorite.setCompoundDrawablesWithIntrinsicBounds(
						null,
						con.getResources().getDrawable(R.drawable.fav_like),
						null, null);
			} else
			{
				Favorite.setCompoundDrawablesWithIntrinsicBounds(
						null,
						con.getResources()
								.getDrawable(R.drawable.fav_unlike), null, null);
			}

			// Final copy of position for the handlers below; itemPosition is overwritten by each
			// later page, so the handlers index productDetail through this copy.
			final int currentPos = position;

			// Records an analytics event, ignoring any failure, then opens chat. Logged out: login
			// with request code 20 and the item values. Logged in: ChatActivity opens and this
			// activity finishes; ITEMPOSITION there carries the starting "pos" extra while
			// position carries the current page.
			ivchat.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{

					try
					{
						SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_on_Chat_on_a_Listing");
					} catch (Exception err)
					{
					}

					ItemDescModal im = (ItemDescModal) v.getTag();
					String has_like = im.getHas_like();

					ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
							im.getName(), im.getDefault_image(),
							im.getShorturl(), "", currentPos, "");

					Log.e("userId", "" + strUserId);
					if (strUserId.length() == 0 || strUserId.equals("0"))
					{
						Intent intent = new Intent(con,
								Login_Dialog_Activity.class);
						intent.putExtra("title", " Chat");
						intent.putExtra("values", values);
						((Activity) con).startActivityForResult(intent, 20);
					} else
					{
						String strUserName = pref.getString(Globals.REG_FNAME,
								"");

						Intent i = new Intent(ItemDetails.this,
								ChatActivity.class);
						i.putExtra("itemid", im.getItemid());
						i.putExtra("from_id", im.getSeller_userid());
						i.putExtra("Distance", im.getDistance());
						i.putExtra("ItemArray", idList);
						i.putExtra("ITEMPOSITION", strPosition);
						i.putExtra("Chat_Back", strProductDetail_back);
						i.putExtra("shop_back", strShopBack);
						i.putExtra("position", "" + myPager.getCurrentItem());
						startActivity(i);
						finish();
					}

				}
			});

			// The user id is reloaded from preferences, since a login may have happened since the
			// page was built. Logged out: login with request code 16, and onActivityResult opens
			// the share dialog from the returned values. Logged in: the share dialog opens at
			// once.
			ivShare.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonAnimation(v);

					ItemDescModal im = (ItemDescModal) v.getTag();
					strUserId = pref.getString(Globals.USER_ID, "0");

					Log.e("values", "" + im.getName() + im.getDefault_image()
							+ im.getShorturl() + currentPos);

					ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
							im.getName(), im.getDefault_image(),
							im.getShorturl(), "", currentPos, "");

					if (strUserId.length() == 0 || strUserId.equals("0"))
					{
						Intent intent = new Intent(con,
								Login_Dialog_Activity.class);
						intent.putExtra("title", " add to favorites");
						intent.putExtra("values", values);
						((Activity) con).startActivityForResult(intent, 16);

					} else
					{
						OpenShareDialog(con, im.getName(),
								im.getDefault_image(), im.getShorturl());
					}

				}
			});

			// Toggles the like: a current has_like of "Y" sends "N", anything else sends "Y".
			// Logged out: login with request code 15, whose result runs the same toggle for
			// PosForFav. Logged in: executeFavTask runs with this page's item.
			Favorite.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonAnimation(v);
					if (cd.checkConnection())
					{

						ItemDescModal im = (ItemDescModal) v.getTag();
						String has_like = im.getHas_like();

						strUserId = pref.getString(Globals.USER_ID, "0");

						ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
								im.getName(), im.getDefault_image(),
								im.getShorturl(), has_like, currentPos, "");
						Log.e("userid", strUserId + "");

						if (strUserId.length() == 0 || strUserId.equals("0"))
						{
							Intent intent = new Intent(con,
									Login_Dialog_Activity.class);
							intent.putExtra("title", " add to favorites");
							intent.putExtra("values", values);
							((Activity) con).startActivityForResult(intent, 15);

						} else
						{
							Log.e("already login", "yup" + strUserId);
							islogin = true;
							if (has_like.equals("Y"))
							{
								executeFavTask("N", im.getItemid(),
										currentPos);

							} else
							{
								executeFavTask("Y", im.getItemid(),
										currentPos);
							}
						}
					} else
					{
						Toast.makeText(con, INTERNETMSG,
								Toast.LENGTH_LONG).show();
					}

				}
			});

			ivImg1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// Each thumbnail handler takes the image from this page's item, and it becomes
					// that item's default image.
					if (_list.getmImage().size() > 0)
					{
						strImage1 = "";
						strImage1 = _list.getmImage().get(0).getImage();

						if (strImage1.length() != 0)
						{
							try
							{
								ItemDescModal _mlist = productDetail
										.get(currentPos);

								_mlist.setDefault_image(strImage1);

								productDetail.set(currentPos, _mlist);

								// pageOf finds the page holding the tapped thumbnail so its own
								// ivDefault is updated; the ivMainImage field may belong to
								// another page.
								View row = pageOf(v, myPager);

								ivMainImage = (ImageView) row
										.findViewById(R.id.ivDefault);

									imgLoader.displayImage(
											_mlist.getDefault_image(),
											ivMainImage, options,
											new SimpleImageLoadingListener()
											{
												@Override
												public void onLoadingStarted(
														String imageUri,
														View view)
												{

												}

												@Override
												public void onLoadingFailed(
														String imageUri,
														View view,
														FailReason failReason)
												{

												}

												@Override
												public void onLoadingComplete(
														String imageUri,
														View view,
														Bitmap loadedImage)
												{

												}
											},
											new ImageLoadingProgressListener()
											{
												@Override
												public void onProgressUpdate(
														String imageUri,
														View view,
														int current, int total)
												{

												}
											});

							} catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					} else
					{
						Toast.makeText(ItemDetails.this, "There is no image",
								Toast.LENGTH_LONG).show();
					}

				}
			});
			// Same steps as the first thumbnail for the second image; it needs at least two
			// images.
			ivImg2.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					if (_list.getmImage().size() > 1)
					{

						strImage1 = "";
						strImage1 = _list.getmImage().get(1).getImage();

						ItemDescModal _mlist = productDetail.get(currentPos);

						_mlist.setDefault_image(strImage1);

						productDetail.set(currentPos, _mlist);
						
						View row = pageOf(v, myPager);

						ivMainImage = (ImageView) row.findViewById(R.id.ivDefault);

							imgLoader.displayImage(_mlist.getDefault_image(),
									ivMainImage, options,
									new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									},
									new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});
					} else
					{
						Toast.makeText(ItemDetails.this, "There is no image",
								Toast.LENGTH_LONG).show();
					}

				}
			});
			
			// Same steps for the third image; it needs at least three.
			ivImg3.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					if (_list.getmImage().size() > 2)
					{
						strImage1 = "";
						strImage1 = _list.getmImage().get(2).getImage();
						Log.v("s11s", "s11s" + strImage1);
						ItemDescModal _mlist = productDetail.get(currentPos);
						_mlist.setDefault_image(strImage1);
						productDetail.set(currentPos, _mlist);

						View row = pageOf(v, myPager);

						ivMainImage = (ImageView) row.findViewById(R.id.ivDefault);

						Log.v("ss",
								"ss" + _mlist.getDefault_image());
						imgLoader.displayImage(
								_mlist.getDefault_image(),
								ivMainImage, options,
								new SimpleImageLoadingListener()
								{
									@Override
									public void onLoadingStarted(
											String imageUri, View view)
									{

									}

									@Override
									public void onLoadingFailed(
											String imageUri,
											View view,
											FailReason failReason)
									{

									}

									@Override
									public void onLoadingComplete(
											String imageUri,
											View view,
											Bitmap loadedImage)
									{

									}
								},
								new ImageLoadingProgressListener()
								{
									@Override
									public void onProgressUpdate(
											String imageUri,
											View view,
											int current, int total)
									{

									}
								});

					} else
					{
						Toast.makeText(ItemDetails.this, "There is no image",
								Toast.LENGTH_LONG).show();
					}

				}
			});

			// Same steps for the fourth image; it needs at least four.
			ivImg4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (_list.getmImage().size() > 3)
					{
						strImage1 = "";
						strImage1 = _list.getmImage().get(3).getImage();

						ItemDescModal _mlist = productDetail.get(currentPos);

						_mlist.setDefault_image(strImage1);

						productDetail.set(currentPos, _mlist);
						
						View row = pageOf(v, myPager);

						ivMainImage = (ImageView) row.findViewById(R.id.ivDefault);

							imgLoader.displayImage(_mlist.getDefault_image(),
									ivMainImage, options,
									new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									},
									new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});

					} else
					{
						Toast.makeText(ItemDetails.this, "There is no image",
								Toast.LENGTH_LONG).show();
					}

				}
			});

			rlVid.setTag(_list);
			// Plays the tagged item's video in VideoPreview, or shows a dialog when its path is
			// empty.
			rlVid.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_mlist = new ItemDescModal();
					_mlist = (ItemDescModal) v.getTag();
					String path = _mlist.getVideo();

					if (path.length() != 0)
					{

						Intent iVideo = new Intent(ItemDetails.this,
								VideoPreview.class);
						iVideo.putExtra("url", path);
						startActivity(iVideo);

					} else
					{
						Custom_Dialog.dialogCode(2, null,
								"Video is not available", ItemDetails.this);
					}

				}
			});

			// Needs a connection. Logged out: login with request code 17, whose result opens
			// MakeOffer with the same values. Logged in: MakeOffer opens directly. These values
			// carry the item id, unlike the chat and share values.
			rlMakeoffer.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonAnimation(v);
					if (cd.checkConnection())
					{
						try
						{
							SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Offer_Button");
						} catch (Exception err)
						{
						}

						ItemDescModal im = (ItemDescModal) v.getTag();

						String has_like = im.getHas_like();

						strUserId = pref.getString(Globals.USER_ID, "0");

						ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
								im.getName(), im.getDefault_image(),
								im.getShorturl(), "", currentPos,
								im.getItemid());
						Log.e("userid", strUserId + "");

						if (strUserId.length() == 0 || strUserId.equals("0"))
						{
							Intent intent = new Intent(con,
									Login_Dialog_Activity.class);
							intent.putExtra("title", " Make Offer");
							intent.putExtra("values", values);
							((Activity) con).startActivityForResult(intent, 17);
						} else
						{
							Intent i = new Intent(con, MakeOffer.class);
							i.putExtra("title", " MakeOffer");
							i.putExtra("values", values);
							con.startActivity(i);

						}
					} else
					{
						Toast.makeText(con, INTERNETMSG,
								Toast.LENGTH_LONG).show();
					}

				}
			});

			// Seller avatar for this page, through the shared display options.
			String seller_image = _list.getSeller_image();

			imgLoader.displayImage(seller_image, ivSeller, options,
					new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{

						}
					}, new ImageLoadingProgressListener()
					{
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total)
						{

						}
					});

			if (pBar.getVisibility() == View.VISIBLE)
			{
				pBar.setVisibility(View.GONE);
			}

			// Empty ratings, as on placeholders, are skipped; "3.5" shows three and a half stars.
			String likes = _list.getRating();

			if (likes.length() != 0)
			{
				fb_Rating.setRating(Float.parseFloat(likes));
			}

			ArrayList<ProductDetlImage> m_image = new ArrayList<ProductDetlImage>();
			m_image.clear();
			m_image = _list.getmImage();

			// The main image starts as the item's default image; a thumbnail tap later replaces
			// it.
			imgLoader.displayImage(_list.getDefault_image(), ivMainImage,
					options, new SimpleImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason)
						{

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{

						}
					}, new ImageLoadingProgressListener()
					{
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total)
						{

						}
					});

			// Loads up to four thumbnails; the switch ignores images past index 3. An empty URL
			// disables its thumbnail. A loaded thumbnail's tag becomes its URL, which the
			// thumbnail handlers don't read because they use the captured _list.
			for (int i = 0; i < m_image.size(); i++)
			{
				ProductDetlImage image = m_image.get(i);
				switch (i)
				{
				case 0:

					ProductDetlImage _image = m_image.get(i);

					if (_image.getImage().length() != 0)
					{
						try
						{

							boolimg1 = true;

							imgLoader = ImageLoader.getInstance();

							imgLoader.displayImage(_image.getImage(), ivImg1,
									options, new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									}, new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});

							ivImg1.setTag(_image.getImage());
							Log.d("image1", ""
									+ _image.getImage().toString());

						} catch (Exception e)
						{
						}

					} else
					{
						boolimg1 = false;
						ivImg1.setClickable(false);
						ivImg1.setEnabled(false);
						ivImg1.setFocusable(false);
						ivImg1.setFocusableInTouchMode(false);
					}

					break;
				case 1:

					_image = m_image.get(i);
					if (_image.getImage().length() != 0)
					{
						boolimg2 = true;

						try
						{
							imgLoader = ImageLoader.getInstance();

							imgLoader.displayImage(_image.getImage(), ivImg2,
									options, new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									}, new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});
							ivImg2.setTag(_image.getImage());

						} catch (Exception e)
						{
						}

					} else
					{
						boolimg2 = false;
						ivImg2.setClickable(false);
						ivImg2.setEnabled(false);
						ivImg2.setFocusable(false);
						ivImg2.setFocusableInTouchMode(false);
					}

					break;
				case 2:

					_image = m_image.get(i);

					if (_image.getImage().length() != 0)
					{
						boolimg3 = true;

						try
						{

							imgLoader = ImageLoader.getInstance();

							imgLoader.displayImage(_image.getImage(), ivImg3,
									options, new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									}, new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});

							ivImg3.setTag(_image.getImage());
						} catch (Exception e)
						{

						}

					} else
					{
						boolimg3 = false;

						ivImg3.setClickable(false);
						ivImg3.setEnabled(false);
						ivImg3.setFocusable(false);
						ivImg3.setFocusableInTouchMode(false);
					}

					break;
				case 3:

					_image = m_image.get(i);

					if (_image.getImage().length() != 0)
					{
						boolimg4 = true;

						try
						{
							imgLoader = ImageLoader.getInstance();

							imgLoader.displayImage(_image.getImage(), ivImg4,
									options, new SimpleImageLoadingListener()
									{
										@Override
										public void onLoadingStarted(
												String imageUri, View view)
										{

										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason)
										{

										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage)
										{

										}
									}, new ImageLoadingProgressListener()
									{
										@Override
										public void onProgressUpdate(
												String imageUri, View view,
												int current, int total)
										{

										}
									});
							ivImg4.setTag(_image.getImage());

						} 
						catch (Exception e)
						{
						}

					} else
					{
						boolimg4 = false;
						ivImg4.setClickable(false);
						ivImg4.setEnabled(false);
						ivImg4.setFocusable(false);
						ivImg4.setFocusableInTouchMode(false);
					}
					break;

				}
			}

			((ViewPager) collection)
					.addView(
							layout,
							((ViewPager) collection).getChildCount() <= position ? ((ViewPager) collection)
									.getChildCount() : position);

			// The page was added at position, capped to the child count because the pager's
			// children are not kept in page order; page 5 with two children goes in at index 2.
			// The layout itself is the key that isViewFromObject compares.
			return layout;
		}

		/**
		 * Binds the view fields to the current layout and routes post, follow, review and buy
		 * clicks to onClick. The video button is hidden from the activity's vid, which holds the
		 * last fetched item's video.
		 */
		public void InitializeView()
		{
			webservice = new WebServices();

			dist = (Button) layout.findViewById(R.id.btnDistance);

			price = (TextView) layout.findViewById(R.id.tvPrice);

			webView = (WebView) layout.findViewById(R.id.webview);

			ivMainImage = (ImageView) layout.findViewById(R.id.ivDefault);
			ivImg1 = (ImageView) layout.findViewById(R.id.iv1);
			ivImg2 = (ImageView) layout.findViewById(R.id.iv2);
			ivImg3 = (ImageView) layout.findViewById(R.id.iv3);
			ivImg4 = (ImageView) layout.findViewById(R.id.iv4);
			ivShare = (ImageView) layout.findViewById(R.id.ivShar);
			ivchat = (ImageView) layout.findViewById(R.id.ivChat);

			ivComment = (ImageView) layout.findViewById(R.id.ivComment);
			tblComment = (TableLayout) layout.findViewById(R.id.tblComment);

			name = (TextView) layout.findViewById(R.id.tv_Name);
			desc = (TextView) layout.findViewById(R.id.tvDecs);
			condi = (TextView) layout.findViewById(R.id.tvCondition);
			localpick = (TextView) layout.findViewById(R.id.tvLocalPickUp);
			ivFollow = (ImageView) layout.findViewById(R.id.ivFollowing);
			ivSeller = (ImageView) layout.findViewById(R.id.ivUserSeller);

			ivPost = (ImageView) layout.findViewById(R.id.ivPost);

			ivPost.setOnClickListener(this);
			ivFollow.setOnClickListener(this);

			rlBuy = (RelativeLayout) layout.findViewById(R.id.rlBuyNowbtn);
			rlVid = (RelativeLayout) layout.findViewById(R.id.rlVideo);
			rlMakeoffer = (RelativeLayout) layout.findViewById(R.id.rlMakeOffer);

			Favorite = (Button) layout.findViewById(R.id.btnFav);
			header = (TextView) layout.findViewById(R.id.tvHeader);
			ivBack = (ImageView) layout.findViewById(R.id.ivBack);

			pBar = (ProgressBar) layout.findViewById(R.id.proseller);
			
			_maplinear = (LinearLayout) layout.findViewById(R.id.mapLinear);
			_llReviewItem = (LinearLayout) layout.findViewById(R.id.llReviewItem);
			_llReviewItem.setOnClickListener(this);
						
			rlBuy.setOnClickListener(this);

			if (vid.equals(""))
			{
				rlVid.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Removes the page's view; the key passed back is the view itself.
		 */
		@Override
		public void destroyItem(View collection, int position, Object view)
		{
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void finishUpdate(View arg0)
		{
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1)
		{
		}

		/**
		 * No adapter state is saved or restored.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View arg0)
		{

		}

		/**
		 * Shared click handler; each case reads its item from the stored Globals.ITEMPOSITION or
		 * from the tapped view's tag.
		 */
		@Override
		public void onClick(View v)
		{
			
			switch (v.getId())
			{
			
			// Needs a connection. Logged out: login with request code 14, then onActivityResult
			// opens SellItemFasterContact with 230, and its return runs LockItemBackTask. Logged
			// in: LockItemBackTask runs at once.
			case R.id.rlBuyNowbtn:

				try
				{
					SDK_LeanPlum.TrackLeanPlumEvent("Buy_Button_Clicked");
				} catch (Exception err)
				{
				}

				buttonAnimation(v);

				if (cd.checkConnection())
				{
					pos = Integer.parseInt(pref.getString(Globals.ITEMPOSITION,
							"0"));

					if (strUserId.length() == 0 || strUserId.equals("0"))
					{
						Intent intent = new Intent(con,
								Login_Dialog_Activity.class);
						intent.putExtra("title", " Buy");

						((Activity) con).startActivityForResult(intent, 14);

					} else
					{

						new LockItemBackTask().execute("");
					}
				} else
				{
					Toast.makeText(con, INTERNETMSG,
							Toast.LENGTH_LONG).show();
				}

				break;
			// Opens the review screen for the seller of the item at the stored
			// Globals.ITEMPOSITION.
			case R.id.llReviewItem:
			{
				buttonAnimation(v);
				pos = Integer.parseInt(pref.getString(Globals.ITEMPOSITION, "0"));
				Log.i("Review click SellerId", ""+productDetail.get(pos).getSeller_userid());
				Intent reviewIntent =new Intent(con, TapSellReviewUser.class);
				reviewIntent.putExtra("MyAccount_Flag", "watch");
				reviewIntent.putExtra("othersUserID", ""+productDetail.get(pos).getSeller_userid());
				con.startActivity(reviewIntent);
				break;
			}
			case R.id.ivFollowing:
			{
				// followIcon keeps the tapped icon, so a follow resumed after login (request code
				// 21) updates the same view.
				followIcon =v;
			
				// The seller id and current follow state go into fields that FollowAsync reads;
				// indexOf finds the tapped model's slot in productDetail.
				pos = Integer.parseInt(pref.getString(Globals.ITEMPOSITION, "0"));
				_mlist = new ItemDescModal();
				_mlist = (ItemDescModal) v.getTag();
				strSellerIsfollowed = _mlist.getIs_follow();
				strSellerUserId = _mlist.getSeller_userid();
				
				Log.i("ivFll isfolwed", ""+strSellerIsfollowed);
				
				buttonAnimation(v);
				if (strUserId.length() == 0 || strUserId.equals("0"))
				{
					Intent iMenuBtn = new Intent(con, Login_Dialog_Activity.class);
					iMenuBtn.putExtra("title", " Follow");
					((Activity)con).startActivityForResult(iMenuBtn, 21);
				} 
				else
				{

					if (cd.checkConnection())
					{
						new FollowAsync(v, productDetail, productDetail.indexOf(_mlist)).execute("");
					} else
					{
						Toast.makeText(con,"internet_conn_failed",Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			case R.id.ivPost:
			{
				
				buttonAnimation(v);
				

				Log.i("Clickedon", "Post");
				Log.i("pagerItem", ""+mypager.getCurrentItem());

				// Hides the keyboard, then reads the comment from the tapped page's box; empty
				// text shows a dialog and posts nothing.
				setKeyboardVisibility(false);
				if (cd.checkConnection())
				{

					ItemDescModal descDetail = new ItemDescModal();

					descDetail = (ItemDescModal) v.getTag();

					strItemId = descDetail.getItemid();

					// The comment box is looked up in the page that holds the tapped post button.
					View row = pageOf(v, mypager);

					evComment = (EditText) row.findViewById(R.id.evcomment);

					strCommentMsg = evComment.getText().toString();

					Log.i("strCommentMsg", "" + strCommentMsg);

					if (strCommentMsg.length() == 0)
					{
						Custom_Dialog.dialogCode(2, null,
								"Enter valid text!", con);

					} else
					{

						Log.i("strUserId", ""+strUserId);
						// An empty id or "0" sends the user to login here. The message, item id and
						// page are saved to preferences first because the login round trip leaves
						// this handler. onActivityResult reads them back for request code 32.
						if (strUserId.length() == 0 || strUserId.equals("0"))
						{
							SharedPreferences.Editor editor = pref.edit();
							editor.putString(
									Globals.COMMENTMESSAGE,
									strCommentMsg);
							editor.putString(
									Globals.COMMENTITEMID,
									strItemId);
							editor.putInt(
									Globals.COMMENTITEMPOS,
									productDetail.indexOf(descDetail));
							editor.commit();

							ArrayList<ProductDetailsCommentModal> m_newcomment = descDetail
									.getmComment();

							Intent intent = new Intent(con,
									Login_Dialog_Activity.class);
							intent.putExtra("title", " Post Comment");
							((Activity) con)
									.startActivityForResult(intent, 32);

						} else
						{
							ArrayList<ProductDetailsCommentModal> m_newcomment = descDetail
									.getmComment();

							new PostBackTask(
									m_newcomment,
									productDetail.indexOf(descDetail),
									descDetail)
									.execute("");
						}
					}
				} 
				else
				{
					Custom_Dialog.dialogCode(2, null,
							INTERNETMSG, con);
				}

				break;
			}
			
			default:
				break;
			}
		}

		/**
		 * Plays slide_left on the tapped view; the animation is loaded anew on every tap.
		 */
		private void buttonAnimation(View v)
		{
			RightSwipe = AnimationUtils.loadAnimation(con,
					R.anim.slide_left);
			v.startAnimation(RightSwipe);
		}

		/**
		 * Posts strCommentMsg for strItemId. On success the item's comments are replaced with the
		 * server's full list, the model is written back at pos, and all pages are rebuilt.
		 */
		public class PostBackTask extends AsyncTask<String, Void, String>
		{

			ProgressDialog progressDialog;
			String errorMessage, message;
			ArrayList<ProductDetailsCommentModal> m_newcomment;
			int pos;
			ItemDescModal mlist;

			public PostBackTask(
					ArrayList<ProductDetailsCommentModal> getmComment,
					int posForFav, ItemDescModal _mlist)
			{
				m_newcomment = getmComment;
				pos = posForFav;
				mlist = _mlist;
			}

			@Override
			protected void onPreExecute()
			{
				progressDialog = new ProgressDialog(con);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params)
			{
				Log.i("AsyncstrUserId", ""+strUserId);
				Log.i("AsyncstrItemId", ""+strItemId);
				Log.i("AsyncstrCommentMsg", ""+strCommentMsg);

				mComment.clear();

				JSONObject json = webservice.CommentFunction(
						strUserId, strItemId, strCommentMsg);

				try
				{
					// Success is Globals.REG_SUCCESSFULLY equal to Globals.STATUS. No JSON ends as
					// "network"; any other value or a parse error ends as "false" with the
					// server's message, if any.
					if (json != null
							&& json.getString(Globals.REG_SUCCESSFULLY) != null)
					{
						String res = json.getString(Globals.REG_SUCCESSFULLY);

						if (res.equals(Globals.STATUS))
						{
							JSONArray jComment = json.getJSONArray("Comment");
							// m_newcomment is the model's own list, so it is cleared and refilled
							// in place with the server's full comment list.
							m_newcomment.clear();
							for (int i = 0; i < jComment.length(); i++)
							{
								JSONObject c = jComment.getJSONObject(i);

								String comment = c.getString("comment");
								String userid = c.getString("userid");
								String image = c.getString("image");
								String name = c.getString("name");

								m_newcomment
										.add(new ProductDetailsCommentModal(
												comment, userid, image, name));
							}
							errorMessage = "true";
						} else
						{
							message = json.optString("message");
							errorMessage = "false";
						}
					} else
					{
						errorMessage = "network";
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
					errorMessage = "false";
				}

				return errorMessage;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}

				if (result.equals("true"))
				{
					mlist.setmComment(m_newcomment);

					productDetail.set(pos, mlist);

					NotifyAdapter();

				} else if (result.equals("network"))
				{
					message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null, message,
							con);
				} else
				{
					Custom_Dialog.dialogCode(2, null, message,
							con);
				}
			}
		}
	}

	/**
	 * Records the item's name, image, link and index before starting FavService, which updates the
	 * model at PosForFav when it finishes.
	 */
	public void executeFavTask(String is_like, String itemId, int i)
	{
		strItemName = productDetail.get(i).getName();
		strItemImage = productDetail.get(i).getDefault_image();
		strItemShortUrl = productDetail.get(i).getShorturl();
		PosForFav = i;

		Log.e("executeFavTask", strUserId + "");
		

		new FavService(is_like, itemId,strItemImage).execute();

	}

	/**
	 * Toggles a like on the server without a progress dialog. A JSONException leaves errorMessage
	 * null, and onPostExecute then does nothing.
	 */
	public class FavService extends AsyncTask<String, Void, String>
	{

		private String is_like = "", errorMessage,message = "", url,itemId,no_of_likes = "";

		public FavService(String is_like, String itemId, String url1)
		{
			this.is_like = is_like;
			this.itemId=itemId;
			url=url1;

			Log.e("111", "111");
		}

		@Override
		protected void onPreExecute()
		{

			Log.i("preExecute", "" + productDetail.size());
			webservice = new WebServices();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("is_like", "" + is_like);
			Log.i("userid", "" + strUserId);

			JSONObject json = webservice.FavFunction(
					itemId, strUserId, is_like);

			try
			{
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					Log.i("LandLitAdapterjson", "" + json);
					Log.i("LandLitAdapterjson", "" + json.length());

					if (res.equals(Globals.STATUS))
					{

						no_of_likes = json.getString("no_of_likes");
						Log.e("no of like", "" + no_of_likes);
						errorMessage = "true";

					} else
					{
						message = json.optString("message");
						errorMessage = "false";
					}
				} 
				else
				{
					// A reply without the success key counts as a network failure; the dialog then
					// shows the slow-connection text, not the server's message.
					if(json !=null)
					{
						message = json.optString("message");	
					}
					errorMessage = "network";
					
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (result != null)
			{
				if (result.equals("true"))
				{
					productDetail.get(PosForFav).setNo_of_likes(no_of_likes);
					productDetail.get(PosForFav).setHas_like(is_like);

					// onPostExecute already runs on the main thread, so runOnUiThread runs
					// NotifyAdapter at once.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							NotifyAdapter();
						}
					});

					Log.e("no of like\t:"
							+ productDetail.get(PosForFav).getNo_of_likes(),
							"is like    :"
									+ productDetail.get(PosForFav).getHas_like());

				} 
				else if (result.equals("network"))
				{
					message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
				} 
				else
				{
					Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
				}
			}
		}
	}

	/**
	 * Used when a comment resumes after login (request code 32). It posts strCommentItemId and
	 * strCommentMsg, both read from preferences in onActivityResult, rather than the adapter
	 * task's strItemId.
	 */
	public class PostBackTask extends AsyncTask<String, Void, String>
	{

		ProgressDialog progressDialog;
		String errorMessage, message;
		ArrayList<ProductDetailsCommentModal> m_newcomment;
		int pos;
		ItemDescModal mlist;

		public PostBackTask(
				ArrayList<ProductDetailsCommentModal> getmComment,
				int posForFav, ItemDescModal _mlist)
		{
			m_newcomment = getmComment;
			pos = posForFav;
			mlist = _mlist;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(ItemDetails.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("AsyncstrUserId", "" + strUserId);
			Log.i("AsyncstrItemId", "" + strCommentItemId);
			Log.i("AsyncstrCommentMsg", "" + strCommentMsg);

			mComment.clear();

			JSONObject json = webservice.CommentFunction(strUserId,
					strCommentItemId, strCommentMsg);

			try
			{
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);

					if (res.equals(Globals.STATUS))
					{
						JSONArray jComment = json.getJSONArray("Comment");
						m_newcomment.clear();
						for (int i = 0; i < jComment.length(); i++)
						{
							JSONObject c = jComment.getJSONObject(i);

							String comment = c.getString("comment");
							String userid = c.getString("userid");
							String image = c.getString("image");
							String name = c.getString("name");

							m_newcomment.add(new ProductDetailsCommentModal(
									comment, userid, image, name));
						}
						errorMessage = "true";
					} else
					{
						message = json.optString("message");
						errorMessage = "false";
					}
				} else
				{
					errorMessage = "network";
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				errorMessage = "false";
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result.equals("true"))
			{
				mlist.setmComment(m_newcomment);

				productDetail.set(pos, mlist);

				NotifyAdapter();

			} else if (result.equals("network"))
			{
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
			} else
			{
				Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}
	}

	/**
	 * Downloads the image to attachment.PNG off the main thread, then opens the share dialog for
	 * the stored item fields.
	 */
	class getBitmapFromUrl extends AsyncTask<String, Void, String>
	{
		ProgressDialog progressDialog;
		String img_url1;

		public getBitmapFromUrl(String img_url)
		{
			Log.e("imgurl", "" + img_url);
			img_url1 = img_url;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = ProgressDialog.show(ItemDetails.this, "",
					"Loading, please wait...", true);
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.e("imageurl", "" + img_url1);
			getBitmapFromURL(img_url1);
			return "";
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			Log.e("name   :        " + strItemName, "  image   :" + strItemImage);
			OpenShareDialog(ItemDetails.this, strItemName, strItemImage,
					strItemShortUrl);
		}
	}

	/**
	 * Reserves the item in Globals.ITEMID for the current user, then either opens RequestItem or
	 * shows why it cannot.
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String>
	{

		String errorMessage, message;
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(ItemDetails.this);

			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);

			progressDialog.show();

		}

		@Override
		protected String doInBackground(String... params)
		{

			// The item id is read from preferences when the task runs; "N" is passed as the third
			// argument.
			JSONObject json = webservice.ReserveFunction(strUserId,
					pref.getString(Globals.ITEMID, ""), "N");

			try
			{
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					
					// Both outcomes keep the address, reserving user and block flag, because
					// onPostExecute decides from them and not from the success value alone; a
					// "false" result with no reserving user still opens RequestItem.
					if (res.equals(Globals.STATUS))
					{
						strAddressReg = json.optString("address");
						reserved_by_id = json.optString("reserved_by_id");
						strAddress_block = json.optString("block");
						errorMessage = "true";

					} else
					{
						strAddress_block = json.optString("block");
						message = json.optString("message");
						reserved_by_id = json.optString("reserved_by_id");
						strAddressReg = json.optString("address");
						errorMessage = "false";

					}
				} else
				{
					if (json != null)
					{
						strAddress_block = json.optString("block");
						message = json.optString("message");
					}
					errorMessage = "network";
				}

			} catch (JSONException e)
			{
				e.printStackTrace();
				// A JSONException also counts as network, so a malformed reply ends in the connect
				// toast.
				errorMessage = "network";
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Order of checks: blocked, then network, then the reserving user. Example:
			// reserved_by_id "" opens RequestItem; "42" with user "42" opens it too; "42" with
			// user "7" shows MSG.
			if (!strAddress_block.equals("true"))
			{
				if (!result.equals("network"))
				{
					if (!reserved_by_id.equals(""))
					{

						if (!reserved_by_id.equals(strUserId))
						{
							Custom_Dialog.dialogCode(2, null, MSG, ItemDetails.this);
						} else
						{
							Intent intent = null;
							
							Log.v("itemid11", "itemid11"
									+ pref.getString(Globals.ITEMID, ""));
							intent = new Intent(ItemDetails.this,
									RequestItem.class);
							
							intent.putExtra("itemid", pref.getString(Globals.ITEMID, ""));
							// from_id is the seller of the item at the stored position; Distance
							// always comes from the first model in productDetail, and position is
							// the original "pos" extra.
							intent.putExtra("from_id", productDetail.get(Integer.parseInt(pref
									.getString(Globals.ITEMPOSITION, "0"))).getSeller_userid());
							intent.putExtra("Distance", productDetail.get(0)
									.getDistance());
							intent.putExtra("position", getIntent()
									.getStringExtra("pos"));
							intent.putExtra("firsttime_login", strAddressReg);
							intent.putExtra("ProductDetail_back","ListingActivity");
							intent.putExtra("shop_back", strShopBack);
							intent.putExtra("typecoming", "");
							ItemDetails.this.startActivity(intent);
								
						}
					} else
					{

						Intent intent = null;
						
						Log.v("itemid11", "itemid11"
								+ pref.getString(Globals.ITEMID, ""));
						intent = new Intent(ItemDetails.this,
								RequestItem.class);
						
						intent.putExtra("itemid", pref.getString(Globals.ITEMID, ""));
						intent.putExtra("from_id", productDetail.get(Integer.parseInt(pref
								.getString(Globals.ITEMPOSITION, "0"))).getSeller_userid());
						intent.putExtra("Distance", productDetail.get(0)
								.getDistance());
						intent.putExtra("position", getIntent()
								.getStringExtra("pos"));
						intent.putExtra("firsttime_login", strAddressReg);
						intent.putExtra("ProductDetail_back","ListingActivity");
						intent.putExtra("shop_back", strShopBack);
						intent.putExtra("typecoming", "");
						
						ItemDetails.this.startActivity(intent);
						
					}

				} else
				{
					Toast.makeText(ItemDetails.this,
							"Please connect to network", Toast.LENGTH_LONG)
							.show();
				}
			} else
			{

				Custom_Dialog.dialogCode(2, null, "You are blocked by the seller", ItemDetails.this);

			}

		}
	}

	/**
	 * Follows or unfollows the seller in strSellerUserId. strSellerIsfollowed is flipped before
	 * the request, so it holds the requested state that onPostExecute applies to the icon and the
	 * model.
	 */
	private class FollowAsync extends AsyncTask<String, Void, String>
	{

		private ProgressDialog progressDialog;
		JSONObject jsonResponse;
		ImageView ivFollowing;
		ArrayList<ItemDescModal> mProducDetail;
		private int position;
		String errorMessage ="",message="";

		public FollowAsync(View v, ArrayList<ItemDescModal> mProducDetails,int position)
		{
			ivFollowing =(ImageView) v;
			mProducDetail = mProducDetails;
			this.position = position;
		}

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(
					ItemDetails.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			// From the current user to the seller; e.g. a state of "Y" becomes "N" and asks the
			// server to unfollow.
			strToId = strSellerUserId;
			strFromId = strUserId;

			if (strSellerIsfollowed.equals("Y"))
			{
				strSellerIsfollowed = "N";
			} else
			{
				strSellerIsfollowed = "Y";
			}

			JSONObject object = webservice.FollowOtherUser(
					strFromId, strToId, strSellerIsfollowed);

			try
			{
				jsonResponse = object != null ? object.getJSONObject("response") : null;

				// Success is a "code" of "200" inside "response". No JSON ends in the network
				// message; any other code, or a parse error that leaves errorMessage empty, ends
				// in the "User  does not exist." dialog.
				if (jsonResponse == null)
				{
					errorMessage = "network";
				} else if (jsonResponse.getString("code").equals("200"))
				{
					errorMessage="true";
				} else
				{
					errorMessage="false";
				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}

			return errorMessage;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			if (result.equals("true"))
			{
				if (strSellerIsfollowed.equals("Y"))
				{
					ivFollowing
							.setImageResource(R.drawable.product_details_following_green);
				} else
				{
					ivFollowing
							.setImageResource(R.drawable.product_details_following);
				}
				// _mlist is the item from the tapped icon's tag, and position is that item's own slot.
				_mlist.setIs_follow(strSellerIsfollowed);
				
				mProducDetail.set(position,_mlist);
				
				NotifyAdapter();
				
			} else if (result.equals("network"))
			{
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, ItemDetails.this);
			} else
			{
				Custom_Dialog.dialogCode(2, null,
						"User  does not exist.", ItemDetails.this);
			}
		}
	}

	/**
	 * Reloads the user id and any pending comment from preferences first, since a login may have
	 * just changed them. Facebook results go to uiHelper, then each request code is tested in its
	 * own if, and the Google codes in the switch at the end.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onActivityResult(final int requestCode, int resultCode,
			Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		strUserId = pref.getString(Globals.USER_ID, "");
		strCommentMsg = pref.getString(Globals.COMMENTMESSAGE, "");
		strCommentItemId = pref.getString(Globals.COMMENTITEMID, "");
		CommentPos = pref.getInt(Globals.COMMENTITEMPOS, -1);

		uiHelper.onActivityResult(requestCode, resultCode, data,
				new FacebookDialog.Callback()
				{
					@Override
					public void onError(FacebookDialog.PendingCall pendingCall,
							Exception error, Bundle data)
					{
						Log.e("Activity",
								String.format("Error: %s", error.toString()));
					}

					@Override
					public void onComplete(
							FacebookDialog.PendingCall pendingCall, Bundle data)
					{
						Log.i("Activity", "Success!");
					}
				});

		// Posts the comment saved before login, using the message, item id and index the post
		// handler stored.
		if (resultCode == RESULT_OK && requestCode == 32)
		{
			ItemDescModal _list = new ItemDescModal();

			_list = productDetail.get(CommentPos);

			ItemDescModal descDetail = new ItemDescModal();
			descDetail = _list;

			if (cd.checkConnection())
			{
				ArrayList<ProductDetailsCommentModal> m_newcomment = descDetail
						.getmComment();

				new PostBackTask(m_newcomment, CommentPos, descDetail)
						.execute("");
			} else
			{
				Custom_Dialog.dialogCode(2, null, INTERNETMSG, ItemDetails.this);
			}
		}
		
		// Favorite after login: restores the item fields and PosForFav from the returned values,
		// then toggles the like from the model's current has_like.
		if(resultCode == RESULT_OK &&  requestCode == 15)
		{
			Bundle bundle = data.getExtras();
			if (bundle.containsKey("values"))
			{
				setter = bundle
						.getParcelable("values");

				strItemImage = setter.strItemImage;
				strItemName = setter.strItemName;
				strItemShortUrl = setter.strItemShortUrl;
				PosForFav = setter.PosForFav;

			}
			Log.e("1", "1");

			islogin = false;
			if (productDetail.get(PosForFav).getHas_like().equals("Y")) 
			{
				
				Log.e("haslike",""+productDetail.get(PosForFav).getHas_like());
				new FavService("N", productDetail.get(PosForFav)
						.getItemid(),strItemImage).execute();
			} 
			else
			{
				Log.e("haslike",""+productDetail.get(PosForFav).getHas_like());

				new FavService("Y", productDetail.get(PosForFav).getItemid(),strItemImage)
						.execute();
			}
		}

		// Return from SellItemFasterContact; LockItemBackTask runs whatever the result code.
		if (requestCode == 230)
		{

			new LockItemBackTask().execute("");

		}
		// Buy after login first opens SellItemFasterContact with request code 230.
		if (resultCode == RESULT_OK && requestCode == 14)
		{
			Intent iMenuBtn = new Intent(ItemDetails.this, SellItemFasterContact.class);
			iMenuBtn.putExtra("back", "yes");
			startActivityForResult(iMenuBtn, 230);

		}
		// Share after login opens the share dialog for the returned item.
		if (resultCode == RESULT_OK && requestCode == 16)
		{

			islogin = false;
			Bundle bundle = data.getExtras();

			if (bundle.containsKey("values"))
			{
				setter = bundle
						.getParcelable("values");

				strItemImage = setter.strItemImage;
				strItemName = setter.strItemName;
				strItemShortUrl = setter.strItemShortUrl;
				PosForFav = setter.PosForFav;

			}
			OpenShareDialog(ItemDetails.this, strItemName, strItemImage, strItemShortUrl);

		}

		// Chat after login reads PosForFav from the returned values; no screen is opened here.
		if (resultCode == RESULT_OK && requestCode == 20)
		{
			Log.e("chat", "yes");
			Bundle bundle = data.getExtras();

			if (bundle != null)
			{
				if (bundle.containsKey("values"))
				{
					setter = bundle
							.getParcelable("values");

					PosForFav = setter.PosForFav;

				}
			}

			String strItemName = productDetail.get(PosForFav).getName();

			String strUserName = pref.getString(Globals.REG_FNAME, "");

		}
		// Follow after login reuses the icon and model from the original tap.
		if (resultCode == RESULT_OK && requestCode == 21)
		{

			if (cd.checkConnection())
			{
				new FollowAsync(followIcon, productDetail, productDetail.indexOf(_mlist)).execute("");
			} else
			{
				Toast.makeText(ItemDetails.this, "internet_conn_failed",
						Toast.LENGTH_LONG).show();
			}

		}
		
		// Make offer after login opens MakeOffer with the returned values.
		if (resultCode == RESULT_OK && requestCode == 17)
		{
			Log.e("makeoffer", "yes");
			Bundle bundle = data.getExtras();

			if (bundle != null)
			{
				ItemDetailsGetterSetter setter = bundle.getParcelable("values");

					Intent makeOfferIntent = new Intent(ItemDetails.this, MakeOffer.class);
					makeOfferIntent.putExtra("values", setter);
					startActivity(makeOfferIntent);

			}
		}
		

		// Sign-in and Play services results go to handleResult; the interactive post result clears
		// mSharing and logs a non-OK result.
		switch (requestCode)
		{
		case REQUEST_CODE_SIGN_IN:
		case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
			handleResult(resultCode);
			break;

		case REQUEST_CODE_INTERACTIVE_POST:
			mSharing = false;
			if (resultCode != RESULT_OK)
			{
				Log.e("g+", "Failed to create interactive post");
			}
			break;

		default:
			break;
		}

	}

	/**
	 * Reloads the user id and page from preferences, so a login finished on another screen is seen
	 * on return.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		strUserId = pref.getString(Globals.USER_ID, "0");
		pos = Integer.parseInt(pref.getString(Globals.ITEMPOSITION, "0"));
		Log.e("onResume_USERID", strUserId + "");

	}

	/**
	 * On success connects the Plus client unless it is already connecting or connected.
	 */
	private void handleResult(int resultCode)
	{
		if (resultCode == RESULT_OK)
		{
			if (!mPlusClient.isConnecting() && !mPlusClient.isConnected())
			{
				mPlusClient.connect();
			}
		} else
		{
			Log.e("google+", "Unable to sign the user in.");
			finish();
		}
	}

	/**
	 * The back key routes like the back arrow, but finish is called only in the ListActivity case
	 * and super.onKeyDown is skipped for back, which returns false; other keys go to super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean FinalValue = false;

		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			try 
			{

				if (strProductDetail_back.equals("VideoPreview")) 
				{
					Intent i = new Intent(ItemDetails.this, VideoPreviewActivity.class);
					startActivity(i);
				}
				
				else if (strProductDetail_back.equals("ChatActivity")) 
				{
					Intent i = new Intent(ItemDetails.this, ChatActivity.class);
					i.putExtra("Chat_Back", strProductDetail_back);
					startActivity(i);
				}
				
				else if (strProductDetail_back.equals("ListActivity")) 
				{
					finish();
				}
				
				else if (strProductDetail_back.equals("ProductDetails")) 
				{
					Intent i = new Intent(ItemDetails.this, ItemDetails.class);
					startActivity(i);
					
				}
				else if (strProductDetail_back.equals("OrderCompletedActivity")) 
				{
					Intent i = new Intent(ItemDetails.this, OrderCompletedActivity.class);
					startActivity(i);
				}
				
				else if (strProductDetail_back.equals("ResolutionChatActivity")) 
				{
					
				}
				
				else if (strProductDetail_back.equals("TapBoardMyOrderList")) 
				{
					Intent i = new Intent(ItemDetails.this, TapBoardMyOrderList.class);
					startActivity(i);
				}
				else if (strProductDetail_back.equals("tap")) 
				{
					Intent i = new Intent(ItemDetails.this, TapInspireActivity.class);
					i.putExtra("type", "tap");
					startActivity(i);
				}
				else if (strProductDetail_back.equals("Watch List")) 
				{
					Intent i = new Intent(ItemDetails.this, TapInspireActivity.class);
					i.putExtra("type", "Watch List");
					startActivity(i);
				}	
				else if (strProductDetail_back.equals("MessageBoard_Activity")) 
				{
					
				}
				else if (strProductDetail_back.equals("LocateItem")) 
				{
					
				}
				else
				{
					Intent i = new Intent(ItemDetails.this, HomeActivity.class);
					startActivity(i);
				}
			} 
			catch (Exception e) 
			{
				Intent i = new Intent(ItemDetails.this, HomeActivity.class);
				startActivity(i);
			}

		} 
		else
		{
			FinalValue = super.onKeyDown(keyCode, event);
		}
		return FinalValue;
	}

	/**
	 * Copies the share fields and PosForFav from the given values, the same way onActivityResult
	 * does.
	 */
	public void getSetterValue(ItemDetailsGetterSetter itemgetterObj)
	{
		Log.e("pos", "" + itemgetterObj.PosForFav);
		setter = itemgetterObj;

		strItemImage = setter.strItemImage;
		strItemName = setter.strItemName;
		strItemShortUrl = setter.strItemShortUrl;
		PosForFav = setter.PosForFav;

	}
	
	/**
	 * Full-screen dialog with Facebook, Google+ and Twitter share icons. It has no title and a
	 * transparent background, so only the layout shows.
	 */
	public void OpenShareDialog(final Context con, final String name,
			final String image, final String shortUrl)
	{
		final Dialog shareDialog = new Dialog(con);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(R.layout.sharesocial_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		shareDialog.getWindow().setAttributes(lp);
		shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ImageView ivTwitter = (ImageView) shareDialog
				.findViewById(R.id.ivTwitter);
		ImageView ivFacebook = (ImageView) shareDialog
				.findViewById(R.id.ivFacebook);
		ImageView ivGoogle = (ImageView) shareDialog
				.findViewById(R.id.ivGoogle);

		ImageView ivClose = (ImageView) shareDialog.findViewById(R.id.ivClose);

		TextView tvSignIn = (TextView) shareDialog.findViewById(R.id.tvSignIn);
		TextView tvRegister = (TextView) shareDialog
				.findViewById(R.id.tvRegister);
		TextView tvHeader = (TextView) shareDialog
				.findViewById(R.id.tvHeader_Dialog);

		TextView tvHeaderBack = (TextView) shareDialog
				.findViewById(R.id.tvHeader);


		TextView tx = (TextView) shareDialog.findViewById(R.id.tv1);

		tvHeader.setText("Share Using");
		tvHeaderBack.setText("");

		tvSignIn.setVisibility(View.INVISIBLE);
		tvRegister.setVisibility(View.INVISIBLE);

		tx.setVisibility(View.INVISIBLE);

		// Facebook: closes the dialog, checks the connection and hands the item to ShareWithFb.
		ivFacebook.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareDialog.dismiss();
				cd = new ConnectionDetector(con);

				if (cd.checkConnection())
				{

					ShareWithFb(con,name,image,shortUrl);

				} else
				{
					Toast.makeText(con,
							"Interner connection is not available!",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		ivGoogle.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				shareDialog.dismiss();

				// Stores the item fields, deletes the previous attachment and downloads this
				// item's image to a new file with String_to_File; that file is the post's stream
				// and the short link its content URL.
				strItemName = name;
				strItemImage = image ;
				strItemShortUrl = shortUrl;
				Log.d("hereitem","hereitem"+strItemName+" "+strItemImage+" "+strItemShortUrl);

				if (casted_image != null && casted_image.exists())
				{
					casted_image.delete();
				}

				casted_image = String_to_File(strItemImage);
				
				((ItemDetails) con).getContentResolver();

				PlusShare.Builder share = new PlusShare.Builder((Activity) con);
				share.setText(":D I just liked " + strItemName
						+ " on TapNSell. Experience the World's Garage Sale."
						+ "\n" + "https://play.google.com/store/apps/details?id=com.obvevio.tapnsell");
				share.setContentUrl(Uri.parse(strItemShortUrl));

				share.setContentDeepLinkId(
						con.getString(R.string.plus_example_deep_link_id),
						null, null, null);

				share.setStream(null);
				share.setStream(Uri.fromFile(casted_image));


				// The result comes back with REQUEST_CODE_INTERACTIVE_POST, which clears mSharing.
				Intent shareIntent = share.getIntent();


				((ItemDetails) con).startActivityForResult(shareIntent, REQUEST_CODE_INTERACTIVE_POST);
			}
		});

		// Twitter: closes the dialog and shares through onClickTwitt.
		ivTwitter.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				shareDialog.dismiss();
				onClickTwitt(con,name,image,shortUrl);
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				shareDialog.dismiss();
			}
		});

		shareDialog.show();
	}

	/**
	 * The session callback is added only when this activity has set mCurrentSession, and onStop
	 * removes it under the same check.
	 */
	@Override
	public void onStart() 
	{
		super.onStart();
		if (mCurrentSession != null) 
		{
			Session.getActiveSession().addCallback(statusCallback);
		}
	}

	@Override
	public void onStop() 
	{
		super.onStop();
		if (mCurrentSession != null) 
		{
			Session.getActiveSession().removeCallback(statusCallback);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}

	/**
	 * Saves the Facebook session when one was set, and always saves mSharing for onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		if (mCurrentSession != null) 
		{
			Session session = Session.getActiveSession();
			Session.saveSession(session, outState);
		}
		outState.putBoolean(STATE_SHARING, mSharing);
	}

	// The page of the pager that holds v; a pager's child index is not its page index.
	private static View pageOf(View v, View pager) {
		// v must lie inside pager; the loop climbs parents until it reaches the pager's direct
		// child.
		while (v.getParent() != pager) {
			v = (View) v.getParent();
		}
		return v;
	}

	public void setKeyboardVisibility(boolean visible)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible)
		{
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else
		{

			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * Hides the keyboard when a focused EditText gets a move or release outside its bounds. x and
	 * y map the raw touch into the field's parent coordinates: a field at left 20 drawn at screen
	 * x 100, touched at raw x 90, gives 90 + 20 − 100 = 10, below 20, so the keyboard hides. The
	 * event is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		View v = getCurrentFocus();
		if (v != null
				&& (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_MOVE)
				&& v instanceof EditText
				&& !v.getClass().getName().startsWith("android.webkit."))
		{
			int scrcoords[] = new int[2];
			v.getLocationOnScreen(scrcoords);
			float x = ev.getRawX() + v.getLeft() - scrcoords[0];
			float y = ev.getRawY() + v.getTop() - scrcoords[1];

			if (x < v.getLeft() || x > v.getRight() || y < v.getTop()
					|| y > v.getBottom())
				hideKeyboard(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Does nothing when the activity or its window is absent.
	 */
	public static void hideKeyboard(Activity activity)
	{
		if (activity != null && activity.getWindow() != null
				&& activity.getWindow().getDecorView() != null)
		{
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Stores the item fields for publishStory. No session: a new one opens for reading with
	 * statuscallback. A session that is not open: openActiveSession replaces it with one opened
	 * for publishing. An open session posts at once.
	 */
	public void ShareWithFb(Context con,String name,String image,String shortUrl)
	{
		strItemName = name;
		strItemImage = image;
		strItemShortUrl = shortUrl;
		
		mCurrentSession = Session.getActiveSession();
			if (mCurrentSession == null) 
			{
				mCurrentSession = new Session(this);
				Session.setActiveSession(mCurrentSession);

				if (!mCurrentSession.isOpened()
						&& !mCurrentSession.isClosed()) 
				{
					Log.e("1", "1");
					mCurrentSession.openForRead(new Session.OpenRequest(
							(ItemDetails)con).setCallback(statuscallback));
				}
			} 
			else if (!mCurrentSession.isOpened())
			{
				Log.e("2", "2");
				openActiveSession(true, statuscallback, PERMISSIONS);
			} 
			else
			{
				Log.e("3", "3");
				publishStory(con);
			}
	}
	
	/**
	 * When a session reaches OPENED it becomes the active session and the stored item is posted.
	 */
	Session.StatusCallback statuscallback = new Session.StatusCallback() 
	{
		@Override
		public void call(Session session, SessionState state,
				Exception exception) 
		{
			if (state.equals(SessionState.OPENED)) 
			{
				Session.setActiveSession(session);
				publishStory(ItemDetails.this);
			}
		}
	};
	
	/**
	 * Opens a new session for publishing when allowLoginUI is true or a token is already loaded,
	 * and returns it; ShareWithFb passes true, so it always opens there. Returns null otherwise.
	 */
	Session openActiveSession(boolean allowLoginUI, Session.StatusCallback callback,
	        List<String> permissions) 
	{
		Session.OpenRequest openRequest = new Session.OpenRequest(this)
				.setPermissions(permissions).setCallback(callback);
		Session session = new Session.Builder(this).build();
		if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
				|| allowLoginUI) 
		{
			Session.setActiveSession(session);
			session.openForPublish(openRequest);
			return session;
		} 
		else 
		{
			return null;
		}
	}
	
	/**
	 * Posts name, description, picture and link to me/feed. Without publish_actions it first
	 * requests that permission and posts once it is granted.
	 */
	public void publishStory(final Context con) 
	{
		Log.e("publish story", "yup");
		Session session = Session.getActiveSession();
		final ProgressDialog mProgressDialog;
		// The dialog is dismissed inside the request callback, or at once when nothing is posted yet.
		mProgressDialog = ProgressDialog.show(con, "", "Loading, please wait...", true);
		mProgressDialog.setCancelable(false);

		if (session != null) 
		{

			// Check for publish permissions
			List<String> permissions = session.getPermissions();
			// Without publish_actions the dialog closes, the permission is requested, and a
			// one-time callback reruns publishStory once the session holds it; that second run
			// posts.
			if (!isSubsetOf(PERMISSIONS, permissions)) 
			{
				mProgressDialog.dismiss();
				Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
						ItemDetails.this, PERMISSIONS);
				session.requestNewPublishPermissions(newPermissionsRequest);
				session.addCallback(new Session.StatusCallback()
				{
					@Override
					public void call(Session session, SessionState state,
							Exception exception) 
					{
						if (session != null
								&& session
										.getPermissions()
										.contains("publish_actions")) 
						{
							Log.e("publish story1", "yup");
							session.removeCallback(this);
							publishStory(con);
						}
					}
				});

			} 
			else 
			{
				Log.e("name 123 " ,""+strItemName);
				Log.e("name" ,""+strItemName);

				Log.e("publish story2 itemname", "yup   " +strItemName);
				Bundle postParams = new Bundle();
				
				postParams.putString("name", strItemName);
				postParams.putString("description", ":D COOL! I just liked "+strItemName
						+ " on TapNSell. Experience the World's Garage Sale");

				postParams.putString("picture", strItemImage);
				postParams.putString("link", strItemShortUrl);

				
				// Closes the dialog when the request ends and shows the Graph error message, a
				// success toast, or a failure toast when no graph object came back.
				Request.Callback callback = new Request.Callback() 
				{
					@Override
					public void onCompleted(Response response)
					{
						if (response != null) 
						{
							
							GraphObject graphObject = response.getGraphObject();
							if (graphObject != null) 
							{
								Log.e("response", " " + response);

								JSONObject graphResponse = response
										.getGraphObject().getInnerJSONObject();
								String postId = null;
								try
								{
									postId = graphResponse.getString("id");
								} 
								catch (JSONException e)
								{

								}
								FacebookRequestError error = response.getError();
								if (error != null) 
								{
									if (mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									Toast.makeText(con, error.getErrorMessage(),
											Toast.LENGTH_LONG).show();

									Log.e("error", "" + error.getErrorMessage());
								} 
								else 
								{
									if (mProgressDialog.isShowing())
										mProgressDialog.dismiss();
									Log.e("test", "test");
									Toast.makeText(con,
											"Facebook posting successfully...",
											Toast.LENGTH_LONG).show();
									Log.e("error",
											"Facebook posting successfully ...");
								}
							} 
							else
							{
								if (mProgressDialog.isShowing())
									mProgressDialog.dismiss();
								Toast.makeText(con,
										"Facebook posting failed ...",
										Toast.LENGTH_LONG).show();
								Log.e("error", "Facebook posting failed ...");
							}
						} 
						else 
						{
							if (mProgressDialog.isShowing())
								mProgressDialog.dismiss();
						}
					}
				};

				// POSTs the stored item as an entry on the user's own feed, asynchronously.
				Request request = new Request(session, "me/feed", postParams,
						HttpMethod.POST, callback);

				RequestAsyncTask task = new RequestAsyncTask(request);

				task.execute();
			}
		} 
		else 
		{
			mProgressDialog.dismiss();
		}
	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset)
	{
		for (String string : subset)
		{
			if (!superset.contains(string))
			{
				return false;
			}
		}
		return true;
	}

	public File String_to_File(String img_url)
	{
		// Downloads img_url to a new external-storage file named attachment1, then the current
		// milliseconds, then .png. StrictMode is relaxed because this runs from a click handler on
		// the main thread. After an exception the file is still returned, possibly empty or partly
		// written.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}

		File rootSdDirectory = Environment.getExternalStorageDirectory();
		try
		{
			casted_image = new File(rootSdDirectory, "attachment1" + System.currentTimeMillis() +".png");
			if (casted_image.exists())
			{
				casted_image.delete();
			}
			casted_image.createNewFile();
			FileOutputStream fos = new FileOutputStream(casted_image);

			 Log.e("url123",""+img_url);
             URL url = new URL(img_url);
             HttpURLConnection con = (HttpURLConnection) url.openConnection();
             con.setRequestMethod("GET");
             con.setDoOutput(true);
             con.connect();
             InputStream in = con.getInputStream();
             byte[] buffer = new byte[1024];
             int size;
             while ((size = in.read(buffer)) > 0) {
	        fos.write(buffer, 0, size);
               }
             fos.close();
             Log.e("b","b");
             return casted_image;
		} 
		catch (Exception e)
		{
			System.out.print(e);

		}
		
		return casted_image;

	}

	/**
	 * The last attachment.PNG is deleted, so the tweet gets this item's image, or none when its
	 * download fails.
	 */
	public void onClickTwitt(Context context,String name,String image,String shortUrl)
	{
		cd = new ConnectionDetector(context);
		
		strItemName = name;
		strItemImage = image;
		strItemShortUrl = shortUrl;
		
		if (cd.checkConnection())
		{

			Twitt_Sharing mTwitt_Sharing = new Twitt_Sharing(
					(ItemDetails) context, Globals.TWITTER_CONSUMER_KEY,
					Globals.TWITTER_CONSUMER_SECRET);

			// The file at this fixed path is deleted first, so getBitmapFromURL downloads this
			// item's image into it on the calling thread; the tweet text is the item name followed
			// by the store link.
			File rootSdDirectory = Environment.getExternalStorageDirectory();
			File f = new File(rootSdDirectory, "attachment.PNG");
			f.delete();
			if (!f.exists())
				getBitmapFromURL(strItemImage);

			mTwitt_Sharing.shareToTwitter(
					strItemName
							+ "\n"
							+ "https://play.google.com/store/apps/details?id=com.obvevio.tapnsell",
					f);
		} else
		{
			Custom_Dialog.dialogCode(2, null, "Check internet connection..",
					this);
		}

	}

	/**
	 * Downloads and decodes the image, then re-encodes it as PNG into attachment.PNG; PNG is
	 * lossless, so the quality value 15 has no effect. A stream that decodes to null writes no
	 * file, and an IOException sets casted_image to null.
	 */
	public void getBitmapFromURL(String img_url)
	{
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD)
		{
			  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		}

		
		try
		{
			URL url = new URL(img_url);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmapFromUrl = BitmapFactory.decodeStream(input);
			if (bitmapFromUrl != null)
			{

				try
				{
					File rootSdDirectory = Environment
							.getExternalStorageDirectory();
					casted_image = new File(rootSdDirectory, "attachment.PNG");
					if (casted_image.exists())
					{
						casted_image.delete();
					}
					casted_image.createNewFile();
					FileOutputStream fos = new FileOutputStream(casted_image);
					bitmapFromUrl.compress(Bitmap.CompressFormat.PNG, 15, fos);
					fos.flush();
					fos.close();

				} catch (IOException e)
				{
					e.printStackTrace();
					System.out.print(e);

				}
			}

		} catch (IOException e)
		{
			Log.e("catch", "catch");
			e.printStackTrace();
			casted_image = null;
		}

	}

	@Override
	public void onConnected(Bundle arg0)
	{
	}

	/**
	 * Acts only while a Google+ share is pending: it starts the resolution with
	 * REQUEST_CODE_SIGN_IN, or reconnects if that intent cannot be sent.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		if (mSharing)
		{
			try
			{
				result.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);
			} catch (IntentSender.SendIntentException e)
			{
				mPlusClient.connect();
			}
		}
	}

	@Override
	public void onConnectionSuspended(int arg0)
	{
	}

	public void getPreferences()
	{

		// Needs pref from init; a missing user id reads as "0", the logged-out value.
		strUserId = pref.getString(Globals.USER_ID, "0");
		strItemId = pref.getString(Globals.ITEMID, "");
	}

	/**
	 * Downloads the image to attachment.jpg and shares it with text through an intent limited to
	 * the Google+ app package; a failed download returns without sharing.
	 */
	public void share_image_text_GPLUS(String name1, String img_url,
			String strShortURL)
	{File rootSdDirectory;
		File pictureFile;
		try
		{
			
			Log.d("hereitem","hereitem"+name1+" "+img_url+" "+strShortURL);
		
			 rootSdDirectory = Environment.getExternalStorageDirectory();
			
			pictureFile = new File(rootSdDirectory, "attachment.jpg");
			if (pictureFile.exists())
			{
				pictureFile.delete();
			}
			pictureFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(pictureFile);

			 URL url = new URL(img_url);
             HttpURLConnection con = (HttpURLConnection) url.openConnection();
             con.setRequestMethod("GET");
             con.setDoOutput(true);
             con.connect();
             InputStream in = con.getInputStream();
             byte[] buffer = new byte[1024];
             int size;
             while ((size = in.read(buffer)) > 0) {
	        fos.write(buffer, 0, size);
             }
             fos.close();
             
		}

		 
		catch (Exception e)
		{
			System.out.print(e);
e.printStackTrace();
			return;
		}
		

		
		// pictureFile was assigned inside the try, and reaching here means the download finished
		// without an exception.
		Uri pictureUri = Uri.fromFile(pictureFile);
		Intent share = ShareCompat.IntentBuilder.from(ItemDetails.this)
				.setText(":D I just liked "+name1+" on TapNSell. Experience the World's Garage Sale."
						 + "\n" + "https://play.google.com/store/apps/details?id=com.obvevio.tapnsell")
				.setType("image/jpeg").setStream(pictureUri).getIntent()
				.setData(Uri.parse(strShortURL))
				.setPackage("com.google.android.apps.plus");

		startActivity(share);
	}

}
