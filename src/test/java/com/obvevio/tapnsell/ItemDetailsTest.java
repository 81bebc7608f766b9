/*
 * Robolectric tests for ItemDetails, a pager of item pages opened from a listing, and for
 * OrderCompletedActivity. open() imitates the listing: it stores the tapped id in prefs and passes
 * every id, the tapped position and a back tag. Pages fill from the back end, and the pager holds
 * only some pages as children, so page() waits for a child whose tv_Name matches and is called
 * again after each action. For signed-out actions the screen asks for a login with a request code.
 * logIn() drives that login screen and returns its result so the pending action runs. rows()
 * counts back-end rows to confirm what a like, follow or comment stored.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.facebook.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.seller.SellItemFasterContact;
import com.obvevio.tapnsell.seller.VideoPreview;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.shop.OrderCompletedActivity;
import com.obvevio.tapnsell.shop.RequestItem;
import com.obvevio.tapnsell.shop.VideoPreviewActivity;
import com.obvevio.tapnsell.tabboard.TapBoardMyOrderList;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

	/**
	 * Back end for each test; rows() and some tests read or change its tables directly.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// the caller stands in San Francisco, about 13 km from the oak table in Oakland
		TestBackend.placeAt(37.7749, -122.4194, true);
	}

	/** Opens the item pages as the listing does: all row ids, the tapped index and back tag, its item id in prefs. */
	private static ItemDetails open(String back, String pos, String... ids) {
		// pos is passed as a string extra; the same string is parsed here to choose which id goes
		// into prefs.
		prefs().edit().putString(Globals.ITEMID, ids[Integer.parseInt(pos)]).commit();
		Intent start = new Intent().putExtra("idlist", new ArrayList<String>(Arrays.asList(ids))).putExtra("pos", pos)
				.putExtra("ProductDetail_back", back);
		return Robolectric.buildActivity(ItemDetails.class, start).setup().get();
	}

	/** The oak table (Ben's) as the third of three listed items. */
	private static ItemDetails openTable() {
		// Position "2" of ids 1, 2, 3 selects id "3", the oak table.
		return open("ListActivity", "2", "1", "2", "3");
	}

	/** The page showing the named item, once it is loaded. */
	private static View page(final ItemDetails screen, final String name) throws Exception {
		// A one-element array lets the lambda hand back the match, since a captured local must be
		// effectively final.
		final View[] found = new View[1];
		await(() -> {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.myViewPager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView tv = (TextView) pager.getChildAt(i).findViewById(R.id.tv_Name);
				// Keeps the last matching child; non-matching children leave the earlier result in
				// place.
				found[0] = name.equals(tv.getText().toString()) ? pager.getChildAt(i) : found[0];
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	private static int icon(View page, int id) {
		// getCreatedFromResId maps the drawable back to its resource id, so icons can be compared
		// with R.drawable constants.
		return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int heart(View page) {
		// Index 1 of the compound drawables is the top one (left, top, right, bottom), where the
		// heart sits.
		return shadowOf(((TextView) page.findViewById(R.id.btnFav)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private static Intent next(Activity screen, Class<?> expected) {
		Intent next = started(screen);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Takes the login the screen asked for (by request code and title), signs in there as a user would, and returns. */
	private static void logIn(Activity screen, int requestCode, String title, String email, String password) throws Exception {
		IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// Takes the same start off the plain started queue, so a later started() check sees only
		// what follows the login.
		started(screen);
		assertEquals(requestCode, asked.requestCode);
		assertEquals(title, asked.intent.getStringExtra("title"));
		final Login_Dialog_Activity login = Robolectric.buildActivity(Login_Dialog_Activity.class, asked.intent).setup().get();
		((EditText) login.findViewById(R.id.evEmail)).setText(email);
		((EditText) login.findViewById(R.id.evPassword)).setText(password);
		login.findViewById(R.id.btnSignIn).performClick();
		await(() -> login.isFinishing());
		// The result is matched to the pending request by the asked intent and carries the login's
		// own result code and data.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	private int rows(String table, String key, String value) throws Exception {
		JSONArray rows = backend.table(table);
		int n = 0;
		for (int i = 0; i < rows.length(); i++) {
			// optString gives "" for a missing key, so such rows are never counted; value must not
			// be null.
			n += value.equals(rows.getJSONObject(i).optString(key)) ? 1 : 0;
		}
		return n;
	}

	// J41
	@Test
	public void theTappedItemShowsWithItsSellerCommentsAndMap() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		View page = page(screen, "Oak table");
		// The pager opens on the tapped position, 2.
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.myViewPager)).getCurrentItem());
		assertEquals("Oak table", text(page, R.id.tvHeader));
		assertEquals("Seats six.", text(page, R.id.tvDecs));
		assertEquals("240", text(page, R.id.tvPrice));
		assertEquals("Used", text(page, R.id.tvCondition));
		assertEquals("Y", text(page, R.id.tvLocalPickUp));
		// The distance from the San Francisco point to the item at 37.8044, -122.2712 is shown in
		// metres, 13430.
		assertEquals("13430 m", text(page, R.id.btnDistance));
		// The like count starts at "0" and the heart at its unliked drawable.
		assertEquals("0", text(page, R.id.btnFav));
		assertEquals(R.drawable.fav_unlike, heart(page));
		// Ann follows Ben, whose one review gives 4 stars
		assertEquals(R.drawable.product_details_following_green, icon(page, R.id.ivFollowing));
		assertEquals(4.0f, ((RatingBar) page.findViewById(R.id.rb_User_review_Rating)).getRating(), 0.01);
		TableLayout comments = (TableLayout) page.findViewById(R.id.tblComment);
		assertEquals(1, comments.getChildCount());
		assertEquals("Is the table still available?", text(comments.getChildAt(0), R.id.tvComment));
		// The oak table has a video (videos/3.mp4), so the video button shows.
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlVideo).getVisibility());
		// local pickup within 100 miles: the static map is asked for (its host is unreachable, the image stays empty)
		assertEquals(View.VISIBLE, page.findViewById(R.id.mapLinear).getVisibility());
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
				.startsWith("http://maps.googleapis.com/maps/api/staticmap?center=37.8044,-122.2712"));
	}

	// J42
	@Test
	public void swipingToAnotherItemLoadsIt() throws Exception {
		ItemDetails screen = openTable();
		page(screen, "Oak table");
		((ViewPager) screen.findViewById(R.id.myViewPager)).setCurrentItem(1);
		View toaster = page(screen, "Toaster");
		assertEquals("Four slots, barely used.", text(toaster, R.id.tvDecs));
		// Only the unit is checked, since the exact distance depends on the toaster's place.
		assertTrue(text(toaster, R.id.btnDistance).endsWith(" m"));
		// no local pickup: no map; no video: no video button
		assertEquals(View.GONE, toaster.findViewById(R.id.mapLinear).getVisibility());
		assertEquals(View.INVISIBLE, toaster.findViewById(R.id.rlVideo).getVisibility());
	}

	@Test
	public void anItemNoLongerThereShowsTheServersMessage() throws Exception {
		// Id 99 is not in the back end, so the server's message is shown. The wait skips the
		// progress dialog, which appears first.
		open("ListActivity", "0", "99");
		await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals("This item is no longer available.", dialogMessage());
	}

	// J43
	@Test
	public void backGoesWhereTheScreenWasOpenedFrom() throws Exception {
		ItemDetails fromList = openTable();
		page(fromList, "Oak table").findViewById(R.id.ivBack).performClick();
		assertTrue(fromList.isFinishing());
		// Opened from the list, back only finishes; nothing new starts.
		assertNull(started(fromList));

		ItemDetails fromOrder = open("OrderCompletedActivity", "0", "3");
		page(fromOrder, "Oak table").findViewById(R.id.ivBack).performClick();
		next(fromOrder, OrderCompletedActivity.class);
		assertTrue(fromOrder.isFinishing());

		// Each route gives the back tag, the class that back starts, and the extra key and value
		// expected on it; a null key means no extra is checked.
		String[][] routes = { { "ChatActivity", ChatActivity.class.getName(), "Chat_Back", "ChatActivity" },
				{ "tap", TapInspireActivity.class.getName(), "type", "tap" },
				{ "Watch List", TapInspireActivity.class.getName(), "type", "Watch List" },
				{ "TapBoardMyOrderList", TapBoardMyOrderList.class.getName(), null, null },
				{ "VideoPreview", VideoPreviewActivity.class.getName(), null, null },
				{ "Home", HomeActivity.class.getName(), null, null } };
		for (String[] route : routes) {
			ItemDetails screen = open(route[0], "0", "3");
			// The hardware back key goes through onKeyDown, not the page's ivBack.
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Intent back = started(screen);
			assertEquals(route[1], back.getComponent().getClassName());
			assertEquals(route[3], route[2] == null ? null : back.getStringExtra(route[2]));
		}
	}

	// J44
	@Test
	public void chatOpensTheConversationWithTheSeller() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.ivChat).performClick();
		Intent chat = next(screen, ChatActivity.class);
		assertEquals("3", chat.getStringExtra("itemid"));
		assertEquals("2", chat.getStringExtra("from_id"));
		// The chat gets the seller id "2" as from_id, the shown distance text, the whole id list,
		// and the position under two keys. ItemDetails finishes once it has started the chat.
		assertEquals("13430 m", chat.getStringExtra("Distance"));
		assertEquals(Arrays.asList("1", "2", "3"), chat.getSerializableExtra("ItemArray"));
		assertEquals("2", chat.getStringExtra("ITEMPOSITION"));
		assertEquals("2", chat.getStringExtra("position"));
		assertEquals("ListActivity", chat.getStringExtra("Chat_Back"));
		assertTrue(screen.isFinishing());

		ItemDetails other = openTable();
		// The comment icon opens the same chat, with the same position.
		page(other, "Oak table").findViewById(R.id.ivComment).performClick();
		assertEquals("2", next(other, ChatActivity.class).getStringExtra("ITEMPOSITION"));
	}

	@Test
	public void chatWhenSignedOutAsksForTheLoginAndStaysOnTheItem() throws Exception {
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.ivComment).performClick();
		// Signed out, the comment icon asks for a login with code 23. started() drains that start
		// before the chat icon is tried.
		assertEquals(23, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		started(screen);
		page(screen, "Oak table").findViewById(R.id.ivChat).performClick();
		logIn(screen, 20, " Chat", "ann@example.com", "ann123");
		// After a login for chat, request 20 with title " Chat", nothing starts and the item
		// screen stays open.
		assertNull(started(screen));
		assertFalse(screen.isFinishing());
	}

	// J45
	@Test
	public void distanceShowsTheItemsPlace() throws Exception {
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.btnDistance).performClick();
		Intent map = next(screen, ShowLocation.class);
		assertEquals("37.8044", map.getStringExtra("lat"));
		// The map gets the item's coordinates, the same point the static map is centred on, under
		// the keys lat and lang.
		assertEquals("-122.2712", map.getStringExtra("lang"));
	}

	// J46
	@Test
	public void likingCountsTheLikeAndUnlikingTakesItBack() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.btnFav).performClick();
		// The like goes through the back end, so the test waits for the count text and fetches the
		// page again on each check.
		await(() -> text(page(screen, "Oak table"), R.id.btnFav).equals("1"));
		assertEquals(R.drawable.fav_like, heart(page(screen, "Oak table")));
		assertEquals(1, rows("likes", "item_id", "3"));
		page(screen, "Oak table").findViewById(R.id.btnFav).performClick();
		await(() -> text(page(screen, "Oak table"), R.id.btnFav).equals("0"));
		assertEquals(R.drawable.fav_unlike, heart(page(screen, "Oak table")));
	}

	@Test
	public void likingWhenSignedOutLikesAfterTheLogin() throws Exception {
		final ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.btnFav).performClick();
		// Signed out, a like asks with code 15; after signing in as Ben the like is stored.
		logIn(screen, 15, " add to favorites", "ben@example.com", "ben123");
		await(() -> text(page(screen, "Oak table"), R.id.btnFav).equals("1"));
		assertEquals(1, rows("likes", "item_id", "3"));
	}

	// J47
	@Test
	public void shareOpensTheShareDialogAlsoAfterALogin() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.ivShar).performClick();
		assertEquals("Share Using", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHeader_Dialog)).getText());

		// Removing USER_ID signs the user out. The share's login, code 16, uses the same title as
		// the like.
		prefs().edit().remove(Globals.USER_ID).commit();
		ItemDetails out = openTable();
		page(out, "Oak table").findViewById(R.id.ivShar).performClick();
		logIn(out, 16, " add to favorites", "ann@example.com", "ann123");
		assertEquals("Share Using", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHeader_Dialog)).getText());
	}

	@Test
	public void facebookAndTwitterPostTheItemShared() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		// signed in to Facebook for reading only: the first share asks for the publish permission, then posts
		Session read = new Session(screen);
		read.openForRead(new Session.OpenRequest(screen));
		Session.setActiveSession(read);
		page(screen, "Oak table").findViewById(R.id.ivShar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivFacebook).performClick();
		// The publish-permission round ends with the post toast, and the share dialog is
		// dismissed.
		await(() -> "Facebook posting successfully...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// a second item's tweet gets that item's picture, not the attachment left by the first
		File attachment = new File(Environment.getExternalStorageDirectory(), "attachment.PNG");
		page(screen, "Oak table").findViewById(R.id.ivShar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivTwitter).performClick();
		// The first tweet writes attachment.PNG to external storage. Setting its time to 0 lets
		// the check below show that the second tweet wrote it again.
		assertTrue(attachment.exists() && attachment.setLastModified(0));
		((ViewPager) screen.findViewById(R.id.myViewPager)).setCurrentItem(1);
		page(screen, "Toaster").findViewById(R.id.ivShar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivTwitter).performClick();
		assertTrue(attachment.lastModified() > 0);
	}

	// J48
	@Test
	public void aThumbnailBecomesTheMainImage() throws Exception {
		// page 6 is not the pager's child 6 nor its child 0 here; the road helmet beside it has one image
		ItemDetails screen = open("ListActivity", "6", "1", "2", "4", "5", "6", "7", "3", "8");
		View page = page(screen, "Oak table");
		page.findViewById(R.id.iv2).performClick();
		String loading = ImageLoader.getInstance().getLoadingUriForView((ImageView) page.findViewById(R.id.ivDefault));
		// The second thumbnail becomes the main image: ivDefault now loads items/3b.png from the
		// local image host.
		assertTrue(loading, loading.startsWith(WebServices.localImageUrl + "items/3b.png"));
		((ViewPager) screen.findViewById(R.id.myViewPager)).setCurrentItem(5);
		// Page 5 is id "7", the road helmet; with one image, its second thumbnail shows a toast.
		page(screen, "Road helmet").findViewById(R.id.iv2).performClick();
		assertEquals("There is no image", ShadowToast.getTextOfLatestToast());
	}

	// J49
	@Test
	public void theVideoButtonPlaysTheItemsVideo() throws Exception {
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.rlVideo).performClick();
		// The video url is the local image host plus videos/<item id>.mp4.
		assertEquals(WebServices.localImageUrl + "videos/3.mp4", next(screen, VideoPreview.class).getStringExtra("url"));
	}

	// J50
	@Test
	public void makeOfferOpensTheOfferForThisItemAlsoAfterALogin() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.rlMakeOffer).performClick();
		Intent offer = next(screen, MakeOffer.class);
		assertEquals(" MakeOffer", offer.getStringExtra("title"));
		// The offer screen gets the title " MakeOffer" and the item as an ItemDetailsGetterSetter
		// parcelable.
		assertEquals("3", ((ItemDetailsGetterSetter) offer.getParcelableExtra("values")).strItemId);

		prefs().edit().remove(Globals.USER_ID).commit();
		ItemDetails out = openTable();
		page(out, "Oak table").findViewById(R.id.rlMakeOffer).performClick();
		// Signed out, Make Offer asks with code 17 and title " Make Offer", then opens the offer
		// for the same item.
		logIn(out, 17, " Make Offer", "ann@example.com", "ann123");
		assertEquals("Oak table", ((ItemDetailsGetterSetter) next(out, MakeOffer.class).getParcelableExtra("values")).strItemName);
	}

	// J51
	@Test
	public void buyReservesTheItemAndGoesOnToTheRequest() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.rlBuyNowbtn).performClick();
		// Buying reserves through the back end before starting the request, so the test waits for
		// the start.
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent request = next(screen, RequestItem.class);
		assertEquals("3", request.getStringExtra("itemid"));
		assertEquals("2", request.getStringExtra("from_id"));
		assertEquals("2", request.getStringExtra("position"));
		// The request gets the back tag "ListingActivity", not the "ListActivity" the item screen
		// was opened with, and an empty typecoming.
		assertEquals("ListingActivity", request.getStringExtra("ProductDetail_back"));
		assertEquals("", request.getStringExtra("typecoming"));

		// after a swipe that loads Cora's helmet, the request is still for the item reserved
		final ItemDetails swiped = open("ListActivity", "0", "3", "7");
		page(swiped, "Oak table");
		((ViewPager) swiped.findViewById(R.id.myViewPager)).setCurrentItem(1);
		page(swiped, "Road helmet").findViewById(R.id.rlBuyNowbtn).performClick();
		await(() -> shadowOf(swiped).peekNextStartedActivity() != null);
		request = next(swiped, RequestItem.class);
		// The request is for id "3", the first page loaded, not the helmet shown when Buy was
		// tapped.
		assertEquals("3", request.getStringExtra("itemid"));
		assertEquals("2", request.getStringExtra("from_id"));
	}

	@Test
	public void buyingIsRefusedWhenAnotherHoldsTheItemOrTheSellerBlockedTheBuyerOrItIsSold() throws Exception {
		// Marks the third items row, which this test expects to be the oak table, as reserved by
		// user "3".
		backend.table("items").getJSONObject(2).put("reserved_by_id", "3");
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.rlBuyNowbtn).performClick();
		await(() -> dialogMessage().startsWith("Sorry Item reserved by other user."));

		// Ann blocked Cora
		TestBackend.signIn("3", "Cora");
		ItemDetails blocked = open("ListActivity", "0", "1");
		page(blocked, "Mountain bike").findViewById(R.id.rlBuyNowbtn).performClick();
		await(() -> dialogMessage().equals("You are blocked by the seller"));
		// Being blocked shows only the dialog; no request screen starts.
		assertNull(started(blocked));

		// the puzzle is sold, so held by its buyer, Ann
		ItemDetails sold = open("ListActivity", "0", "4");
		page(sold, "Wooden puzzle").findViewById(R.id.rlBuyNowbtn).performClick();
		await(() -> dialogMessage().startsWith("Sorry Item reserved by other user."));
		assertNull(started(sold));
	}

	@Test
	public void buyingWhenSignedOutPassesTheFriendsStepThenReserves() throws Exception {
		final ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.rlBuyNowbtn).performClick();
		logIn(screen, 14, " Buy", "ann@example.com", "ann123");
		// After the login, buying first opens SellItemFasterContact for a result, with code 230
		// and back "yes".
		IntentForResult friends = shadowOf(screen).getNextStartedActivityForResult();
		started(screen);
		assertEquals(SellItemFasterContact.class.getName(), friends.intent.getComponent().getClassName());
		assertEquals(230, friends.requestCode);
		assertEquals("yes", friends.intent.getStringExtra("back"));
		// Even a cancelled friends step goes on to reserve and open the request for id "3".
		shadowOf(screen).receiveResult(friends.intent, Activity.RESULT_CANCELED, null);
		await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals("3", next(screen, RequestItem.class).getStringExtra("itemid"));
	}

	// J52
	@Test
	public void theSellersReviewsOpenFromTheItem() throws Exception {
		ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.llReviewItem).performClick();
		Intent reviews = next(screen, TapSellReviewUser.class);
		assertEquals("watch", reviews.getStringExtra("MyAccount_Flag"));
		// The seller's reviews open with MyAccount_Flag "watch" and the seller's id as
		// othersUserID.
		assertEquals("2", reviews.getStringExtra("othersUserID"));
	}

	// J53
	@Test
	public void followingTheSellerTogglesAndIsStored() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ItemDetails screen = openTable();
		page(screen, "Oak table").findViewById(R.id.ivFollowing).performClick();
		// User 1 already follows the seller, so the first tap unfollows: grey icon and no follow
		// row by user 1. The second tap follows again and stores one row.
		await(() -> icon(page(screen, "Oak table"), R.id.ivFollowing) == R.drawable.product_details_following);
		assertEquals(0, rows("follows", "user_id", "1"));
		page(screen, "Oak table").findViewById(R.id.ivFollowing).performClick();
		await(() -> icon(page(screen, "Oak table"), R.id.ivFollowing) == R.drawable.product_details_following_green);
		assertEquals(1, rows("follows", "user_id", "1"));
	}

	@Test
	public void followingWhenSignedOutFollowsAfterTheLogin() throws Exception {
		final ItemDetails screen = open("ListActivity", "0", "1");
		page(screen, "Mountain bike").findViewById(R.id.ivFollowing).performClick();
		// Signed out, a follow asks with code 21. After Cora signs in she follows the bike's
		// seller, and one row by user 3 is stored.
		logIn(screen, 21, " Follow", "cora@example.com", "cora123");
		await(() -> icon(page(screen, "Mountain bike"), R.id.ivFollowing) == R.drawable.product_details_following_green);
		assertEquals(1, rows("follows", "user_id", "3"));
	}

	@Test
	public void followingOnAnotherPageKeepsEachPageAndAFailedFollowSaysSo() throws Exception {
		TestBackend.signIn("1", "Ann");
		final ItemDetails screen = open("ListActivity", "0", "3", "7");
		page(screen, "Oak table");
		final ViewPager pager = (ViewPager) screen.findViewById(R.id.myViewPager);
		pager.setCurrentItem(1);
		page(screen, "Road helmet").findViewById(R.id.ivFollowing).performClick();
		await(() -> icon(page(screen, "Road helmet"), R.id.ivFollowing) == R.drawable.product_details_following_green);
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			names.add(text(pager.getChildAt(i), R.id.tv_Name));
		}
		// Following on page 1 still leaves both pages among the pager's children, each showing its
		// own item.
		assertTrue(names.toString(), names.contains("Oak table") && names.contains("Road helmet"));
		// a broken follows row makes the back end fail the next follow, so no reply comes
		backend.table("follows").put("broken");
		page(screen, "Road helmet").findViewById(R.id.ivFollowing).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		// No reply comes, so the screen shows its slow-connection message.
		assertEquals("Your internet connection is too slow", dialogMessage());
	}

	// J54
	@Test
	public void aPostedCommentIsStoredAndListedBack() throws Exception {
		TestBackend.signIn("2", "Ben");
		final ItemDetails screen = open("ListActivity", "6", "1", "2", "4", "5", "6", "7", "3", "8");
		View page = page(screen, "Oak table");
		// no view has focus yet
		page.findViewById(R.id.ivPost).performClick();
		// Posting with no focused view is refused with a dialog, so the comment field is given
		// focus before typing.
		assertEquals("Enter valid text!", dialogMessage());
		shadowOf(screen).setCurrentFocus(page.findViewById(R.id.evcomment));
		((EditText) page.findViewById(R.id.evcomment)).setText("Yes, come by on Saturday.");
		page.findViewById(R.id.ivPost).performClick();
		// The fixture's one comment plus the new one gives 2 rows; the new row shows the poster's
		// name.
		await(() -> ((TableLayout) page(screen, "Oak table").findViewById(R.id.tblComment)).getChildCount() == 2);
		View row = ((TableLayout) page(screen, "Oak table").findViewById(R.id.tblComment)).getChildAt(1);
		assertEquals("Yes, come by on Saturday.", text(row, R.id.tvComment));
		assertEquals("Ben", text(row, R.id.tvCommentName));
		assertEquals(2, rows("comments", "item_id", "3"));
	}

	@Test
	public void aCommentTypedWhenSignedOutIsPostedAfterTheLogin() throws Exception {
		final ItemDetails screen = openTable();
		View page = page(screen, "Oak table");
		shadowOf(screen).setCurrentFocus(page.findViewById(R.id.evcomment));
		((EditText) page.findViewById(R.id.evcomment)).setText("Does it fold?");
		page.findViewById(R.id.ivPost).performClick();
		// Signed out, the typed comment is kept in prefs under COMMENTMESSAGE. After the login,
		// request 32, it is posted as Cora.
		assertEquals("Does it fold?", prefs().getString(Globals.COMMENTMESSAGE, ""));
		logIn(screen, 32, " Post Comment", "cora@example.com", "cora123");
		await(() -> ((TableLayout) page(screen, "Oak table").findViewById(R.id.tblComment)).getChildCount() == 2);
		assertEquals(1, rows("comments", "user_id", "3"));
	}

	// J103-J106: the order-completed screen as the checkout opens it
	@Test
	public void orderCompletedShowsTheOrderAndLeadsOn() throws Exception {
		// Both flags are set so the test can check that opening the screen clears them.
		prefs().edit().putString("S_ComefromonePageCheck", "yes").putString("ComefromonePageCheck", "yes").commit();
		Intent done = new Intent().putExtra("itemid", "3").putExtra("from_id", "2").putExtra("position", "0")
				.putExtra("orderid", "7").putExtra("ItemArray", new ArrayList<String>(Arrays.asList("3")));
		OrderCompletedActivity screen = Robolectric.buildActivity(OrderCompletedActivity.class, done).setup().get();
		assertEquals("Success!", ((TextView) screen.findViewById(R.id.tvHeader)).getText());
		assertEquals("7", ((TextView) screen.findViewById(R.id.tvOrderNo)).getText());
		assertFalse(prefs().contains("S_ComefromonePageCheck") || prefs().contains("ComefromonePageCheck"));

		screen.findViewById(R.id.continue_button).performClick();
		// Continue only finishes the order screen.
		assertTrue(screen.isFinishing());

		// An item screen is opened first, to check that chatting from the order screen also
		// finishes it.
		ItemDetails item = openTable();
		OrderCompletedActivity chat = Robolectric.buildActivity(OrderCompletedActivity.class, done).setup().get();
		chat.findViewById(R.id.imageView_chat).performClick();
		Intent conversation = next(chat, ChatActivity.class);
		assertEquals("3", conversation.getStringExtra("itemid"));
		assertEquals("2", conversation.getStringExtra("from_id"));
		assertEquals("home", conversation.getStringExtra("Chat_Back"));
		// The chat starts a fresh task with exactly NEW_TASK and CLEAR_TASK, and Chat_Back "home".
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, conversation.getFlags());
		assertTrue(item.isFinishing() && chat.isFinishing());

		OrderCompletedActivity back = Robolectric.buildActivity(OrderCompletedActivity.class, done).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back goes home with CLEAR_TOP as its only flag and finishes the order screen.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next(back, HomeActivity.class).getFlags());
		assertTrue(back.isFinishing());
	}
}
