package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The last checkout step: the summary of what the earlier steps stored, the card chosen in
 * SavedCards, and the payment. Stripe charges the card; when it has, the order is stored on the
 * server and OrderCompletedActivity opens. Opened without arguments by ShippingAddressFragment (the
 * address just entered) and with {offer_price, typecoming} by SelectShippingAddressFragment (the
 * address of "s_id_selected").
 */
public class FinalCheckoutFragment extends Fragment implements View.OnClickListener {

	private static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
	private static final int SELECT_CARD = 1;

	private View view;
	private BuyItemFragmentActivity buyItemActivity;
	private SharedPreferences pref;
	private TextView txCard;
	private String strPrice, strInsurance, strCardId = "", strCardNum = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.final_checkout, container, false);
		buyItemActivity = (BuyItemFragmentActivity) getActivity();
		pref = getActivity().getApplicationContext().getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);

		strPrice = Price(getActivity(), pref);
		strInsurance = "true".equals(pref.getString("CHECKBOXSELECTED", "")) ? pref.getString("SHIPPINGINSURANCE", "") : "";
		ShowSummary(view, "Confirm Order", pref.getString(Globals.ITEMNAME, ""), strPrice, strInsurance);
		((TextView) view.findViewById(R.id.tvShippingAddress)).setText(Address(
				pref.getString(Globals.SHIPPINGADDRESS, ""), pref.getString(Globals.SHIPPINGAPT, ""),
				pref.getString(Globals.SHIPPINGCITY, ""), pref.getString(Globals.SHIPPINGSTATE, ""),
				pref.getString(Globals.SHIPPINGZIP, ""), pref.getString(Globals.SHIPPINGCOUNTRY, "")));
		txCard = (TextView) view.findViewById(R.id.tvCard);
		if (!strCardNum.equals(""))
			txCard.setText("************" + strCardNum);

		view.findViewById(R.id.ivBack).setOnClickListener(this);
		view.findViewById(R.id.llCard).setOnClickListener(this);
		view.findViewById(R.id.rlPayBtn).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			buyItemActivity.OpenPreviousFragment();
			break;
		case R.id.llCard:
			startActivityForResult(new Intent(getActivity(), SavedCards.class), SELECT_CARD);
			break;
		case R.id.rlPayBtn:
			if (strCardId.equals(""))
				Custom_Dialog.dialogCode(2, null, "Please select a card.", buyItemActivity);
			else
				// Without arguments the address is the one ShippingAddressFragment has just saved,
				// which the server takes when no id is sent.
				Pay(buyItemActivity, strCardId, strCardNum,
						getArguments() == null ? "" : pref.getString("s_id_selected", ""), strPrice, strInsurance);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != SELECT_CARD || resultCode != Activity.RESULT_OK || data == null)
			return;
		if (data.hasExtra("cardId")) {
			strCardId = data.getStringExtra("cardId");
			strCardNum = data.getStringExtra("cardNum");
			if (txCard != null)
				txCard.setText("************" + strCardNum);
		} else if ("true".equals(data.getStringExtra("addressadd"))) {
			// A card was added: the list again, to choose it.
			startActivityForResult(new Intent(getActivity(), SavedCards.class), SELECT_CARD);
		}
	}

	/** The price to pay: the offer's when the screen was opened for an offer, else the item's. */
	static String Price(Activity activity, SharedPreferences pref) {
		Bundle b = activity.getIntent().getExtras();
		if (b != null && b.containsKey("offer_price") && b.getString("typecoming") != null
				&& !b.getString("typecoming").equals(""))
			return b.getString("offer_price");
		return pref.getString(Globals.ITEMPRICE, "");
	}

	static String Address(String address, String apt, String city, String state, String zip, String country) {
		String text = address + (apt.equals("") ? "" : ", " + apt) + "\n" + city + ", " + state + " " + zip + "\n" + country;
		return text.trim();
	}

	private static float Amount(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Price, the 9% fee (at least 0.99), the insurance and the total, as CheckOutFragment shows them. */
	static void ShowSummary(View root, String header, String name, String price, String insurance) {
		DecimalFormat format = new DecimalFormat("0.00");
		float itemPrice = Amount(price);
		float fee = Math.max(itemPrice * 0.09f, 0.99f);
		float ins = Amount(insurance);
		((TextView) root.findViewById(R.id.tvHeader)).setText(header);
		((TextView) root.findViewById(R.id.tvName)).setText(name);
		((TextView) root.findViewById(R.id.tvPurchasePrice)).setText("Price: $" + format.format(itemPrice));
		((TextView) root.findViewById(R.id.tvTransaction)).setText("Transaction fee: $" + format.format(fee));
		((TextView) root.findViewById(R.id.tvShippingInsprice)).setText(
				ins > 0 ? "Shipping insurance: $" + format.format(ins) : "No shipping insurance");
		((TextView) root.findViewById(R.id.tvTotal)).setText("Total: $" + format.format(itemPrice + fee + ins));
	}

	/**
	 * Charges the chosen card through Stripe, then stores the order on the server and opens
	 * OrderCompletedActivity with the extras the screen was opened with, closing the screen.
	 */
	static void Pay(final Activity activity, final String cardId, String cardNum, final String shippingId,
			final String price, final String insurance) {
		final ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage("Please wait");
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The saved card as the app knows it, by its last four digits; Stripe holds the rest.
		new Stripe(PUBLISHABLE_KEY).createToken(new Card(cardNum, null, null, null), new TokenCallback() {
			@Override
			public void onSuccess(Token token) {
				new OrderBackTask(activity, progressDialog, cardId, shippingId, price, insurance).execute(token.getId());
			}

			@Override
			public void onError(Exception error) {
				progressDialog.dismiss();
				Custom_Dialog.dialogCode(2, null, "The payment was not made: " + error.getLocalizedMessage(), activity);
			}
		});
	}

	private static class OrderBackTask extends AsyncTask<String, Void, String> {
		Activity activity;
		ProgressDialog progressDialog;
		String cardId, shippingId, price, insurance, itemId, message, orderId;

		OrderBackTask(Activity activity, ProgressDialog progressDialog, String cardId, String shippingId,
				String price, String insurance) {
			this.activity = activity;
			this.progressDialog = progressDialog;
			this.cardId = cardId;
			this.shippingId = shippingId;
			this.price = price;
			this.insurance = insurance;
		}

		@Override
		protected String doInBackground(String... token) {
			SharedPreferences pref = activity.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
			itemId = pref.getString(Globals.ITEMID, "");
			JSONObject json = new WebServices().CheckoutFunction(pref.getString(Globals.USER_ID, ""), itemId,
					token[0], cardId, shippingId, price, insurance);
			if (json == null)
				return "network";
			message = json.optString("message");
			orderId = json.optString("orderid");
			return json.optString(Globals.REG_SUCCESSFULLY);
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.equals(Globals.STATUS)) {
				Intent from = activity.getIntent();
				Serializable items = from.getSerializableExtra("ItemArray");
				Intent intent = new Intent(activity, OrderCompletedActivity.class);
				intent.putExtra("itemid", from.hasExtra("itemid") ? from.getStringExtra("itemid") : itemId);
				intent.putExtra("from_id", from.getStringExtra("from_id"));
				intent.putExtra("position", from.getStringExtra("position"));
				intent.putExtra("orderid", orderId);
				intent.putExtra("ItemArray", items != null ? items : new ArrayList<String>());
				activity.startActivity(intent);
				if (activity instanceof BuyItemFragmentActivity)
					((BuyItemFragmentActivity) activity).cancelContdowwnTimer();
				activity.finish();
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", activity);
			} else {
				Custom_Dialog.dialogCode(2, null, message, activity);
			}
		}
	}
}
