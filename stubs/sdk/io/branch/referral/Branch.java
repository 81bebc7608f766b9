// Stand-in for the Branch SDK (io.branch.referral.Branch). No Branch service is reached:
// initSession answers with no error, and with the link's own query parameters as the
// referring data (none when the app is opened without a link). Links are made by
// BranchUniversalObject.generateShortUrl.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

	public interface BranchReferralInitListener {
		void onInitFinished(JSONObject referringParams, BranchError error);
	}

	public interface BranchLinkCreateListener {
		void onLinkCreate(String url, BranchError error);
	}

	private static Branch instance;

	public static Branch getInstance(Context context) {
		if (instance == null) {
			instance = new Branch();
		}
		return instance;
	}

	public boolean initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
		JSONObject params = new JSONObject();
		if (data != null && data.isHierarchical()) {
			try {
				for (String name : data.getQueryParameterNames()) {
					params.put(name, data.getQueryParameter(name));
				}
			} catch (JSONException e) {
				return false;
			}
		}
		callback.onInitFinished(params, null);
		return true;
	}
}
