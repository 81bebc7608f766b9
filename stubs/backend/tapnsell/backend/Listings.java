// Back-end replacement, part of Backend: the listings: category lists, searches, likes, reservations, reports and share links (issue 7).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Listings extends Area {

	Listings(Backend b) {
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
