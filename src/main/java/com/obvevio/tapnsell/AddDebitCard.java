/*
 * Collects a debit card, the billing address and an SSN, checks them, and posts them to the
 * server's add_debit_card.php. onCreate calls inIt, which wires the views and prefills name and
 * address fields from intent extras. It then fills city, state and zip from a stored or GPS
 * location, and opens the card.io scanner at once. onActivityResult copies the scanned number,
 * expiry and CVV into the fields. The submit button checks every field, copies the values into
 * shared fields and starts AddUserDebitCard. A success dialog then opens ScanDrivLicence with
 * request code 110, and that result finishes this activity with RESULT_OK.
 */
package com.obvevio.tapnsell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.uxcam.UXCam;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Its fields carry state between the UI thread and the background task: the submit handler writes
 * the card, address and SSN strings, and AddUserDebitCard reads them.
 */
public class AddDebitCard extends Activity {
	Button update_btn;
	ImageView _back,_menu;
	EditText firstName_et,lasrName_et,address_et,city_et,state_et,cardNo_et,cVV2_et,
	pin_et,expiryMonth_et,expiryYear_et,et_ssn;
	TextView _headerText;
	/**
	 * cardExpMonth and cardExpYear are set on submit without trimming, unlike the other values;
	 * msg holds the last validation message shown.
	 */
	String cardExpMonth="",cardExpYear="",msg="";
	
	private WebServices webservice;
	private SharedPreferences pref;
	private ConnectionDetector cd;

	/**
	 * The code passed when starting the scanner; onActivityResult does not check it and looks for
	 * the scan-result extra instead.
	 */
	private int MY_SCAN_REQUEST_CODE = 100; // arbitrary int

	private GPSTracker getLocation;
	String strLatitude="",strLongitude="";
	/**
	 * Trimmed snapshots of the fields, taken just before the task starts, so the task never reads
	 * the EditTexts from its background thread.
	 */
	String _firstNmae="",_lastName="",_addRess="",_cit="",_starte="",_pin="",_cardNum="",_cvv="",strUserId ="";
	LinearLayout debit_dialog;
	LinearLayout _helpCLick;
	String _ssn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my__debit__card);
		inIt();
	}

	public void inIt(){
		// Marks the screen as sensitive for UXCam recording; the back arrow and the success
		// dialog's OK button turn this off again.
		UXCam.occludeSensitiveScreen(true);
		webservice = new WebServices();
		firstName_et = (EditText)findViewById(R.id.firstName_et);// first name edit text
		lasrName_et = (EditText)findViewById(R.id.lasrName_et);// last name edit text
		address_et = (EditText)findViewById(R.id.address_et);// address edit text
		city_et = (EditText)findViewById(R.id.city_et);// city edit text
		state_et = (EditText)findViewById(R.id.state_et);// state edit text
		cardNo_et = (EditText)findViewById(R.id.cardNo_et);// card no edit text
		et_ssn = (EditText)findViewById(R.id.edit_ssn);// ssn
		expiryMonth_et = (EditText)findViewById(R.id.expirymonth_et);// expiry month edit text
		expiryYear_et = (EditText)findViewById(R.id.expiryyear_et);// expiry year edit text
		cVV2_et = (EditText)findViewById(R.id.cVV2_et);// cvv2 edit text
		pin_et = (EditText)findViewById(R.id.pin_et);// pin edit text
		update_btn = (Button)findViewById(R.id.update_btn);// submit button 
		_back = (ImageView)findViewById(R.id.ivBack);//  back image
		_menu = (ImageView)findViewById(R.id.ivMenu);// side menu image view
		_headerText = (TextView)findViewById(R.id.tvHeader);// text view header
		_helpCLick= (LinearLayout)findViewById(R.id.helpclick);
		debit_dialog= (LinearLayout)findViewById(R.id.debit_dialog);
		cd = new ConnectionDetector(AddDebitCard.this);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		// Falls back to an empty user id when none is stored, and the request still sends it.
		strUserId = pref.getString(Globals.USER_ID, "");
		_menu.setVisibility(View.INVISIBLE);// hide side menu
		_headerText.setText("My Debit Card");// set header text
		// A field is prefilled only when its extra is non-empty. This runs before getAddress, and
		// the geocoder fills only empty fields, so passed-in city, state and zip values win over
		// location-derived ones.
		if(!getIntent().getStringExtra("strafname").equals("")){
			firstName_et.setText(getIntent().getStringExtra("strafname"));
		}
		if(!getIntent().getStringExtra("stralname").equals("")){
			lasrName_et.setText(getIntent().getStringExtra("stralname"));
		}
		if(!getIntent().getStringExtra("straCity").equals("")){
			city_et.setText(getIntent().getStringExtra("straCity"));
		}
		if(!getIntent().getStringExtra("straState").equals("")){
			state_et.setText(getIntent().getStringExtra("straState"));
		}
		if(!getIntent().getStringExtra("strazipcode").equals("")){
			pin_et.setText(getIntent().getStringExtra("strazipcode"));
		}
		if(!getIntent().getStringExtra("straaddress").equals("")){
			address_et.setText(getIntent().getStringExtra("straaddress"));
		}

		getAddress();// for gps

		// Opens the scanner straight away, so the user sees it before this form; manual entry
		// stays possible because suppressManual is false.
		scanCard();
		
		_helpCLick.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Custom_Dialog.dialogCode(2, null, "To receive payments social security is required to verify identity.", AddDebitCard.this);
				
			}
		});
		
		_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UXCam.occludeSensitiveScreen(false);
				AddDebitCard.this.finish();
				
			}
		});
		update_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {	
				// Checks run in a fixed order, and only the first empty field is reported. For
				// example, if both City and Cvv2 are blank, the user sees only "You must enter:
				// City". A blank field is one that is empty after trimming.
				if(cd.checkConnection()){
					if(!firstName_et.getText().toString().trim().equals("")){
						if(!lasrName_et.getText().toString().trim().equals("")){
							if(!address_et.getText().toString().trim().equals("")){
								if(!city_et.getText().toString().trim().equals("")){
									if(!state_et.getText().toString().trim().equals("")){
										if(!pin_et.getText().toString().trim().equals("")){
											if(!cardNo_et.getText().toString().trim().equals("")){
												if(!expiryMonth_et.getText().toString().trim().equals("")){
													if(!expiryYear_et.getText().toString().trim().equals("")){
														if(!cVV2_et.getText().toString().trim().equals("")){
															if(!et_ssn.getText().toString().trim().equals("")){
																cardExpMonth = expiryMonth_et.getText().toString();
																Log.v("cardExpMonth", "cardExpMonth"+cardExpMonth);
																cardExpYear = expiryYear_et.getText().toString();
																Log.v("cardExpYear", "cardExpYear"+cardExpYear);

																_firstNmae = firstName_et.getText().toString().trim();
																_lastName = lasrName_et.getText().toString().trim();
																_addRess = address_et.getText().toString().trim();
																_cit = city_et.getText().toString().trim();
																_starte = state_et.getText().toString().trim();
																_pin = pin_et.getText().toString().trim();
																_cardNum = cardNo_et.getText().toString().trim();
																_cvv = cVV2_et.getText().toString().trim();
																_ssn= et_ssn.getText().toString().trim();
																
																// A fresh task is made on each tap because an
																// AsyncTask instance can be executed only once.
																new AddUserDebitCard().execute();
															}else{
																msg = "You must enter: SSN";
																Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
															}
														}else{
															msg = "You must enter: Cvv2";
															Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
														}
													}else {
														msg = "You must enter: Expiry year";
														Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
													}
												}else {
													msg = "You must enter: Expiry month";
													Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
												}
											}else {
												msg = "You must enter: Card Number";
												Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
											}
										}else {
											msg = "You must enter: Pin";
											Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
										}
									}else {
										msg = "You must enter: State";
										Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
									}
								}else {
									msg = "You must enter: City";
									Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
								}
							}else {
								msg = "You must enter: Address";
								Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
							}
						}else {
							msg = "You must enter: Last name";
							Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
						}
					}else {
						msg = "You must enter: First name";
						Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
					}
				}else {
					msg = "Please connect to network";
					Custom_Dialog.dialogCode(2, null, msg, AddDebitCard.this);
				}
			}
		});
		cVV2_et.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// getCompoundDrawables returns left, top, right, bottom, so index 2 is the right
				// drawable.
				final int DRAWABLE_RIGHT = 2;

				// a tap on the right drawable shows the CVV help
				if(event.getAction() == MotionEvent.ACTION_UP) {
					// A tap counts as on the icon when its raw X lies within the drawable's width
					// of the field's right edge. For example, with right = 1000 and an icon 60
					// wide, rawX must be at least 940. Returning true consumes the event.
					if(event.getRawX() >= (cVV2_et.getRight() - cVV2_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						debit_dialog.setVisibility(View.VISIBLE);
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back finishes the activity directly and reports the key as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			AddDebitCard.this.finish();
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;  
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch hides the CVV help panel and the keyboard before the touch is delivered. A
		// tap on the CVV icon is hidden here first and then reshown by the field's touch listener.
		if(debit_dialog.getVisibility() == View.VISIBLE){
			debit_dialog.setVisibility(View.INVISIBLE);
		}
		if (getCurrentFocus() != null) {        
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}

		return super.dispatchTouchEvent(ev);
	}
	/**
	 *  card scan result
	 */
	@Override
	protected void onActivityResult(  int requestCode,   int resultCode,   Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		Log.v("her", "her");
		
		// Request 110 comes from ScanDrivLicence, started by the success dialog. Whatever that
		// screen returns, this activity reports RESULT_OK and closes.
		if(requestCode == 110){
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			AddDebitCard.this.finish();
		}
		
		// The scan is recognised by its result extra and not by request code, so any result
		// carrying this extra fills the fields.
		if (data != null && data.hasExtra(io.card.payment.CardIOActivity.EXTRA_SCAN_RESULT))
		{
			CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			Log.v("her11", "her11");
			String resultStr = "Card Number: " + scanResult.getRedactedCardNumber() + "\n";

			if (scanResult.isExpiryValid()) {resultStr += "Expiration Date: " + scanResult.expiryMonth + "/" + scanResult.expiryYear + "\n";}

			if (scanResult.cvv != null) {resultStr += "CVV has " + scanResult.cvv.length() + " digits.\n";}

			Log.v("scanResult.expiryMonth", "scanResult.expiryMonth"+scanResult.expiryYear);
			Log.v("scanResult.cvv.length()", "scanResult.cvv.length()"+(scanResult.cvv != null ? scanResult.cvv.length() : 0));
			Log.v("getRedactedCardNumber", "getRedactedCardNumber"+scanResult.getRedactedCardNumber());

			final String strCardNumber = scanResult.cardNumber;
			final String strExpiryMonth = String.valueOf(scanResult.expiryMonth);
			final String strExpiryYear = String.valueOf(scanResult.expiryYear);
			final String strCvv = scanResult.cvv;

			// The full, unredacted number is used for the field, with spaces stripped.
			cardNo_et.setText(""+strCardNumber.replaceAll(" ", "").trim());
			// expiryMonth is an int, so single-digit months are zero-padded: 3 becomes "03" and 11
			// stays "11". The year is copied as is, for example 2027.
			if(String.valueOf(strExpiryMonth).length()>=2){
				expiryMonth_et.setText(""+strExpiryMonth);
			}else{
				expiryMonth_et.setText("0"+strExpiryMonth);
			}
			expiryYear_et.setText(""+strExpiryYear);
			cVV2_et.setText(""+strCvv);
		}
	}
	/**
	 * Shows a full-screen success dialog. Its OK button clears the sensitive-screen flag and
	 * starts ScanDrivLicence for request 110.
	 */
	public void ShowNotficationDialog() {
		final Dialog notificationDialog = new Dialog(AddDebitCard.this);
		notificationDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		notificationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		notificationDialog.setContentView(R.layout.customok); //load the custom dialog content
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams
		.copyFrom(notificationDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		notificationDialog.getWindow().setAttributes(layoutParams);

		ImageView yesClick = (ImageView) notificationDialog
				.findViewById(R.id.imageView_ok);
		TextView tvAlert = (TextView) notificationDialog.findViewById(R.id.textView1);
		tvAlert.setText("Your debit card info was added successfully");
		yesClick.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				notificationDialog.dismiss();
				UXCam.occludeSensitiveScreen(false);
				Intent intent = new Intent(AddDebitCard.this,ScanDrivLicence.class);
				startActivityForResult(intent, 110);

			}
		});
		notificationDialog.show();
	}
	public void scanCard() {

		// A failure in event tracking is caught, so the scanner still opens.
		try {
			SDK_LeanPlum.TrackLeanPlumEvent("Scanned_CC");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent scanIntent = new Intent(AddDebitCard.this,CardIOActivity.class);

		// The scanner must collect expiry and CVV but not a postal code, which comes from the
		// address fields instead.
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
		scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
		scanIntent.putExtra("io.card.payment.restrictPostalCodeToNumericOnly", false);
		scanIntent.putExtra("io.card.payment.requireCardholderName", false);
		scanIntent.putExtra("io.card.payment.suppressManual", false);
		scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);

		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);

	}
	public void getAddress(){
		Log.v("lat", "lat"+pref.getString("lat",""));
		// Uses the location stored under the "lat" and "log" keys when both are present. Otherwise
		// it asks GPSTracker, and if that cannot get a location, no address fields are filled.
		if(!pref.getString("lat","").equals("") && !pref.getString("log","").equals("")){
			strLatitude= pref.getString("lat","");
			strLongitude=  pref.getString("log","");
			getaddressFromLatLong();
		}else{
			getLocation = new GPSTracker(AddDebitCard.this);
			// check if GPS enabled
			if (getLocation.canGetLocation()) {
				GetLocation();
			}
		}
	}
	public void getaddressFromLatLong(){


		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		try {

			// Asks for at most one address. A parse error on the coordinate strings or a geocoder
			// failure is swallowed, leaving the fields unchanged.
			List<Address> addresses = geoCoder.getFromLocation(
					Double.parseDouble(strLatitude), Double
					.parseDouble(strLongitude), 1);

			if (addresses.size() > 0) {


				// Only empty fields are filled, so values typed in or passed by intent are kept.
				if(city_et.getText().toString().trim().equals("")){
					city_et.setText(addresses.get(0).getLocality());}
				if(state_et.getText().toString().trim().equals("")){
					state_et.setText(addresses.get(0).getAdminArea());
				}
				if(pin_et.getText().toString().trim().equals("")){
					pin_et.setText(addresses.get(0).getPostalCode());
				}
			}

		} catch (Exception e) {
		}
	}
	public void GetLocation() {
		// The doubles are turned into strings here and parsed back in getaddressFromLatLong.
		strLatitude = ""+ getLocation.getLatitude();
		strLongitude = ""+ getLocation.getLongitude();

		Log.i("Latitude", "" + strLatitude);
		Log.i("Longitude", "" + strLongitude);

		getaddressFromLatLong();
	}
	/**
	 *  asyn class for add Debit card
	 *
	 */
	private class AddUserDebitCard extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog;
		JSONObject json;
		/**
		 * Both start empty. If the request or parsing fails, success is not "200", and the error
		 * dialog shows strMsg, which may still be empty.
		 */
		String success="",strMsg="";
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(AddDebitCard.this, "Please wait", "",true);
		}
		@Override
		protected Boolean doInBackground(Void... arg0) {
			String Url;
			HttpClient httpclient = null;
			HttpPost httppost = null;
			// The card number, CVV and social security number go in the POST body, kept out of the URL that servers and proxies log.
			Url=webservice.newBaseUrl+"add_debit_card.php";
			List<NameValuePair> form = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", strUserId), new BasicNameValuePair("card_number", _cardNum), new BasicNameValuePair("exp_month", cardExpMonth), new BasicNameValuePair("exp_year", cardExpYear), new BasicNameValuePair("cvc", _cvv),
					new BasicNameValuePair("first_name", _firstNmae), new BasicNameValuePair("last_name", _lastName), new BasicNameValuePair("address", _addRess),
					new BasicNameValuePair("city", _cit),
					new BasicNameValuePair("state", _starte), new BasicNameValuePair("zipcode", _pin), new BasicNameValuePair("ssn", _ssn));
			try {
				httpclient = new DefaultHttpClient();
				Log.v("URL DAta", webservice.newBaseUrl+"add_debit_card.php");
				httppost = new HttpPost(Url);
				// The pairs are URL-encoded as UTF-8 form data.
				httppost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
				// Returning early leaves success empty, so onPostExecute shows the error dialog.
				return null;
			}

			HttpResponse responseGet;
			try {
				responseGet = httpclient.execute(httppost);
			} catch (Exception e1) {
				// A network failure also leaves success and strMsg empty.
				return null;
			}

			try {
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
					// org.json's getString also turns a numeric code into text, so both 200 and
					// "200" match. The code is read before the message, so if "message" is
					// missing, success can already be "200" while strMsg stays empty.
					success=json.getString("code");

					strMsg = json.getString("message");

				}
			} catch (Exception e) {
				e.printStackTrace();
			}


			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Only the exact code "200" counts as success; any other value, including none at all,
			// shows strMsg in the error dialog.
			if(success.equals("200")){
				ShowNotficationDialog();

			}else{
				Custom_Dialog.dialogCode(2, null, strMsg, AddDebitCard.this);
			}
		}
	}
}
