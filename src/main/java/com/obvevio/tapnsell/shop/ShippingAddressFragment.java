/*
 * Collects a shipping address on a checkout screen, checks it, stores it in shared preferences and
 * sends it to the server before moving on to the final checkout screen. onCreateView inflates the
 * layout, wires the views in InitializeView, loads saved checkout values with getPreferences and
 * rebuilds the shared country list in Globals. The "same" row switches the form between those
 * cached values and blank fields, and the country row opens a list dialog. Next reads every field
 * and reports the first failed check. Only when a connection is present does it start a background
 * task that writes preferences, calls the billing web service and, on a "true" result, opens the
 * final checkout fragment.
 */
package com.obvevio.tapnsell.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.Adapter;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches by view id for the back button, Next, the country row and the "same" row, all
 * registered in InitializeView.
 */
public class ShippingAddressFragment extends Fragment implements View.OnClickListener
{
	private View view;
	private BuyItemFragmentActivity buyItemActivity;
	private Context context;

	private ImageView ivMenuBtn, ivBackBtn, ivNextBtn, ivSameIcon;
	private TextView txHeader, txspinnerCountry;
	private RelativeLayout sameRelative;
	/**
	 * pref and editor point at the private Globals.APP_PREF file; the editor is also written from
	 * AddAddressBackTask's background thread.
	 */
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;

	private EditText edFName, edLName, edAddress, edAPT, edCity, edState,
			edZip, edEmail, edMobile;
	private FinalCheckoutFragment confirmCheckoutFragment;
	private ConnectionDetector cd;

	/**
	 * These string fields carry the form values. getPreferences fills them from the saved checkout
	 * keys, a tap on Next overwrites them from the screen, and AddAddressBackTask sends them.
	 */
	private String strItemId;
	private String strType;
	private String strUserId;
	private String strFirstName;
	private String strLastName;
	private String strAddress;
	private String strAppartment;
	private String strCity;
	private String strState;
	private String strCountry;
	private String strZip;
	private String strEmail, strlatitude, strlongitude;
	private String mobileNo;
	private Adapter adapter;
	private ListView listView;
	private String INTERNETMSG = "Internet connection failed!";
	/**
	 * False means the form is blank or hand-typed, so the next tap on the "same" row fills it;
	 * true means the next tap clears it.
	 */
	private boolean sameData = false;

	private WebServices webservice;
	private Dialog dialog;
	private boolean isCurrentLocation = false;
	private Location location;
	private double lat1, lat2, lng1, lng2;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private boolean canGetLocation = false;
	/**
	 * The latest coordinates read by getLocation; they stay 0.0 until a provider returns a fix.
	 */
	private double lat = 0.0;
	private double log = 0.0;
	private double Distance = 0.0;
	private double Dis = 0.0;
	private boolean Successfull;
	protected LocationManager locationManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.shipping, container, false);
		try
		{
			// Any exception from the tracking call is swallowed so the screen still opens.
			SDK_LeanPlum.TrackLeanPlumEvent("Enter_Shipping_Address_Screen_is_Shown");
		}
		catch(Exception e)
		{}
		// The application context is used for preferences, the connection check, the geocoder and
		// the list adapter; most dialogs take the activity instead.
		context = getActivity().getApplicationContext();
		// InitializeView has to run before getPreferences, because it creates pref.
		InitializeView();
		getPreferences();
		// The shared list is emptied and refilled here; the country dialog's adapter and its item
		// clicks both read this same list.
		Globals.mcountry.clear();
		Globals.MakeCountryArray();
		// Only email is put on screen at open; the other saved values show up only after a tap on
		// the "same" row.
		edEmail.setText(strEmail);

		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// The root view takes focus so it receives the hardware back key through this listener.
		view.setOnKeyListener(new View.OnKeyListener()
		{

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Back only leaves the screen when a connection is present. Otherwise the internet
				// message is shown and the user stays here. It acts once, on the key's release, and
				// both the press and the release are consumed.
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					if (event.getAction() != KeyEvent.ACTION_UP)
						return true;
					if (cd.checkConnection())
					{
						buyItemActivity.OpenPreviousFragment();
					}
					else
					{
						Custom_Dialog.dialogCode(2, null, INTERNETMSG,
								buyItemActivity);
					}
					return true;
				}
				return false;
			}
		});

		return view;
	}

	public void InitializeView()
	{
		// A fresh FinalCheckoutFragment is made each time the view is created and is opened only
		// after a successful save.
		confirmCheckoutFragment = new FinalCheckoutFragment();
		buyItemActivity = (BuyItemFragmentActivity) getActivity();
		pref = context.getSharedPreferences(Globals.APP_PREF,
				Context.MODE_PRIVATE);

		editor = pref.edit();
		webservice = new WebServices();
		cd = new ConnectionDetector(context);

		ivMenuBtn = (ImageView) view.findViewById(R.id.ivMenu);
		ivBackBtn = (ImageView) view.findViewById(R.id.ivBack);
		ivBackBtn.setOnClickListener(this);
		txHeader = (TextView) view.findViewById(R.id.tvHeader);

		edFName = (EditText) view.findViewById(R.id.evFName);
		edLName = (EditText) view.findViewById(R.id.evLName);
		edAddress = (EditText) view.findViewById(R.id.evAddress);
		edAPT = (EditText) view.findViewById(R.id.evAPT);
		edCity = (EditText) view.findViewById(R.id.evCity);
		edState = (EditText) view.findViewById(R.id.evState);
		edZip = (EditText) view.findViewById(R.id.evZip);
		ivNextBtn = (ImageView) view.findViewById(R.id.ivNext);
		ivNextBtn.setOnClickListener(this);
		edEmail = (EditText) view.findViewById(R.id.evEmail);
		sameRelative = (RelativeLayout) view.findViewById(R.id.rlSame);
		edMobile = (EditText) view.findViewById(R.id.evMobile);
		txspinnerCountry = (TextView) view.findViewById(R.id.tvspinnerCountry);
		view.findViewById(R.id.llSpinnerCountry).setOnClickListener(this);
		ivSameIcon = (ImageView) view.findViewById(R.id.ivSameIcon);
		ivSameIcon.setVisibility(View.GONE);
		txHeader.setText("Enter Shipping Address");
		sameRelative.setOnClickListener(this);
		sameRelative.setVisibility(View.VISIBLE);
		// This runs before getPreferences, so on the first open strAppartment is still null and
		// the field shows nothing.
		edAPT.setText(strAppartment);

		// The country label starts with the entry at this fixed position in the shared list.
		txspinnerCountry.setText(Globals.mcountry.get(237));

		// Each inserted chunk is kept only when it is entirely letters and spaces; returning ""
		// drops the whole chunk. For example, typing "a" passes, while pasting "St. Louis" is
		// dropped because of the period. The empty-source check lets deletions through, since "+"
		// needs at least one character.
		edState.setFilters(new InputFilter[]
		{ new InputFilter()

		{

			@Override
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dst, int dstart, int dend)
			{
				if (src.equals(""))
				{ // for backspace
					return src;
				}
				if (src.toString().matches("[a-zA-Z ]+"))
				{
					return src;
				}
				return "";

			}

		} });
		// Same letters-and-spaces filter as the state field.
		edCity.setFilters(new InputFilter[]
		{ new InputFilter()

		{

			@Override
			public CharSequence filter(CharSequence src, int start, int end,
					Spanned dst, int dstart, int dend)
			{
				if (src.equals(""))
				{ // for backspace
					return src;
				}
				if (src.toString().matches("[a-zA-Z ]+"))
				{
					return src;
				}
				return "";

			}

		} });
	}

	/**
	 * Reads the last known fix from the network provider and then from GPS. When both give a fix,
	 * GPS wins because it runs second and calls getAddress again. canGetLocation becomes true when
	 * either provider is enabled, even if no fix comes back. Any exception, including a permission
	 * refusal, is printed and swallowed.
	 */
	public void getLocation()
	{
		try
		{
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.e("enable", "isGPSEnabled " + isGPSEnabled
					+ " isNetworkEnabled " + isNetworkEnabled);

			if (!isGPSEnabled && !isNetworkEnabled)
			{
				Log.e("enable", "boolean " + canGetLocation);
			}
			else
			{
				this.canGetLocation = true;
				Log.e("enable", "boolean " + canGetLocation);
				if (isNetworkEnabled)
				{
					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null)
					{
						lat = location.getLatitude();
						log = location.getLongitude();
						getAddress(lat, log);
						// Stored as text by concatenation, so 12.5 becomes "12.5".
						strlatitude = "" + lat;
						strlongitude = "" + log;
						Log.i("Wifi", "Lattitude : " + lat + ", Longitude : "
								+ log);
					}
				}
				if (isGPSEnabled)
				{
					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null)
					{

						lat = location.getLatitude();
						log = location.getLongitude();
						getAddress(lat, log);
						strlatitude = "" + lat;
						strlongitude = "" + log;
						Log.i("GPS", "Lattitude : " + lat + ", Longitude : "
								+ log);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks the geocoder for at most one result and writes city, state, country label and zip over
	 * whatever the user typed. An IOException only shows a toast with its message. Other
	 * exceptions are not caught here; when called from getLocation, its catch-all handles them.
	 */
	public void getAddress(double lat, double lng)
	{
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		try
		{
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
			Address place = addresses.get(0);
			edCity.setText(place.getLocality());
			edState.setText(place.getAdminArea());
			txspinnerCountry.setText(place.getCountryName());
			edZip.setText(place.getPostalCode());
			Log.e("IGA", "Address" + addresses);

		}
		catch (IOException e)
		{
			// Show the error message
			e.printStackTrace();
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		}
	}

	/**
	 * Missing keys come back as "", so the fields are never null after this runs. strItemId is
	 * later sent with the billing call.
	 */
	public void getPreferences()
	{
		strItemId = pref.getString(Globals.ITEMID, "");
		strEmail = pref.getString(Globals.REG_EMAIL, "");
		mobileNo = pref.getString(Globals.NEWMOBILE, "");
		strFirstName = pref.getString(Globals.CHECKOUT_FNAME, "");
		strLastName = pref.getString(Globals.CHECKOUT_LNAME, "");
		strAddress = pref.getString(Globals.CHECKOUT_ADD, "");
		strCity = pref.getString(Globals.CHECKOUT_CITY, "");
		strState = pref.getString(Globals.CHECKOUT_STATE, "");
		strCountry = pref.getString(Globals.CHECKOUT_COUNTRY, "");
		strZip = pref.getString(Globals.CHECKOUT_ZIP, "");
		strAppartment = pref.getString(Globals.CHECKOUT_APT, "");

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.llSpinnerCountry:
				ShowListDialog();
				break;

			case R.id.ivNext:
				try
				{
					SDK_LeanPlum.TrackLeanPlumEvent("User_Clicks_Next_on_Shipping_Address_Screen");
				}
				catch(Exception e)
				{}
				// The fields are reread at tap time so the task sends what is on screen. The user
				// id comes fresh from preferences, and "S" is passed as the type argument.
				strCountry = txspinnerCountry.getText().toString().trim();
				strFirstName = edFName.getText().toString().trim();
				strLastName = edLName.getText().toString().trim();
				strAddress = edAddress.getText().toString().trim();
				strAppartment = edAPT.getText().toString().trim();
				strCity = edCity.getText().toString().trim();
				strState = edState.getText().toString().trim();
				strZip = edZip.getText().toString().trim();
				mobileNo = edMobile.getText().toString().trim();
				strEmail = edEmail.getText().toString().trim();
				strUserId = pref.getString(Globals.USER_ID, "");
				strType = "S";
				// Fields are checked in screen order and only the first failure is reported.
				// Apartment is not checked.
				if (IsEmpty(strFirstName))
				{
					String msg = "First Name cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strLastName))
				{
					String msg = "Last Name cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strAddress))
				{
					String msg = "Address cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strCity))
				{
					String msg = "City cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strState))
				{
					String msg = "State cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strCountry) || strCountry.equals("Select Country"))
				{
					String msg = "Country cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}

				else if (IsEmpty(strZip))
				{
					String msg = "Zipcode cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(mobileNo))
				{
					String msg = "Mobile No. cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if (IsEmpty(strEmail))
				{
					String msg = "Email cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else if(!checkEmail(strEmail)){
					String msg = "Invalid email id!";
					Custom_Dialog.dialogCode(2, null, msg, buyItemActivity);
				}
				else
				{
					// The connection is checked just before the task starts; if the service then
					// returns nothing, the task reports "network" on its own.
					if (cd.checkConnection())
						new AddAddressBackTask().execute("");
					else
					{
						Custom_Dialog.dialogCode(2, null, INTERNETMSG,
								buyItemActivity);
					}
				}
				break;

			case R.id.ivBack:
				if (cd.checkConnection())
					buyItemActivity.OpenPreviousFragment();
				else
				{
					Custom_Dialog.dialogCode(2, null, INTERNETMSG,
							buyItemActivity);
				}
				break;
			case R.id.rlSame:
				LoadSameData();
				break;

		}

	}

	/**
	 * Filling uses the cached string fields. Before any Next tap they hold the saved checkout
	 * values; after one, they hold what was last typed. The mobile field is neither filled nor
	 * cleared. The check icon starts GONE, becomes VISIBLE when filled and INVISIBLE when cleared.
	 */
	private void LoadSameData()
	{
		if (sameData == false)
		{
			sameData = true;

			edFName.setText(strFirstName);
			edLName.setText(strLastName);
			edAddress.setText(strAddress);
			edCity.setText(strCity);
			edState.setText(strState);
			edZip.setText(strZip);
			ivSameIcon.setVisibility(View.VISIBLE);
			txspinnerCountry.setText(strCountry);
			edAPT.setText(strAppartment);
			edEmail.setText(strEmail);
		}
		else
		{
			sameData = false;
			edFName.setText("");
			edLName.setText("");
			edAddress.setText("");
			edAPT.setText("");
			edCity.setText("");
			edState.setText("");
			edZip.setText("");
			// Clearing puts the placeholder text back in the country label. Next refuses it until
			// a country is picked.
			txspinnerCountry.setText("Select Country");
			ivSameIcon.setVisibility(View.INVISIBLE);
			edEmail.setText("");

		}

	}

	/**
	 * Callers pass trimmed text, so a field holding only spaces counts as empty.
	 */
	public boolean IsEmpty(String data)
	{
		return data.isEmpty() || data == null;
	}

	/**
	 * Each tap builds a new dialog whose list adapter wraps Globals.mcountry. Picking a row sets
	 * the label and dismisses the dialog. Tapping outside cancels it without changes, since the
	 * cancel listener does nothing.
	 */
	public void ShowListDialog()
	{
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.itemdetails_listview);
		dialog.setTitle("Select Country");
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{

			}
		});

		listView = (ListView) dialog.findViewById(R.id.lvDialog);
		adapter = new Adapter(context, Globals.mcountry);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes Globals.mcountry directly, the same list the adapter shows.
				String Country = Globals.mcountry.get(position);
				txspinnerCountry.setText(Country);
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Only the cached value is refreshed, not the email field; it reaches the screen on the
		// next fill from the "same" row.
		strEmail = pref.getString(Globals.REG_EMAIL, "");
	}
	
	private boolean checkEmail(String email)
	{
		return Globals.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Returns "true" or "false" from the server's status, "network" when the service gives back
	 * null, and null when the JSON lacks the expected key. A null result falls through to the
	 * generic retry message.
	 */
	private class AddAddressBackTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog progressDialog;
		String errorMessage;

		@Override
		protected void onPreExecute()
		{
			// The progress dialog cannot be cancelled, so the screen is blocked until
			// onPostExecute dismisses it.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("Shipping_mobileNo", "" + mobileNo);
			// The shipping keys are committed before the service call, so they stay saved even
			// when the call fails. commit writes synchronously, which is acceptable here on the
			// worker thread.
			editor.putString(Globals.SHIPPINGADDRESS, strAddress);
			editor.putString(Globals.SHIPPINGAPT, strAppartment);
			editor.putString(Globals.SHIPPINGCITY, strCity);
			editor.putString(Globals.SHIPPINGCOUNTRY, strCountry);
			editor.putString(Globals.SHIPPINGSTATE, strState);
			editor.putString(Globals.SHIPPINGZIP, strZip);
			editor.putString(Globals.SHIPPINGEMAIL, strEmail);
			editor.putString(Globals.SHIPPINGEMOBILE, mobileNo);

			// The entered email and mobile also replace the NEW_EMAIL and NEWMOBILE values, and
			// STATUS_NEWEMAIL is set to "true".
			editor.putString(Globals.NEW_EMAIL, strEmail);
			editor.putString(Globals.NEWMOBILE, mobileNo);
			editor.putString(Globals.STATUS_NEWEMAIL, "true");
			editor.commit();

			// The arguments are positional, so their order must match BillingFunction's
			// parameters, with the apartment last.
			JSONObject json = webservice.BillingFunction(strUserId, strItemId,
					strType, strFirstName, strLastName, mobileNo, strAddress, strCity, strState, strCountry, strZip, strEmail, strAppartment);
			try
			{
				if (json != null)
				{
					// org.json's getString throws when the key is missing rather than returning
					// null. That leaves errorMessage null, and the result falls through to the
					// generic message.
					if (json.getString(Globals.REG_SUCCESSFULLY) != null)
					{
						String res = json.getString(Globals.REG_SUCCESSFULLY);
						if (res.equals(Globals.STATUS)){
							 errorMessage="true";
						} else {
							 errorMessage="false";
						}
					}
				} else {
					errorMessage="network";
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// Calling equals on the literal means a null result safely goes to the final branch.
			if ("true".equals(result))
			{
				buyItemActivity
						.OpenNewFragment(confirmCheckoutFragment, null);
			}
			else if("network".equals(result))
			{
				String message = "Your internet connection is too slow";
				// A slow or failed response shows this text; any other result, including "false"
				// and null, gets the generic retry message.
				Custom_Dialog.dialogCode(2, null, message, context);
			}
			else
			{
				Custom_Dialog.dialogCode(2, null, "Please try again later.", buyItemActivity);
			}
		}
	}

}
