// Stand-in for Google Play services' PlusShare (com.google.android.gms.plus): its Builder makes a plain
// ACTION_SEND intent carrying what it was given, for whatever app takes shares.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * The Builder ignores the Activity it is given and stores each value in the intent just as passed.
 */
public final class PlusShare {

	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";
	public static final String EXTRA_CALL_TO_ACTION = "com.google.android.apps.plus.CALL_TO_ACTION";

	public static class Builder {
		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra(EXTRA_CONTENT_URL, uri.toString());
			return this;
		}

		/**
		 * Title, description and thumbnail are dropped here, whereas Play services' builder puts
		 * them in the intent too.
		 */
		public Builder setContentDeepLinkId(String deepLinkId, String title, String description, Uri thumbnailUri) {
			intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Builder setStream(Uri streamUri) {
			if (streamUri == null) {
				intent.removeExtra(Intent.EXTRA_STREAM);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM, streamUri);
			}
			return this;
		}

		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			Bundle callToAction = new Bundle();
			callToAction.putString("label", label);
			callToAction.putParcelable("url", uri);
			callToAction.putString("deepLinkId", deepLinkId);
			intent.putExtra(EXTRA_CALL_TO_ACTION, callToAction);
			return this;
		}

		public Intent getIntent() {
			intent.setType(intent.hasExtra(Intent.EXTRA_STREAM) ? "image/*" : "text/plain");
			return intent;
		}
	}
}
