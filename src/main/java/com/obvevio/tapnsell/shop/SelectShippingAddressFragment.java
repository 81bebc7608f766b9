/*
 * Lets a buyer pick a saved shipping address, or add a new one, before the final checkout screen.
 * ShippingAddressBackTask fetches the user's saved addresses into mShippingAddress, then builds a
 * parallel list of display strings and selection flags. Both lists end with one extra "Enter New
 * Address" row, and they feed CustomAddressListAdapter. When that load finishes it starts
 * AddressInfoBackTask, which fetches the chosen billing address for the add dialog's copy toggle.
 * Next writes the selected address to shared preferences and opens FinalCheckoutFragment. A
 * successful add opens it with the new address id instead. Back, by button or hardware key, calls
 * the reserve service with "N" and, on success, stops the activity's countdown and returns to the
 * previous fragment.
 */
package com.obvevio.tapnsell.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.Adapter;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the three header images registered in InitializeView. Only ivNext and ivBack
 * have cases in onClick.
 */
public class SelectShippingAddressFragment extends Fragment implements
		View.OnClickListener {
	private ConnectionDetector cd;
	private WebServices webservice;
	private ImageView ivMenuBtn, ivBackBtn, ivNextBtn, iv1;
	private TextView txHeader;
	private View view;
	private String INTERNETMSG = "No internet connection!";
	private BuyItemFragmentActivity buyItemActivity;
	private SharedPreferences pref;
	private SharedPreferences.Editor editor;
	/**
	 * The strBilling* values are filled by AddressInfoBackTask on a background thread and read by
	 * the add dialog's copy toggle. They stay null until that task has parsed a successful reply.
	 */
	private String strFName, strLName, strNewEmail, strStatusNewEmail, userId,
			itemId, address, firstName, lastName, strBillingFname,
			strBillingLname, strBillingADD, strBillingAPT, strBillingCity,
			strBillingState, strBillingCountry, strBillingZip;
	private String city, state, zip, country;

	/**
	 * Set from the add dialog's fields once Next passes validation, then read by
	 * AddAddressBackTask. shippingAddId is the id returned by that post.
	 */
	private String shippingFname, shippingLname, shippingAPT, shippingADD,
			shippingCity, shippingState, shippingCountry, shippingMobile,
			shippingEmail, shippingZip, shippingAddId;
	private Context context;
	private EditText evCity, evState, evZip;
	private FinalCheckoutFragment checkoutFragment;
	/**
	 * Built once in InitializeView from this fragment's own arguments and handed unchanged to the
	 * checkout fragment on both the Next path and the add path.
	 */
	Bundle args;
	private String offer_price = "", actType = "";
	private ListView shipAddlistview, addressListView, countryListview;
	private boolean SameStatus = false, Successfull;
	/**
	 * Parsed address records, in server order. Index i here matches row i of the list and entry i
	 * of mButtonClick.
	 */
	private ArrayList<BillingModal> mShippingAddress = new ArrayList<BillingModal>();
	/**
	 * One flag per list row, including the trailing add row, so it always has one more entry than
	 * mShippingAddress. A true flag draws the selected icon.
	 */
	private ArrayList<Boolean> mButtonClick = new ArrayList<Boolean>();
	private ArrayList<String> shipAddressList = new ArrayList<String>();
	/**
	 * Index into mShippingAddress used by Next. It starts at 0, which matches the first row being
	 * preselected after the load.
	 */
	private int billingSelectedpos = 0;
	/**
	 * Scratch values overwritten for each array element while parsing. After the loop they hold
	 * the last element's values; strApartment is also read by the copy toggle's off branch.
	 */
	private String strAddressId, strType, strMoibleNo, strAddress,
			strApartment, strJoinAddress, strCity, strState, strCountry, strZip,
			strEmail, billingId;
	/**
	 * Static so the static UpdateAdapter can reach it. It is replaced on every completed address
	 * load, so UpdateAdapter must not run before the first load finishes.
	 */
	private static CustomAddressListAdapter adapter;
	private Location location;
	private boolean isCurrentLocation = false;
	protected LocationManager locationManager;
	private boolean isGPSEnabled = false;
	private boolean isNetworkEnabled = false;
	private boolean canGetLocation = false;
	private double lat = 0, log = 0;
	private TextView txspinnerCountry;
	private LinearLayout llSpinnerCountry;
	private Adapter countryAdapter;
	private double lat1, lng1, lat2, lng2;
	private double Distance = 0.00;
	private String strlongitude, strlatitude;
	/**
	 * Holds the country picker dialog. The add-address dialog is a separate local of the same name
	 * inside DialogShippingFragment_code.
	 */
	private Dialog dialog;
	private double Dis = 0.00;

	/**
	 * The order matters: view must exist before InitializeView looks up views in it.
	 * InitializeView must also run before GetPreferences, which reads the pref object it creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.creditcard_info, container, false);

		try {
			SDK_LeanPlum
					.TrackLeanPlumEvent("Enter_Shipping_Address_Screen_is_Shown");
		} catch (Exception e) {
		}

		try {
			SDK_LeanPlum
					.TrackLeanPlumEvent("Enter_Shipping_Address_Screen_is_Shown");
		} catch (Exception e) {
		}


		// The application context backs preferences, connection checks, the geocoder and both
		// adapters.
		context = getActivity().getApplicationContext();

		InitializeView();

		GetPreferences();

		// Globals.mcountry is shared static state read by the country picker and the add dialog's
		// default country, so it is emptied and then refilled here.
		Globals.mcountry.clear();

		Globals.MakeCountryArray();

		iv1.setImageDrawable(getActivity().getResources().getDrawable(
				R.drawable.add_shipping_text));

		// When offline no load runs, so the list gets no adapter and only the dialog shows.
		if (cd.checkConnection()) {
			Log.i("before async", "" + mShippingAddress);
			new ShippingAddressBackTask().execute("");

		} else {
			Custom_Dialog
					.dialogCode(2, null, INTERNETMSG, buyItemActivity);
		}
		// The root view must be focusable and focused, or the key listener below never receives
		// the back key.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {

					// Acts once, on the key's release; its press is consumed too.
					if (event.getAction() != KeyEvent.ACTION_UP) {
						return true;
					}
					// Same path as the header back button: the reserve call must succeed before
					// the screen is left. When offline the user stays here.
					if (cd.checkConnection()) {
						new LockItemBackTask().execute("");
					} else {
						Toast.makeText(getActivity(), INTERNETMSG,
								Toast.LENGTH_LONG).show();

					}

					return true;
				}

				return false;
			}
		});

		return view;
	}

	/**
	 * Redraws the current list from the shared flag list. It throws a NullPointerException if
	 * called before ShippingAddressBackTask has created the adapter.
	 */
	public static void UpdateAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Requires arguments containing "offer_price" and "typecoming"; a null arguments bundle throws
	 * here. One FinalCheckoutFragment instance is created and reused by both forward paths.
	 */
	public void InitializeView() {
		checkoutFragment = new FinalCheckoutFragment();
		// Assumes the host activity is BuyItemFragmentActivity; any other host throws
		// ClassCastException.
		buyItemActivity = (BuyItemFragmentActivity) getActivity();
		cd = new ConnectionDetector(context);
		webservice = new WebServices();

		pref = context.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = pref.edit();
		offer_price = getArguments().getString("offer_price");

		actType = getArguments().getString("typecoming");

		Log.v("offer_pricemain1", "offer_pricemain1" + offer_price);

		Log.v("actType", "actType" + actType);
		args = new Bundle();
		args.putString("offer_price", offer_price);
		args.putString("typecoming", actType);

		iv1 = (ImageView) view.findViewById(R.id.iv1);
		txHeader = (TextView) view.findViewById(R.id.tvHeader);
		txHeader.setText("Select Shipping Address");

		shipAddlistview = (ListView) view.findViewById(R.id.ShipAddlistview);

		ivMenuBtn = (ImageView) view.findViewById(R.id.ivMenu);
		ivBackBtn = (ImageView) view.findViewById(R.id.ivBack);
		ivNextBtn = (ImageView) view.findViewById(R.id.ivNext);
		ivMenuBtn.setOnClickListener(this);
		ivBackBtn.setOnClickListener(this);
		ivNextBtn.setOnClickListener(this);
		// The list field outlives onCreateView, so it is emptied here to keep a rebuilt view from
		// showing stale records before the reload.
		mShippingAddress.clear();

	}

	/**
	 * Missing keys read as empty strings. billingId, the billing address chosen earlier, is what
	 * AddressInfoBackTask requests.
	 */
	public void GetPreferences() {
		userId = pref.getString(Globals.USER_ID, "");
		itemId = pref.getString(Globals.ITEMID, "");
		firstName = pref.getString(Globals.REG_FNAME, "");
		lastName = pref.getString(Globals.REG_LNAME, "");
		billingId = pref.getString("b_id_selected", "");
	}

	/**
	 * Builds a full-screen dialog that outside taps and the back key cannot dismiss. It is
	 * prefilled from preferences, and its Next button checks fields in a fixed order, showing only
	 * the first failure. On success it closes the dialog and posts the address; the dialog's Back
	 * button only closes it.
	 */
	public void DialogShippingFragment_code() {

		final Dialog dialog = new Dialog(getActivity());
		// The window's background and size are set on the dialog's own window. The MATCH_PARENT
		// attributes are applied after setContentView so the content fills the screen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.shipping);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		final EditText EdFName = (EditText) dialog.findViewById(R.id.evFName);
		final EditText EdLName = (EditText) dialog.findViewById(R.id.evLName);
		final EditText EdAPT = (EditText) dialog
				.findViewById(R.id.evAPT);
		final EditText EdAddress = (EditText) dialog.findViewById(R.id.evAddress);
		TextView TxHeader = (TextView) dialog.findViewById(R.id.tvHeader);
		final EditText EdMobile = (EditText) dialog.findViewById(R.id.evMobile);
		// These views are stored in fields rather than locals because ShowListDialog and
		// getAddress write to them. They always point at the most recently opened add dialog.
		txspinnerCountry= (TextView) dialog.findViewById(R.id.tvspinnerCountry);

		llSpinnerCountry = (LinearLayout) dialog
				.findViewById(R.id.llSpinnerCountry);
		evCity = (EditText) dialog.findViewById(R.id.evCity);
		evState = (EditText) dialog.findViewById(R.id.evState);

		evZip = (EditText) dialog.findViewById(R.id.evZip);
		final EditText EdEmail = (EditText) dialog.findViewById(R.id.evEmail);

		RelativeLayout rlSame = (RelativeLayout) dialog.findViewById(R.id.rlSame);
		final ImageView ivSameIcon = (ImageView) dialog.findViewById(R.id.ivSameIcon);
		ImageView Nextbtn = (ImageView) dialog.findViewById(R.id.ivNext);
		ImageView Backbtn = (ImageView) dialog.findViewById(R.id.ivBack);

		ivSameIcon.setVisibility(View.INVISIBLE);

		strFName = pref.getString("reg_fname", "");
		strLName = pref.getString("reg_lname", "");
		strNewEmail = pref.getString("New_email", "");
		strStatusNewEmail = pref.getString("Status_NewEmail", "false");
		String MobileNo = pref.getString("New_mobile_no", "");
		if (strStatusNewEmail.equals("true")) {
			strNewEmail = pref.getString("New_email", "");
			EdEmail.setText(strNewEmail);
			EdMobile.setText(MobileNo);
		} else {

			strNewEmail = pref.getString("reg_email", "");

			if (strNewEmail.equals(null)
					|| strNewEmail.equals("null@null.null")) {
				strNewEmail = "";
			} else {
				EdEmail.setText(strNewEmail);
			}
		}

		EdFName.setText(strFName);
		EdLName.setText(strLName);
		evState.setText(state);
		evZip.setText(zip);
		evCity.setText(city);
		txspinnerCountry.setText(country);

		
		// This overrides the country set two lines above with entry 237 of the shared country
		// list. That list must therefore hold at least 238 entries, or get throws
		// IndexOutOfBoundsException.
		txspinnerCountry.setText(Globals.mcountry.get(237));
		TxHeader.setText("Add Shipping Address");

		// Each inserted chunk is kept whole or dropped whole: returning src accepts it and
		// returning "" rejects it. Typing "5" inserts nothing; pasting "New York" is kept, while
		// pasting "Apt 5" is rejected entirely. An empty src, as on deletion, always passes.
		evCity.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end,

			Spanned dst, int dstart, int dend) {
				if (src.equals("")) { // for backspace
					return src;
				}
				if (src.toString().matches("[a-zA-Z ]+")) {

					return src;
				}
				return "";
			}
		} });

		// Same letters-and-spaces rule as the city field.
		evState.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence src, int start, int end,

			Spanned dst, int dstart, int dend) {
				if (src.equals("")) { // for backspace
					return src;
				}
				if (src.toString().matches("[a-zA-Z ]+")) {

					return src;
				}
				return "";
			}
		} });

		// The row is disabled before the picker opens so a second tap cannot open another picker.
		// ShowListDialog re-enables it on a pick or a cancel.
		llSpinnerCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				llSpinnerCountry.setClickable(false);
				llSpinnerCountry.setEnabled(false);

				ShowListDialog();

			}
	    });

		Backbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		rlSame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rlSameBtnCode();
			}

			// SameStatus is a fragment field, so the on or off state carries over into the next
			// dialog opened. The on branch copies whatever the strBilling* fields hold at that
			// moment.
			private void rlSameBtnCode() {
				if (SameStatus == false) {
					SameStatus = true;

					EdFName.setText(strBillingFname);
					EdLName.setText(strBillingLname);
					EdAddress.setText(strBillingADD);
					evCity.setText(strBillingCity);
					evState.setText(strBillingState);
					evZip.setText(strBillingZip);

					ivSameIcon.setVisibility(View.VISIBLE);
					txspinnerCountry.setText(strBillingCountry);
					EdAPT.setText(strBillingAPT);

				} else {
					SameStatus = false;
					EdFName.setText(strFName);
					EdLName.setText(strLName);
					evCity.setText(city);
					evState.setText(state);
					evZip.setText(zip);

					EdAddress.setText("");
					EdAPT.setText(strApartment);
				
					txspinnerCountry.setText(country);
					ivSameIcon.setVisibility(View.INVISIBLE);
				}
			}
		});

		// Checks run in this order and stop at the first failure. For example, an empty last name
		// together with an empty email shows only the last-name message. Only the first-name field
		// also gets an inline error.
		Nextbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)

			{

				shippingFname = EdFName.getText().toString().trim();
				shippingLname = EdLName.getText().toString().trim();
				shippingAPT = EdAPT.getText().toString().trim();
				shippingADD = EdAddress.getText().toString().trim() + "";
				shippingCountry = txspinnerCountry.getText().toString()
						.trim();
				shippingCity = evCity.getText().toString().trim();
				shippingState = evState.getText().toString().trim();
				shippingZip = evZip.getText().toString().trim();
				shippingMobile = EdMobile.getText().toString().trim();
				shippingEmail = EdEmail.getText().toString().trim();

				Log.e("Shiping", "Shiping");

				// The placeholder address is cleared here, so it then fails the empty-email check
				// below.
				if (shippingEmail.equals(null)
						|| shippingEmail.equals("null@null.null")) {
					shippingEmail = "";
				}

				if ((shippingFname.length() == 0)) {
					String msg = "First Name cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);
					EdFName.setError(msg);

				} else if (shippingLname.length() == 0) {
					String msg = "Last Name cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);
				} else if (shippingADD.length() == 0) {
					String msg = "First Name cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);
				} else if ((shippingCountry.length() == 0)
						|| shippingCountry.equals("Select Country")) {
					String msg = "Country cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else if (shippingMobile.length() == 0) {
					String msg = "MobileNo cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else if (shippingCity.length() == 0) {
					String msg = "City cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else if (shippingState.length() == 0) {
					String msg = "State cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);
				} else if (shippingZip.length() == 0) {
					String msg = "Zipcode cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else if (shippingEmail.length() == 0) {
					String msg = "Email cannot be empty!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else if (!checkEmail(shippingEmail)) {
					String msg = "Invalid email id!";
					Custom_Dialog.dialogCode(2, null, msg,
							buyItemActivity);

				} else

				{

					// The dialog closes before the connection check. When offline, the values stay
					// in the shipping* fields, but the user must reopen the dialog to retry.
					dialog.dismiss();
					if (cd.checkConnection()) {
						new AddAddressBackTask().execute("");

					} else {
						Toast.makeText(context, INTERNETMSG, Toast.LENGTH_LONG)
								.show();
					}

				}

			}

		});

		dialog.show();

	}

	/**
	 * Reads the last known fix from the network provider and then from GPS. When both return a
	 * fix, the GPS values overwrite the network ones. Each fix found is also passed to getAddress,
	 * which fills the add dialog's fields, so those views must exist. Any exception is printed and
	 * swallowed.
	 */
	public void getLocation() {

		try {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);

			isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			Log.e("enable", "isGPSEnabled " + isGPSEnabled
					+ " isNetworkEnabled " + isNetworkEnabled);

			if (isGPSEnabled || isNetworkEnabled) {

				// Only ever set true here; no branch resets it.
				canGetLocation = true;
				Log.e("enable", "boolean " + canGetLocation);

				if (isNetworkEnabled) {

					location = locationManager
							.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (location != null) {
						lat = location.getLatitude();
						log = location.getLongitude();

						getAddress(lat, log);

						strlatitude = "" + lat;
						strlongitude = "" + log;

						Log.i("Wifi", "Lattitude : " + lat + ", " + "Longitude : " + log);
					}
				}

				if (isGPSEnabled) {

					location = locationManager
							.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						lat = location.getLatitude();
						log = location.getLongitude();
						getAddress(lat, log);

						strlatitude = "" + lat;
						strlongitude = "" + log;
						Log.i("GPS", "Lattitude : " + lat + ", " + "Longitude : " + log);
					}
				}

			} else {
				Log.e("enable", "boolean " + canGetLocation);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reverse-geocodes one result into the add dialog's city, state, country and zip views. Only
	 * IOException is handled. An empty result makes get(0) throw IndexOutOfBoundsException, which
	 * propagates to the caller; getLocation's catch absorbs it.
	 */
	public void getAddress(double lat, double lng) {

		Geocoder geocoder = new Geocoder(context, Locale.getDefault());

		try {

			// Set your latitude and Longitude in this method ...First
			// parameter is lattitude and and Second parameter is Longitude
			List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

			Address place = addresses.get(0);

			evCity.setText(place.getLocality());

			evState.setText(place.getAdminArea());

			txspinnerCountry.setText(place.getCountryName());

			evZip.setText(place.getPostalCode());
			Log.e("IGA", "Address" + addresses);

		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Requires the whole string to match Globals.EMAIL_ADDRESS_PATTERN, not just a part of it.
	 */
	private boolean checkEmail(String email) {

		return Globals.EMAIL_ADDRESS_PATTERN.matcher(email).matches();

	}
	
	/**
	 * Shows Globals.mcountry in a list dialog. Both a pick and a cancel, by outside touch or back
	 * key, re-enable the country row that the click handler disabled.
	 */
	public void ShowListDialog(){
		
		dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.itemdetails_listview);
		dialog.setTitle("Select Country");
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				llSpinnerCountry.setClickable(true);
				llSpinnerCountry.setEnabled(true);
			}
		});

		addressListView = (ListView) dialog.findViewById(R.id.lvDialog);
		countryAdapter = new Adapter(context, Globals.mcountry);
		addressListView.setAdapter(countryAdapter);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				llSpinnerCountry.setClickable(true);
				llSpinnerCountry.setEnabled(true);

				// The position indexes Globals.mcountry directly because the adapter was built
				// over that same list.
				String Country = Globals.mcountry.get(position);
				Log.e("condition", "" + Country);
				txspinnerCountry.setText(Country);
				dialog.dismiss();

			}
		});

	}

	/**
	 * Handles the header buttons registered in InitializeView; the ivMenu button falls through the
	 * switch with no action.
	 */
	public void onClick(View v)

	{

		switch (v.getId()) {

		case R.id.ivNext:

			try {
				SDK_LeanPlum
						.TrackLeanPlumEvent("User_Clicks_Next_on_Shipping_Address_Screen");
			} catch (Exception e) {
			}

			Log.i("onclick", "next button");
			// With no saved addresses Next does nothing. The user has to add one through the
			// dialog, whose success path opens checkout itself.
			if (mShippingAddress.size() != 0) {

				BillingModal selected = mShippingAddress.get(billingSelectedpos);

				Log.i("Billing_Selected_pos", "" + billingSelectedpos);
				String shippingId = selected.getAddress_id();
				// A local editor is used here; it writes to the same preference file as the field
				// editor.
				SharedPreferences.Editor editor = pref.edit();
				editor.putString(Globals.SHIPPINGADDRESS, selected.getAddress());
				editor.putString(Globals.SHIPPINGAPT, selected.getAppartment());
				editor.putString(Globals.SHIPPINGCITY, selected.getCity());
				editor.putString(Globals.SHIPPINGCOUNTRY, selected.getCountry());
				editor.putString(Globals.SHIPPINGSTATE, selected.getState());
				editor.putString(Globals.SHIPPINGZIP, selected.getZipcode());
				editor.putString(Globals.SHIPPINGEMAIL, selected.getEmail());
				editor.putString(Globals.SHIPPINGEMOBILE, selected.getMobile_no());
				editor.putString("s_id_selected", "" + shippingId);
				Log.e("b_id", " " + shippingId);

				// commit writes synchronously, so the selection is stored before the checkout
				// fragment is opened.
				editor.commit();

				if (cd.checkConnection()) {

					buyItemActivity.OpenNewFragment(checkoutFragment, args);

				} else {
					Custom_Dialog.dialogCode(2, null, INTERNETMSG,
							buyItemActivity);
				}
			}

			break;

		case R.id.ivBack:

			if (cd.checkConnection()) {
				new LockItemBackTask().execute("");
			} else {
				Toast.makeText(getActivity(), INTERNETMSG, Toast.LENGTH_LONG)
						.show();

			}

			break;

		}

	}

	/**
	 * Calls the reserve service with "N" and reports one of three strings. "true" means a success
	 * status, "network" means no reply or no success status, and "false" means a failure status or
	 * a parse error. Only "true" leaves the screen.
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String> {
		String errorMessage;
		String message;
		ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		protected String doInBackground(String... arg0) {

			Log.e("userid", " " + userId);
			// Runs on the background thread, using the userId field, which ShippingAddressBackTask
			// may have replaced with a value from the server reply.
			JSONObject json = webservice.ReserveFunction(userId, itemId, "N");

			try {

				if (null != json
						&& null != json.getString(Globals.REG_SUCCESSFULLY)) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {

						address = json.optString("address");

						errorMessage = "true";
					} else {
						message = json.optString("message");
						errorMessage = "false";
					}
				} else {

					if (null != json) {
						message = json.optString("message");
					}

					errorMessage = "network";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;

		}

		protected void onPostExecute(String result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.equals("true")) {

				buyItemActivity.cancelContdowwnTimer();
				buyItemActivity.OpenPreviousFragment();

			} else if (result.equals("network")) {
				// On this path the server's message, if any, is replaced by fixed text.
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, context);

			} else {
				Custom_Dialog.dialogCode(2, null, message, context);

			}
		}

	}

	/**
	 * Posts the dialog's values as a type "S" address. On success it stores the returned id under
	 * "s_id_selected" and opens checkout. Unlike the Next path, it writes none of the SHIPPING*
	 * preference keys.
	 */
	private class AddAddressBackTask extends AsyncTask<String, Void, String> {
		String errorMessage;
		String message;
		ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		protected String doInBackground(String... arg0) {

			// Reads the shipping* fields set by the dialog's Next handler just before execute, so
			// those fields must be set before this task starts.
			JSONObject json = webservice.BillingFunction(userId, itemId, "S",
					shippingFname, shippingLname, "", shippingADD,
					shippingCity, shippingState, shippingCountry, shippingZip,
					"", shippingAPT);

			try {

				if (null != json
						&& null != json.getString(Globals.REG_SUCCESSFULLY)) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {

						shippingAddId = json.optString("address_id");
						errorMessage = "true";

					} else {
						errorMessage = "false";
						message = json.optString("message");
					}
				} else {
					if (null != json) {
						message = json.optString("message");
					}

					errorMessage = "network";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;

		}

		protected void onProgressUpdate(Void... values) {
		}

		protected void onPostExecute(String result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			if (result.equals("true")) {

				// Uses the editor created in InitializeView; commit makes the id readable before
				// the next fragment opens.
				editor.putString("s_id_selected", "" + shippingAddId);
				editor.commit();

				buyItemActivity.OpenNewFragment(checkoutFragment, args);

			} else if (result.equals("network")) {
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, context);

			} else {
				Custom_Dialog.dialogCode(2, null, message, context);

			}

		}

	}

	/**
	 * Its only output is the strBilling* fields; it shows no progress dialog and does nothing
	 * after finishing. A JSONException leaves errorMessage as "", and a missing "Billing" object
	 * or key leaves later fields unset.
	 */
	public class AddressInfoBackTask extends
			AsyncTask<String, Void, String> {
		String errorMessage = "";

		protected void onPreExecute() {

		}

		protected String doInBackground(String... arg0) {

			// billingId comes from "b_id_selected", read in GetPreferences.
			JSONObject json = webservice.getAddressInfoFunction(userId, itemId,
					billingId, "");
			try {

				if (null != json
						&& null != json.getString(Globals.REG_SUCCESSFULLY)) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						JSONObject jBilling = json.getJSONObject("Billing");

						strBillingFname = jBilling.getString("first_name");
						strBillingLname = jBilling.getString("last_name");
						strBillingADD = jBilling.getString("address");
						strBillingAPT = jBilling.getString("appartment");
						strBillingCity = jBilling.getString("city");
						strBillingState = jBilling.getString("state");
						strBillingCountry = jBilling.getString("country");
						strBillingZip = jBilling.getString("zipcode");
						errorMessage = "true";

					} else {
						errorMessage = "false";
					}
				} else {

					errorMessage = "error in posting";
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return errorMessage;

		}

		protected void onPostExecute(String result) {

		}

	}

	/**
	 * Loads the saved type "S" addresses on a background thread. It then builds the list's display
	 * and flag lists on the UI thread and chains AddressInfoBackTask.
	 */
	public class ShippingAddressBackTask extends
			AsyncTask<String, Void, String> {
		String errorMessage;

		protected void onPreExecute() {

			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();

		}

		ProgressDialog progressDialog;

		protected String doInBackground(String... arg0) {
			Log.i("Inside", "ShippingAddressBackTask");
			JSONObject json = webservice.getBillingAddressFunction(userId, "S");
			try {

				// JSONObject.getString throws JSONException for a missing key rather than
				// returning null, so this check only guards against json itself being null. That
				// exception counts as a failed reply ("false").
				if (null != json
						&& null != json.getString(Globals.REG_SUCCESSFULLY)) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {

						// Both lists are emptied only on a successful status, so a reload does not
						// duplicate records.
						shipAddressList.clear();
						mShippingAddress.clear();
						JSONArray jArray = json.getJSONArray("Shipping");
						for (int i = 0; i < jArray.length(); i++) {

							// Every element must carry all fourteen keys. A missing key throws,
							// ending the loop with "false" and keeping the records parsed so far.
							JSONObject c = jArray.getJSONObject(i);

							strAddressId = c.getString("address_id");
							// This overwrites the userId field, and later tasks send that field to
							// the server. firstName and lastName are likewise replaced by the last
							// element's values.
							userId = c.getString("user_id");
							strType = c.getString("type");
							firstName = c.getString("first_name");
							lastName = c.getString("last_name");
							strMoibleNo = c.getString("mobile_no");
							strAddress = c.getString("address");
							strApartment = c.getString("appartment");
							strJoinAddress = c.getString("joinaddress");
							strCity = c.getString("city");
							strState = c.getString("state");
							strCountry = c.getString("country");
							strZip = c.getString("zipcode");
							strEmail = c.getString("email");

							mShippingAddress.add(new BillingModal(
									strAddressId, userId, strType,
									firstName, lastName, strMoibleNo,
									strAddress, strApartment,
									strJoinAddress, strCity, strState,
									strCountry, strZip, strEmail));
						}

						errorMessage = "true";

					} else {
						errorMessage = "false";
					}
				} else {
					errorMessage = "network";
				}

			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;

		}

		/**
		 * Runs for every result, so a list is always shown, even if it holds only the add row.
		 */
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Log.i("onPostExecute",
					"" + shipAddressList.size());

			// Started only after the address load completes, so the billing fields fill in later
			// than the list appears.
			new AddressInfoBackTask().execute("");

			mButtonClick.clear();

			// With two addresses the result is rows [a0, a1, "Enter New Address"] and flags [true,
			// false, false]. The first address is shown selected, matching billingSelectedpos 0.
			for (int i = 0; i < mShippingAddress.size(); i++) {

				shipAddressList.add(mShippingAddress.get(i).getAddress());

				if (i == 0) {

					mButtonClick.add(true);
				} else {
					mButtonClick.add(false);
				}

			}

			shipAddressList.add("Enter New Address");
			mButtonClick.add(false);

			adapter = new CustomAddressListAdapter(context, shipAddressList,
					mButtonClick);

			shipAddlistview.setAdapter(adapter);

			// A "false" result shows no message; the list holds whatever was parsed plus the add
			// row.
			if (result.equals("true")) {

			} else if (result.equals("network")) {
				String message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message,
						context);

			}

		}

	}

	/**
	 * Draws one row per display string; the last row is always the add row. mButtonClick must be
	 * at least as long as ShipAddress, because getView reads it by position.
	 */
	public class CustomAddressListAdapter extends BaseAdapter {
		/**
		 * Here this class is the custom adapter function for handling the
		 * listview changes
		 */
		ArrayList<String> ShipAddress = new ArrayList<String>();
		ArrayList<Boolean> mButtonClick = new ArrayList<Boolean>();
		Context con;
		String ITEM_ID, ProductReserve, userid, ADDRESS_REG;
		Intent intent;
		SharedPreferences pref;
		ArrayList<ItemGetterStters> mList;
		ImageLoader iLoader_item;
		DisplayImageOptions options;

		/**
		 * Stores the given lists themselves, so later changes the fragment makes to them show on
		 * the next redraw.
		 */
		public CustomAddressListAdapter(Context context,
				ArrayList<String> ShipAddress,
				ArrayList<Boolean> mButtonClick)
		/*
		 * Here i am using custom constructor for to get the all arraylist for
		 * function
		 */
		{
			con = context;
			this.ShipAddress = ShipAddress;
			this.mButtonClick = mButtonClick;

			Log.i("Size_ShipAddress", "" + ShipAddress.size());
			Log.i("Size_mButtonClick", "" + mButtonClick.size());

		}

		/**
		 * The count includes the trailing add row.
		 */
		public int getCount() {
			return ShipAddress.size();
		}

		public Object getItem(int arg0) {
			return ShipAddress.get(arg0);
		}

		/**
		 * Every row reports id 0; positions, not ids, identify rows here.
		 */
		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Reuses row views through Holder tags. Each call stamps the current position on the child
		 * views, and the click handlers read it back, so a recycled view reports the position it
		 * is showing now.
		 */
		public View getView(final int position, View v, ViewGroup arg2) {
			Holder holder;

			if (v == null) {
				/*
				 * Here i am assigning the layout items to the textview for to
				 * display the all values
				 */
				LayoutInflater inflater = (LayoutInflater) con
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				holder = new Holder();
				v = inflater.inflate(R.layout.creditcard_info_item, null);
				holder.tvAddress = (TextView) v.findViewById(R.id.tvAddress);
				holder.top_relative = (RelativeLayout) v
						.findViewById(R.id.top_relative);

				holder.ivSelect = (ImageView) v.findViewById(R.id.ivSelect);

				holder.newAccImg = (ImageView) v.findViewById(R.id.newAccImg);

				v.setTag(holder);
			} else {
				holder = (Holder) v.getTag();

			}
			holder.tvAddress.setTag(position);
			holder.ivSelect.setTag(position);
			holder.top_relative.setTag(position);

			/*
			 * Here il set the image button and textview text
			 */
			final Holder finalHolder = holder;

			// The last row's flag is never set true by the selection loop below, so it always
			// shows the add icon.
			boolean status = mButtonClick.get(position);

			if (status) {
				holder.ivSelect.setImageDrawable(con.getResources().getDrawable(
						R.drawable.add_creditcard_address_selected_icon));

			} else {

				if (position == ShipAddress.size() - 1) {
					holder.ivSelect
							.setImageDrawable(con
									.getResources()
									.getDrawable(
											R.drawable.check_out_add_new_address_add_icon));
				} else {
					holder.ivSelect.setImageDrawable(con
							.getResources()
							.getDrawable(
									R.drawable.add_creditcard_address_default_icon));

				}

			}

			if (position == ShipAddress.size() - 1) {
				holder.newAccImg.setVisibility(View.VISIBLE);
				holder.tvAddress.setVisibility(View.GONE);

			} else {
				holder.newAccImg.setVisibility(View.GONE);
				holder.tvAddress.setVisibility(View.VISIBLE);
				holder.tvAddress.setText("" + ShipAddress.get(position));
			}

			// Tapping a row's body reacts only on the add row. Choosing an existing address works
			// only through its icon.
			holder.top_relative.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					int pos = (Integer) finalHolder.top_relative.getTag();
					if (pos == ShipAddress.size() - 1) {
						DialogShippingFragment_code();
					}
				}
			});

			holder.ivSelect.setOnClickListener(new View.OnClickListener()

			{

				public void onClick(View arg0) {

					int pos = (Integer) finalHolder.ivSelect.getTag();
					Log.i("ValueSet/Clicked on", "" + pos);

					if (pos == ShipAddress.size() - 1) {
						DialogShippingFragment_code();
					} else {
						// pos equals position here because the tag was set to position in this
						// same getView call. With rows [a0, a1, add], tapping a1's icon gives
						// flags [false, true, false] and billingSelectedpos 1, so Next stores
						// mShippingAddress.get(1).
						billingSelectedpos = pos;
						for (int i = 0; i < ShipAddress.size(); i++) {
							Log.e("Pos", " " + pos);

							if (i == position) {
								Log.e("ValueSet", "true " + pos);
								mButtonClick.set(i, true);

							} else {

								if (i == ShipAddress.size() - 1) {

								} else {

									Log.e("ValueSet", "false " + pos);

									mButtonClick.set(i, false);

								}

							}

						}

						// Redraws through the static adapter field, which holds this adapter
						// instance after a load.
						UpdateAdapter();
					}

				}
			});

			return v;
		}

		/**
		 * Caches one row's child views, stored as the row view's tag so they are looked up only
		 * once per inflated row.
		 */
		class Holder {
			RelativeLayout top_relative;
			TextView tvAddress;
			ImageView ivSelect, newAccImg;

		}

	}

}
