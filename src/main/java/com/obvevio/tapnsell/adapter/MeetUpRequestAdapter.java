/*
 * Lists candidate meet-up locations, each row giving a name, an address, an icon and the distance
 * from the user's saved position. The user's latitude and longitude are read from preferences
 * once, in the constructor. Each bind computes the straight-line distance to the store, shows it
 * in kilometres and writes the same text back into the store object. A tap on the name, address,
 * distance or iv1 view opens MeetUpRequestDialogActivity with that store plus the order id, order
 * date and schedule flag given to the constructor.
 */
package com.obvevio.tapnsell.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.meetup.MeetUpRequestDialogActivity;
import com.obvevio.tapnsell.model.LocStoreModal;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.RoundedImageView_CenterCrop;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MeetUpRequestAdapter extends BaseAdapter {

	private ArrayList<LocStoreModal> mList;
	private Context context;
	/**
	 * Read once from the "lat" and "long" preferences; Double.parseDouble throws
	 * NumberFormatException on the empty default, so both must hold numbers before any row is
	 * bound.
	 */
	private String strlatitude, strlongitude;
	private SharedPreferences prefs;
	private DisplayImageOptions options_item, options;
	private ImageLoader iLoader_Rounded = ImageLoader.getInstance(),
			iLoader_item = ImageLoader.getInstance();
	/**
	 * The order date, schedule flag and order id come from the constructor and are copied into
	 * every dialog intent, whichever row is tapped.
	 */
	private String orderDate = "";
	private boolean scheduleMeetup;
	private String strOrderId;
	/**
	 * Placeholder decoded from chat_info_default_image; the listener shows it while loading, on
	 * failure and when no bitmap comes back.
	 */
	private Bitmap image_bitmap = null;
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
			// A loaded icon is scaled and center-cropped to the ninetydp dimension in pixels
			// before display.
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

	public MeetUpRequestAdapter(Context context, ArrayList<LocStoreModal> mList,
			String strOrderId, boolean scheduleMeetup, String orderDate) {
		this.context = context;
		this.mList = mList;
		prefs = context
				.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		strlatitude = prefs.getString("lat", "");
		strlongitude = prefs.getString("long", "");
		image_bitmap = BitmapFactory.decodeResource(this.context.getResources(),
				R.drawable.chat_info_default_image);
		this.scheduleMeetup = scheduleMeetup;
		this.strOrderId = strOrderId;
		this.orderDate = orderDate;
	}

	public class ViewHolder {
		private TextView tvLocationName;
		private TextView tvAddress;
		private TextView tvDistance;
		private ImageView ivLocationIcon, iv1;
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
	 * A single field reassigned on every getView call; click handlers do not use it and take their
	 * positions from view tags instead.
	 */
	ViewHolder holder = null;

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View view, ViewGroup parent) {

		holder = null;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.meetup_request_item, null);
			holder = new ViewHolder();
			holder.iv1 = (ImageView) view.findViewById(R.id.iv1);
			holder.ivLocationIcon = (ImageView) view
					.findViewById(R.id.ivLocationIcon);
			holder.tvLocationName = (TextView) view
					.findViewById(R.id.tvLocationName);
			holder.tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Runs on every bind, unlike the setup in the other adapter, which runs only when a row is
		// inflated; timeouts are 5 seconds to connect and 20 seconds to read.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				context)
				.imageDownloader(
						new BaseImageDownloader(context, 5 * 1000, 20 * 1000))
				.build();
		iLoader_item.init(configuration);
		iLoader_Rounded
				.init(ImageLoaderConfiguration.createDefault(context));

		// The options clear the view before loading, cache in memory and on disk, decode to
		// RGB_565 and follow EXIF orientation.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true).build();

		String image = mList.get(position).getIcon();
		System.out.println("image" + image);
		Log.i("MeetupRequest_IMAGELOCATION", "" + holder.ivLocationIcon);
		if ((image.equals("") || (image.equals(null)))) {
			// A recycled row drops its pending load and its loaded picture, so the logo shows.
			iLoader_Rounded.cancelDisplayTask(holder.ivLocationIcon);
			holder.ivLocationIcon.setImageDrawable(null);
			holder.ivLocationIcon
					.setBackgroundResource(R.drawable.change_meetup_location_logo);
		} else {
			// The listener handles the loaded bitmap, so the cropped icon replaces whatever the
			// recycled view showed.
			iLoader_Rounded.displayImage(image,
					holder.ivLocationIcon, options, loadImageListener);
		}
		Log.e("store.getName()", "" + mList.get(position).getName());
		Log.e("getAddress()", "" + mList.get(position).getAddress());

		holder.tvLocationName.setText(mList.get(position).getName());
		holder.tvAddress.setText(mList.get(position).getAddress());

		// The provider name is unused here; distanceTo returns metres, computed from the two
		// coordinate pairs.
		Location userLocation = new Location("");
		userLocation.setLatitude(Double.parseDouble(strlatitude));
		userLocation.setLongitude(Double.parseDouble(strlongitude));

		Location storeLocation = new Location("");
		storeLocation.setLatitude(Double.parseDouble(mList.get(position).getLat()));
		storeLocation.setLongitude(Double.parseDouble(mList.get(position).getLng()));

		float distance = userLocation.distanceTo(storeLocation);
		// Converts metres to kilometres; for example, 1234.5 m becomes 1.2345 and is formatted as
		// "1.23", shown as "1.23K".
		distance = (distance / 1000);

		// String.format uses the default locale, so in some locales the decimal mark is a comma,
		// and that text is also stored in the store.
		String distanceText = String.format("%.2f", distance);
		holder.tvDistance.setText(distanceText + "K");

		// The store keeps the shown distance text, so the "store" extra sent on a tap carries the
		// same value as the row.
		mList.get(position).setDistance(distanceText);
		// Tags are reset on each bind so a recycled row's handlers open the store now at this
		// position.
		holder.tvAddress.setTag(position);
		holder.tvDistance.setTag(position);
		holder.iv1.setTag(position);
		holder.tvLocationName.setTag(position);

		// All four listeners start the same dialog with the same extras; "SheduleMeetup" is added
		// only when scheduleMeetup is true, so otherwise the receiver finds it absent.
		holder.tvDistance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						MeetUpRequestDialogActivity.class);
				// LocStoreModal is Serializable, so the whole store travels as one extra.
				i.putExtra("store", mList.get((Integer) v.getTag()));
				i.putExtra("Stauts", false);
				i.putExtra("orderDate", orderDate);
				if (scheduleMeetup) {
					i.putExtra("SheduleMeetup", "true");
				}
				i.putExtra("orderid", strOrderId);
				context.startActivity(i);
			}
		});
		holder.tvAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						MeetUpRequestDialogActivity.class);
				// Same extras as the distance tap, taken from the entry at the tapped address
				// view's position.
				i.putExtra("store", mList.get((Integer) v.getTag()));
				i.putExtra("Stauts", false);
				i.putExtra("orderDate", orderDate);
				if (scheduleMeetup) {
					i.putExtra("SheduleMeetup", "true");
				}
				i.putExtra("orderid", strOrderId);
				context.startActivity(i);
			}
		});

		holder.iv1.setTag(position);
		holder.iv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(context,
						MeetUpRequestDialogActivity.class);
				// The iv1 view's tag picks the store, and the extras match the other three
				// handlers.
				i.putExtra("store", mList.get((Integer) v.getTag()));
				i.putExtra("Stauts", false);
				i.putExtra("orderDate", orderDate);
				if (scheduleMeetup) {
					i.putExtra("SheduleMeetup", "true");
				}
				i.putExtra("orderid", strOrderId);
				context.startActivity(i);
			}
		});
		holder.tvLocationName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context,
						MeetUpRequestDialogActivity.class);
				// A tap on the name sends the same store and order details as the other three
				// views.
				i.putExtra("store", mList.get((Integer) v.getTag()));
				i.putExtra("Stauts", false);
				i.putExtra("orderDate", orderDate);
				if (scheduleMeetup) {
					i.putExtra("SheduleMeetup", "true");
				}
				i.putExtra("orderid", strOrderId);
				context.startActivity(i);
			}
		});
		return view;
	}

}
