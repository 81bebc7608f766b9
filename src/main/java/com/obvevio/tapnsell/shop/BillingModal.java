/*
 * Holds one saved address as a serializable value. The constructor takes fourteen strings and
 * keeps eleven of them, and each getter returns one kept field unchanged. Because it is
 * Serializable, RequestItem can receive a whole address from SelectShipping as the Intent extra
 * "addressModel".
 */
package com.obvevio.tapnsell.shop;

import java.io.Serializable;

/** A saved billing or shipping address of the user. */
public class BillingModal implements Serializable {

	/**
	 * Fixed, so an instance written into an Intent reads back with this class as long as the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Any of these may be null, since the constructor stores its arguments without checking them.
	 */
	private String address_id, first_name, last_name, mobile_no, address, appartment, city, state, country, zipcode,
			email;

	/** user_id, type and join_address are not kept: nothing reads them. */
	public BillingModal(String address_id, String user_id, String type, String first_name, String last_name,
			String mobile_no, String address, String appartment, String join_address, String city, String state,
			String country, String zipcode, String email) {
		this.address_id = address_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.mobile_no = mobile_no;
		this.address = address;
		this.appartment = appartment;
		this.city = city;
		this.state = state;
		this.country = country;
		this.zipcode = zipcode;
		this.email = email;
	}

	public String getAddress_id() {
		return address_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getMobile_no() {
		return mobile_no;
	}

	public String getAddress() {
		return address;
	}

	public String getAppartment() {
		return appartment;
	}

	public String getCity() {
		return city;
	}

	public String getState() {
		return state;
	}

	public String getCountry() {
		return country;
	}

	public String getZipcode() {
		return zipcode;
	}

	public String getEmail() {
		return email;
	}
}
