// Back-end replacement, part of Backend: the item page: details, comments and the order-completed screen.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class ItemPages extends Area {

	ItemPages(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "ProductDetailFunction":
			return productDetail(p.get("user_id"), p.get("item_id"), p.get("lat"), p.get("lng"), base);
		case "CommentFunction":
			return comment(p.get("user_id"), p.get("item_id"), p.get("comment"), base);
		default:
			return null;
		}
	}

	// One item as its detail page shows it to the viewer at lat/lng: the item, its images and
	// comments, the viewer's like and follow, the seller and the seller's rating.
	private JSONObject productDetail(String viewer, String itemId, String lat, String lng, String base) {
		JSONObject item = b.item(itemId);
		if (item == null) {
			return Backend.put(Backend.failure(), "message", "This item is no longer available.");
		}
		String sellerId = item.optString("userid");
		JSONObject seller = b.user(sellerId);
		JSONObject i = new JSONObject();
		for (String key : new String[] { "userid", "itemid", "name", "item_description", "item_condition", "latitude",
				"longitude", "item_address", "quantity", "local_pickup", "category_id", "reserved_by_id", "url" }) {
			Backend.put(i, key, item.optString(key));
		}
		Backend.put(i, "sell_price", item.optString("price"));
		Backend.put(i, "reserved", item.optString("reserved_by_id").isEmpty() ? "N" : "Y");
		double m = Backend.metres(item, lat, lng);
		Backend.put(i, "distance", m < 0 ? "" : Math.round(m) + " m");
		Backend.put(i, "Video", item.optString("video"));
		Backend.put(i, "no_of_likes", String.valueOf(b.likeCount(itemId)));
		Backend.put(i, "Comment", comments(itemId, base));
		JSONArray images = new JSONArray();
		JSONArray stored = item.optJSONArray("images");
		for (int n = 0; stored != null && n < stored.length(); n++) {
			JSONObject image = new JSONObject();
			Backend.put(image, "image", stored.optJSONObject(n).optString("image"));
			Backend.put(image, "default", stored.optJSONObject(n).optString("default", "N"));
			images.put(image);
		}
		Backend.put(i, "Image", images);

		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "Item", i);
		boolean known = !Backend.anonymous(viewer);
		Backend.put(r, "has_like", known && b.like(viewer, itemId) != null ? "Y" : "N");
		Backend.put(r, "is_follow", known && follows(viewer, sellerId) ? "Y" : "N");
		Backend.put(r, "Review", rating(sellerId));
		JSONObject u = Backend.put(new JSONObject(), "userid", sellerId);
		Backend.put(u, "name", seller == null ? "" : seller.optString("first_name"));
		Backend.put(u, "image", seller == null ? "" : Backend.image(base, seller.optString("user_image")));
		return Backend.put(r, "User", u);
	}

	// Stores the viewer's comment on the item and answers with all of the item's comments.
	private JSONObject comment(String userId, String itemId, String text, String base) {
		if (b.item(itemId) == null) {
			return Backend.put(Backend.failure(), "message", "This item is no longer available.");
		}
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return Backend.put(Backend.failure(), "message", "Please sign in to post a comment.");
		}
		if (text == null || text.trim().isEmpty()) {
			return Backend.put(Backend.failure(), "message", "Enter valid text!");
		}
		JSONObject c = Backend.put(new JSONObject(), "item_id", itemId);
		Backend.put(c, "user_id", userId);
		Backend.put(c, "comment", text.trim());
		Backend.put(c, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		b.table("comments").put(c);
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		return Backend.put(r, "Comment", comments(itemId, base));
	}

	private JSONArray comments(String itemId, String base) {
		JSONArray list = new JSONArray();
		JSONArray rows = b.table("comments");
		for (int n = 0; n < rows.length(); n++) {
			JSONObject row = rows.optJSONObject(n);
			if (!itemId.equals(row.optString("item_id"))) {
				continue;
			}
			JSONObject user = b.user(row.optString("user_id"));
			JSONObject c = Backend.put(new JSONObject(), "comment", row.optString("comment"));
			Backend.put(c, "userid", row.optString("user_id"));
			Backend.put(c, "image", user == null ? "" : Backend.image(base, user.optString("user_image")));
			Backend.put(c, "name", user == null ? "" : user.optString("first_name"));
			list.put(c);
		}
		return list;
	}

	// Whether the user follows the other (the follows table).
	private boolean follows(String userId, String otherId) {
		JSONArray rows = b.table("follows");
		for (int n = 0; n < rows.length(); n++) {
			JSONObject f = rows.optJSONObject(n);
			if (userId.equals(f.optString("user_id")) && otherId.equals(f.optString("follow_id"))) {
				return true;
			}
		}
		return false;
	}

	// The mean of the user's review ratings, "" with none (the reviews table).
	private JSONObject rating(String userId) {
		double sum = 0;
		int count = 0;
		JSONArray rows = b.table("reviews");
		for (int n = 0; n < rows.length(); n++) {
			JSONObject r = rows.optJSONObject(n);
			if (userId.equals(r.optString("user_id"))) {
				try {
					sum += Double.parseDouble(r.optString("rating"));
					count++;
				} catch (NumberFormatException e) {
					// no rating given: not counted
				}
			}
		}
		JSONObject review = Backend.put(new JSONObject(), "rating",
				count == 0 ? "" : String.valueOf(Math.round(sum / count * 10) / 10.0));
		return Backend.put(review, "ratingcount", String.valueOf(count));
	}
}
