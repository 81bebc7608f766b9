/*
 * Runs the launch screen: it starts crash reporting, resolves a Branch referral, may add the
 * referring user as a friend, checks the stored app version and opens HomeActivity. onStart reads
 * ANDROID_ID and starts the Branch session, whose callback runs AddFriend (which then calls init)
 * or calls init directly. init sets preference flags and branches on the stored "UserID". With a
 * stored id it runs UpdateAppVersion, which may clear preferences and run LogoutUser; without one
 * it records the version. Each route ends in a thread that waits five seconds, opens Home and
 * finishes; with no connection a dialog appears instead.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.crashlytics.android.Crashlytics;
import com.uxcam.UXCam;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	private ConnectionDetector cd;
	private ImageView logo;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Installed versionName, filled in by init, sent to the server and compared with the stored
	 * appVersion.
	 */
	private String strAppVersion = "";
	/**
	 * User id read from preferences in init; UpdateAppVersion and LogoutUser both put it in their
	 * URLs.
	 */
	private String strUserID = "";
	/**
	 * User id taken from the referral data; only a non-empty value starts AddFriend.
	 */
	private String strUserIDNew = "";
	public GPSTracker gpstracker;
	/**
	 * Device ANDROID_ID, sent by AddFriend as udid; it stays empty if reading it throws.
	 */
	private String uid = "";
	private WebServices webservice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.splash);
		cd = new ConnectionDetector(SplashActivity.this);
		webservice = new WebServices();
		UXCam.startWithKey("YOUR_UXCAM_KEY");
	} 

	@Override
	public void onStart() {
		super.onStart();
		if (cd.checkConnection()) {
			try {

				uid = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);

			} catch (Exception e) {
				e.printStackTrace();
			}
			Branch branch = Branch.getInstance(getApplicationContext());
			// The intent's data URI is passed so that a launch from a link can be matched to its
			// referral parameters. Every outcome of the callback, including a Branch error or a
			// parsing exception, ends in init or in AddFriend, which calls init.
			branch.initSession(new Branch.BranchReferralInitListener() {
				@Override
				public void onInitFinished(JSONObject referringParams, BranchError error) {
					if (error == null) {
						// A link with a marketing title carries the referring user, who is added as a friend; any other start goes on at once
						if (referringParams.has("$marketing_title")) {
							try {
								strUserIDNew = referringParams.getString(Globals.USER_ID);
								Log.v("strUserIDNew", "strUserIDNew"+strUserIDNew);
								if (!strUserIDNew.equals("")) {
									new AddFriend().execute();
								} else {
									init();
								}
							} catch (Exception e) {
								e.printStackTrace();
								init();
							}
						} else {
							init();
						}
					} else {
						init();
					}
				}
			}, this.getIntent().getData(), this);
		} else {
			Custom_Dialog.dialogCode(1, null, "No internet connection!",
					SplashActivity.this);
		}
	}

	/**
	 * Writes showFriends, SeeRecomodation and SeeNewList and starts the logo rotation. The version
	 * check itself finishes later, on the async or timer paths it starts.
	 */
	public void init() {
		strAppVersion = getAppVersion();
		prefs = this.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = prefs.edit();
		strUserID = prefs.getString(Globals.USER_ID, "");
		editor.putString("showFriends", "yes");
		editor.commit();

		if (cd.checkConnection()) {
			// With a stored "UserID" the server version check runs. Without one, the current
			// version is recorded as a baseline for later checks and Home opens after the delay.
			if (!prefs.getString("UserID", "").equals("")) {
				new UpdateAppVersion().execute();
			} else {
				editor.putString("appVersion", strAppVersion);
				editor.commit();
				Thread mythread = new Thread() {
					public void run() {
						Log.i("Inside", "Thread Running");
						try {
							// A five-second hold keeps the splash and logo visible. startActivity
							// and finish sit in finally, so Home opens even if the sleep is
							// interrupted.
							sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
							startActivity(intent);
							finish();
						}
					}
				};
				mythread.start();
			}
		} else {
			Custom_Dialog.dialogCode(1, null, "No internet connection!",
					SplashActivity.this);
		}

		editor.putBoolean("SeeRecomodation", true);
		editor.putBoolean("SeeNewList", true);
		editor.commit();

		logo = (ImageView) findViewById(R.id.logo);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate);
		logo.startAnimation(animation);
	}

	/**
	 * UTF-8 is required on every Java platform, so the empty-string fallback exists only to
	 * satisfy the checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Returns the installed versionName, or an empty string if the package lookup throws.
	 */
	public String getAppVersion() {
		String version = ""; 
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception ex) {
			return version;
		}
		return version;
	}

	/**
	 * Sends the user id and installed version to the server, saves the returned profile values,
	 * then chooses between logging out and going straight to Home.
	 */
	private class UpdateAppVersion extends AsyncTask<Void, Void, Boolean> {

		JSONObject json, jsonResponse;
		String success = "error";
		/**
		 * These defaults are kept when the request or parsing fails, and are still written to
		 * preferences in onPostExecute.
		 */
		String friend_count = "0";
		String strblacklist = "";
		String user_image = "";

		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String result = "", url = "";
			url = webservice.UpdateAppVersion + "user_id=" + strUserID
					+ "&appversion=" + strAppVersion;
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity;
				httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream instream = httpEntity.getContent();
					result = Refrence.convertStreamToString(instream);
					Log.d("result", "result" + result);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
					jsonResponse = json.getJSONObject("response");
					success = jsonResponse.getString("code");
					
						// These reads run in order and a missing key throws. For example, a
						// response without blacklist keeps the server's friend_count but leaves
						// blacklist and user_image empty.
						friend_count = jsonResponse.getString("friend_count");
						strblacklist = jsonResponse.getString("blacklist");
						user_image = jsonResponse.getString("user_image");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			editor.putString("friend_count", friend_count);
			editor.putString("strblacklist", strblacklist);
			editor.putString("user_image", user_image);
			editor.commit();
			// A stored appVersion that differs from the installed one, or no stored version at
			// all, wipes every preference, including the flags init just set, and runs LogoutUser.
			// A match goes to Home after the delay.
			if (!prefs.getString("appVersion", "").equals("")) {
				if (!strAppVersion.equals(prefs.getString("appVersion", ""))) {
					editor.clear();
					editor.commit();
						// LogoutUser reads strUserID, which was loaded before the clear, so the
						// request still carries the old id.
						new LogoutUser().execute();
				} else {
					Thread mythread = new Thread() {
						public void run() {
							Log.i("Inside", "Thread Running");
							try {
								sleep(5000);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								Intent intent = new Intent(SplashActivity.this,
										HomeActivity.class);
								startActivity(intent);
								finish();
							}
						}
					};
					mythread.start();
				}
			} else {
				editor.clear();
				editor.commit();
					new LogoutUser().execute();
				// Writing the version after the clear gives the next launch a baseline. The
				// mismatch branch leaves it unset; the next init then finds no "UserID" and
				// records it there.
				editor.putString("appVersion", strAppVersion);
				editor.commit();
			}
		}
	}

	// AsyncTask for logOutUser
	private class LogoutUser extends AsyncTask<Void, Void, Boolean> {
		JSONObject json, jsonResponse;
		String success = "error";

		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String result = "", url = "";
			url = webservice.LogoutUser + "user_id="
					+ strUserID;
			Log.d("url", "" + url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity;
				httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream instream = httpEntity.getContent();
					result = Refrence.convertStreamToString(instream);
					Log.d("result", "result" + result);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
					jsonResponse = json.getJSONObject("response");
					success = jsonResponse.getString("code");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Opens Home after the same five-second delay whatever the server answered; the parsed
		 * code is not consulted.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			Thread mythread = new Thread() {
				public void run() {
					Log.i("Inside", "Thread Running");
					try {
						sleep(5000);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						Intent intent = new Intent(SplashActivity.this,
								HomeActivity.class);
						startActivity(intent);
						finish();
					}
				}
			};
			mythread.start();
		}
	}
	
	// AsyncTask for addFriend
	private class AddFriend extends AsyncTask<Void, Void, Boolean> {
		JSONObject json, jsonResponse;
		String success = "error";
		
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String result = "", url = "";
			// Only the referring user id is URL-encoded. uid is appended as read, and is empty if
			// reading ANDROID_ID failed.
			url = webservice.Addfriend + "user_id="+ encodeParam(strUserIDNew) +"&udid="+uid+""; 
			Log.d("url", "" + url);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpGet httpget = new HttpGet(url);
				HttpResponse httpResponse;
				httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity;
				httpEntity = httpResponse.getEntity();
				if (httpEntity != null) {
					InputStream instream = httpEntity.getContent();
					result = Refrence.convertStreamToString(instream);
					Log.d("result", "result" + result);
					json = new JSONObject(result);
					Log.d("re" + result, "msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * init runs whether or not the friend request succeeded, so a failed referral still
		 * continues the normal launch.
		 */
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			init();
		}
	}
}
