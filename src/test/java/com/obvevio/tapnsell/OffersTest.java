/*
 * Exercises the Tap Inspired and Watch List board, the offers list with its made and received
 * tabs, the make-offer form and the deal screen against the fake back end, with gps placing the
 * device in San Francisco before each test. Helpers build a screen for a signed-in user, wait with
 * await until its list adapter or a dialog appears, and read rows back as short strings by
 * inflating each adapter position. Tests edit the back end's JSON tables directly through
 * backend.table to set up expired, accepted, reserved or extra rows. Some create offers by calling
 * WebServices on the test thread before opening a screen. Results are read from the next started
 * intent, the latest dialog or toast, or the log.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.awaitStarted;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.adapter.TapInspiredAdapter;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.Accept_OfferBuyerActivity;
import com.obvevio.tapnsell.makeoffer.CounterOfferActivity;
import com.obvevio.tapnsell.makeoffer.ItsDealActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.shop.RequestItem;
import com.obvevio.tapnsell.tabboard.ReceivedOfferActivity;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;
import com.facebook.Session;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	/**
	 * The back end returned by TestBackend.start. Its tables are what the screens query, so edits
	 * made here show up in the next request.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		gps(true);
	}

	/** The device in San Francisco, its location on or off. */
	private static void gps(boolean on) {
		// The network provider is switched off, so the position the screens see comes from
		// TestBackend.placeAt. The on flag passed there decides whether location counts as
		// enabled.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		TestBackend.placeAt(37.7749, -122.4194, on);
	}

	// Tap Inspired and the watch list

	private static TapInspireActivity board(String userId, String type) throws Exception {
		// Sign-in here only sets the user id, with an empty name. The "type" extra picks the Tap
		// Inspired list ("tap") or the watch list.
		TestBackend.signIn(userId, "");
		return loaded(Robolectric.buildActivity(TapInspireActivity.class, new Intent().putExtra("type", type)), R.id.lvt_Product);
	}

	/** Starts the screen and waits for its list or a dialog. */
	private static <T extends Activity> T loaded(org.robolectric.android.controller.ActivityController<T> screen, int listId) throws Exception {
		// The latest alert is remembered before the screen starts, so a dialog left by an earlier
		// screen is not taken for this one's.
		android.app.Dialog before = ShadowAlertDialog.getLatestAlertDialog();
		T a = screen.setup().get();
		ListView lv = a.findViewById(listId);
		// && binds tighter than ||, so the wait ends on an adapter, or on a new alert that is not
		// a ProgressDialog. A progress dialog is still up while the load is running.
		await(() -> lv.getAdapter() != null || ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		return a;
	}

	/** The list's rows as "name $price". */
	private static List<String> rows(Activity a, int listId) throws Exception {
		await(() -> ((ListView) a.findViewById(listId)).getAdapter() != null);
		ListAdapter adapter = ((ListView) a.findViewById(listId)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated fresh with no convertView, so its text reflects the adapter's
			// data now and not a recycled view.
			View row = adapter.getView(i, null, null);
			rows.add(text(row, R.id.tvName) + " " + text(row, R.id.tvPrice));
		}
		return rows;
	}

	private static String text(View v, int id) {
		TextView t = v.findViewById(id);
		// A view missing from the row reads as "", so a row without a price still gives "name "
		// instead of failing.
		return t == null ? "" : t.getText().toString();
	}

	private static View row(Activity a, int listId, int position) throws Exception {
		await(() -> ((ListView) a.findViewById(listId)).getAdapter() != null);
		return ((ListView) a.findViewById(listId)).getAdapter().getView(position, null, null);
	}

	/** Taps the view and waits for the list's next adapter. */
	private static void reload(Activity a, int listId, View tapped) throws Exception {
		ListView lv = a.findViewById(listId);
		// A reload installs a new adapter object. Comparing identity with the old one tells the
		// wait that the reload has landed, even when the rows come back unchanged.
		ListAdapter before = lv.getAdapter();
		tapped.performClick();
		await(() -> lv.getAdapter() != before);
	}

	@Test
	public void tapInspiredListsOtherSellersItemsByPriceAndTheWatchListTheLikedOnes() throws Exception {
		TapInspireActivity tap = board("3", "tap");
		assertEquals("Tap Inspired", text(tap.getWindow().getDecorView(), R.id.tvHeader));
		// Rows come back in ascending price, 180 before 240.
		assertEquals("[Mountain bike $180, Oak table $240]", rows(tap, R.id.lvt_Product).toString());
		TapInspireActivity watch = board("2", "Watch List");
		assertEquals("Watch List", text(watch.getWindow().getDecorView(), R.id.tvHeader));
		// The sort bar is hidden on the watch list.
		assertEquals(View.GONE, watch.findViewById(R.id.llShort).getVisibility());
		assertEquals("[Mountain bike $180]", rows(watch, R.id.lvt_Product).toString());
		// With no liked items, user 3 gets the no-items dialog instead of a list.
		board("3", "Watch List");
		assertEquals("No items found", dialogMessage());
	}

	@Test
	public void withTheLocationOffItAsksToOpenTheSettings() throws Exception {
		// With location off, the screen asks during setup, so the latest alert can be read right
		// after setup() without await.
		gps(false);
		TestBackend.signIn("1", "Ann");
		TapInspireActivity tap = Robolectric.buildActivity(TapInspireActivity.class, new Intent().putExtra("type", "tap")).setup().get();
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("GPS is settings", alert.getTitle().toString());
		assertEquals("GPS is not enabled. Do you want to go to settings menu?", alert.getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's work is posted to the main looper. Idling runs it, so the settings intent
		// has been started before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started(tap).getAction());
	}

	@Test
	public void theSortButtonsReloadByDistanceAndPopularity() throws Exception {
		TestBackend.placeAt(37.8044, -122.2712, true); // in Oakland, by the oak table
		TapInspireActivity tap = board("3", "tap");
		// Sorting by distance from Oakland puts the oak table first, which reverses the price
		// order seen in the first test.
		reload(tap, R.id.lvt_Product, tap.findViewById(R.id.ivDistance));
		assertEquals("[Oak table $240, Mountain bike $180]", rows(tap, R.id.lvt_Product).toString());
		reload(tap, R.id.lvt_Product, tap.findViewById(R.id.ivPopular));
		assertEquals("Mountain bike $180", rows(tap, R.id.lvt_Product).get(0));
		// A size of 2 after the popularity reload shows the rows were replaced, not appended.
		assertEquals(2, rows(tap, R.id.lvt_Product).size());
	}

	@Test
	public void backGoesToTheBoard() throws Exception {
		TapInspireActivity tap = board("1", "tap");
		tap.findViewById(R.id.ivBack).performClick();
		// Back both starts the board screen and finishes this one.
		assertEquals(TapBoardActivity.class.getName(), started(tap).getComponent().getClassName());
		assertTrue(tap.isFinishing());
	}

	@Test
	public void aRowShowsTheItemItsLikesAndHeart() throws Exception {
		View row = row(board("2", "Watch List"), R.id.lvt_Product, 0);
		// btnFav shows the item's like count, not a label.
		assertEquals("1", text(row, R.id.btnFav));
		assertEquals("$180", text(row, R.id.tvPrice));
		assertEquals("Mountain bike", text(row, R.id.tvName));
	}

	@Test
	public void deletingRemovesTheItemFromTheWatchList() throws Exception {
		TapInspireActivity watch = board("2", "Watch List");
		row(watch, R.id.lvt_Product, 0).findViewById(R.id.ivDelete).performClick();
		// The row disappears from the open list. A fresh watch-list board then shows the no-items
		// dialog, so the removal reached the back end.
		await(() -> "Item removed successfully.".equals(dialogMessage()));
		assertEquals(0, rows(watch, R.id.lvt_Product).size());
		board("2", "Watch List");
		assertEquals("No items found", dialogMessage());
		// a Tap Inspired item that is not on the watch list
		TapInspireActivity tap = board("1", "tap");
		row(tap, R.id.lvt_Product, 0).findViewById(R.id.ivDelete).performClick();
		// Deleting an item that is not on the watch list gives a different message, which ends
		// with a period.
		await(() -> "No items found.".equals(dialogMessage()));
	}

	@Test
	public void makeOfferOpensTheOfferFormOrFirstTheSignIn() throws Exception {
		TapInspireActivity tap = board("3", "tap");
		// Row 1 for user 3 is the oak table, item 3, by the price order. The form receives that
		// row's item in "values".
		row(tap, R.id.lvt_Product, 1).findViewById(R.id.ivMakeOffer).performClick();
		Intent offer = started(tap);
		assertEquals(MakeOffer.class.getName(), offer.getComponent().getClassName());
		ItemDetailsGetterSetter item = offer.getParcelableExtra("values");
		assertEquals("3", item.strItemId);
		assertEquals("Oak table", item.strItemName);
		// Clearing the user id makes the same tap open sign-in for a result instead of the form.
		TestBackend.signIn("", "");
		row(tap, R.id.lvt_Product, 1).findViewById(R.id.ivMakeOffer).performClick();
		assertEquals(Login_Dialog_Activity.class.getName(), shadowOf(tap).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void theSellersPictureOpensTheProfile() throws Exception {
		TapInspireActivity tap = board("1", "tap");
		row(tap, R.id.lvt_Product, 0).findViewById(R.id.user_pic).performClick();
		Intent profile = started(tap);
		assertEquals(TapSellReviewUser.class.getName(), profile.getComponent().getClassName());
		// othersUserID carries the seller of the tapped row.
		assertEquals("2", profile.getStringExtra("othersUserID"));
		assertEquals("watch", profile.getStringExtra("MyAccount_Flag"));
	}

	@Test
	public void chatOpensTheConversationAboutTheItem() throws Exception {
		TapInspireActivity watch = board("2", "Watch List");
		row(watch, R.id.lvt_Product, 0).findViewById(R.id.ivChat).performClick();
		Intent chat = started(watch);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("itemid"));
		assertEquals("1", chat.getStringExtra("from_id"));
		assertEquals("Watch List", chat.getStringExtra("Chat_Back"));
		// Chat_Back names the list to return to, and ITEMPOSITION is the row index as a string.
		// The board finishes once the chat is opened.
		assertEquals("0", chat.getStringExtra("ITEMPOSITION"));
		assertTrue(watch.isFinishing());
	}

	@Test
	public void theImageOpensTheItemsDetails() throws Exception {
		TapInspireActivity tap = board("3", "tap");
		row(tap, R.id.lvt_Product, 1).findViewById(R.id.ivDefault).performClick();
		Intent details = started(tap);
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		// idlist holds every item id on the board in row order and pos holds the tapped index. The
		// tapped item's name and id are also saved under the Globals keys.
		assertEquals("[1, 3]", details.getStringArrayListExtra("idlist").toString());
		assertEquals("1", details.getStringExtra("pos"));
		assertEquals("Oak table", prefs().getString(com.obvevio.tapnsell.utils.Globals.ITEMNAME, ""));
		assertEquals("3", prefs().getString(com.obvevio.tapnsell.utils.Globals.ITEMID, ""));
	}

	@Test
	public void aReservationOfTheTappedItemOpensTheBuyScreen() throws Exception {
		TapInspireActivity tap = board("3", "tap");
		View oak = row(tap, R.id.lvt_Product, 1);
		oak.findViewById(R.id.ivMakeOffer).performClick(); // the adapter takes the user id on a row tap
		oak.findViewById(R.id.ivDefault).performClick();
		// LockItemBackTask is an inner class, so it is created through the adapter instance. It is
		// run directly after the two row taps have given the adapter the user and the item.
		TapInspiredAdapter adapter = (TapInspiredAdapter) ((ListView) tap.findViewById(R.id.lvt_Product)).getAdapter();
		adapter.new LockItemBackTask().execute("");
		Intent buy = awaitStarted(tap, BuyItemFragmentActivity.class);
		// The buy screen gets item 3 and its seller, user 2.
		assertEquals("3 2", buy.getStringExtra("itemid") + " " + buy.getStringExtra("from_id"));
	}

	@Test
	public void theHeartLikesTheItemAndOffersToShareIt() throws Exception {
		TapInspireActivity tap = board("1", "tap");
		// The like is checked three ways: the share dialog opens (waited on through its Twitter
		// icon), the count still reads "1", and the item now appears on user 1's watch list.
		row(tap, R.id.lvt_Product, 0).findViewById(R.id.btnFav).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivTwitter) != null);
		assertEquals("Share Using", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvHeader_Dialog));
		assertEquals("1", text(row(tap, R.id.lvt_Product, 0), R.id.btnFav));
		assertEquals("[Oak table $240]", rows(board("1", "Watch List"), R.id.lvt_Product).toString());
	}

	@Test
	public void aFacebookShareThatMustFirstAskToPostLeavesNoLoadingDialogShowing() throws Exception {
		TapInspireActivity tap = board("1", "tap");
		Session readOnly = new Session(tap); // signed in to Facebook without leave to post
		readOnly.openForRead(new Session.OpenRequest(tap));
		Session.setActiveSession(readOnly);
		row(tap, R.id.lvt_Product, 0).findViewById(R.id.btnFav).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivFacebook) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ivFacebook).performClick();
		// The test waits until the newest dialog is a ProgressDialog and then requires that it is
		// no longer showing.
		await(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextFifty() throws Exception {
		// Fifty copies of the table's third row, the oak table, are added with ids 100 to 149 at
		// price 500. User 1's board then has 51 rows: the seeded oak table at 240 and the 50
		// copies. The first page holds 50, so row 50 only arrives with the next page.
		JSONArray items = backend.table("items");
		for (int i = 100; i < 150; i++) {
			items.put(new JSONObject(items.getJSONObject(2).toString()).put("itemid", "" + i).put("price", "500"));
		}
		TapInspireActivity tap = board("1", "tap");
		assertEquals(50, rows(tap, R.id.lvt_Product).size());
		scrollToEnd(tap, R.id.lvt_Product);
		assertEquals(51, rows(tap, R.id.lvt_Product).size());
		assertEquals("Oak table $500", rows(tap, R.id.lvt_Product).get(50));
	}

	/** Shows the list's last row and lets the list come to rest there. */
	private static void scrollToEnd(Activity a, int listId) throws Exception {
		ListView lv = a.findViewById(listId);
		ListAdapter before = lv.getAdapter();
		// setSelection alone does not notify the list's scroll listener. The test idles the looper
		// so the list lays out at the last row, then reports SCROLL_STATE_IDLE to the listener
		// itself, which is what makes the screen request the next page.
		lv.setSelection(before.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		await(() -> lv.getAdapter() != before);
	}

	// Offers

	private static ReceivedOfferActivity offers(String userId) throws Exception {
		TestBackend.signIn(userId, "");
		return loaded(Robolectric.buildActivity(ReceivedOfferActivity.class), R.id.lv_offer);
	}

	/** The offer rows as "name price offer hours". */
	private static List<String> offerRows(Activity a) {
		ListAdapter adapter = ((ListView) a.findViewById(R.id.lv_offer)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, null);
			// " 23h" is added only when the hours field reads exactly "23". A just-made offer
			// shows that, since between 23 and 24 hours of its window remain.
			rows.add(text(row, R.id.tvName) + " " + text(row, R.id.txItemPrice) + " " + text(row, R.id.txItemOfferPrice)
					+ (text(row, R.id.txHrstext).equals("23") ? " 23h" : ""));
		}
		return rows;
	}

	private static String offer(String buyer, String item, String amount) {
		// The web service is called synchronously on the test thread. optString yields "" when the
		// reply has no "offerid", so a refused offer returns "".
		return new WebServices().MakeOfferFunction(buyer, item, amount).optString("offerid");
	}

	@Test
	public void anOfferIsMadeFromTheFormAndListedForBothSides() throws Exception {
		TestBackend.signIn("3", "Cora");
		MakeOffer form = Robolectric.buildActivity(MakeOffer.class, new Intent().putExtra("values",
				new ItemDetailsGetterSetter("Oak table", "", "", "", 2, "3"))).setup().get();
		assertEquals("Oak table", text(form.getWindow().getDecorView(), R.id.tvName));
		form.findViewById(R.id.btnSendOffer).performClick();
		// An empty amount is refused before any request, so the message can be read without
		// waiting.
		assertEquals("Please enter your offer amount.", dialogMessage());
		((EditText) form.findViewById(R.id.evOfferAmount)).setText("10");
		form.findViewById(R.id.btnSendOffer).performClick();
		await(() -> form.isFinishing());
		assertEquals(ReceivedOfferActivity.class.getName(), started(form).getComponent().getClassName());
		assertEquals("2", prefs().getString("MakeOfferActivity_position", ""));
		ReceivedOfferActivity made = offers("3");
		// Cora's new offer is listed first, with 23 hours left, before her earlier offer on the
		// silver ring.
		assertEquals("[Oak table 240 10 23h, Silver ring 95 90]", offerRows(made).toString());
		// The tab preference is checked to be absent after the form ran.
		assertEquals(false, prefs().contains("MakeOfferActivity_type_offer"));
		// The seller of the oak table sees the same offer in his list.
		assertEquals("Oak table 240 10 23h", offerRows(offers("2")).get(0));
	}

	@Test
	public void offersAreRefusedOnTheBuyersOwnItemAndFromABlockedBuyer() throws Exception {
		TestBackend.signIn("1", "Ann");
		MakeOffer form = Robolectric.buildActivity(MakeOffer.class, new Intent().putExtra("values",
				new ItemDetailsGetterSetter("Mountain bike", "", "", "", 0, "1"))).setup().get();
		((EditText) form.findViewById(R.id.evOfferAmount)).setText("20");
		form.findViewById(R.id.btnSendOffer).performClick();
		await(() -> "You cannot make an offer on your own item.".equals(dialogMessage()));
		// offer returns "" for user 3 on item 1, and for an amount of "0".
		assertEquals("", offer("3", "1", "20"));
		assertEquals("", offer("2", "1", "0"));
	}

	@Test
	public void offersReceivedShowFirstThenMadeWhenThereAreNone() throws Exception {
		assertEquals("[Silver ring 95 90, Oak table 240 200]", offerRows(offers("2")).toString());
		ReceivedOfferActivity cora = offers("3");
		// Cora has received no offers, so the screen loads again from the made tab. The wait
		// covers that second load.
		await(() -> offerRows(cora).size() == 1);
		assertEquals("[Silver ring 95 90]", offerRows(cora).toString());
		// Removing the table's third offer leaves Cora with none made or received, so the screen
		// shows a dialog instead of a list.
		backend.table("offers").remove(2);
		ReceivedOfferActivity none = offers("3");
		await(() -> "You have not made any offers yet.".equals(dialogMessage()));
		none.findViewById(R.id.ivBack).performClick();
		assertTrue(none.isFinishing());
	}

	@Test
	public void theTabsSwitchBetweenOffersMadeAndReceived() throws Exception {
		ReceivedOfferActivity ann = offers("1");
		assertEquals("[Toaster 25 20]", offerRows(ann).toString());
		reload(ann, R.id.lv_offer, ann.findViewById(R.id.ivMade));
		assertEquals("[Oak table 240 200]", offerRows(ann).toString());
		reload(ann, R.id.lv_offer, ann.findViewById(R.id.ivRecieve));
		assertEquals("[Toaster 25 20]", offerRows(ann).toString());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextTwentyOffers() throws Exception {
		for (int i = 0; i < 22; i++) {
			// Twenty-two more offers to seller 2 give him 24 received. The first page shows 20,
			// and scrolling loads the other 4.
			backend.table("offers").put(new JSONObject().put("offer_id", "" + (10 + i)).put("item_id", "8").put("buyer_id", "1")
					.put("seller_id", "2").put("amount", "" + (i + 1)).put("counter_offer", "").put("status", "pending")
					.put("time", "2026-12-01 00:00:00"));
		}
		ReceivedOfferActivity ben = offers("2");
		assertEquals(20, offerRows(ben).size());
		scrollToEnd(ben, R.id.lv_offer);
		assertEquals(24, offerRows(ben).size());
		shadowOf(Looper.getMainLooper()).idle();
		// After the next page is appended, the list stays near where it was scrolled rather than
		// jumping back to the top.
		assertTrue(((ListView) ben.findViewById(R.id.lv_offer)).getFirstVisiblePosition() > 0); // where it was, not the top
	}

	@Test
	public void aLaterPageWithNoOffersLeftShowsTheMadeOffersAlone() throws Exception {
		JSONArray table = backend.table("offers");
		int seeded = table.length();
		for (int i = 0; i < 22; i++) {
			table.put(new JSONObject().put("offer_id", "" + (10 + i)).put("item_id", "8").put("buyer_id", "1")
					.put("seller_id", "2").put("amount", "" + (i + 1)).put("counter_offer", "").put("status", "pending")
					.put("time", "2026-12-01 00:00:00"));
		}
		ReceivedOfferActivity ben = offers("2");
		// The added rows are removed after the first page has loaded, so the request for the next
		// page finds no received offers left. The screen then shows Ben's made offers alone
		// instead of appending.
		while (table.length() > seeded) {
			table.remove(seeded);
		}
		scrollToEnd(ben, R.id.lv_offer);
		// The wait accepts either a shorter list or the no-made-offers dialog, so a wrong outcome
		// fails on the assertion below rather than on a timeout.
		await(() -> offerRows(ben).size() < 20 || "You have not made any offers yet.".equals(dialogMessage()));
		assertEquals("[Toaster 25 20]", offerRows(ben).toString());
	}

	@Test
	public void leavingWhileTheOffersLoadLeavesTheClosedScreenAlone() throws Exception {
		TestBackend.signIn("2", "Ben");
		ActivityController<ReceivedOfferActivity> screen;
		synchronized (backend) { // the back end answers once the screen is gone
			screen = Robolectric.buildActivity(ReceivedOfferActivity.class).setup();
			screen.get().findViewById(R.id.ivBack).performClick();
			// The screen is backed out, paused, stopped and destroyed while the lock is still
			// held.
			screen.pause().stop().destroy();
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int[] quiet = { 0 };
		// The AsyncTask pool must show no active or queued task on three polls in a row, so the
		// delayed reply has been fully handled. A single quiet poll could fall between two tasks.
		await(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) == 3);
		// The destroyed screen must never get an adapter from the late reply.
		assertNull(((ListView) screen.get().findViewById(R.id.lv_offer)).getAdapter());
	}

	/** The user's offers on the tab MakeOffer leads to ("Y": made) or the first one. */
	private static ReceivedOfferActivity offers(String userId, String made) throws Exception {
		// commit writes the tab choice synchronously, so it is in place before the screen reads it
		// during setup.
		prefs().edit().putString("MakeOfferActivity_type_offer", made).commit();
		return offers(userId);
	}

	private JSONObject item(String id) throws Exception {
		// Item id N is read from table index N-1, which relies on the items table holding ids 1,
		// 2, 3 in order.
		return backend.table("items").getJSONObject(Integer.parseInt(id) - 1);
	}

	private static long seconds(View row) {
		// The three countdown fields are turned into seconds. For example 23, 59 and 58 give
		// 23*3600 + 59*60 + 58 = 86398.
		return Long.parseLong(text(row, R.id.txHrstext)) * 3600 + Long.parseLong(text(row, R.id.txMinsText)) * 60
				+ Long.parseLong(text(row, R.id.txSecsText));
	}

	@Test
	public void anAcceptedOfferShowsItsBannerAndSettleAndTheTimeLeftCountsDown() throws Exception {
		// Backdating the second offer puts it past its window, and the new offer on item 1 becomes
		// the pending row above it.
		backend.table("offers").getJSONObject(1).put("time", "2020-01-01 00:00:00");
		offer("2", "1", "50");
		ReceivedOfferActivity ben = offers("2", "Y");
		View accepted = row(ben, R.id.lv_offer, 1);
		assertEquals("Toaster 25 20", offerRows(ben).get(1));
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.offer_banner).getVisibility());
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.ivSettle).getVisibility());
		assertEquals(View.GONE, accepted.findViewById(R.id.ivAcceptOffer).getVisibility());
		// the accepted row's view, shown again for the pending offer above it
		View reused = ((ListView) ben.findViewById(R.id.lv_offer)).getAdapter().getView(0, accepted, null);
		// When handed the accepted row's view to reuse, the adapter must hide the banner again and
		// show the accept button for the pending offer.
		assertEquals(View.GONE, reused.findViewById(R.id.offer_banner).getVisibility());
		assertEquals(View.VISIBLE, reused.findViewById(R.id.ivAcceptOffer).getVisibility());
		long left = seconds(row(ben, R.id.lv_offer, 0));
		assertTrue(left > 23 * 3600 && left <= 24 * 3600);
		// Idling the main looper for two seconds lets the countdown tick. The fresh offer drops by
		// exactly 2 seconds, and the expired one stays at 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(left - 2, seconds(row(ben, R.id.lv_offer, 0)));
		assertEquals(0, seconds(row(ben, R.id.lv_offer, 1)));
	}

	@Test
	public void theBuyersPictureOpensTheirProfile() throws Exception {
		ReceivedOfferActivity ben = offers("2", "N");
		row(ben, R.id.lv_offer, 0).findViewById(R.id.userImageview).performClick();
		Intent profile = started(ben);
		assertEquals(TapSellReviewUser.class.getName(), profile.getComponent().getClassName());
		// The buyer of Ben's first received offer is user 3.
		assertEquals("3", profile.getStringExtra("othersUserID"));
		assertEquals("watch", profile.getStringExtra("MyAccount_Flag"));
	}

	@Test
	public void chatOpensTheConversationWithTheOtherSide() throws Exception {
		ReceivedOfferActivity ann = offers("1", "Y");
		row(ann, R.id.lv_offer, 0).findViewById(R.id.imageChatbtn).performClick();
		Intent chat = started(ann);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getStringExtra("itemid"));
		assertEquals("2", chat.getStringExtra("from_id"));
		// ItemArray holds the ids of the items in Ann's made list.
		assertEquals("[3]", chat.getStringArrayListExtra("ItemArray").toString());
	}

	@Test
	public void counterOpensTheCounterOfferScreen() throws Exception {
		ReceivedOfferActivity ben = offers("2", "N");
		row(ben, R.id.lv_offer, 1).findViewById(R.id.ivCounter).performClick();
		Intent counter = started(ben);
		assertEquals(CounterOfferActivity.class.getName(), counter.getComponent().getClassName());
		assertEquals("1", counter.getStringExtra("Counter_offerid"));
		assertEquals("Oak table", counter.getStringExtra("Counter_name"));
		assertEquals("1", counter.getStringExtra("Counter_to_id"));
		// Counter_isbuyer is "N" because Ben answers from the received tab.
		assertEquals("N", counter.getStringExtra("Counter_isbuyer"));
	}

	@Test
	public void theSellerAcceptsAnOfferAndTheBuyerSeesItAccepted() throws Exception {
		// Ann's new offer of 10 on the oak table is Ben's first received row.
		offer("1", "3", "10");
		ReceivedOfferActivity ben = offers("2", "N");
		assertEquals("Oak table 240 10 23h", offerRows(ben).get(0));
		row(ben, R.id.lv_offer, 0).findViewById(R.id.ivAcceptOffer).performClick();
		await(() -> "Great! You will get notified once buyer completes order.".equals(dialogMessage()));
		// Once accepted, Ann's made tab shows settle for the offer.
		View made = row(offers("1", "Y"), R.id.lv_offer, 0);
		assertEquals(View.VISIBLE, made.findViewById(R.id.ivSettle).getVisibility());
	}

	@Test
	public void anExpiredOrAnsweredOfferCannotBeAccepted() throws Exception {
		// Backdating the first offer makes it expired, and the refusal comes back as a toast
		// rather than a dialog.
		backend.table("offers").getJSONObject(0).put("time", "2020-01-01 00:00:00");
		ReceivedOfferActivity ben = offers("2", "N");
		row(ben, R.id.lv_offer, 1).findViewById(R.id.ivAcceptOffer).performClick();
		await(() -> "This offer has expired.".equals(ShadowToast.getTextOfLatestToast()));
		// Ann's first received offer has already been accepted, so accepting it again is refused.
		row(offers("1", "N"), R.id.lv_offer, 0).findViewById(R.id.ivAcceptOffer).performClick();
		await(() -> "This offer has already been answered.".equals(ShadowToast.getTextOfLatestToast()));
		View pending = row(offers("2", "N"), R.id.lv_offer, 0);
		// While the block runs, the back end replies with an empty JSON object, which the screen
		// reports as a slow connection.
		TestBackend.answering("{}", () -> {
			pending.findViewById(R.id.ivAcceptOffer).performClick();
			await(() -> "Your internet connection is too slow".equals(dialogMessage()));
		});
	}

	@Test
	public void settleHoldsTheItemAndGoesOnToTheRequestAtTheAcceptedPrice() throws Exception {
		ReceivedOfferActivity ben = offers("2", "Y");
		// Ben's first made offer is the accepted one, so settle holds the item and moves on to the
		// request screen.
		row(ben, R.id.lv_offer, 0).findViewById(R.id.ivSettle).performClick();
		await(() -> ben.isFinishing());
		Intent request = started(ben);
		assertEquals(RequestItem.class.getName(), request.getComponent().getClassName());
		assertEquals("2", request.getStringExtra("itemid"));
		assertEquals("1", request.getStringExtra("from_id"));
		assertEquals("20", request.getStringExtra("offer_price"));
		assertEquals("offer", request.getStringExtra("typecoming"));
		// The accepted price is also saved under CHKPrice.
		assertEquals("20", prefs().getString("CHKPrice", ""));
	}

	@Test
	public void settleIsRefusedWhenTheSellerBlockedTheBuyerOrAnotherBuyerHoldsTheItem() throws Exception {
		// The added offer is accepted at 50 from buyer 3 to seller 1 on item 6, and it appears as
		// Cora's second made row.
		backend.table("offers").put(new JSONObject().put("offer_id", "9").put("item_id", "6").put("buyer_id", "3")
				.put("seller_id", "1").put("amount", "50").put("counter_offer", "").put("status", "accepted")
				.put("time", "2026-12-01 00:00:00"));
		ReceivedOfferActivity cora = offers("3", "Y");
		row(cora, R.id.lv_offer, 1).findViewById(R.id.ivSettle).performClick();
		await(() -> "You are blocked by the seller".equals(dialogMessage()));
		// Marking item 2 reserved by user 3 makes Ben's settle on it fail.
		item("2").put("reserved_by_id", "3");
		ReceivedOfferActivity ben = offers("2", "Y");
		row(ben, R.id.lv_offer, 0).findViewById(R.id.ivSettle).performClick();
		await(() -> "Sorry, this item is reserved by another user.".equals(dialogMessage()));
	}

	// The buyer's side of an accepted offer: the notice and the deal screen

	@Test
	public void theAcceptedNoticeLeadsToTheDeal() {
		// The notice passes its sender as notification_fromid. The deal screen receives it as
		// to_id.
		Intent notice = new Intent().putExtra("notification_text", "Offer accepted.").putExtra("notification_offerid", "2")
				.putExtra("notification_itemname", "Toaster").putExtra("notification_fromid", "1")
				.putExtra("notification_itemid", "2").putExtra("notification_itemimage", WebServices.localImageUrl + "items/2.png");
		Accept_OfferBuyerActivity screen = Robolectric.buildActivity(Accept_OfferBuyerActivity.class, notice).setup().get();
		assertEquals("Offer accepted.", text(screen.getWindow().getDecorView(), R.id.tvMessage));
		screen.findViewById(R.id.btnViewDeal).performClick();
		Intent deal = started(screen);
		assertEquals(ItsDealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals("2", deal.getStringExtra("notification_offerid"));
		assertEquals("1", deal.getStringExtra("to_id"));
		assertEquals("Toaster", deal.getStringExtra("itemname"));
	}

	private static ItsDealActivity deal(String offerId, String itemId, String sellerId) throws Exception {
		TestBackend.signIn("1", "Ann");
		ItsDealActivity deal = Robolectric.buildActivity(ItsDealActivity.class, new Intent().putExtra("notification_offerid", offerId)
				.putExtra("notification_itemimage", WebServices.localImageUrl + "items/3.png").putExtra("notification_itemid", itemId)
				.putExtra("to_id", sellerId).putExtra("itemname", "Oak table")).setup().get();
		// A non-empty price means the offer's details have come back from the back end.
		await(() -> text(deal.getWindow().getDecorView(), R.id.txPrice).length() > 0);
		return deal;
	}

	@Test
	public void theDealShowsTheAgreedPriceAndTheTimeLeft() throws Exception {
		ItsDealActivity deal = deal(offer("1", "3", "10"), "3", "2");
		assertEquals("It's a Deal!", text(deal.getWindow().getDecorView(), R.id.tvName));
		assertEquals("10", text(deal.getWindow().getDecorView(), R.id.txPrice));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("23", text(deal.getWindow().getDecorView(), R.id.txHrstext));
		// A second deal, for seeded offer 3 on item 5, shows that offer's amount of 90.
		assertEquals("90", text(deal("3", "5", "2").getWindow().getDecorView(), R.id.txPrice));
		deal.findViewById(R.id.close_linear).performClick();
		assertTrue(deal.isFinishing());
	}

	@Test
	public void theTimeLeftRunsOnlyForALoadedDealAndStopsWhenTheDealCloses() throws Exception {
		TestBackend.signIn("1", "Ann");
		// An unknown offer id ends in an error alert, so the countdown never starts and the
		// minutes field stays "" even two minutes later.
		ItsDealActivity missing = Robolectric.buildActivity(ItsDealActivity.class, new Intent().putExtra("notification_offerid", "99")).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals("", text(missing.getWindow().getDecorView(), R.id.txMinsText));
		org.robolectric.android.controller.ActivityController<ItsDealActivity> shown = Robolectric.buildActivity(ItsDealActivity.class,
				new Intent().putExtra("notification_offerid", offer("1", "3", "10")).putExtra("notification_itemid", "3").putExtra("to_id", "2")).setup();
		await(() -> text(shown.get().getWindow().getDecorView(), R.id.txPrice).length() > 0);
		shown.get().findViewById(R.id.close_linear).performClick();
		shown.pause().stop().destroy();
		// The minutes field is read after the screen is destroyed and must not change over the
		// next two minutes.
		String left = text(shown.get().getWindow().getDecorView(), R.id.txMinsText);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(left, text(shown.get().getWindow().getDecorView(), R.id.txMinsText));
	}

	@Test
	public void eachExpiryWarningIsSentOnce() throws Exception {
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// Each offer's time is set in UTC to now minus (86400 - left) seconds. For 320 that is
		// 86080 seconds ago, leaving 5:20 of the 24-hour window.
		for (long left : new long[] { 320, 3620 }) { // 5:20 and 1:00:20 left
			backend.table("offers").put(new JSONObject().put("offer_id", "" + left).put("item_id", "3").put("buyer_id", "1")
					.put("seller_id", "2").put("amount", "10").put("counter_offer", "").put("status", "accepted")
					.put("time", utc.format(new java.util.Date(System.currentTimeMillis() - (24 * 3600 - left) * 1000))));
			deal("" + left, "3", "2");
		}
		// Three minutes of idling take 320 seconds left past 300 and 3620 past 3600, so each
		// warning threshold is crossed exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		List<String> sent = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Leanplum")) {
			sent.add(item.msg);
		}
		// The log entries are sorted because the two deals may log in either order.
		java.util.Collections.sort(sent);
		assertEquals("[track Offer_About_To_Expire_1_Hour_Before, track Offer_About_To_Expire_5_Mins_Before]", sent.toString());
	}

	@Test
	public void settlingTheDealHoldsTheItemAndOpensTheCheckoutAtTheDealPrice() throws Exception {
		ItsDealActivity deal = deal(offer("1", "3", "10"), "3", "2");
		deal.findViewById(R.id.settle).performClick();
		await(() -> deal.isFinishing());
		Intent buy = started(deal);
		assertEquals(BuyItemFragmentActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("10", buy.getStringExtra("offer_price"));
		assertEquals("2", buy.getStringExtra("from_id"));
		assertEquals("acceptedOffer", buy.getStringExtra("ProductDetail_back"));
		// Settling writes the buyer's id, user 1, into the item's reserved_by_id.
		assertEquals("1", item("3").getString("reserved_by_id"));
		// another buyer holds it
		item("3").put("reserved_by_id", "3");
		// With the item now held by user 3, a fresh deal on a new offer is refused at settle.
		ItsDealActivity again = deal(offer("1", "3", "11"), "3", "2");
		again.findViewById(R.id.settle).performClick();
		await(() -> "Sorry, this item is reserved by another user.".equals(dialogMessage()));
	}
}
