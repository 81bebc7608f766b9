/*
 * Collects two choices by result: SelectShipping returns the address id and SavedCards returns the
 * card id. Each one is stored in a field and shown on the screen. The summary uses Price with no
 * insurance, so it always reads "No shipping insurance", and Pay receives an empty insurance
 * value. Pay is allowed only after both ids are set. The seller-reviews link opens
 * ReviewUserActivity for the from_id extra.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;

/**
 * The buy request opened from the item lists, the item page and the offers: the item's summary,
 * the shipping address chosen in SelectShipping, the card chosen in SavedCards, and the payment,
 * as FinalCheckoutFragment makes it.
 */
public class RequestItem extends Activity implements View.OnClickListener {

	/**
	 * Two distinct request codes let onActivityResult tell the pickers apart.
	 */
	private static final int SELECT_SHIPPING = 1, SELECT_CARD = 2;

	private SharedPreferences pref;
	private TextView txShipping, txCard;
	/**
	 * Both ids stay empty until their picker returns one.
	 */
	private String strPrice, strShippingId = "", strCardId = "", strCardNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_checkout);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strPrice = FinalCheckoutFragment.Price(this, pref);
		// android.R.id.content is the root holding the layout, so ShowSummary finds its views
		// under it.
		FinalCheckoutFragment.ShowSummary(findViewById(android.R.id.content), "Request Item",
				pref.getString(Globals.ITEMNAME, ""), strPrice, "");
		txShipping = (TextView) findViewById(R.id.tvShippingAddress);
		txShipping.setText("Select a shipping address");
		txCard = (TextView) findViewById(R.id.tvCard);
		findViewById(R.id.ivBack).setOnClickListener(this);
		findViewById(R.id.llShipping).setOnClickListener(this);
		findViewById(R.id.llCard).setOnClickListener(this);
		findViewById(R.id.rlPayBtn).setOnClickListener(this);
		// The seller's profile and reviews
		findViewById(R.id.tvSellerReviews).setVisibility(View.VISIBLE);
		findViewById(R.id.tvSellerReviews).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.llShipping:
			Intent intent = new Intent(this, SelectShipping.class);
			intent.putExtra("itemid", getIntent().getStringExtra("itemid"));
			startActivityForResult(intent, SELECT_SHIPPING);
			break;
		case R.id.tvSellerReviews:
			startActivity(new Intent(this, ReviewUserActivity.class).putExtra("Seller_userid",
					getIntent().getStringExtra("from_id")));
			break;
		case R.id.llCard:
			startActivityForResult(new Intent(this, SavedCards.class), SELECT_CARD);
			break;
		case R.id.rlPayBtn:
			// The address is checked before the card, so a user missing both first hears about the
			// address.
			if (strShippingId.equals(""))
				Custom_Dialog.dialogCode(2, null, "Please select a shipping address.", this);
			else if (strCardId.equals(""))
				Custom_Dialog.dialogCode(2, null, "Please select a card.", this);
			else
				FinalCheckoutFragment.Pay(this, strCardId, strCardNum, strShippingId, strPrice, "");
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result leaves the earlier choices untouched.
		if (resultCode != RESULT_OK || data == null)
			return;
		// SelectShipping returns either a saved BillingModal with "addressId", or a new address as
		// separate strings with "shippingAddId". The presence of addressModel picks the branch.
		if (requestCode == SELECT_SHIPPING && data.hasExtra("addressModel")) {
			// A saved address
			BillingModal address = (BillingModal) data.getSerializableExtra("addressModel");
			strShippingId = data.getStringExtra("addressId");
			txShipping.setText(FinalCheckoutFragment.Address(address.getAddress(), address.getAppartment(),
					address.getCity(), address.getState(), address.getZipcode(), address.getCountry()));
		} else if (requestCode == SELECT_SHIPPING) {
			// A new address, with its billing address
			strShippingId = data.getStringExtra("shippingAddId");
			txShipping.setText(FinalCheckoutFragment.Address(data.getStringExtra("strShippingADD"),
					data.getStringExtra("strShippingAPT"), data.getStringExtra("strShippingCity"),
					data.getStringExtra("strShippingState"), data.getStringExtra("strShippingZip"),
					data.getStringExtra("strShippingCountry")));
		} else if (requestCode == SELECT_CARD && data.hasExtra("cardId")) {
			strCardId = data.getStringExtra("cardId");
			strCardNum = data.getStringExtra("cardNum");
			// Only the last digits are known here; the rest is masked with asterisks.
			txCard.setText("************" + strCardNum);
		} else if (requestCode == SELECT_CARD && "true".equals(data.getStringExtra("addressadd"))) {
			// A card was added: the list again, to choose it.
			startActivityForResult(new Intent(this, SavedCards.class), SELECT_CARD);
		}
	}
}
