package com.obvevio.tapnsell.model;

/** One review of a user: who wrote it, the comment, the rating given and the date. */
public class ReviewCategoryModal {

	private String username, user_image, comment, rate, date;

	public ReviewCategoryModal(String username, String user_image, String comment, String rate, String date) {
		this.username = username;
		this.user_image = user_image;
		this.comment = comment;
		this.rate = rate;
		this.date = date;
	}

	public String getUsername() {
		return username;
	}

	public String getUser_image() {
		return user_image;
	}

	public String getComment() {
		return comment;
	}

	public String getRate() {
		return rate;
	}

	public String getDate() {
		return date;
	}
}
