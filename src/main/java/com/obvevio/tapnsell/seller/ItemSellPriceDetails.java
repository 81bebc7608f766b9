/*
 * Second step of posting an item: the seller sets an asking price, a quantity and Ship or Pick
 * delivery, and the values are saved to shared preferences. onCreate builds the views and reads
 * the saved values, then applies them to the delivery toggle and the text fields; an empty saved
 * quantity is shown as 1. Next validates the input and stores price, quantity and a delivery code.
 * It then moves on to category selection when a connection is available, or returns to the preview
 * when the screen was opened with a "Priview" extra. Back, by button or key, returns to the first
 * details screen or to the preview, chosen by the same extra.
 */
package com.obvevio.tapnsell.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apptentive.android.sdk.Log;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;

public class ItemSellPriceDetails extends Activity implements OnClickListener {
	private String strPrice, strQuantity, strDeliveryOption;
	private EditText etQuantity, etAskingPrice;
	private ImageView ivBackBtn, ivShip, ivPick, ivQuantiyArrowUp, ivQuantiyArrowDown;
	private RelativeLayout rlNextBtn;
	private LinearLayout llDelivery;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	private ConnectionDetector cd;
	/**
	 * strDelivery holds the toggle as "Ship" or "Pick" and defaults to "Ship".
	 */
	private String strCameFrom = "", strDelivery = "Ship";
	private TextView tvHeader, tvNext;
	/**
	 * d_option is the stored delivery code: "0" for Ship, "1" for Pick.
	 */
	private String d_option = "0";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail2);
		try {
			SDK_LeanPlum.TrackLeanPlumEvent("Item_Details_Screen_2_is_shown");
		} catch (Exception e) {
		}
		InitializeView();
		GetPreferences();
		// Any saved code other than "0" or empty shows Pick. For example, "1" selects Pick, while
		// a first visit with nothing saved shows Ship.
		if (!strDeliveryOption.equals("0") && !strDeliveryOption.equals("")) {
			strDelivery = "Pick";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llDelivery.setBackground(getResources().getDrawable(R.drawable.id2_2));
			} else {
				llDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.id2_2));
			}
		} else {
			strDelivery = "Ship";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llDelivery.setBackground(getResources().getDrawable(R.drawable.id2_1));
			} else {
				llDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.id2_1));
			}
		}
		etAskingPrice.setText("" + strPrice);
		// A fresh draft starts at quantity 1 rather than showing an empty field.
		if (strQuantity.length() == 0)
			etQuantity.setText("1");
		else
			etQuantity.setText("" + strQuantity);

	}

	public void InitializeView() {
		// cd is used only on Next in the forward flow, to check connectivity before category
		// selection.
		cd = new ConnectionDetector(ItemSellPriceDetails.this);
		pref = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = pref.edit();
		etAskingPrice = (EditText) findViewById(R.id.evAskingPrice);
		etQuantity = (EditText) findViewById(R.id.evQty);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvNext = (TextView) findViewById(R.id.tvNext);
		ivBackBtn = (ImageView) findViewById(R.id.ivBack);
		ivShip = (ImageView) findViewById(R.id.ivShip);
		ivPick = (ImageView) findViewById(R.id.ivPick);
		ivQuantiyArrowUp = (ImageView) findViewById(R.id.ivItemdetails_arrow_up);
		ivQuantiyArrowDown = (ImageView) findViewById(R.id.ivItemdetails_arrow_down);
		rlNextBtn = (RelativeLayout) findViewById(R.id.rlNext);
		llDelivery = (LinearLayout) findViewById(R.id.llDelivery);
		// An empty strCameFrom means the forward flow. Any "Priview" value means this screen was
		// opened from the preview, and the button reads Update.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strCameFrom = bundle.getString("Priview");
		}
		if (strCameFrom.length() != 0) {
			tvNext.setText("Update");
		} else {
			tvNext.setText("Next");
		}
		rlNextBtn.setOnClickListener(this);
		ivBackBtn.setOnClickListener(this);
		ivShip.setOnClickListener(this);
		ivPick.setOnClickListener(this);
		ivQuantiyArrowUp.setOnClickListener(this);
		ivQuantiyArrowDown.setOnClickListener(this);
		tvHeader.setText("Item details");
	}

	public void GetPreferences() {
		strPrice = pref.getString(Globals.ASKINGPRICE, "");
		strQuantity = pref.getString(Globals.ITEMQUANTITY, "");
		strDeliveryOption = pref.getString(Globals.ITEMDELIVERYOPTION, "");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivItemdetails_arrow_up:
			IncrementQuantity();
			break;
		case R.id.ivItemdetails_arrow_down:
			DecrementQuantity();
			break;
		case R.id.ivBack: {
			// Back does not go back through the stack. It starts the previous screen explicitly
			// and finishes this one.
			if (strCameFrom.length() == 0) {
				Intent i = new Intent(ItemSellPriceDetails.this, ItemSellDetails.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(ItemSellPriceDetails.this, PriviewItem.class);
				startActivity(i);
				finish();
			}
		}
			break;
		case R.id.ivShip: {
			hideKeyboard();
			strDelivery = "Ship";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llDelivery.setBackground(getResources().getDrawable(R.drawable.id2_1));
			} else {
				llDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.id2_1));
			}
		}
			break;
		case R.id.ivPick: {
			hideKeyboard();
			strDelivery = "Pick";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llDelivery.setBackground(getResources().getDrawable(R.drawable.id2_2));
			} else {
				llDelivery.setBackgroundDrawable(getResources().getDrawable(R.drawable.id2_2));
			}
		}
			break;
		case R.id.rlNext: {
			// The keyboard is hidden first, so a dialog or the next screen is not covered by it.
			hideKeyboard();
			try {
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Next_on_Item_Details_Screen_2");
			} catch (Exception e) {
			}
			strPrice = etAskingPrice.getText().toString().trim();
			strQuantity = etQuantity.getText().toString().trim();
			// Empty, "0", "00" and "000" are reset to 1, both in the field and in the value that
			// gets saved.
			if (strQuantity.equals("0") || strQuantity.length() == 0 || strQuantity.equals("00") || strQuantity.equals("000")) {
				etQuantity.setText("1");
				strQuantity = "1";
			}
			// The price is checked only for being empty; any non-empty text is saved as typed.
			if (strPrice.length() == 0) {
				Custom_Dialog.dialogCode(2, null, "Please enter valid asking price.", ItemSellPriceDetails.this);
			} else {
				// If strDelivery were neither value, d_option would keep its previous value. The
				// two toggles set only "Ship" or "Pick", though.
				if (strDelivery.equals("Ship"))
					d_option = "0";
				else if (strDelivery.equals("Pick"))
					d_option = "1";
				Log.i("d_option", "" + d_option);
				editor.putString(Globals.ASKINGPRICE, strPrice);
				editor.putString(Globals.ITEMQUANTITY, strQuantity);
				editor.putString(Globals.ITEMDELIVERYOPTION, d_option);
				editor.commit();
				if (strCameFrom.length() == 0) {
					// The connection is checked only in the forward flow. When offline, the values
					// are already committed and the seller stays here with a message.
					if (cd.checkConnection()) {
						Intent i = new Intent(ItemSellPriceDetails.this, SelectItemsCategory.class);
						// The category screen receives "CATCOUNT" as the string "0".
						i.putExtra("CATCOUNT", "0");
						startActivity(i);
						finish();
					} else {
						Custom_Dialog.dialogCode(2, null, "No internet connecton", ItemSellPriceDetails.this);
					}

				} else {
					Intent i = new Intent(ItemSellPriceDetails.this, PriviewItem.class);
					startActivity(i);
					finish();
				}
			}
		}
			break;
		default:
			break;
		}

	}

	/**
	 * Parses the field as an int and adds one, so "5" becomes "6". An empty field is set to 1.
	 * Text that is not an int, such as "abc" or a number beyond the int range, resets the field to
	 * 1.
	 */
	public void IncrementQuantity() {
		String quanity = etQuantity.getText().toString().trim();
		if (quanity.length() == 0) {
			etQuantity.setText("1");
		} else {
			try {
				int intQty = Integer.parseInt(quanity);
				intQty++;
				etQuantity.setText("" + intQty);
			} catch (NumberFormatException e) {
				etQuantity.setText("1");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subtracts one from the parsed value, so "3" becomes "2". An empty field or "1" stays at 1,
	 * so the down arrow stops there. Text that cannot be parsed resets the field to 1.
	 */
	public void DecrementQuantity() {
		String quanity = etQuantity.getText().toString().trim();
		if (quanity.length() == 0 || quanity.equals("1")) {
			etQuantity.setText("1");
		} else {
			try {
				int intQty = Integer.parseInt(quanity);
				intQty--;
				etQuantity.setText("" + intQty);
			} catch (NumberFormatException e) {
				etQuantity.setText("1");
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (strCameFrom.length() == 0) {
				Intent i = new Intent(ItemSellPriceDetails.this, ItemSellDetails.class);
				startActivity(i);
				finish();
			} else {
				Intent i = new Intent(ItemSellPriceDetails.this, PriviewItem.class);
				startActivity(i);
				finish();
			}
			// Returning false without calling super replaces the default back action with the
			// explicit navigation above.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the saved values into the fields; the views are not refreshed here.
		strPrice = pref.getString(Globals.ASKINGPRICE, "");
		strQuantity = pref.getString(Globals.ITEMQUANTITY, "");
		strDeliveryOption = pref.getString(Globals.ITEMDELIVERYOPTION, "");
	}

	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Exceptions, such as a null current focus, are swallowed so the tap still proceeds.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}

}
