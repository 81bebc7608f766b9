/*
 * Shows the confirmation screen after an item is listed, clears the saved sell-form draft and
 * sends the user on to browse, to sell again or back to their listings. InitializeView creates one
 * shared preferences editor and stages removal of the draft keys on it, but nothing is written
 * until a button handler or CheckIfMediaUploaded calls commit. The sell-more button asks the
 * server through CheckIfMediaUploaded before deleting the local camera files and restarting the
 * picture flow. A payment-details dialog and a web view dialog feed the strPaypal fields to
 * AddPayPalInfo, which posts them through WebServices on a background thread.
 */
package com.obvevio.tapnsell.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.SearchCategoryActivity;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * The activity handles the three screen buttons itself, while each dialog attaches its own
 * anonymous listeners.
 */
public class FinalSellActivity extends Activity  implements OnClickListener{
 
	private ImageView ivShopBtn, ivSellBtn, ivCloseBtn;
	/**
	 * Both values are read from preferences in GetPreferences and default to an empty string when
	 * missing; strUserId is sent to the server as is.
	 */
	private String strUserId,strHasPaypal;
	private SharedPreferences prefs;
	/**
	 * The editor is created once and shared by the click handlers and both tasks, so changes
	 * staged anywhere are written by whichever commit runs next.
	 */
	private Editor editor;
	/**
	 * Both dialogs are rebuilt each time their open method runs, and the listeners and
	 * AddPayPalInfo dismiss whichever instance is currently stored.
	 */
	private Dialog PaypalDialog,WebViewDialog;
	private ConnectionDetector cd;
	/**
	 * The three payment fields are written by the continue listener before AddPayPalInfo starts
	 * and are read from its background thread.
	 */
	private String strPaypalFname;
	private String strPaypalLname;
	private String strPaypalEmail;
	private String strMsg;
	private WebServices webservice;
	/**
	 * Assigned in OpenWebView and hidden by MyWebViewClient when a page finishes, so the client
	 * depends on OpenWebView having run first.
	 */
	private ProgressBar PaypalProgressBar;
	private File file;
	/**
	 * Set by the camera or gallery choice in confirmationDialog and forwarded as the "strAction"
	 * extra.
	 */
	String strAction = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nice);
		InitializeView();
		// Must run after InitializeView, because prefs is only created there.
		GetPreferences();
	}

	public void InitializeView()
	{
		webservice = new WebServices();
		cd = new ConnectionDetector(this);
		prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		
		//=========================Remove All Shared Preferences======================//
		editor.remove(Globals.SELLITEMNAME);
		editor.remove(Globals.SELLITEMDESC);
		editor.remove(Globals.SELLITEMCONDITION);
		editor.remove(Globals.ASKINGPRICE);
		editor.remove(Globals.ITEMQUANTITY);
		editor.remove(Globals.ITEMDELIVERYOPTION);
		editor.remove("priview"); 
		editor.remove("image_path");
		editor.remove("category_id");
		editor.remove("Copy_Relist");
		
		// The tracking call is wrapped so that a failure in analytics never stops the screen from
		// being set up; the same pattern repeats in each click case.
		try
		{
		SDK_LeanPlum.TrackLeanPlumEvent("Item_Shared_Confirmation_Screen_shown");
		}catch(Exception e)
		{}
		
		ivShopBtn = (ImageView) findViewById(R.id.ivShop);
		ivSellBtn = (ImageView) findViewById(R.id.ivSell);
		ivCloseBtn = (ImageView) findViewById(R.id.ivClose);

		ivShopBtn.setOnClickListener(this);
		ivSellBtn.setOnClickListener(this);
		ivCloseBtn.setOnClickListener(this);
	}
	
	public void GetPreferences()
	{
		strUserId = prefs.getString("UserID", "");
		strHasPaypal = prefs.getString("hasPaypal", "");
	}

	@Override
	public void onClick(View v) {
	
		switch (v.getId()) {
		
		case R.id.ivClose:
			
			try
			{
			SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_the_X_option_on_Item_Shared_Confirmation_Screen");
			}catch(Exception e)
			{}
			
			// This commit writes the draft removals staged in InitializeView before the listings
			// screen opens.
			editor.commit();
			Intent i = new Intent(FinalSellActivity.this,MyListingActive_List.class);
			startActivity(i);
			finish();
			break;

		case R.id.ivShop:
			
			try
			{
			SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_the_Shop_Option_on_Item_Shared_Confirmation_Screen");
			}catch(Exception e)
			{}
			
			// Shop needs a connection; when offline the user stays on this screen and the staged
			// removals remain uncommitted.
			if(cd.checkConnection())
			{
			editor.commit();
			Intent in = new Intent(FinalSellActivity.this,SearchCategoryActivity.class);
			startActivity(in);
			finish();
			}else
			{
				Custom_Dialog.dialogCode(2, null, "Internet connection is not available!", FinalSellActivity.this);
			}
			
			
			break;

		case R.id.ivSell:
			
			try
			{
			SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Sell_More_Option_on_Item_Shared_Confirmation_Screen");
			}catch(Exception e)
			{}
			
			if(cd.checkConnection())
			{
			// The server is checked before the picture flow restarts; the "" argument is ignored
			// by doInBackground.
			new CheckIfMediaUploaded().execute("");
			}else
			{
				Toast.makeText(FinalSellActivity.this, "Interner connection is not available!", Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Offers a camera or gallery choice in a full-screen dialog: yes maps to "camera" and no to
	 * "gallery", and both open AddNewPictureActivity with that choice and close this screen.
	 */
	public void confirmationDialog(){
	Log.e("testdialogCode", "testdialogCode");
		final Dialog dialog = new Dialog(this);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//without title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.camera_gallery_dialog);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();

		
		ImageView ivNo=(ImageView) dialog.findViewById(R.id.ivNo);
		ImageView ivYes=(ImageView) dialog.findViewById(R.id.ivYes);
		ivYes.setOnClickListener(new OnClickListener() {
			
			@SuppressLint("InlinedApi") @Override
			public void onClick(View v) {
				strAction = "camera";
				Intent iSellIt = new Intent(FinalSellActivity.this, AddNewPictureActivity.class);
				iSellIt.putExtra("sell_back", "Home");
				iSellIt.putExtra("strAction", strAction);
				startActivity(iSellIt);
				// The activity finishes before the dialog is dismissed, so both go away together
				// in the same click.
				finish();
				dialog.dismiss();
			}
		});
		ivNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				strAction = "gallery";
				Intent iSellIt = new Intent(FinalSellActivity.this, AddNewPictureActivity.class);
				iSellIt.putExtra("sell_back", "Home");
				iSellIt.putExtra("strAction", strAction);
				startActivity(iSellIt);
				finish();
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Deletes the four numbered image slots and the single video under Globals.FILEPATH; each
	 * exists check skips a file that is not there, and the delete result is ignored.
	 */
	private void deleteallFile()
	{
		file = new File(Globals.FILEPATH+"/CameraImage/1.jpeg");
		if (file.exists())
		file.delete();
		file = new File(Globals.FILEPATH+"/CameraImage/2.jpeg");
		if (file.exists())
		file.delete();
		file = new File(Globals.FILEPATH+"/CameraImage/3.jpeg");
		if (file.exists())
		file.delete();
		file = new File(Globals.FILEPATH+"/CameraImage/4.jpeg");
		if (file.exists())
		file.delete();
		file = new File(Globals.FILEPATH+"/CameraVideo/TapnSellVideo.mp4");
		if (file.exists())
		file.delete();
	}

	/**
	 * Back presses do nothing, so the screen can only be left through its buttons.
	 */
	@Override
	public void onBackPressed() {
		
		
	}
	
	@SuppressLint("InlinedApi")
	public void OpenPaypalDialog() 
	{
		PaypalDialog = new Dialog(FinalSellActivity.this);
		PaypalDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		PaypalDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		PaypalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		PaypalDialog.setContentView(R.layout.dialog_paypal);
		// The dialog is not cancelable, so it closes only through close, skip or a successful
		// AddPayPalInfo result.
		PaypalDialog.setCancelable(false);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(PaypalDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		PaypalDialog.getWindow().setAttributes(lp);
		/*** Let the dialog's text fields take focus and bring up the keyboard. ***/
		PaypalDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		ImageView ivClose = (ImageView) PaypalDialog.findViewById(R.id.ivClose);
		ImageView ivCont = (ImageView) PaypalDialog.findViewById(R.id.ivCont);
		ImageView ivSkip = (ImageView) PaypalDialog.findViewById(R.id.ivSkip);
		ImageView ivSignin = (ImageView) PaypalDialog.findViewById(R.id.ivSignin);
		final EditText evPayFName = (EditText) PaypalDialog.findViewById(R.id.evPayFName);
		final EditText evPayLName = (EditText) PaypalDialog.findViewById(R.id.evPayLName);
		final EditText evPaypalEmail = (EditText) PaypalDialog.findViewById(R.id.evPaypalEmail);
	
		ivSkip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the email field's window token before the dialog
				// goes away.
				imm.hideSoftInputFromWindow(evPaypalEmail.getWindowToken(), 0);            	
				PaypalDialog.dismiss();
			}
		});
		
		ivSignin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sign-in page opens in a second dialog on top, while this dialog stays open
				// beneath it.
				OpenWebView(WebServices.LocalPayPalSignUrl);
			}
		});
		
		ivClose.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(evPaypalEmail.getWindowToken(), 0);            	
				PaypalDialog.dismiss();
			}
		});
		ivCont.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(evPaypalEmail.getWindowToken(), 0); 


				// The values are trimmed, so input that is only whitespace counts as empty.
				strPaypalFname=evPayFName.getText().toString().trim();
				strPaypalLname=evPayLName.getText().toString().trim();
				strPaypalEmail=evPaypalEmail.getText().toString().trim();


				// The checks run in order: first name, last name, email present, then email
				// format. The first failure shows its message, focuses that field and returns. For
				// example, an empty last name together with a malformed email reports only the
				// last name.
				if(strPaypalFname.length() == 0)
				{
					strMsg = "Please enter First Name";
					Custom_Dialog.dialogCode(2, null, strMsg, FinalSellActivity.this);
					evPayFName.requestFocus();
					return;
				}
				else
					if(strPaypalLname.length() == 0)
					{
						strMsg = "Please enter Last Name";
						Custom_Dialog.dialogCode(2, null, strMsg, FinalSellActivity.this);
						evPayLName.requestFocus();
						return;
					}
					else
						if(strPaypalEmail.length() == 0)
						{
							strMsg = "Please enter PayPal Email";
							Custom_Dialog.dialogCode(2, null, strMsg, FinalSellActivity.this);
							evPaypalEmail.requestFocus();
							return;
						}
						else
							if(!checkEmail(strPaypalEmail))
							{
								strMsg = "Please enter Valid PayPal Email";
								Custom_Dialog.dialogCode(2, null, strMsg, FinalSellActivity.this);
								evPaypalEmail.requestFocus();
								return;
							}
							else
							{
								if (cd.checkConnection())
								{
									Log.e("Fname_PayPal", " "+strPaypalFname);
									Log.e("lName_PayPal", " "+strPaypalLname);
									Log.e("PaypalEmail", " "+strPaypalEmail);
									Log.e("userid", " "+strUserId);
									// The fields were stored above, before the task starts, so
									// doInBackground reads the values the user just entered.
									new AddPayPalInfo().execute("");							
								}
								else
									Toast.makeText(FinalSellActivity.this, "internet_conn_failed", Toast.LENGTH_LONG).show();
							}
			}
		});
		PaypalDialog.show(); 
	}
	
	
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	public void OpenWebView(String url){
		WebViewDialog = new Dialog(FinalSellActivity.this);
		WebViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WebViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The dialog cannot be cancelled, so the close image is the only way out of the web view.
		WebViewDialog.setCancelable(false);
		WebViewDialog.setContentView(R.layout.dialog_ebay_webview);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(WebViewDialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.FILL_PARENT;
		lp.height = WindowManager.LayoutParams.FILL_PARENT;
		WebViewDialog.getWindow().setAttributes(lp);		

		

		ImageView ivClose = (ImageView) WebViewDialog.findViewById(R.id.ivClose);
		WebView webView = (WebView) WebViewDialog.findViewById(R.id.webEbay);
		PaypalProgressBar=(ProgressBar)WebViewDialog.findViewById(R.id.progressBar1);

		// JavaScript is enabled so page scripts run and can reach the object registered below
		// under the name "HtmlViewer".
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(url);
		webView.addJavascriptInterface(new JavaScriptInterface(), "HtmlViewer");

		ivClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				WebViewDialog.dismiss();
			}
		});

		WebViewDialog.show();	 
	}
	
	class JavaScriptInterface {

		/**
		 * Only for HTML containing "userid": the href of the a.mbg-fb link inside span.mbg-l
		 * inside div.mbg is taken and the part after its first "=" is logged. For example,
		 * "page?id=42" logs "42". With no "=", indexOf gives -1 and substring(0) logs the whole
		 * href. Nothing is stored, and parse errors are printed and swallowed.
		 */
		public void showHTML(String html)
		{
			if (html.contains("userid"))  {
				try {
					String useridurl  = Jsoup.parse(html).select("div[class=mbg]").select("span[class=mbg-l]").select("a[class=mbg-fb]").attr("href");
					Log.e("Element", useridurl.substring(useridurl.indexOf("=")+1));

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * matches() requires the entire string to fit Globals.EMAIL_ADDRESS_PATTERN, not just a part
	 * of it.
	 */
	private  boolean checkEmail(String email) {
		return Globals.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	/**
	 * Keeps every navigation inside the dialog's WebView and hides the progress bar when loading
	 * ends.
	 */
	private class MyWebViewClient extends WebViewClient {

		String LOG_TAG = "Login";

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(LOG_TAG, "onPageStarted " + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) { 
			super.onPageFinished(view, url);

			Log.d(LOG_TAG, "onPageFinished " + url);
			// Nothing makes the bar visible again, so it stays hidden for any later page loads.
			PaypalProgressBar.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL into the same view and returning true keeps followed links inside
			// this WebView rather than handing them to another app.
			view.loadUrl(url);
			return true;
		}
	}
	
	/**
	 * Sends the payment details and reports the outcome to onPostExecute as "true" (server status
	 * matched), "false" (server refused or JSON error) or "network" (no response).
	 */
	public class AddPayPalInfo extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String message = "";
		String errorMessage;

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(FinalSellActivity.this);
			progressDialog.setMessage("Please wait");
			// The progress dialog blocks touches and back presses until onPostExecute dismisses
			// it.
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();


		}

		@Override
		protected String doInBackground(String... params) {


			Log.e("Fname_PayPal", " "+strPaypalFname);
			Log.e("lName_PayPal", " "+strPaypalLname);
			Log.e("PaypalEmail", " "+strPaypalEmail);
			Log.e("userid", " "+strUserId);
			JSONObject json = webservice.PayPalFunction(strUserId,strPaypalEmail,strPaypalFname,strPaypalLname);

			try {
				// A null response maps to "network". getString throws JSONException when the
				// status key is missing, and the catch below turns that into "false".
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						// optString returns an empty string when "message" is absent, so the
						// dialog text can be blank.
						message = json.optString("message");				
						errorMessage = "true";
					} else {
						message = json.optString("message");
						errorMessage="false";
					}
				}else
				{
					errorMessage="network";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = "false";
			}

			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

			// Only success dismisses the payment dialog; on an error it stays open so the user can
			// correct the input.
			if (result.equals("true")) 
			{
			

				PaypalDialog.dismiss();

				strHasPaypal = "Y";
				// This only stages the flag on the shared editor; it is written when a later
				// commit on that editor runs.
				editor.putString("hasPaypal", strHasPaypal);
			}
			else if(result.equals("network"))
			{
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, FinalSellActivity.this);
			}
			else if(result.equals("false"))
			{
				Custom_Dialog.dialogCode(2, null, message, FinalSellActivity.this);
			}

		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}
	
	/**
	 * Asks the server whether the user may start a new listing, then either resets the local draft
	 * and reopens the picture flow or shows the reason.
	 */
	private class CheckIfMediaUploaded extends AsyncTask<String, Void, String>
	{
		ProgressDialog progressDialog;
		String message;
		String errorMessage;
		@Override
		protected void onPreExecute()
		{
			try
			{
				// If building the dialog throws, progressDialog stays null; the isShowing call in
				// onPostExecute is inside a try, so that case is caught there.
				progressDialog = new ProgressDialog(FinalSellActivity.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}catch(Exception e)
			{
				
			}			
		}
		@Override
		protected String doInBackground(String... params) 
		{
			JSONObject json = webservice.CheckMediaUploadFunction(strUserId);
			try
			{
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) 
					{
						errorMessage = "true";
					} 
					else 
					{
						errorMessage = "false";
						message = json.optString("message");
					} 
				} else 
				{
					errorMessage = "network";
					// A null response leaves message null. Because json is null here, the
					// optString branch of this expression is never taken.
					message = json != null ? json.optString("message") : null;
				} 
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}
		

		@SuppressLint("InlinedApi") @Override
		protected void onPostExecute(String result)
		{
			try
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
			}catch(Exception e)
			{
				
			}			
			if(result.equals("true"))
			{
				// On success the camera files are deleted and the draft keys are removed. The
				// commit also writes every removal staged earlier in InitializeView, because both
				// go through the same editor.
				deleteallFile();
				editor.remove("priview"); 
				editor.remove("image_path");
				editor.remove("item_name");
				editor.remove("item_description");
				editor.remove("item_condition");
				editor.remove("asking_price");
				editor.remove("quantity");
				editor.remove("delevery_option");
				editor.remove("category_id");
				editor.commit();
				Intent iSellIt = new Intent(FinalSellActivity.this, AddNewPictureActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the task, so the picture screen
				// becomes its only activity and nothing is left to return to.
				iSellIt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				iSellIt.putExtra("sell_back", "Home");
				startActivity(iSellIt);
				finish();
			}
			else if(result.equals("false"))
			{
				// The server's message is shown here; after a JSONException it is still null.
				Custom_Dialog.dialogCode(2, null, message, FinalSellActivity.this);
			}
			else
			{
				message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, FinalSellActivity.this);
			}
			
		}
		@Override
		protected void onProgressUpdate(Void... values) {}
	}
}
