// Back-end replacement, part of Backend: Tap Inspired, the watch list and offers (issue 10).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Offers extends Area {

	Offers(Backend b) {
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
