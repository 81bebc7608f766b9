package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.utils.Globals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ItemDetailsTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(37.7749);
		here.setLongitude(-122.4194);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
	}

	/** Opens the item pages as the listing does: all row ids, the tapped index, its item id in prefs. */
	private static ItemDetails open(String pos, String... ids) {
		prefs().edit().putString(Globals.ITEMID, ids[Integer.parseInt(pos)]).commit();
		Intent start = new Intent().putExtra("idlist", new ArrayList<String>(Arrays.asList(ids))).putExtra("pos", pos)
				.putExtra("ProductDetail_back", "ListActivity");
		return Robolectric.buildActivity(ItemDetails.class, start).setup().get();
	}

	/** The page showing the named item, once it is loaded. */
	private static View page(final ItemDetails screen, final String name) throws Exception {
		final View[] found = new View[1];
		await(() -> {
			ViewPager pager = (ViewPager) screen.findViewById(R.id.myViewPager);
			for (int i = 0; i < pager.getChildCount(); i++) {
				TextView tv = (TextView) pager.getChildAt(i).findViewById(R.id.tv_Name);
				if (name.equals(tv.getText().toString())) {
					found[0] = pager.getChildAt(i);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void theTappedItemShowsWithItsDetails() throws Exception {
		TestBackend.signIn("1", "Ann");
		ItemDetails screen = open("2", "1", "2", "3");
		View page = page(screen, "Oak table");
		assertEquals(2, ((ViewPager) screen.findViewById(R.id.myViewPager)).getCurrentItem());
		assertEquals("Seats six.", text(page, R.id.tvDecs));
		assertEquals("240", text(page, R.id.tvPrice));
		System.out.println("DIST " + text(page, R.id.btnDistance));
	}
}
