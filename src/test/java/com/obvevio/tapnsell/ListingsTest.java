package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		// The device is in San Francisco, where Ann's items are.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.7749);
		here.setLongitude(-122.4194);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
	}

	/** ListActivity as Browse Categories starts it, once its list has loaded (or failed). */
	private static ListActivity list(String type, String category) throws Exception {
		Intent start = new Intent().putExtra("categoryid", category).putExtra("ListingType", type).putExtra("shop_back", "SearchCat");
		final ListActivity screen = Robolectric.buildActivity(ListActivity.class, start).setup().get();
		await(() -> rows(screen) > 0 || ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() != null);
		return screen;
	}

	private static int rows(Activity screen) {
		ListView lv = (ListView) screen.findViewById(screen instanceof HomeActivity ? R.id.lvLanding : R.id.lvt_Product);
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	/** The view of a row, bound as the list shows it. */
	private static View row(Activity screen, int position) {
		ListView lv = (ListView) screen.findViewById(screen instanceof HomeActivity ? R.id.lvLanding : R.id.lvt_Product);
		return lv.getAdapter().getView(position, null, lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String names(Activity screen) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < rows(screen); i++) {
			sb.append(i == 0 ? "" : ",").append(text(row(screen, i), R.id.tvName));
		}
		return sb.toString();
	}

	private static void awaitDialog(final String message) throws Exception {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
	}

	private static void awaitToast(final String message) throws Exception {
		await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs in on the login screen the activity opened for the request code and hands its result back. */
	private static void logInFor(Activity screen, int requestCode, String email, String password) throws Exception {
		Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Login_Dialog_Activity.class.getName(), login.getComponent().getClassName());
		final Login_Dialog_Activity dialog = Robolectric.buildActivity(Login_Dialog_Activity.class, login).setup().get();
		((EditText) dialog.findViewById(R.id.evEmail)).setText(email);
		((EditText) dialog.findViewById(R.id.evPassword)).setText(password);
		dialog.findViewById(R.id.btnSignIn).performClick();
		await(() -> dialog.isFinishing());
		shadowOf(screen).receiveResult(login, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	// J4, J5
	@Test
	public void aCategoryTileOpensItsListingsAndBackGoesHome() {
		SearchCategoryActivity browse = Robolectric.buildActivity(SearchCategoryActivity.class).setup().get();
		GridView grid = (GridView) browse.findViewById(R.id.gridview);
		grid.performItemClick(null, 3, 0);
		Intent sports = started(browse);
		assertEquals(ListActivity.class.getName(), sports.getComponent().getClassName());
		assertEquals("Sports", sports.getStringExtra("ListingType"));
		assertEquals("2", sports.getStringExtra("categoryid"));
		assertEquals("SearchCat", sports.getStringExtra("shop_back"));
		grid.performItemClick(null, 2, 0);
		assertEquals("11", started(browse).getStringExtra("categoryid"));
		browse.findViewById(R.id.ivBack).performClick();
		assertEquals(HomeActivity.class.getName(), started(browse).getComponent().getClassName());
		assertTrue(browse.isFinishing());
	}

	// J55
	@Test
	public void aCategoryListsItsItemsByPriceWithTheirLikes() throws Exception {
		ListActivity sports = list("Sports", "2");
		assertEquals("Sports", ((TextView) sports.findViewById(R.id.tvHeader)).getText().toString());
		assertEquals("SearchCat", prefs().getString(Globals.SHOPBACK, ""));
		assertEquals("Road helmet,Mountain bike", names(sports));
		View bike = row(sports, 1);
		assertEquals("$180.00", text(bike, R.id.tvPrice));
		assertEquals("1", text(bike, R.id.btnFav));
		assertEquals("Ann", text(bike, R.id.tvUserName));
		assertEquals(View.INVISIBLE, bike.findViewById(R.id.soldbanner).getVisibility());
	}
}
