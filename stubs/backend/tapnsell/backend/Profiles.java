// Back-end replacement, part of Backend: profiles, reviews, follows, blocks and the message board (issue 8).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Profiles extends Area {

	Profiles(Backend b) {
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
