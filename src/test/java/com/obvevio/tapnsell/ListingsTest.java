/*
 * Tests the listing screens against a local test backend under Robolectric: category lists, search
 * results and the home screen's landing list. Each test starts the backend and places the device
 * in setUp, signs a user in or out through TestBackend, builds activities, and polls with await
 * until asynchronous loads settle. Rows are read by binding them through the ListView adapter, so
 * no layout pass is needed. logInFor completes a login round trip: it builds the login activity
 * from the intent the screen asked for, then feeds that activity's result back to the screen. Some
 * tests edit the backend's tables directly to seed extra, reserved or liked items.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.awaitStarted;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.seller.SellItemFasterContact;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.shop.ListActivity;
import com.obvevio.tapnsell.shop.RequestItem;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	/**
	 * Tests use this field to read and change backend tables such as items and flags directly.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// The device is in San Francisco, where Ann's items are.
		TestBackend.placeAt(37.7749, -122.4194, true);
	}

	/** ListActivity as Browse Categories starts it, once its list has loaded (or failed). */
	private static ListActivity list(String type, String category) throws Exception {
		// These extras mirror what a category tile sends, as the first test asserts: categoryid,
		// ListingType and shop_back set to SearchCat.
		Intent start = new Intent().putExtra("categoryid", category).putExtra("ListingType", type).putExtra("shop_back", "SearchCat");
		// The latest dialog and the toast count are taken before the screen is built, so the wait
		// can tell a new dialog or toast from one an earlier screen in the same test left behind.
		final Dialog before = ShadowDialog.getLatestDialog();
		final int toasts = ShadowToast.shownToastCount();
		final ListActivity screen = Robolectric.buildActivity(ListActivity.class, start).setup().get();
		// && binds tighter than ||, so the ProgressDialog exclusion applies only to the dialog
		// clause. The loading spinner therefore does not end the wait; rows, a new toast or any
		// other new dialog does.
		await(() -> rows(screen) > 0 || ShadowToast.shownToastCount() > toasts || ShadowDialog.getLatestDialog() != before
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		// The screen is returned even when loading failed; callers check the toast or dialog
		// themselves.
		return screen;
	}

	private static int rows(Activity screen) {
		// The home screen keeps its rows in lvLanding and the other screens in lvt_Product. A
		// missing adapter counts as zero rows, so polling before the first load does not throw.
		ListView lv = (ListView) screen.findViewById(screen instanceof HomeActivity ? R.id.lvLanding : R.id.lvt_Product);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** The view of a row, bound as the list shows it. */
	private static View row(Activity screen, int position) {
		ListView lv = (ListView) screen.findViewById(screen instanceof HomeActivity ? R.id.lvLanding : R.id.lvt_Product);
		// A null convertView makes the adapter inflate and bind a fresh row on every call. A view
		// taken before a data change goes stale, which is why tests call row again after clicking
		// rather than reusing the old view.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The screen of that class the activity starts, once it has started it. */
	private static String text(View row, int id) {
		// This also reads btnFav, since a Button is a TextView. An id that is not a TextView fails
		// with a ClassCastException.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String names(Activity screen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(screen); i++) {
			// Names are joined in adapter order, e.g. "Road helmet,Mountain bike". An empty list
			// yields "", which the search test compares against.
			sb.append(i == 0 ? "" : ",").append(text(row(screen, i), R.id.tvName));
		}
		return sb.toString();
	}

	private static void awaitDialog(final String message) throws Exception {
		// The null check comes first, so the message is read only once an alert dialog exists.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
	}

	private static void awaitToast(final String message) throws Exception {
		// Calling equals on the expected message means a null toast text yields false instead of
		// throwing.
		await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in on the login screen the activity opened for the request code and hands its result back. */
	private static void logInFor(Activity screen, int requestCode, String email, String password) throws Exception {
		// This removes the pending request, so each call consumes one start-for-result. The
		// asserts pin down its request code and its target, the login screen.
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(requestCode, asked.requestCode);
		Intent login = asked.intent;
		assertEquals(Login_Dialog_Activity.class.getName(), login.getComponent().getClassName());
		// The login screen is built from the very intent the caller started, so it sees whatever
		// extras the caller put.
		final Login_Dialog_Activity dialog = Robolectric.buildActivity(Login_Dialog_Activity.class, login).setup().get();
		((EditText) dialog.findViewById(R.id.evEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.evPassword)).setText(password);
		dialog.findViewById(R.id.btnSignIn).performClick();
		// Sign-in completes asynchronously; the screen finishes only once it has set its result.
		await(() -> dialog.isFinishing());
		// The result goes back as onActivityResult would deliver it, with the original intent,
		// result code and data.
		shadowOf(screen).receiveResult(login, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	// J4, J5
	@Test
	public void aCategoryTileOpensItsListingsAndBackGoesHome() {
		// performItemClick takes a null view and id 0; only the position 3 or 2 picks the tile.
		SearchCategoryActivity browse = Robolectric.buildActivity(SearchCategoryActivity.class).setup().get();
		GridView grid = (GridView) browse.findViewById(R.id.gridview);
		grid.performItemClick(null, 3, 0);
		// started returns the next started intent, so each click is checked against its own
		// intent.
		Intent sports = started(browse);
		assertEquals(ListActivity.class.getName(), sports.getComponent().getClassName());
		assertEquals("Sports", sports.getStringExtra("ListingType"));
		assertEquals("2", sports.getStringExtra("categoryid"));
		assertEquals("SearchCat", sports.getStringExtra("shop_back"));
		grid.performItemClick(null, 2, 0);
		assertEquals("11", started(browse).getStringExtra("categoryid"));
		// Back leads to the home screen and closes the category screen.
		browse.findViewById(R.id.ivBack).performClick();
		assertEquals(HomeActivity.class.getName(), started(browse).getComponent().getClassName());
		assertTrue(browse.isFinishing());
	}

	// J55
	@Test
	public void aCategoryListsItsItemsByPriceWithTheirLikes() throws Exception {
		ListActivity sports = list("Sports", "2");
		assertEquals("Sports", ((TextView) sports.findViewById(R.id.tvHeader)).getText().toString());
		// Opening the list stores the shop_back extra in preferences under SHOPBACK.
		assertEquals("SearchCat", prefs().getString(Globals.SHOPBACK, ""));
		// Rows come in ascending price, with the $180 bike after the helmet.
		assertEquals("Road helmet,Mountain bike", names(sports));
		View bike = row(sports, 1);
		assertEquals("$180.00", text(bike, R.id.tvPrice));
		// btnFav shows the like count as its text.
		assertEquals("1", text(bike, R.id.btnFav));
		assertEquals("Ann", text(bike, R.id.tvUserName));
		assertEquals(View.INVISIBLE, bike.findViewById(R.id.soldbanner).getVisibility());
		// An empty category ends list's wait through its "No items found" toast.
		list("Women", "6");
		assertEquals("No items found", ShadowToast.getTextOfLatestToast());
	}

	// J55: a category of more than a page adds the next page at its end
	@Test
	public void scrollingToTheEndAddsTheNextPage() throws Exception {
		// Fifty copies of the first stored item with ids 100 to 149 are added. The category then
		// holds 2 + 50 = 52 items, of which the first page shows 50.
		JSONObject bike = backend.table("items").getJSONObject(0);
		for (int i = 0; i < 50; i++) {
			backend.table("items").put(new JSONObject(bike.toString()).put("itemid", "" + (100 + i)));
		}
		ListActivity sports = list("Sports", "2");
		assertEquals(50, rows(sports));
		ListView lv = (ListView) sports.findViewById(R.id.lvt_Product);
		// Robolectric does not scroll by itself. The selection plus a very tall layout brings the
		// last row into view, then the idle scroll event is sent straight to the list's listener.
		lv.setSelection(49);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 100000);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 52 rows means the remaining 2 items were appended as a second page.
		await(() -> rows(sports) == 52);
		// The appended page leaves the earlier rows in place and in order.
		assertEquals("Road helmet", text(row(sports, 0), R.id.tvName));
		// the list keeps its place at the end, where the new rows are
		lv.layout(0, 0, 480, 800);
		assertTrue(lv.getFirstVisiblePosition() >= 49);
	}

	// J55 (friends), J57, J58
	@Test
	public void friendsListsTheirItemsOrOffersToFindFriends() throws Exception {
		// Signs in as user 1; the friends list then shows that user's friends' items in this
		// order.
		TestBackend.signIn("1", "Ann");
		assertEquals("Vintage stamp album,Silver ring,Wooden puzzle,Oak table", names(list("friends", "11")));

		// An empty id and name leave the app signed out.
		TestBackend.signIn("", "");
		ListActivity none = list("friends", "11");
		// Signed out, the friends list shows its friendsbottom panel and opens a dialog offering
		// to find friends.
		assertEquals(View.VISIBLE, none.findViewById(R.id.friendsbottom).getVisibility());
		Dialog alert = ShadowDialog.getLatestDialog();
		alert.findViewById(R.id.linear_right).performClick();
		// Five seconds of main-looper time are idled, so the contacts screen starts only after a
		// delay.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		Intent contacts = started(none);
		assertEquals(SellItemFasterContact.class.getName(), contacts.getComponent().getClassName());
		assertEquals("yes", contacts.getStringExtra("usernew"));
		assertEquals("yes", contacts.getStringExtra("back"));
		// Adding a friend while signed out first asks for login with request code 19, then opens
		// contacts.
		none.findViewById(R.id.addfriend).performClick();
		logInFor(none, 19, "cora@example.com", "cora123");
		assertEquals(SellItemFasterContact.class.getName(), started(none).getComponent().getClassName());

		// Cancelling hides the friend frame. A fresh friends list hides it too, so the choice
		// outlasts the activity.
		none.findViewById(R.id.cancelfriend).performClick();
		assertEquals(View.GONE, none.findViewById(R.id.friendframe).getVisibility());
		assertEquals(View.GONE, list("friends", "11").findViewById(R.id.friendframe).getVisibility());
	}

	// J56, J59, J60
	@Test
	public void searchResultsShowWithoutARequestAndBackAndMenuLeave() throws Exception {
		// An empty SearchData list is passed in, and the screen reports "No items found" at once,
		// with no await.
		Intent start = new Intent().putExtra("ListingType", "Search").putExtra("SearchData", new java.util.ArrayList<Object>())
				.putExtra("shop_back", "Home");
		ListActivity results = Robolectric.buildActivity(ListActivity.class, start).setup().get();
		// Search results use the "Browse Listing" header rather than a category name.
		assertEquals("Browse Listing", ((TextView) results.findViewById(R.id.tvHeader)).getText().toString());
		assertEquals("No items found", dialogMessage());
		results.findViewById(R.id.ivBack).performClick();
		assertEquals(HomeActivity.class.getName(), started(results).getComponent().getClassName());
		assertTrue(results.isFinishing());

		// Signing in from the menu of an empty list, then the menu opens the board.
		ListActivity women = list("Women", "6");
		women.findViewById(R.id.ivMenu).performClick();
		logInFor(women, 15, "ben@example.com", "ben123");
		women.findViewById(R.id.ivMenu).performClick();
		assertEquals(TapBoardActivity.class.getName(), started(women).getComponent().getClassName());
		assertTrue(women.isFinishing());
	}

	// J56 from Home: a text search opens its results, none says so, an empty one is refused
	@Test
	public void aSearchFromHomeListsTheItemsThatMatch() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Searching with an empty box shows a refusal dialog and starts nothing.
		home.findViewById(R.id.btnSearch).performClick();
		assertEquals("Please enter text to search.", dialogMessage());
		for (String word : new String[] { "size", "bicycle pump" }) {
			// A new home screen is built for each word, because the previous search finished the
			// old one.
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			((EditText) home.findViewById(R.id.evSearch)).setText(word);
			home.findViewById(R.id.btnSearch).performClick();
			Intent found = awaitStarted(home, ListActivity.class);
			assertEquals("Search", found.getStringExtra("ListingType"));
			assertEquals("Home", found.getStringExtra("shop_back"));
			assertTrue(home.isFinishing());
			ListActivity results = Robolectric.buildActivity(ListActivity.class, found).setup().get();
			// "size" matches two items, and "bicycle pump" matches none, giving "".
			assertEquals(word.equals("size") ? "Silver ring,Road helmet" : "", names(results));
		}
		// This is the dialog from the empty "bicycle pump" results.
		assertEquals("No items found", dialogMessage());
	}

	// J61, J62
	@Test
	public void textAndPlaceSearchesReplaceTheList() throws Exception {
		// The Listings type is opened with an empty category id.
		ListActivity listings = list("Listings", "");
		EditText box = (EditText) listings.findViewById(R.id.evSearch);
		listings.findViewById(R.id.ivSearchbtn).performClick();
		assertEquals("Please enter text to search.", dialogMessage());
		// "TABLE" finds "Oak table", so matching ignores case.
		box.setText("TABLE");
		listings.findViewById(R.id.ivSearchbtn).performClick();
		await(() -> names(listings).equals("Oak table"));
		box.setText("bicycle pump");
		listings.findViewById(R.id.ivSearchbtn).performClick();
		awaitDialog("No items found");

		// A place search while signed out shows "Please Login again."; its positive button leads
		// to SignInActivity.
		box.setText("Los Angeles");
		listings.findViewById(R.id.search_location).performClick();
		assertEquals("Please Login again.", dialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitStarted(listings, SignInActivity.class);
		TestBackend.signIn("1", "Ann");
		// A new list is built after signing in, because the old one was left on the sign-in path.
		ListActivity mine = list("Listings", "");
		((EditText) mine.findViewById(R.id.evSearch)).setText("Los Angeles");
		mine.findViewById(R.id.search_location).performClick();
		await(() -> names(mine).equals("Silver ring,Road helmet"));
	}

	// J63
	@Test
	public void theSortButtonsOrderByPriceDistanceAndLikes() throws Exception {
		TestBackend.signIn("2", "Ben");
		ListActivity listings = list("Listings", "");
		// With no sort chosen, the stamp album comes first; the sort bar is visible to a signed-in
		// user.
		assertEquals("Vintage stamp album", text(row(listings, 0), R.id.tvName));
		assertTrue(listings.findViewById(R.id.ivPrice).isShown());
		listings.findViewById(R.id.ivPrice).performClick();
		// Only the leading names are compared after each sort, so the tail of the order is left
		// free.
		await(() -> names(listings).startsWith("Wooden puzzle,Toaster,Road helmet,Headphones"));
		listings.findViewById(R.id.ivDistance).performClick();
		await(() -> names(listings).startsWith("Mountain bike,Headphones,Toaster"));
		// A like is added through the app's own web-service call, so the popularity sort has a
		// count change to reflect.
		new com.obvevio.tapnsell.utils.WebServices().FavFunction("5", "1", "Y");
		listings.findViewById(R.id.ivPopular).performClick();
		await(() -> names(listings).startsWith("Mountain bike,Silver ring"));
	}

	// J64
	@Test
	public void aLikeIsCountedAndKeptAndAfterLoginReplayed() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ListActivity sports = list("Sports", "2");
		final ListActivity furniture = list("Furniture", "107");
		// A signed-in like raises the count to 1. A fresh list still shows 1, so the like was
		// stored on the backend.
		row(furniture, 0).findViewById(R.id.btnFav).performClick();
		await(() -> text(row(furniture, 0), R.id.btnFav).equals("1"));
		assertEquals("1", text(row(list("Furniture", "107"), 0), R.id.btnFav));
		// The bike belongs to the signed-in user, so liking it shows an explanatory dialog and no
		// like is added.
		row(sports, 1).findViewById(R.id.btnFav).performClick();
		assertEquals("This is how buyers will interact with your listing :)", dialogMessage());

		TestBackend.signIn("", "");
		final ListActivity anonymous = list("Sports", "2");
		// A signed-out like asks for login with code 15 and is replayed afterwards, taking the
		// bike from 1 to 2 likes.
		row(anonymous, 1).findViewById(R.id.btnFav).performClick();
		logInFor(anonymous, 15, "cora@example.com", "cora123");
		await(() -> text(row(anonymous, 1), R.id.btnFav).equals("2"));
	}

	// J65, J66, J69
	@Test
	public void aRowOpensChatOfferAndTheSellersProfile() throws Exception {
		TestBackend.signIn("2", "Ben");
		ListActivity sports = list("Sports", "2");
		// Make Offer receives the row's item as a parcelable under "values"; the bike's id is 1.
		row(sports, 1).findViewById(R.id.ivMakeOffer).performClick();
		Intent offer = started(sports);
		assertEquals(MakeOffer.class.getName(), offer.getComponent().getClassName());
		assertEquals("1", ((ItemDetailsGetterSetter) offer.getParcelableExtra("values")).strItemId);
		// Tapping the seller's name opens their review profile with the seller's id and the
		// "wallet" flag.
		row(sports, 1).findViewById(R.id.tvUserName).performClick();
		Intent profile = started(sports);
		assertEquals(TapSellReviewUser.class.getName(), profile.getComponent().getClassName());
		assertEquals("1", profile.getStringExtra("othersUserID"));
		assertEquals("wallet", profile.getStringExtra("MyAccount_Flag"));
		row(sports, 1).findViewById(R.id.ivChat).performClick();
		Intent chat = started(sports);
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("1", chat.getStringExtra("itemid"));
		// ItemArray holds the listed item ids in row order: the helmet's 7, then the bike's 1.
		assertEquals("[7, 1]", String.valueOf(chat.getSerializableExtra("ItemArray")));
		assertEquals("ListingActivity", chat.getStringExtra("Chat_Back"));
		// Opening chat finishes the list screen.
		assertTrue(sports.isFinishing());
	}

	// J67
	@Test
	public void buyingReservesTheItemForTheBuyerAlone() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ListActivity ann = list("Furniture", "107");
		// Buying the table (id 3, price 240) stores its id and price in preferences before
		// RequestItem opens.
		row(ann, 0).findViewById(R.id.ivBuy).performClick();
		Intent request = awaitStarted(ann, RequestItem.class);
		assertEquals("3", request.getStringExtra("itemid"));
		assertEquals("ListingActivity", request.getStringExtra("ProductDetail_back"));
		assertEquals("3", prefs().getString(Globals.ITEMID, ""));
		assertEquals("240", prefs().getString(Globals.ITEMPRICE, ""));

		TestBackend.signIn("", "");
		final ListActivity cora = list("Furniture", "107");
		row(cora, 0).findViewById(R.id.ivBuy).performClick();
		// The next buyer must log in (code 14). The earlier buy reserved the item, so this buyer
		// gets the reserved-by-other dialog.
		logInFor(cora, 14, "cora@example.com", "cora123");
		awaitDialog("Sorry Item reserved by other user.\nAdd to favorites and try again later.");
		// Ann lets it go ("N"); then the next buyer may have it.
		new com.obvevio.tapnsell.utils.WebServices().ReserveFunction("1", "3", "N");
		// Once the reservation is released, the same tap opens RequestItem for item 3.
		row(cora, 0).findViewById(R.id.ivBuy).performClick();
		assertEquals("3", awaitStarted(cora, RequestItem.class).getStringExtra("itemid"));
		// The backend item row now holds "3" as reserved_by_id.
		assertEquals("3", backend.table("items").getJSONObject(2).getString("reserved_by_id"));

		final ListActivity sports = list("Sports", "2");
		// For the bike, this buyer is blocked by its seller, and a dialog says so.
		row(sports, 1).findViewById(R.id.ivBuy).performClick();
		awaitDialog("You are blocked by the seller");
	}

	// J68
	@Test
	public void thePictureOpensTheDetailsUnlessSold() throws Exception {
		TestBackend.signIn("2", "Ben");
		ListActivity sports = list("Sports", "2"); // the road helmet, ordered by Ann, is sold
		// A sold item shows its banner, and tapping its picture only shows "Item already sold".
		assertEquals(View.VISIBLE, row(sports, 0).findViewById(R.id.soldbanner).getVisibility());
		row(sports, 0).findViewById(R.id.ivDefault).performClick();
		assertEquals("Item already sold", dialogMessage());
		row(sports, 1).findViewById(R.id.ivDefault).performClick();
		Intent details = started(sports);
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		// ItemDetails gets every listed id plus the tapped row's position, and the item name is
		// stored in preferences.
		assertEquals("[7, 1]", details.getStringArrayListExtra("idlist").toString());
		assertEquals("1", details.getStringExtra("pos"));
		assertEquals("ListActivity", details.getStringExtra("ProductDetail_back"));
		assertEquals("Mountain bike", prefs().getString(Globals.ITEMNAME, ""));
	}

	// J70
	@Test
	public void aListingIsReportedOnce() throws Exception {
		TestBackend.signIn("2", "Ben");
		ListActivity sports = list("Sports", "2");
		// The same row is reported twice. The first report succeeds, the second is refused, and
		// only one flag reaches the backend.
		for (String toast : new String[] { "Reported successfully", "You already report this item as bad" }) {
			row(sports, 1).findViewById(R.id.flagitem).performClick();
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Report Bad Listing?", dialogMessage());
			// A report is sent only after the positive button of the confirmation dialog.
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			awaitToast(toast);
		}
		assertEquals(1, backend.table("flags").length());
	}

	// J71
	@Test
	public void shareConvertsTheLinkAndOffersTheNetworks() throws Exception {
		TestBackend.signIn("2", "Ben");
		ListActivity sports = list("Sports", "2");
		row(sports, 1).findViewById(R.id.imageView_share).performClick();
		// The share dialog is awaited because the link conversion finishes asynchronously.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivTwitter) != null);
		Dialog share = ShadowDialog.getLatestDialog();
		assertEquals("Share Using", ((TextView) share.findViewById(R.id.tvHeader_Dialog)).getText().toString());
		// The shared link is the server property followed by open?item_id=, ending in the row's
		// item id.
		assertEquals(System.getProperty("tapnsell.server") + "open?item_id=1", sports.link_url);
		share.findViewById(R.id.ivTwitter).performClick();
		Intent tweet = started(sports);
		// Sharing to Twitter starts a chooser that wraps a send intent whose text begins with the
		// item name.
		assertEquals(Intent.ACTION_CHOOSER, tweet.getAction());
		Intent send = tweet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Mountain bike\n"));
		// The share dialog is reopened before each network because choosing one closes it, as the
		// isShowing check confirms.
		row(sports, 1).findViewById(R.id.imageView_share).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ivFacebook) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ivFacebook).performClick();
		awaitToast("Facebook posting successfully...");
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		row(sports, 1).findViewById(R.id.imageView_share).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ivGoogle) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.ivGoogle).performClick();
		// Sharing to Google is started for a result with request code 2, and its text opens with
		// the fixed invitation line.
		await(() -> shadowOf(sports).peekNextStartedActivityForResult() != null);
		IntentForResult plus = shadowOf(sports).getNextStartedActivityForResult();
		assertEquals(2, plus.requestCode);
		assertTrue(plus.intent.getStringExtra(Intent.EXTRA_TEXT).startsWith(":) Check this out. Interested?\nMountain bike"));
	}

	// J72, J73, J76
	@Test
	public void theLandingListShowsRowsAndSendsLikes() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The landing list is complete at 8 rows; earlier reads could see a partial load.
		await(() -> rows(home) == 8);
		View stamps = row(home, 0);
		assertEquals("Vintage stamp album", text(stamps, R.id.tvName));
		assertEquals("70", text(stamps, R.id.tvPrice));
		// Distance on the landing row is shown in metres.
		assertEquals("13430 m", text(stamps, R.id.tvDistance));
		// The expected count is derived from the current text, so the check does not depend on the
		// seeded like count.
		String likes = String.valueOf(Integer.parseInt(text(stamps, R.id.btnFav)) + 1);
		stamps.findViewById(R.id.btnFav).performClick();
		logInFor(home, 15, "ben@example.com", "ben123");
		ListView lv = (ListView) home.findViewById(R.id.lvLanding);
		// Right after login, the adapter item is marked as liked; the count on the row updates
		// later.
		assertEquals("Y", ((com.obvevio.tapnsell.model.ItemGetterStters) lv.getAdapter().getItem(0)).getHas_like());
		await(() -> text(row(home, 0), R.id.btnFav).equals(likes));
		// Tapping a row opens ItemDetails with its position and the ids of all 8 rows.
		row(home, 0).findViewById(R.id.rlParent).performClick();
		Intent details = started(home);
		assertEquals(ItemDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("0", details.getStringExtra("pos"));
		assertEquals(8, details.getStringArrayListExtra("idlist").size());
	}

	// J74, J75
	@Test
	public void theLandingListOffersAndBuysAfterLogin() throws Exception {
		// A backend item is marked reserved by user 1 before loading, so buying the first landing
		// row is refused with a toast.
		backend.table("items").getJSONObject(7).put("reserved_by_id", "1");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		await(() -> rows(home) == 8);
		row(home, 0).findViewById(R.id.ivBuy).performClick();
		awaitToast("Item already reserved");
		// An offer from a signed-out user asks for login with code 17, then opens Make Offer for
		// item 1.
		row(home, 7).findViewById(R.id.ivMakeOffer).performClick();
		logInFor(home, 17, "ben@example.com", "ben123");
		Intent offer = awaitStarted(home, MakeOffer.class);
		assertEquals("1", ((ItemDetailsGetterSetter) offer.getParcelableExtra("values")).strItemId);

		TestBackend.signIn("", "");
		// Signed out again, a buy asks for login with code 14. It then opens the buy screen with
		// the item id and row position 7, and the backend records "2" as the reserver.
		row(home, 7).findViewById(R.id.ivBuy).performClick();
		logInFor(home, 14, "ben@example.com", "ben123");
		Intent buy = awaitStarted(home, BuyItemFragmentActivity.class);
		assertEquals("1", buy.getStringExtra("itemid"));
		assertEquals("7", buy.getStringExtra("position"));
		assertEquals("2", backend.table("items").getJSONObject(0).getString("reserved_by_id"));
	}
}
