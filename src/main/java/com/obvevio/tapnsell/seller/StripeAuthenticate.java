/*
 * Shows the page named by the launching intent's "url" extra and watches its navigations for the
 * callback address. A callback URL containing the text "code" triggers a background request that
 * sends the code and the stored user ID to the backend. The reply's response.msg decides the
 * activity result: "Success" returns RESULT_OK, while any other reply, a callback without "code",
 * or the back key returns RESULT_CANCELED. The web client and the task share pref and
 * oauthVerifier, which init and the redirect handler set before the task reads them.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class StripeAuthenticate extends Activity {
	private Intent mIntent;
	private SharedPreferences pref;
	static final String STRIPE_CALLBACK_URL = "https://seller-app.example";
	String oauthVerifier = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stripewebview);
		init();

	}

	@SuppressWarnings("deprecation")
	public void init() {
		// doInBackground reads "UserID" from these preferences; a missing key sends an empty
		// user_id.
		pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);

		mIntent = getIntent();
		String url = (String) mIntent.getExtras().get("url");

		WebView webView1 = (WebView) findViewById(R.id.webView1);
		WebSettings web1Settings = webView1.getSettings();
		web1Settings.setJavaScriptEnabled(true);
		web1Settings.setPluginState(WebSettings.PluginState.ON);

		webView1.setWebViewClient(new WebViewClient() {
			// Intercepts the redirect back to the callback URL after Stripe authorization
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages other than the callback return false and load normally in the WebView;
				// returning true keeps the callback page itself from loading.
				if (url.contains(STRIPE_CALLBACK_URL)) {
					if (url.contains("code")) {
						Uri uri = Uri.parse(url);
						// Kept in a field so the background request and the OK result both use the
						// same code.
						oauthVerifier = uri.getQueryParameter("code");
						new StripeUserLinked().execute();
					}
					else{
						setResult(RESULT_CANCELED, mIntent);
						finish();
					}
					return true;
				}
				return false;
			}
		});
		webView1.loadUrl(url);
	}

	
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {

		// The back key finishes with a cancel and reports the key as not handled; every other key
		// goes to the default handling.
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(RESULT_CANCELED, mIntent);
			finish();

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	};

	private class StripeUserLinked extends
			AsyncTask<Void, Void, Boolean> {

		JSONObject json;

		JSONObject json2;

		/**
		 * Stays "error" unless the reply parses through response.msg, so any network or JSON
		 * failure ends in RESULT_CANCELED.
		 */
		String stripeSuccess = "error";
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {

			dialog = ProgressDialog.show(StripeAuthenticate.this, "Please wait",
					"", true);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {

			// For example, code abc and UserID 42 give connectStripUser.php?code=abc&user_id=42
			// after newBaseUrl.
			String urlString = WebServices.newBaseUrl + "connectStripUser.php?code="+oauthVerifier+"&user_id="
					+ pref.getString("UserID", "");
			try {

				HttpClient clientGet = new DefaultHttpClient();

				HttpGet get = new HttpGet(urlString);

				HttpResponse responseGet;
				try {
					responseGet = clientGet.execute(get);
				} catch (Exception e) {
					// A failed request leaves stripeSuccess as "error".
					return null;
				}
				HttpEntity resEntityGet;

				try {

					resEntityGet = responseGet.getEntity();
					if (resEntityGet != null) {

						InputStream in = resEntityGet.getContent();
						String methodresult = Refrence.convertStreamToString(in);

						json = new JSONObject(methodresult);

						Log.d("re" + methodresult, "msg");
						json2 = json.getJSONObject("response");
						stripeSuccess = json2.getString("msg");

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// The returned Boolean is always null; onPostExecute reads the outcome from
			// stripeSuccess instead.
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			if(stripeSuccess.equals("Success")){
				
				// On success the code is added as the "oauthVerifier" extra to the intent returned
				// to the caller.
				mIntent.putExtra("oauthVerifier", oauthVerifier);
				setResult(RESULT_OK, mIntent);
				finish();
				
			}
			else{
				setResult(RESULT_CANCELED, mIntent);
				finish();
			}
			

		}
	}

}
