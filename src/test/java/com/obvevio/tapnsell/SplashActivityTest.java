/*
 * Runs SplashActivity under Robolectric against the local back-end replacement, which is reseeded
 * before each test. The tests check what a launch stores in the shared preferences and in the
 * server's tables for a first launch, a signed-in user, a changed app version and a referral link,
 * plus the offline case. Every online launch must end with the splash finished and HomeActivity
 * started; the offline one shows a dialog and starts nothing.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// start() also drains the previous test's background work, dialogs and started screens,
		// and reloads the seed data, so each test sees the same tables.
		backend = TestBackend.start();
	}

	private SplashActivity launch(Intent intent) throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// The launch's requests run on background threads, so the main looper is idled repeatedly
		// until the splash finishes or 20 seconds pass.
		await(() -> splash.isFinishing());
		assertEquals(HomeActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return splash;
	}

	@Test
	public void firstLaunchGoesHomeAndSetsTheFlags() throws Exception {
		launch(null);
		assertEquals("yes", prefs().getString("showFriends", ""));
		assertEquals("1.0", prefs().getString("appVersion", ""));
		assertTrue(prefs().getBoolean("SeeNewList", false));
	}

	@Test
	public void signedInLaunchStoresTheUsersFriendsAndPicture() throws Exception {
		// A stored appVersion equal to the app's ("1.0", as the first test shows) keeps user 1
		// signed in, so the launch fetches that user's data.
		prefs().edit().putString("UserID", "1").putString("appVersion", "1.0").commit();
		launch(null);
		assertEquals("1", prefs().getString("friend_count", ""));
		assertEquals("3", prefs().getString("strblacklist", ""));
		assertTrue(prefs().getString("user_image", "").endsWith("/images/users/1.png"));
		assertEquals("1", prefs().getString("UserID", ""));
	}

	@Test
	public void newVersionLogsTheUserOut() throws Exception {
		// An older stored version, "0.9", makes the launch sign the user out both locally and on
		// the server.
		prefs().edit().putString("UserID", "1").putString("appVersion", "0.9").commit();
		launch(null);
		assertEquals("", prefs().getString("UserID", ""));
		JSONObject user = backend.table("users").getJSONObject(0);
		assertEquals("N", user.getString("logged_in"));
	}

	@Test
	public void referralLinkMakesTheReferrerAFriend() throws Exception {
		// The referral records the device's ANDROID_ID as the friendship's udid, so a known value
		// is set first.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-42");
		launch(new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("tapnsell").authority("open")
				.appendQueryParameter("$marketing_title", "Hi").appendQueryParameter("UserID", "2").build()));
		JSONObject friendship = backend.table("friendships").getJSONObject(1);
		assertEquals("2", friendship.getString("user_id"));
		assertEquals("device-42", friendship.getString("udid"));
		// the new friendship counts for the referrer at the next launch
		prefs().edit().putString("UserID", "2").putString("appVersion", "1.0").commit();
		launch(null);
		assertEquals("2", prefs().getString("friend_count", ""));
	}

	@Test
	public void marketingLinkWithoutAReferrerStillGoesHome() throws Exception {
		launch(new Intent(Intent.ACTION_VIEW, new Uri.Builder().scheme("tapnsell").authority("open")
				.appendQueryParameter("$marketing_title", "Hi").build()));
		// The friendships table keeps its single row when the link names no referrer.
		assertEquals(1, backend.table("friendships").length());
	}

	@Test
	public void offlineLaunchSaysSoAndStays() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash treat the device as offline; it is built without
		// launch(), which would wait for it to finish.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No internet connection!",
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}
}
