/*
 * Shows one item's name, price, distance and picture, all passed in by the launching screen.
 * Tapping the picture opens ShowLocation with the item's coordinates. The image loader singleton
 * is configured in onCreate, and the first time each image URI finishes loading it fades in. The
 * back key and the back icon both close the screen.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.utils.CustomTextView;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GetItemDelevery extends Activity {
	/**
	 * Everything except userid comes from the launching intent's extras; userid is read from
	 * shared preferences under the key UserID.
	 */
	String name = "", price = "", distance = "", image = "", latitude = "",
			longitude = "", userid, orderid = "", itemuserid,
			itemid;
	com.obvevio.tapnsell.utils.CustomTextView tvName;
	TextView tvPrice, tvDistance, tvHeader;
	ImageView ivDefault, ivBack, ivMenu;
	ProgressDialog progressDialog;
	ImageLoader iLoader_item = ImageLoader.getInstance();
	public WebServices userFunction;

	// Global Shared Preference
	public SharedPreferences pref;
	RelativeLayout rlParent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getitemdelevery);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);

		// ImageLoader keeps the first configuration it is given and ignores later init calls, so
		// this one, with a 5000 ms connect and 20000 ms read timeout, takes precedence over the
		// default passed below.
		try {
			// Init Universal image loader
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.imageDownloader(
							new BaseImageDownloader(this, 5 * 1000, 20 * 1000))
					.build();
			iLoader_item.getInstance().init(config);
		} catch (Exception e) {
		}

		userFunction = new WebServices();
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvName = (CustomTextView) findViewById(R.id.tvName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		ivDefault = (ImageView) findViewById(R.id.ivDefault);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		ivMenu = (ImageView) findViewById(R.id.ivMenu);
		rlParent = (RelativeLayout) findViewById(R.id.rlParent);
		// Initilize Universal Image Loader
		iLoader_item.init(ImageLoaderConfiguration.createDefault(this));
		// Shows a placeholder while loading and separate images for an empty URI and a failure,
		// caches in memory and on disk, and decodes to RGB_565, which uses 2 bytes per pixel
		// instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.list_item_image_frame)
				.showImageForEmptyUri(R.drawable.no_image)
				.showImageOnFail(R.drawable.error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		userid = pref.getString("UserID", "");
		tvHeader.setText("Get Item Delivered");

		// Without extras the fields keep their empty defaults and no image is requested.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			name = b.getString("name");
			price = b.getString("price");
			distance = b.getString("distance");
			image = b.getString("image");
			latitude = b.getString("latitude");
			longitude = b.getString("longitude");
			orderid = b.getString("orderid");
			itemuserid = b.getString("itemuserid");
			itemid = b.getString("itemid");
			tvPrice.setText(price);
			tvDistance.setText(distance);
			tvName.setText(name);

			// Picture
			Log.e("image", "image values " + image);
			// animateFirstListener is set by its field initializer and options just above, so both
			// are ready here although they are declared further down.
			iLoader_item.displayImage(image, ivDefault, options,
					animateFirstListener);
		}

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ivDefault.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The coordinates are passed as the strings received, under the keys lat and lang.
				Intent i = new Intent(GetItemDelevery.this, ShowLocation.class);
				i.putExtra("lat", latitude);
				i.putExtra("lang", longitude);
				startActivity(i);
			}
		});
	}

	/**
	 * Fades an image in over 500 ms the first time its URI loads; the URI list is static and
	 * synchronized, so it is shared by every instance for the life of the process.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap leaves the view as the loader set it, and its URI is not recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	DisplayImageOptions options;
	// Universal Image Loader
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public void ScheduleMeetupNew(View View) {
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The child's "flag" is passed through to this screen's caller before closing.
		if ((requestCode == 0) && (resultCode == RESULT_OK)) {
			Bundle b = data.getExtras();
			if (b != null) {
				String flag = b.getString("flag");

				Intent i = new Intent();
				i.putExtra("flag", flag);
				setResult(RESULT_OK, i);

				finish();
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen without setting a result here; every other key gets the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();

			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
