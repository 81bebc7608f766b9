// Back-end replacement, part of Backend: checkout: addresses, shipping, cards and the order (issue 11).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Checkout extends Area {

	Checkout(Backend b) {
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
