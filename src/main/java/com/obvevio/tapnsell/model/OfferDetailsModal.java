/*
 * Carries one offer's data as strings, exactly as the constructor receives them. Only expiretime
 * has a setter, so the time left can be replaced on the same object. Every other field stays as
 * built.
 */
package com.obvevio.tapnsell.model;

/** One offer on an item, made or received; expiretime is the time left in milliseconds. */
public class OfferDetailsModal {

	/**
	 * All values are text; offeramount, itemprice and expiretime are not parsed, so any number
	 * format or null passes through unchanged.
	 */
	private String item_id, item_name, offerid, offeramount, itemprice, image, to_id, expiretime, userimage,
			offerststatus, strFromOffer;

	/** isBuyer is not kept: nothing reads it. */
	public OfferDetailsModal(String item_id, String item_name, String offerid, String offeramount, String itemprice,
			String image, String to_id, String isBuyer, String expiretime, String userimage, String offerststatus,
			String strFromOffer) {
		this.item_id = item_id;
		this.item_name = item_name;
		this.offerid = offerid;
		this.offeramount = offeramount;
		this.itemprice = itemprice;
		this.image = image;
		this.to_id = to_id;
		// isBuyer sits between to_id and expiretime in the argument list, so callers must still
		// fill that slot or every later value shifts by one.
		this.expiretime = expiretime;
		this.userimage = userimage;
		this.offerststatus = offerststatus;
		this.strFromOffer = strFromOffer;
	}

	public String getItem_id() {
		return item_id;
	}

	public String getItem_name() {
		return item_name;
	}

	public String getOfferid() {
		return offerid;
	}

	public String getOfferamount() {
		return offeramount;
	}

	public String getItemprice() {
		return itemprice;
	}

	public String getImage() {
		return image;
	}

	public String getTo_id() {
		return to_id;
	}

	public String getExpiretime() {
		return expiretime;
	}

	/**
	 * No check is made, so any string, including null, replaces the time left.
	 */
	public void setExpiretime(String expiretime) {
		this.expiretime = expiretime;
	}

	public String getUserimage() {
		return userimage;
	}

	public String getOfferststatus() {
		return offerststatus;
	}

	public String getStrFromOffer() {
		return strFromOffer;
	}
}
