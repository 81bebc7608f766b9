// Back-end replacement, part of Backend: friends and contacts: invitations sent to friends.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Friends extends Area {

	Friends(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "SendtofriendurlFunction2":
			return sendToFriends(p.get("phones"), p.get("item_id"), p.get("names"), p.get("url"), p.get("flag"));
		default:
			return null;
		}
	}

	// The listing's link sent by SMS: one stored invitation per number, named by the name at its place.
	private JSONObject sendToFriends(String phones, String itemId, String names, String url, String flag) {
		List<String> numbers = new ArrayList<>();
		try {
			JSONArray array = phones != null && phones.trim().startsWith("[") ? new JSONArray(phones) : null;
			for (String phone : array != null ? new String[array.length()] : String.valueOf(phones).split(",")) {
				numbers.add(array != null ? array.getString(numbers.size()).trim() : phone.trim());
			}
		} catch (JSONException e) {
			return Backend.put(Backend.failure(), "message", "Bad phone list.");
		}
		numbers.removeIf(n -> n.isEmpty() || "null".equals(n));
		if (numbers.isEmpty()) {
			return Backend.put(Backend.failure(), "message", "No phone number given.");
		}
		String[] firstNames = names == null ? new String[0] : names.split(",");
		for (int i = 0; i < numbers.size(); i++) {
			JSONObject invitation = new JSONObject();
			Backend.put(invitation, "phone", numbers.get(i));
			Backend.put(invitation, "name", i < firstNames.length ? firstNames[i].trim() : "");
			Backend.put(invitation, "item_id", itemId == null ? "" : itemId);
			Backend.put(invitation, "url", url == null ? "" : url);
			Backend.put(invitation, "flag", flag == null ? "" : flag);
			b.table("invitations").put(invitation);
		}
		return Backend.put(new JSONObject(), "successfull", "true");
	}
}
