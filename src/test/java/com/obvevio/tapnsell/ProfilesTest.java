/*
 * Robolectric tests drive the user profile, a user's item lists, the message board and the review
 * screen against a backend that setUp starts before each test. The helpers open screens with
 * string extras, wait for a list adapter to reach an exact row count, render single rows, and wait
 * for toasts or dialog text, because these screens load their data in the background. Each test
 * signs in through TestBackend, clicks views, and then checks the intent the screen started, the
 * rows shown, prefs or backend tables. Some tests edit backend tables before a screen opens.
 * WebServices.newBaseUrl is static and shared, so the test that changes it restores it in a
 * finally block.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.layOutAfterFetch;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.signIn;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.chat.MessageBoardActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.shop.RequestItem;
import com.obvevio.tapnsell.shop.ReviewUserActivity;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.tabboard.downmenu.MyAccountActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import tapnsell.backend.Backend;

/**
 * The Robolectric runner lets the activities, views and shadows below run on the JVM without a
 * device.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	/**
	 * Tests take table handles from this instance ("reviews", "items", "messages") and add or read
	 * rows, so later fetches see the changes and reservations can be checked.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// Reassigned before every test, so each test works with the instance started for it.
		backend = TestBackend.start();
	}

	/**
	 * Casts the found view to TextView, so an id that names another view type throws
	 * ClassCastException, and a missing id throws a NullPointerException.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Extras are read in key/value pairs. For example, open(X, "type", "active", "userid", "1")
	 * puts type=active and userid=1. An odd count throws on the last key, and no extras gives an
	 * empty intent. setup() runs the activity through create, start and resume before it is
	 * returned.
	 */
	private static <T extends Activity> T open(Class<T> screen, String... extras) {
		Intent start = new Intent();
		for (int i = 0; i < extras.length; i += 2) {
			start.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(screen, start).setup().get();
	}

	/**
	 * The count must match exactly, so a test expecting 50 rows keeps waiting if 55 arrive in one
	 * page. Checking the adapter for null first covers the time before the first fetch sets it.
	 */
	private static ListView list(Activity a, int id, int rows) throws Exception {
		ListView list = (ListView) a.findViewById(id);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return list;
	}

	/**
	 * Passing a null convertView builds a new row view on each call, so a row read again after a
	 * change shows the adapter's current data, and clicks on it run the listeners the adapter
	 * attached.
	 */
	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Only the latest toast is compared, so a toast shown earlier with the same text already
	 * satisfies the wait. Tests that expect the same text twice call ShadowToast.reset() in
	 * between.
	 */
	private static void awaitToast(String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Scrolls to the last row and lets the list come to rest, as the paging listener expects. */
	private static void scrollToEnd(ListView list) {
		// Selecting the last index and laying the list out with a very tall height puts the final
		// row in the visible range. For 50 rows the selection is 49. The IDLE state is then sent
		// straight to the listener the screen registered.
		list.setSelection(list.getCount() - 1);
		list.measure(0, 0);
		list.layout(0, 0, 480, 100000);
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Points the app at a server that is not there, as with no network: every reply is null. */
	private static void offline() {
		// Each call appends one more "offline/" segment, so callers save the original value and
		// restore it themselves.
		WebServices.newBaseUrl = WebServices.newBaseUrl + "offline/";
	}

	/**
	 * Every call clicks the more button again and returns the newest dialog. Tests reopen it to
	 * read the follow or block label as it is after the last action.
	 */
	private static View moreDialog(TapSellReviewUser profile) {
		profile.findViewById(R.id.moreClick).performClick();
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Ben looking at Ann's current listing (her Mountain bike; her other two items are ordered). */
	private UserActiveSold annsListing(String viewer) throws Exception {
		// Passing "" as the viewer is how tests reach the signed-out case. The list always belongs
		// to user 1 and shows the "active" type.
		signIn(viewer, "");
		return open(UserActiveSold.class, "type", "active", "userid", "1");
	}

	/**
	 * The comments are "Review 0" to "Review n-1", all with reviewer 2 and rating 4. The minute in
	 * each date is i padded to two digits, so the rows sort in the order they were added.
	 */
	private void addReviews(String userId, int n) {
		JSONArray reviews = backend.table("reviews");
		for (int i = 0; i < n; i++) {
			reviews.put(new JSONObject(java.util.Map.of("user_id", userId, "reviewer_id", "2", "comment", "Review " + i,
					"rating", "4", "date", String.format("2026-10-01 10:%02d:00", i))));
		}
	}

	// TapSellReviewUser

	@Test
	public void j161ProfileShowsTheUserAndTheirReviews() throws Exception {
		// User 2 views user 1's profile. The wait on the review list makes sure the profile data
		// has loaded before the labels are read.
		signIn("2", "Ben");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "1", "MyAccount_Flag", "watch");
		ListView reviews = list(p, R.id.lvtListReview, 2);
		assertEquals("Ann Baker", text(p.getWindow().getDecorView(), R.id.tvUserName));
		assertEquals("(4.5)  Based on 2 reviews", text(p.getWindow().getDecorView(), R.id.tvUserRatting));
		// The three listing counters are read as sold, bought and current.
		assertEquals("2 4 1", p.tvSale.getText() + " " + p.tvBuy.getText() + " " + p.tvCurrent.getText());
		assertEquals("1 1", p._followers.getText() + " " + p._following.getText());
		assertEquals("Cora", text(row(reviews, 0), R.id.tvUserName));
		assertEquals(View.VISIBLE, p.findViewById(R.id.moreClick).getVisibility());
		// Viewing your own id (user 2 signed in, othersUserID 2) hides the more menu with
		// INVISIBLE rather than GONE.
		TapSellReviewUser own = open(TapSellReviewUser.class, "othersUserID", "2", "MyAccount_Flag", "watch");
		assertEquals(View.INVISIBLE, own.findViewById(R.id.moreClick).getVisibility());
	}

	@Test
	public void j161OwnProfileFromMyAccountHasNoFollowMenu() {
		signIn("1", "Ann");
		MyAccountActivity account = open(MyAccountActivity.class);
		account.findViewById(R.id.btnProfile).performClick();
		// The profile is built from the intent the My Account button started, so it gets only the
		// extras that button sets.
		TapSellReviewUser own = Robolectric.buildActivity(TapSellReviewUser.class, started(account)).setup().get();
		assertEquals(View.INVISIBLE, own.findViewById(R.id.moreClick).getVisibility());
	}

	@Test
	public void j162ScrollingToTheEndAppendsTheNextPage() throws Exception {
		// Fifty-five reviews fill one page of 50 plus a second page of 5. The newest row comes
		// first, so "Review 0", the oldest, ends up last at index 54.
		addReviews("3", 55);
		signIn("2", "Ben");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "3", "MyAccount_Flag", "watch");
		scrollToEnd(list(p, R.id.lvtListReview, 50));
		ListView reviews = list(p, R.id.lvtListReview, 55);
		assertEquals("Review 0", text(row(reviews, 54), R.id.tvName));
	}

	@Test
	public void j162AScrollFarFromTheEndSkipsNoPage() throws Exception {
		addReviews("3", 55);
		signIn("2", "Ben");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "3", "MyAccount_Flag", "watch");
		ListView reviews = list(p, R.id.lvtListReview, 50);
		// A real gesture begins with a touch scroll. Sending that state before coming to rest at
		// the end must still load exactly one more page, reaching 55 rows.
		shadowOf(reviews).getOnScrollListener().onScrollStateChanged(reviews, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrollToEnd(reviews);
		assertEquals("Review 0", text(row(list(p, R.id.lvtListReview, 55), 54), R.id.tvName));
	}

	@Test
	public void j163ListingCountersOpenTheUsersItems() {
		signIn("2", "Ben");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "1", "MyAccount_Flag", "watch");
		// The clickable views and the expected "type" extras are paired by index. Each click is
		// checked against the intent it started, and each one must carry userid 1.
		int[] views = { R.id.llCurretListing, R.id.soldListing, R.id.buylisting };
		String[] types = { "active", "sold", "buy" };
		for (int i = 0; i < views.length; i++) {
			p.findViewById(views[i]).performClick();
			Intent next = started(p);
			assertEquals(UserActiveSold.class.getName(), next.getComponent().getClassName());
			assertEquals(types[i] + " 1", next.getStringExtra("type") + " " + next.getStringExtra("userid"));
		}
	}

	@Test
	public void j164FollowAndUnfollowFromTheMoreMenu() throws Exception {
		// User 3 follows user 1, so the follower count goes from 1 to 2 and back to 1 after the
		// unfollow. The menu label must flip from Follow to Unfollow in between.
		signIn("3", "Cora");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "1", "MyAccount_Flag", "watch");
		list(p, R.id.lvtListReview, 2);
		View menu = moreDialog(p);
		assertEquals("Follow", text(menu, R.id.followtext));
		menu.findViewById(R.id.followimage).performClick();
		awaitToast("Successfully followed");
		assertEquals("2", p._followers.getText().toString());
		menu = moreDialog(p);
		assertEquals("Unfollow", text(menu, R.id.followtext));
		menu.findViewById(R.id.followimage).performClick();
		awaitToast("Successfully Unfollowed");
		assertEquals("1", p._followers.getText().toString());
	}

	@Test
	public void j165BlockAndUnblockFromTheMoreMenu() throws Exception {
		// User 1 blocks and then unblocks user 2. The reopened menu must offer Unblock once the
		// block has gone through.
		signIn("1", "Ann");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "2", "MyAccount_Flag", "watch");
		list(p, R.id.lvtListReview, 1);
		moreDialog(p).findViewById(R.id.blockimage).performClick();
		awaitToast("Successfully blocked");
		View menu = moreDialog(p);
		assertEquals("Unblock", text(menu, R.id.blocktext));
		menu.findViewById(R.id.blockimage).performClick();
		awaitToast("Successfully Unblocked");
	}

	@Test
	public void j166BackReturnsToMyAccountOnlyWhenItCameFromThere() throws Exception {
		signIn("1", "Ann");
		// Without othersUserID the profile shows the signed-in user. Only with the "MyAccount"
		// flag does the back button reopen MyAccountActivity with that flag and finish the
		// profile.
		TapSellReviewUser own = open(TapSellReviewUser.class, "MyAccount_Flag", "MyAccount");
		list(own, R.id.lvtListReview, 2);
		own.findViewById(R.id.ivBack).performClick();
		Intent next = started(own);
		assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("MyAccount", next.getStringExtra("MyAccount_Flag"));
		assertTrue(own.isFinishing());
		// With any other flag, such as "wallet", hardware back just finishes the profile and
		// starts nothing.
		TapSellReviewUser other = open(TapSellReviewUser.class, "othersUserID", "2", "MyAccount_Flag", "wallet");
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(other.isFinishing());
		assertEquals(null, started(other));
	}

	// UserActiveSold

	@Test
	public void j25ListsTheUsersActiveSoldAndBoughtItems() throws Exception {
		// User 1 has 1 active, 2 sold and 4 bought items. The sold banner is visible only on rows
		// of the sold list, and opening the list sets the SHOPBACK pref to an empty string.
		UserActiveSold active = annsListing("2");
		View bike = row(list(active, R.id.lvt_Product, 1), 0);
		assertEquals("Current listing", text(active.getWindow().getDecorView(), R.id.tvHeader));
		assertEquals("Mountain bike $180.00 1 Ann", text(bike, R.id.tvName) + " " + text(bike, R.id.tvPrice) + " "
				+ text(bike, R.id.btnFav) + " " + text(bike, R.id.tvUserName));
		assertEquals(View.INVISIBLE, bike.findViewById(R.id.soldbanner).getVisibility());
		assertEquals("", prefs().getString(Globals.SHOPBACK, null));
		UserActiveSold sold = open(UserActiveSold.class, "type", "sold", "userid", "1");
		assertEquals(View.VISIBLE, row(list(sold, R.id.lvt_Product, 2), 0).findViewById(R.id.soldbanner).getVisibility());
		assertEquals("Sold listing", text(sold.getWindow().getDecorView(), R.id.tvHeader));
		UserActiveSold bought = open(UserActiveSold.class, "type", "buy", "userid", "1");
		list(bought, R.id.lvt_Product, 4);
		assertEquals("Buy listing", text(bought.getWindow().getDecorView(), R.id.tvHeader));
		// User 3 has no active items, so the list raises a toast instead of rows.
		open(UserActiveSold.class, "type", "active", "userid", "3");
		awaitToast("No items found");
	}

	@Test
	public void j26SearchReplacesTheListAndRefusesEmptyText() throws Exception {
		UserActiveSold screen = annsListing("2");
		list(screen, R.id.lvt_Product, 1);
		screen.findViewById(R.id.ivSearchbtn).performClick();
		// An empty search box shows a dialog, and no request is made.
		assertEquals("Please enter text to search.", dialogMessage());
		((EditText) screen.findViewById(R.id.evSearch)).setText("table");
		screen.findViewById(R.id.ivSearchbtn).performClick();
		ListView found = (ListView) screen.findViewById(R.id.lvt_Product);
		// The old list already had 1 row, so the wait also checks the name. Waiting on the count
		// alone could pass before the results arrive.
		await(() -> found.getAdapter().getCount() == 1 && text(row(found, 0), R.id.tvName).equals("Oak table"));
	}

	@Test
	public void j26SearchSignedOutAsksToLogInAgain() throws Exception {
		// Signed out, a search with text shows the login-again dialog instead of results.
		UserActiveSold screen = annsListing("");
		list(screen, R.id.lvt_Product, 1);
		((EditText) screen.findViewById(R.id.evSearch)).setText("table");
		screen.findViewById(R.id.ivSearchbtn).performClick();
		assertEquals("Please Login again.", dialogMessage());
	}

	@Test
	public void j27LocationSearchReplacesTheList() throws Exception {
		UserActiveSold screen = annsListing("2");
		ListView shown = list(screen, R.id.lvt_Product, 1);
		((EditText) screen.findViewById(R.id.evSearch)).setText("Los Angeles");
		// The location search reads its place from the same search box. Two of the results are
		// expected, in this order.
		layOutAfterFetch(shown, () -> screen.findViewById(R.id.search_location).performClick());
		ListView found = list(screen, R.id.lvt_Product, 2);
		assertEquals("[Silver ring, Road helmet]", "[" + text(row(found, 0), R.id.tvName) + ", " + text(row(found, 1), R.id.tvName) + "]");
	}

	@Test
	public void j28PriceReloadsTheSameList() throws Exception {
		UserActiveSold screen = annsListing("2");
		ListView rows = list(screen, R.id.lvt_Product, 1);
		// The reload keeps 1 row, so the test waits for a new adapter object. A count check could
		// not tell that the reload happened.
		Object before = rows.getAdapter();
		screen.findViewById(R.id.ivPrice).performClick();
		await(() -> rows.getAdapter() != before);
		assertEquals("Mountain bike", text(row(list(screen, R.id.lvt_Product, 1), 0), R.id.tvName));
	}

	@Test
	public void j28ReloadShowsANewListingOnceItsRowsAreIn() throws Exception {
		UserActiveSold screen = annsListing("2");
		ListView rows = list(screen, R.id.lvt_Product, 1);
		JSONArray items = backend.table("items");
		// The copy is made by a toString round trip, so only itemid and name differ and the new
		// row stays an active item of the same seller. The reload must then show 2 rows.
		items.put(new JSONObject(items.getJSONObject(0).toString()).put("itemid", "20").put("name", "Kids bike"));
		layOutAfterFetch(rows, () -> screen.findViewById(R.id.ivPrice).performClick());
		list(screen, R.id.lvt_Product, 2);
	}

	@Test
	public void j29RowImageOpensTheItemButNotOnesOwn() throws Exception {
		UserActiveSold screen = annsListing("2");
		// Tapping another seller's item opens ItemDetails with a one-entry id list, position 0 and
		// a back tag. Item id, price (180) and seller id are also stored in prefs.
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivDefault).performClick();
		Intent next = started(screen);
		assertEquals(ItemDetails.class.getName(), next.getComponent().getClassName());
		assertEquals("[1] 0 ListActivity", next.getSerializableExtra("idlist") + " " + next.getStringExtra("pos") + " "
				+ next.getStringExtra("ProductDetail_back"));
		assertEquals("1 180 1", prefs().getString(Globals.ITEMID, "") + " " + prefs().getString(Globals.ITEMPRICE, "")
				+ " " + prefs().getString(Globals.SELLERID, ""));
		// When the seller taps their own item, a dialog explains how buyers see it, and the
		// details screen does not open.
		UserActiveSold own = annsListing("1");
		row(list(own, R.id.lvt_Product, 1), 0).findViewById(R.id.ivDefault).performClick();
		assertEquals("This is how buyers will interact with your listing :)", dialogMessage());
	}

	@Test
	public void j30LikeCountsTheLike() throws Exception {
		// User 3 likes the item, so the like count goes from 1 to 2. The row is rebuilt on each
		// check, and the item in mList is marked "Y".
		UserActiveSold screen = annsListing("3");
		ListView rows = list(screen, R.id.lvt_Product, 1);
		row(rows, 0).findViewById(R.id.btnFav).performClick();
		await(() -> text(row(rows, 0), R.id.btnFav).equals("2"));
		assertEquals("Y", screen.mList.get(0).getHas_like());
	}

	@Test
	public void j31ChatOpensTheConversationWithTheSeller() throws Exception {
		UserActiveSold screen = annsListing("2");
		// The chat intent carries the item id, the seller id as from_id, a back tag and the row
		// position, and the list screen finishes.
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivChat).performClick();
		Intent chat = started(screen);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1 1 ListingActivity 0", chat.getStringExtra("itemid") + " " + chat.getStringExtra("from_id") + " "
				+ chat.getStringExtra("Chat_Back") + " " + chat.getStringExtra("ITEMPOSITION"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void j32MakeOfferOpensTheOfferForm() throws Exception {
		UserActiveSold screen = annsListing("2");
		// MakeOffer gets the whole row item as a parcelable "values" extra.
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivMakeOffer).performClick();
		Intent offer = started(screen);
		assertEquals(MakeOffer.class.getName(), offer.getComponent().getClassName());
		ItemDetailsGetterSetter values = offer.getParcelableExtra("values");
		assertEquals("Mountain bike 1", values.strItemName + " " + values.strItemId);
	}

	@Test
	public void j33BuyReservesTheItemAndOpensCheckout() throws Exception {
		UserActiveSold screen = annsListing("2");
		// The buy runs a reservation request first, so the test waits for checkout to start. The
		// backend then records buyer 2 as reserved_by_id, and the item name is stored in prefs.
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivBuy).performClick();
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent buy = started(screen);
		assertEquals(BuyItemFragmentActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1 1 0 ListingActivity", buy.getStringExtra("itemid") + " " + buy.getStringExtra("from_id") + " "
				+ buy.getStringExtra("position") + " " + buy.getStringExtra("ProductDetail_back"));
		assertEquals("2", backend.table("items").optJSONObject(0).optString("reserved_by_id"));
		assertEquals("Mountain bike", prefs().getString(Globals.ITEMNAME, ""));
	}

	@Test
	public void j33SignedOutBuyOnTheSecondRowReservesThatRowsItemAfterLogin() throws Exception {
		// A second active item is added so the tapped row is row 1, not row 0. The login result is
		// returned with the login intent's own extras copied back. After it, only the new item is
		// reserved and item 0 stays untouched.
		JSONArray items = backend.table("items");
		items.put(new JSONObject(items.getJSONObject(0).toString()).put("itemid", "20").put("name", "Kids bike"));
		UserActiveSold screen = annsListing("");
		row(list(screen, R.id.lvt_Product, 2), 1).findViewById(R.id.ivBuy).performClick();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		signIn("2", "Ben");
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login));
		Intent buy = TestBackend.awaitStarted(screen, BuyItemFragmentActivity.class);
		assertEquals("20", buy.getStringExtra("itemid"));
		assertEquals("Kids bike", prefs().getString(Globals.ITEMNAME, ""));
		assertEquals("2", items.getJSONObject(items.length() - 1).optString("reserved_by_id"));
		assertEquals("", items.getJSONObject(0).optString("reserved_by_id"));
	}

	@Test
	public void buyAndLikeWithNoNetworkSaySo() throws Exception {
		// The static base URL is saved here and restored in finally, so a failure cannot leave
		// later tests pointed at the offline path.
		String server = WebServices.newBaseUrl;
		try {
			UserActiveSold screen = annsListing("2");
			ListView rows = list(screen, R.id.lvt_Product, 1);
			// An empty JSON object is given to TestBackend.answering as the reply for the buy, and
			// the buy must still end in the slow-connection toast.
			TestBackend.answering("{}", () -> {
				row(rows, 0).findViewById(R.id.ivBuy).performClick();
				awaitToast("Your internet connection is too slow");
			});
			// The next wait expects the same toast text, so the old toast is cleared to keep it
			// from matching at once.
			ShadowToast.reset();
			offline();
			row(rows, 0).findViewById(R.id.ivBuy).performClick();
			awaitToast("Your internet connection is too slow");
			// With every reply null, a like shows the slow-connection message as a dialog, not a
			// toast.
			row(rows, 0).findViewById(R.id.btnFav).performClick();
			await(() -> "Your internet connection is too slow".equals(dialogMessage()));
			WebServices.newBaseUrl = server;
			screen = annsListing("");
			row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivBuy).performClick();
			Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
			signIn("2", "Ben");
			// The user signs in while still online, and only then goes offline. This way the
			// action that resumes after login is the one that meets the null reply. The reset
			// means only a dialog shown after the result is delivered can pass the wait.
			offline();
			ShadowAlertDialog.reset();
			shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login));
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Your internet connection is too slow".equals(dialogMessage()));
		} finally {
			WebServices.newBaseUrl = server;
		}
	}

	@Test
	public void j34ReportAnItemOnce() throws Exception {
		UserActiveSold screen = annsListing("2");
		ListView rows = list(screen, R.id.lvt_Product, 1);
		// The same row is reported twice. Each time the confirm dialog must appear, and the second
		// confirm must get the already-reported toast.
		for (String toast : new String[] { "Reported successfully", "You already report this item as bad" }) {
			row(rows, 0).findViewById(R.id.flagitem).performClick();
			assertEquals("Report Bad Listing?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			awaitToast(toast);
		}
	}

	@Test
	public void j35ShareOpensTheShareDialog() throws Exception {
		UserActiveSold screen = annsListing("2");
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.imageView_share).performClick();
		// The header is checked for null before its text is read, because the latest dialog can
		// briefly be some other dialog without that view.
		await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(R.id.tvHeader_Dialog) != null
					&& text(d.getWindow().getDecorView(), R.id.tvHeader_Dialog).equals("Share Using");
		});
	}

	@Test
	public void j36SellerNameOpensTheirProfile() throws Exception {
		UserActiveSold screen = annsListing("2");
		// The seller name opens that seller's profile with the "wallet" flag, so back there only
		// finishes. The list screen finishes too.
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.tvUserName).performClick();
		Intent profile = started(screen);
		assertEquals(TapSellReviewUser.class.getName(), profile.getComponent().getClassName());
		assertEquals("1 wallet", profile.getStringExtra("othersUserID") + " " + profile.getStringExtra("MyAccount_Flag"));
		assertTrue(screen.isFinishing());
	}

	// MessageBoardActivity

	@Test
	public void j37BoardListsConversationsNewestFirst() throws Exception {
		// User 1 has three conversations, newest first. The unread badge is counted only when
		// visible, so a row with no badge ends in a trailing space.
		signIn("1", "Ann");
		MessageBoardActivity board = open(MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard");
		ListView rows = list(board, R.id.lvMessage, 3);
		assertEquals("Message Board", text(board.getWindow().getDecorView(), R.id.tvHeader));
		String[] expected = { "Cora Do the headphones come with a case? 1", "Ben Can I see it on Saturday? 1",
				"Ben Would you take 200 for the table? " };
		for (int i = 0; i < 3; i++) {
			View r = row(rows, i);
			String badge = r.findViewById(R.id.tvMessagecnt).getVisibility() == View.VISIBLE ? text(r, R.id.tvMessagecnt) : "";
			assertEquals(expected[i], text(r, R.id.tvName) + " " + text(r, R.id.tvMessage) + " " + badge);
		}
	}

	@Test
	public void j37AMessageAtHalfPastTwelveIsNewerThanOneAtQuarterPastNine() throws Exception {
		// Both messages go to items 6 and 3, which already have conversations, so there are still
		// 3 rows and each shows its latest message. The 12:30 message must sort above the 09:15
		// one on the same day.
		JSONArray messages = backend.table("messages");
		messages.put(new JSONObject(java.util.Map.of("from_id", "3", "to_id", "1", "item_id", "6", "message", "At 09:15",
				"date", "2026-12-11 09:15:00", "read", "Y")));
		messages.put(new JSONObject(java.util.Map.of("from_id", "2", "to_id", "1", "item_id", "3", "message", "At 12:30",
				"date", "2026-12-11 12:30:00", "read", "Y")));
		signIn("1", "Ann");
		ListView rows = list(open(MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard"), R.id.lvMessage, 3);
		assertEquals("At 12:30, At 09:15", text(row(rows, 0), R.id.tvMessage) + ", " + text(row(rows, 1), R.id.tvMessage));
	}

	@Test
	public void j37AMessageWithNoDateIsListedLast() throws Exception {
		// An empty date on item 1 from user 3 starts a fourth conversation, and it must be placed
		// last.
		backend.table("messages").put(new JSONObject(java.util.Map.of("from_id", "3", "to_id", "1", "item_id", "1", "message", "No date",
				"date", "", "read", "Y")));
		signIn("1", "Ann");
		ListView rows = list(open(MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard"), R.id.lvMessage, 4);
		assertEquals("No date", text(row(rows, 3), R.id.tvMessage));
	}

	@Test
	public void j38RowOpensTheChat() throws Exception {
		signIn("1", "Ann");
		// Row 1 opens a chat for item 1 with user 2. The extras carry the board's origin flag, the
		// row position and the item ids of all rows in display order ([6, 1, 3]).
		MessageBoardActivity board = open(MessageBoardActivity.class, "MessageBoard_Flag", "MyAccount");
		row(list(board, R.id.lvMessage, 3), 1).findViewById(R.id.rlMain).performClick();
		Intent chat = started(board);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1 2 Y MyAccount 1 [6, 1, 3]", chat.getStringExtra("itemid") + " " + chat.getStringExtra("from_id")
				+ " " + chat.getStringExtra("Messageboard") + " " + chat.getStringExtra("Chat_Back") + " "
				+ chat.getStringExtra("ITEMPOSITION") + " " + chat.getSerializableExtra("ItemArray"));
		assertTrue(board.isFinishing());
	}

	@Test
	public void j39AvatarOpensTheOtherUsersProfile() throws Exception {
		signIn("1", "Ann");
		MessageBoardActivity board = open(MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard");
		// The avatar on row 0 opens the other party's profile (user 3) with the "watch" flag.
		row(list(board, R.id.lvMessage, 3), 0).findViewById(R.id.ivUser).performClick();
		Intent profile = started(board);
		assertEquals(TapSellReviewUser.class.getName(), profile.getComponent().getClassName());
		assertEquals("3 watch", profile.getStringExtra("othersUserID") + " " + profile.getStringExtra("MyAccount_Flag"));
	}

	@Test
	public void j40BackGoesWhereTheBoardWasOpenedFrom() {
		signIn("1", "Ann");
		// Each pair links an origin flag to the screen back must start. Each board must finish
		// after back.
		String[][] routes = { { "TapBoard", TapBoardActivity.class.getName() },
				{ "MyAccount", MyAccountActivity.class.getName() }, { "TODOS", TODOS_Activity.class.getName() } };
		for (String[] route : routes) {
			MessageBoardActivity board = open(MessageBoardActivity.class, "MessageBoard_Flag", route[0]);
			board.findViewById(R.id.ivBack).performClick();
			assertEquals(route[1], started(board).getComponent().getClassName());
			assertTrue(board.isFinishing());
		}
		// A board opened from a notification just finishes on back and starts nothing.
		MessageBoardActivity notified = open(MessageBoardActivity.class, "ComeFromNotification", "Y");
		notified.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(null, started(notified));
		assertTrue(notified.isFinishing());
		MessageBoardActivity menu = open(MessageBoardActivity.class, "MessageBoard_Flag", "TODOS");
		menu.findViewById(R.id.ivMenu).performClick();
		assertEquals(TapBoardActivity.class.getName(), started(menu).getComponent().getClassName());
	}

	// ReviewUserActivity

	@Test
	public void j101SellerReviewsShowTheSeller() throws Exception {
		signIn("2", "Ben");
		// The review screen is built from the intent the seller-reviews link started. It must show
		// the same name, rating and counters as the profile for user 1.
		RequestItem request = open(RequestItem.class, "itemid", "1", "from_id", "1", "Distance", "", "position", "0");
		request.findViewById(R.id.tvSellerReviews).performClick();
		ReviewUserActivity r = Robolectric.buildActivity(ReviewUserActivity.class, started(request)).setup().get();
		ListView reviews = list(r, R.id.lvtListReview, 2);
		View screen = r.getWindow().getDecorView();
		assertEquals("User Reviews Ann Baker", text(screen, R.id.tvHeader) + " " + text(screen, R.id.tvUserName));
		assertEquals("(4.5)  Based on 2 reviews 2 4 1", text(screen, R.id.tvUserRatting) + " " + text(screen, R.id.tvSale)
				+ " " + text(screen, R.id.tvBuy) + " " + text(screen, R.id.tvCurrent));
		assertEquals("Friendly seller, a bit late to the meet-up.", text(row(reviews, 0), R.id.tvName));
	}

	@Test
	public void j102ScrollingToTheEndAppendsTheNextPage() throws Exception {
		addReviews("3", 55);
		// No one is signed in here. The seller comes only from the Seller_userid extra, and paging
		// works the same as on the profile.
		ReviewUserActivity r = open(ReviewUserActivity.class, "Seller_userid", "3");
		ListView first = list(r, R.id.lvtListReview, 50);
		// a scroll starts with a touch, away from the end
		shadowOf(first).getOnScrollListener().onScrollStateChanged(first, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		scrollToEnd(first);
		ListView reviews = list(r, R.id.lvtListReview, 55);
		assertEquals("Review 0", text(row(reviews, 54), R.id.tvName));
	}

	// The rules these rest on

	@Test
	public void bothFollowFormsCountOnTheProfile() throws Exception {
		// "Y" and "1" both count as a follow and "0" unfollows. Repeating "Y" still answers code
		// 200, and an unknown follower "0" gets 404. The last call follows again with "1", so the
		// profile must show 2 followers.
		WebServices ws = new WebServices();
		assertEquals("2", ws.FollowOtherUser("3", "1", "Y").getJSONObject("response").getString("follow_count"));
		assertEquals("200", ws.FollowOtherUser("3", "1", "Y").getJSONObject("response").getString("code"));
		assertEquals("1", ws.FollowOtherUser("3", "1", "0").getJSONObject("response").getString("follow_count"));
		assertEquals("404", ws.FollowOtherUser("0", "1", "Y").getJSONObject("response").getString("code"));
		ws.FollowOtherUser("3", "1", "1");
		signIn("2", "Ben");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "1", "MyAccount_Flag", "watch");
		list(p, R.id.lvtListReview, 2);
		assertEquals("2", p._followers.getText().toString());
	}

	@Test
	public void aSellerWhoBlocksABuyerKeepsThemFromBuying() throws Exception {
		// After user 1 blocks user 2, a buy by user 2 shows the blocked dialog, and the item is
		// not reserved.
		signIn("1", "Ann");
		TapSellReviewUser p = open(TapSellReviewUser.class, "othersUserID", "2", "MyAccount_Flag", "watch");
		list(p, R.id.lvtListReview, 1);
		moreDialog(p).findViewById(R.id.blockimage).performClick();
		awaitToast("Successfully blocked");
		UserActiveSold screen = annsListing("2");
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(R.id.ivBuy).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals("You are blocked by the seller"));
		assertEquals("", backend.table("items").optJSONObject(0).optString("reserved_by_id"));
	}

	/** Signed out, the row's action asks for a login first, and goes on once the user has signed in. */
	private UserActiveSold afterLogin(int action, String title, String user) throws Exception {
		// The login request must carry an action-specific title. Extras come back unchanged in the
		// result, and a fresh signed-out screen is opened on every call.
		UserActiveSold screen = annsListing("");
		row(list(screen, R.id.lvt_Product, 1), 0).findViewById(action).performClick();
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		started(screen);
		assertEquals(title, login.getStringExtra("title"));
		signIn(user, "");
		shadowOf(screen).receiveResult(login, Activity.RESULT_OK, new Intent().putExtras(login));
		return screen;
	}

	@Test
	public void signedOutLikeAndBuyGoOnAfterLogin() throws Exception {
		// The titles start with a space, and that space is part of the expected value. The like
		// resumes as user 3, and the buy resumes as user 2 and reserves item 1.
		UserActiveSold liked = afterLogin(R.id.btnFav, " add to favorites", "3");
		await(() -> text(row((ListView) liked.findViewById(R.id.lvt_Product), 0), R.id.btnFav).equals("2"));
		UserActiveSold bought = afterLogin(R.id.ivBuy, " Buy", "2");
		await(() -> shadowOf(bought).peekNextStartedActivity() != null);
		assertEquals("1", started(bought).getStringExtra("itemid"));
		assertEquals("2", backend.table("items").optJSONObject(0).optString("reserved_by_id"));
	}

	@Test
	public void aSignedOutBoardShowsTheServersMessage() throws Exception {
		// No one is signed in, so the board shows the server's message in a dialog instead of a
		// list.
		MessageBoardActivity board = open(MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard");
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& dialogMessage().equals("Please login to see your messages."));
	}
}
