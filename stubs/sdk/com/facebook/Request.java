// Stand-in for the Facebook SDK 3.x Request (com.facebook.Request): a Graph API call. No Graph service
// is reached: a request is answered as the Graph API answers a successful post, with the new object's id.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	private static int lastId;

	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.callback = callback;
	}

	Callback getCallback() {
		return callback;
	}

	Response executeAndWait() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", nextId());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new Response(json);
	}

	private static synchronized String nextId() {
		return String.valueOf(++lastId);
	}
}
