package com.obvevio.tapnsell.shop;

import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;

public class SelectBillingAddressFragment extends Fragment {

	// The saved billing addresses shown by the live instance; null until such a list is built.
	private static BaseAdapter adapter;

	public static void UpdateAdapter() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}
}
