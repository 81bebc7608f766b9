/*
 * Drives the app's checkout screens under Robolectric against a local back-end replacement, which
 * is started in setUp before each test. The tests read and edit its JSON tables directly, both to
 * set up cases and to check what the app stored. The helpers build BuyItemFragmentActivity as it
 * is after a reservation, find the fragment shown in its container once the main looper has run,
 * and step through confirm, billing and shipping. Other tests build SelectShipping,
 * AddBillingShippingAddress, SavedCards and RequestItem on their own and pass results between them
 * with receiveResult. Asynchronous work is awaited by polling a condition, and whether a payment
 * succeeds is steered through Stripe.tokenSupplier.
 */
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
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.shop.*;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.stripe.android.Stripe;
import com.stripe.android.model.Token;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

	/**
	 * Paired with ADDRESS_IDS index by index (first name, last name, street, apartment, city,
	 * state, zip); fill relies on this order.
	 */
	private static final String[] ADDRESS = { "Cora", "Diaz", "9 Elm St", "Unit 2", "Austin", "TX", "78701" };
	private static final int[] ADDRESS_IDS = { R.id.evFName, R.id.evLName, R.id.evAddress, R.id.evAPT, R.id.evCity,
			R.id.evState, R.id.evZip };
	private Backend backend;
	/**
	 * Set by checkout; shown, v and text read it, so they work only after checkout has run.
	 */
	private BuyItemFragmentActivity host;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
	}

	@After
	public void unpaid() {
		// Stripe.tokenSupplier is static, so a supplier left set by one test would reach the next,
		// where tests such as aPaidCheckoutStoresTheOrder first expect a payment to fail with none
		// set.
		Stripe.tokenSupplier = null;
	}

	/** Checkout as UserActiveSold opens it after reserving the item: the item in the prefs, its ids as extras. */
	private BuyItemFragmentActivity checkout(String user, String item) throws Exception {
		// The item must be in the back-end's items table: row returns null otherwise, and the
		// getString calls below throw NullPointerException.
		JSONObject row = row("items", "itemid", item);
		TestBackend.signIn(user, "");
		// commit writes synchronously, so the prefs are in place before the activity is set up and
		// reads them.
		prefs().edit().putString(Globals.REG_EMAIL, user + "@example.com").putString(Globals.ITEMID, item)
				.putString(Globals.ITEMNAME, row.getString("name")).putString(Globals.ITEMPRICE, row.getString("price"))
				.putString(Globals.ITEMIMAGE, WebServices.localImageUrl + "items/" + item + ".png").commit();
		// from_id is the item's owner taken from its row; the other extras are fixed values.
		Intent intent = new Intent().putExtra("itemid", item).putExtra("from_id", row.getString("userid"))
				.putExtra("Distance", "1 m").putExtra("position", "0").putExtra("firsttime_login", "")
				.putExtra("ProductDetail_back", "ListingActivity").putExtra("shop_back", "Tapboard");
		return host = Robolectric.buildActivity(BuyItemFragmentActivity.class, intent).setup().get();
	}

	private Fragment shown() {
		// Idling first runs pending fragment transactions, so a step replaced by a click is found
		// rather than the one before it.
		shadowOf(Looper.getMainLooper()).idle();
		return host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private View v(int id) {
		// Searches only the shown fragment's views, not dialogs or the host's other views.
		return shown().getView().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * Fills only as many fields as values are given, from the start of ADDRESS_IDS: three values
	 * set first name, last name and street and leave the rest untouched, and more than seven
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static void fill(View root, String... values) {
		for (int i = 0; i < values.length; i++) {
			((TextView) root.findViewById(ADDRESS_IDS[i])).setText(values[i]);
		}
	}

	/** Confirm on CheckOutFragment, then the billing address. */
	private void billing() throws Exception {
		v(R.id.rlConfirmBtn).performClick();
		fill(shown().getView(), ADDRESS);
		// The billing fragment is kept so that the wait below ends once a different fragment
		// instance has replaced it, which can take a server round trip.
		final Fragment billing = shown();
		v(R.id.ivNext).performClick();
		await(() -> shown() != billing);
	}

	/** Ann's checkout of item 3 up to her saved shipping addresses, once they are listed. */
	private ListView shippingList() throws Exception {
		checkout("1", "3");
		billing();
		awaitShown(SelectShippingAddressFragment.class);
		ListView list = (ListView) v(R.id.ShipAddlistview);
		// The adapter is set only once the saved addresses have arrived, so the list is returned
		// after that.
		await(() -> list.getAdapter() != null);
		return list;
	}

	private void awaitShown(final Class<?> screen) throws Exception {
		// Each poll calls shown(), which idles the main looper, so fragment changes are applied
		// between checks.
		await(() -> screen.isInstance(shown()));
	}

	/** One press of the back key on the shown step: its press and its release. */
	private void backKey() {
		// Activity's default back handling acts on the release of a tracked press, so both the
		// press and the release are sent.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Linear scan returning the first row whose key matches, or null when none does; tests call
	 * put on the returned object to change the back-end's data before the app asks for it.
	 */
	private JSONObject row(String table, String key, String value) throws Exception {
		for (int i = 0; i < backend.table(table).length(); i++) {
			if (backend.table(table).getJSONObject(i).getString(key).equals(value)) {
				return backend.table(table).getJSONObject(i);
			}
		}
		return null;
	}

	private static View row(ListView list, int position) {
		// Builds a new row view from the adapter (no view to reuse) rather than the one on screen;
		// clicks on it reach whatever listeners the adapter attached.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void checkoutShowsThePriceFeeInsuranceAndTotal() throws Exception {
		// Item 1 at 180: the fee 16.20 is 9% of 180, insurance is 1.99, and 180 + 16.20 + 1.99
		// gives the total of 198.19.
		checkout("2", "1");
		assertEquals("Checkout", text(R.id.tvHeader));
		assertEquals("Mountain bike", text(R.id.tvName));
		assertEquals("$180.00", text(R.id.tvPurchasePrice));
		assertEquals("$16.20", text(R.id.tvTransaction));
		assertEquals("$1.99", text(R.id.tvShippingInsprice));
		assertEquals("198.19", text(R.id.tvTotal));
		assertEquals("true", prefs().getString("CHECKBOXSELECTED", ""));
		assertEquals("1.99", prefs().getString("SHIPPINGINSURANCE", ""));
	}

	@Test
	public void aPriceBetweenTiersOrNoneStillShowsTheCheckout() throws Exception {
		// A price of 199.50 still gets the 1.99 insurance; an empty price shows an unformatted 0.0
		// while the total reads 0.00.
		row("items", "itemid", "1").put("price", "199.50");
		checkout("2", "1");
		assertEquals("$1.99", text(R.id.tvShippingInsprice));
		assertEquals("1.99", prefs().getString("SHIPPINGINSURANCE", ""));
		row("items", "itemid", "1").put("price", "");
		checkout("2", "1");
		assertEquals("0.0", text(R.id.tvPurchasePrice));
		assertEquals("0.00", text(R.id.tvTotal));
	}

	@Test
	public void insuranceTurnsOffAndOn() throws Exception {
		// Item 4 with its fee of 1.08: unticking leaves 13.08 (price and fee only), and ticking
		// again adds 0.99 of insurance for 14.07.
		checkout("1", "4");
		assertEquals("$1.08", text(R.id.tvTransaction));
		v(R.id.checkboxImage).performClick();
		assertEquals("13.08", text(R.id.tvTotal));
		assertEquals("false", prefs().getString("CHECKBOXSELECTED", ""));
		// The default "-" tells a stored empty string apart from a missing key.
		assertEquals("", prefs().getString("SHIPPINGINSURANCE", "-"));
		v(R.id.checkboxImage).performClick();
		assertEquals("14.07", text(R.id.tvTotal));
		assertEquals("0.99", prefs().getString("SHIPPINGINSURANCE", ""));
	}

	@Test
	public void insuranceInfoClosesOnYes() throws Exception {
		checkout("2", "1");
		v(R.id.checkbox_linear).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		info.findViewById(R.id.ivYes).performClick();
		assertTrue(!info.isShowing());
	}

	@Test
	public void confirmOpensTheBillingStep() throws Exception {
		checkout("2", "1");
		v(R.id.rlConfirmBtn).performClick();
		assertTrue(shown() instanceof BillingAddressFragment);
		// A plain checkout passes an empty offer price and typecoming "offer" to the billing step.
		assertEquals("", shown().getArguments().getString("offer_price"));
		assertEquals("offer", shown().getArguments().getString("typecoming"));
	}

	@Test
	public void backLeavesCheckout() throws Exception {
		checkout("2", "1");
		v(R.id.ivBack).performClick();
		assertTrue(host.isFinishing());
	}

	@Test
	public void theReservationCountsDown() throws Exception {
		checkout("2", "1");
		// The four digit views are joined into mm:ss; the pattern accepts 10:00 or up to ten
		// seconds already gone.
		String left = text(R.id.tvMinute) + text(R.id.tvMinute1) + ":" + text(R.id.tvSecond1) + text(R.id.tvSecond2);
		assertTrue(left, left.matches("10:00|09:5\\d"));
	}

	@Test
	public void aNewBuyerEntersTheShippingAddressSameAsBilling() throws Exception {
		// User 3's billing step leads to the shipping form rather than a list of saved addresses.
		checkout("3", "1");
		billing();
		assertTrue(shown() instanceof ShippingAddressFragment);
		assertEquals("Enter Shipping Address", text(R.id.tvHeader));
		assertEquals("3@example.com", text(R.id.evEmail));
		// The country preset is entry 237 of Globals.mcountry.
		assertEquals(Globals.mcountry.get(237), text(R.id.tvspinnerCountry));
		// rlSame toggles: the first click copies the billing address, the second clears the fields
		// again.
		v(R.id.rlSame).performClick();
		assertEquals("9 Elm St", text(R.id.evAddress));
		assertEquals("Austin", text(R.id.evCity));
		assertEquals(View.VISIBLE, v(R.id.ivSameIcon).getVisibility());
		v(R.id.rlSame).performClick();
		assertEquals("", text(R.id.evAddress));
	}

	@Test
	public void theShippingCountryIsPickedFromTheList() throws Exception {
		checkout("3", "1");
		billing();
		// Toggled on and off, which leaves the country empty, so validation refuses it until one
		// is picked.
		v(R.id.rlSame).performClick();
		v(R.id.rlSame).performClick();
		fill(shown().getView(), ADDRESS);
		((TextView) v(R.id.evMobile)).setText("5550100103");
		((TextView) v(R.id.evEmail)).setText("cora@example.com");
		v(R.id.ivNext).performClick();
		assertEquals("Country cannot be empty!", dialogMessage());
		v(R.id.llSpinnerCountry).performClick();
		ListView countries = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
		// Picks entry 1 of the dialog's list, which is then stored as SHIPPINGCOUNTRY.
		countries.performItemClick(null, 1, 0);
		v(R.id.ivNext).performClick();
		awaitShown(FinalCheckoutFragment.class);
		assertEquals(Globals.mcountry.get(1), prefs().getString(Globals.SHIPPINGCOUNTRY, ""));
	}

	@Test
	public void theShippingAddressIsSavedAndLeadsToTheLastStep() throws Exception {
		checkout("3", "1");
		billing();
		// First name left empty to get the validation message; an empty apartment is accepted.
		fill(shown().getView(), "", "Diaz", "9 Elm St", "", "Austin", "TX", "78701");
		v(R.id.ivNext).performClick();
		assertEquals("First Name cannot be empty!", dialogMessage());
		((TextView) v(R.id.evFName)).setText("Cora");
		((TextView) v(R.id.evMobile)).setText("5550100103");
		v(R.id.ivNext).performClick();
		awaitShown(FinalCheckoutFragment.class);
		assertEquals("9 Elm St", prefs().getString(Globals.SHIPPINGADDRESS, ""));
		assertEquals("true", prefs().getString(Globals.STATUS_NEWEMAIL, ""));
		// The newly saved address is the last row of the addresses table.
		JSONObject saved = backend.table("addresses").getJSONObject(backend.table("addresses").length() - 1);
		assertEquals("S", saved.getString("type"));
		assertEquals("5550100103", saved.getString("mobile_no"));
	}

	@Test
	public void backFromShippingReturnsToBilling() throws Exception {
		checkout("3", "1");
		billing();
		v(R.id.ivBack).performClick();
		assertTrue(shown() instanceof BillingAddressFragment);
	}

	@Test
	public void theBackKeyReturnsToBillingOnce() throws Exception {
		checkout("3", "1");
		billing();
		// One key press moves back a single step, not out of checkout.
		backKey();
		assertTrue(shown() instanceof BillingAddressFragment);
	}

	@Test
	public void savedShippingAddressesAreListed() throws Exception {
		ListView list = shippingList();
		assertEquals("Select Shipping Address", text(R.id.tvHeader));
		// Row 0 is the saved address and row 1 shows newAccImg; the tests below use row 1 to add
		// an address. The billing address saved by billing() is selected as id 5.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("12 Main St", ((TextView) row(list, 0).findViewById(R.id.tvAddress)).getText().toString());
		assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.newAccImg).getVisibility());
		assertEquals("5", prefs().getString("b_id_selected", ""));
	}

	@Test
	public void aSavedShippingAddressIsChosen() throws Exception {
		ListView list = shippingList();
		row(list, 0).findViewById(R.id.ivSelect).performClick();
		v(R.id.ivNext).performClick();
		awaitShown(FinalCheckoutFragment.class);
		// Ticking row 0 chooses saved address 2, whose city is stored in the prefs for the last
		// step.
		assertEquals("2", prefs().getString("s_id_selected", ""));
		assertEquals("San Francisco", prefs().getString(Globals.SHIPPINGCITY, ""));
		assertEquals("offer", shown().getArguments().getString("typecoming"));
	}

	@Test
	public void theTickedAddressStaysChosenWhenTheAddDialogIsClosed() throws Exception {
		ListView list = shippingList();
		row(list, 1).findViewById(R.id.ivSelect).performClick();
		// Closing the add dialog with its back button keeps the address already selected, id 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.ivBack).performClick();
		v(R.id.ivNext).performClick();
		awaitShown(FinalCheckoutFragment.class);
		assertEquals("2", prefs().getString("s_id_selected", ""));
	}

	@Test
	public void aNewShippingAddressIsAddedSameAsBilling() throws Exception {
		ListView list = shippingList();
		row(list, 1).findViewById(R.id.top_relative).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		assertEquals("Add Shipping Address", ((TextView) add.findViewById(R.id.tvHeader)).getText().toString());
		TextView address = (TextView) add.findViewById(R.id.evAddress);
		// "same as billing" once the billing address has come (toggled off again until then)
		await(() -> {
			add.findViewById(R.id.rlSame).performClick();
			boolean same = address.getText().toString().equals("9 Elm St");
			if (!same) {
				add.findViewById(R.id.rlSame).performClick();
			}
			return same;
		});
		((TextView) add.findViewById(R.id.evMobile)).setText("5550100101");
		((TextView) add.findViewById(R.id.evEmail)).setText("ann@example.com");
		add.findViewById(R.id.ivNext).performClick();
		awaitShown(FinalCheckoutFragment.class);
		// The new shipping address gets id 6, and its row, at index 5, points back to billing
		// address 5.
		assertEquals("6", prefs().getString("s_id_selected", ""));
		assertEquals("5", backend.table("addresses").getJSONObject(5).getString("opposite_address_id"));
	}

	@Test
	public void backFromTheShippingListReleasesTheItem() throws Exception {
		checkout("1", "3");
		// Marked reserved by user 1 directly in the back-end after checkout opened, so the release
		// on back can be seen.
		row("items", "itemid", "3").put("reserved_by_id", "1");
		billing();
		awaitShown(SelectShippingAddressFragment.class);
		v(R.id.ivBack).performClick();
		awaitShown(BillingAddressFragment.class);
		assertEquals("", row("items", "itemid", "3").getString("reserved_by_id"));
	}

	@Test
	public void theBackKeyLeavesTheShippingListOnce() throws Exception {
		ListView list = shippingList();
		backKey();
		await(() -> !(shown() instanceof SelectShippingAddressFragment));
		// Waits until AsyncTask's pool is idle, so any late task that could change the shown step
		// has run before the assertion that back moved only one step.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
		assertTrue(shown() instanceof BillingAddressFragment);
	}

	/** The last step: the card from SavedCards, then Stripe; unpaid it says so, paid the order is stored. */
	@Test
	public void aPaidCheckoutStoresTheOrder() throws Exception {
		// Runs the whole flow up to the last step with saved address 2 chosen.
		aSavedShippingAddressIsChosen();
		v(R.id.llCard).performClick();
		IntentForResult cards = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(SavedCards.class.getName(), cards.intent.getComponent().getClassName());
		// Stands in for SavedCards returning card_1.
		shadowOf(host).receiveResult(cards.intent, Activity.RESULT_OK,
				new Intent().putExtra("cardId", "card_1").putExtra("cardNum", "4242"));
		assertEquals("************4242", text(R.id.tvCard));
		// Counted before the unpaid attempt, to show that a failed payment adds no order.
		int orders = backend.table("orders").length();
		v(R.id.rlPayBtn).performClick();
		await(() -> dialogMessage().startsWith("The payment was not made"));
		assertEquals(orders, backend.table("orders").length());
		Stripe.tokenSupplier = card -> new Token("tok_visa");
		v(R.id.rlPayBtn).performClick();
		await(() -> host.isFinishing());
		Intent done = TestBackend.started(host);
		assertEquals(OrderCompletedActivity.class.getName(), done.getComponent().getClassName());
		JSONObject order = row("orders", "order_id", done.getStringExtra("orderid"));
		assertEquals("2", done.getStringExtra("from_id"));
		assertEquals("1", order.getString("buyer_id"));
		// The stored price is item 3's 240, without the fee or insurance.
		assertEquals("240", order.getString("price"));
		assertEquals("Ann,Baker%,12 Main St,Apt 4%,San Francisco,CA,94103", order.getString("shipping_address"));
		assertEquals("Y", row("items", "itemid", "3").getString("sold"));
		// Once sold, a new reservation of the item is refused.
		assertEquals("This item is already sold.", new WebServices().ReserveFunction("3", "3", "Y").getString("message"));
	}

	private SelectShipping selectShipping(String user) {
		TestBackend.signIn(user, "");
		// Opened for item 3, as RequestItem does.
		return Robolectric.buildActivity(SelectShipping.class, new Intent().putExtra("itemid", "3")).setup().get();
	}

	@Test
	public void selectShippingListsTheSavedAddresses() throws Exception {
		SelectShipping screen = selectShipping("1");
		ListView list = (ListView) screen.findViewById(R.id.ShipAddlistview);
		await(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.ivNext).getVisibility());
		screen.findViewById(R.id.ivBack).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aSavedAddressIsConfirmedAndReturned() throws Exception {
		SelectShipping screen = selectShipping("1");
		ListView list = (ListView) screen.findViewById(R.id.ShipAddlistview);
		await(() -> list.getAdapter() != null);
		row(list, 0).findViewById(R.id.top_relative).performClick();
		IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
		// Tapping a saved address asks for a result with request code 115; adding one uses 117.
		assertEquals(115, edit.requestCode);
		// the confirming screen, opened with what SelectShipping sent (J100)
		AddBillingShippingAddress confirm = Robolectric.buildActivity(AddBillingShippingAddress.class, edit.intent).setup().get();
		assertEquals("Shipping address", ((TextView) confirm.findViewById(R.id.addtext)).getText().toString());
		assertEquals("12 Main St", ((TextView) confirm.findViewById(R.id.evAddress)).getText().toString());
		confirm.findViewById(R.id.ivNext).performClick();
		await(() -> confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
		// Hands the confirming screen's result back, which SelectShipping passes on as its own
		// result.
		shadowOf(screen).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(confirm).getResultIntent());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("2", result.getStringExtra("addressId"));
		assertEquals("1", result.getStringExtra("addressIdBill"));
		assertEquals("Apt 4", ((BillingModal) result.getSerializableExtra("addressModel")).getAppartment());
	}

	@Test
	public void anEditedSavedAddressIsSaved() throws Exception {
		SelectShipping screen = selectShipping("1");
		ListView list = (ListView) screen.findViewById(R.id.ShipAddlistview);
		await(() -> list.getAdapter() != null);
		row(list, 0).findViewById(R.id.top_relative).performClick();
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		AddBillingShippingAddress confirm = Robolectric.buildActivity(AddBillingShippingAddress.class, edit).setup().get();
		((TextView) confirm.findViewById(R.id.evAddress)).setText("14 Main St");
		confirm.findViewById(R.id.ivNext).performClick();
		await(() -> confirm.isFinishing());
		// The edit is saved as a new last row for user 1.
		JSONObject saved = backend.table("addresses").getJSONObject(backend.table("addresses").length() - 1);
		assertEquals("14 Main St", saved.getString("address"));
		assertEquals("1", saved.getString("user_id"));
	}

	private AddBillingShippingAddress newAddress(SelectShipping screen, int row) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.ShipAddlistview);
		await(() -> list.getAdapter() != null);
		// ivSelect on the given row opens the add screen; user 3 has no saved addresses, so row 0
		// is used.
		row(list, row).findViewById(R.id.ivSelect).performClick();
		IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(117, add.requestCode);
		return Robolectric.buildActivity(AddBillingShippingAddress.class, add.intent).setup().get();
	}

	@Test
	public void aNewBillingAndShippingAddressIsSavedAndReturned() throws Exception {
		SelectShipping screen = selectShipping("3");
		AddBillingShippingAddress add = newAddress(screen, 0);
		// Zip left empty to get its validation message.
		fill(add.findViewById(android.R.id.content), "Cora", "Diaz", "9 Elm St", "", "Austin", "TX", "");
		add.findViewById(R.id.ivNext).performClick();
		assertEquals("zipcode cannot be empty!", dialogMessage());
		((TextView) add.findViewById(R.id.evZip)).setText("78701");
		// The second confirm keeps the same screen open and switches it to the shipping address.
		add.findViewById(R.id.ivNext).performClick();
		assertEquals("Shipping address", ((TextView) add.findViewById(R.id.addtext)).getText().toString());
		// Only name and street are set; the other fields keep what the screen put there.
		fill(add.findViewById(android.R.id.content), "Cora", "Diaz", "4 Oak Rd");
		((TextView) add.findViewById(R.id.evMobile)).setText("5550100103");
		((TextView) add.findViewById(R.id.evEmail)).setText("cora@example.com");
		add.findViewById(R.id.ivNext).performClick();
		await(() -> add.isFinishing());
		Intent data = shadowOf(add).getResultIntent();
		assertEquals("9 Elm St", data.getStringExtra("strBillingADD"));
		assertEquals("4 Oak Rd", data.getStringExtra("strShippingADD"));
		JSONObject shipping = row("addresses", "address_id", data.getStringExtra("shippingAddId"));
		// The saved shipping row is linked to the billing address saved with it.
		assertEquals(data.getStringExtra("strBillingAddId"), shipping.getString("opposite_address_id"));
		assertEquals("3", shipping.getString("user_id"));
	}

	@Test
	public void theBillingTabShowsTheBillingAddressAgain() throws Exception {
		AddBillingShippingAddress add = newAddress(selectShipping("3"), 0);
		fill(add.findViewById(android.R.id.content), ADDRESS);
		add.findViewById(R.id.ivNext).performClick();
		fill(add.findViewById(android.R.id.content), "Cora", "Diaz", "4 Oak Rd");
		add.findViewById(R.id.billadd).performClick();
		assertEquals("9 Elm St", ((TextView) add.findViewById(R.id.evAddress)).getText().toString());
	}

	@Test
	public void aNewAddressIsPassedOnToTheBuyRequest() throws Exception {
		SelectShipping screen = selectShipping("1");
		ListView list = (ListView) screen.findViewById(R.id.ShipAddlistview);
		await(() -> list.getAdapter() != null);
		row(list, 1).findViewById(R.id.ivSelect).performClick();
		IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("true", add.intent.getStringExtra("editFill"));
		assertEquals("3", add.intent.getStringExtra("itemid"));
		// The added address is passed on as the result, with editFill reset to empty.
		shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK,
				new Intent().putExtra("strShippingADD", "4 Oak Rd").putExtra("shippingAddId", "7"));
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("", result.getStringExtra("editFill"));
		assertEquals("4 Oak Rd", result.getStringExtra("strShippingADD"));
		assertEquals("7", result.getStringExtra("shippingAddId"));
	}

	private SavedCards savedCards(String user) throws Exception {
		TestBackend.signIn(user, "");
		SavedCards screen = Robolectric.buildActivity(SavedCards.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.savedcardlist);
		// Waits for the latest dialog, shown while the cards load, to close; getLatestDialog
		// returns null if no dialog was shown.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		return screen;
	}

	@Test
	public void savedCardsAreListed() throws Exception {
		ListView list = (ListView) savedCards("1").findViewById(R.id.savedcardlist);
		View card = row(list, 0);
		assertEquals("Visa", ((TextView) card.findViewById(R.id.nam2)).getText().toString());
		assertEquals("************4242", ((TextView) card.findViewById(R.id.num2)).getText().toString());
		assertEquals("08/29", ((TextView) card.findViewById(R.id.exp2)).getText().toString());
	}

	@Test
	public void aSavedCardIsChosen() throws Exception {
		SavedCards screen = savedCards("1");
		ListView list = (ListView) screen.findViewById(R.id.savedcardlist);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("card_1", shadowOf(screen).getResultIntent().getStringExtra("cardId"));
		assertEquals("4242", shadowOf(screen).getResultIntent().getStringExtra("cardNum"));
	}

	/** Plus, then card.io's scan, whose card fills the card dialog. */
	private static Dialog scan(SavedCards screen, String cvv) {
		// Plus starts card.io's scan; the faked result carries month 12 and year 2030, which the
		// card dialog shows as 12/2030.
		screen.findViewById(R.id.pluscard).performClick();
		IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(CardIOActivity.class.getName(), scan.intent.getComponent().getClassName());
		shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, new Intent()
				.putExtra(CardIOActivity.EXTRA_SCAN_RESULT, new CreditCard("4242424242424242", 12, 2030, cvv)));
		Dialog card = ShadowDialog.getLatestDialog();
		assertEquals("12/2030", ((TextView) card.findViewById(R.id.edit_expdate)).getText().toString());
		card.findViewById(R.id.btn_make_payment).performClick();
		return card;
	}

	@Test
	public void aScannedCardIsAddedOnceStripeMakesItsToken() throws Exception {
		SavedCards screen = savedCards("2");
		scan(screen, "");
		assertEquals("Please enter cvc", ShadowToast.getTextOfLatestToast());
		scan(screen, "123");
		// With no token supplier the card is refused and the table keeps its one card.
		await(() -> dialogMessage().equals("Card payments are not available."));
		assertEquals(1, backend.table("cards").length());
		Stripe.tokenSupplier = c -> new Token("tok_visa");
		scan(screen, "123");
		await(() -> screen.isFinishing());
		assertEquals("Successfully Added", ShadowToast.getTextOfLatestToast());
		assertEquals("true", shadowOf(screen).getResultIntent().getStringExtra("addressadd"));
		// The added card is row 1, stored for user 2.
		assertEquals("2", backend.table("cards").getJSONObject(1).getString("user_id"));
	}

	/** What the card dialog refuses stays in it to be put right: a missing CVC, an expiry of a month alone. */
	@Test
	public void aRefusedCardStaysInTheDialog() throws Exception {
		SavedCards screen = savedCards("2");
		Dialog card = scan(screen, "");
		assertEquals("Please enter cvc", ShadowToast.getTextOfLatestToast());
		assertTrue(card.isShowing());
		EditText expiry = (EditText) card.findViewById(R.id.edit_expdate);
		expiry.setText("");
		// Typing the two month digits makes the field add the slash, giving 12/.
		expiry.append("1");
		expiry.append("2");
		assertEquals("12/", expiry.getText().toString());
		// the month put right: its digits deleted, a new one typed before the slash
		expiry.getText().delete(0, 2);
		expiry.getText().insert(0, "1");
		assertEquals("1/", expiry.getText().toString());
		((EditText) card.findViewById(R.id.edit_cvc_number)).setText("123");
		// A one-digit month is refused, so the dialog stays open and no card is added.
		card.findViewById(R.id.btn_make_payment).performClick();
		assertTrue(card.isShowing());
		assertEquals(1, backend.table("cards").length());
	}

	@Test
	public void aBuyRequestIsPaidWithTheChosenAddressAndCard() throws Exception {
		TestBackend.signIn("1", "Ann");
		prefs().edit().putString(Globals.ITEMID, "3").putString(Globals.ITEMNAME, "Oak table").putString(Globals.ITEMPRICE, "240").commit();
		RequestItem screen = Robolectric.buildActivity(RequestItem.class, new Intent().putExtra("itemid", "3")
				.putExtra("from_id", "2").putExtra("typecoming", "").putExtra("ProductDetail_back", "ListingActivity")).setup().get();
		// 240 plus a 9% fee of 21.60 makes 261.60, with no insurance on this screen.
		assertEquals("Total: $261.60", ((TextView) screen.findViewById(R.id.tvTotal)).getText().toString());
		screen.findViewById(R.id.rlPayBtn).performClick();
		assertEquals("Please select a shipping address.", dialogMessage());
		screen.findViewById(R.id.llShipping).performClick();
		IntentForResult ship = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("3", ship.intent.getStringExtra("itemid"));
		// Stands in for SelectShipping returning saved address 2.
		shadowOf(screen).receiveResult(ship.intent, Activity.RESULT_OK, new Intent().putExtra("editFill", "")
				.putExtra("shippingAddId", "2").putExtra("strShippingADD", "12 Main St"));
		screen.findViewById(R.id.llCard).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("cardId", "card_1").putExtra("cardNum", "4242"));
		Stripe.tokenSupplier = c -> new Token("tok_visa");
		screen.findViewById(R.id.rlPayBtn).performClick();
		await(() -> screen.isFinishing());
		assertEquals("240", row("orders", "order_id", TestBackend.started(screen).getStringExtra("orderid")).getString("price"));
	}

	/** What the server holds to: the buyer's own card and address, an item still for sale and not one's own. */
	@Test
	public void theServerRefusesOrdersItCannotFill() throws Exception {
		WebServices ws = new WebServices();
		// In order: buying one's own item, a card not the buyer's, an empty token, a first good
		// order, then the same order again once the item is sold.
		assertEquals("You cannot buy your own item.", ws.CheckoutFunction("1", "1", "tok_visa", "card_1", "2", "180", "").getString("message"));
		assertEquals("Please select a saved card.", ws.CheckoutFunction("2", "1", "tok_visa", "card_1", "4", "180", "").getString("message"));
		assertEquals("The payment was not made.", ws.CheckoutFunction("1", "3", "", "card_1", "2", "240", "").getString("message"));
		assertEquals("true", ws.CheckoutFunction("1", "3", "tok_visa", "card_1", "2", "240", "").getString("successfull"));
		assertEquals("This item is no longer for sale.", ws.CheckoutFunction("1", "3", "tok_visa", "card_1", "2", "240", "").getString("message"));
		// the seed's ordered headphones are sold: Ben can neither reserve nor order them
		assertEquals("This item is already sold.", ws.ReserveFunction("2", "6", "Y").getString("message"));
		assertEquals("This item is no longer for sale.", ws.CheckoutFunction("2", "6", "tok_visa", "card_1", "2", "60", "").getString("message"));
		// the same address saved twice keeps its id
		assertEquals("1", ws.BillingFunction("1", "3", "B", "Ann", "Baker", "", "12 Main St", "San Francisco", "CA",
				"United States", "94103", "", "Apt 4").getString("address_id"));
		// Asking for user 0's shipping addresses fails.
		assertEquals("false", ws.getBillingAddressFunction("0", "S").getString("successfull"));
	}
}
