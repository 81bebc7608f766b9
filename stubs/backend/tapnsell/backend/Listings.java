// Back-end replacement, part of Backend: the listings: category lists, searches, likes, reservations, reports and share links.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Listings extends Area {

	/** Rows in one page of a list; the app asks for the next page at start + 50. */
	static final int PAGE = 50;
	/** The friends tile of Browse Categories sends this category id. */
	static final String FRIENDS_CATEGORY = "11";

	Listings(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "NearbyitemsFunction":
			return nearby(p.get("user_id"), p.get("lat"), p.get("lng"), p.get("start"), p.get("type"),
					p.get("category_id"), base);
		case "SearchFunction":
			return search(p.get("user_id"), p.get("query"), p.get("lat"), p.get("lng"), p.get("start"),
					p.get("type"), base);
		case "FavFunction":
			return fav(p.get("item_id"), p.get("user_id"), p.get("is_like"));
		case "ReserveFunction":
			return reserve(p.get("user_id"), p.get("item_id"), p.get("reserve"));
		case "addFlag.php":
			return addFlag(p.get("user_id"), p.get("item_id"));
		case "UrlConvertFunction":
			return urlConvert(p.get("url"), base);
		default:
			return null;
		}
	}

	// Items by type: "" newest first, "P" by price, "D" by distance from lat/lng, "PO" by likes,
	// "F" (or the friends category) the items of the viewer's friends; else by category.
	private JSONObject nearby(String userId, String lat, String lng, String start, String type, String categoryId,
			String base) {
		String t = type == null ? "" : type;
		String category = categoryId == null ? "" : categoryId;
		boolean friends = "F".equals(t) || FRIENDS_CATEGORY.equals(category);
		Set<String> friendIds = friends(userId);
		List<JSONObject> found = new ArrayList<>();
		JSONArray items = b.table("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (friends ? friendIds.contains(item.optString("userid"))
					: category.isEmpty() || category.equals(item.optString("category_id"))) {
				found.add(item);
			}
		}
		sort(found, t, lat, lng);
		return page(found, userId, lat, lng, start, base);
	}

	// Type "1": the words of the item's name or description; "2": its address (a place name).
	private JSONObject search(String userId, String query, String lat, String lng, String start, String type,
			String base) {
		String q = query == null ? "" : query.trim().toLowerCase(Locale.US);
		List<JSONObject> found = new ArrayList<>();
		JSONArray items = b.table("items");
		for (int i = 0; i < items.length() && !q.isEmpty(); i++) {
			JSONObject item = items.optJSONObject(i);
			String text = "2".equals(type) ? item.optString("item_address")
					: item.optString("name") + " " + item.optString("item_description");
			if (text.toLowerCase(Locale.US).contains(q)) {
				found.add(item);
			}
		}
		sort(found, "D", lat, lng);
		return page(found, userId, lat, lng, start, base);
	}

	private Set<String> friends(String userId) {
		Set<String> ids = new HashSet<>();
		JSONArray friendships = b.table("friendships");
		for (int i = 0; i < friendships.length() && !Backend.anonymous(userId); i++) {
			JSONObject f = friendships.optJSONObject(i);
			if (userId.equals(f.optString("user_id")) && !f.optString("friend_id").isEmpty()) {
				ids.add(f.optString("friend_id"));
			} else if (userId.equals(f.optString("friend_id"))) {
				ids.add(f.optString("user_id"));
			}
		}
		return ids;
	}

	private void sort(List<JSONObject> items, String type, String lat, String lng) {
		Comparator<JSONObject> order;
		if ("P".equals(type)) {
			order = Comparator.comparingDouble(item -> item.optDouble("price", Double.MAX_VALUE));
		} else if ("D".equals(type)) {
			order = Comparator.comparingDouble(item -> {
				double m = Backend.metres(item, lat, lng);
				return m < 0 ? Double.MAX_VALUE : m;
			});
		} else if ("PO".equals(type)) {
			order = Comparator.comparingInt(item -> -b.likeCount(item.optString("itemid")));
		} else {
			order = Comparator.comparing((JSONObject item) -> item.optString("created")).reversed();
		}
		items.sort(order);
	}

	// A page of rows from start on; no rows at all is a failure.
	private JSONObject page(List<JSONObject> items, String userId, String lat, String lng, String start, String base) {
		int from;
		try {
			from = Math.max(0, Integer.parseInt(start));
		} catch (NumberFormatException | NullPointerException e) {
			from = 0;
		}
		if (from >= items.size()) {
			return Backend.put(Backend.failure(), "message", "No items found");
		}
		int to = Math.min(items.size(), from + PAGE);
		JSONArray rows = new JSONArray();
		for (JSONObject item : items.subList(from, to)) {
			rows.put(b.row(item, userId, lat, lng, base));
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "is_last", to == items.size() ? "Y" : "N");
		return Backend.put(r, "Item", rows);
	}

	private JSONObject fav(String itemId, String userId, String isLike) {
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return Backend.put(Backend.failure(), "message", "Please login first.");
		}
		if (b.item(itemId) == null) {
			return Backend.put(Backend.failure(), "message", "Item not found.");
		}
		JSONObject like = b.like(userId, itemId);
		JSONArray likes = b.table("likes");
		if ("Y".equals(isLike) && like == null) {
			JSONObject l = new JSONObject();
			Backend.put(l, "user_id", userId);
			Backend.put(l, "item_id", itemId);
			likes.put(l);
		} else if (!"Y".equals(isLike) && like != null) {
			for (int i = likes.length() - 1; i >= 0; i--) {
				if (likes.optJSONObject(i) == like) {
					likes.remove(i);
				}
			}
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		return Backend.put(r, "no_of_likes", String.valueOf(b.likeCount(itemId)));
	}

	// "Y" holds the item for the buyer, "N" releases the buyer's hold; another buyer's hold stands.
	// A seller who blocked the buyer: success with block "true" and nothing held.
	private JSONObject reserve(String userId, String itemId, String flag) {
		JSONObject item = b.item(itemId);
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return reply("false", "", "false", "Please login first.");
		}
		if (item == null) {
			return reply("false", "", "false", "Item not found.");
		}
		String holder = item.optString("reserved_by_id");
		JSONObject seller = b.user(item.optString("userid"));
		JSONArray blocked = seller == null ? null : seller.optJSONArray("blocked");
		for (int i = 0; blocked != null && i < blocked.length(); i++) {
			if (userId.equals(blocked.optString(i))) {
				return address(reply("true", holder, "true", "You are blocked by the seller"), userId);
			}
		}
		if (!holder.isEmpty() && !holder.equals(userId)) {
			return reply("false", holder, "false", "Sorry, this item is reserved by another user.");
		}
		if (b.sold(item)) { // held by its buyer, so the app shows the message instead of checkout
			JSONObject order = Backend.find(b.table("orders"), "item_id", itemId);
			return reply("false", order == null ? holder : order.optString("buyer_id"), "false", "This item is already sold.");
		}
		Backend.put(item, "reserved_by_id", "Y".equals(flag) ? userId : "");
		return address(reply("true", item.optString("reserved_by_id"), "false", ""), userId);
	}

	private static JSONObject reply(String ok, String reservedBy, String block, String message) {
		JSONObject r = Backend.put(new JSONObject(), "successfull", ok);
		Backend.put(r, "reserved_by_id", reservedBy);
		Backend.put(r, "block", block);
		return Backend.put(r, "message", message);
	}

	// "address": "Y" when the buyer has an address on file, "N" on a first purchase.
	private JSONObject address(JSONObject r, String userId) {
		return Backend.put(r, "address",
				Backend.find(b.table("addresses"), "user_id", userId) == null ? "N" : "Y");
	}

	// "200" stores the report; a second report of the same item by the same user is "409".
	private JSONObject addFlag(String userId, String itemId) {
		if (Backend.anonymous(userId) || b.user(userId) == null || b.item(itemId) == null) {
			return Backend.code("404");
		}
		JSONArray flags = b.table("flags");
		for (int i = 0; i < flags.length(); i++) {
			JSONObject f = flags.optJSONObject(i);
			if (userId.equals(f.optString("user_id")) && itemId.equals(f.optString("item_id"))) {
				return Backend.code("409");
			}
		}
		JSONObject f = new JSONObject();
		Backend.put(f, "user_id", userId);
		Backend.put(f, "item_id", itemId);
		Backend.put(f, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		flags.put(f);
		return Backend.code("200");
	}

	// An item's app link (tapnsell://open?...) as a web link on this server; other text is not a link of ours.
	private JSONObject urlConvert(String url, String base) {
		JSONObject item = url == null || url.isEmpty() ? null : Backend.find(b.table("items"), "url", url);
		if (item == null) {
			return Backend.put(Backend.failure(), "message", "Unknown link.");
		}
		String link = base + url.substring(url.indexOf("://") + 3);
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "url", link);
	}
}
