/*
 * Shows the user's sold items in two tabs, those still to ship and those already shipped, as rows
 * of a ListView loaded from the server. Ship_ItemService fetches the tab chosen by boolShip and
 * installs a new ToShipAdapter. The adapter's ship button opens a dialog for a carrier and a
 * tracking number. ShipOrderService then marks the order shipped, fires a buyer email request and
 * reloads the shipped tab. The activity and its inner classes share outer fields: boolShip, once,
 * callType, account_linked_stripe and mItemToShipList, which each adapter holds as its own list.
 * callType is set to 1 before a ship so that the reload after it can open PaymentInfo or show the
 * payout message.
 */
package com.obvevio.tapnsell.tapboardsell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.PaymentInfo;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.model.ItemToShipModal;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToShipActivity extends Activity implements View.OnClickListener {
	private Context context;
	private ListView lv_Item;
	private LinearLayout llShort;
	private ImageView ivToShip, ivShipped, ivBack, ivMenu;
	private TextView tvHeader;
	/**
	 * Backing list for whichever ToShipAdapter is installed. It is refilled in place on the UI
	 * thread, and the adapter keeps a reference to this same list, so clearing it empties the rows
	 * on screen.
	 */
	private ArrayList<ItemToShipModal> mItemToShipList = new ArrayList<ItemToShipModal>();
	/**
	 * Scratch fields that Ship_ItemService overwrites for each JSON item before building a row.
	 * account_linked_stripe is written by ShipOrderService and read later by
	 * Ship_ItemService.onPostExecute after a ship.
	 */
	private String strOrderId = "", _buyerEmail="", _sellerEmail="", strItemId = "", strToId = "", strMsg = "",
			strShip_OrderId = "", strCategoryId = "", strUserId = "",
			strName = "", strPrice = "", strAddress = "", strDistance = "",
			strImage = "", strIs_Shipped = "", strCarrier = "",strTrackingNo = "",account_linked_stripe = "";
	private ConnectionDetector cd;
	/**
	 * boolShip picks the tab: false loads items to ship, true loads shipped items. It is sent to
	 * the web service and passed to each new adapter. once records that the shipped tab was
	 * already reached by a ship or by the automatic switch, which stops Ship_ItemService from
	 * switching again.
	 */
	private boolean boolShip = false, once = false;
	private Drawable myIcon;
	private SharedPreferences prefs;
	private Resources resource;
	private Dialog dialog,dialogSpinner;
	/**
	 * 1 means the next list load follows a successful ship request; Ship_ItemService resets it to
	 * 0 when it handles that load.
	 */
	private int callType=0;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_to_ship);

		resource = getResources();
		
		// getView also reads the preferences, so prefs is usable after either call. The views must
		// be bound before the listeners are set below.
		getView();
		prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		getView();
		// Falls back to "0" when no user id was saved; that value is still sent to the server as
		// the user id.
		strUserId = prefs.getString(Globals.USER_ID,"0");
		Log.i("strUserId", ""+strUserId);
		tvHeader.setText("Items To Ship");

		ivMenu.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		ivShipped.setOnClickListener(this);
		ivToShip.setOnClickListener(this);

		// The first load runs with boolShip still false, so the to-ship tab is requested first.
		if (cd.checkConnection()) {
			new Ship_ItemService().execute("");
		} else {
			Toast.makeText(context, "Interner connection is not available!",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Binds the header, tab strip and list views, and creates the ConnectionDetector that each
	 * load checks before starting a task.
	 */
	private void getView() {
		context = this;
		lv_Item = (ListView) findViewById(R.id.lv_Item);
		llShort = (LinearLayout) findViewById(R.id.llShort);
		ivToShip = (ImageView) findViewById(R.id.ivToShip);
		ivShipped = (ImageView) findViewById(R.id.ivShipped);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		cd = new ConnectionDetector(context);
		prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getIntent().hasExtra("activitySend")) {
				startActivity(new Intent(context, MyListingActive_List.class));
				finish();
			} else {
				startActivity(new Intent(context, TODOS_Activity.class));
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			if (getIntent().hasExtra("activitySend")) {
				startActivity(new Intent(context, TODOS_Activity.class));
				finish();
			} else {
				startActivity(new Intent(context, TODOS_Activity.class));
				finish();
			}
			break;
		case R.id.ivMenu:
			startActivity(new Intent(context, TapBoardActivity.class));
			finish();
			break;
			
			// Switches to the to-ship tab. boolShip must be set before the task starts, because
			// doInBackground reads it when it builds the request.
			case R.id.ivToShip:
			boolShip = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myIcon = resource.getDrawable(R.drawable.item_toship_toship);
				llShort.setBackgroundDrawable(myIcon);
			} else {
				myIcon = resource.getDrawable(R.drawable.item_toship_toship);
				llShort.setBackgroundDrawable(myIcon);
			}
			if (cd.checkConnection()) {
				new Ship_ItemService().execute("");
			} else {
				Toast.makeText(context, "Interner connection is not available!",
						Toast.LENGTH_LONG).show();
			}
			
			break;
		// Switches to the shipped tab. The strip background changes at once, before the new list
		// arrives.
		case R.id.ivShipped:
			boolShip = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myIcon = resource.getDrawable(R.drawable.item_toship_shipped);
				llShort.setBackgroundDrawable(myIcon);
			} else {
				myIcon = resource.getDrawable(R.drawable.item_toship_shipped);
				llShort.setBackgroundDrawable(myIcon);
			}
			if (cd.checkConnection()) { 
				new Ship_ItemService().execute("");
			} else {
				Toast.makeText(context, "Interner connection is not available!",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "deprecation", "static-access" })
	@SuppressLint("NewApi")
	public void getShip(boolean isShip) {
		try {
			boolShip = isShip;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				myIcon = resource.getDrawable(R.drawable.item_toship_shipped);
				llShort.setBackgroundDrawable(myIcon);
			} else {
				myIcon = resource.getDrawable(R.drawable.item_toship_shipped);
				llShort.setBackgroundDrawable(myIcon);
			}
			if (cd.checkConnection()) {
				new Ship_ItemService().execute("");
			} else {
				Toast.makeText(this, "Interner connection is not available!",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adapter showing the items to ship
	 * 
	 */
	public class ToShipAdapter extends BaseAdapter {
		private ConnectionDetector cd;
		private Context context;
		private boolean boolship;
		private ArrayList<ItemToShipModal> mList;
		private Animation RightSwipe;
		private DisplayImageOptions options;
		private ImageLoader iLoader_item = ImageLoader.getInstance();
		private String strUserId;
		private SharedPreferences pref;
		/**
		 * Carrier names shown by the inner Adapter in the carrier picker; OpenSpinner refills it
		 * each time it opens.
		 */
		private ArrayList<String> mSpinnerList = new ArrayList<String>();
		int ItemPostion;
		/**
		 * Item ids of every row, rebuilt on each chat tap and sent to ChatActivity along with the
		 * tapped row's index.
		 */
		private ArrayList<String> mItem_IdList = new ArrayList<String>();
		
		
		
		/**
		 * Keeps a reference to the caller's list rather than a copy, so later changes to
		 * mItemToShipList show up in this adapter.
		 */
		public ToShipAdapter(Context context, boolean boolship,
				ArrayList<ItemToShipModal> mItemToShipList, String strUserId) {
			this.context = context;
			mList = mItemToShipList;
			this.boolship = boolship;
			cd = new ConnectionDetector(context);
			this.strUserId = strUserId;
			pref = this.context.getSharedPreferences(Globals.APP_PREF,
					Context.MODE_PRIVATE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Caches a row's child views in the view's tag, so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			private ImageView ivChat, ivShipped, ivItemImage, ivSold;
			private TextView tvName;
			private EditText evAddress;
			private LinearLayout llBtnbg;
		}

		@SuppressLint("NewApi")
		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// saved in its tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater vi = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.item_to_ship_child, null);

				holder.ivChat = (ImageView) convertView
						.findViewById(R.id.ivChat);
				holder.ivShipped = (ImageView) convertView
						.findViewById(R.id.ivShipped);
				holder.ivItemImage = (ImageView) convertView
						.findViewById(R.id.ivItemImage);
				holder.ivSold = (ImageView) convertView.findViewById(R.id.ivSold);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.evAddress = (EditText) convertView
						.findViewById(R.id.evAddress);
				holder.llBtnbg = (LinearLayout) convertView
						.findViewById(R.id.llBtnbg);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Any exception from this first configuration is ignored, and image loading continues
			// with the calls below.
			try {
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context)
						.imageDownloader(
								new BaseImageDownloader(context, 5 * 1000,
										20 * 1000)).build();

				ImageLoader.getInstance().init(config);
			} catch (Exception e) {

			}
			ItemPostion = position;
			// iLoader_item holds the same singleton as ImageLoader.getInstance(), so both init
			// calls in this method target one loader.
			iLoader_item.init(ImageLoaderConfiguration.createDefault(context));

			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.list_item_image_frame)
					.showImageForEmptyUri(R.drawable.no_image)
					.showImageOnFail(R.drawable.no_image)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Rows with is_shipped "N" get the button background with the active ship button; any
			// other value gets the second background.
			if (mList.get(position).getIs_shipped().equals("N")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.llBtnbg.setBackground(context.getResources().getDrawable(
							R.drawable.item_ship_chat_ship1));
				} else
					holder.llBtnbg.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.item_ship_chat_ship1));

			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.llBtnbg.setBackground(context.getResources().getDrawable(
							R.drawable.item_ship_chat_ship2));
				} else
					holder.llBtnbg.setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.item_ship_chat_ship2));

			}

			// The badge follows the tab the adapter was built for, not the row's own is_shipped
			// value.
			if (boolship) {
				holder.ivSold.setImageDrawable(context.getResources().getDrawable(
						R.drawable.item_ship_shipped));
			} else {
				holder.ivSold.setImageDrawable(context.getResources().getDrawable(
						R.drawable.item_ship_sold));
			}

			holder.tvName.setText(mList.get(position).getName());
			// The raw address is shown first; a non-empty address is then replaced by the
			// three-line form below.
			holder.evAddress.setText(mList.get(position).getAddress());

			iLoader_item.displayImage(mList.get(position).getImage(),
					holder.ivItemImage, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(final String imageUri,
								View view, Bitmap loadedImage) {

						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
						}
					});

			// Listeners read the row index from the view's tag, and the tag is reset on each bind,
			// so a recycled row acts on its current item.
			holder.evAddress.setTag(position);
			holder.ivShipped.setTag(position);
			holder.ivChat.setTag(position);

			// Appending "%%" guarantees at least three parts after the split, so indexes 0 to 2
			// always exist, even for an address with no '%'.
			if (!mList.get(position).getAddress().equals("")) {
				/*** address parts are separated by '%', each shown on its own line **/

				String[] addressParts = (mList.get(position).getAddress() + "%%").split("%", -1);
			
				// A part the address lacks shows as an empty line. In the first part, the first comma
				// becomes a space. In the other parts, a leading comma is dropped and the remaining commas
				// get a space after them. Example: "a,b%,c,d%,e,f" shows as "a b", "c, d" and "e,
				// f" on three lines.
				String line1 =addressParts[0].replaceFirst(",", " ");
				String line2 = addressParts[1].replaceFirst(",", "").trim().replaceAll(",", ", ");
				String line3 = addressParts[2].replaceFirst(",", "").trim().replaceAll(",", ", ");
				holder.evAddress.setText(line1+"\n"+line2+"\n"+line3);
				
			}

			// A long press copies the stored address, with its '%' separators and not the
			// three-line text, through the clipboard API that matches the device version.
			holder.evAddress.setOnLongClickListener(new View.OnLongClickListener() {

				@SuppressWarnings("deprecation")
				@SuppressLint("NewApi")
				@Override
				public boolean onLongClick(View v) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) context
								.getSystemService(context.CLIPBOARD_SERVICE);
						clipboard.setText(mList.get((Integer) v.getTag())
								.getAddress());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
								.getSystemService(context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData
								.newPlainText(
										"item to ship",
										mList.get((Integer) v.getTag())
												.getAddress());
						clipboard.setPrimaryClip(clip);
					}
					Toast.makeText(context, "Copy to clipboard",Toast.LENGTH_LONG).show();
					// Returning false leaves the long press unconsumed, so the view's own
					// long-press handling still runs.
					return false;
				}
			});
			
			// The ship icon reacts only for rows whose is_shipped is "N"; it passes the row and
			// its button strip to the dialog.
			holder.ivShipped.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (mList.get((Integer) v.getTag()).getIs_shipped().equals("N")) {/*** only items not shipped yet (N) can be shipped **/
						
						String _strorder  = mList.get((Integer) v.getTag()).getOrderid(); /*** to get order id ***/
						openShipDialog(mList.get((Integer) v.getTag()), holder.llBtnbg);
					}

				}
			});

			// Chat opens ChatActivity for the tapped item's user and item, passes every row's item
			// id and this row's index as a string, and finishes the host activity.
			holder.ivChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonAnimation(v);
					int ps = (Integer) v.getTag();
					ItemToShipModal im = mList
							.get((Integer) v.getTag());
					
					/*****itemid array list****/
					mItem_IdList.clear();	
					// The ids are collected in list order, so the index passed as ITEMPOSITION
					// points at this row's id in ItemArray.
					for(int i=0; i< mList.size(); i++)
					{
						ItemToShipModal row = mList.get(i);
						mItem_IdList.add(row.getItemid());
					}
					Log.i("strUserId", ""+strUserId);
					Log.i("im.getUserid()", ""+im.getUserid());
					Intent i = new Intent(context, ChatActivity.class);
					i.putExtra("itemid", im.getItemid());
					i.putExtra("from_id", im.getUserid());
					i.putExtra("Distance", im.getDistance());
					i.putExtra("ItemArray", mItem_IdList); /** **item ids of all listed items **/
					i.putExtra("Chat_Back","ItemToShip_Activity");
					i.putExtra("ITEMPOSITION", ""+ps);/** position of this item in the item id array **/
					((Activity) context).startActivity(i);
					((Activity) context).finish();
				}
			});

			return convertView;
		}

		/**
		 * Plays the slide_left animation on the tapped view.
		 */
		public void buttonAnimation(View v) {
			RightSwipe = AnimationUtils.loadAnimation(context,
					R.anim.slide_left);
			v.startAnimation(RightSwipe);
		}
		
		/**
		 * Builds a full-screen, transparent, non-cancelable dialog that collects a carrier and a
		 * tracking number for m_item. Only the close and complete icons dismiss it.
		 */
		public void openShipDialog(final ItemToShipModal m_item, final LinearLayout llBtnbg)
		{
			final Dialog dialog = new Dialog(context);
			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.dialog_tracking_no);
			
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.getWindow().setAttributes(lp);
			
			ImageView ivComplete=(ImageView) dialog.findViewById(R.id.ivComplete);
			ImageView ivClose=(ImageView) dialog.findViewById(R.id.ivClose);
			final TextView tvCarrier=(TextView) dialog.findViewById(R.id.tvCarrier);
			final TextView evTrackingNo=(TextView) dialog.findViewById(R.id.evTrackingNo);
			RelativeLayout rlCarrier=(RelativeLayout) dialog.findViewById(R.id.rlCarrier);
			
				// Tapping the tracking field clears its hint text.
				evTrackingNo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					evTrackingNo.setHint("");
				}
				});
			
			rlCarrier.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OpenSpinner(tvCarrier);
				}
			});
			
			// The dialog closes before the inputs are checked, so after a missing value the user
			// sees the message and must tap the ship icon again.
			ivComplete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					String strTrackingNo = evTrackingNo.getText().toString().trim();
					String strCarrier = tvCarrier.getText().toString().trim();
							
					// The tracking number is checked first, then the carrier; only when both are
					// non-empty after trimming is the network checked.
					if (strTrackingNo.length() == 0) {
						Custom_Dialog.dialogCode(2, null,
								"Please enter tracking no.", context);
					}
					else if (strCarrier.length() == 0) {
						Custom_Dialog.dialogCode(2, null,
								"Please select carrier", context);
					}
					else if (cd.checkConnection()) {
						// Marks the outer activity, so the list reload that follows a successful
						// ship handles the payout step.
						callType=1;
						new ShipOrderService(m_item, llBtnbg,strTrackingNo,strCarrier).execute("");
					} else {
						Toast.makeText(context,
								"Interner connection is not available!",
								Toast.LENGTH_LONG).show();
					}
			
				}
			});
			
			ivClose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			
			dialog.show();
		}
		
		/**
		 * Shows a full-screen picker listing the carriers; a tapped entry is written into
		 * tvCarrier, which the ship dialog later reads and trims.
		 */
		public void OpenSpinner(final TextView tvCarrier)
		{
			final Dialog dialogSpinner = new Dialog(context);
			dialogSpinner.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialogSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogSpinner.setCancelable(false);
			dialogSpinner.setContentView(R.layout.itemdetails_listview);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialogSpinner.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialogSpinner.getWindow().setAttributes(lp);
			dialogSpinner.show();
			dialogSpinner.setCanceledOnTouchOutside(true);
			final ListView lvt = (ListView) dialogSpinner.findViewById(R.id.lvDialog);
			// Clearing before adding keeps the list at three entries, however many times the
			// picker is opened.
			mSpinnerList.clear();
			mSpinnerList.add("USPS");
			mSpinnerList.add("FEDEX");
			mSpinnerList.add("UPS");
			
			
			Adapter carrierAdapter = new Adapter(context);
			lvt.setAdapter(carrierAdapter);

			// The row position indexes mSpinnerList directly, since the adapter shows that list in
			// order.
			lvt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					String carrier = mSpinnerList.get(position);
					tvCarrier.setText(carrier);
					dialogSpinner.dismiss();
				}
			});
		}
		/******* Adapter for the carrier list *******/
		public class Adapter extends BaseAdapter {

			private Context context;

			/**
			 * Reads its rows from the enclosing adapter's mSpinnerList, so it must be used after
			 * OpenSpinner has filled that list.
			 */
			public Adapter(Context context) {
				this.context = context;
			}

			@Override
			public int getCount() {

				return mSpinnerList.size();
			}

			@Override
			public Object getItem(int position) {

				return mSpinnerList.get(position);
			}

			@Override
			public long getItemId(int position) {

				return 0;
			}

			/**
			 * Inflates a new row on every call and ignores convertView; each row shows one carrier
			 * name.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View rowView = null;

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.itemdetails_listview_listitem,
						parent, false);
				TextView tvSpinner = (TextView) rowView.findViewById(R.id.tvSpinner);
				tvSpinner.setText(mSpinnerList.get(position));
				System.out.println(mSpinnerList.get(position));
				return rowView;
			}

		}
		/**
		 * Sends one GET request that triggers an email to the buyer after a ship; its outcome is
		 * never reported to the UI.
		 */
		private class TriggerEmail2 extends AsyncTask<Void, Void, Boolean> {
			JSONObject json;
			String success = "error";
			String email_buyer ="";
			private TriggerEmail2(String _email) {

				email_buyer = _email;
				Log.v("email_buyer", "email_buyer"+email_buyer);
			}

			@Override
			protected void onPreExecute() {
					}

			@Override
			protected Boolean doInBackground(Void... params) {
				// The buyer email is URL-encoded before it goes into the query string; the other
				// parameters are fixed.
				String url = WebServices.newBaseUrl + "admin/api.php?api_action=campaign_send&api_key=YOUR_API_KEY&email="+ encodeParam(email_buyer) + "&campaignid=73&type=html&action=send&api_output=json";
				try {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse responseGet = null;
					try {
						responseGet = client.execute(get);
					} catch (Exception e) {
						// A failed request ends the task without logging; the parsing errors below
						// are caught and printed.
						return null;
					}
					HttpEntity resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) {
						InputStream instream = resEntityGet.getContent();
						String result = Refrence.convertStreamToString(instream);

						// The reply is parsed into json, but nothing reads it afterwards.
						json = new JSONObject(result);

						Log.d("re" + result, "msg");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			/**
			 * Encodes value as UTF-8 form data. A null value becomes the text "null", and if the
			 * encoding is refused the raw text is returned.
			 */
			private String encodeParam(String value) {
				try {
					return URLEncoder.encode(String.valueOf(value), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					return String.valueOf(value);
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
			
			}

		}
		/**
		 * Marks one order as shipped on the server, then on success reloads the shipped tab, which
		 * goes on to the payout step.
		 */
		private class ShipOrderService extends AsyncTask<String, Void, String> {

			private ProgressDialog mProgressDialog;
			private String errorMessage, msg;
			private ItemToShipModal modal;
			private LinearLayout llBtnbg1;

			private String strCarrier, strTrackingNo;
			
			/**
			 * The carrier and tracking number are the trimmed values that the dialog has already
			 * checked as non-empty.
			 */
			public ShipOrderService(ItemToShipModal item_toship,
					LinearLayout llBtnbg, String strTrackingNo,String strCarrier) {
				llBtnbg1 = llBtnbg;
				modal = item_toship;
				this.strCarrier = strCarrier;
				this.strTrackingNo = strTrackingNo;
			}

			@Override
			protected void onPreExecute() {
				mProgressDialog = ProgressDialog.show(context, "",
						"Loading, please wait...", true);
			}

			@Override
			protected String doInBackground(String... params) {
				WebServices webServices = new WebServices();

				/***userid, orderid, carrier, tracking no***/
				Log.e("userid", " "+strUserId);
				// Sends the user id, the row's order id, the carrier and the tracking number.
				JSONObject json = webServices.OrderShipFunction(strUserId, modal.getOrderid(), strCarrier,strTrackingNo);
				try {
					if (json != null
							&& json.getString(Globals.REG_SUCCESSFULLY) != null) {

						String res = json.getString(Globals.REG_SUCCESSFULLY);
						// A status equal to Globals.STATUS gives "true" and stores the server's
						// account_linked_stripe flag for the reload. Any other status gives
						// "false" and clears the flag.
						if (res.equals(Globals.STATUS)) {
							msg = json.getString("message");
							account_linked_stripe = json.getString("account_linked_stripe");
							errorMessage = "true";
						} else {
							msg = json.getString("message");
							errorMessage = "false";
							account_linked_stripe = "";
						}

					} else {
						errorMessage = "error in posting";
						account_linked_stripe = "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = "false";
				}
				return errorMessage;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is closed before either outcome is handled, since both may
				// open another dialog or task.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				if (result.equals("true")) {
					
					// The buyer email request runs in parallel with the reload below, and nothing
					// waits for it.
					new TriggerEmail2(modal.getBuyerEmail()).execute();
					
					boolShip = true;
					once = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						myIcon = resource
								.getDrawable(R.drawable.item_toship_shipped);
						llShort.setBackgroundDrawable(myIcon);
					} else {
						myIcon = resource
								.getDrawable(R.drawable.item_toship_shipped);
						llShort.setBackgroundDrawable(myIcon);
					}
					// The list is emptied and the adapter notified before the reload, so the
					// shipped row disappears while the shipped tab loads.
					if (cd.checkConnection()) {
						if(mItemToShipList.size()>0)
						{
						mItemToShipList.clear();
						notifyDataSetChanged();
						}
						new Ship_ItemService().execute("");
					} else {
						Toast.makeText(context,
								"Interner connection is not available!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					// Shows the server message from a failed ship; when no response arrived, msg
					// was never set.
					Custom_Dialog.dialogCode(2, null, msg, context);

				}
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

		}

		
	}
	
	/**
	 * Loads the current tab's items for strUserId and installs a fresh adapter. Its result is
	 * "true", "false", "network", or "" when a JSON field is missing; onPostExecute branches on
	 * these four.
	 */
	private class Ship_ItemService extends AsyncTask<String, Void, String> {
		private ProgressDialog mProgressDialog;
		private String errorMessage = "", msg = "";
		// Filled off the UI thread and put in mItemToShipList on it, so the shown list never changes under its adapter.
		private final ArrayList<ItemToShipModal> rows = new ArrayList<ItemToShipModal>();

		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(context, "",
					"Loading, please wait...", true);
		}

		@Override
		protected String doInBackground(String... params) {
			WebServices webServices = new WebServices();
			// Runs off the UI thread and reads boolShip as it stands when the task starts.
			JSONObject json = webServices.ItemToShipFunction(strUserId,boolShip);
			try {

				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null) {

					String res = json.getString(Globals.REG_SUCCESSFULLY);

					if (res.equals(Globals.STATUS)) {
						JSONArray jArray = json.getJSONArray("Item");
						// Every item must have all the keys read below: a missing one throws
						// JSONException, leaves errorMessage as "", and keeps the rows parsed
						// before it.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject job = jArray.getJSONObject(i);
							strIs_Shipped = job.getString("is_shipped");
							strOrderId = job.getString("orderid");
							strItemId = job.getString("itemid");
							strToId = job.getString("userid");
							strCategoryId = job.getString("categoryid");
							strName = job.getString("name");
							strPrice = job.getString("price");
							strAddress = job.getString("address");
							strDistance = job.getString("distance");
							// Image paths from the server are relative and are prefixed with
							// WebServices.localImageUrl.
							strImage = WebServices.localImageUrl;
							strImage = strImage + job.getString("image");
							
							_buyerEmail =  job.getString("buyer_email");
							_sellerEmail = job.getString("seller_email");
							
							/*** one ItemToShipModal per JSON item ***/
							
							rows.add(new ItemToShipModal(strOrderId,
									strItemId, strToId, strCategoryId, strName,
									strPrice, strAddress, strDistance,
									strImage, strIs_Shipped, _buyerEmail, _sellerEmail));
							// The message is read only while items exist, so with an empty array
							// msg stays "".
							msg = json.optString("message");
						}
						errorMessage = "true";
					} else {
						msg = json.optString("message");
						errorMessage = "false";
					}
				} else {
					// A null reply, or one without the status key, is reported as a slow
					// connection.
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return errorMessage;
		}

		@SuppressWarnings("static-access")
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// On success the list is replaced and a new adapter is built with the current tab,
			// which also sets the sold or shipped badge.
			if (result.equals("true")) {
				mItemToShipList.clear();
				mItemToShipList.addAll(rows);
				ToShipAdapter Shipadapter = new ToShipAdapter(context,
						boolShip, mItemToShipList, strUserId);
				lv_Item.setAdapter(Shipadapter);
				
				if (callType==1){
					callType=0;
								
					// Only after a ship: "N" opens PaymentInfo with screnTyp "toship", "Y" shows
					// the payout message, and any other value shows nothing.
					if (account_linked_stripe.equals("N")){
						Intent intent=new Intent(ToShipActivity.this, PaymentInfo.class);
						intent.putExtra("screnTyp", "toship");
						startActivity(intent);
					}
					else if (account_linked_stripe.equals("Y")){
						
						Custom_Dialog.dialogCode(2, null, "GREAT!\n\nFunds will be transferred once\nthe buyer receives their item.", context);
					}
				}
			}

			else if (result.equals("false")) 
			{
				// An empty shipped tab restores the to-ship background and shows a notice.
				// boolShip stays true, so the next load still asks for shipped items.
				if (boolShip) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						myIcon = resource
								.getDrawable(R.drawable.item_toship_toship);
						llShort.setBackgroundDrawable(myIcon);
					} else {
						myIcon = resource
								.getDrawable(R.drawable.item_toship_toship);
						llShort.setBackgroundDrawable(myIcon);
					}
					
					
					Custom_Dialog.dialogCode(2, null,"No item shipped.", context);
				}
				
				else
				{
					// An empty to-ship tab still installs an adapter, which clears any rows left
					// from the last load.
					mItemToShipList.clear();
					mItemToShipList.addAll(rows);
					ToShipAdapter Shipadapter = new ToShipAdapter(context,
							boolShip, mItemToShipList, strUserId);
					lv_Item.setAdapter(Shipadapter);	
					
					// A reload after a ship that returns "false" still runs the payout step, and
					// in that case the "No item to ship" notice is skipped.
					if (callType==1){
						callType=0;

						if (account_linked_stripe.equals("N")){
							Intent intent=new Intent(ToShipActivity.this, PaymentInfo.class);
							intent.putExtra("screnTyp", "toship");
							startActivity(intent);
						}
						else if (account_linked_stripe.equals("Y")){
							Custom_Dialog.dialogCode(2, null, "GREAT!\n\nFunds will be transferred once\nthe buyer receives their item.", context);
						}
					}
					else{
					Custom_Dialog.dialogCode(2, null,"No item to ship", context);
					}
				}
			} else if (result.equals("network")) {
				
				// Reached when the reply was null or had no status key.
				Custom_Dialog.dialogCode(2, null,"Your internet connection is too slow", context);
			} 
			else {
				// Reached when parsing stopped on a missing field; the rows parsed before the
				// error are shown with the server message.
				if (once || (boolShip)) {
					mItemToShipList.clear();
					mItemToShipList.addAll(rows);
					ToShipAdapter Shipadapter = new ToShipAdapter(context,
							boolShip, mItemToShipList, strUserId);
					lv_Item.setAdapter(Shipadapter);
					Custom_Dialog.dialogCode(3, null, msg, context);
				} else {
					// On the to-ship tab, before any ship or switch, the screen moves once to the
					// shipped tab and reloads. once is then true, so a second parse error stays in
					// the branch above instead of looping. Example: to-ship fails, shipped loads;
					// if that fails too, its partial rows and message are shown.
					boolShip = true;
					once = true;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						llShort.setBackground(context.getResources()
								.getDrawable(R.drawable.item_toship_shipped));
					else
						llShort.setBackgroundDrawable(context.getResources()
								.getDrawable(R.drawable.item_toship_shipped));

					if (cd.checkConnection()) {
						new Ship_ItemService().execute("");
					} else {
						Toast.makeText(context,
								"Interner connection is not available!", Toast.LENGTH_LONG)
								.show();
					}
				}

				
			}
		}
	}
}
