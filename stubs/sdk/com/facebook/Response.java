// Stand-in for the Facebook SDK 3.x Response (com.facebook.Response): the answer to a Request. The
// stand-in's requests always succeed, so a response holds a graph object and no error.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final GraphObject graphObject;

	Response(final JSONObject json) {
		graphObject = new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return json;
			}
		};
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}

	public FacebookRequestError getError() {
		return null;
	}

	@Override
	public String toString() {
		return "{Response: graphObject: " + graphObject.getInnerJSONObject() + ", error: null}";
	}
}
