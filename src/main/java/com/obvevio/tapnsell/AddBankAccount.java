/*
 * Collects bank payout details for an individual or a company account holder and posts them to the
 * add_bank_account.php endpoint. Name and address come in as intent extras, and empty city, state
 * and zip fields are filled by reverse-geocoding a saved or freshly read location. inIt binds the
 * views, reads the user id from shared preferences, sets hints by account type and wires the
 * handlers. The update button checks the required fields in order and then starts
 * AddUserBankAccount. Its onPostExecute shows either the success dialog, which moves on to
 * ScanDrivLicence, or the server's message.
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
import android.text.InputFilter;
import android.util.Log;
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

import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.uxcam.UXCam;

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

public class AddBankAccount extends Activity {
	/**
	 * Form fields. For a company, firstName_et holds the business name and lastName_et holds the
	 * website URL, which is sent as website_url.
	 */
	EditText firstName_et,lastName_et,address_et,city_et,state_et;
	EditText phonenum_et,  bankRoutNo_et,et_zip,checkingAccNo_et;
	ImageView _back,_menu;
	LinearLayout _ssnLinear,phoneLay,_helpCLick,routing_num_dialog;
	Button update_btn;
	/**
	 * Holds the last four SSN digits for individuals, capped at four characters in inIt, or the
	 * tax id for every other account type.
	 */
	EditText et_ssn;
	private ConnectionDetector cd;
	private GPSTracker getLocation;
	/**
	 * Coordinates kept as strings because getaddressFromLatLong parses them with
	 * Double.parseDouble. They stay empty until getAddress fills them.
	 */
	String strLatitude="", strLongitude="";
	private SharedPreferences pref;
	/**
	 * strUserId comes from shared preferences and is sent as user_id. msg holds the latest
	 * validation or network message passed to Custom_Dialog.
	 */
	String strUserId = "",msg="";
	TextView _headerText;
	private WebServices webservice;
	/**
	 * Account holder type from the intent's type extra. The hints test for "company", while
	 * validation, help text and form building test for "individual".
	 */
	String _accType="";
	/**
	 * Static reference to the most recent instance, assigned in inIt.
	 */
	public static AddBankAccount addbankaccount;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addaccountindividual);
		inIt();
	}

	public void inIt(){
		webservice=new WebServices();
		addbankaccount=this;

		// Asks UXCam to occlude this screen while account numbers are on it. The back button and
		// the success dialog's OK button turn occlusion off again before leaving.
		UXCam.occludeSensitiveScreen(true);

		firstName_et = (EditText) findViewById(R.id.firstName_et);
		lastName_et = (EditText) findViewById(R.id.lastName_et);
		address_et = (EditText) findViewById(R.id.address_et);
		city_et = (EditText) findViewById(R.id.city_et);
		state_et = (EditText) findViewById(R.id.state_et);
		et_zip = (EditText) findViewById(R.id.zip_et);
		checkingAccNo_et = (EditText) findViewById(R.id.checkingAccNo_et);
		phonenum_et = (EditText) findViewById(R.id.phone_et);
		bankRoutNo_et = (EditText) findViewById(R.id.bankRoutNo_et);
		phoneLay = (LinearLayout) findViewById(R.id.phonelay);
		_ssnLinear = (LinearLayout) findViewById(R.id.linear_ssn);
		_helpCLick=(LinearLayout) findViewById(R.id.helpclick);
		update_btn = (Button) findViewById(R.id.update_btn);
		_back = (ImageView) findViewById(R.id.ivBack);
		_menu = (ImageView) findViewById(R.id.ivMenu);
		_headerText = (TextView) findViewById(R.id.tvHeader);
		et_ssn = (EditText) findViewById(R.id.edit_ssn);
		routing_num_dialog=(LinearLayout) findViewById(R.id.routing_num_dialog);

		cd = new ConnectionDetector(AddBankAccount.this);
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		// Falls back to an empty string when no user id was saved, and that value is still sent.
		strUserId = pref.getString(Globals.USER_ID, "");

		// The launching intent must carry type and all five name and address extras, because
		// equals is called on each value without a null check.
		_accType=getIntent().getStringExtra("type");

		// An extra is copied only when it is non-empty, so an empty one leaves the field as the
		// layout defines it.
		if(!getIntent().getStringExtra("strafname").equals(""))
			firstName_et.setText(getIntent().getStringExtra("strafname"));

		if(!getIntent().getStringExtra("stralname").equals(""))
			lastName_et.setText(getIntent().getStringExtra("stralname"));

		if(!getIntent().getStringExtra("straCity").equals(""))
			city_et.setText(getIntent().getStringExtra("straCity"));

		if(!getIntent().getStringExtra("straState").equals(""))
			state_et.setText(getIntent().getStringExtra("straState"));

		if(!getIntent().getStringExtra("straaddress").equals(""))
			address_et.setText(getIntent().getStringExtra("straaddress"));

		// Company mode reuses the name fields for business name and website URL and shows the
		// phone row, which only the company form requires and sends.
		if(_accType.equals("company")){
			firstName_et.setHint("Business Name");
			lastName_et.setHint("Website URL");
			phoneLay.setVisibility(View.VISIBLE);
			et_ssn.setHint("Tax ID");
		}else{
			phoneLay.setVisibility(View.GONE);
			et_ssn.setHint("Social Security Number");
			// Individuals enter only the last four SSN digits, which doInBackground sends as
			// four_digit_number.
			int maxLength =4;

			et_ssn.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});

		}

		// Runs after the intent prefill, so the geocoder result fills city, state and zip only
		// where the intent left them blank.
		getAddress();

		_menu.setVisibility(View.INVISIBLE);
		_headerText.setText("My Checking Account");

		_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UXCam.occludeSensitiveScreen(false);
				finish();
			}
		});

		_helpCLick.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_accType.equals("individual")){
					Custom_Dialog.dialogCode(2, null, "To receive payments social security is required to verify identity.",AddBankAccount.this);
				}else{
					Custom_Dialog.dialogCode(2, null, "To receive payments Tax id is required to verify identity.",AddBankAccount.this);

				}
			}
		});
		// Reports only the first empty field, in top-to-bottom order. Input made only of spaces
		// counts as empty because of trim. The non-individual branch also requires a phone number.
		// Only when every check passes does it start AddUserBankAccount, which reads the same
		// fields again in doInBackground.
		update_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cd.checkConnection())
				{
					if(_accType.equals("individual")){
						if(!firstName_et.getText().toString().trim().equals("")){
							if(!lastName_et.getText().toString().trim().equals("")){
								if(!address_et.getText().toString().trim().equals("")){
									if(!city_et.getText().toString().trim().equals("")){
										if(!state_et.getText().toString().trim().equals("")){
											if(!et_zip.getText().toString().trim().equals("")){
													if(!checkingAccNo_et.getText().toString().trim().equals("")){
														if(!bankRoutNo_et.getText().toString().trim().equals("")){
															if(!et_ssn.getText().toString().trim().equals("")){
																new AddUserBankAccount().execute();
															}else{
																msg="You must enter: Social Security Code";
																Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
															}

														}else{
															msg="You must enter: Routing Number Date";
															Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
														}

													}else{
														msg="You must enter: Account Number";
														Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
													}
											}else{
												msg="You must enter: Zipcode";
												Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
											}
										}else{
											msg="You must enter: State";
											Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
										}
									}else{
										msg="You must enter: City";
										Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
									}
								}else{
									msg="You must enter: Address";
									Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
								}
							}else{
								msg="You must enter: Last name";
								Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
							}
						}else{
							msg="You must enter: First name";
							Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
						}
					}else{
						if(!firstName_et.getText().toString().trim().equals("")){
							if(!lastName_et.getText().toString().trim().equals("")){
								if(!address_et.getText().toString().trim().equals("")){
									if(!city_et.getText().toString().trim().equals("")){
										if(!state_et.getText().toString().trim().equals("")){
											if(!et_zip.getText().toString().trim().equals("")){
												if(!phonenum_et.getText().toString().trim().equals("")){
													if(!checkingAccNo_et.getText().toString().trim().equals("")){
														if(!bankRoutNo_et.getText().toString().trim().equals("")){
															if(!et_ssn.getText().toString().trim().equals("")){
																new AddUserBankAccount().execute();
															}else{
																msg="You must enter: Tax ID";
																Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
															}

														}else{
															msg="You must enter: Routing Number";
															Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
														}

													}else{
														msg="You must enter: Account Number";
														Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
													}
												}else{
													msg="You must enter: Phone Number";
													Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
												}
											}else{
												msg="You must enter: Zipcode";
												Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
											}
										}else{
											msg="You must enter: State";
											Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
										}
									}else{
										msg="You must enter: City";
										Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
									}
								}else{
									msg="You must enter: Address";
									Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
								}
							}else{
								msg="You must enter: Website URL";
								Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
							}
						}else{
							msg="You must enter: Business Name";
							Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
						}
					}

				}else{
					msg="Please connect to network";
					Custom_Dialog.dialogCode(2, null, msg,AddBankAccount.this);
				}
			}
		});

		// A tap on the right-hand drawable shows the routing number help
		bankRoutNo_et.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Index 2 of getCompoundDrawables is the right drawable (order is left, top,
				// right, bottom). The field must have a right drawable, because getBounds is
				// called on it unchecked.
				final int DRAWABLE_RIGHT = 2;

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: if the field's right edge is at 600 and the drawable is 48 wide, a
					// release at x 552 or more opens the panel and consumes the event.
					if(event.getRawX() >= (bankRoutNo_et.getRight() - bankRoutNo_et.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
						routing_num_dialog.setVisibility(View.VISIBLE);
						return true;
					}
				}
				return false;
			}
		});

	}

	/**
	 * Every touch first hides the routing panel and the keyboard, then dispatches normally.
	 * Because hiding runs before the field's ACTION_UP listener shows the panel, the panel stays
	 * up until the next touch starts.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(routing_num_dialog.getVisibility()==View.VISIBLE)
		{routing_num_dialog.setVisibility(View.INVISIBLE);}
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		}
		return super.dispatchTouchEvent(ev);
	}
	/**
	 * Full-screen transparent dialog using the customok layout, with a fixed success message. Its
	 * OK button dismisses the dialog, turns occlusion off, opens ScanDrivLicence and finishes this
	 * screen.
	 */
	public void ShowNotficationDialog()
	{
		final Dialog dialog = new Dialog(AddBankAccount.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.customok);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);
		
		ImageView yesClick = (ImageView) dialog.findViewById(R.id.imageView_ok);
		TextView text=(TextView)dialog.findViewById(R.id.textView1);
		text.setText("Your bank account info was added successfully");

		yesClick.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				dialog.dismiss();
				UXCam.occludeSensitiveScreen(false);

				Intent intent=new Intent(AddBankAccount.this,ScanDrivLicence.class);
				// Passes screnTyp to the next screen only when this screen received it.
				if(getIntent().hasExtra("screnTyp")){
					intent.putExtra("screnTyp", getIntent().getStringExtra("screnTyp"));

				}
				startActivity(intent);
				finish();
			}


		});
		dialog.show();
	}

	/**
	 * Builds the same full-screen customok dialog with the same success text. Its OK button starts
	 * ScanDrivLicence without forwarding screnTyp and leaves occlusion on.
	 */
	public void showHelpDialog(){
		final Dialog dialog = new Dialog(AddBankAccount.this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.customok);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(lp);

		ImageView yesClick = (ImageView) dialog.findViewById(R.id.imageView_ok);
		TextView text=(TextView)dialog.findViewById(R.id.textView1);
		text.setText("Your bank account info was added successfully");

		yesClick.setOnClickListener(new View.OnClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				dialog.dismiss();

				Intent intent=new Intent(AddBankAccount.this,ScanDrivLicence.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();
	}
	/**
	 * Prefers coordinates saved under the "lat" and "log" preference keys, and uses them only when
	 * both are non-empty. Otherwise it falls back to GPSTracker.
	 */
	public void getAddress(){
		Log.v("lat", "lat"+pref.getString("lat", ""));
		if(!pref.getString("lat", "").equals("") && !pref.getString("log", "").equals(""))
		{
			strLatitude=pref.getString("lat", "");
			strLongitude=pref.getString("log", "");
			getaddressFromLatLong();
		}else
		{
			// If the tracker cannot get a location, no lookup runs and the fields stay as they
			// are.
			getLocation=new GPSTracker(AddBankAccount.this);
			if(getLocation.canGetLocation()){
				GetLocation();
			}
		}
	}
	public void getaddressFromLatLong() {
		// Runs the Geocoder lookup on the calling thread and asks for at most one result. Any
		// exception, such as a parse failure on the coordinate strings or a geocoder error, is
		// caught and ignored, so the fields simply stay unfilled.
		Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
		try {
			List<Address> addresses = geoCoder.getFromLocation(Double.parseDouble(strLatitude),
					Double.parseDouble(strLongitude), 1);

			if (addresses.size() > 0) {	
				// City, state and zip are filled only where still empty, so prefill or user input
				// is kept. The phone field is always overwritten with the saved registration
				// phone, or an empty string.
				if(city_et.getText().toString().trim().equals(""))
					city_et.setText(addresses.get(0).getLocality());
				if(state_et.getText().toString().trim().equals(""))
					state_et.setText(addresses.get(0).getAdminArea());;
				if(et_zip.getText().toString().trim().equals(""))
					et_zip.setText(addresses.get(0).getPostalCode());;
				phonenum_et.setText(pref.getString(Globals.REG_PHONE, ""));;
			}
		} catch (Exception e) {

		}

	}
	public void GetLocation() 
	{
		// Turns GPSTracker's doubles into strings, so 40.7128 becomes "40.7128", which
		// getaddressFromLatLong then parses back.
		strLatitude = String.valueOf(getLocation.getLatitude());
		strLongitude = String.valueOf(getLocation.getLongitude());
		Log.i("Latitude", "" + strLatitude);
		Log.i("Longitude", "" + strLongitude);
		getaddressFromLatLong();
	}
	/**
	 * Sends the form off the UI thread. success and strMsg carry the outcome to onPostExecute, and
	 * both stay empty if the request or the parsing fails.
	 */
	private class AddUserBankAccount extends AsyncTask<Void, Void, Boolean> {
		String success = "";
		String strMsg = "";
		JSONObject json;
		String url = "";
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			// Shows an indeterminate progress dialog before the request; onPostExecute dismisses
			// it.
			dialog = ProgressDialog.show(AddBankAccount.this, "Please wait",
					"", true);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// The account, routing and id numbers go in the POST body, kept out of the URL that servers and proxies log.
			List<NameValuePair> form;
			url = WebServices.newBaseUrl+"add_bank_account.php";
			// Both forms send user_id, account_number, routing_number, first_name,
			// account_holder_type, address, city, state and postal_code. Individuals add last_name
			// and four_digit_number, while other types add website_url, tax_id and phone.
			// first_name and address are sent untrimmed, and the rest are trimmed.
			if(_accType.equals("individual")){
				form = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", strUserId), new BasicNameValuePair("account_number", checkingAccNo_et.getText().toString().trim()), new BasicNameValuePair("routing_number", bankRoutNo_et.getText().toString().trim()), new BasicNameValuePair("first_name", firstName_et.getText().toString()), new BasicNameValuePair("last_name", lastName_et.getText().toString().trim()), new BasicNameValuePair("account_holder_type", _accType), new BasicNameValuePair("address", address_et.getText().toString()), new BasicNameValuePair("city", city_et.getText().toString().trim()), new BasicNameValuePair("state", state_et.getText().toString().trim()), new BasicNameValuePair("four_digit_number", et_ssn.getText().toString().trim()), new BasicNameValuePair("postal_code", et_zip.getText().toString().trim()));

		
			}else{
				form = Arrays.<NameValuePair>asList(new BasicNameValuePair("user_id", strUserId), new BasicNameValuePair("account_number", checkingAccNo_et.getText().toString().trim()), new BasicNameValuePair("routing_number", bankRoutNo_et.getText().toString().trim()), new BasicNameValuePair("first_name", firstName_et.getText().toString()), new BasicNameValuePair("website_url", lastName_et.getText().toString().trim()), new BasicNameValuePair("account_holder_type", _accType), new BasicNameValuePair("address", address_et.getText().toString()), new BasicNameValuePair("city", city_et.getText().toString().trim()), new BasicNameValuePair("state", state_et.getText().toString().trim()), new BasicNameValuePair("tax_id", et_ssn.getText().toString().trim()), new BasicNameValuePair("phone", phonenum_et.getText().toString().trim()), new BasicNameValuePair("postal_code", et_zip.getText().toString().trim()));
			
			}
			
			try {
				HttpClient client = new DefaultHttpClient();

				Log.v("URL DAta", WebServices.newBaseUrl+"add_bank_account.php");
				HttpPost request = new HttpPost(url);
				// Fields are URL-encoded as UTF-8 form data.
				request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
				HttpResponse responseGet = null;
				try {
					// On a transport failure the task returns at once with success still empty, so
					// onPostExecute shows an error dialog with an empty message.
					responseGet = client.execute(request);
				} catch (Exception e) {
					return null;
				}

				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");

					// Both code and message keys must exist. A missing key or a non-JSON body
					// throws, the stack trace is printed, and any value already set is kept.
					success = json.getString("code");
					strMsg = json.getString("message");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The Boolean result is always null and is not read; the outcome travels through the
			// success and strMsg fields.
			return null;

		}

		@Override
		protected void onPostExecute(Boolean unused) {
			super.onPostExecute(unused);
			dialog.dismiss();
			// Only the exact string "200" in code counts as success; any other value shows the
			// server message.
			if (success.equals("200")) {
				ShowNotficationDialog();
			} else {
				Custom_Dialog.dialogCode(2, null, strMsg,AddBankAccount.this);
			}
		}
	}


}
