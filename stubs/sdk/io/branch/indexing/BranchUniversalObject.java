// Stand-in for Branch's BranchUniversalObject (io.branch.indexing). No Branch service is reached: the
// "short" link is a tapnsell://open link whose query parameters carry the link's own data, which is
// what Branch.initSession reads back as the referring data.
package io.branch.indexing;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

import java.util.Map;

public class BranchUniversalObject {

	public enum CONTENT_INDEX_MODE {
		PUBLIC
	}

	private String canonicalIdentifier;
	private String title;
	private String description;
	private String imageUrl;

	public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
		this.canonicalIdentifier = canonicalIdentifier;
		return this;
	}

	public BranchUniversalObject setTitle(String title) {
		this.title = title;
		return this;
	}

	public BranchUniversalObject setContentDescription(String description) {
		this.description = description;
		return this;
	}

	public BranchUniversalObject setContentImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	// Indexing is Branch's service; nothing indexes content here.
	public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
		return this;
	}

	public void generateShortUrl(Context context, LinkProperties linkProperties, final Branch.BranchLinkCreateListener callback) {
		Uri.Builder link = new Uri.Builder().scheme("tapnsell").authority("open");
		for (Map.Entry<String, String> param : linkProperties.getControlParams().entrySet()) {
			append(link, param.getKey(), param.getValue());
		}
		append(link, "~feature", linkProperties.getFeature());
		append(link, "$canonical_identifier", canonicalIdentifier);
		append(link, "$og_title", title);
		append(link, "$og_description", description);
		append(link, "$og_image_url", imageUrl);
		final String url = link.build().toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onLinkCreate(url, null);
			}
		});
	}

	private static void append(Uri.Builder link, String key, String value) {
		if (value != null) {
			link.appendQueryParameter(key, value);
		}
	}
}
