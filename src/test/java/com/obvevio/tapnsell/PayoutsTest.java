/*
 * Exercises the seller payout screens. PaymentInfo loads a user's stored payout address, balances
 * and linked-account flags, then opens the checking-account or debit-card form, each followed by
 * an ID step and the earning history. Address fields move between screens as string extras keyed
 * by ADDRESS. Tests fill forms by id, submit them, then read the back end's bank_accounts and
 * debit_cards tables. The Places shadow answers geocoder lookups near one area so the forms can
 * fill city and state from a position. Earning history is driven by a type spinner and two date
 * pickers.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.layOutAfterFetch;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obvevio.tapnsell.utils.Globals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class PayoutsTest {

	/**
	 * Extra keys for the payout address, in the same order as the values form() puts under them.
	 */
	private static final String[] ADDRESS = { "strafname", "stralname", "straCity", "straState", "strazipcode", "straaddress" };
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
	}

	// PaymentInfo as the to-ship list opens it, once its fetch is done
	private static PaymentInfo paymentInfo(String userId) throws Exception {
		// Signs in with an empty name and opens the screen with screnTyp toship. The wait needs
		// the dialog non-null because polling may begin before the fetch creates it.
		TestBackend.signIn(userId, "");
		final PaymentInfo screen = Robolectric.buildActivity(PaymentInfo.class,
				new Intent().putExtra("screnTyp", "toship")).setup().get();
		await(() -> screen.progressDialog != null && !screen.progressDialog.isShowing());
		return screen;
	}

	private static void select(Activity screen, int spinner, int position) {
		((Spinner) screen.findViewById(spinner)).setSelection(position);
		// Idles the main looper so the spinner's selection listener runs before the next step
		// reads the choice.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent next(Activity from, int spinner, int position, int button) {
		select(from, spinner, position);
		from.findViewById(button).performClick();
		// Returns the started intent, or null when the click only opened a dialog.
		return started(from);
	}

	// The form as PaymentInfo fills it in from Cora's stored account
	private static Intent form(Class<?> screen, String type) {
		// The intent is explicit for the given screen. With a type, it also carries the account
		// type and screnTyp toship, as the checking form receives them; with null it holds only
		// the address.
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), screen);
		String[] values = { "Cora", "Diaz", "Los Angeles", "CA", "90013", "400 Spring St" };
		for (int i = 0; i < ADDRESS.length; i++) {
			intent.putExtra(ADDRESS[i], values[i]);
		}
		return type == null ? intent : intent.putExtra("type", type).putExtra("screnTyp", "toship");
	}

	private static void type(Activity screen, int[] ids, String... values) {
		// ids and values pair by index, so values needs at least as many entries as ids.
		for (int i = 0; i < ids.length; i++) {
			((EditText) screen.findViewById(ids[i])).setText(values[i]);
		}
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// A tap at the right end of the field, where its icon is
	private static void tapIcon(View field) {
		// A press and release share one timestamp at x getRight() - 1, y 5, so the field's touch
		// handler sees a tap on its right-end icon.
		long now = SystemClock.uptimeMillis();
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getRight() - 1, 5, 0));
		field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
	}

	// The success dialog's text, then its OK
	private static String confirm() throws Exception {
		// Waits for a dialog that has the OK image, since other dialogs may show first. It reads
		// textView1, then taps OK.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.imageView_ok) != null);
		Dialog ok = ShadowDialog.getLatestDialog();
		String message = ((TextView) ok.findViewById(R.id.textView1)).getText().toString();
		ok.findViewById(R.id.imageView_ok).performClick();
		return message;
	}

	@Test
	public void paymentInfoLoadsTheStoredPayoutAddressAndBalances() throws Exception {
		PaymentInfo screen = paymentInfo("3");
		// User 3 has both a stored address and a linked account, with debit N.
		assertEquals("Cora Diaz 400 Spring St Los Angeles CA 90013", screen.strafname + " " + screen.stralname + " "
				+ screen.straaddress + " " + screen.straCity + " " + screen.straState + " " + screen.strazipcode);
		assertEquals("40.00 0.00 0.00 35.00 Y N", screen.strEarn + " " + screen.strCurrent + " " + screen.strPending
				+ " " + screen.strwithdraw + " " + screen.straccLinked + " " + screen.straccDebit);
		// Ann has no payout account yet: her name, two sales pending
		screen = paymentInfo("1");
		// The double space comes from user 1's empty stored address.
		assertEquals("Ann Baker  85.00 N", screen.strafname + " " + screen.stralname + " " + screen.straaddress + " "
				+ screen.strPending + " " + screen.straccLinked);
	}

	@Test
	public void paymentInfoOpensTheCheckingAccountFormByType() throws Exception {
		PaymentInfo screen = paymentInfo("3");
		// Position 1 opens a chooser dialog instead of a screen, so nothing starts yet;
		// textBusiness then picks type company.
		assertNull(next(screen, R.id.spinner_one, 1, R.id.continue_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.textBusiness).performClick();
		Intent bank = started(screen);
		assertEquals(AddBankAccount.class.getName(), bank.getComponent().getClassName());
		assertEquals("company toship 400 Spring St", bank.getStringExtra("type") + " " + bank.getStringExtra("screnTyp")
				+ " " + bank.getStringExtra("straaddress"));
	}

	@Test
	public void paymentInfoOpensTheDebitCardForm() throws Exception {
		// Position 2 opens the debit form with every address extra equal to the stored values.
		Intent debit = next(paymentInfo("3"), R.id.spinner_one, 2, R.id.continue_btn);
		assertEquals(AddDebitCard.class.getName(), debit.getComponent().getClassName());
		for (String key : ADDRESS) {
			assertEquals(form(AddDebitCard.class, null).getStringExtra(key), debit.getStringExtra(key));
		}
	}

	@Test
	public void paymentInfoAsksForAChoiceAndASignIn() throws Exception {
		// Position 0 is the prompt and is refused with a dialog. Clearing preferences signs out,
		// so a fresh PaymentInfo asks to sign in.
		next(paymentInfo("3"), R.id.spinner_one, 0, R.id.continue_btn);
		assertEquals("Please select payment method", dialogMessage());
		prefs().edit().clear().commit();
		Robolectric.buildActivity(PaymentInfo.class).setup();
		assertEquals("Please sign in to continue", dialogMessage());
	}

	@Test
	public void checkingAccountFormFillsInTheExtras() {
		AddBankAccount screen = Robolectric.buildActivity(AddBankAccount.class, form(AddBankAccount.class, "company")).setup().get();
		// With type company, the name and SSN fields take business hints and the phone row is
		// shown.
		assertEquals("My Checking Account", text(screen, R.id.tvHeader));
		assertEquals("Cora Diaz 400 Spring St Los Angeles CA", text(screen, R.id.firstName_et) + " "
				+ text(screen, R.id.lastName_et) + " " + text(screen, R.id.address_et) + " " + text(screen, R.id.city_et)
				+ " " + text(screen, R.id.state_et));
		assertEquals("Business Name Website URL Tax ID", ((EditText) screen.findViewById(R.id.firstName_et)).getHint() + " "
				+ ((EditText) screen.findViewById(R.id.lastName_et)).getHint() + " "
				+ ((EditText) screen.findViewById(R.id.edit_ssn)).getHint());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.phonelay).getVisibility());
		screen.findViewById(R.id.ivBack).performClick();
		assertTrue(screen.isFinishing());
	}

	/** The phone's geocoder: it knows downtown Los Angeles. */
	@Implements(Geocoder.class)
	public static class Places {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			List<Address> found = new ArrayList<>();
			// The point 34.0522, -118.2437 is off by 0.0022 and 0.0037, both under 0.05, so one
			// address comes back. Elsewhere the list is empty; max is not used.
			if (Math.abs(latitude - 34.05) < 0.05 && Math.abs(longitude + 118.24) < 0.05) {
				Address place = new Address(Locale.US);
				place.setSubAdminArea("Los Angeles County");
				place.setSubLocality("Downtown");
				place.setLocality("Los Angeles");
				place.setAdminArea("California");
				place.setPostalCode("90013");
				found.add(place);
			}
			return found;
		}
	}

	@Test
	@Config(shadows = Places.class)
	public void payoutFormsFillAnEmptyCityAndStateFromWhereThePhoneIs() {
		// Empty city and state extras make the forms look up the position, and Places answers for
		// this point.
		TestBackend.placeAt(34.0522, -118.2437, true);
		// The registered phone in preferences fills the checking form's phone field.
		prefs().edit().putString(Globals.REG_PHONE, "+15550100103").commit();
		Intent intent = form(AddBankAccount.class, "individual").putExtra("straCity", "").putExtra("straState", "");
		AddBankAccount screen = Robolectric.buildActivity(AddBankAccount.class, intent).setup().get();
		assertEquals("Los Angeles California 90013 +15550100103", text(screen, R.id.city_et) + " " + text(screen, R.id.state_et)
				+ " " + text(screen, R.id.zip_et) + " " + text(screen, R.id.phone_et));
		intent = form(AddDebitCard.class, null).putExtra("straCity", "").putExtra("straState", "");
		AddDebitCard card = Robolectric.buildActivity(AddDebitCard.class, intent).setup().get();
		assertEquals("Los Angeles California", text(card, R.id.city_et) + " " + text(card, R.id.state_et));
	}

	@Test
	public void checkingAccountHelpExplainsTheIdAndTheRoutingNumber() {
		AddBankAccount screen = Robolectric.buildActivity(AddBankAccount.class, form(AddBankAccount.class, "individual")).setup().get();
		// Individual help mentions social security. Tapping the routing field's icon shows its
		// help panel, and a touch elsewhere on the screen hides it.
		screen.findViewById(R.id.helpclick).performClick();
		assertEquals("To receive payments social security is required to verify identity.", dialogMessage());
		tapIcon(screen.findViewById(R.id.bankRoutNo_et));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.routing_num_dialog).getVisibility());
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(screen.findViewById(R.id.routing_num_dialog).getVisibility() != View.VISIBLE);
		screen = Robolectric.buildActivity(AddBankAccount.class, form(AddBankAccount.class, "company")).setup().get();
		// Company help mentions the tax id instead.
		screen.findViewById(R.id.helpclick).performClick();
		assertEquals("To receive payments Tax id is required to verify identity.", dialogMessage());
	}

	@Test
	public void aCheckingAccountIsStoredAndTheIdStepLeadsBackToTheShippingList() throws Exception {
		// PaymentInfo for user 1 stays open so the test can check that the ID step finishes it
		// too.
		PaymentInfo payment = paymentInfo("1");
		AddBankAccount screen = Robolectric.buildActivity(AddBankAccount.class, form(AddBankAccount.class, "individual")).setup().get();
		int[] fields = { R.id.firstName_et, R.id.zip_et, R.id.checkingAccNo_et, R.id.bankRoutNo_et, R.id.edit_ssn };
		// The first attempt leaves the first name empty and is refused before any request is sent.
		type(screen, fields, "", "90013", "000123456789", "110000000", "4321");
		screen.findViewById(R.id.update_btn).performClick();
		assertEquals("You must enter: First name", dialogMessage());
		// An 8-digit routing number is refused; the test waits because the message is not shown at
		// once.
		type(screen, fields, "Ann", "90013", "000123456789", "11000000", "4321");
		screen.findViewById(R.id.update_btn).performClick();
		await(() -> "Routing number must have 9 digits.".equals(dialogMessage()));
		type(screen, fields, "Ann", "90013", "000123456789", "110000000", "4321");
		screen.findViewById(R.id.update_btn).performClick();
		// Success shows the OK dialog, finishes the form, and starts the ID step with screnTyp
		// toship.
		assertEquals("Your bank account info was added successfully", confirm());
		assertTrue(screen.isFinishing());
		Intent scan = started(screen);
		assertEquals("toship", scan.getStringExtra("screnTyp"));
		// The new account is the table's second entry. account_last4 keeps the last four digits,
		// 6789 of 000123456789.
		JSONObject stored = backend.table("bank_accounts").getJSONObject(1);
		assertEquals("1 Ann 6789 90013", stored.getString("user_id") + " " + stored.getString("first_name") + " "
				+ stored.getString("account_last4") + " " + stored.getString("postal_code"));
		ScanDrivLicence id = Robolectric.buildActivity(ScanDrivLicence.class, scan).setup().get();
		// Continue on the ID step finishes both it and PaymentInfo. Reopening the screen then
		// shows the account linked.
		id.findViewById(R.id.continue_btn).performClick();
		assertTrue(id.isFinishing() && payment.isFinishing());
		assertEquals("Y", paymentInfo("1").straccLinked);
	}

	@Test
	public void debitCardFormOpensTheScannerAndTakesTheCard() {
		AddDebitCard screen = Robolectric.buildActivity(AddDebitCard.class, form(AddDebitCard.class, null)).setup().get();
		// The form opens with the first name from the extras and the zip 90013 in pin_et.
		assertEquals("My Debit Card Cora 90013", text(screen, R.id.tvHeader) + " " + text(screen, R.id.firstName_et)
				+ " " + text(screen, R.id.pin_et));
		// The card form starts the card scanner as soon as it opens.
		Intent scanner = started(screen);
		assertEquals(CardIOActivity.class.getName(), scanner.getComponent().getClassName());
		// The scanned number is filled without spaces and month 3 is shown padded as "03".
		scanner.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4000 0566 5566 5556", 3, 2031, "123"));
		Activity scan = Robolectric.buildActivity(CardIOActivity.class, scanner).setup().get();
		shadowOf(screen).receiveResult(scanner, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
		assertEquals("4000056655665556 03 2031 123", text(screen, R.id.cardNo_et) + " " + text(screen, R.id.expirymonth_et)
				+ " " + text(screen, R.id.expiryyear_et) + " " + text(screen, R.id.cVV2_et));
		screen.findViewById(R.id.ivBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void debitCardHelpExplainsTheSsnAndTheCvv() {
		AddDebitCard screen = Robolectric.buildActivity(AddDebitCard.class, form(AddDebitCard.class, null)).setup().get();
		screen.findViewById(R.id.helpclick).performClick();
		assertEquals("To receive payments social security is required to verify identity.", dialogMessage());
		tapIcon(screen.findViewById(R.id.cVV2_et));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.debit_dialog).getVisibility());
	}

	@Test
	public void aDebitCardIsStoredAndTheIdStepAnswersTheForm() throws Exception {
		TestBackend.signIn("1", "Ann");
		AddDebitCard screen = Robolectric.buildActivity(AddDebitCard.class, form(AddDebitCard.class, null)).setup().get();
		shadowOf(screen).getNextStartedActivityForResult(); // the scanner
		int[] fields = { R.id.cardNo_et, R.id.expirymonth_et, R.id.expiryyear_et, R.id.cVV2_et, R.id.edit_ssn };
		type(screen, fields, "4000056655665557", "03", "2031", "123", "1234");
		screen.findViewById(R.id.update_btn).performClick();
		// A number that differs only in its last digit is refused with the card-number message, so
		// the test waits for it.
		await(() -> "Your card number is incorrect.".equals(dialogMessage()));
		type(screen, fields, "4000056655665556", "03", "2031", "123", "1234");
		screen.findViewById(R.id.update_btn).performClick();
		assertEquals("Your debit card info was added successfully", confirm());
		// After success, the ID step starts for a result. Its continue result, handed back by
		// hand, makes the card form finish with RESULT_OK.
		Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ScanDrivLicence.class.getName(), scan.getComponent().getClassName());
		ScanDrivLicence id = Robolectric.buildActivity(ScanDrivLicence.class, scan).setup().get();
		id.findViewById(R.id.continue_btn).performClick();
		shadowOf(screen).receiveResult(scan, shadowOf(id).getResultCode(), null);
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		JSONObject card = backend.table("debit_cards").getJSONObject(0);
		// The card is stored for user 1 with its last four digits and expiry, and the street
		// address comes from the extras.
		assertEquals("1 5556 03 2031 400 Spring St", card.getString("user_id") + " " + card.getString("card_last4") + " "
				+ card.getString("exp_month") + " " + card.getString("exp_year") + " " + card.getString("address"));
		PaymentInfo payment = paymentInfo("1");
		// PaymentInfo now reports debit Y and the address from the stored card.
		assertEquals("Y 400 Spring St", payment.straccDebit + " " + payment.straaddress);
	}

	// Picks a date in the picker the label opens
	private static void pick(EarningHistory screen, int label, int year, int month, int day) {
		screen.findViewById(label).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based as in DatePicker, so 11 is the twelfth month.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static String rows(EarningHistory screen, String balance) throws Exception {
		// A balance label with the expected total marks the fetch done. populateItems then creates
		// the row children, and each row's text is followed by "|", so no rows give "".
		await(() -> balance.equals(text(screen, R.id.balance_txt)));
		ListView list = (ListView) screen.findViewById(R.id.trasaction_lstVw);
		shadowOf(list).populateItems();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.append(((TextView) list.getChildAt(i).findViewById(R.id.transaction_lst_txt)).getText()).append("|");
		}
		return rows.toString();
	}

	@Test
	public void earningHistoryListsTheItemsSoldInTheRange() throws Exception {
		TestBackend.signIn("1", "Ann");
		EarningHistory screen = Robolectric.buildActivity(EarningHistory.class).setup().get();
		assertEquals("Transaction History", text(screen, R.id.tvHeader));
		// Type 3 over the whole month lists both sales, and the balance is their sum: 25 + 60 =
		// 85.
		select(screen, R.id.spinner1, 3);
		pick(screen, R.id.from_txt, 2026, 11, 1);
		pick(screen, R.id.to_txt, 2026, 11, 31);
		assertEquals("$25.00 for item sold: Toaster|$60.00 for item sold: Headphones|", rows(screen, "$85.00"));
		// The label shows the month one-based and unpadded, in month-day-year order.
		assertEquals("12-1-2026", text(screen, R.id.from_txt));
	}

	@Test
	public void earningHistoryShowsEachTypeWithinTheDates() throws Exception {
		TestBackend.signIn("3", "Cora");
		EarningHistory screen = Robolectric.buildActivity(EarningHistory.class).setup().get();
		select(screen, R.id.spinner1, 1);
		pick(screen, R.id.from_txt, 2026, 11, 1);
		pick(screen, R.id.to_txt, 2026, 11, 5);
		// With the range ending on day 5 nothing falls in range, so the list is empty with a
		// toast. Moving the end to day 6 brings in one sale.
		assertEquals("", rows(screen, "$0.00"));
		assertEquals("No data found", ShadowToast.getTextOfLatestToast());
		pick(screen, R.id.to_txt, 2026, 11, 6);
		assertEquals("$35.00 for item sold: Road helmet|", rows(screen, "$35.00"));
		select(screen, R.id.spinner1, 2);
		// Type 2 lists refunds over the same range.
		assertEquals("$5.00 for item refund: Road helmet|", rows(screen, "$5.00"));
		// a date set straight from the picker, as its button does once the main thread gets to it
		screen.findViewById(R.id.to_txt).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, 11, 4);
		// Calls the picker's own onClick for the positive button instead of tapping the button.
		// With day 4 as the end, the range again holds nothing.
		layOutAfterFetch((ListView) screen.findViewById(R.id.trasaction_lstVw), () -> picker.onClick(picker, DialogInterface.BUTTON_POSITIVE));
		assertEquals("", rows(screen, "$0.00"));
		select(screen, R.id.spinner1, 0);
		// Type 0 lists no rows, and the balance reads zero.
		assertEquals("", rows(screen, "$0.00"));
	}
}
