// Back-end replacement, part of Backend: friends and contacts: invitations sent to friends (issue 13).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Friends extends Area {

	Friends(Backend b) {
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
