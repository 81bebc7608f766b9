/*
 * Shows the category names in a list. A tap stores the matching category id in preferences and
 * moves on to the preview screen. Back returns to the price screen instead of the previous
 * activity.
 */
package com.obvevio.tapnsell.seller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Globals;

// The sell flow's category step: the chosen category's id goes to pref "category_id", then the preview.
public class SelectItemsCategory extends Activity {

	// The shop's categories (SearchCategoryActivity's ids).
	private static final String[] NAMES = { "Sporting Goods", "Appliances", "Furniture", "Kids", "Women", "Jewelry",
			"Electronics", "Men", "Motors", "Collectibles" };
	/**
	 * Parallel to NAMES by index: position 2, "Furniture", maps to "107", and position 9,
	 * "Collectibles", maps to "1". Both arrays must keep the same length and order.
	 */
	private static final String[] IDS = { "2", "3", "107", "5", "6", "7", "8", "9", "10", "1" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_category);
		ListView list = (ListView) findViewById(R.id.lvCategory);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// commit writes synchronously, so the id is stored before the preview screen
				// starts.
				getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE).edit().putString("category_id", IDS[position]).commit();
				startActivity(new Intent(SelectItemsCategory.this, PriviewItem.class));
				finish();
			}
		});
	}

	// The price screen finished on its way here.
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, ItemSellPriceDetails.class));
		finish();
	}
}
