package com.obvevio.tapnsell.model;

/** A pending meet-up: the order and item, the other party, and the place and time agreed. */
public class MeetUpListModal {

	private String orderid, itemid, userid, name, image, userimage, title, address, day, time;

	public MeetUpListModal(String orderid, String itemid, String userid, String name, String image,
			String userimage, String title, String address, String day, String time) {
		this.orderid = orderid;
		this.itemid = itemid;
		this.userid = userid;
		this.name = name;
		this.image = image;
		this.userimage = userimage;
		this.title = title;
		this.address = address;
		this.day = day;
		this.time = time;
	}

	public String getOrderid() {
		return orderid;
	}

	public String getItemid() {
		return itemid;
	}

	/** The other party of the meet-up. */
	public String getUserid() {
		return userid;
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getUserimage() {
		return userimage;
	}

	public String getTitle() {
		return title;
	}

	public String getAddress() {
		return address;
	}

	public String getDay() {
		return day;
	}

	public String getTime() {
		return time;
	}
}
