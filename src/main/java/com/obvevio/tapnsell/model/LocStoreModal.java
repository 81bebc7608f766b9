package com.obvevio.tapnsell.model;

import java.io.Serializable;

/** A place to meet up: lat and lng are decimal degrees as text; icon is a URL or "" for none. */
public class LocStoreModal implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name, address, icon, lat, lng;
	// Kilometres from the user, filled in by the list that shows the place.
	private String distance = "";

	public LocStoreModal(String name, String address, String icon, String lat, String lng) {
		this.name = name;
		this.address = address;
		this.icon = icon;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getIcon() {
		return icon;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
