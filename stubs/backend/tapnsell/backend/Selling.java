// Back-end replacement, part of Backend: selling: posting an item, its images and the Stripe link (issue 12).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Selling extends Area {

	Selling(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		default:
			return null;
		}
	}
}
