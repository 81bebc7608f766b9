package com.obvevio.tapnsell.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.model.MessageBoardModal;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.tabboard.downmenu.MyAccountActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.AutoResizeTextView;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardActivity extends Activity implements View.OnClickListener {
	private ListView lvMessage;
	private ImageView ivBack, ivMenu;
	private ArrayList<MessageBoardModal> mList = new ArrayList<MessageBoardModal>();
	private MessageListCustomAdapter adapter;
	private WebServices webservice;
	private TextView tvHeader;
	private SharedPreferences pref;
	/**
	 * strBackFlag picks the screen reached on back; it stays "" when no flag was passed, which
	 * falls through to the notification or TapBoard case.
	 */
	private String strBackFlag = "", strUserId = "";
	private ConnectionDetector cd;
	/**
	 * Set only when the launching intent carries ComeFromNotification; back then just finishes if
	 * no known flag was given.
	 */
	private boolean StatusNoti;
	private Animation RightSwipe;

	private ImageLoader iLoader_Rounded = ImageLoader.getInstance();
	/**
	 * Static options built in InitializeView and read by the adapter for every avatar request.
	 */
	public static DisplayImageOptions options;
	/**
	 * Placeholder avatar decoded once by LoadImage and reused by loadImageListener for the start,
	 * failure and null-result cases.
	 */
	private Bitmap image_bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
		InitializeView();
	}

	@SuppressLint("NewApi")
	public void InitializeView() {
		webservice = new WebServices();
		cd = new ConnectionDetector(this);

		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		lvMessage = (ListView) findViewById(R.id.lvMessage);
		try {
			// Image downloader with a 5 second connect timeout and a 20 second read timeout; any
			// exception from building or applying this configuration is swallowed.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.imageDownloader(new BaseImageDownloader(this, 5 * 1000,
							20 * 1000)).build();
			iLoader_Rounded.getInstance().init(config);
		} catch (Exception e) {
		}
		Bundle extras = getIntent().getExtras();
		// Extras are null when the activity is started without any, leaving strBackFlag at "".
		if (extras != null) {
			strBackFlag = extras.getString("MessageBoard_Flag");
			if ((extras != null) && (extras.containsKey("ComeFromNotification"))) {
				StatusNoti = true;
			}
			// getString gives null when MessageBoard_Flag is absent; resetting to "" keeps the
			// equals calls in the back handlers from throwing.
			if (strBackFlag == null) {
				strBackFlag = "";
			}
		}
		// Empty when no user id is stored; doInBackground then sends "0" instead.
		strUserId = pref.getString("UserID", "");
		tvHeader.setText("Message Board");
		ivMenu.setVisibility(View.VISIBLE);
		iLoader_Rounded.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();
		// Must run before any row is drawn, since the image listener paints this bitmap while
		// avatars load.
		LoadImage();
		ivBack.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		// With no connection the list is never fetched and stays empty, and only the toast is
		// shown.
		if (cd.checkConnection()) {
			// From Honeycomb on, the thread-pool executor lets this task run alongside other
			// AsyncTasks instead of waiting in the serial queue.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new TODOSBackTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			} else {
				new TODOSBackTask().execute(new String[0]);
			}
		} else {
			Toast.makeText(MessageBoardActivity.this, "Interner connection is not available!", Toast.LENGTH_LONG).show();
		}
	}

	private void LoadImage() {
		image_bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.message_user_icon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			try {
				if (strBackFlag.equals("TapBoard")) {
					Intent i = new Intent(MessageBoardActivity.this,

					TapBoardActivity.class);
					startActivity(i);
				} else if (strBackFlag.equals("MyAccount")) {
					Intent i = new Intent(MessageBoardActivity.this,
							MyAccountActivity.class);
					i.putExtra("MyAccount_Flag", strBackFlag);
					startActivity(i);
				} else if (strBackFlag.equals("TODOS")) {
					Intent i = new Intent(MessageBoardActivity.this,

					TODOS_Activity.class);
					startActivity(i);
				} else {
					if (StatusNoti) {
						finish();
					} else {
						Intent i = new Intent(MessageBoardActivity.this,

						TapBoardActivity.class);
						startActivity(i);
					}
				}
			} catch (Exception e) {
				Intent i = new Intent(MessageBoardActivity.this,
						HomeActivity.class);
				startActivity(i);
			}
			finish();

			break;
		// The menu icon always returns to TapBoardActivity and closes this screen.
		case R.id.ivMenu:
			Intent i = new Intent(MessageBoardActivity.this,

			TapBoardActivity.class);
			startActivity(i);
			finish();
			break;

		default:
			break;
		}
	}

	public class MessageListCustomAdapter extends ArrayAdapter<MessageBoardModal> {

		ViewHolder holder;
		private ArrayList<MessageBoardModal> messages = new ArrayList<MessageBoardModal>();

		public MessageListCustomAdapter(Context context, int textViewResourceId,
				ArrayList<MessageBoardModal> messages) {
			super(context, textViewResourceId, messages);
			// Keeps the very list passed in, so rows read from the same mList the task filled and
			// sorted.
			this.messages = messages;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Holder is reset each call; a recycled convertView brings its holder back through the
			// view tag instead of repeating findViewById.
			holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.message_board_item, null);
				holder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rlMain);
				holder.ivUser = (ImageView) convertView.findViewById(R.id.ivUser);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvMessage = (TextView) convertView.findViewById(R.id.tvMessage);
				holder.tvMessagecnt = (AutoResizeTextView) convertView.findViewById(R.id.tvMessagecnt);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			MessageBoardModal m_ItemListing = messages.get(position);

			String UserImage = m_ItemListing.getUserimage();
			// Both branches pass loadImageListener, so an empty image URL still ends up showing
			// the placeholder through the listener callbacks.
			if (UserImage.length() > 0) {

				iLoader_Rounded.displayImage(UserImage, holder.ivUser,
						options, loadImageListener);// Rounded Bitmap

			} else {
				iLoader_Rounded.displayImage("", holder.ivUser, options,
						loadImageListener);
			}
			holder.tvName.setText(m_ItemListing.getUsername());
			holder.tvMessage.setText(m_ItemListing.getMessage());
			String message_cnt = m_ItemListing.getUnread();
			Log.d("message_cnt", "" + message_cnt);
			// Badge is hidden for "0", an empty string or null, and shown with the raw text
			// otherwise, e.g. "3" shows a badge reading 3.
			if (message_cnt != null && !message_cnt.equals("") && message_cnt.equals("0")) {
				holder.tvMessagecnt.setVisibility(View.GONE);
			} else if (message_cnt != null && !message_cnt.equals("")) {
				holder.tvMessagecnt.setVisibility(View.VISIBLE);
				holder.tvMessagecnt.setText(message_cnt);
			} else {
				holder.tvMessagecnt.setVisibility(View.GONE);
			}
			// The position travels in the view tag so the click handler can find its row; a tag of
			// 2 opens the profile for the userid of messages.get(2).
			holder.ivUser.setTag(position);
			holder.ivUser.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int newPosition = Integer.valueOf(v.getTag().toString());
					MessageBoardModal m_item = messages
							.get(newPosition);
					Intent i = new Intent(MessageBoardActivity.this,
							TapSellReviewUser.class); 
					i.putExtra("othersUserID", m_item.getTo_id()); 
					i.putExtra("MyAccount_Flag", "watch"); 
					startActivity(i);

				}
			});
			// Row click: plays the slide animation, rebuilds mItem_IdList from every row's itemid
			// in current sort order, and passes that list plus the tapped position as a string to
			// ChatActivity before closing this screen.
			holder.rlMain.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							buttonAnimation(v);
							Log.i("holderrlMain_position", position + "");
							strPosition = String.valueOf(position);

							MessageBoardModal m_item = messages.get(position);
							mItem_IdList.clear();
							for (int i = 0; i < messages.size(); i++) {
								MessageBoardModal row = messages.get(i);
							mItem_IdList.add(row.getItemid());
							}
							Intent i = new Intent(MessageBoardActivity.this, ChatActivity.class);
							i.putExtra("itemid", m_item.getItemid());
							i.putExtra("from_id", m_item.getTo_id());
							i.putExtra("Messageboard", "Y");
							i.putExtra("Chat_Back", strBackFlag);
							i.putExtra("ItemArray", mItem_IdList);
							i.putExtra("ITEMPOSITION", strPosition+""); 
							startActivity(i);
							finish();
						}
			});
			return convertView;
		}

		public class ViewHolder {
			TextView tvName;
			TextView tvMessage;
			ImageView ivUser;
			AutoResizeTextView tvMessagecnt;
			RelativeLayout rlMain;
		}

	}

	/**
	 * Fetches the board for strUserId, fills mList in the background, then builds the adapter or
	 * shows an error dialog on the main thread.
	 */
	private class TODOSBackTask extends AsyncTask<String, Void, String> {
		private ProgressDialog progressDialog;
		String message, errorMessage;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(MessageBoardActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty user id is sent as "0" rather than as an empty parameter.
			if (strUserId.length() == 0) {
				strUserId = "0";
			}
			Log.e("userid", " " + strUserId);
			JSONObject json = webservice.MessageBoardFunction(strUserId);
			try {

				// getString throws JSONException when the status key is missing, which the catch
				// below turns into "false".
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						// Each element of the "Item" array becomes one MessageBoardModal; a
						// missing field throws and ends parsing with "false", keeping the rows
						// already added.
						JSONArray Item = json.getJSONArray("Item");
						for (int i=0; i < Item.length(); i++) {
							JSONObject Jmsg = Item.getJSONObject(i);
							String strUserName = Jmsg.getString("username");
							String strUserImage = Jmsg.getString("userimage");
							message = Jmsg.getString("message");
							String strItemId = Jmsg.getString("itemid");
							// Item image URL is the service's localImageUrl prefix followed by the
							// item's "image" value.
							String strImage = WebServices.localImageUrl;
							strImage += Jmsg.getString("image");
							String strName = Jmsg.getString("name");
							String strToId = Jmsg.getString("userid");
							String strUnRead = Jmsg.getString("unread");
							String strDate = Jmsg.getString("message_date");
							Log.d("unread", strUnRead);
							mList.add(new MessageBoardModal(strUserName, strUserImage, message, strItemId,
									strImage, strName, strToId, strUnRead, strDate));
						}
						errorMessage = "true";
					} else {
						errorMessage = "false";
						// The server's text goes into the task's message field, which
						// onPostExecute shows in the failure dialog.
						message = json.optString("message"); 
					}
				} else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			// Returns "true" after the rows are parsed, "false" when the server reports no success
			// (its message is kept for the dialog) or its reply does not parse, or "network" when no
			// JSON came back.
			return errorMessage;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String result) {

			// The dialog is dismissed before any branch so it never stays up after an error.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.equals("true")) {

				// Newest messages first
				Collections.sort(mList, new Comparator<MessageBoardModal>() {
					// Pattern reads year, then day, then month, then time; comparing the second
					// row's date to the first's puts later dates ahead.
					DateFormat f = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");

					@Override
					public int compare (final MessageBoardModal mapping1, final MessageBoardModal mapping2) {
						try {
							return f.parse(mapping2.getMeessageDat()).compareTo(
									f.parse(mapping1.getMeessageDat()));
						} catch (Exception e)
						{
							// compare() cannot throw the checked ParseException; an unparsable
							// message_date is compared as text instead, so an empty one sorts last.
							return mapping2.getMeessageDat().compareTo(mapping1.getMeessageDat());
						}
					}
				});
				// The adapter is created only after sorting, so the list is shown already in date
				// order.
				adapter = new MessageListCustomAdapter(MessageBoardActivity.this,
						R.layout.message_board_item, mList);
				lvMessage.setAdapter(adapter);
			} else if (result.equals("network")) {
				// A null JSON reply is reported to the user as a slow connection.
				String message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message,MessageBoardActivity.this);
			} else {
				// Shows the message field: the server's text when it reported failure, otherwise
				// whatever the last parse left there.
				Custom_Dialog.dialogCode(2, null, message,MessageBoardActivity.this);
			}
		}
	}

	/**
	 * Paints the placeholder when a load starts or fails, and on completion replaces it with a
	 * center-cropped copy of the downloaded bitmap.
	 */
	ImageLoadingListener loadImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			Bitmap new_bitmap = null;
			if (loadedImage != null) {
				// Target size is the ninetydp dimension converted to pixels by getDimension.
				new_bitmap = RoundedImageView_CenterCrop
						.scaleCenterCrop(
								loadedImage,
								(int) getResources().getDimension(
										R.dimen.ninetydp), false);
				((ImageView) view).setImageBitmap(new_bitmap);
			} else {
				((ImageView) view).setImageBitmap(image_bitmap);
			}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Rebuilt on every row click and sent to ChatActivity as the ItemArray extra.
	 */
	private ArrayList<String> mItem_IdList = new ArrayList<String>();
	/**
	 * Holds the tapped row's position as text for the ITEMPOSITION extra.
	 */
	String strPosition;
	public void buttonAnimation(View view) {
		// The slide_left animation is loaded again on each tap and started on the tapped row view.
		RightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		view.startAnimation(RightSwipe);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same flag routing as the back icon, so a change to one should be made in both.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (strBackFlag.equals("TapBoard")) {
					Intent i = new Intent(MessageBoardActivity.this,
							TapBoardActivity.class);
					startActivity(i);
				} else if (strBackFlag.equals("MyAccount")) {
					Intent i = new Intent(MessageBoardActivity.this,
							MyAccountActivity.class);
					i.putExtra("MyAccount_Flag", strBackFlag);
					startActivity(i);
				} else if (strBackFlag.equals("TODOS")) {
					Intent i = new Intent(MessageBoardActivity.this,
							TODOS_Activity.class);
					startActivity(i);
				} else {
					if (StatusNoti) {
						finish();
					} else {
						Intent i = new Intent(MessageBoardActivity.this,
								TapBoardActivity.class);
						startActivity(i);
					}
				}
			} catch (Exception e) {
				Intent i = new Intent(MessageBoardActivity.this,
						HomeActivity.class);
				startActivity(i);
			}
			finish();

			// The key event is not handed to super, so the default back behaviour is not invoked
			// from here; the explicit finish closes the screen.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
