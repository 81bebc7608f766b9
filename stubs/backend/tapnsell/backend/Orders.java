// Back-end replacement, part of Backend: orders, shipping and meet-ups (issue 14).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Orders extends Area {

	Orders(Backend b) {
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
