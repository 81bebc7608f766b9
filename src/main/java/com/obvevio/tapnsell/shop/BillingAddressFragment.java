/*
 * Collects the billing address on a form and checks it in the user's tapping order. If it passes,
 * a background task saves the address and then asks the server whether the user already has
 * shipping addresses. The strX fields are filled from the form at Next and shared with that task.
 * Only a fully successful task writes the preferences and moves to the shipping step. Any failure
 * shows a dialog and keeps the form.
 */
package com.obvevio.tapnsell.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.Adapter;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONObject;

/**
 * The billing address step of checkout, opened by CheckOutFragment. The address is saved on the
 * server as type "B"; its fields are kept in the CHECKOUT_* preferences (the shipping form's "same
 * as billing") and its id in "b_id_selected". Then comes the shipping step: the saved shipping
 * addresses when the user has any, else the shipping address form.
 */
public class BillingAddressFragment extends Fragment implements View.OnClickListener {

	private View view;
	private BuyItemFragmentActivity buyItemActivity;
	private SharedPreferences pref;
	private ConnectionDetector cd;
	private WebServices webservice;
	private EditText edFName, edLName, edAddress, edAPT, edCity, edState, edZip;
	private TextView txspinnerCountry;
	private Dialog dialog;
	/**
	 * Set only when Next passes into validation and then read by AddBillingBackTask, both on its
	 * worker thread and in onPostExecute, so the task sends what was on screen at that tap.
	 */
	private String strFirstName, strLastName, strAddress, strAppartment, strCity, strState, strCountry, strZip;
	private String INTERNETMSG = "Internet connection failed!";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The shipping layout is reused; the header and hidden views below turn it into the
		// billing form.
		view = inflater.inflate(R.layout.shipping, container, false);
		Context context = getActivity().getApplicationContext();
		// The host must be a BuyItemFragmentActivity, or this cast throws ClassCastException.
		buyItemActivity = (BuyItemFragmentActivity) getActivity();
		pref = context.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		cd = new ConnectionDetector(context);
		webservice = new WebServices();

		((TextView) view.findViewById(R.id.tvHeader)).setText("Enter Billing Address");
		// Billing has no "same as" choice, and no e-mail or phone: those belong to shipping.
		view.findViewById(R.id.rlSame).setVisibility(View.GONE);
		view.findViewById(R.id.evEmail).setVisibility(View.GONE);
		view.findViewById(R.id.evMobile).setVisibility(View.GONE);
		edFName = (EditText) view.findViewById(R.id.evFName);
		edLName = (EditText) view.findViewById(R.id.evLName);
		edAddress = (EditText) view.findViewById(R.id.evAddress);
		edAPT = (EditText) view.findViewById(R.id.evAPT);
		edCity = (EditText) view.findViewById(R.id.evCity);
		edState = (EditText) view.findViewById(R.id.evState);
		edZip = (EditText) view.findViewById(R.id.evZip);
		txspinnerCountry = (TextView) view.findViewById(R.id.tvspinnerCountry);

		// The billing address given last time, else the names of the account.
		edFName.setText(pref.getString(Globals.CHECKOUT_FNAME, pref.getString(Globals.REG_FNAME, "")));
		edLName.setText(pref.getString(Globals.CHECKOUT_LNAME, pref.getString(Globals.REG_LNAME, "")));
		edAddress.setText(pref.getString(Globals.CHECKOUT_ADD, ""));
		edAPT.setText(pref.getString(Globals.CHECKOUT_APT, ""));
		edCity.setText(pref.getString(Globals.CHECKOUT_CITY, ""));
		edState.setText(pref.getString(Globals.CHECKOUT_STATE, ""));
		edZip.setText(pref.getString(Globals.CHECKOUT_ZIP, ""));
		// The fallback is entry 237 of Globals.mcountry, so that list must hold at least 238
		// entries or get throws.
		txspinnerCountry.setText(pref.getString(Globals.CHECKOUT_COUNTRY, Globals.mcountry.get(237)));

		view.findViewById(R.id.ivBack).setOnClickListener(this);
		view.findViewById(R.id.ivNext).setOnClickListener(this);
		view.findViewById(R.id.llSpinnerCountry).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			buyItemActivity.OpenPreviousFragment();
			break;
		case R.id.llSpinnerCountry:
			ShowListDialog();
			break;
		case R.id.ivNext:
			// Trimmed so a field of only spaces counts as empty below.
			strFirstName = edFName.getText().toString().trim();
			strLastName = edLName.getText().toString().trim();
			strAddress = edAddress.getText().toString().trim();
			strAppartment = edAPT.getText().toString().trim();
			strCity = edCity.getText().toString().trim();
			strState = edState.getText().toString().trim();
			strZip = edZip.getText().toString().trim();
			strCountry = txspinnerCountry.getText().toString().trim();
			// Checks run in order and only the first failure is shown, e.g. an empty last name and
			// city give only the last-name message. The apartment is never checked, so it may be
			// empty.
			String msg = null;
			if (strFirstName.length() == 0)
				msg = "First Name cannot be empty!";
			else if (strLastName.length() == 0)
				msg = "Last Name cannot be empty!";
			else if (strAddress.length() == 0)
				msg = "Address cannot be empty!";
			else if (strCity.length() == 0)
				msg = "City cannot be empty!";
			else if (strState.length() == 0)
				msg = "State cannot be empty!";
			else if (strCountry.length() == 0 || strCountry.equals("Select Country"))
				msg = "Country cannot be empty!";
			else if (strZip.length() == 0)
				msg = "Zipcode cannot be empty!";
			else if (!cd.checkConnection())
				msg = INTERNETMSG;
			if (msg != null)
				Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
			else
				new AddBillingBackTask().execute("");
			break;
		}
	}

	public void ShowListDialog() {
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.itemdetails_listview);
		dialog.setTitle("Select Country");
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		ListView listView = (ListView) dialog.findViewById(R.id.lvDialog);
		listView.setAdapter(new Adapter(getActivity(), Globals.mcountry));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is built on Globals.mcountry itself, so the tapped position is its
				// index there.
				txspinnerCountry.setText(Globals.mcountry.get(position));
				dialog.dismiss();
			}
		});
	}

	private class AddBillingBackTask extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		/**
		 * Set in doInBackground and read in onPostExecute; message stays null unless the server
		 * reported failure.
		 */
		String message, addressId;
		boolean hasShipping;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String userId = pref.getString(Globals.USER_ID, "");
			// "B" marks the address as billing; the empty strings fill the slots this form has no
			// field for.
			JSONObject json = webservice.BillingFunction(userId, pref.getString(Globals.ITEMID, ""), "B",
					strFirstName, strLastName, "", strAddress, strCity, strState, strCountry, strZip, "",
					strAppartment);
			// A null reply from either call is reported as a slow connection.
			if (json == null)
				return "network";
			if (!Globals.STATUS.equals(json.optString(Globals.REG_SUCCESSFULLY))) {
				message = json.optString("message");
				return "false";
			}
			// optString gives "" if the reply has no address_id, and that "" is what gets stored
			// as "b_id_selected".
			addressId = json.optString("address_id");
			// Saved shipping addresses lead to their list, else to the shipping form.
			JSONObject shipping = webservice.getBillingAddressFunction(userId, "S");
			// A failure here returns "network" although the billing address was already saved, and
			// no preference is written.
			if (shipping == null)
				return "network";
			// A missing "Shipping" key or an empty array both lead to the shipping form.
			hasShipping = shipping.optJSONArray("Shipping") != null && shipping.optJSONArray("Shipping").length() > 0;
			return "true";
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.equals("true")) {
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(Globals.CHECKOUT_FNAME, strFirstName);
				editor.putString(Globals.CHECKOUT_LNAME, strLastName);
				editor.putString(Globals.CHECKOUT_ADD, strAddress);
				editor.putString(Globals.CHECKOUT_APT, strAppartment);
				editor.putString(Globals.CHECKOUT_CITY, strCity);
				editor.putString(Globals.CHECKOUT_STATE, strState);
				editor.putString(Globals.CHECKOUT_ZIP, strZip);
				editor.putString(Globals.CHECKOUT_COUNTRY, strCountry);
				editor.putString("b_id_selected", addressId);
				// commit writes synchronously, so the next fragment finds these values as soon as
				// it reads them.
				editor.commit();
				// The list is handed this fragment's arguments unchanged; the form gets none.
				if (hasShipping)
					buyItemActivity.OpenNewFragment(new SelectShippingAddressFragment(), getArguments());
				else
					buyItemActivity.OpenNewFragment(new ShippingAddressFragment(), null);
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", buyItemActivity);
			} else {
				// The server's own text; it is "" if the reply had no "message".
				Custom_Dialog.dialogCode(2, null, message, buyItemActivity);
			}
		}
	}
}
