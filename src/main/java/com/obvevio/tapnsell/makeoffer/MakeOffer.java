/*
 * Reads the item from the "values" parcel, rejects a blank amount, and sends the amount with the
 * user and item ids in a background task behind a progress dialog. On success it stores in
 * preferences that an offer was made and the item's list position, opens ReceivedOfferActivity and
 * closes. A null reply or a non-success status shows a dialog and keeps the form open.
 */
package com.obvevio.tapnsell.makeoffer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.tabboard.ReceivedOfferActivity;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONObject;

// The offer form for the item in "values": the amount is sent, then the offers the user made are shown.
public class MakeOffer extends Activity implements View.OnClickListener {

	/**
	 * Null when the screen starts without the extra; each use falls back to "" for text or 0 for
	 * the position.
	 */
	private ItemDetailsGetterSetter values;
	private EditText evOfferAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_offer);
		values = getIntent().getParcelableExtra("values");
		evOfferAmount = (EditText) findViewById(R.id.evOfferAmount);
		((TextView) findViewById(R.id.tvName)).setText(values != null ? values.strItemName : "");
		findViewById(R.id.btnSendOffer).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String amount = evOfferAmount.getText().toString().trim();
		if (amount.length() == 0) {
			Custom_Dialog.dialogCode(2, null, "Please enter your offer amount.", this);
		} else {
			new MakeOfferTask().execute(amount);
		}
	}

	private class MakeOfferTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// Indeterminate, shown before the request, and dismissed in onPostExecute whatever the
			// outcome.
			progressDialog = ProgressDialog.show(MakeOffer.this, "", "Loading, please wait...", true);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// An empty id is sent when none is stored.
			String userId = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).getString(Globals.USER_ID, "");
			// The amount is sent as the trimmed text.
			return new WebServices().MakeOfferFunction(userId, values != null ? values.strItemId : "", params[0]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (json == null) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", MakeOffer.this);
			} else if (!json.optString(Globals.REG_SUCCESSFULLY).equals(Globals.STATUS)) {
				// The server's message is shown as given; optString yields "" when the reply has
				// no message.
				Custom_Dialog.dialogCode(2, null, json.optString("message"), MakeOffer.this);
			} else {
				// Both values are stored as strings and committed synchronously before the next
				// screen starts; with no "values" parcel the position is "0".
				getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).edit().putString("MakeOfferActivity_type_offer", "Y")
						.putString("MakeOfferActivity_position", "" + (values != null ? values.PosForFav : 0)).commit();
				startActivity(new Intent(MakeOffer.this, ReceivedOfferActivity.class));
				finish();
			}
		}
	}
}
