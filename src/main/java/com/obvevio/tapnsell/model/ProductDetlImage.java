package com.obvevio.tapnsell.model;

/** One image of an item's detail page. */
public class ProductDetlImage {

	private String image;

	public ProductDetlImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}
}
