/*
 * Robolectric tests of hub screens that move to the next screen for each button: home, tap board,
 * to-dos and the account screen. tap() builds a fresh hub, clicks one button and checks the
 * started intent's target class and, optionally, one string extra. Several target screens route
 * their own back button by such an extra, so a wrong value here points back to the wrong hub. The
 * last test checks that route directly on MyAccountActivity's back press.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.obvevio.tapnsell.chat.MessageBoardActivity;
import com.obvevio.tapnsell.seller.AddNewPictureActivity;
import com.obvevio.tapnsell.shop.ListActivity;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tabboard.ReceivedOfferActivity;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.tabboard.TapBoardMyOrderList;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.MyAccountActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SettingActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.tapboardsell.SellerBuyerMeetUpActivity;
import com.obvevio.tapnsell.tapboardsell.ToShipActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HubsTest {

	/** Taps the button and checks the screen it opens, with the extra its back button routes by. */
	private static Intent tap(Class<? extends Activity> hub, int button, Class<?> screen, String key, String value) {
		// Each call builds a new hub, so the click's started intent is the only one in that
		// activity's queue.
		Activity activity = Robolectric.buildActivity(hub).setup().get();
		activity.findViewById(button).performClick();
		Intent next = started(activity);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// A null key must come with a null value and skips the extra check. For a non-null key the
		// value must match exactly, and a missing extra reads as null and fails.
		assertEquals(value, key == null ? null : next.getStringExtra(key));
		return next;
	}

	@Test
	public void homeKeepsThePositionAndOpensTheApp() {
		TestBackend.placeAt(40.5, -74.25, true);
		// Besides opening the list, the tap writes the placed position into prefs as decimal
		// strings, "40.5" and "-74.25".
		tap(HomeActivity.class, R.id.btnPopular, ListActivity.class, "ListingType", "Popular");
		assertEquals("40.5", prefs().getString("lat", ""));
		assertEquals("-74.25", prefs().getString("long", ""));
		// The same button carries two extras, ListingType and shop_back; tap checks one key per
		// call, so a second tap checks the other.
		tap(HomeActivity.class, R.id.btnPopular, ListActivity.class, "shop_back", "Home");
		tap(HomeActivity.class, R.id.btnBrowse, SearchCategoryActivity.class, null, null);
		tap(HomeActivity.class, R.id.btnSell, AddNewPictureActivity.class, null, null);
		tap(HomeActivity.class, R.id.btnTapBoard, TapBoardActivity.class, null, null);
	}

	@Test
	public void tapBoardOpensTheUsersScreens() {
		tap(TapBoardActivity.class, R.id.btnMessages, MessageBoardActivity.class, "MessageBoard_Flag", "TapBoard");
		// Two buttons open the same screen and differ only in the "type" extra: "tap" or "Watch
		// List".
		tap(TapBoardActivity.class, R.id.btnTapInspire, TapInspireActivity.class, "type", "tap");
		tap(TapBoardActivity.class, R.id.btnWatchList, TapInspireActivity.class, "type", "Watch List");
		tap(TapBoardActivity.class, R.id.btnOffers, ReceivedOfferActivity.class, null, null);
		tap(TapBoardActivity.class, R.id.btnMyOrders, TapBoardMyOrderList.class, null, null);
		tap(TapBoardActivity.class, R.id.btnMyListings, MyListingActive_List.class, null, null);
		tap(TapBoardActivity.class, R.id.btnTodos, TODOS_Activity.class, null, null);
		tap(TapBoardActivity.class, R.id.btnMyAccount, MyAccountActivity.class, "MyAccount_Flag", "TapBoard");
		tap(TapBoardActivity.class, R.id.btnSettings, SettingActivity.class, "Setting_Flag", "TapBoard");
	}

	@Test
	public void todosOpensShippingAndMeetups() {
		tap(TODOS_Activity.class, R.id.btnToShip, ToShipActivity.class, null, null);
		tap(TODOS_Activity.class, R.id.btnMeetups, SellerBuyerMeetUpActivity.class, null, null);
		tap(TODOS_Activity.class, R.id.btnMessages, MessageBoardActivity.class, "MessageBoard_Flag", "TODOS");
		tap(TODOS_Activity.class, R.id.btnSettings, SettingActivity.class, "Setting_Flag", "TODOS");
	}

	@Test
	public void myAccountOpensTheAccountsScreensAndGoesBackWhereItCameFrom() {
		TestBackend.signIn("1", "Ann");
		prefs().edit().putString("reg_phone", "+15550100101").commit();
		Intent profile = tap(MyAccountActivity.class, R.id.btnProfile, TapSellReviewUser.class, "MyAccount_Flag", "MyAccount");
		// The own profile is opened with no othersUserID, unlike the seller profile opened from an
		// item.
		assertEquals(null, profile.getStringExtra("othersUserID"));
		tap(MyAccountActivity.class, R.id.btnPaymentInfo, PaymentInfo.class, null, null);
		tap(MyAccountActivity.class, R.id.btnEarnings, EarningHistory.class, null, null);
		// The stored reg_phone is passed on as strMobileNo; typeacc only has to be present, its
		// value is not checked.
		Intent verify = tap(MyAccountActivity.class, R.id.btnVerifyPhone, VerifyUserRegister.class, "strMobileNo", "+15550100101");
		assertTrue(verify.hasExtra("typeacc"));
		tap(MyAccountActivity.class, R.id.btnMessages, MessageBoardActivity.class, "MessageBoard_Flag", "MyAccount");
		tap(MyAccountActivity.class, R.id.btnSettings, SettingActivity.class, "Setting_Flag", "MyAccount");

		Activity account = Robolectric.buildActivity(MyAccountActivity.class,
				new Intent().putExtra("MyAccount_Flag", "TODOS")).setup().get();
		account.onBackPressed();
		assertEquals(TODOS_Activity.class.getName(), started(account).getComponent().getClassName());
	}
}
