package com.obvevio.tapnsell.model;

/** One meet-up order of the user, as the meet-up list shows it. */
public class MyOrderModal {

	private String name, image, price, orderdate, deliveredDate, delivered;

	/**
	 * orderid, itemid, itemuserid, deliveryEstimate, shippingService, processing, shipping, transit
	 * and the last slot are not kept: the list does not show them.
	 */
	public MyOrderModal(String orderid, String itemid, String itemuserid, String name, String image, String price,
			String orderdate, String deliveryEstimate, String shippingService, String deliveredDate,
			String processing, String shipping, String transit, String delivered, String unused) {
		this.name = name;
		this.image = image;
		this.price = price;
		this.orderdate = orderdate;
		this.deliveredDate = deliveredDate;
		this.delivered = delivered;
	}

	public String getName() {
		return name;
	}

	/** Absolute: the caller has already put WebServices.localImageUrl in front. */
	public String getImage() {
		return image;
	}

	public String getPrice() {
		return price;
	}

	public String getOrderdate() {
		return orderdate;
	}

	public String getDeliveredDate() {
		return deliveredDate;
	}

	/** Anything but "N" or "" means the item has been handed over. */
	public String getDelivered() {
		return delivered;
	}
}
