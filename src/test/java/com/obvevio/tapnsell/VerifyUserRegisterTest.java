package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class VerifyUserRegisterTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn("3", "Cora");
	}

	private static VerifyUserRegister verify(String phone) {
		return Robolectric.buildActivity(VerifyUserRegister.class, new Intent().putExtra("strMobileNo", phone))
				.setup().get();
	}

	private void assertVerified(final VerifyUserRegister screen) throws Exception {
		await(() -> screen.isFinishing());
		assertEquals("Successfully verified", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("Y", backend.table("users").getJSONObject(2).getString("is_verified"));
	}

	@Test
	public void startKeepsThePhoneAndBackCancels() {
		VerifyUserRegister screen = verify("+15550100103");
		assertEquals("+15550100103", prefs().getString("reg_phone", ""));
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aVerifiedCodeMarksTheAccountVerified() throws Exception {
		assertVerified(verify("+15550100103"));
	}

	@Test
	public void anAccountTheServerDoesNotMarkIsNotReportedVerified() throws Exception {
		TestBackend.signIn("9", "Zed");
		VerifyUserRegister screen = verify("+15550100109");
		await(() -> screen.isFinishing());
		assertEquals("Verification failed, please try again", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
	}

	@Test
	public void aFailedCheckAsksForTheNumberWithItsCountryCode() throws Exception {
		VerifyUserRegister screen = verify("5550100103");
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.evCity) != null);
		Dialog phone = ShadowDialog.getLatestDialog();
		EditText code = (EditText) phone.findViewById(R.id.evAddress);
		assertEquals("+1", code.getText().toString());
		code.performClick();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
		shadowOf(countries).populateItems();
		assertEquals("United States (+1)", countries.getAdapter().getItem(0));
		int last = countries.getAdapter().getCount() - 1;
		assertEquals("United Kingdom (+44)", countries.getAdapter().getItem(last));
		shadowOf(countries).performItemClick(last);
		assertEquals("+44", code.getText().toString());
		((EditText) phone.findViewById(R.id.evCity)).setText("7700900123");
		phone.findViewById(R.id.ivComplete).performClick();
		assertVerified(screen);
	}

	@Test
	public void aShortNumberIsRefusedAndCanBeCorrected() throws Exception {
		VerifyUserRegister screen = verify("5550100103");
		await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.evCity) != null);
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.evCity)).setText("55501");
		phone.findViewById(R.id.ivComplete).performClick();
		assertEquals("Mobile number must be 10 digit", dialogMessage());
		assertTrue(phone.isShowing());
		((EditText) phone.findViewById(R.id.evCity)).setText("5550100103");
		phone.findViewById(R.id.ivComplete).performClick();
		assertVerified(screen);
	}
}
