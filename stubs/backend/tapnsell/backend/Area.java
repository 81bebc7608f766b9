// Back-end replacement, part of Backend: one group of endpoints over the shared data.
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

abstract class Area {

	final Backend b;

	Area(Backend b) {
		this.b = b;
	}

	/** Called after the seed file's data has replaced all data. */
	void loaded() {
	}

	/** The reply to the endpoint name with the request's fields, or null when this group has no such name. */
	abstract JSONObject answer(String name, Map<String, String> p, String base);
}
