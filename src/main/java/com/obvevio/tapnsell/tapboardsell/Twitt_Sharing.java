package com.obvevio.tapnsell.tapboardsell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/** Posts a text and an image to Twitter through the Twitter app's share screen. */
public class Twitt_Sharing {

	private static final String TWITTER_PACKAGE = "com.twitter.android";

	private final Activity activity;

	/** The consumer key and secret are not needed: the Twitter app posts as its signed-in user. */
	public Twitt_Sharing(Activity activity, String consumerKey, String consumerSecret) {
		this.activity = activity;
	}

	/** Opens the Twitter app with the text and, when the file exists, the image; without the app, a chooser. */
	public void shareToTwitter(String text, File image) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_TEXT, text);
		if (image != null && image.exists()) {
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			share.setType("text/plain");
		}
		share.setPackage(TWITTER_PACKAGE);
		if (share.resolveActivity(activity.getPackageManager()) != null) {
			activity.startActivity(share);
		} else {
			share.setPackage(null);
			activity.startActivity(Intent.createChooser(share, "Share on Twitter"));
		}
	}
}
