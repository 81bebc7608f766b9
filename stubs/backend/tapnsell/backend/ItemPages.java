// Back-end replacement, part of Backend: the item page: details, comments and the order-completed screen (issue 9).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class ItemPages extends Area {

	ItemPages(Backend b) {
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
