package com.obvevio.tapnsell.model;

/** One conversation of the message board: the other party, the last message and its item. */
public class MessageBoardModal {

	private String username, userimage, message, itemid, to_id, unread, meessageDat;

	/** The item's image and name are not kept: nothing reads them. */
	public MessageBoardModal(String username, String userimage, String message, String itemid, String image,
			String name, String to_id, String unread, String meessageDat) {
		this.username = username;
		this.userimage = userimage;
		this.message = message;
		this.itemid = itemid;
		this.to_id = to_id;
		this.unread = unread;
		this.meessageDat = meessageDat;
	}

	public String getUsername() {
		return username;
	}

	public String getUserimage() {
		return userimage;
	}

	public String getMessage() {
		return message;
	}

	public String getItemid() {
		return itemid;
	}

	public String getTo_id() {
		return to_id;
	}

	public String getUnread() {
		return unread;
	}

	public String getMeessageDat() {
		return meessageDat;
	}
}
