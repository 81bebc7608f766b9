/*
 * Shows a prompt screen that, when it opens, fetches a share link for the item whose id is stored
 * in app preferences, then sends the user to a share screen or a contact screen with that link.
 * Creation sets up the views and preferences, reads the stored item id, and starts the ShareUrl
 * background task only if a connection is found. When the task succeeds, it writes the link, image
 * address and item name back to preferences. Back presses are ignored, so the screen closes only
 * by moving to another activity.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.apptentive.android.sdk.Log;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONException;
import org.json.JSONObject;

public class SellItemFasterActivity extends Activity implements View.OnClickListener{
	
	private WebServices webservice;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private String INTERNETMSG="No internet connection!";
	private ConnectionDetector cd;
	private ImageView ivNoBtn, ivYesBtn;
	private String strItemId="";
	/**
	 * strUrl and the other item fields are set only by ShareUrl on success; until then the button
	 * intents carry a null url.
	 */
	private String strUrl, strItemImage,strMainUrl,strItemName;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellitfaster);
		Log.i("INSIDE", "SellItemFasterActivity");
		try{
			SDK_LeanPlum.TrackLeanPlumEvent("Sell_Your_Item_Faster_Screen_Is_Shown");
			SDK_LeanPlum.TrackLeanPlumEvent("Sell_Item_Faster");
		}
		catch(Exception e){}
		
		// InitializeView has to run first because it assigns prefs, which GetPreferences reads.
		InitializeView();
		GetPreferences();
	        
	}
	
	public void InitializeView(){
		webservice = new WebServices();
		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = prefs.edit();
		cd = new ConnectionDetector(SellItemFasterActivity.this);
		ivNoBtn = (ImageView) findViewById(R.id.ivNo);
		ivYesBtn = (ImageView) findViewById(R.id.ivYes);
		ivNoBtn.setOnClickListener(this);
		ivYesBtn.setOnClickListener(this);
		// The item id must be read here, before execute, or the background request would send the
		// initial empty id.
		GetPreferences();
		// With no connection no request is made, so strUrl stays null for the buttons.
		if (cd.checkConnection()) {
			new ShareUrl().execute("");
		} else {
			Toast.makeText(SellItemFasterActivity.this, INTERNETMSG,
					Toast.LENGTH_LONG).show();
		}
	}
	
	public void GetPreferences(){
		strItemId =prefs.getString("itemid", "");
	}

	@Override
	public void onClick(View v) {
		Intent i;
		// Both buttons send the same url and type extras; only the "not now" path adds a flag
		// naming this screen to ShareActivity.
		switch (v.getId()) {
		case R.id.ivNo:
			try{
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Not_Now_on_Sell_Your_Item_Faster_Screen");
			}
			catch(Exception e){}
			i = new Intent(SellItemFasterActivity.this, ShareActivity.class);
			i.putExtra("msg", "");
			i.putExtra("url", strUrl);
			i.putExtra("type", "smsa");
			i.putExtra("flag", "sellItfasteractivity");
			startActivity(i);
			break;
		case R.id.ivYes:
			try{
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Yes_on_Sell_Your_Item_Faster_Screen");
			}
			catch(Exception e){}
			i = new Intent(SellItemFasterActivity.this, SellItemFasterContact.class);
			i.putExtra("msg", "");
			i.putExtra("url", strUrl);
			i.putExtra("type", "smsa");
			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This only refreshes the id on resume and does not start a new request.
		strItemId =prefs.getString("itemid", "");
	}

	@Override
	public void onBackPressed() {
		// Disable back click event
		
	}

	/**
	 * Returns a status word that onPostExecute branches on: "true" for success, "false" for a
	 * server failure or parse error, and "network" when no JSON came back.
	 */
	private class ShareUrl extends AsyncTask<String, Void, String> {
		String message, errorMessage;
		ProgressDialog progressDialog;
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(SellItemFasterActivity.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
		@Override
		protected String doInBackground(String... params) {
			Log.i("INSIDE", "ShareUrl");
			// Blocking call on the worker thread; a null result is treated as a slow connection.
			JSONObject json=webservice.SharUrlFunction(strItemId,"I");
			try {
				if (json != null
						&& json.getString(Globals.REG_SUCCESSFULLY) != null) {
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS)) {
						strUrl=json.getString("url");
						strItemImage=webservice.localImageUrl;
						// The full image address is the service's localImageUrl base with the
						// returned image path appended.
						strItemImage=strItemImage+json.getString("image");
						// optString gives an empty string for an absent key, while getString above
						// throws and lands in the catch as "false".
						strItemName=json.optString("itemname");
						strMainUrl=json.optString("mainurl");
						errorMessage = "true";
					}else{
						message = json.optString("message");
						errorMessage = "false";
					}
				}else {
					errorMessage = "network";
				}
			} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = "false";
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog cannot be cancelled by the user, so this is the only place it closes.
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			Log.i("result",""+result);
			// Only a successful result stores the link, image and name in preferences, under keys
			// that differ from the field names.
			if (result.equals("true")) {
				editor.putString("SharUrl",strUrl);
				editor.putString("SharImage",strItemImage);
				editor.putString("itemname",strItemName);
				editor.commit();
			}else if (result.equals("network")) {
				String title = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, title,
						SellItemFasterActivity.this);
			} else {
				Custom_Dialog.dialogCode(2, null, message,
						SellItemFasterActivity.this);
			}
		}

	}

	
}
