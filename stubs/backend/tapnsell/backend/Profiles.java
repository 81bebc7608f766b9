// Back-end replacement, part of Backend: profiles, reviews, follows, blocks and the message board.
package tapnsell.backend;

import static tapnsell.backend.Backend.anonymous;
import static tapnsell.backend.Backend.failure;
import static tapnsell.backend.Backend.image;
import static tapnsell.backend.Backend.put;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class Profiles extends Area {

	/** Reviews come in pages of this many; the app asks for start 0, 50, 100, ... */
	static final int PAGE = 50;

	Profiles(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "ReviewListFunction":
			return reviewList(p.get("viewer_id"), p.get("user_id"), p.get("start"), base);
		case "FollowOtherUser":
			return follow(p.get("user_id"), p.get("other_user_id"), p.get("follow"));
		case "BlockOtherUser":
			return block(p.get("user_id"), p.get("other_user_id"), p.get("block"));
		case "AllActiveSold":
			return allActiveSold(p.get("user_id"), p.get("type"), base);
		case "MessageBoardFunction":
			return messageBoard(p.get("user_id"), base);
		default:
			return null;
		}
	}

	// The profile header (in every reply) and one page of the reviews written about the user, newest first.
	private JSONObject reviewList(String viewer, String userId, String start, String base) {
		JSONObject user = b.user(userId);
		List<JSONObject> reviews = new ArrayList<>();
		JSONArray all = b.table("reviews");
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString("user_id").equals(userId)) {
				reviews.add(all.optJSONObject(i));
			}
		}
		reviews.sort((x, y) -> y.optString("date").compareTo(x.optString("date")));
		JSONObject header = new JSONObject();
		double sum = 0;
		for (JSONObject r : reviews) {
			sum += Double.parseDouble(r.optString("rating", "0"));
		}
		put(header, "name", user == null ? "" : (user.optString("first_name") + " " + user.optString("last_name")).trim());
		put(header, "image", user == null ? "" : image(base, user.optString("user_image")));
		put(header, "rating", reviews.isEmpty() ? "" : String.format(Locale.US, "%.1f", sum / reviews.size()));
		put(header, "ratingcount", String.valueOf(reviews.size()));
		put(header, "totalsell", String.valueOf(items(userId, "sold").size()));
		put(header, "totalbuy", String.valueOf(items(userId, "buy").size()));
		put(header, "totallisting", String.valueOf(items(userId, "active").size()));
		put(header, "block", blocks(viewer, userId) ? "1" : "0");
		put(header, "follow", follows(viewer, userId) != null ? "1" : "0");
		put(header, "follow_count", String.valueOf(count("follow_id", userId)));
		put(header, "following_count", String.valueOf(count("user_id", userId)));
		int from;
		try {
			from = Math.max(0, Integer.parseInt(start));
		} catch (NumberFormatException | NullPointerException e) {
			from = 0;
		}
		if (user == null) {
			return put(put(failure(), "User", header), "message", "User does not exist.");
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < reviews.size() && i < from + PAGE; i++) {
			JSONObject r = reviews.get(i);
			JSONObject reviewer = b.user(r.optString("reviewer_id"));
			JSONObject row = new JSONObject();
			put(row, "username", reviewer == null ? "" : reviewer.optString("first_name"));
			put(row, "image", reviewer == null ? "" : image(base, reviewer.optString("user_image")));
			put(row, "comment", r.optString("comment"));
			put(row, "rating", r.optString("rating"));
			put(row, "date", r.optString("date"));
			page.put(row);
		}
		JSONObject reply = put(new JSONObject(), "successfull", "true");
		put(reply, "User", header);
		put(reply, "is_last", from + PAGE < reviews.size() ? "N" : "Y");
		return put(reply, "reviews", page);
	}

	// "Y" or "1" follows, "N" or "0" unfollows; the reply carries the followed user's new counts.
	private JSONObject follow(String userId, String otherId, String flag) {
		boolean on = "Y".equals(flag) || "1".equals(flag);
		boolean off = "N".equals(flag) || "0".equals(flag);
		if (anonymous(userId) || b.user(userId) == null || b.user(otherId) == null || userId.equals(otherId)) {
			return Backend.code("404");
		}
		if (!on && !off) {
			return Backend.code("400");
		}
		JSONObject f = follows(userId, otherId);
		JSONArray rows = b.table("follows");
		if (on && f == null) {
			JSONObject row = new JSONObject();
			put(row, "user_id", userId);
			put(row, "follow_id", otherId);
			rows.put(row);
		} else if (off && f != null) {
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (rows.optJSONObject(i) == f) {
					rows.remove(i);
				}
			}
		}
		JSONObject r = put(new JSONObject(), "code", "200");
		put(r, "follow_count", String.valueOf(count("follow_id", otherId)));
		put(r, "following_count", String.valueOf(count("user_id", otherId)));
		return Backend.wrap(r);
	}

	// "1" adds the other user to the user's blocked list, "0" takes them off it.
	private JSONObject block(String userId, String otherId, String flag) {
		JSONObject user = anonymous(userId) ? null : b.user(userId);
		if (user == null || b.user(otherId) == null || userId.equals(otherId)) {
			return Backend.code("404");
		}
		if (!"1".equals(flag) && !"0".equals(flag)) {
			return Backend.code("400");
		}
		JSONArray blocked = user.optJSONArray("blocked");
		if (blocked == null) {
			blocked = new JSONArray();
			put(user, "blocked", blocked);
		}
		for (int i = blocked.length() - 1; i >= 0; i--) {
			if (otherId.equals(blocked.optString(i))) {
				blocked.remove(i);
			}
		}
		if ("1".equals(flag)) {
			blocked.put(otherId);
		}
		return Backend.code("200");
	}

	// The user's items of one kind: "active" (on sale), "sold", or "buy" (bought by the user).
	private JSONObject allActiveSold(String userId, String type, String base) {
		if (!"active".equals(type) && !"sold".equals(type) && !"buy".equals(type)) {
			return put(failure(), "message", "Unknown list type.");
		}
		List<JSONObject> items = items(userId, type);
		if (items.isEmpty()) {
			return put(failure(), "message", "No items found");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject item : items) {
			// No viewer and no position are sent: likes are the count only, the distance unknown.
			rows.put(b.row(item, "", "", "", base));
		}
		JSONObject reply = put(new JSONObject(), "successfull", "true");
		put(reply, "is_last", "Y");
		return put(reply, "Item", rows);
	}

	private List<JSONObject> items(String userId, String type) {
		List<JSONObject> list = new ArrayList<>();
		if ("buy".equals(type)) {
			JSONArray orders = b.table("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject item = b.item(orders.optJSONObject(i).optString("item_id"));
				if (orders.optJSONObject(i).optString("buyer_id").equals(userId) && item != null
						&& !list.contains(item)) {
					list.add(item);
				}
			}
		} else {
			JSONArray all = b.table("items");
			for (int i = 0; i < all.length(); i++) {
				JSONObject item = all.optJSONObject(i);
				boolean sold = b.sold(item);
				if (item.optString("userid").equals(userId) && sold == "sold".equals(type)) {
					list.add(item);
				}
			}
		}
		list.sort((x, y) -> y.optString("created").compareTo(x.optString("created")));
		return list;
	}

	// One row per conversation (the other user and the item): its last message, and how many the user has not read.
	private JSONObject messageBoard(String userId, String base) {
		if (anonymous(userId) || b.user(userId) == null) {
			return put(failure(), "message", "Please login to see your messages.");
		}
		Map<String, JSONObject> last = new LinkedHashMap<>();
		Map<String, Integer> unread = new LinkedHashMap<>();
		JSONArray messages = b.table("messages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.optJSONObject(i);
			boolean mine = m.optString("from_id").equals(userId);
			if (!mine && !m.optString("to_id").equals(userId)) {
				continue;
			}
			String key = (mine ? m.optString("to_id") : m.optString("from_id")) + "/" + m.optString("item_id");
			JSONObject before = last.get(key);
			if (before == null || before.optString("date").compareTo(m.optString("date")) <= 0) {
				last.put(key, m);
			}
			int n = unread.containsKey(key) ? unread.get(key) : 0;
			unread.put(key, n + (!mine && !"Y".equals(m.optString("read")) ? 1 : 0));
		}
		if (last.isEmpty()) {
			return put(failure(), "message", "No messages found");
		}
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, JSONObject> e : last.entrySet()) {
			JSONObject m = e.getValue();
			String otherId = m.optString("from_id").equals(userId) ? m.optString("to_id") : m.optString("from_id");
			JSONObject other = b.user(otherId);
			JSONObject item = b.item(m.optString("item_id"));
			JSONObject row = new JSONObject();
			put(row, "username", other == null ? "" : other.optString("first_name"));
			put(row, "userimage", other == null ? "" : image(base, other.optString("user_image")));
			put(row, "message", m.optString("message"));
			put(row, "itemid", m.optString("item_id"));
			put(row, "image", item == null ? "" : Backend.mainImage(item));
			put(row, "name", item == null ? "" : item.optString("name"));
			put(row, "userid", otherId);
			put(row, "unread", String.valueOf(unread.get(e.getKey())));
			put(row, "message_date", boardDate(m.optString("date")));
			rows.put(row);
		}
		return put(put(new JSONObject(), "successfull", "true"), "Item", rows);
	}

	/** A stored "yyyy-MM-dd HH:mm:ss" date in the board's form: day before month ("2016-25-03 14:05:09"). */
	static String boardDate(String date) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			return new SimpleDateFormat("yyyy-dd-MM HH:mm:ss", Locale.US).format(in.parse(date));
		} catch (ParseException e) {
			return date;
		}
	}

	private boolean blocks(String userId, String otherId) {
		JSONObject user = anonymous(userId) ? null : b.user(userId);
		JSONArray blocked = user == null ? null : user.optJSONArray("blocked");
		for (int i = 0; blocked != null && i < blocked.length(); i++) {
			if (blocked.optString(i).equals(otherId)) {
				return true;
			}
		}
		return false;
	}

	private JSONObject follows(String userId, String otherId) {
		JSONArray rows = b.table("follows");
		for (int i = 0; !anonymous(userId) && i < rows.length(); i++) {
			JSONObject f = rows.optJSONObject(i);
			if (f.optString("user_id").equals(userId) && f.optString("follow_id").equals(otherId)) {
				return f;
			}
		}
		return null;
	}

	private int count(String key, String userId) {
		int n = 0;
		JSONArray rows = b.table("follows");
		for (int i = 0; i < rows.length(); i++) {
			n += rows.optJSONObject(i).optString(key).equals(userId) ? 1 : 0;
		}
		return n;
	}
}
