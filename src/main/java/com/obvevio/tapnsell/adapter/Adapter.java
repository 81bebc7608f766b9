/*
 * Feeds a list of strings into a ListView, one platform simple_list_item_1 row each, and reuses a
 * recycled row when one is offered. Positions serve as ids. The list is held by reference, so
 * changes to it appear after the adapter is notified.
 */
package com.obvevio.tapnsell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/** Country names, one plain text row each. */
public class Adapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> names;

	public Adapter(Context context, ArrayList<String> names) {
		this.context = context;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent without attaching it, so the ListView does the
			// attaching.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(names.get(position));
		return convertView;
	}
}
