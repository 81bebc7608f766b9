/*
 * Binds a list of offers to list rows, showing each offer's item, prices, images and expiry
 * countdown, with buttons whose actions depend on whether the current user is the buyer or the
 * seller. getView fills a cached row and tags each button with its row position, and each click
 * handler reads that tag back to find its offer. A seller's accept runs AcceptOfferBackTask
 * against the web service. Settle, and a buyer's accept, save the item to shared preferences and
 * run ReserveItemTask, which on success opens the item request screen and finishes the host
 * activity. The last clicked position is kept in _offerPos, which ReserveItemTask reads when it
 * picks the price to pass on.
 */
package com.obvevio.tapnsell.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.Accept_OfferBuyerActivity;
import com.obvevio.tapnsell.makeoffer.CounterOfferActivity;
import com.obvevio.tapnsell.model.OfferDetailsModal;
import com.obvevio.tapnsell.shop.RequestItem;
import com.obvevio.tapnsell.tabboard.ReceivedOfferActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.CustomTextView;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter holds the caller's offerList itself rather than a copy, so its count and items
 * follow whatever the caller does to that list.
 */
public class OfferListAdapter extends BaseAdapter {

	/**
	 * Read once in the constructor for the user id, and written under the CHK keys by the settle
	 * click and the buyer's accept click.
	 */
	private SharedPreferences pref;
	private Context con;
	/**
	 * strIsbuyer is passed on to CounterOfferActivity and AcceptOfferBackTask, which compares it
	 * to "Y". strUserId is the stored user id, or an empty string if none is stored.
	 */
	private String strIsbuyer, strUserId;
	private DisplayImageOptions options;
	/**
	 * Fixed for the adapter's life; it picks the row layout, which buttons show, and whether
	 * accept calls the server or reserves the item.
	 */
	private boolean isBuyer;
	private ImageLoader iLoader_item;

	/**
	 * Checked only before the seller's accept call.
	 */
	private ConnectionDetector cd;
	private ArrayList<OfferDetailsModal> offerList;

	/**
	 * Every click handler casts con to Activity, so it must be an Activity or those casts throw
	 * ClassCastException. The user id is read here only once, so a later change in preferences is
	 * not seen by this adapter.
	 */
	public OfferListAdapter(Context con,
			ArrayList<OfferDetailsModal> offerList, boolean isBuyer
			, ImageLoader iLoader_item,
			DisplayImageOptions options,String strIsBuyer) {
		this.con = con;
		this.offerList = offerList;
		this.isBuyer = isBuyer;
		this.iLoader_item = iLoader_item;
		this.options = options;
		this.strIsbuyer = strIsBuyer;
		pref = con.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		strUserId = pref.getString(Globals.USER_ID, "");
		cd = new ConnectionDetector(con);
	}

	@Override
	public int getCount() {
		return offerList.size();
	}

	@Override
	public Object getItem(int position) {
		return offerList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Views are looked up only when a new row is inflated, and are kept in a ViewHolder stored
		// as the row's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater vi = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Because isBuyer never changes, every recycled row already has the layout this
			// adapter uses.
			if (isBuyer) {
				convertView = vi.inflate(R.layout.offer_made_child, null);
			} else {
				convertView = vi.inflate(R.layout.offer_recv_child, null);
			}

			holder.ivSettle = (ImageView) convertView
					.findViewById(R.id.ivSettle);
			holder.ivOfferBanner = (ImageView) convertView
					.findViewById(R.id.offer_banner);
			holder.ivChatBtn = (ImageView) convertView
					.findViewById(R.id.imageChatbtn);
			holder.userImageview = (ImageView) convertView
					.findViewById(R.id.userImageview);
			holder.tvName = (CustomTextView) convertView
					.findViewById(R.id.tvName);
			holder.ivAcceptOffer = (ImageView) convertView
					.findViewById(R.id.ivAcceptOffer);
			holder.ivCounter = (ImageView) convertView
					.findViewById(R.id.ivCounter);
			holder.ivDefault = (ImageView) convertView
					.findViewById(R.id.ivDefault);
			holder.txHrstext = (TextView) convertView
					.findViewById(R.id.txHrstext);
			holder.txMinstext = (TextView) convertView
					.findViewById(R.id.txMinsText);
			holder.txSecstext = (TextView) convertView
					.findViewById(R.id.txSecsText);
			holder.txItemPrice = (TextView) convertView
					.findViewById(R.id.txItemPrice);
			holder.txItemOfferPrice = (TextView) convertView
					.findViewById(R.id.txItemOfferPrice);

			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are reset on every bind, so a click on a recycled row reaches the offer it shows
		// now rather than an earlier one.
		holder.ivCounter.setTag(Integer.valueOf(position));
		holder.ivAcceptOffer.setTag(Integer.valueOf(position));
		holder.ivChatBtn.setTag(Integer.valueOf(position));
		holder.ivSettle.setTag(Integer.valueOf(position));
		holder.userImageview.setTag(Integer.valueOf(position));

		holder.userImageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chat button's tag and this view's tag hold the same position, both set just
				// above. The profile opened is the offer's to_id.
				final int ItemPosition = (Integer) holder.ivChatBtn.getTag();
				final OfferDetailsModal im = offerList
						.get((Integer) v.getTag());

				Intent i = new Intent(con, TapSellReviewUser.class);
				i.putExtra("othersUserID",
						offerList
								.get(ItemPosition).getTo_id());
				i.putExtra("MyAccount_Flag", "watch");
				((Activity) con).startActivity(i);

			}

		});

		// Item and user images load through the shared ImageLoader with the caller's display
		// options. The listeners are empty, so they add no behaviour of their own.
		iLoader_item.displayImage(offerList.get(position).getImage(),
				holder.ivDefault, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});

		iLoader_item.displayImage(offerList.get(position).getUserimage(),
				holder.userImageview, options, new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap loadedImage) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});

		// Adding an empty string turns a null field into the text "null" instead of passing null
		// to setText.
		holder.tvName.setText("" + offerList.get(position).getItem_name());
		holder.txItemPrice.setText("" + offerList.get(position).getItemprice());

		// Only the status "Y", after trimming, shows the banner; in that case the buyer sees only
		// settle, and the seller sees counter and accept. A null status throws
		// NullPointerException at trim.
		if (offerList.get(position).getOfferststatus().trim().equals("Y")) {
			holder.ivOfferBanner.setVisibility(View.VISIBLE);
			if (isBuyer == true) {
				holder.ivSettle.setVisibility(View.VISIBLE);
				holder.ivCounter.setVisibility(View.GONE);
				holder.ivAcceptOffer.setVisibility(View.GONE);
			} else {
				holder.ivSettle.setVisibility(View.GONE);
				holder.ivCounter.setVisibility(View.VISIBLE);
				holder.ivAcceptOffer.setVisibility(View.VISIBLE);
			}
		} else {
			// A recycled row is reset to what a fresh row shows for a pending offer.
			holder.ivOfferBanner.setVisibility(View.GONE);
			holder.ivSettle.setVisibility(View.GONE);
			holder.ivCounter.setVisibility(View.VISIBLE);
			holder.ivAcceptOffer.setVisibility(View.VISIBLE);
		}

		if (isBuyer == true) {
			holder.txItemOfferPrice.setText("$"
					+ offerList.get(position).getOfferamount());
		} else {
			holder.txItemOfferPrice.setText(""
					+ offerList.get(position).getOfferamount());
		}

		holder.txItemOfferPrice.setText(""
				+ offerList.get(position).getOfferamount());

		// Expire time is in milliseconds; split it into hours, minutes and seconds
		long t_stamp = Long.parseLong(offerList.get(position)
				.getExpiretime());
		// For 3,725,000 ms, seconds is 3725 % 60 = 5, minutes is 62 % 60 = 2 and hours is 1. Hours
		// are not wrapped, so 90,000,000 ms shows 25 hours.
		long seconds = (t_stamp / 1000) % 60;
		long minutes = (t_stamp / (60 * 1000)) % 60;
		long hours = t_stamp / (60 * 60 * 1000);

		holder.txHrstext.setText(String.valueOf(hours));
		holder.txMinstext.setText(String.valueOf(minutes));
		holder.txSecstext.setText(String.valueOf(seconds));

		holder.ivChatBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ItemPosition and the tag of v are the same row position. The chat screen gets
				// the item id, the other party's to_id, that position as a string and a
				// one-element list holding the item id.
				final int ItemPosition = (Integer) holder.ivChatBtn.getTag();
				final OfferDetailsModal im = offerList
						.get((Integer) v.getTag());

				Log.i("OfferListAdapter: ", "" + ItemPosition);

				ArrayList<String> mItem_IdList = new ArrayList<String>();
				mItem_IdList.add(im.getItem_id());
				Intent intent = new Intent(con, ChatActivity.class);
				intent.putExtra("itemid", ""
						+ offerList.get(ItemPosition).getItem_id());
				intent.putExtra("from_id", ""
						+ offerList.get(ItemPosition).getTo_id());

				Log.i("OfferListAdapter2: ", "" + v.getTag());
				intent.putExtra("ITEMPOSITION", "" + v.getTag());
				intent.putExtra("ItemArray", mItem_IdList);
				((Activity) con).startActivity(intent);
			}
		});

		holder.ivCounter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final OfferDetailsModal modal = offerList
						.get((Integer) v.getTag());

				// Opens the counter-offer screen with the offer id, item name, item id, image and
				// other party; the text, type and price go as empty strings.
				Intent i = new Intent(con, CounterOfferActivity.class);
				i.putExtra("Counter_text", "");
				i.putExtra("Counter_type", "");
				i.putExtra("Counter_offerid", "" + modal.getOfferid());
				i.putExtra("Counter_price", "");
				i.putExtra("Counter_name", "" + modal.getItem_name());
				i.putExtra("Counter_to_id", "" + modal.getTo_id());
				i.putExtra("Counter_itemid", "" + modal.getItem_id());
				i.putExtra("Counter_image", "" + modal.getImage());
				i.putExtra("Counter_isbuyer", "" + strIsbuyer);

				((Activity) con).startActivity(i);

			}
		});

		holder.ivSettle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// _offerPos is set before the task starts because ReserveItemTask reads it only
				// when its reply arrives. A second click in between changes whose price is sent.
				_offerPos = Integer.valueOf(v.getTag().toString());

				final OfferDetailsModal modal = offerList
						.get((Integer) v.getTag());
				// commit writes the CHK values synchronously, so they are stored before the
				// reservation request begins.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("CHKImage", modal.getImage());
				editor.putString("CHKItemid", modal.getItem_id());
				editor.putString("CHKName", modal.getItem_name());
				editor.putString("CHKPrice", modal.getOfferamount());
				editor.commit();
				ReserveItemTask reservetask = new ReserveItemTask(strUserId,
						modal);
				reservetask.execute("");

			}
		});

		holder.ivAcceptOffer.setTag(Integer.valueOf(position));

		holder.ivAcceptOffer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_offerPos = Integer.valueOf(v.getTag().toString());
				final OfferDetailsModal modal = offerList
						.get((Integer) v.getTag());
				// Seller accepts the offer; buyer goes on to reserve the item
				if (isBuyer == false) {
					// The seller's accept needs a connection. Without one, only a toast shows and
					// no task runs.
					if (cd.checkConnection()) {
						Log.v("fffff", "ffff");
						AcceptOfferBackTask mOfferBackTask = new AcceptOfferBackTask(
								strUserId, strIsbuyer, modal);
						mOfferBackTask.execute();
					} else {
						Toast.makeText(con, "internet_conn_failed",
								Toast.LENGTH_LONG).show();
					}

				} else {
					// The buyer's accept does the same as the settle button: save the CHK values,
					// then reserve the item.
					Log.v("fffff111", "ffff111");
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("CHKImage", modal.getImage());
					editor.putString("CHKItemid", modal.getItem_id());
					editor.putString("CHKName", modal.getItem_name());
					editor.putString("CHKPrice", modal.getOfferamount());
					editor.commit();
					ReserveItemTask reservetask = new ReserveItemTask(strUserId,
							modal);
					reservetask.execute("");

				}

			}
		});

		return convertView;
	}

	/**
	 * Position of the last settle or accept click. It is shared by all rows and read by
	 * ReserveItemTask to pick the price extra.
	 */
	int _offerPos = 0;

	/**
	 * Sends one offer acceptance to the server while a progress dialog covers the screen.
	 * doInBackground returns "true", "false" or "network" and keeps the server message in msg;
	 * onPostExecute then acts on both.
	 */
	private class AcceptOfferBackTask extends
			AsyncTask<String, Void, String> {
		private String msg;
		private ProgressDialog mProgressDialog;
		private String errorMessage;
		/**
		 * Overwritten by the constructor; only "Y" sends a successful result on to
		 * Accept_OfferBuyerActivity.
		 */
		private String is_Buyer = "N";
		private String userId;
		private OfferDetailsModal subitem;
		private JSONArray jArray;

		public AcceptOfferBackTask(String userid, String isbuyer,
				OfferDetailsModal modal) {
			is_Buyer = isbuyer;
			userId = userid;
			subitem = modal;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(con, "",
					"Loading, please wait...", true);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected String doInBackground(final String... args) {

			Log.e("userid", "userid" + userId);
			Log.e("Acceptofferid before", " " + subitem.getOfferid());

			// The offer id is wrapped in a one-element JSON array, which is sent as a string
			// together with the user id and "Y".
			jArray = new JSONArray();

			jArray.put(subitem.getOfferid());

			Log.e("offerid", " " + jArray);
			Log.e("userid", " " + userId);

			JSONObject json = new WebServices().AcceptDeclineFunction(
					jArray.toString(), userId, "Y");
			try {
				// getString throws JSONException when the key is missing. The catch then returns
				// "network", as for no reply, since such a reply has no message to show.
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					// A success value equal to Globals.STATUS gives "true". Any other value gives
					// "false" with the server's message; if that message is missing, the catch
					// turns the result into "network".
					if (res.equals(Globals.STATUS)) {
						msg = json.optString("message");
						errorMessage = "true";
					} else {
						errorMessage = "false";
						msg = json.getString("message");

					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "network";
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(final String result) {
			// The dialog is dismissed before any branch so it does not stay over the next screen,
			// dialog or toast.
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			if (result.equals("true")) {

				// On success with is_Buyer "Y", the buyer screen opens with the offer's details
				// and msg, and the host activity is finished.
				if (is_Buyer.equals("Y")) {
					Intent i = new Intent(con, Accept_OfferBuyerActivity.class);

					i.putExtra("notification_text", msg);
					i.putExtra("notification_type", "");
					i.putExtra("notification_offerid", subitem.getOfferid());
					i.putExtra("notification_price", subitem.getItemprice());
					i.putExtra("notification_itemname", subitem.getItem_name());
					i.putExtra("notification_fromid", subitem.getTo_id());
					i.putExtra("notification_itemid", subitem.getItem_id());
					i.putExtra("notification_itemimage", subitem.getImage());
					i.putExtra("notification_isbuyer", strIsbuyer);

					con.startActivity(i);
					((Activity) con).finish();
				} else {
					// The event logged depends on ReceivedOfferActivity.strNotificationNo: "2" and
					// "3" each log their own event, and any other value logs none. Exceptions from
					// tracking are swallowed, so they cannot stop the dialog that follows.
					if (ReceivedOfferActivity.strNotificationNo.equals("2")) {
						try {
							SDK_LeanPlum
									.TrackLeanPlumEvent("Seller_Accepts_Buyer's_Offer");
						} catch (Exception e) {
						}

					} else if (ReceivedOfferActivity.strNotificationNo
							.equals("3")) {
						try {
							SDK_LeanPlum
									.TrackLeanPlumEvent("Seller_Accepts_Buyer's_Counter_Offer");
						} catch (Exception e) {
						}

					}
					msg = "Great! You will get notified once buyer completes order.";
					Custom_Dialog.dialogCode(2, null, msg, con);
				}

			} else {
				// A "false" result shows the server's message in a short toast.
				if (result.equals("network")) {
					String message = "Your internet connection is too slow";
					Custom_Dialog.dialogCode(2, null, message, con);
				} else {
					Toast.makeText(con, msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Written by ReserveItemTask on each reply it can parse; optString gives an empty string when
	 * the key is missing.
	 */
	private String reserved_by_id = "";

	/**
	 * Asks the server to reserve the offer's item for userid. It then reports a block, shows the
	 * server message when another user holds the item, or opens RequestItem and finishes the host
	 * activity.
	 */
	private class ReserveItemTask extends AsyncTask<String, Void, String> {
		private String userid;
		private String itemid;
		private String strAddress;
		/**
		 * Starts empty, so no reply, or a reply without a block flag, does not read as blocked.
		 */
		private String strAddress_block = "";
		private OfferDetailsModal modalItem;

		private String message;
		private ProgressDialog mProgressDialog;
		private String errorMessage;

		public ReserveItemTask(String userId, OfferDetailsModal modalItem) {
			userid = userId;
			this.modalItem = modalItem;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(con, "",
					"Loading, please wait...", true);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {

		}

		@Override
		protected String doInBackground(final String... args) {

			// The third argument is "N". Both success and failure replies fill address, block and
			// reserved_by_id, but only a failure reply keeps a message.
			JSONObject json = new WebServices().ReserveFunction(userid,
					modalItem.getItem_id(), "N");
			try {
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						strAddress = json.optString("address");
						reserved_by_id = json.optString("reserved_by_id");
						strAddress_block = json.optString("block");
						errorMessage = "true";
					} else {
						message = json.optString("message");
						reserved_by_id = json.optString("reserved_by_id");
						strAddress_block = json.optString("block");
						strAddress = json.optString("address");
						errorMessage = "false";
					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unreadable reply reserves nothing; "false" would go on as if it had.
				errorMessage = "network";
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// A block flag of "true" takes priority over every result, a success included.
			if (strAddress_block.equals("true")) {
				Custom_Dialog.dialogCode(2, null,
						"You are blocked by the seller", con);
			} else {

				if (!result.equals("network")) {

					// An empty reserved_by_id, or one equal to the current user, opens
					// RequestItem. Any other user's id shows the server message instead.
					if (!(reserved_by_id.equals(""))) {
						if (reserved_by_id.equals(strUserId)) {
							ArrayList<String> mItem_IdList = new ArrayList<String>();
							mItem_IdList.add(modalItem.getItem_id());
							// RequestItem gets the item and the other party, the address as
							// firsttime_login, a distance and position of "0", and the
							// back-navigation tags for offers.
							Intent intent = new Intent(con, RequestItem.class);
							intent.putExtra("itemid", modalItem.getItem_id());
							intent.putExtra("from_id", modalItem.getTo_id());
							intent.putExtra("Distance", "0");
							intent.putExtra("position", "0");
							intent.putExtra("firsttime_login", strAddress);

							intent.putExtra("ProductDetail_back", "Offers");

							intent.putExtra("shop_back", "Tapboard");

							intent.putExtra("typecoming", "offer");

							// The price comes from the row at _offerPos, not from modalItem.
							// Status "Y" sends the offer amount. Otherwise, if getStrFromOffer
							// equals the current user id, the item price is sent, else the offer
							// amount. For example, status "N", the current user as
							// getStrFromOffer, item price 50 and offer 40 sends 50.
							if (modalItem.getOfferststatus().equals("Y")) {
								intent.putExtra(
										"offer_price",
										offerList
												.get(_offerPos)
												.getOfferamount());

							} else {
								if (modalItem.getStrFromOffer()
										.equals(strUserId)) {

									intent.putExtra("offer_price",
											offerList
													.get(_offerPos)
													.getItemprice());

								} else {
									intent.putExtra("offer_price",
											offerList
													.get(_offerPos)
													.getOfferamount());
								}
							}

							((Activity) con).startActivity(intent);
							((Activity) con).finish();
						} else {
							Custom_Dialog.dialogCode(2, null, message, con);
						}
					} else {

						// The same launch as above, for an item that no user has reserved.
						ArrayList<String> mItem_IdList = new ArrayList<String>();
						mItem_IdList.add(modalItem.getItem_id());
						Intent intent = new Intent(con, RequestItem.class);
						intent.putExtra("itemid", modalItem.getItem_id());
						intent.putExtra("from_id", modalItem.getTo_id());
						intent.putExtra("Distance", "0");
						intent.putExtra("position", "0");
						intent.putExtra("firsttime_login", strAddress);

						intent.putExtra("ProductDetail_back", "Offers");

						intent.putExtra("shop_back", "Tapboard");

						intent.putExtra("typecoming", "offer");

						if (modalItem.getOfferststatus()
								.equals("Y")) {
							intent.putExtra("offer_price",
									offerList
											.get(_offerPos)
											.getOfferamount());

						} else {
							if (modalItem.getStrFromOffer()
									.equals(strUserId)) {
								intent.putExtra("offer_price",
										offerList
												.get(_offerPos)
												.getItemprice());

							} else {
								intent.putExtra("offer_price",
										offerList
												.get(_offerPos)
												.getOfferamount());
							}
						}

						((Activity) con).startActivity(intent);
						((Activity) con).finish();

					}

				} else {

					// A "network" result, meaning no reply or one that could not be read, only
					// shows a toast.
					Toast.makeText(con, "Please connect to network",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Holds one row's views so a recycled row needs no findViewById calls.
	 */
	public class ViewHolder {

		ImageView ivOfferBanner;
		ImageView userImageview;
		ImageView ivChatBtn;
		ImageView ivSettle;
		ImageView ivDefault;
		CustomTextView tvName;
		ImageView ivAcceptOffer;
		ImageView ivCounter;
		// Timer
		TextView txHrstext;
		TextView txMinstext;
		TextView txSecstext;
		// Item Price
		TextView txItemPrice;
		TextView txItemOfferPrice;

	}

}
