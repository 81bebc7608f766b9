// Stand-in for the Facebook SDK's legacy class com.facebook.android.Facebook. No Graph service is
// reached: the session is valid when the app has opened the active Session, and a request is answered
// as the Graph API answers success, with a JSON object holding an id.
package com.facebook.android;

import android.os.Bundle;

import com.facebook.Session;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

public class Facebook {

	private static int lastId;

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	public String request(String graphPath) throws IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws IOException {
		try {
			return new JSONObject().put("id", nextId()).toString();
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static synchronized String nextId() {
		return String.valueOf(++lastId);
	}
}
