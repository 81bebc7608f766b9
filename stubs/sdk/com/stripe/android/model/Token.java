// Stand-in for Stripe Android's Token (com.stripe.android.model): a card token. Its toString has the
// Stripe form "<class@hash id=...> JSON: {...}".
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Token {

	private final String id;

	public Token(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		String json;
		try {
			json = new JSONObject().put("id", id).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return "<" + getClass().getName() + "@" + Integer.toHexString(hashCode()) + " id=" + id + "> JSON: " + json;
	}
}
