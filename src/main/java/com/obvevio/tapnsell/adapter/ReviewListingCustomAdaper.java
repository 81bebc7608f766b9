/*
 * Binds each review to a row inflated from the caller's layout id and caches the row's views in a
 * ViewHolder tag, so recycled rows skip the lookups. tvName, tvPrice and tvDistance carry the
 * comment, the rating and the date. The reviewer's picture loads through the shared ImageLoader
 * with the given options. With no picture URL, the placeholder bitmap is shown instead.
 */
package com.obvevio.tapnsell.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.model.ReviewCategoryModal;

import java.util.ArrayList;

/** Review rows: the reviewer's picture and name, the comment, the rating and the date. */
public class ReviewListingCustomAdaper extends ArrayAdapter<ReviewCategoryModal> {

	private int resource;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Shown for every reviewer whose picture URL is empty; the same bitmap is set on each such
	 * row.
	 */
	private Bitmap placeholder;

	/** image is the reviewed user's picture, which the host shows itself; the rows do not use it. */
	public ReviewListingCustomAdaper(Context context, int resource, ArrayList<ReviewCategoryModal> reviews,
			ImageLoader imageLoader, DisplayImageOptions options, Bitmap placeholder, String image) {
		// ArrayAdapter keeps the caller's list, so getItem reads from that list directly.
		super(context, resource, reviews);
		this.resource = resource;
		this.imageLoader = imageLoader;
		this.options = options;
		this.placeholder = placeholder;
	}

	private static class ViewHolder {
		TextView tvUserName, tvName, tvPrice, tvDistance;
		ImageView user_pic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout must contain all five ids, or the later setText and image calls fail on a
		// null view.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			holder = new ViewHolder();
			holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
			holder.user_pic = (ImageView) convertView.findViewById(R.id.user_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tvDistance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ReviewCategoryModal review = getItem(position);
		holder.tvUserName.setText(review.getUsername());
		holder.tvName.setText(review.getComment());
		holder.tvPrice.setText(review.getRate());
		holder.tvDistance.setText(review.getDate());
		// An empty string means no picture; getUser_image must not be null here.
		if (review.getUser_image().length() > 0) {
			// displayImage takes over this ImageView, so a recycled row shows its current
			// reviewer, not the previous one.
			imageLoader.displayImage(review.getUser_image(), holder.user_pic, options);
		} else {
			// A recycled row may still have a load running for its previous reviewer.
			imageLoader.cancelDisplayTask(holder.user_pic);
			holder.user_pic.setImageBitmap(placeholder);
		}
		return convertView;
	}
}
