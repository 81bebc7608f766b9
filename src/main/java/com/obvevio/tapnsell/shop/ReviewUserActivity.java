/*
 * Shows a seller's profile summary and the reviews they received, fetched in pages from the review
 * web service. Setup reads the seller id from the "Seller_userid" extra (or "0" without extras),
 * prepares the image loader and starts GetReview when a connection exists. GetReview fills shared
 * profile fields and appends rows to ListReview off the main thread, then binds the text views,
 * rating bar and list on the main thread. Scrolling to the end raises intStartNewListing and
 * starts another GetReview, so pages accumulate in one list, while DonloadImageAsync fetches the
 * profile picture separately.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.ReviewListingCustomAdaper;
import com.obvevio.tapnsell.model.ReviewCategoryModal;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.RoundedImageView;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewUserActivity extends Activity implements View.OnClickListener {

	private ImageView ivBackBtn;
	private TextView tvHeader, tvCurrent, tvSale, tvBuy;
	private TextView tvUserName, tvUserRating, tvUserRatting;

	private ConnectionDetector cd;
	private WebServices webservices;
	private SharedPreferences prefs;

	private ProgressBar progressBar;
	private LinearLayout llCurretListing;

	private RatingBar rbRating;
	private RoundedImageView ivProduct;
	private ListView lvtListReview;

	protected ImageLoader iLoader_Rounded = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ReviewListingCustomAdaper adapter;

	/**
	 * strUserId is the user whose reviews are requested; strUserIdOwn is the logged-in user's id
	 * from preferences. GetReview writes the profile strings in doInBackground and onPostExecute
	 * reads them on the main thread.
	 */
	private String strUserId = "", strName = "", strImage = "", strRating = "",
			strRatingCount = "", strUserIdOwn = "";

	/**
	 * strIsLast comes from the server's "is_last" value; only "N" lets the scroll listener ask for
	 * another page.
	 */
	private String strTotalSell = "", strTotaltBuy = "", strTotalListing = "",
			strIsLast = "";
	/**
	 * Decoded once from a drawable and handed to the adapter for every page.
	 */
	private Bitmap ImageBitmap = null;
	private String INTERNETMSG = "No internet connection!";

	/**
	 * Reviews from every page are appended here and the list is never cleared, so each new adapter
	 * shows all pages loaded so far.
	 */
	private ArrayList<ReviewCategoryModal> ListReview = new ArrayList<ReviewCategoryModal>();
	/**
	 * Row count captured when the end of the list was reached; after the next page loads, the list
	 * is scrolled back to that position.
	 */
	private int count = 0;
	private int intStartNewListing = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_review);
		InitializeView();
	}

	public void InitializeView() {
		cd = new ConnectionDetector(this);
		webservices = new WebServices();

		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strUserIdOwn = prefs.getString(Globals.USER_ID, "");
		progressBar = (ProgressBar) findViewById(R.id.proseller);

		llCurretListing = (LinearLayout) findViewById(R.id.llCurretListing);

		rbRating = (RatingBar) findViewById(R.id.rb_rating);

		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvBuy = (TextView) findViewById(R.id.tvBuy);
		tvSale = (TextView) findViewById(R.id.tvSale);
		tvUserRatting = (TextView) findViewById(R.id.tvUserRatting);
		tvCurrent = (TextView) findViewById(R.id.tvCurrent);

		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserRating = (TextView) findViewById(R.id.tvUserRatting);
		ivProduct = (RoundedImageView) findViewById(R.id.ivProduct);
		lvtListReview = (ListView) findViewById(R.id.lvtListReview);
		ivBackBtn = (ImageView) findViewById(R.id.ivBack);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// With extras present but no "Seller_userid" key, Bundle.getString yields null.
			strUserId = bundle.getString("Seller_userid");
			Log.i("Bundle: strUserId", "" + strUserId);
		} else {
			strUserId = "0";
		}

		IntializeBitmap();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).imageDownloader(
				new BaseImageDownloader(this, 5000, 20000)).build();
		iLoader_Rounded.getInstance().init(config);

		iLoader_Rounded.init(ImageLoaderConfiguration.createDefault(this));
		// These options go to the adapter, so review images are cached in memory and on disk and
		// decoded as RGB_565, two bytes per pixel.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();

		tvHeader.setText("User Reviews");
		llCurretListing.setEnabled(false);

		ivBackBtn.setOnClickListener(this);

		// Without a connection only the dialog appears and no request is made, so the screen stays
		// empty.
		if (cd.checkConnection()) {
			new GetReview().execute("");
		} else {
			Custom_Dialog.dialogCode(2, null, INTERNETMSG, this);
		}
	}

	private void IntializeBitmap() {
		ImageBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.chat_item_light_blue_bg_user);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the activity here directly and the event is not passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The preference value is always overwritten below, so strUserId ends up following the
		// same extra-or-"0" rule as in InitializeView.
		strUserId = prefs.getString(Globals.USER_ID, "");
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strUserId = bundle.getString("Seller_userid");
			Log.i("Bundle: strUserId", "" + strUserId);
		} else {
			strUserId = "0";
		}
	}

	private class DonloadImageAsync extends AsyncTask<String, String, Bitmap> {
		ImageView imgseller;
		String path;
		Bitmap bitmap;

		DonloadImageAsync(String path, ImageView im, ProgressBar proseller) {
			this.path = path;
			this.imgseller = im;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... args) {
			try {
				if (path.contains("graph.facebook.com")) {
					path = path.replace("http", "https");
				}
				Log.e("path", "path from " + path);
				URL img_value = new URL(path);
				// Any exception, such as the one new URL throws for an empty path, leaves bitmap
				// null, and onPostExecute then leaves the view unchanged.
				bitmap = BitmapFactory.decodeStream(img_value
						.openConnection().getInputStream());

			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap image) {

			if (image != null) {
				imgseller.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Loads one page of reviews for strUserId starting at intStartNewListing and returns "network"
	 * when no response came, "true" when reviews were parsed, another value for a profile-only
	 * reply, or null after a JSON error.
	 */
	private class GetReview extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String errorMessage;

		@Override
		protected void onPreExecute() {
			// The dialog cannot be dismissed by the user; the scroll listener checks whether it is
			// showing before requesting more.
			progressDialog = new ProgressDialog(ReviewUserActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.i("strUserId", "" + strUserId);
			Log.i("intStartNewListing", "" + intStartNewListing);

			// The offset is sent as text; a null response is treated as a network failure.
			JSONObject json = webservices.ReviewListFunction("", strUserId,
					"" + intStartNewListing);
			JSONObject j_User;
			try {
				if (json != null) {
					// A missing key throws JSONException, which skips the rest and leaves
					// errorMessage null.
					if (json.getString(Globals.REG_SUCCESSFULLY) != null) {
						String res = json.getString(Globals.REG_SUCCESSFULLY);
						Log.i("json", "is not null");
						// Only a status equal to Globals.STATUS carries "is_last" and the
						// "reviews" array.
						if (res.equals(Globals.STATUS)) {
							strIsLast = json.getString("is_last");
							j_User = json.getJSONObject("User");
							strName = j_User.getString("name");
							strImage = j_User.getString("image");
							strRating = j_User.getString("rating");
							strRatingCount = j_User.getString("ratingcount");
							strTotalSell = j_User.getString("totalsell");
							strTotaltBuy = j_User.getString("totalbuy");
							strTotalListing = j_User.getString("totallisting");

							JSONArray j_array = json.getJSONArray("reviews");
							// Every review needs all five keys; a missing one throws mid-loop,
							// keeping rows already appended from this page while the task returns
							// null.
							for (int i = 0; i < j_array.length(); i++) {
								JSONObject c = j_array.getJSONObject(i);
								String username = c.getString("username");
								String User_image = c.getString("image");
								String comment = c.getString("comment");
								String rate = c.getString("rating");
								String date = c.getString("date");
								ListReview
										.add(new ReviewCategoryModal(username,
												User_image, comment, rate, date));
							}
							errorMessage = "true";
						}  else {
							Log.i("json", "is null");
							j_User = json.getJSONObject("User");
							strName = j_User.getString("name");
							strImage = j_User.getString("image");
							strRating = j_User.getString("rating");
							strRatingCount = j_User.getString("ratingcount");
							strTotalSell = j_User.getString("totalsell");
							strTotaltBuy = j_User.getString("totalbuy");
							strTotalListing = j_User.getString("totallisting");
							errorMessage = "flase";
						}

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
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A null result from a JSON error only dismisses the dialog.
			if (result != null) {
				String message = null;
				if (result.equals("network")) {
					message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null, message,
							ReviewUserActivity.this);
				} else {
					// Both branches start a download; an empty path fails inside the task and
					// keeps the current image.
					if (strImage.length() > 0) {
						new DonloadImageAsync(strImage, ivProduct, progressBar)
								.execute();
					} else {
						new DonloadImageAsync("", ivProduct, progressBar)
								.execute();
					}

					tvUserName.setText("" + strName);
					tvSale.setText("" + strTotalSell);
					tvBuy.setText("" + strTotaltBuy);
					tvCurrent.setText("" + strTotalListing);
					Log.e("ratingcount", " " + strRating);
					// Example: rating "4.5" and count "12" show "(4.5)  Based on 12 reviews".
					tvUserRatting.setText("(" + strRating + ")" + "  "
							+ "Based on" + " " + strRatingCount + " " + "reviews");
					// An empty rating would make Float.parseFloat throw, so it is read as 0 for
					// the bar.
					if (strRating.length() == 0) {
						strRating = "0";
					}

					float rate = Float.parseFloat(strRating);
					rbRating.setRating(rate);

					if (result.equals("true")) {

						// A new adapter over the whole ListReview is built for each page. Example:
						// the first page has count 0, so the list starts at the top; after a
						// second page requested at count 50, row 50, the first new review, is
						// placed at the top.
						adapter = new ReviewListingCustomAdaper(
								ReviewUserActivity.this,
								R.layout.itemlisting_child, ListReview,
								iLoader_Rounded, options, ImageBitmap, strImage);
						lvtListReview.setAdapter(adapter);
						lvtListReview.setSelectionFromTop(count, 0);
						// Requests more reviews once the list is scrolled to its end
						lvtListReview
								.setOnScrollListener(new AbsListView.OnScrollListener() {
									@Override
									public void onScrollStateChanged(
											AbsListView view, int scrollState) {
										if (!progressDialog.isShowing()) {
											// count is refreshed from the list on every
											// scroll-state change, so it holds the row count at
											// the moment the next page is requested.
											int threshold = 1;
											count = 0;
											count = lvtListReview.getCount();
											// Another page is asked for only when the server said
											// is_last "N", the list is idle and the last row is
											// visible.
											// Example: 50 rows gives count 50, so last visible
											// position 49 >= 50 - 1 fires.
											if (strIsLast.equals("N")) {
												if (scrollState == SCROLL_STATE_IDLE) {
													if (lvtListReview
															.getLastVisiblePosition() >= count
															- threshold) {
														// The offset is sent to ReviewListFunction as text and
														// moves in steps of 50, once for each page asked for.
														intStartNewListing = intStartNewListing + 50;
														new GetReview()
																.execute("");
													}
												}
											}
										}
									}

									// Paging relies only on the idle state change, so this
									// callback does nothing.
									@Override
									public void onScroll(AbsListView view,
											int firstVisibleItem,
											int visibleItemCount,
											int totalItemCount) {
									}
								});

					}
				}
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}
	}
}
