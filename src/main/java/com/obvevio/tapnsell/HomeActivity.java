package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obvevio.tapnsell.seller.AddNewPictureActivity;
import com.obvevio.tapnsell.shop.ListActivity;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;

public class HomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The listing screens read the user's position from these.
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			getSharedPreferences(Globals.APP_PREF, 0).edit().putString("lat", String.valueOf(gps.getLatitude()))
					.putString("long", String.valueOf(gps.getLongitude())).commit();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBrowse:
			startActivity(new Intent(this, SearchCategoryActivity.class));
			break;
		case R.id.btnPopular:
			startActivity(new Intent(this, ListActivity.class).putExtra("ListingType", "Popular").putExtra("shop_back", "Home"));
			break;
		case R.id.btnSell:
			startActivity(new Intent(this, AddNewPictureActivity.class));
			return;
		case R.id.btnTapBoard:
			startActivity(new Intent(this, TapBoardActivity.class));
			break;
		}
		// Those screens come back to a new HomeActivity.
		finish();
	}
}
