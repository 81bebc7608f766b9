/*
 * First step of posting an item for sale: the seller types a name and a description and picks New
 * or Used, and the values are saved to the app's shared preferences for the later screens.
 * onCreate builds the views, reads the saved condition to set the toggle, then fills the text
 * fields from saved values. A "Priview" extra marks that the screen was opened from the preview
 * screen; it relabels the button to Update and sends Next back to the preview instead of on to the
 * price screen. Back, by button or key, asks for confirmation before leaving for the home screen.
 */
package com.obvevio.tapnsell.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;

public class ItemSellDetails extends Activity implements OnClickListener {
	private ImageView ivUsedBtn, ivNewBtn, ivBackBtn;
	private RelativeLayout rlNextBtn;
	private LinearLayout llCondition;
	private EditText edItemName, edItemDesc;
	private String strItemName, strItemDesc;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * strCameFrom stays empty for a normal forward flow and is non-empty when the "Priview" extra
	 * is present. strCondition holds the toggle as "New" or "Used" until Next turns it into a
	 * stored code.
	 */
	private String strCameFrom = "", strCondition = "Used";
	private TextView tvHeader, tvNextBtn;
	/**
	 * cond is the condition code read from preferences ("1" means New). condCode is the code
	 * written back on Next.
	 */
	private String cond = "0", condCode = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_detail1);
		try {
			// Any exception from the analytics call is swallowed, so tracking can never stop the
			// screen from opening.
			SDK_LeanPlum.TrackLeanPlumEvent("Item_Details_Screen_1_is_shown");
		} catch (Exception e) {
		}
		// InitializeView must run before GetPreferences because it is what assigns pref.
		InitializeView();
		GetPreferences();
		edItemName.setText("" + strItemName);
		edItemDesc.setText("" + strItemDesc);
	}

	@SuppressLint("NewApi")
	public void InitializeView() {
		pref = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = pref.edit();
		rlNextBtn = (RelativeLayout) findViewById(R.id.rlNext);
		llCondition = (LinearLayout) findViewById(R.id.llCondition);
		edItemName = (EditText) findViewById(R.id.evitem_details1_evname);
		edItemDesc = (EditText) findViewById(R.id.item_details1_evdec);
		ivBackBtn = (ImageView) findViewById(R.id.ivBack);
		ivNewBtn = (ImageView) findViewById(R.id.ivNew);
		ivUsedBtn = (ImageView) findViewById(R.id.ivUsed);
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		tvNextBtn = (TextView) findViewById(R.id.tvNext);
		// The "Priview" extra is read only when extras exist; otherwise strCameFrom keeps its
		// empty default and the button reads Next.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strCameFrom = bundle.getString("Priview");
		}
		if (strCameFrom.length() != 0) {
			tvNextBtn.setText("Update");
		} else {
			tvNextBtn.setText("Next");
		}
		edItemName.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// Only "1" selects New; any other value, including the empty default when nothing is saved
		// yet, falls through to Used.
		cond = pref.getString("item_condition", "");
		Log.i("ItemSellDetails_cond", "" + cond);
		if (cond.equals("1")) {
			strCondition = "New";
			// From API 16 (Jelly Bean) setBackground is used, and setBackgroundDrawable is used on
			// older devices. The same check repeats wherever the condition image changes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llCondition.setBackground(getResources().getDrawable(R.drawable.id1_2));
			} else {
				llCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.id1_2));
			}
		} else {
			strCondition = "Used";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llCondition.setBackground(getResources().getDrawable(R.drawable.id1_1));
			} else {
				llCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.id1_1));
			}
		}
		ivNewBtn.setOnClickListener(this);
		tvHeader.setText("Item Details");
		tvNextBtn.setOnClickListener(this);
		rlNextBtn.setOnClickListener(this);
		ivUsedBtn.setOnClickListener(this);
		ivBackBtn.setOnClickListener(this);
	}

	/**
	 * Both keys default to "", so the fields are never set from null.
	 */
	public void GetPreferences() {
		strItemName = pref.getString(Globals.SELLITEMNAME, "");
		strItemDesc = pref.getString(Globals.SELLITEMDESC, "");
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack: {
			// Back does not leave at once; it only opens the confirmation dialog.
			confirmationDialog("Are you sure you want to cancel posting this item?");
		}
			break;
		case R.id.ivUsed: {
			hideKeyboard();
			strCondition = "Used";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llCondition.setBackground(getResources().getDrawable(R.drawable.id1_1));
			} else {
				llCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.id1_1));
			}
		}
			break;
		case R.id.ivNew: {
			hideKeyboard();
			strCondition = "New";
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				llCondition.setBackground(getResources().getDrawable(R.drawable.id1_2));
			} else {
				llCondition.setBackgroundDrawable(getResources().getDrawable(R.drawable.id1_2));
			}
		}
			break;
		case R.id.rlNext: {
			try {
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Next_on_Item_Details_Screen_1");
			} catch (Exception e) {
			}
			Log.i("clickedon", "next button");
			// Trimming means input of only spaces counts as empty and fails the checks below.
			strItemName = edItemName.getText().toString().trim();
			strItemDesc = edItemDesc.getText().toString().trim();
			// Exactly one message is shown, and the combined message is checked first. For
			// example, an empty name with the description "Red bike" gives "Please enter Item
			// name."
			if (strItemName.length() == 0 && strItemDesc.length() == 0) {
				Custom_Dialog.dialogCode(2, null, "Please enter Item name and description.", ItemSellDetails.this);
			} else if (strItemName.length() == 0) {
				Custom_Dialog.dialogCode(2, null, "Please enter Item name.", ItemSellDetails.this);
			} else if (strItemDesc.length() == 0) {
				Custom_Dialog.dialogCode(2, null, "Please enter description.", ItemSellDetails.this);
			} else {
				// The toggle becomes the stored code: "New" gives "1", anything else gives "0".
				// This matches the decoding in InitializeView.
				if (strCondition.equals("New"))
					condCode = "1";
				else
					condCode = "0";
				editor.putString("item_name", strItemName);
				editor.putString("item_description", strItemDesc);
				editor.putString("item_condition", condCode);
				// commit writes synchronously, so the next screen reads the new values when it
				// starts.
				editor.commit();
				// In the forward flow this screen finishes and the price screen opens. When opened
				// from the preview, the preview is started without finishing this screen.
				if (strCameFrom.length() == 0) {
					Log.i("if", "ItemSellPriceDetails");
					Intent i = new Intent(ItemSellDetails.this, ItemSellPriceDetails.class);
					startActivity(i);
					finish();
				} else {
					Log.i("else", "PriviewItem");
					Intent i = new Intent(ItemSellDetails.this, PriviewItem.class);
					startActivity(i);
				}
			}
		}
			break;
		default:
			break;
		}

	}

	public void confirmationDialog(String msg) {

		Log.e("testdialogCode", "testdialogCode");
		// The window background is made transparent and the size is set to match the parent, so
		// the custom two-button layout fills the screen without the default dialog frame.
		final Dialog dialog = new Dialog(ItemSellDetails.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_custom_2_button_viseversa);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
		ImageView ivNo = (ImageView) dialog.findViewById(R.id.ivNo);
		ImageView ivYes = (ImageView) dialog.findViewById(R.id.ivYes);
		TextView tvMsg = (TextView) dialog.findViewById(R.id.tvMsg);
		tvMsg.setText(msg);
		ivYes.setOnClickListener(new OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent(ItemSellDetails.this, HomeActivity.class);
				// NEW_TASK together with CLEAR_TASK clears the whole task, so none of the posting
				// screens remain behind the home screen.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(i);
				finish();
			}
		});
		ivNo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmationDialog("Are you sure you want to cancel posting this item?");
			// Returning false without calling super stops the default back action from finishing
			// the activity; only the dialog's Yes leaves.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These values are reloaded into the fields but not written to the views here. The text
		// fields are filled only in onCreate.
		strItemName = pref.getString(Globals.SELLITEMNAME, "");
		strItemDesc = pref.getString(Globals.SELLITEMDESC, "");
		cond = pref.getString("item_condition", "");
	}

	public void hideKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any exception, for example when no view holds focus and getCurrentFocus returns
			// null, is swallowed so a tap never crashes.
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
		}
	}
}
