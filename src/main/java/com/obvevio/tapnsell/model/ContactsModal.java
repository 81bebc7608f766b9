/*
 * A plain holder: the id, name, phone number and email are set once by the constructor, and only
 * check can change afterwards.
 */
package com.obvevio.tapnsell.model;

/** A phone-book contact; check is "Y" when it is selected. */
public class ContactsModal {

	private String id, displayName, phoneNumber, emailAddress, check;

	public ContactsModal(String id, String displayName, String phoneNumber, String emailAddress, String check) {
		this.id = id;
		this.displayName = displayName;
		this.phoneNumber = phoneNumber;
		this.emailAddress = emailAddress;
		this.check = check;
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getCheck() {
		return check;
	}

	/**
	 * Accepts any string without checking it; readers compare the value against "Y".
	 */
	public void setCheck(String check) {
		this.check = check;
	}
}
