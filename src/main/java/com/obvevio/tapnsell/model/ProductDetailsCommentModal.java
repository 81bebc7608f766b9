package com.obvevio.tapnsell.model;

/** One comment on an item: its text and the commenter's image and name. */
public class ProductDetailsCommentModal {

	private String comment, image, name;

	/** The commenter's userid is not kept: nothing reads it. */
	public ProductDetailsCommentModal(String comment, String userid, String image, String name) {
		this.comment = comment;
		this.image = image;
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public String getImage() {
		return image;
	}

	public String getName() {
		return name;
	}
}
