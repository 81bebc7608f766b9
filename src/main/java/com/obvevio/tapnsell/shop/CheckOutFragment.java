/*
 * Shows the checkout summary for one item and works out what the buyer pays: the item price, a 9%
 * transaction fee with a 0.99 floor, and a shipping insurance fee that depends on the price and
 * starts switched on. onCreateView calls InitializeView, then GetPreferences, then LoadItemImage,
 * and only then does the price math. That order matters because GetPreferences needs the
 * preferences handle and the offer extras that InitializeView sets. The insurance choice is saved
 * to the app preferences under CHECKBOXSELECTED and SHIPPINGINSURANCE each time it changes. The
 * host activity is cast to BuyItemFragmentActivity, which runs the countdown, swaps in
 * BillingAddressFragment and closes the flow, and to OnTextviewTimerSet, which fills the timer
 * labels.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Globals;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;

public class CheckOutFragment extends Fragment implements View.OnClickListener {

	private ImageView ivBackBtn, ivItemImage,ivMenuBtn,checkboxImage;
	private TextView tvMinute, tvMinute1, tvSecond1, tvSecond2,txTotal, txPurchase, txTransaction, txHeader, txName,tvShippingInsprice;
	public View view;
	private RelativeLayout confirmBtn;
	private Context context;
	private BuyItemFragmentActivity buyItemActivity;
	private BillingAddressFragment billingfragment;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private DisplayImageOptions options;
	private ImageLoader iLoader_item;
	private LinearLayout checkbox_linear;
	/**
	 * Set in onAttach from the host activity and used in onResume, so it stays null when the host
	 * does not implement OnTextviewTimerSet.
	 */
	private OnTextviewTimerSet mSetTime;
	private ConnectionDetector cd;
	/**
	 * strItemPrice holds either the offer price from the intent or the stored item price, and it
	 * is parsed again at each use; a non-numeric value makes parseFloat throw.
	 */
	private String strItemName, strItemImage, strItemPrice,
			strCheckboxSelected, strItemId, strUserId,offer_price="",actType="";
	/**
	 * totalItemCost is price plus transaction fee only; insurance is added when the total is
	 * shown, so the checkbox can switch totals without recomputing the fee.
	 */
	private float itemPrice, transactionPrice = 0, totalItemCost = 0, afterDeductionPrice;
	double ShippingInsurance;
	/**
	 * Checkbox toggle state: 1 means insurance is selected and 0 means it is not; onCreateView
	 * sets it to 1 to match the initial selection.
	 */
	private int Count = 0;
	DecimalFormat format;

	/**
	 * Builds the screen, computes fees and totals once from the price, saves the initial insurance
	 * choice and wires the click and back-key handling.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Log.i("Checkout_home_Fragment", "Inside/ OnCreate");
		view = inflater.inflate(R.layout.checkout_home, container, false);
		// InitializeView opens the preferences through this context, so it must be assigned before
		// that call.
		context = getActivity().getApplicationContext();
		// Pattern "0.00" always prints two decimals, for example 54.5 becomes "54.50" and 0.99
		// stays "0.99".
		format = new DecimalFormat("0.00");

		// ================================================Functions
		// Calling==============================================================
		InitializeView(view);
		GetPreferences();
		LoadItemImage();

		// =========================================Setting the
		// data==================================================
		txName.setText(strItemName);
		txHeader.setText("Checkout");
		// Insurance tiers by item price: up to 100 is 0.99, above 100 and below 200 is 1.99, below
		// 300 is 2.99, below 400 is 3.99, and 400 or more is 4.99. No price has no insurance.
		if (strItemPrice.isEmpty()) {
			// An empty price gets no insurance, and tvShippingInsprice keeps whatever text the
			// layout gives it.
			ShippingInsurance = 0;
		} else if (Float.parseFloat(strItemPrice) <= 100) {
			tvShippingInsprice.setText("$0.99");
			ShippingInsurance = 0.99;
		} else if (Float.parseFloat(strItemPrice) > 100
				&& Float.parseFloat(strItemPrice) < 200) {
			tvShippingInsprice.setText("$1.99");
			ShippingInsurance = 1.99;
		} else if (Float.parseFloat(strItemPrice) >= 200
				&& Float.parseFloat(strItemPrice) < 300) {
			tvShippingInsprice.setText("$2.99");
			ShippingInsurance = 2.99;
		} else if (Float.parseFloat(strItemPrice) >= 300
				&& Float.parseFloat(strItemPrice) < 400) {
			tvShippingInsprice.setText("$3.99");
			ShippingInsurance = 3.99;
		} else if (Float.parseFloat(strItemPrice) >= 400) {
			tvShippingInsprice.setText("$4.99");
			ShippingInsurance = 4.99;
		}
		
		// Insurance starts selected, which matches Count being set to 1 further down.
		strCheckboxSelected="true";
		// ===============================================Setting Item
		// Price=======================================================
		if (strItemPrice.isEmpty() || strItemPrice == null) {

			// With no price the three labels show "0.0", but the total is replaced below by
			// "0.00", because both totalItemCost and ShippingInsurance are still 0.
			txPurchase.setText("0.0");
			txTransaction.setText("0.0");
			txTotal.setText("0.0");

		} else {
			// ============================Item Cost=============================

			txPurchase.setText("$"
					+ format.format(Double.parseDouble(strItemPrice)));

			// ============================Transaction Cost=============================
			// Worked fee: price 50 gives 4.50, which is above the floor, so the total is 54.50.
			// Price 10 gives 0.90, so the fee becomes 0.99 and the total is 10.99.
			afterDeductionPrice=(float) (Float.parseFloat(strItemPrice)*(.09));
			// Price "150" gives 13.5 here, which is above the floor.
			Log.i("afterDeductionPrice",""+afterDeductionPrice);
			
			// 9% transaction fee, with a minimum of 0.99
			if (afterDeductionPrice > 0.99) {
				Log.i("If Itemprice",""+strItemPrice);
				// Sums in float; the later format call rounds the shown value to cents.
				totalItemCost = (Float.valueOf(strItemPrice) + afterDeductionPrice);
				txTransaction.setText("$"+ format.format(Double.parseDouble(String.valueOf(afterDeductionPrice))));
			} else {
				Log.i("Else Itemprice",""+strItemPrice);
				totalItemCost = ((float) (Float.valueOf(strItemPrice)
						+ (0.99)));
				txTransaction.setText("$"+ format.format(Double.parseDouble(String.valueOf(0.99))));
			}
			
			Log.i("totalItemCost",""+totalItemCost);
			txTotal.setText(format.format(Double.parseDouble(String.valueOf(totalItemCost))));
		}
		
		// Overwrites the total set just above so that it includes insurance, since the box starts
		// checked; price 150 gives 150 + 13.50 + 1.99 = 165.49.
		txTotal.setText(format.format(Double.parseDouble(String.valueOf(totalItemCost+ShippingInsurance))));
		
		// Saves the initial selected state and insurance amount, so the preferences agree with the
		// screen before any tap.
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putString("CHECKBOXSELECTED", strCheckboxSelected);
		prefEditor.putString("SHIPPINGINSURANCE", ""+ShippingInsurance);
		prefEditor.commit();
		// Because Count starts at 1, the first tap on the checkbox runs the unselect branch.
		Count=1;

		// =======================================Onclick
		// Listeners======================================================
		confirmBtn.setOnClickListener(this);
		ivBackBtn.setOnClickListener(this);
		checkboxImage.setOnClickListener(this);
		checkbox_linear.setOnClickListener(this);

		// =======================================BackButton/Device
		// BackPressed===================================
		view.setFocusableInTouchMode(true);
		// The root view must be focusable and hold focus, or the key listener below never receives
		// the back key.
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				boolean result = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Stops the host's countdown before closing the host, so the whole purchase
					// flow ends rather than only this fragment.
					buyItemActivity.cancelContdowwnTimer();
					buyItemActivity.finish();
					result = true;
				}
				// Only the back key is consumed; other keys go on to normal handling.
				return result;
			}
		});
		return view;
	}

	// ================================================Loading Item
	// Image=============================================================
	public void LoadItemImage() {

		// The placeholder drawable from options shows while loading, for an empty URL and on
		// failure; the listeners do nothing.
		iLoader_item.displayImage(strItemImage, ivItemImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
					}
				});
	}

	// ================================================Getting
	// Preferences================================================================
	public void GetPreferences() {
		// Reads the item details stored earlier in the shared app preferences, with "" as the
		// default for each missing key.
		strItemId  = pref.getString(Globals.ITEMID, "");
		strUserId = pref.getString("UserID", "");
		strItemName = pref.getString(Globals.ITEMNAME, "");
		strItemImage = pref.getString(Globals.ITEMIMAGE, "");
		// actType is non-empty only when the launch intent carried offer_price, and then the offer
		// price replaces the stored item price.
		if (!actType.equals("")) {
			strItemPrice = offer_price;
		}
		else
			strItemPrice = pref.getString(Globals.ITEMPRICE, "");
		Log.i("strItemPrice",""+strItemImage);
		Log.i("ItemImage",""+strItemImage);
	}

	// ========================================Finding the Resource
	// ID======================================================================
	public void InitializeView(View view) {

		// Offer values come from the host activity's intent, not from fragment arguments, and are
		// read first so GetPreferences can use them.
		Bundle b = getActivity().getIntent().getExtras();

		if (b != null) {
			if (b.containsKey("offer_price")) {

				offer_price = b.getString("offer_price");
				Log.v("offer_pricemainpp", "offer_pricemainpp" + offer_price);

				actType = b.getString("typecoming");

			}
		}

		// The host must be a BuyItemFragmentActivity, or this cast throws.
		buyItemActivity = (BuyItemFragmentActivity) getActivity();
		// Created once here and reused by the confirm button, which sets its arguments each time.
		billingfragment = new BillingAddressFragment();
		pref = context.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = pref.edit();
		checkbox_linear=(LinearLayout)view.findViewById(R.id.checkbox_linear);
		tvShippingInsprice=(TextView)view.findViewById(R.id.tvShippingInsprice);
		checkboxImage=(ImageView)view.findViewById(R.id.checkboxImage);
		confirmBtn = (RelativeLayout) view.findViewById(R.id.rlConfirmBtn);
		ivItemImage = (ImageView) view.findViewById(R.id.ivItemImage);
		tvMinute = (TextView) view.findViewById(R.id.tvMinute);
		tvMinute1 = (TextView) view.findViewById(R.id.tvMinute1);
		tvSecond1 = (TextView) view.findViewById(R.id.tvSecond1);
		tvSecond2 = (TextView) view.findViewById(R.id.tvSecond2);
		ivMenuBtn = (ImageView) view.findViewById(R.id.ivMenu);
		ivBackBtn = (ImageView) view.findViewById(R.id.ivBack);
		txHeader = (TextView) view.findViewById(R.id.tvHeader);
		txPurchase = (TextView) view.findViewById(R.id.tvPurchasePrice);
		txTransaction = (TextView) view.findViewById(R.id.tvTransaction);
		txTotal = (TextView) view.findViewById(R.id.tvTotal);
		txName = (TextView) view.findViewById(R.id.tvName);

		// ===================ImageLoaderInitialisation=========================================================================
		iLoader_item = ImageLoader.getInstance();
		// The default configuration is applied to the shared ImageLoader singleton first.
		iLoader_item.init(ImageLoaderConfiguration
				.createDefault(getActivity()));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.checkout_home_item_image_bg)
				.showImageForEmptyUri(R.drawable.checkout_home_item_image_bg)
				.showImageOnFail(R.drawable.checkout_home_item_image_bg)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		try {
			// Builds a second configuration whose downloader uses a 5000 ms connect timeout and a
			// 20000 ms read timeout; any exception here is ignored.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getActivity())
					.imageDownloader(
							new BaseImageDownloader(getActivity(), 5 * 1000,
									20 * 1000)).build();
			iLoader_item = ImageLoader.getInstance();
			ImageLoader.getInstance().init(config);

		} catch (Exception e) {
		}

	}

	/**
	 * Callback that shows the countdown time in the given text views.
	 */
	public interface OnTextviewTimerSet {
		/**
		 * onResume passes tvMinute, tvMinute1, tvSecond1 and tvSecond2 as min1, min2, sec1 and
		 * sec2 in that order.
		 */
		public void SetTimeToTextView(TextView min1, TextView min2,
				TextView sec1, TextView sec2);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			Log.i("Inside", "CheckoutFragment/onAttach");
			// If the cast fails, the exception is swallowed and mSetTime stays null.
			mSetTime = (OnTextviewTimerSet) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("Inside", "CheckoutFragment/onResume");
		// Runs on every resume, so the timer labels are handed to the host again after the
		// fragment returns to view.
		mSetTime.SetTimeToTextView(tvMinute, tvMinute1, tvSecond1, tvSecond2);
		Log.i("CheckOutFragment", "tvMinute: " + tvMinute.getText());
		Log.i("CheckOutFragment", "tvMinute1: " + tvMinute1.getText());
		Log.i("CheckOutFragment", "tvSecond1: " + tvSecond1.getText());
		Log.i("CheckOutFragment", "tvSecond2: " + tvSecond2.getText());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the row only shows the insurance info dialog; it does not change the selection.
		case R.id.checkbox_linear:
			
			OpenDialog();
			
			break;
		case R.id.checkboxImage:
			// Select branch: shows the total with insurance and saves "true" along with the
			// insurance amount.
			if (Count == 0) {
				checkboxImage.setBackgroundResource(R.drawable.check_box_selected);
				txTotal.setText(format.format(Double.parseDouble(String.valueOf(totalItemCost+ShippingInsurance))));
				strCheckboxSelected="true";
				
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putString("CHECKBOXSELECTED", strCheckboxSelected);
				prefEditor.putString("SHIPPINGINSURANCE", ""+ShippingInsurance);
				prefEditor.commit();
				Count++;
			} else {
				// Unselect branch: shows the total without insurance, saves "false" and stores an
				// empty string as the insurance amount.
				checkboxImage.setBackgroundResource(R.drawable.check_box_unselected);
				txTotal.setText(format.format(Double.parseDouble(String.valueOf(totalItemCost))));
				strCheckboxSelected="false";
				
				SharedPreferences.Editor prefEditor = pref.edit();
				prefEditor.putString("CHECKBOXSELECTED", strCheckboxSelected);
				prefEditor.putString("SHIPPINGINSURANCE", "");
				prefEditor.commit();
				Count = 0;
			}
			break;
		case R.id.rlConfirmBtn:

			try {
				SDK_LeanPlum.TrackLeanPlumEvent("User_taps_to_Confirm_Order");
			} catch (Exception e) {
			}
			
			// Only the checkbox flag is saved again; SHIPPINGINSURANCE keeps the value from the
			// last toggle or from onCreateView.
			SharedPreferences.Editor prefEditor = pref.edit();
			prefEditor.putString("CHECKBOXSELECTED", strCheckboxSelected);
			prefEditor.commit();
			// typecoming is always "offer", and offer_price is "" when the intent had no offer
			// extra.
			Bundle args = new Bundle();
			args.putString("offer_price", offer_price);
			args.putString("typecoming", "offer");
			billingfragment.setArguments(args);

			buyItemActivity.OpenNewFragment(billingfragment,args);

			break;

		case R.id.ivBack:
			// Acts the same as the device back key: the countdown stops and the host closes.
			buyItemActivity.cancelContdowwnTimer();
			buyItemActivity.finish();

			break;

		}
	}

	public void OpenDialog() {
		// Built on the host activity rather than the application context, because a dialog needs
		// an activity window.
		final Dialog dialog = new Dialog(buyItemActivity);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back and outside taps do not close it, so the ivYes image is the only way out.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.shippinginsurance_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		// Stretches the dialog window to fill the screen, and the transparent background lets the
		// layout draw its own backdrop.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		ImageView ivAllow = (ImageView) dialog.findViewById(R.id.ivYes);
		ivAllow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();

			}
		});
		
		
	}

}
