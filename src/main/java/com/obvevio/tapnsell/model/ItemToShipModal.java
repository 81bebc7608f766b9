package com.obvevio.tapnsell.model;

/** One sold item waiting to be shipped; userid is the buyer (the chat partner). */
public class ItemToShipModal {

	private String orderid, itemid, userid, name, address, distance, image, is_shipped, buyerEmail;

	/** category_id, price and sellerEmail are not kept: nothing reads them. */
	public ItemToShipModal(String orderid, String itemid, String userid, String category_id, String name,
			String price, String address, String distance, String image, String is_shipped, String buyerEmail,
			String sellerEmail) {
		this.orderid = orderid;
		this.itemid = itemid;
		this.userid = userid;
		this.name = name;
		this.address = address;
		this.distance = distance;
		this.image = image;
		this.is_shipped = is_shipped;
		this.buyerEmail = buyerEmail;
	}

	public String getOrderid() {
		return orderid;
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

	/** Parts separated by "%". */
	public String getAddress() {
		return address;
	}

	public String getDistance() {
		return distance;
	}

	public String getImage() {
		return image;
	}

	public String getIs_shipped() {
		return is_shipped;
	}

	public String getBuyerEmail() {
		return buyerEmail;
	}
}
