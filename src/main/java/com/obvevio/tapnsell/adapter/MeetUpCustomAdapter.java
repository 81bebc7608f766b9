/*
 * Shows meet-up entries in a list, with each row giving a title, an address, time and day strings
 * and a user picture loaded by AQuery. Each tappable view in a row stores its position as a tag,
 * and click handlers use that tag to find the entry. A tap on the title or the picture opens
 * TapSellReviewUser for the entry's user, and a tap on the suggest icon opens ChooseMeetUpActivity
 * with the order id. A tap on the chat icon opens ChatActivity if a user id is saved in the
 * preferences, and otherwise opens Login_Dialog_Activity for a result. Several handlers cast the
 * context to Activity, so the adapter must be built with an Activity.
 */
package com.obvevio.tapnsell.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.apptentive.android.sdk.Log;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.meetup.ChooseMeetUpActivity;
import com.obvevio.tapnsell.model.MeetUpListModal;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.RoundedImageView_CenterCrop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MeetUpCustomAdapter extends BaseAdapter {

	/**
	 * Holds the caller's list itself, not a copy, so later changes to it show once the owner calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<MeetUpListModal> mList;
	private Context context;
	private boolean isToday;
	private SharedPreferences pref;
	private String strUserId;
	private ImageLoader iLoader_Rounded;
	DisplayImageOptions options_item;
	DisplayImageOptions options;
	ImageLoader iLoader_item = ImageLoader.getInstance();
	/**
	 * Rebuilt on each chat tap from every entry's item id, in list order, so the index sent as
	 * "ITEMPOSITION" points at the tapped entry's item in this "ItemArray" extra.
	 */
	private ArrayList<String> mItem_IdList = new ArrayList<String>();
	/**
	 * Placeholder decoded once in the constructor from user_profile_img; the listener shows it
	 * while loading, on failure and when the loader returns no bitmap.
	 */
	private Bitmap image_bitmap = null;
	private ImageLoader imgLoader = ImageLoader.getInstance();
	ImageLoadingListener loadImageListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			((ImageView) view).setImageBitmap(image_bitmap);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A loaded picture is scaled and center-cropped to the ninetydp dimension, converted
			// to whole pixels, before it is shown.
			if (loadedImage != null) {

				Bitmap b = RoundedImageView_CenterCrop.scaleCenterCrop(
						loadedImage, (int) context.getResources()
								.getDimension(R.dimen.ninetydp), false);

				((ImageView) view).setImageBitmap(b);
			} else {
				((ImageView) view).setImageBitmap(image_bitmap);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * The context is kept for inflating rows and for starting activities from click handlers,
	 * which cast it to Activity.
	 */
	public MeetUpCustomAdapter(Context context, boolean isToday,
			ArrayList<MeetUpListModal> mList) {
		this.context = context;
		this.isToday = isToday;
		this.mList = mList;
		iLoader_Rounded = ImageLoader.getInstance();
		image_bitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.user_profile_img);
		// The same Globals.APP_PREF file is read again for the user id when chat is tapped.
		pref = context.getSharedPreferences(
				Globals.APP_PREF, Context.MODE_PRIVATE);
	}

	/**
	 * Stored in the row view's tag when the row is first inflated, so a recycled row reuses its
	 * looked-up views without calling findViewById again.
	 */
	public class ViewHolder {
		private TextView tvTitle;
		private TextView tvTime;
		private TextView tvAddress;
		private TextView tvDate;
		private ImageView ivUserImage, ivChatnew;
		private RelativeLayout llSuggestMeetup;
		private EditText evAddress;
		private ImageView ivSuggestOther;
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
		// Every position reports id 0, so rows have no distinct ids.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		// Image loader setup and display options are built only when a new row is inflated; a
		// recycled row just takes its holder back from the tag.
		if (view == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.meetupsnew, null);
			holder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			holder.ivUserImage = (ImageView) view.findViewById(R.id.ivUserImage);
			holder.ivSuggestOther = (ImageView) view.findViewById(R.id.ivsuggest_other);
			holder.ivChatnew = (ImageView) view.findViewById(R.id.ivChat);
			holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			// BaseImageDownloader takes timeouts in milliseconds, so connections give up after 5
			// seconds and reads after 20 seconds.
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
					.imageDownloader(
							new BaseImageDownloader(context, 5 * 1000, 20 * 1000))
					.build();
			iLoader_item.init(configuration);
			iLoader_Rounded.init(configuration);
			iLoader_Rounded.init(ImageLoaderConfiguration.createDefault(context));
			holder.llSuggestMeetup = (RelativeLayout) view
					.findViewById(R.id.llSuggestMeetup);
			
			options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.considerExifParams(true).build();
			
			options_item = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.user_profile_img)
			.showImageForEmptyUri(R.drawable.user_profile_img)
			.showImageOnFail(R.drawable.user_profile_img).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Log.v("ITEMPOIONHERE", "ITEMPOIONHERE");
		holder.tvTitle.setText(mList.get(position).getTitle());
		holder.tvAddress.setText(mList.get(position).getAddress());
		// Tags are reset on every bind, recycled rows included, so the click handlers read the
		// row's current position and not the one it had when inflated.
		holder.llSuggestMeetup.setTag(position);
		holder.ivSuggestOther.setTag(position);
		holder.tvTitle.setTag(position);
		holder.ivChatnew.setTag(position);
		holder.ivUserImage.setTag(position);
		
		// The date view gets the entry's time string and the time view gets its day string.
		holder.tvDate.setText(mList.get(position).getTime());
		holder.tvTime.setText(mList.get(position).getDay());
		
		AQuery androidAQuery = new AQuery(context);

		AQuery mainImage = androidAQuery.id(holder.ivUserImage);
		// AQuery loads the picture with its memory cache off and its file cache on.
		mainImage.image(mList.get(position).getUserimage().toString(), false, true);
		holder.tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					Log.v("ITEMPOION", "ITEMPOION");
				// The tag holds an Integer, so turning it into text and parsing it back gives the
				// same position as a direct cast.
				int row= Integer.valueOf(view.getTag().toString());
				Intent iReview=new Intent(context, TapSellReviewUser.class);
    			// The review screen gets the fixed flag " watch", with its leading space, and the
    			// id of the entry's user.
    			iReview.putExtra("MyAccount_Flag", " watch");
				iReview.putExtra("othersUserID", mList.get(row).getUserid().toString());
				context.startActivity(iReview);
			
			}
		});
		holder.ivUserImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
					Log.v("ITEMPOION", "ITEMPOION");
				int row= Integer.valueOf(view.getTag().toString());
				Intent iReview=new Intent(context, TapSellReviewUser.class);
    			iReview.putExtra("MyAccount_Flag", " watch");
				// Reads the position with a direct cast of the tag; the review screen gets the
				// same extras as from a title tap.
				iReview.putExtra("othersUserID", mList.get((Integer) view.getTag()).getUserid().toString());
				((Activity) context).startActivity(iReview);
			
			}
		});
		holder.ivSuggestOther.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("suggest", "suggest");
				Intent i = new Intent(context, ChooseMeetUpActivity.class);
				// The chosen meet-up is tied to the tapped entry's order id.
				i.putExtra("orderid", mList.get((Integer) v.getTag()).getOrderid().toString());
				((Activity) context).startActivity(i);
			}

		});

		holder.ivChatnew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// The tag holds the position; it picks the entry and is sent as "ITEMPOSITION",
				// while values carries the name, image and position to the login screen.
				int ps=(Integer) v.getTag();
			MeetUpListModal im=	mList.get( (Integer) v.getTag());
			ItemDetailsGetterSetter values=new ItemDetailsGetterSetter(im.getName(), 
					im.getImage() , "", "", ps, "");
				
				mItem_IdList.clear();
				for (int i = 0; i < mList.size(); i++) {
					MeetUpListModal meetup = mList.get(i);
					mItem_IdList.add(meetup.getItemid());
				}
				Log.v("ITEMPOSITION", "ITEMPOSITION" + ps);

				// Read at tap time, not at bind time, so a login finished after the row was drawn
				// is seen.
				strUserId = pref.getString(Globals.USER_ID, "");

				// An empty id or "0" counts as logged out; for example, a saved "0" leads to the
				// login dialog and not to chat.
				if (strUserId.length() != 0 && !strUserId.equals("0")) {
						Log.i("userID",
								"" + im.getUserid());
						
						// Chat gets the item, the other user's id and a back marker; the host
						// Activity then finishes, so Back does not return to this list.
						Intent i = new Intent(context, ChatActivity.class);
						i.putExtra("itemid", im.getItemid());
						i.putExtra("from_id", im.getUserid());
						i.putExtra("Distance", "");
						i.putExtra("Chat_Back", "PendingMeetup_Activity");
						i.putExtra("ItemArray", mItem_IdList);
						i.putExtra("ITEMPOSITION", ""+ ps);

						((Activity) context).startActivity(i);
						((Activity) context).finish();
				} else {

					// The login screen opens for a result, and the host Activity gets that result
					// in onActivityResult with request code 20.
					Intent intent = new Intent(context,
							Login_Dialog_Activity.class);
					intent.putExtra("title", " Conversation");
					intent.putExtra("values", values);
					((Activity) context).startActivityForResult(intent,
							20);
				}

			}
		});

		return view;
	}
}
