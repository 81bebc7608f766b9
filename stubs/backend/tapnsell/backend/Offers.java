// Back-end replacement, part of Backend: Tap Inspired, the watch list and offers.
// The watch list is the user's liked items (the "likes" table): the app has no other way to put an
// item on it, and its delete call sends the like flag "N".
// Offers: {offer_id, item_id, buyer_id, seller_id, amount, counter_offer, status, time}; status is
// "pending", "accepted" or "declined"; time is when the offer was made (UTC, yyyy-MM-dd HH:mm:ss),
// and an offer runs out HOURS hours later. A seed offer gives its age ("hours_ago") instead, and gets
// its time when the seed is loaded, so the sample offers never go stale.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

class Offers extends Area {

	static final int HOURS = 24;
	private static final int LIST_PAGE = 50, OFFER_PAGE = 20;

	Offers(Backend b) {
		super(b);
	}

	@Override
	void loaded() {
		JSONArray offers = b.table("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.optJSONObject(i);
			if (!o.has("time")) {
				Backend.put(o, "time", format(new Date(System.currentTimeMillis() - (long) (number(o.optString("hours_ago")) * 3600000))));
			}
		}
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "TapInspireFunction":
			return tapInspire(p.get("user_id"), p.get("lat"), p.get("lng"), p.get("start"), p.get("type"), base);
		case "WatchListFunction":
			return watchList(p.get("user_id"), p.get("lat"), p.get("lng"), p.get("start"), base);
		case "WatchListDeleteItemFunction":
			return watchListDelete(p.get("user_id"), p.get("item_id"));
		case "DeleteItemFunction":
			return deleteItem(p.get("user_id"), p.get("item_id"));
		case "MakeOfferFunction":
			return makeOffer(p.get("user_id"), p.get("item_id"), p.get("amount"));
		case "OfferReciveFunction":
			return offerList(p.get("user_id"), p.get("start"), "true".equals(p.get("made")), base);
		case "AcceptDeclineFunction":
			return acceptDecline(p.get("offer_ids"), p.get("user_id"), p.get("accept"));
		case "offer_expire_time.php":
			return expireTime(p.get("offerid"));
		default:
			return null;
		}
	}

	// Unsold items of other sellers, sorted by price ("P"), distance ("D") or likes ("PO").
	private JSONObject tapInspire(String userId, String lat, String lng, String start, String type, String base) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray items = b.table("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (!b.sold(item) && !item.optString("userid").equals(userId)) {
				rows.add(b.row(item, userId, lat, lng, base));
			}
		}
		Comparator<JSONObject> order;
		if ("D".equals(type)) {
			order = Comparator.comparingDouble(r -> metres(r, items, lat, lng));
		} else if ("PO".equals(type)) {
			order = Comparator.comparingInt((JSONObject r) -> -Integer.parseInt(r.optString("no_of_likes")));
		} else {
			order = Comparator.comparingDouble(r -> number(r.optString("price")));
		}
		rows.sort(order.thenComparingInt(r -> Integer.parseInt(r.optString("itemid"))));
		return page(rows, start);
	}

	private static double metres(JSONObject row, JSONArray items, String lat, String lng) {
		double m = Backend.metres(Backend.find(items, "itemid", row.optString("itemid")), lat, lng);
		return m < 0 ? Double.MAX_VALUE : m;
	}

	// The items the user likes, most recently liked first.
	private JSONObject watchList(String userId, String lat, String lng, String start, String base) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray likes = b.table("likes");
		for (int i = likes.length() - 1; i >= 0 && !Backend.anonymous(userId); i--) {
			JSONObject like = likes.optJSONObject(i);
			JSONObject item = b.item(like.optString("item_id"));
			if (userId.equals(like.optString("user_id")) && item != null) {
				rows.add(b.row(item, userId, lat, lng, base));
			}
		}
		return page(rows, start);
	}

	private static JSONObject page(List<JSONObject> rows, String start) {
		int from = (int) number(start);
		if (from < 0 || from >= rows.size()) {
			return Backend.put(Backend.failure(), "message", "No items found");
		}
		JSONArray page = new JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + LIST_PAGE); i++) {
			page.put(rows.get(i));
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "is_last", from + LIST_PAGE >= rows.size() ? "Y" : "N");
		return Backend.put(r, "Item", page);
	}

	private JSONObject watchListDelete(String userId, String itemId) {
		JSONObject like = Backend.anonymous(userId) ? null : b.like(userId, itemId);
		if (like == null) {
			return Backend.put(Backend.failure(), "message", "This item is not on your watch list.");
		}
		remove(b.table("likes"), like);
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "message", "Item removed successfully.");
	}

	// The seller's own unsold item, with its likes and offers.
	private JSONObject deleteItem(String userId, String itemId) {
		JSONObject item = b.item(itemId);
		if (item == null || Backend.anonymous(userId) || !userId.equals(item.optString("userid"))
				|| b.sold(item)) {
			return Backend.put(Backend.failure(), "message", "No items found.");
		}
		remove(b.table("items"), item);
		for (String table : new String[] { "likes", "offers" }) {
			JSONArray rows = b.table(table);
			for (int i = rows.length() - 1; i >= 0; i--) {
				if (itemId.equals(rows.optJSONObject(i).optString("item_id"))) {
					rows.remove(i);
				}
			}
		}
		return Backend.put(new JSONObject(), "successfull", "true");
	}

	// A buyer's offer: it replaces the buyer's pending offer on the item, or is added.
	private JSONObject makeOffer(String userId, String itemId, String amount) {
		JSONObject item = b.item(itemId);
		JSONObject seller = item == null ? null : b.user(item.optString("userid"));
		String message = null;
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			message = "Please login to make an offer.";
		} else if (item == null || b.sold(item)) {
			message = "This item is no longer available.";
		} else if (userId.equals(item.optString("userid"))) {
			message = "You cannot make an offer on your own item.";
		} else if (seller != null && contains(seller.optJSONArray("blocked"), userId)) {
			message = "You are blocked by the seller";
		} else if (!(number(amount) > 0)) {
			message = "Please enter a valid offer amount.";
		}
		if (message != null) {
			return Backend.put(Backend.failure(), "message", message);
		}
		JSONObject offer = null;
		JSONArray offers = b.table("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.optJSONObject(i);
			if (itemId.equals(o.optString("item_id")) && userId.equals(o.optString("buyer_id"))
					&& "pending".equals(o.optString("status"))) {
				offer = o;
			}
		}
		if (offer == null) {
			offer = new JSONObject();
			Backend.put(offer, "offer_id", b.nextId("offers", "offer_id"));
			offers.put(offer);
		}
		Backend.put(offer, "item_id", itemId);
		Backend.put(offer, "buyer_id", userId);
		Backend.put(offer, "seller_id", item.optString("userid"));
		Backend.put(offer, "amount", plain(number(amount)));
		Backend.put(offer, "counter_offer", "");
		Backend.put(offer, "status", "pending");
		Backend.put(offer, "time", format(new Date()));
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "offerid", offer.optString("offer_id"));
		return Backend.put(r, "message", "Your offer has been sent.");
	}

	// Offers the user made (as buyer) or received (as seller), newest first, 20 a page.
	private JSONObject offerList(String userId, String start, boolean made, String base) {
		List<JSONObject> mine = new ArrayList<>();
		JSONArray offers = b.table("offers");
		for (int i = 0; i < offers.length(); i++) {
			JSONObject o = offers.optJSONObject(i);
			if (!Backend.anonymous(userId) && userId.equals(o.optString(made ? "buyer_id" : "seller_id"))
					&& !"declined".equals(o.optString("status")) && b.item(o.optString("item_id")) != null) {
				mine.add(o);
			}
		}
		mine.sort(Comparator.comparing((JSONObject o) -> o.optString("time"))
				.thenComparingLong(o -> (long) number(o.optString("offer_id"))).reversed());
		int from = (int) number(start);
		if (from < 0 || from >= mine.size()) {
			return Backend.put(Backend.failure(), "message",
					made ? "You have not made any offers yet." : "No offers found.");
		}
		JSONArray data = new JSONArray();
		for (int i = from; i < Math.min(mine.size(), from + OFFER_PAGE); i++) {
			JSONObject o = mine.get(i);
			JSONObject item = b.item(o.optString("item_id"));
			JSONObject other = b.user(o.optString(made ? "seller_id" : "buyer_id"));
			JSONObject r = new JSONObject();
			Backend.put(r, "item_id", item.optString("itemid"));
			Backend.put(r, "item_name", item.optString("name"));
			Backend.put(r, "offerid", o.optString("offer_id"));
			Backend.put(r, "offeramount", lastAmount(o));
			Backend.put(r, "itemprice", item.optString("price"));
			Backend.put(r, "isbuyer", made ? "Y" : "N");
			Backend.put(r, "fromoffer", o.optString(o.optString("counter_offer").isEmpty() ? "buyer_id" : "seller_id"));
			Backend.put(r, "image", Backend.mainImage(item));
			Backend.put(r, "userimage", other == null ? "" : Backend.image(base, other.optString("user_image")));
			Backend.put(r, "expiretime", remaining(o));
			if (made) {
				Backend.put(r, "touserid", o.optString("seller_id"));
				Backend.put(r, "accept", "accepted".equals(o.optString("status")) ? "Y" : "N");
			} else {
				Backend.put(r, "fromid", o.optString("buyer_id"));
			}
			data.put(r);
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "islast", from + OFFER_PAGE >= mine.size() ? "Y" : "N");
		return Backend.put(r, "offer", Backend.put(new JSONObject(), "data", data));
	}

	// The seller accepts ("Y") or declines the offers named in the JSON array text.
	private JSONObject acceptDecline(String offerIds, String userId, String accept) {
		JSONArray ids;
		try {
			ids = new JSONArray(offerIds == null ? "" : offerIds);
		} catch (JSONException e) {
			ids = new JSONArray();
		}
		List<JSONObject> chosen = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject o = Backend.find(b.table("offers"), "offer_id", ids.optString(i));
			String message = null;
			if (o == null || Backend.anonymous(userId) || !userId.equals(o.optString("seller_id"))) {
				message = "Offer not found.";
			} else if (!"pending".equals(o.optString("status"))) {
				message = "This offer has already been answered.";
			} else if (remainingMillis(o) <= 0) {
				message = "This offer has expired.";
			}
			if (message != null) {
				return Backend.put(Backend.failure(), "message", message);
			}
			chosen.add(o);
		}
		if (chosen.isEmpty()) {
			return Backend.put(Backend.failure(), "message", "Offer not found.");
		}
		for (JSONObject o : chosen) {
			Backend.put(o, "status", "Y".equals(accept) ? "accepted" : "declined");
		}
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "message",
				"Y".equals(accept) ? "Offer accepted." : "Offer declined.");
	}

	private JSONObject expireTime(String offerId) {
		JSONObject o = Backend.find(b.table("offers"), "offer_id", offerId);
		JSONObject item = o == null ? null : b.item(o.optString("item_id"));
		JSONObject r = new JSONObject();
		Backend.put(r, "code", item == null ? "404" : "200");
		Backend.put(r, "itemprice", item == null ? "" : item.optString("price"));
		Backend.put(r, "expiretime", item == null ? "00:00:00" : remaining(o));
		Backend.put(r, "counter_offer", item == null ? "" : lastAmount(o));
		return Backend.wrap(r);
	}

	// The amount last offered: the seller's counter offer, else the buyer's offer.
	private static String lastAmount(JSONObject offer) {
		String counter = offer.optString("counter_offer");
		return counter.isEmpty() ? offer.optString("amount") : counter;
	}

	private static long remainingMillis(JSONObject offer) {
		try {
			long made = utc().parse(offer.optString("time")).getTime();
			return made + HOURS * 3600000L - System.currentTimeMillis();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The time left as H:M:S, "00:00:00" once run out. */
	private static String remaining(JSONObject offer) {
		long s = Math.max(0, remainingMillis(offer)) / 1000;
		return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}

	static String format(Date date) {
		return utc().format(date);
	}

	private static SimpleDateFormat utc() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException | NullPointerException e) {
			return 0;
		}
	}

	/** A number as plain text: "20", "19.5". */
	private static String plain(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static boolean contains(JSONArray values, String value) {
		for (int i = 0; values != null && i < values.length(); i++) {
			if (value.equals(values.optString(i))) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray rows, JSONObject row) {
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.optJSONObject(i) == row) {
				rows.remove(i);
			}
		}
	}
}
