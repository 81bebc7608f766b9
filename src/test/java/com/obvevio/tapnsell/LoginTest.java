/*
 * Drives the sign-in screens under Robolectric against a fake back end that TestBackend.start sets
 * up again before each test. The shared signIn helper types an email and password and clicks the
 * sign-in button. Sign-in runs off the main thread, so each test polls with await until the screen
 * finishes or a dialog appears. It then checks the activity result, the stored preferences or the
 * next started activity. The first test also checks that a later screen reads the user id the
 * sign-in saved.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.androidquery.util.Constants;
import com.obvevio.tapnsell.shop.OrderCompletedActivity;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	/**
	 * Both fields are filled before the click because the button handler reads them at click time.
	 * Any activity whose layout has evEmail, evPassword and btnSignIn can be passed, and both
	 * Login_Dialog_Activity and SignInActivity are used here.
	 */
	private static void signIn(Activity screen, String email, String password) {
		((EditText) screen.findViewById(R.id.evEmail)).setText(email);
		((EditText) screen.findViewById(R.id.evPassword)).setText(password);
		screen.findViewById(R.id.btnSignIn).performClick();
	}

	@Test
	public void signInStoresTheUserAndHandsTheCallersItemBack() throws Exception {
		// The item carries position 3, and that number must come back unchanged in the result
		// intent's "values" so the caller can tell which row the sign-in was for.
		Intent start = new Intent().putExtra("title", " add to favorites")
				.putExtra("values", new ItemDetailsGetterSetter("Lamp", "items/1.png", "", "N", 3, "7"));
		final Login_Dialog_Activity login = Robolectric.buildActivity(Login_Dialog_Activity.class, start).setup().get();
		signIn(login, "ann@example.com", "ann123");
		// Waiting for isFinishing rather than a fixed delay keeps the test from racing the back
		// end call.
		await(() -> login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		ItemDetailsGetterSetter item = shadowOf(login).getResultIntent().getParcelableExtra("values");
		assertEquals(3, item.PosForFav);
		// Preferences are read with an empty default, so a missing key fails the comparison
		// instead of throwing.
		assertEquals("1", prefs().getString("UserID", ""));
		assertEquals("Ann", prefs().getString("reg_fname", ""));
		assertEquals("ann@example.com", prefs().getString("reg_email", ""));
		assertEquals("+15550100101", prefs().getString("reg_phone", ""));

		// J103: the order-completed screen shows the picture of the user who signed in.
		Intent done = new Intent().putExtra("itemid", "3").putExtra("from_id", "2").putExtra("orderid", "7");
		// The screen is built after sign-in, so it reads UserID "1" from preferences. The picture
		// is checked through the URL the image loader stores under Constants.TAG_URL, not through
		// a loaded bitmap.
		OrderCompletedActivity order = Robolectric.buildActivity(OrderCompletedActivity.class, done).setup().get();
		String picture = (String) order.findViewById(R.id.userImageview).getTag(Constants.TAG_URL);
		assertTrue(picture, picture.endsWith("/users/1.png"));
	}

	@Test
	public void aWrongPasswordOrAnEmptyFieldIsRefused() throws Exception {
		final Login_Dialog_Activity login = Robolectric.buildActivity(Login_Dialog_Activity.class).setup().get();
		// An empty email is refused before any request is made, so the dialog message can be read
		// at once without await.
		signIn(login, "", "ann123");
		assertEquals("You must enter: Email", dialogMessage());
		signIn(login, "ann@example.com", "wrong");
		// A wrong password does reach the back end, hence the wait. Afterwards the screen must
		// stay open and UserID must still be unset.
		await(() -> dialogMessage().equals("Invalid email or password."));
		assertFalse(login.isFinishing());
		assertEquals("", prefs().getString("UserID", ""));
	}

	@Test
	public void signingInAgainLeadsAnUnverifiedPhoneToItsCheck() throws Exception {
		final SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn(signIn, "cora@example.com", "cora123");
		// For this account the screen starts VerifyUserRegister for a result rather than
		// finishing. The number extra it passes has no leading plus.
		await(() -> shadowOf(signIn).peekNextStartedActivityForResult() != null);
		Intent verify = shadowOf(signIn).getNextStartedActivityForResult().intent;
		assertEquals(VerifyUserRegister.class.getName(), verify.getComponent().getClassName());
		assertEquals("5550100103", verify.getStringExtra("strMobileNo"));
		assertFalse(verify.hasExtra("typeacc"));

		// A fresh screen signing in Ann simply finishes, with no verification step in between.
		final SignInActivity again = Robolectric.buildActivity(SignInActivity.class).setup().get();
		signIn(again, "ann@example.com", "ann123");
		await(() -> again.isFinishing());
	}
}
