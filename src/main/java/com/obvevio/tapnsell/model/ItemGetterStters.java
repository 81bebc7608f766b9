/*
 * Holds one listed item's data as text, built either empty, with every field null, or from the
 * fifteen-argument constructor. Can be written with Java serialization. Only has_like and
 * no_of_likes have setters, so only the like state and like count can change after construction.
 * Every other field keeps the value it was built with.
 */
package com.obvevio.tapnsell.model;

import java.io.Serializable;

/** One item of a listing (nearby, search, active/sold, watch list). */
public class ItemGetterStters implements Serializable {

	/**
	 * Fixed at 1 so the serialized form is checked against this constant rather than a value
	 * computed from the class; changing the fields without changing it keeps old and new forms
	 * treated as compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every value is kept as the exact string passed in; nothing is parsed or checked, so numbers
	 * such as price or no_of_likes stay text and may be null.
	 */
	private String itemid, userid, name, price, distance, image, has_like, no_of_likes, reserved, short_url,
			userimage, username, reserveID, sold;

	/**
	 * Leaves every field null; only the two like setters can fill anything in afterwards.
	 */
	public ItemGetterStters() {
	}

	/** Slot 9 is not kept: the callers pass "" or the price again, and nothing reads it. */
	public ItemGetterStters(String itemid, String userid, String name, String price, String distance, String image,
			String has_like, String no_of_likes, String unused, String reserved, String short_url, String userimage,
			String username, String reserveID, String sold) {
		// Arguments are matched by position, so callers must keep the slot order, including the
		// ninth slot that is dropped here.
		this.itemid = itemid;
		this.userid = userid;
		this.name = name;
		this.price = price;
		this.distance = distance;
		this.image = image;
		this.has_like = has_like;
		this.no_of_likes = no_of_likes;
		this.reserved = reserved;
		this.short_url = short_url;
		this.userimage = userimage;
		this.username = username;
		this.reserveID = reserveID;
		this.sold = sold;
	}

	public String getItemid() {
		return itemid;
	}

	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getDistance() {
		return distance;
	}

	public String getImage() {
		return image;
	}

	public String getHas_like() {
		return has_like;
	}

	/**
	 * Paired with setNo_of_likes so a like can be reflected in this object without rebuilding it.
	 */
	public void setHas_like(String has_like) {
		this.has_like = has_like;
	}

	public String getNo_of_likes() {
		return no_of_likes;
	}

	public void setNo_of_likes(String no_of_likes) {
		this.no_of_likes = no_of_likes;
	}

	public String getReserved() {
		return reserved;
	}

	public String getShort_url() {
		return short_url;
	}

	public String getUserimage() {
		return userimage;
	}

	public String getUsername() {
		return username;
	}

	public String getReserveID() {
		return reserveID;
	}

	public String getSold() {
		return sold;
	}
}
