/*
 * Posts the item as soon as the screen is created, using a background task. The task reads picture
 * slot 1, Base64-encodes it, and sends it with the sell details the earlier screens stored in
 * preferences. On a success status, it saves the new item id and starts both upload services with
 * the user and item ids. It then opens the share screen. A null reply or a failed status shows a
 * dialog and leaves this screen open.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

// Posts the listing the sell screens stored, then uploads its other pictures and asks to share it.
public class PostItemActivity extends Activity {

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		new PostItem().execute();
	}

	private class PostItem extends AsyncTask<Void, Void, JSONObject> {
		ProgressDialog progressDialog;
		String strUserId = prefs.getString(Globals.USER_ID, "");

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(PostItemActivity.this, "Posting your item", "Please wait", true);
		}

		@Override
		protected JSONObject doInBackground(Void... params) {
			String image = "";
			File file = new File(Globals.FILEPATH + "/CameraImage/1.jpeg");
			try {
				// A missing file has length 0, but the FileInputStream below then throws
				// FileNotFoundException, which is an IOException, so image stays "".
				byte[] data = new byte[(int) file.length()];
				FileInputStream in = new FileInputStream(file);
				// A single read may return fewer bytes than asked, so reading repeats until the
				// array is full.
				for (int n = 0; n < data.length;) {
					n += in.read(data, n, data.length - n);
				}
				in.close();
				// DEFAULT inserts line breaks into the encoded text, so the server receives
				// wrapped Base64.
				image = Base64.encodeToString(data, Base64.DEFAULT);
			} catch (IOException e) {
				// posted without a picture
			}
			return new WebServices().AddItemFunction(strUserId, prefs.getString(Globals.SELLITEMNAME, ""),
					prefs.getString(Globals.SELLITEMDESC, ""), prefs.getString(Globals.SELLITEMCONDITION, ""),
					prefs.getString(Globals.ASKINGPRICE, ""), prefs.getString(Globals.ITEMQUANTITY, ""),
					prefs.getString(Globals.ITEMDELIVERYOPTION, ""), prefs.getString("category_id", ""),
					prefs.getString("lat", ""), prefs.getString("long", ""), image);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			progressDialog.dismiss();
			if (json == null) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", PostItemActivity.this);
			} else if (!Globals.STATUS.equals(json.optString(Globals.REG_SUCCESSFULLY))) {
				Custom_Dialog.dialogCode(2, null, json.optString("message"), PostItemActivity.this);
			} else {
				String strItemId = json.optString("itemid");
				// Stored under "itemid" so the share screens can read it; SellItemFasterContact
				// sends it with the text message.
				prefs.edit().putString("itemid", strItemId).commit();
				// Both services get the same two extras, one startService call each, in this
				// order.
				for (Class<?> service : new Class<?>[] { UploadPic.class, MyIntentService.class }) {
					startService(new Intent(PostItemActivity.this, service).putExtra("strUserId", strUserId)
							.putExtra("strItemId", strItemId));
				}
				startActivity(new Intent(PostItemActivity.this, SellItemFasterActivity.class));
				finish();
			}
		}
	}
}
