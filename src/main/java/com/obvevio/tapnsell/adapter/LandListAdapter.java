/*
 * Binds a list of ItemGetterStters entries to listing rows that show distance, price, name, like
 * count and image, and wires four row actions. Each row's views are cached in a Holder stored as
 * the row's tag, and each clickable view carries its row index as its own tag. Favoriting, making
 * an offer and buying read the user id from the app's shared preferences first. An empty or "0" id
 * opens Login_Dialog_Activity with a request code instead. Buying and opening details write the
 * chosen item's fields into those preferences; LockItemBackTask reads them back after a reserve
 * call and then starts the buy screen held in the intent field.
 */
package com.obvevio.tapnsell.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.shop.ListActivity;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LandListAdapter extends BaseAdapter {

	/**
	 * Kept by reference, so the like handler and FavTask change the caller's list entries in
	 * place.
	 */
	private ArrayList<ItemGetterStters> mList;
	private DisplayImageOptions options;
	private ImageLoader iLoader_item;
	/**
	 * Set again by each click handler. LockItemBackTask and FavTask read it, and strUserId, later,
	 * so they see whatever the most recent click stored.
	 */
	private SharedPreferences pref;
	private String strUserId;
	private WebServices webservice;
	private Context con;
	/**
	 * Reassigned on every getView call, so it refers only to the row being bound right now. The
	 * listeners find their row through the clicked view's tag or the captured position.
	 */
	private Holder holder;
	private String strAddressReg;
	/**
	 * Filled with item extras by the buy handler, then completed and started by
	 * LockItemBackTask.onPostExecute, so it must be set before that task runs.
	 */
	private Intent intent;
	private String INTERNETMSG = "No Internet Connection!";
	/**
	 * Set to "Y" just before the reserve request and sent as its reserve flag.
	 */
	private String strProductReserve;
	private String MSG = "Item already reserved";

	private ConnectionDetector cd;

	/**
	 * Keeps the list, the image loader and the display options. It builds one ConnectionDetector,
	 * which the click handlers check before they act.
	 */
	public LandListAdapter(Context context,
			ArrayList<ItemGetterStters> mList, ImageLoader il,
			DisplayImageOptions options, String userid) {

		con = context;
		this.mList = mList;
		this.iLoader_item = il;
		this.options = options;
		cd = new ConnectionDetector(con);
		Log.e("hell", "hello");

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
	public View getView(final int position, View v, ViewGroup arg2) {

		Log.e("", "hgello");
		// A recycled row already holds its Holder, so inflation and findViewById run only when no
		// view is passed in.
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) con
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new Holder();
			v = inflater.inflate(R.layout.itemlisting_child, null);

			holder.mainImg = (ImageView) v.findViewById(R.id.ivDefault);
			holder.dist = (TextView) v.findViewById(R.id.tvDistance);
			holder.favorite = (Button) v.findViewById(R.id.btnFav);
			holder.price = (TextView) v.findViewById(R.id.tvPrice);
			holder.name = (TextView) v.findViewById(R.id.tvName);
			holder.mOffer = (ImageView) v.findViewById(R.id.ivMakeOffer);
			holder.main = (RelativeLayout) v.findViewById(R.id.rlParent);
			holder.buy = (ImageView) v.findViewById(R.id.ivBuy);
			holder.Chat = (ImageView) v.findViewById(R.id.ivChat);
			v.setTag(holder);
		}

		else {

			holder = (Holder) v.getTag();
		}

		// Tags are reset on every bind; otherwise a recycled row would report the index of the row
		// it showed before.
		holder.favorite.setTag(position);
		holder.mOffer.setTag(position);
		holder.buy.setTag(position);
		holder.Chat.setTag(position);
		holder.main.setTag(position);

		// Only "Y" shows the liked drawable; any other value shows the unliked one.
		if (mList.size() != 0) {
			holder.dist.setText(mList.get(position).getDistance() + "");
			holder.favorite.setText(mList.get(position).getNo_of_likes() + "");

			if (mList.get(position).getHas_like().equals("Y")) {

				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(null,
						con.getResources().getDrawable(R.drawable.fav_like),
						null, null);
			}

			else {

				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(null,
						con.getResources().getDrawable(R.drawable.fav_unlike),
						null, null);

			}
			holder.price.setText(mList.get(position).getPrice() + "");
			holder.name.setText(mList.get(position).getName() + "");
			// The image is loaded asynchronously according to the given options; the listeners
			// here do nothing.
			iLoader_item.displayImage(mList.get(position).getImage(),
					holder.mainImg, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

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
		}

		holder.favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// When offline, only a dialog appears and the list is left untouched.
				if (cd.checkConnection()) {

					int ps = (Integer) v.getTag();

					ItemGetterStters im = mList.get((Integer) v.getTag());
					String has_Like = im.getHas_like();
					ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
							im.getName(), im.getImage(), im.getShort_url(),
							has_Like, ps, "");

					pref = con.getSharedPreferences(Globals.APP_PREF,
							Context.MODE_PRIVATE);
					strUserId = pref.getString(Globals.USER_ID, "0");
					Log.e("userId", "" + strUserId);
					// An empty or "0" id means no login. Request code 15 and the values extra let
					// the hosting Activity tell which action was interrupted. The cast requires
					// con to be an Activity.
					if (strUserId.length() == 0 || strUserId.equals("0")) {

						Intent intent = new Intent(con,
								Login_Dialog_Activity.class);
						intent.putExtra("title", " add to favorites");
						intent.putExtra("values", values);
						((Activity) con).startActivityForResult(intent, 15);

					} else {
						new ListActivity();
						Log.e("userid", "" + strUserId);

						// The in-memory entry is toggled, and the new value is sent; FavTask then
						// shows the server's count and the heart on this row.
						if (has_Like.equals("Y")) {

							mList.get((Integer) v.getTag()).setHas_like("N");
						} else {

							mList.get((Integer) v.getTag()).setHas_like("Y");
						}
						// The task sends the value just toggled; for example, has_like "N" becomes
						// "Y" in the list and "Y" is sent.
						new FavTask(ps, im.getItemid(), mList.get(ps).getHas_like()).execute("");
					}
				} else {

					Custom_Dialog.dialogCode(2, null, "No internet connection!", con);
				}
			}
		});

		holder.mOffer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int ps = (Integer) v.getTag();

				ItemGetterStters im = mList.get((Integer) v.getTag());

				Log.e("adapter_nmae", "" + im.getName());

				// Here values carries the item id and an empty like flag, so the offer screen
				// receives the item it concerns.
				ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(
						im.getName(), im.getImage(), im.getShort_url(), "", ps,
						im.getItemid());

				pref = con.getSharedPreferences(Globals.APP_PREF,
						Context.MODE_PRIVATE);
				strUserId = pref.getString(Globals.USER_ID, "0");

				if (strUserId.length() == 0 || strUserId.equals("0")) {

					Intent intent = new Intent(con, Login_Dialog_Activity.class);
					intent.putExtra("title", " MakeOffer");
					intent.putExtra("values", values);
					((Activity) con).startActivityForResult(intent, 17);

				} else {

					Intent i = new Intent(con, MakeOffer.class);
					i.putExtra("values", values);

					con.startActivity(i);
				}

			}
		});

		holder.buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A failure in event tracking is swallowed so the buy flow still runs.
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Buyer_Clicks_Buy_on_any_item_listing");
				} catch (Exception e) {
				}
				Log.i("INSIDE", "holder.buy");

				if (cd.checkConnection()) {

					String reserve = mList.get(position).getReserved();
					// An item already marked "Y" only shows a toast; no request is made.
					if (reserve.length() != 0 && reserve.equals("Y")) {
						Toast.makeText(con, MSG, Toast.LENGTH_LONG).show();
					} else {
						// The item's fields are committed before the login check, so they are
						// stored whichever branch runs. LockItemBackTask later reads ITEMID and
						// ITEMPOSITION from them. commit writes synchronously.
						pref = con.getSharedPreferences(Globals.APP_PREF,
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = pref.edit();
						editor.putString(Globals.ITEMID,
								""
										+ mList.get(position).getItemid());
						editor.putString(Globals.ITEMIMAGE,
								""
										+ mList.get(position).getImage());
						editor.putString(Globals.ITEMNAME,
								""
										+ mList.get(position).getName());
						editor.putString(Globals.ITEMPRICE,
								""
										+ mList.get(position).getPrice());
						editor.putString(Globals.SELLERID,
								""
										+ mList.get(position).getUserid());
						editor.putString(Globals.DISTANCE,
								""
										+ mList.get(position).getDistance());
						editor.putString(Globals.ITEMPOSITION,
								"" + position);
						editor.commit();
						strUserId = pref.getString(Globals.USER_ID, "0");
						Log.i("ListingActivity_userid", "" + strUserId);

						if (strUserId.length() == 0 || strUserId.equals("0")) {
							Intent intent = new Intent(con,
									Login_Dialog_Activity.class);
							intent.putExtra("title", " Buy");
							((Activity) con).startActivityForResult(intent,
									14);

						}

						else {

							// Stored in the field rather than a local because LockItemBackTask
							// adds more extras and starts it once the reserve succeeds.
							intent = new Intent(con,
									BuyItemFragmentActivity.class);

							intent.putExtra(
									"itemid",
									mList.get(position).getItemid());
							intent.putExtra(
									"from_id",
									mList.get(position).getUserid());
							intent.putExtra(
									"Distance",
									mList.get(position).getDistance());
							strProductReserve = "Y";
							new LockItemBackTask().execute("");
						}
					}
				} else {

					Custom_Dialog.dialogCode(2, null, INTERNETMSG, con);
				}

			}
		});

		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vi) {
				if (cd.checkConnection()) {

					// The same item fields as in the buy flow are stored before the detail screen
					// opens.
					pref = con.getSharedPreferences(Globals.APP_PREF,
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString(Globals.ITEMID,
							"" + mList.get(position).getItemid());
					editor.putString(Globals.ITEMIMAGE,
							"" + mList.get(position).getImage());
					editor.putString(Globals.ITEMNAME,
							"" + mList.get(position).getName());
					editor.putString(Globals.ITEMPRICE,
							"" + mList.get(position).getPrice());
					editor.putString(Globals.SELLERID,
							"" + mList.get(position).getUserid());
					editor.putString(Globals.DISTANCE,
							"" + mList.get(position).getDistance());
					editor.putString(Globals.ITEMPOSITION,
							"" + position);
					editor.commit();

					// All item ids are collected in list order, so the detail screen receives the
					// whole list plus the tapped index; for example, the third row sends "pos" as
					// "2".
					ArrayList<String> idList = new ArrayList<String>();

					for (int i = 0; i < mList.size(); i++) {
						ItemGetterStters item = mList.get(i);
						idList.add(item.getItemid());
					}

					Intent iParent = new Intent(con, ItemDetails.class);
					iParent.putExtra("idlist", idList);
					iParent.putExtra("pos", "" + vi.getTag());
					con.startActivity(iParent);
				} else {

					Custom_Dialog.dialogCode(2, null, "No Internet Connection",
							con);
				}
			}
		});

		return v;
	}

	class Holder {
		TextView dist, price, name, Ptype;
		Button favorite;
		ImageView mOffer, mainImg, buy, Chat;
		RelativeLayout main;
	}

	/**
	 * Asks the server to reserve the item whose id is in preferences for strUserId. The result is
	 * "true", "false" or "network", and onPostExecute starts the buy screen only on "true".
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String> {
		String message, errorMessage;

		@Override
		protected void onPreExecute() {
			webservice = new WebServices();

		}

		@Override
		protected String doInBackground(String... params) {
			Log.e("userid", " " + strUserId);
			Log.e("itemid", " " + pref.getString(Globals.ITEMID, ""));
			Log.e("reserve", " " + strProductReserve);

			JSONObject json = webservice.ReserveFunction(strUserId,
					pref.getString(Globals.ITEMID, ""), strProductReserve);

			try {

				// A missing success key makes getString throw, and the catch turns that into
				// "false". A null response gives "network", with no server message.
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {

					String res = json.getString(Globals.REG_SUCCESSFULLY);
					Log.i("LandLitAdapterjson", "" + json);
					Log.i("LandLitAdapterjson", "" + json.length());

					if (res.equals(Globals.STATUS)) {
						// The address returned on success is passed on to the buy screen as the
						// "firsttime_login" extra.
						strAddressReg = json.optString("address");
						errorMessage = "true";

					} else {
						message = json.optString("message");
						errorMessage = "false";
					}
				} else {
					if (json != null) {
						message = json.optString("message");
					}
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
			// Runs on the main thread. On "true" it adds the stored position, the address, a back
			// marker and the SHOPBACK value to the prepared intent and starts it. "network" swaps
			// in a slow-connection message; other results show the server's message.
			if (result.equals("true")) {

				intent.putExtra("position",
						"" + pref.getString(Globals.ITEMPOSITION, ""));
				intent.putExtra("firsttime_login", strAddressReg);
				intent.putExtra("ProductDetail_back", "ListingActivity");
				intent.putExtra("shop_back",
						pref.getString(Globals.SHOPBACK, ""));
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
	 * Sends the like ("Y") or unlike ("N") of a row's item for the logged-in user, then shows the
	 * server's like count and the heart on that row.
	 */
	private class FavTask extends AsyncTask<String, Void, String> {
		private int position;
		private String itemId, is_like, userId, no_of_likes, message, errorMessage;

		public FavTask(int position, String itemId, String is_like) {
			this.position = position;
			this.itemId = itemId;
			this.is_like = is_like;
			// The user id is copied when the task is built, so a later click that changes
			// strUserId does not alter this request.
			userId = strUserId;
		}

		@Override
		protected String doInBackground(String... params) {
			JSONObject json = new WebServices().FavFunction(itemId, userId, is_like);
			try {
				if (json != null) {
					// Success stores the server's count as a string. A missing success key throws
					// and ends as "false".
					if (json.getString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
						no_of_likes = json.getString("no_of_likes");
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

		@Override
		protected void onPostExecute(String result) {
			// On the main thread the server count and the sent flag are written to the row and the
			// list redraws. On failure only a dialog appears, and the entry keeps the value the
			// click handler set.
			if (result.equals("true")) {
				mList.get(position).setNo_of_likes(no_of_likes);
				mList.get(position).setHas_like(is_like);
				notifyDataSetChanged();
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", con);
			} else {
				Custom_Dialog.dialogCode(2, null, message, con);
			}
		}
	}
}
