/*
 * Activity where a signed-in user chooses how to receive payouts: by checking account or by debit
 * card. init sets up the spinner and the continue button. When there is a connection and a stored
 * user id, it also starts EarnMoney, which fetches earnings and profile data from WebServices on a
 * background thread into the public string fields. The continue handler reads the spinner position
 * and opens either the account-type dialog, which leads to AddBankAccount, or AddDebitCard. Both
 * forward the city, state, zip, name and address fields as they stand at that moment, which is
 * empty strings until EarnMoney succeeds.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentInfo extends Activity
{
	Spinner _spinner;
	Button continue_btn;
	ArrayAdapter<String> balAdapter;
	private String strUserId = "";
	private SharedPreferences pref;
	public ProgressDialog progressDialog;
	private WebServices userFunction;
	public String strMssg;
	private ConnectionDetector cd;
	/**
	 * Spinner entries. Index 0 is a placeholder that the continue handler treats as no choice
	 * made.
	 */
	private String[] _trnType =
	        { "Select", "Add a checking account", "Add a debit card" };
	/**
	 * Mirrors the spinner position (0 to 2) and is set by the selection listener. It starts at 0,
	 * so the placeholder is shown first.
	 */
	private int _balCount = 0;
	Dialog dialogaccount;

	public String strEarn = "";
	/**
	 * Response key and the value it must equal for doInBackground to treat the response as a
	 * success.
	 */
	public String KEY_SUCCESS = "successfull";
	public String KEY_SUCCESS_STATUS = "true";
	public String strmsg = "";
	public String string_img_url = null;
	public String string_msg = null;
	public String strPending = "";
	public String strCurrent = "";
	public String strwithdraw = "";
	public String straccLinked = "";
	public String straccDebit = "";
	public String straCity = "", straState = "", strazipcode = "";
	public String strafname = "", stralname = "", straaddress = "";
	/**
	 * Static handle to the most recently initialised instance, assigned in init.
	 */
	public static PaymentInfo paymeninfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentinfo);
		init();
	}

	public void init()
	{
		paymeninfo = this;
		_spinner = (Spinner) findViewById(R.id.spinner_one);
		continue_btn = (Button) findViewById(R.id.continue_btn);
		cd = new ConnectionDetector(PaymentInfo.this);

		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		// Defaults to an empty string when no id is stored. That case shows the sign-in prompt
		// instead of fetching data.
		strUserId = pref.getString(Globals.USER_ID, "");

		balAdapter = new ArrayAdapter<String>(PaymentInfo.this,
		        R.layout.dropdown_item, _trnType);

		_spinner.setAdapter(balAdapter);
		_spinner.setSelection(_balCount);

		userFunction = new WebServices();
		// The fetch is attempted only with a connection. Either way, the listeners below are still
		// attached.
		if (cd.checkConnection())
		{
			if (!strUserId.equals(""))
			{
				new EarnMoney().execute("");
			}
			else
			{
				Custom_Dialog.dialogCode(2, null,
				        "Please sign in to continue", PaymentInfo.this);
			}
		}
		else
		{
			Custom_Dialog.dialogCode(2, null,
			        "Please connect to network", PaymentInfo.this);
		}
		// Keeps _balCount equal to the chosen position, so the click handler can read it without
		// querying the spinner.
		_spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			        int position, long id)
			{
				_balCount = position;
				_spinner.setSelection(_balCount);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		continue_btn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				// Position 1 opens the individual/business dialog, and position 2 starts
				// AddDebitCard directly. Position 0 falls through to the prompt below.
				if (!(_balCount == 0))
				{
					if (_balCount == 1)
					{
						OpenAccountDialog();
					}
					else if (_balCount == 2)
					{
						Intent adddebit = new Intent(PaymentInfo.this, AddDebitCard.class);
						adddebit.putExtra("straCity", straCity);
						adddebit.putExtra("straState", straState);
						adddebit.putExtra("strazipcode", strazipcode);
						adddebit.putExtra("strafname", strafname);
						adddebit.putExtra("stralname", stralname);
						adddebit.putExtra("straaddress", straaddress);
						// "screnTyp" is passed on only when this activity received it, so callers
						// can carry it through to the next screen.
						if (getIntent().hasExtra("screnTyp"))
						{
							adddebit.putExtra("screnTyp", getIntent().getStringExtra("screnTyp"));
						}
						startActivity(adddebit);
					}

				}
				else
				{
					Custom_Dialog.dialogCode(2, null,
					        "Please select payment method", PaymentInfo.this);
				}
			}
		});
	}

	/**
	 * Builds a full-screen, untitled dialog with a transparent background. It copies the existing
	 * window attributes before widening them to MATCH_PARENT, so other attributes are kept.
	 */
	public void OpenAccountDialog()
	{
		dialogaccount = new Dialog(PaymentInfo.this);
		dialogaccount.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogaccount.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogaccount.setCancelable(false);
		dialogaccount.setContentView(R.layout.addacctype);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogaccount.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogaccount.getWindow().setAttributes(lp);
		dialogaccount.show();
		// Called after show, this lets a touch outside the dialog dismiss it even though
		// setCancelable(false) was set just above.
		dialogaccount.setCanceledOnTouchOutside(true);

		TextView _individual = (TextView) dialogaccount
		        .findViewById(R.id.textIndividusal);
		TextView _business = (TextView) dialogaccount
		        .findViewById(R.id.textBusiness);
		_individual.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialogaccount.dismiss();
				Intent addbank = new Intent(PaymentInfo.this,AddBankAccount.class);
				addbank.putExtra("straCity", straCity);
				addbank.putExtra("straState", straState);
				addbank.putExtra("strazipcode", strazipcode);
				addbank.putExtra("strafname", strafname);
				addbank.putExtra("stralname", stralname);
				addbank.putExtra("straaddress", straaddress);
				// Tells AddBankAccount which account kind was picked. The business branch below
				// sends "company" instead.
				addbank.putExtra("type", "individual");
				if (getIntent().hasExtra("screnTyp"))
				{
					addbank.putExtra("screnTyp", getIntent().getStringExtra("screnTyp"));
				}
				startActivity(addbank);

			}
		});
		_business.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				dialogaccount.dismiss();
				Intent addbank = new Intent(PaymentInfo.this,AddBankAccount.class);
    			addbank.putExtra("type", "company");
    			addbank.putExtra("straCity", straCity);
    			addbank.putExtra("straState", straState);
    			addbank.putExtra("strazipcode", strazipcode);
    			addbank.putExtra("strafname", strafname);
    			addbank.putExtra("stralname", stralname);
    			addbank.putExtra("straaddress", straaddress);
    			if (getIntent().hasExtra("screnTyp"))
    			{
    				addbank.putExtra("screnTyp", getIntent().getStringExtra("screnTyp"));
    			}
				startActivity(addbank);

			}
		});
	}

	/**
	 * Loads the user's earnings and address details. Its results are written into the activity's
	 * fields rather than returned.
	 */
	private class EarnMoney extends AsyncTask<String, Void, String>
	{
		String errorMessage;

		@Override
		protected void onPreExecute()
		{
			try
			{
				// A non-cancelable progress dialog blocks interaction until onPostExecute
				// dismisses it.
				progressDialog = new ProgressDialog(PaymentInfo.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
			catch (Exception e)
			{

			}

		}

		@Override
		protected String doInBackground(String... params)
		{
			// Runs off the UI thread. The fields assigned below are later read by click handlers
			// on the UI thread.
			JSONObject json = userFunction.MyEarnFunction(strUserId);

			try
			{
				// Result codes: "true" on success, "false" when the server reports failure or a
				// key is missing, and "error in posting" when no JSON came back.
				if (json != null)
				{
					if (json.getString(KEY_SUCCESS) != null)
					{
						String res = json.getString(KEY_SUCCESS);
						if (res.equals(KEY_SUCCESS_STATUS))
						{
							strEarn = json.getString("amount");
							strCurrent = json.getString("current_balance");
							strPending = json.getString("panding_balance");
							strwithdraw = json.getString("withdraw");
							straccLinked = json.getString("account_linked");
							straccDebit = json.getString("debit_linked");
							straCity = json.getString("city");
							straState = json.getString("state");
							strazipcode = json.getString("zipcode");
							strafname = json.getString("first_name");
							stralname = json.getString("last_name");
							// The response's "country" value is stored here and later forwarded
							// under the "straaddress" extra.
							straaddress = json.getString("country");
							errorMessage = "true";
						}
						else
						{
							// On a reported failure, the server's message is kept in strMssg and
							// the balance and address fields keep their previous values.
							strMssg = json.getString("message");
							errorMessage = "false";
						}
					}
				}
				else
				{
					errorMessage = "error in posting";
				}

			}
			catch (JSONException e)
			{
				e.printStackTrace();
				errorMessage = "false";
			}

			// onPostExecute does not inspect this value. It only closes the progress dialog.
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Exceptions from checking or dismissing the dialog are swallowed, for example if
			// creating it failed in onPreExecute and progressDialog is still null.
			try
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}
			catch (Exception e)
			{

			}
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

	}

}
