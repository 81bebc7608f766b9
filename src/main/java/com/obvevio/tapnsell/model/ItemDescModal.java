/*
 * Carries one item's detail data: text fields as strings, lists of images and comments, and a flag
 * saying whether the data came from an answered request. Most fields are set only by the long
 * constructor, while likes, has_like, comments, default image and follow state can also be changed
 * later through setters. The no-argument constructor leaves every field null and apiCall_Status
 * false.
 */
package com.obvevio.tapnsell.model;

import java.util.ArrayList;

/** One page of the item detail screen: the item, its images and comments, and its seller. */
public class ItemDescModal {

	/**
	 * Kept exactly as given; price, distance, likes and rating are not parsed here.
	 */
	private String itemid, name, item_description, item_condition, latitude, longitude, sell_price, local_pickup,
			distance, video, no_of_likes, has_like, seller_image, seller_userid, default_image, is_follow, rating,
			shorturl;
	private ArrayList<ProductDetlImage> mImage;
	private ArrayList<ProductDetailsCommentModal> mComment;
	private boolean apiCall_Status;

	/**
	 * Every getter returns null and isApiCall_Status returns false until fields are set.
	 */
	public ItemDescModal() {
	}

	/**
	 * userid, item_address, quantity, category_id, reserved, seller_name and ratingcount are not
	 * kept: nothing reads them.
	 */
	public ItemDescModal(String userid, String itemid, String name, String item_description, String item_condition,
			String latitude, String longitude, String item_address, String sell_price, String quantity,
			String local_pickup, String category_id, String reserved, String distance, String video,
			String no_of_likes, String has_like, ArrayList<ProductDetlImage> mImage,
			ArrayList<ProductDetailsCommentModal> mComment, String seller_name, String seller_image,
			String seller_userid, boolean apiCall_Status, String default_image, String is_follow, String rating,
			String ratingcount, String shorturl) {
		// The parameters the class does not keep are dropped here, but each caller must still pass
		// all of them in this order.
		this.itemid = itemid;
		this.name = name;
		this.item_description = item_description;
		this.item_condition = item_condition;
		this.latitude = latitude;
		this.longitude = longitude;
		this.sell_price = sell_price;
		this.local_pickup = local_pickup;
		this.distance = distance;
		this.video = video;
		this.no_of_likes = no_of_likes;
		this.has_like = has_like;
		// Both lists are stored by reference, so this object and the caller share them.
		this.mImage = mImage;
		this.mComment = mComment;
		this.seller_image = seller_image;
		this.seller_userid = seller_userid;
		this.apiCall_Status = apiCall_Status;
		this.default_image = default_image;
		this.is_follow = is_follow;
		this.rating = rating;
		this.shorturl = shorturl;
	}

	public String getItemid() {
		return itemid;
	}

	public String getName() {
		return name;
	}

	public String getItem_description() {
		return item_description;
	}

	public String getItem_condition() {
		return item_condition;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getSell_price() {
		return sell_price;
	}

	public String getLocal_pickup() {
		return local_pickup;
	}

	public String getDistance() {
		return distance;
	}

	public String getVideo() {
		return video;
	}

	public String getNo_of_likes() {
		return no_of_likes;
	}

	/**
	 * Separate from setHas_like; a like toggle that changes both the count and the state needs
	 * both calls.
	 */
	public void setNo_of_likes(String no_of_likes) {
		this.no_of_likes = no_of_likes;
	}

	public String getHas_like() {
		return has_like;
	}

	public void setHas_like(String has_like) {
		this.has_like = has_like;
	}

	public ArrayList<ProductDetlImage> getmImage() {
		return mImage;
	}

	public ArrayList<ProductDetailsCommentModal> getmComment() {
		return mComment;
	}

	/**
	 * Replaces the list reference; the previous list is not changed.
	 */
	public void setmComment(ArrayList<ProductDetailsCommentModal> mComment) {
		this.mComment = mComment;
	}

	public String getSeller_image() {
		return seller_image;
	}

	public String getSeller_userid() {
		return seller_userid;
	}

	/** False for the placeholder pages made before the detail request has answered. */
	public boolean isApiCall_Status() {
		return apiCall_Status;
	}

	public String getDefault_image() {
		return default_image;
	}

	public void setDefault_image(String default_image) {
		this.default_image = default_image;
	}

	public String getIs_follow() {
		return is_follow;
	}

	public void setIs_follow(String is_follow) {
		this.is_follow = is_follow;
	}

	public String getRating() {
		return rating;
	}

	public String getShorturl() {
		return shorturl;
	}
}
