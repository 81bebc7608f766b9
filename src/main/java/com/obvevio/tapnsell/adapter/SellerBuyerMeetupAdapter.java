/*
 * Binds each order to a seller_buyer_meetup_item row and caches the row's views in a ViewHolder
 * tag. The price gets a "$" prefix, the date an "Ordered " prefix, and the state line reads
 * "Meet-up pending" or "Delivered" followed by the delivery date. The item picture is fetched with
 * AQuery.
 */
package com.obvevio.tapnsell.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.model.MyOrderModal;

import java.util.ArrayList;

/** The user's meet-up orders: item picture, name, price, order date and whether it was handed over. */
public class SellerBuyerMeetupAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyOrderModal> orders;

	public SellerBuyerMeetupAdapter(Context context, ArrayList<MyOrderModal> orders) {
		this.context = context;
		this.orders = orders;
	}

	private static class ViewHolder {
		ImageView ivItemImage;
		TextView tvName, tvPrice, tvOrderDate, tvMeetupState;
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.seller_buyer_meetup_item, parent, false);
			holder = new ViewHolder();
			holder.ivItemImage = (ImageView) convertView.findViewById(R.id.ivItemImage);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvOrderDate = (TextView) convertView.findViewById(R.id.tvOrderDate);
			holder.tvMeetupState = (TextView) convertView.findViewById(R.id.tvMeetupState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		MyOrderModal order = orders.get(position);
		holder.tvName.setText(order.getName());
		holder.tvPrice.setText("$" + order.getPrice());
		holder.tvOrderDate.setText("Ordered " + order.getOrderdate());
		String delivered = order.getDelivered();
		// Any other value, such as "Y", counts as handed over; getDelivered must not be null, or
		// equals throws.
		if (delivered.equals("N") || delivered.length() == 0) {
			holder.tvMeetupState.setText("Meet-up pending");
		} else {
			// trim drops the trailing space when the date is empty; for example "Delivered "
			// becomes "Delivered".
			holder.tvMeetupState.setText(("Delivered " + order.getDeliveredDate()).trim());
		}
		// The activity has already made the image URL absolute.
		new AQuery(convertView).id(holder.ivItemImage).image(order.getImage(), true, true);
		return convertView;
	}
}
