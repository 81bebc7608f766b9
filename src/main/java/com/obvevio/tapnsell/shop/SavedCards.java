/*
 * Shows a signed-in user's saved payment cards, fetched from the server, and lets them either pick
 * one or add a new one. Tapping a row returns that card's id and last four digits to the calling
 * activity. Adding a card runs card.io scanning, then a full-screen dialog (prefilled from the
 * scan) whose entries are checked locally and turned into a Stripe token. The token id goes into
 * _strpTocken, and AddCardNew sends it with the user id to the server. _cardArray is shared by the
 * adapter, the fetch task and the row click handler, and edit_exp_year is shared by the dialog and
 * the expiry TextWatcher.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedCards extends Activity {

	private SharedPreferences pref;
	ConnectionDetector cd;
	/**
	 * Backs the list adapter; each map holds the keys last4, card_type, exp_month, exp_year and
	 * card_id. It is filled only in GetCardsDetails.onPostExecute and read by the row click
	 * handler.
	 */
	ArrayList<HashMap<String, String>> _cardArray;
	JSONObject json;
	JSONArray _array;
	ListView savedcardlist;
	private WebServices webservice;
	SavedCardsAdapter adapter;
	/**
	 * Id of the most recent Stripe token, written in the token callback just before AddCardNew
	 * starts, and read by that task's background thread.
	 */
	String _strpTocken = "";
	LinearLayout back,pluscard;
	private static final String PUBLISHABLE_KEY = "YOUR_STRIPE_PUBLISHABLE_KEY";
	private ProgressDialog progress_creating_token;
	/**
	 * Passed to card.io; onActivityResult recognises a scan by the result extra rather than by
	 * this code.
	 */
	private int MY_SCAN_REQUEST_CODE = 100;
	private Dialog stripeDialog;
	/**
	 * Kept as a field rather than a local because mDateEntryWatcher writes into it; it points to
	 * the field in the most recently built dialog.
	 */
	EditText edit_exp_year;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sardsaved);
		init();
	}

	public void init() {

		_cardArray = new ArrayList<HashMap<String, String>>();
		cd = new ConnectionDetector(this);
		savedcardlist = (ListView) findViewById(R.id.savedcardlist);
		back=(LinearLayout) findViewById(R.id.back1);
		pluscard = (LinearLayout) findViewById(R.id.pluscard);

		webservice = new WebServices();
		pref	= getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);

		// The card list is only requested when a connection exists; otherwise the dialog is shown
		// and the list stays empty.
		if (cd.checkConnection()) {

			if (_cardArray.size() > 0) {
				_cardArray.clear();
			}

			new GetCardsDetails().execute();

		} else {
			Custom_Dialog.dialogCode(2, null, "Please connect to network",
					this);
		}

		// Safe to build after the task starts, because init runs on the UI thread and
		// onPostExecute is posted to that same thread, so adapter is set before the task touches
		// it.
		adapter = new SavedCardsAdapter(_cardArray);
		savedcardlist.setAdapter(adapter);
		
		savedcardlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Selected_Different_CC ");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// The caller receives card_id under cardId and last4 under cardNum; the stored
				// position maps straight into _cardArray because the adapter shows that same list
				// in order.
				Intent intent = new Intent();
				intent.putExtra("cardId", _cardArray.get(position).get("card_id"));
				intent.putExtra("cardNum", _cardArray.get(position).get("last4"));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});

		pluscard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Tapped_Add_New_CC");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				scanCard();

			}
		});

	}

	/**
	 * Opens card.io asking for expiry and CVV but not postal code or cardholder name, with manual
	 * entry still allowed. The outcome arrives in onActivityResult.
	 */
	public void scanCard() {
		Intent scanIntent = new Intent(SavedCards.this, CardIOActivity.class);
		// customize these values to suit your needs.
		scanIntent.putExtra("io.card.payment.requireExpiry", true);
		scanIntent.putExtra("io.card.payment.requireCVV", true);
		scanIntent.putExtra("io.card.payment.requirePostalCode", false);
		scanIntent.putExtra(
				"io.card.payment.restrictPostalCodeToNumericOnly", false);
		scanIntent
				.putExtra("io.card.payment.requireCardholderName", false);
		scanIntent.putExtra("io.card.payment.suppressManual", false);
		scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
		startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without a scan extra, such as a cancelled scan, are ignored here, so no dialog
		// opens.
		if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
			CreditCard scanResult = data
					.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
			String resultStr = "Card Number: "
					+ scanResult.getRedactedCardNumber() + "\n";
			if (scanResult.isExpiryValid()) {
				resultStr += "Expiration Date: " + scanResult.expiryMonth + "/"
						+ scanResult.expiryYear + "\n";
			}

			if (scanResult.cvv != null) {
				// Never log or display a CVV
				resultStr += "CVV has " + scanResult.cvv.length()
						+ " digits.\n";
			}

			Log.v("scanResult.expiryMonth", "scanResult.expiryMonth"
					+ scanResult.expiryMonth);
			Log.v("scanResult.cvv.length()", "scanResult.cvv.length()"
					+ (scanResult.cvv == null ? 0 : scanResult.cvv.length()));
			Log.v("getRedactedCardNumber", "getRedactedCardNumber"
					+ scanResult.getRedactedCardNumber());
			try {
				SDK_LeanPlum.TrackLeanPlumEvent("Scanned_CC");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Expiry is joined without padding, so month 3 and year 2027 become "3/2027". The
			// make-payment handler later splits this back on "/".
			GetStripeDetails(scanResult.cardNumber, scanResult.expiryMonth
					+ "/" + scanResult.expiryYear, scanResult.cvv + "");
		}
	}

	/**
	 * Builds a new non-cancelable dialog on each call and prefills each field only when its
	 * argument is non-empty, so an empty string leaves the field blank for typing.
	 */
	public void GetStripeDetails(String cardNum, String expMnth, String cvvNum) {
		stripeDialog = new Dialog(SavedCards.this);

		stripeDialog.setCancelable(false);
		stripeDialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		stripeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		stripeDialog
				.setContentView(R.layout.activity_card_detailsnew);
		// Every non-EditText view in the dialog gets a touch listener that hides the keyboard.
		setupUI(stripeDialog.findViewById(R.id.parent), stripeDialog);

		// Starts from the dialog's current window attributes and only widens them, so the dialog
		// fills the screen in both directions.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(stripeDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		stripeDialog.getWindow().setAttributes(lp);
		// Clearing these two flags lets the dialog's EditTexts take focus and bring up the soft
		// keyboard.
		stripeDialog.getWindow()
				.clearFlags(
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		final EditText holdername = (EditText) stripeDialog
				.findViewById(R.id.edit_holdername);
		final EditText edit_card_number = (EditText) stripeDialog
				.findViewById(R.id.edit_card_number);
		final EditText edit_cvc_number = (EditText) stripeDialog
				.findViewById(R.id.edit_cvc_number);
		edit_exp_year = (EditText) stripeDialog
				.findViewById(R.id.edit_expdate);
		LinearLayout btn_make_payment = (LinearLayout) stripeDialog
				.findViewById(R.id.btn_make_payment);
		LinearLayout _back = (LinearLayout) stripeDialog.findViewById(R.id.back);
		LinearLayout _scanCard = (LinearLayout) stripeDialog
				.findViewById(R.id.scanCard);

		if (!cardNum.equals("")) {
			edit_card_number.setText(cardNum);
		}

		if (!expMnth.equals("")) {
			edit_exp_year.setText(expMnth);
		}

		if (!cvvNum.equals("")) {
			edit_cvc_number.setText(cvvNum);
		}

		if (!pref.getString(Globals.FIRSTNAME, "").equals("")) {
			holdername.setText(pref.getString(Globals.REG_FNAME, ""));
		}

		try {
			SDK_LeanPlum.TrackLeanPlumEvent("Credit_Card_Screen_Shown");
		} catch (Exception e) {
			e.printStackTrace();
		}

		progress_creating_token = new ProgressDialog(this);
		progress_creating_token.setMessage("Please wait..");

		// The watcher is attached after the prefill, so a scanned expiry such as "3/2027" is not
		// reformatted or flagged by it.
		edit_exp_year.addTextChangedListener(mDateEntryWatcher);

		_scanCard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A new scan result opens another dialog through onActivityResult, and
				// stripeDialog then refers to that new one.
				scanCard();

			}
		});

		_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				stripeDialog.dismiss();
			}
		});

		btn_make_payment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Fields are checked in the order card number, CVC, expiry, and only the first
				// empty one produces a toast.
				if (!edit_card_number.getText().toString().equals("")) {

					if (!edit_cvc_number.getText().toString().equals("")) {

						if (!edit_exp_year.getText().toString().equals("")) {

							String cardNumber = edit_card_number.getText()
									.toString();
							String cardCVC = edit_cvc_number.getText()
									.toString();

							try {
								// "04/27" splits into month 4 and year 27; text without a slash
								// makes _cardDate[1] throw, which the catch below only prints.
								String[] _cardDate = edit_exp_year.getText()
										.toString().split("/");
								int cardExpMonth = Integer.parseInt(_cardDate[0]);
								int cardExpYear = Integer.parseInt(_cardDate[1]);
								com.stripe.android.Stripe stripe = new com.stripe.android.Stripe(
										PUBLISHABLE_KEY);

								com.stripe.android.model.Card card = new com.stripe.android.model.Card(
										cardNumber, cardExpMonth, cardExpYear,
										cardCVC);

								// validateCard runs locally, so the progress dialog and the
								// network token request start only for card data Stripe's model
								// accepts.
								if (card.validateCard()) {

									startProgress();

									stripe.createToken(card,
											new TokenCallback() {
												public void onSuccess(
														Token token) {

													stopProgress();

													Log.v("token22222",
															"token22222"
																	+ token.getId());

													try {
														// The id is taken by splitting the token's string
														// form at "JSON:" and parsing what follows. Any
														// exception here is caught with no action, which
														// leaves the dialog open and adds no card.
														String _newTocken = token
																.toString()
																.split("JSON:")[1];
														JSONObject _json = new JSONObject(
																_newTocken);

														_strpTocken = _json
																.getString("id");

														stripeDialog.dismiss();

														new AddCardNew()
																.execute();

													} catch (Exception e) {
													}
													
												}

												// Request failures show the library's message in an
												// alert; the card dialog stays open for another try.
												public void onError(Exception error) {
													stopProgress();
													showAlert(
															"Validation Error",
															error.getLocalizedMessage());
												}
											});

								} else {
									showAlert("Invalid Details",
											"Card details are invalid. Enter valid data");
									// Only number and CVC are cleared; expiry and holder name are
									// kept for the next attempt.
									edit_card_number.setText(null);
									edit_cvc_number.setText(null);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							Toast.makeText(SavedCards.this,
									"Please enter card exp year",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(SavedCards.this, "Please enter cvc",
								Toast.LENGTH_LONG).show();
					}

				} else {
					Toast.makeText(SavedCards.this,
							"Please enter card number", Toast.LENGTH_LONG)
							.show();
				}

			}
		});

		stripeDialog.show();
		
	}

	// ######################### Date Text Watcher
	// ##############################
	private TextWatcher mDateEntryWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Reformats typed expiry text toward MM/YY. before == 0 means characters were inserted, so
		// deleting never re-adds a slash. Calling setText here fires the watcher again with the
		// new text.
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String working = s.toString();
			boolean isValid = true;
			// Typing "13" becomes "01/3", since no month exceeds 12. "05" becomes "05/". "00" is
			// flagged as an error.
			if (working.length() == 2 && before == 0 && !working.contains("/")) {
				Log.d("here", "here");
				if (Integer.parseInt(working) < 1) {
					isValid = false;
				} else if (Integer.parseInt(working) > 12) {
					Log.d("here1", "here1");
					working = "0" + working.substring(0, 1) + "/"
							+ working.substring(1);
					edit_exp_year.setText(working);
					edit_exp_year.setSelection(working.length());
				} else {
					Log.d("here2", "here2");
					working = working + "/";
					edit_exp_year.setText(working);
					edit_exp_year.setSelection(working.length());
				}
			} else if (working.length() == 3 && before == 0) {
				if (!working.contains("/")) {
					working = working.substring(0, 2) + "/"
							+ working.substring(2);
					edit_exp_year.setText(working);
					edit_exp_year.setSelection(working.length());
				}
			} else if (working.length() == 5 && before == 0) {

				if (!working.contains("/")) {
					working = working + "/";
					edit_exp_year.setText(working);
					edit_exp_year.setSelection(working.length());
				} else {
					// With a slash present, characters from index 3 are the two-digit year,
					// compared against the last two digits of the current calendar year.
					String enteredYear = working.substring(3); // get entered
																// year
					String currentYear = String.valueOf(Calendar.getInstance()
							.get(Calendar.YEAR)); // get current year
					currentYear = currentYear.substring(2);
					if (Integer.parseInt(enteredYear) < Integer
							.valueOf(currentYear)) {
						isValid = false;
					}
				}

			} else if (working.length() != 5) {
				isValid = false;
			}
			if (!isValid) {
				edit_exp_year.setError("Enter a valid date: MM/YY");
			} else {
				edit_exp_year.setError(null);
			}
		}
	};

	/**
	 * Walks the view tree recursively, since only leaf views receive touches directly.
	 */
	public void setupUI(View view, final Dialog dia) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {

			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					Log.v("onTouch", "onTouch");
					hideSoftKeyboard(SavedCards.this, dia);
					// Returning false lets the touch continue to the view's own handling, so
					// buttons still get their clicks.
					return false;
				}

			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

				View innerView = ((ViewGroup) view).getChildAt(i);

				setupUI(innerView, dia);
			}
		}
	}

	/**
	 * Hides the keyboard for whichever view currently has focus inside the dialog, and also sets
	 * the activity window's soft input mode to hidden.
	 */
	public static void hideSoftKeyboard(Activity activity, Dialog _dia) {
		activity.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		View cur_focus = _dia.getCurrentFocus();
		if (cur_focus != null) {

			inputMethodManager.hideSoftInputFromWindow(
					cur_focus.getWindowToken(), 0);
		}

	}

	public void startProgress() {
		progress_creating_token.show();
	}

	/**
	 * The isShowing guard makes calls harmless when the progress dialog is already gone.
	 */
	public void stopProgress() {
		if (progress_creating_token.isShowing())
			progress_creating_token.dismiss();
	}

	/**
	 * Builds a non-cancelable alert whose only button closes it without other action.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SavedCards.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok",
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Caches the three row TextViews so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView cardNUmber, cardName;
		TextView cardExpry;
	}

	/**
	 * Holds the same list object as _cardArray, so rows added to that list appear after
	 * notifyDataSetChanged.
	 */
	public class SavedCardsAdapter extends BaseAdapter {

		ArrayList<HashMap<String, String>> cards;

		public SavedCardsAdapter(ArrayList<HashMap<String, String>> cards) {
			this.cards = cards;
		}

		@Override
		public int getCount() {
			return cards.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			LayoutInflater inflater = getLayoutInflater();
			ViewHolder holder;

			// Only a fresh row is inflated and tagged with a holder; a recycled convertView brings
			// its holder back through getTag.
			if (convertView == null) {
				holder = new ViewHolder();

				view = inflater.inflate(R.layout.avedcardsall, parent,
						false);
				
				holder.cardName = (TextView) view.findViewById(R.id.nam2);
				holder.cardNUmber = (TextView) view.findViewById(R.id.num2);
				holder.cardExpry = (TextView) view.findViewById(R.id.exp2);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();

			}

			String expYear = cards.get(position).get("exp_year");

			holder.cardName.setText(cards.get(position).get("card_type"));
			// Shows twelve asterisks followed by the stored last four digits.
			holder.cardNUmber.setText("************"
					+ cards.get(position).get("last4"));
			// show the year as two digits (MM/YY)
			holder.cardExpry.setText(cards.get(position).get("exp_month")
					+ "/"
					+ (expYear.length() > 2 ? expYear.substring(expYear
							.length() - 2) : expYear));

			return view;
		}

	}

	/**
	 * Requests the user's cards with an HTTP GET, parses them into maps in the background, then
	 * merges them into _cardArray on the UI thread.
	 */
	private class GetCardsDetails extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		String success = "";
		// The cards read off the UI thread; onPostExecute adds them to the shown list.
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SavedCards.this, "Please wait", "",
					true);
		}

		@Override
		protected Boolean doInBackground(Void... unused) {
			// The user id is appended as-is to the query string; with no stored id the parameter
			// is empty.
			String data = WebServices.newBaseUrl + "test_getCustomer.php?user_id="
					+pref.getString(Globals.USER_ID, "");
			
			try {
				HttpClient client = new DefaultHttpClient();
				Log.v("URL DAta", data);
				HttpGet get = new HttpGet(data);
				HttpResponse responseGet;
				try {
					responseGet = client.execute(get);
				} catch (Exception e) {
					return null;
				}
				HttpEntity resEntityGet = responseGet.getEntity();
				if (resEntityGet != null) {
					InputStream instream = resEntityGet.getContent();
					String result = Refrence.convertStreamToString(instream);

					json = new JSONObject(result);
					Log.d("re" + result, "msg");

					
					success = json.getString("code");

					// Only the code "200" fills rows; any other code leaves the list empty without
					// a message.
					if (success.equals("200")) {
						_array = json.getJSONArray("card_data");
						
						for (int i = 0; i < _array.length(); i++) {
							
							JSONObject cardJson = _array.getJSONObject(i);
							
							HashMap<String, String> _cardMap = new HashMap<String, String>();
							_cardMap.put("last4", cardJson.getString("last4"));
							_cardMap.put("card_type", cardJson.getString("card_type"));
							
							// Single-digit months are zero-padded, so "4" becomes "04" while "12"
							// stays unchanged.
							if (cardJson.getString("exp_month").length() >= 2) {
								_cardMap.put("exp_month", cardJson.getString("exp_month"));
							} else {
								_cardMap.put("exp_month", "0" + cardJson.getString("exp_month"));
							}
							
							_cardMap.put("exp_year", cardJson.getString("exp_year"));
							_cardMap.put("card_id", cardJson.getString("card_id"));
							
							rows.add(_cardMap);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Every path returns null, and onPostExecute does not use the result.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			dialog.dismiss();
			_cardArray.addAll(rows);

			// The adapter is refreshed only when cards were added, so an empty response leaves the
			// list as it was.
			if (_cardArray.size() > 0) {
				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Sends _strpTocken and the stored user id through WebServices.AddCards. Success is judged by
	 * the response's successfull field in onPostExecute.
	 */
	private class AddCardNew extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		String message;
		String errorMessage;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(SavedCards.this, "Please wait", "",
					true);

		}

		@Override
		protected String doInBackground(String... params) {

			Log.d("_strpTocken", "_strpTocken" + _strpTocken);

			JSONObject json = webservice.AddCards(_strpTocken, pref.getString(
					Globals.USER_ID, ""));

			Log.e("JSON", "JSON value " + json);

			try {

				// message keeps the server's successfull value; if reading it throws, message
				// stays null, which onPostExecute treats as failure.
				if (json.getString("successfull") != null) {
					message = json.getString("successfull");
				} else {

					message = "error";

				}

			} catch (JSONException e) {
				dialog.dismiss();
				e.printStackTrace();
			} catch (Exception e) {
				dialog.dismiss();

				e.printStackTrace();
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {

			dialog.dismiss();

			// Comparing from the literal side means a null message goes to the error toast rather
			// than throwing.
			if ("true".equals(message)) {

				try {
					SDK_LeanPlum.TrackLeanPlumEvent("Added_Card");
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Toast.makeText(SavedCards.this, "Successfully Added",
						Toast.LENGTH_SHORT).show();
				// The returned intent carries addressadd=true but no card id or last four digits,
				// unlike a row selection.
				Intent intent = new Intent();
				intent.putExtra("addressadd", "true");
				setResult(Activity.RESULT_OK, intent);
				finish();

			} else {
				Toast.makeText(SavedCards.this, "error",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

}
