/*
 * Drives the buyer's and seller's order screens under Robolectric against a back end restarted
 * before each test. Each test checks what the screens show, which screens they start and with
 * which extras, and what the back end's tables hold afterwards. The helpers open an activity
 * through its lifecycle and wait for its fetch to finish, shown by the progress dialog closing or
 * the list adapter filling. They also read row views, dialogs, toasts and the clipboard. Each
 * signIn switches whose orders load, so a screen is opened again after every sign-in.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.answering;
import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.signIn;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.meetup.ChooseMeetUpActivity;
import com.obvevio.tapnsell.meetup.MeetUpRequest;
import com.obvevio.tapnsell.meetup.MeetUpRequestDialogActivity;
import com.obvevio.tapnsell.model.LocStoreModal;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tabboard.NewCaseActivity;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.tabboard.TapBoardMyOrderList;
import com.obvevio.tapnsell.tabboard.TapBoard_Order_Status;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.tapboardsell.ScheduleMeetupActivity;
import com.obvevio.tapnsell.tapboardsell.SellerBuyerMeetUpActivity;
import com.obvevio.tapnsell.tapboardsell.ToShipActivity;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	/**
	 * A fresh back end for each test; tests seed its tables before opening a screen and read them
	 * afterwards to see what a screen stored.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// Clears alert dialogs recorded by earlier tests, so message() returns "" until this test
		// shows one and waits cannot pass on a stale dialog.
		ShadowAlertDialog.reset();
	}

	/** The message of the OK dialog shown last, "" when none. */
	private static String message() {
		// The null check comes first so await can poll this before any dialog exists.
		return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : TestBackend.dialogMessage();
	}

	private static String text(View parent, int id) {
		// The id must name a TextView, or a subclass such as EditText, under parent; otherwise the
		// cast or the null from findViewById throws.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String clip() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Reads the first item of the primary clip, so a copy action must already have set a clip;
		// getPrimaryClip returns null when none is set.
		return cm.getPrimaryClip().getItemAt(0).getText().toString();
	}

	/** The list's row at pos, bound by its adapter once the list is loaded. */
	private static View row(Activity screen, int listId, int pos) throws Exception {
		final ListView list = (ListView) screen.findViewById(listId);
		// The list is filled after the screen's fetch, not during setup, so this waits until the
		// adapter exists and holds more than pos rows.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > pos);
		// Binds a fresh row with a null convertView instead of reading a child, so it works even
		// before the list is laid out.
		return list.getAdapter().getView(pos, null, list);
	}

	private static <T extends Activity> T open(Class<T> screen, Intent start) {
		// setup() runs create, start, resume and visible, so any loading the screen begins in
		// those steps has started when this returns.
		return Robolectric.buildActivity(screen, start).setup().get();
	}

	private static TapBoard_Order_Status order(String orderId) throws Exception {
		// The order id goes in the "orderid" extra. The screen counts as loaded once its progress
		// dialog stops showing after the order fetch.
		final TapBoard_Order_Status status = open(TapBoard_Order_Status.class, new Intent().putExtra("orderid", orderId));
		await(() -> !status.progressDialog.isShowing());
		return status;
	}

	/** Answers Yes in the two-button dialog shown last. */
	private static void yes(String question) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks the question before tapping Yes, so a test fails on an unexpected dialog instead
		// of confirming it.
		assertEquals(question, text(dialog.getWindow().getDecorView(), R.id.tvMsg));
		dialog.findViewById(R.id.ivYes).performClick();
	}

	@Test
	public void myOrdersListsTheBuyersOrdersAndOpensOneForResult() throws Exception {
		signIn("1", "Ann");
		// Signed in as user 1, the list holds that buyer's orders. The first row is order 4, as
		// the started intent shows.
		TapBoardMyOrderList orders = open(TapBoardMyOrderList.class, new Intent());
		View first = row(orders, R.id.lvMessage, 0);
		assertEquals("Road helmet", text(first, R.id.tvName));
		assertEquals("$40", text(first, R.id.tvPrice));
		// getCount counts every row the adapter holds for this buyer, not only the row bound
		// above.
		assertEquals(4, ((ListView) orders.findViewById(R.id.lvMessage)).getCount());
		((ListView) orders.findViewById(R.id.lvMessage)).performItemClick(first, 0, 0);
		// The list starts the status screen for a result, so the test reads the for-result queue.
		Intent status = shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals(TapBoard_Order_Status.class.getName(), status.getComponent().getClassName());
		assertEquals("4", status.getStringExtra("orderid"));
	}

	@Test
	public void j167OrderStatusShowsTheShippedOrderAndItsTrackingNumber() throws Exception {
		signIn("1", "Ann");
		// Order 1 is shipped with a tracking number, so the tracking row is visible and confirm is
		// enabled.
		TapBoard_Order_Status status = order("1");
		assertEquals("My Orders", status.tvHeader.getText().toString());
		assertEquals("Wooden puzzle", status.tvName.getText().toString());
		assertEquals("USPS Priority Mail", status.tvShippingService.getText().toString());
		assertEquals("Dec 14 - Dec 16", status.tvDeliverEstimate.getText().toString());
		assertEquals("12", status.tvPrice.getText().toString());
		assertEquals(View.VISIBLE, status.llTrackingNo.getVisibility());
		assertEquals("9400111899223344556677", status.tvTrackingNo.getText().toString());
		assertEquals("In Transit", status.tvDeliverEstimateTime.getText().toString());
		assertTrue(status.ivconfirm.isEnabled());
		// J171: the tracking number is copied
		status.llTrackingNo.performClick();
		assertEquals("9400111899223344556677", clip());
		assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j168MeetUpOrdersLeadToTheRequestOrTheScheduledMeetups() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("3");
		// On meet-up orders the tracking button leads elsewhere. For buyer order 3 it opens the
		// meet-up request with the order id and order date, then finishes the status screen.
		status.ivTrackingNo.performClick();
		Intent next = started(status);
		assertEquals(MeetUpRequest.class.getName(), next.getComponent().getClassName());
		assertEquals("3", next.getStringExtra("orderid"));
		assertEquals("2026-12-13", next.getStringExtra("orderdate"));
		assertTrue(status.isFinishing());

		// As user 2, order 5 goes to the scheduled meet-ups with OrderStatus "Y".
		signIn("2", "Ben");
		status = order("5");
		status.ivTrackingNo.performClick();
		next = started(status);
		assertEquals(ScheduleMeetupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Y", next.getStringExtra("OrderStatus"));
	}

	@Test
	public void j169TheTrackingPageOpensInAWebViewAndCloses() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("1");
		// Order 1 has a tracking number, so the button opens a dialog whose web view loads the
		// carrier's page for that number instead of asking the seller.
		status.ivTrackingNo.performClick();
		Dialog page = ShadowDialog.getLatestDialog();
		assertTrue(page.isShowing());
		assertEquals("https://tracking.example/usps?tLabels=9400111899223344556677",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webEbay)).getLastLoadedUrl());
		// The close image dismisses the page dialog.
		page.findViewById(R.id.ivClose).performClick();
		assertFalse(page.isShowing());
	}

	@Test
	public void j170TrackingIsRequestedOnceFromTheSeller() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("4");
		// Order 4 has no tracking number, so the button asks whether to request one from the
		// seller.
		status.ivTrackingNo.performClick();
		yes("Request tracking # from seller?");
		await(() -> message().equals("Your request for the tracking number has been sent to the seller."));
		// The request is stored on the order as tracking_requested "Y". A second request is turned
		// down with its own message.
		assertEquals("Y", order4().optString("tracking_requested"));
		status.ivTrackingNo.performClick();
		yes("Request tracking # from seller?");
		await(() -> message().equals("You have already requested the tracking number for this order."));
	}

	private JSONObject order4() {
		return stored("4");
	}

	/** The order as the back end holds it. */
	private JSONObject stored(String orderId) {
		// Scans the orders table by order_id string and returns the first match, or null when none
		// matches. Tests put fields on the returned object to change the stored order.
		org.json.JSONArray orders = backend.table("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.optJSONObject(i).optString("order_id").equals(orderId)) {
				return orders.optJSONObject(i);
			}
		}
		return null;
	}

	/** The mails sent through the mailing service's campaign API, once one has come. */
	private String mails() throws Exception {
		// Waits for at least one mail, then returns the whole table as JSON text, so an exact
		// comparison would also catch a second mail.
		await(() -> backend.table("mails").length() > 0);
		return backend.table("mails").toString();
	}

	@Test
	public void j172ARefundRequestIsStoredAndThenOffered() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("4");
		assertTrue(status.ivRefund.isEnabled());
		// The refund request sets refund_requested "Y" and sends one mail to the seller of order
		// 4. Reopening the order then shows the refund button disabled.
		status.ivRefund.performClick();
		yes("Are you sure you want to request a refund?");
		await(() -> message().equals("Your refund request has been sent to the seller."));
		assertEquals("Y", order4().optString("refund_requested"));
		assertEquals("[{\"campaign_id\":\"41\",\"email\":\"cora@example.com\"}]", mails());
		assertFalse(order("4").ivRefund.isEnabled());
	}

	@Test
	public void failedTrackingAndRefundRequestsShowTheirDialogAndMailNoOne() throws Exception {
		signIn("1", "Ann");
		final TapBoard_Order_Status status = order("4");
		// For a reply of "{}", the test waits only for some alert dialog and does not pin its
		// text. The reset between the two requests keeps the second wait from passing on the first
		// dialog.
		answering("{}", () -> {
			status.ivTrackingNo.performClick();
			yes("Request tracking # from seller?");
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			ShadowAlertDialog.reset();
			status.ivRefund.performClick();
			yes("Are you sure you want to request a refund?");
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		});
		// With an empty reply, the refund request ends in the slow-connection message.
		answering("", () -> {
			status.ivRefund.performClick();
			yes("Are you sure you want to request a refund?");
			await(() -> message().equals("Your internet connection is too slow"));
		});
		// a refund the back end refuses as already asked for sends no second mail
		status.ivRefund.performClick();
		yes("Are you sure you want to request a refund?");
		// The first real request succeeds and the next is refused as a repeat. mails() still holds
		// one entry, so the refusal sends nothing.
		await(() -> message().equals("Your refund request has been sent to the seller."));
		status.ivRefund.performClick();
		yes("Are you sure you want to request a refund?");
		await(() -> message().equals("You have already requested a refund for this order."));
		assertEquals("[{\"campaign_id\":\"41\",\"email\":\"cora@example.com\"}]", mails());
	}

	@Test
	public void j173j174FileACaseOrChatWithTheSeller() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("1");
		// Filing a case asks first, then starts the new-case screen with the seller's email and
		// the order id. The same email is also saved in preferences under _ownerEmail.
		status.ivFileCase.performClick();
		yes("Are you sure you want to file the case?");
		Intent next = started(status);
		assertEquals(NewCaseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ben@example.com", next.getStringExtra("ownerEmail"));
		assertEquals("1", next.getStringExtra("orderid"));
		assertEquals("ben@example.com", TestBackend.prefs().getString("_ownerEmail", ""));

		// Contact seller opens chat for item 4 with the seller's id 2. Chat_Back names this screen
		// so the chat knows where to return.
		status.ivContactSeller.performClick();
		next = started(status);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("4", next.getStringExtra("itemid"));
		assertEquals("2", next.getStringExtra("from_id"));
		assertEquals("TapBoard_Order_Status", next.getStringExtra("Chat_Back"));
		assertEquals("0", next.getStringExtra("ITEMPOSITION"));
	}

	@Test
	public void j175j6j7ConfirmingDeliveryReturnsTheFlagAndShowsTheItem() throws Exception {
		signIn("1", "Ann");
		TapBoard_Order_Status status = order("4");
		// Confirm delivery starts for a result, carrying the item name, the seller's user id and
		// the seller's email.
		status.ivconfirm.performClick();
		Intent confirm = shadowOf(status).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmDelivery.class.getName(), confirm.getComponent().getClassName());
		assertEquals("Road helmet", confirm.getStringExtra("name"));
		assertEquals("3", confirm.getStringExtra("itemuserid"));
		assertEquals("cora@example.com", confirm.getStringExtra("selleremail"));

		// ConfirmDelivery is opened with the exact intent the status screen built, so it sees the
		// same extras.
		ConfirmDelivery delivery = open(ConfirmDelivery.class, confirm);
		delivery.findViewById(R.id.btnGetItem).performClick();
		Intent get = shadowOf(delivery).getNextStartedActivityForResult().intent;
		GetItemDelevery item = open(GetItemDelevery.class, get);
		assertEquals("Get Item Delivered", text(item.getWindow().getDecorView(), R.id.tvHeader));
		assertEquals("Road helmet", text(item.getWindow().getDecorView(), R.id.tvName));
		// The price shows here without the currency sign, unlike the order list row.
		assertEquals("40", text(item.getWindow().getDecorView(), R.id.tvPrice));
		// The default location image opens a map screen with the pickup coordinates as strings
		// under lat and lang.
		item.findViewById(R.id.ivDefault).performClick();
		Intent map = started(item);
		assertEquals(ShowLocation.class.getName(), map.getComponent().getClassName());
		assertEquals("34.0522", map.getStringExtra("lat"));
		assertEquals("-118.2437", map.getStringExtra("lang"));

		delivery.findViewById(R.id.btnConfirm).performClick();
		// Confirm sets RESULT_OK. The result is then handed back to the status screen by hand,
		// which sets flag "Y" on its own result and finishes.
		assertEquals(Activity.RESULT_OK, shadowOf(delivery).getResultCode());
		shadowOf(status).receiveResult(confirm, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
		assertEquals("Y", shadowOf(status).getResultIntent().getStringExtra("flag"));
		assertTrue(status.isFinishing());
	}

	@Test
	public void orderStatusRules() throws Exception {
		// another buyer's order is not shown
		signIn("3", "Cora");
		// Order 1 belongs to user 1, so opening it as user 3 ends in the not-found dialog.
		order("1");
		assertEquals("No order found", message());
		// a delivered and confirmed order can't be confirmed again; an unshipped one shows no tracking row
		order4().put("confirmed", "Y");
		signIn("1", "Ann");
		// After confirmed is set on the stored order, the confirm button opens disabled.
		assertFalse(order("4").ivconfirm.isEnabled());
		TapBoard_Order_Status unshipped = order("2");
		// Order 2 is not shipped, so the tracking row is gone and the estimate time reads Pending.
		assertEquals(View.GONE, unshipped.llTrackingNo.getVisibility());
		assertEquals("Pending", unshipped.tvDeliverEstimateTime.getText().toString());
	}

	@Test
	public void anOrderReplyLackingAFieldIsNotFoundAndTrackingStillAsks() throws Exception {
		signIn("1", "Ann");
		// A one-element array lets the lambda hand the screen out, because locals captured by a
		// lambda must be effectively final.
		final TapBoard_Order_Status[] status = new TapBoard_Order_Status[1];
		// The reply claims success but its Order object is empty, which the screen treats as not
		// found.
		answering("{\"successfull\":\"true\",\"Order\":{}}", () -> status[0] = order("1"));
		assertEquals("No order found", message());
		// No tracking number was read from the empty order, so the tracking button still asks the
		// seller.
		status[0].ivTrackingNo.performClick();
		assertEquals("Request tracking # from seller?",
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvMsg));
	}

	private static ToShipActivity toShip() throws Exception {
		return open(ToShipActivity.class, new Intent());
	}

	@Test
	public void j182j184TheSellersItemsToShipWithTheBuyersAddress() throws Exception {
		signIn("2", "Ben");
		ToShipActivity ship = toShip();
		// Seller 2 has one order to ship. Its address row shows the buyer's name, the street
		// lines, then city, state and zip on three lines.
		assertEquals("Items To Ship", text(ship.getWindow().getDecorView(), R.id.tvHeader));
		View row = row(ship, R.id.lv_Item, 0);
		assertEquals("Silver ring", text(row, R.id.tvName));
		assertEquals("Ann Baker\n12 Main St, Apt 4\nSan Francisco, CA, 94103", text(row, R.id.evAddress));
		assertEquals(1, ((ListView) ship.findViewById(R.id.lv_Item)).getAdapter().getCount());
		// A long click copies the stored address as is: commas separate fields, and each % closes
		// one displayed line. So "Ann,Baker%" becomes the line "Ann Baker".
		row.findViewById(R.id.evAddress).performLongClick();
		assertEquals("Ann,Baker%,12 Main St,Apt 4%,San Francisco,CA,94103", clip());
		assertEquals("Copy to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j183TheTabsReloadAndSayWhenEmpty() throws Exception {
		signIn("2", "Ben");
		ToShipActivity ship = toShip();
		// Waits for the first row so the shipped tab is tapped only after the initial load, not
		// racing it.
		row(ship, R.id.lv_Item, 0);
		ship.findViewById(R.id.ivShipped).performClick();
		final ListView list = (ListView) ship.findViewById(R.id.lv_Item);
		// The shipped tab replaces the rows; the wait ends when row 0 shows the shipped item.
		await(() -> text(list.getAdapter().getView(0, null, list), R.id.tvName).equals("Wooden puzzle"));

		signIn("3", "Cora");
		// User 3 has nothing to ship, so the list says so in a dialog.
		toShip();
		await(() -> message().equals("No item to ship"));
		signIn("1", "Ann");
		ship = toShip();
		row(ship, R.id.lv_Item, 0);
		// User 1 has a row to ship but none shipped, so the shipped tab shows its message and
		// keeps the current rows.
		ship.findViewById(R.id.ivShipped).performClick();
		await(() -> message().equals("No item shipped."));
		// the rows to ship stay as they were
		assertEquals(1, ((ListView) ship.findViewById(R.id.lv_Item)).getAdapter().getCount());
	}

	/** Fills the ship dialog of the first row on screen and taps Complete. */
	private static void shipWith(ToShipActivity ship, String trackingNo, int carrier) throws Exception {
		ListView list = (ListView) ship.findViewById(R.id.lv_Item);
		// Waits until every adapter row has a laid-out child, because the ship button is tapped on
		// the child view, whose click opens the dialog.
		await(() -> list.getChildCount() > 0 && list.getChildCount() == list.getAdapter().getCount());
		list.getChildAt(0).findViewById(R.id.ivShipped).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.evTrackingNo)).setText(trackingNo);
		// A negative carrier skips the picker so the missing-carrier check can run; otherwise
		// carrier is the row position in the picker list.
		if (carrier >= 0) {
			dialog.findViewById(R.id.rlCarrier).performClick();
			ListView carriers = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvDialog);
			carriers.performItemClick(null, carrier, 0);
		}
		// Complete validates the dialog first and only then submits.
		dialog.findViewById(R.id.ivComplete).performClick();
	}

	@Test
	public void j185ShippingStoresTheTrackingNumberThenAsksForPayoutDetails() throws Exception {
		backend.table("orders").getJSONObject(2).put("buyer_id", "3").put("delivery_option", "0"); // Ben's second order to ship is Cora's
		signIn("2", "Ben");
		ToShipActivity ship = toShip();
		// The checks run in order: an empty tracking number is reported before the carrier is
		// checked, then a missing carrier.
		shipWith(ship, "", 2);
		assertEquals("Please enter tracking no.", message());
		shipWith(ship, "1Z555", -1);
		assertEquals("Please select carrier", message());
		shipWith(ship, "1Z555", 2);
		// The next screen starts only after the ship reply arrives, so the test waits for it.
		await(() -> shadowOf(ship).peekNextStartedActivity() != null);
		Intent next = started(ship);
		assertEquals(PaymentInfo.class.getName(), next.getComponent().getClassName());
		assertEquals("toship", next.getStringExtra("screnTyp"));
		JSONObject order = stored("2");
		// The order becomes shipped with the picked carrier's name and the tracking number. The
		// buyer gets one mail, and the seller has no payout account, so PaymentInfo opens with
		// screnTyp toship.
		assertEquals("shipped", order.optString("status"));
		assertEquals("UPS", order.optString("carrier"));
		assertEquals("1Z555", order.optString("tracking_number"));
		assertEquals("[{\"campaign_id\":\"73\",\"email\":\"ann@example.com\"}]", mails());
	}

	@Test
	public void aShortAddressAndAShipReplyLackingItsFieldsShowWithoutACrash() throws Exception {
		// Leaves the stored address with only two % groups, so the row's third line is empty.
		stored("6").put("shipping_address", "Cora,Diaz%,400 Spring St");
		signIn("1", "Ann");
		final ToShipActivity ship = toShip();
		assertEquals("Cora Diaz\n400 Spring St\n", text(row(ship, R.id.lv_Item, 0), R.id.evAddress));
		// The ship reply carries only the success flag. The test waits for some alert, then checks
		// that no screen was started.
		answering("{\"successfull\":\"true\"}", () -> {
			shipWith(ship, "9400100000000000000001", 0);
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		});
		assertNull(started(ship));
	}

	@Test
	public void j185ASellerWithAPayoutAccountIsToldFundsFollow() throws Exception {
		// A bank account row for user 1 makes shipping end in the funds message instead of
		// starting PaymentInfo.
		backend.table("bank_accounts").put(new JSONObject().put("user_id", "1"));
		signIn("1", "Ann");
		ToShipActivity ship = toShip();
		shipWith(ship, "9400100000000000000001", 0);
		await(() -> message().startsWith("GREAT!"));
		assertEquals("GREAT!\n\nFunds will be transferred once\nthe buyer receives their item.", message());
		// Carrier position 0 is stored on order 6 by its name.
		assertEquals("USPS", stored("6").optString("carrier"));
	}

	@Test
	public void j186j187ChatWithTheBuyerAndTheWaysBack() throws Exception {
		signIn("2", "Ben");
		ToShipActivity ship = toShip();
		// Chat from a to-ship row opens chat for item 5 with buyer id 1 and finishes the list.
		row(ship, R.id.lv_Item, 0).findViewById(R.id.ivChat).performClick();
		Intent chat = started(ship);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("5", chat.getStringExtra("itemid"));
		assertEquals("1", chat.getStringExtra("from_id"));
		assertEquals("ItemToShip_Activity", chat.getStringExtra("Chat_Back"));
		assertTrue(ship.isFinishing());

		ship = toShip();
		// The back arrow goes to the to-do screen. With activitySend "Y", the hardware back key
		// goes to the active listings instead, and the menu image goes to the tap board.
		ship.findViewById(R.id.ivBack).performClick();
		assertEquals(TODOS_Activity.class.getName(), started(ship).getComponent().getClassName());
		ship = open(ToShipActivity.class, new Intent().putExtra("activitySend", "Y"));
		ship.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MyListingActive_List.class.getName(), started(ship).getComponent().getClassName());
		ship = toShip();
		ship.findViewById(R.id.ivMenu).performClick();
		assertEquals(TapBoardActivity.class.getName(), started(ship).getComponent().getClassName());
	}

	@Test
	public void j188j189TheUsersMeetUpOrders() throws Exception {
		signIn("1", "Ann");
		SellerBuyerMeetUpActivity meetups = open(SellerBuyerMeetUpActivity.class, new Intent());
		assertEquals("Schedule Meetups", text(meetups.getWindow().getDecorView(), R.id.tvHeader));
		// User 1's meet-up orders fill two rows in the order the list holds them.
		assertEquals("Vintage stamp album", text(row(meetups, R.id.lvMessage, 0), R.id.tvName));
		assertEquals("Toaster", text(row(meetups, R.id.lvMessage, 1), R.id.tvName));
		meetups.findViewById(R.id.ivBack).performClick();
		assertEquals(TODOS_Activity.class.getName(), started(meetups).getComponent().getClassName());

		signIn("3", "Cora");
		meetups = open(SellerBuyerMeetUpActivity.class, new Intent());
		// User 3 has no meet-ups, so the screen shows a dialog.
		await(() -> message().equals("You have no meet-ups yet."));
		meetups.findViewById(R.id.ivMenu).performClick();
		assertEquals(TapBoardActivity.class.getName(), started(meetups).getComponent().getClassName());
	}

	@Test
	public void j77j80TheScheduledMeetUpAndItsActions() throws Exception {
		signIn("2", "Ben");
		// OrderStatus "Y" is the extra the order status screen passes for order 5.
		ScheduleMeetupActivity schedule = open(ScheduleMeetupActivity.class, new Intent().putExtra("OrderStatus", "Y"));
		View row = row(schedule, R.id.lvMessage, 0);
		assertEquals("Mission Police Station", text(row, R.id.tvTitle));
		assertEquals("630 Valencia St, San Francisco, CA", text(row, R.id.tvAddress));
		// tvDate holds the time and tvTime the date, as the row binds them.
		assertEquals("11:00 AM", text(row, R.id.tvDate));
		assertEquals("Sun, Dec 20", text(row, R.id.tvTime));
		// The place title opens the review screen for the other user, id 1.
		row.findViewById(R.id.tvTitle).performClick();
		Intent next = started(schedule);
		assertEquals(TapSellReviewUser.class.getName(), next.getComponent().getClassName());
		assertEquals("1", next.getStringExtra("othersUserID"));
		// Suggest other opens the place chooser for order 5.
		row.findViewById(R.id.ivsuggest_other).performClick();
		next = started(schedule);
		assertEquals(ChooseMeetUpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("5", next.getStringExtra("orderid"));
		// Chat opens for item 2 with user 1 and finishes the schedule screen.
		row.findViewById(R.id.ivChat).performClick();
		next = started(schedule);
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2", next.getStringExtra("itemid"));
		assertEquals("1", next.getStringExtra("from_id"));
		assertEquals("PendingMeetup_Activity", next.getStringExtra("Chat_Back"));
		assertTrue(schedule.isFinishing());
	}

	@Test
	public void meetUpChatAsksASignedOutUserToSignIn() throws Exception {
		signIn("2", "Ben");
		ScheduleMeetupActivity schedule = open(ScheduleMeetupActivity.class, new Intent());
		View row = row(schedule, R.id.lvMessage, 0);
		// User id "0" with an empty name counts as signed out, so chat starts the login dialog for
		// result with request code 20 and the screen stays open.
		signIn("0", "");
		row.findViewById(R.id.ivChat).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(schedule).getNextStartedActivityForResult();
		assertEquals(Login_Dialog_Activity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(20, login.requestCode);
		assertFalse(schedule.isFinishing());
	}

	@Test
	public void j81j82TheProposedPlacesWithTheirDistance() throws Exception {
		signIn("1", "Ann");
		// The phone's position is stored as strings under lat and long; the rows' distance label
		// is computed from it.
		TestBackend.prefs().edit().putString("lat", "37.8044").putString("long", "-122.2712").commit();
		MeetUpRequest request = open(MeetUpRequest.class,
				new Intent().putExtra("orderid", "3").putExtra("orderdate", "2026-12-13"));
		View row = row(request, R.id.lvMessage, 1);
		assertEquals("Lake Merritt Cafe", text(row, R.id.tvLocationName));
		assertEquals("1500 Lakeside Dr, Oakland, CA", text(row, R.id.tvAddress));
		assertEquals("0.96K", text(row, R.id.tvDistance));
		row.findViewById(R.id.tvLocationName).performClick();
		Intent next = started(request);
		assertEquals(MeetUpRequestDialogActivity.class.getName(), next.getComponent().getClassName());
		// The chosen place goes along as a serializable store, with Stauts false, the order date
		// and id, and no SheduleMeetup extra.
		assertEquals("Lake Merritt Cafe", ((LocStoreModal) next.getSerializableExtra("store")).getName());
		assertFalse(next.getBooleanExtra("Stauts", true));
		assertEquals("2026-12-13", next.getStringExtra("orderDate"));
		assertEquals("3", next.getStringExtra("orderid"));
		assertNull(next.getStringExtra("SheduleMeetup"));
	}

	@Test
	public void j81ARowShownAgainForAPlaceWithNoIconDropsThePicture() throws Exception {
		// Gives the first place an icon from the local image URL, so row 0 loads a picture while
		// row 1's place has none.
		backend.table("meetups").getJSONObject(0).put("icon", com.obvevio.tapnsell.utils.WebServices.localImageUrl + "items/1.png");
		signIn("1", "Ann");
		TestBackend.prefs().edit().putString("lat", "37.8044").putString("long", "-122.2712").commit();
		MeetUpRequest request = open(MeetUpRequest.class,
				new Intent().putExtra("orderid", "3").putExtra("orderdate", "2026-12-13"));
		ListView list = (ListView) request.findViewById(R.id.lvMessage);
		View row = row(request, R.id.lvMessage, 0);
		android.widget.ImageView icon = (android.widget.ImageView) row.findViewById(R.id.ivLocationIcon);
		// Waits for row 0's picture, then rebinds row 1 into that same recycled view; the picture
		// must be cleared or the old place's image would stay.
		await(() -> icon.getDrawable() != null);
		list.getAdapter().getView(1, row, list);
		assertNull(icon.getDrawable());
	}
}
