// Back-end replacement, part of Backend: checkout: addresses, shipping, cards and the order.
// Stripe's server side is played here as Stripe's test mode does: a card token is one of Stripe's
// test token names (tok_visa, ...), each standing for a known test card.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

class Checkout extends Area {

	// Stripe's test tokens: the card each stands for (brand, last four digits)
	private static final String[][] TEST_TOKENS = { { "tok_visa", "Visa", "4242" },
			{ "tok_mastercard", "MasterCard", "4444" }, { "tok_amex", "American Express", "8431" },
			{ "tok_discover", "Discover", "1117" } };
	private static final String[] ADDRESS_FIELDS = { "first_name", "last_name", "mobile_no", "address", "appartment",
			"city", "state", "country", "zipcode", "email" };

	Checkout(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "BillingFunction":
			return saveAddress(p);
		case "getBillingAddressFunction":
			return addresses(p.get("user_id"), p.get("type"));
		case "getAddressInfoFunction":
			return billingInfo(p.get("user_id"), p.get("billing_id"));
		case "test_getCustomer.php":
			return cards(p.get("user_id"));
		case "AddCards":
			return addCard(p.get("token"), p.get("user_id"));
		case "CheckoutFunction":
			return order(p);
		default:
			return null;
		}
	}

	private static String v(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	private static JSONObject failure(String message) {
		return Backend.put(Backend.failure(), "message", message);
	}

	// A billing ("B") or shipping ("S") address of the user. The same address saved again keeps its
	// id; a shipping address is paired with the user's latest billing address.
	private JSONObject saveAddress(Map<String, String> p) {
		String userId = v(p, "user_id");
		String type = v(p, "type");
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return failure("Please sign in first.");
		}
		if (!type.equals("B") && !type.equals("S")) {
			return failure("Unknown address type.");
		}
		if (v(p, "first_name").isEmpty() || v(p, "address").isEmpty() || v(p, "city").isEmpty()) {
			return failure("Name, address and city are needed.");
		}
		JSONArray rows = b.table("addresses");
		JSONObject latestBilling = null;
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (!row.optString("user_id").equals(userId)) {
				continue;
			}
			if (row.optString("type").equals("B")) {
				latestBilling = row;
			}
			boolean same = row.optString("type").equals(type);
			for (String key : ADDRESS_FIELDS) {
				same &= row.optString(key).equals(v(p, key));
			}
			if (same) {
				return saved(row.optString("address_id"));
			}
		}
		JSONObject row = new JSONObject();
		String id = b.nextId("addresses", "address_id");
		Backend.put(row, "address_id", id);
		Backend.put(row, "user_id", userId);
		Backend.put(row, "type", type);
		for (String key : ADDRESS_FIELDS) {
			Backend.put(row, key, v(p, key));
		}
		Backend.put(row, "opposite_address_id",
				type.equals("S") && latestBilling != null ? latestBilling.optString("address_id") : "");
		rows.put(row);
		return saved(id);
	}

	private static JSONObject saved(String addressId) {
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "address_id", addressId);
		return Backend.put(r, "message", "Address saved.");
	}

	// The user's saved addresses of the type, the latest first.
	private JSONObject addresses(String userId, String type) {
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return failure("Please sign in first.");
		}
		JSONArray list = new JSONArray();
		JSONArray rows = b.table("addresses");
		for (int i = rows.length() - 1; i >= 0; i--) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString("user_id").equals(userId) && row.optString("type").equals(type)) {
				JSONObject a = new JSONObject();
				for (String key : new String[] { "address_id", "user_id", "type" }) {
					Backend.put(a, key, row.optString(key));
				}
				for (String key : ADDRESS_FIELDS) {
					Backend.put(a, key, row.optString(key));
				}
				Backend.put(a, "joinaddress", joined(row));
				Backend.put(a, "opposite_address_id", row.optString("opposite_address_id"));
				list.put(a);
			}
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		return Backend.put(r, "Shipping", list);
	}

	private static String joined(JSONObject a) {
		StringBuilder sb = new StringBuilder();
		for (String key : new String[] { "address", "appartment", "city", "state", "zipcode", "country" }) {
			if (!a.optString(key).isEmpty()) {
				sb.append(sb.length() == 0 ? "" : ", ").append(a.optString(key));
			}
		}
		return sb.toString();
	}

	// The billing address chosen (by id), else the user's latest one.
	private JSONObject billingInfo(String userId, String billingId) {
		JSONObject billing = latest(userId, "B", billingId);
		if (Backend.anonymous(userId) || billing == null) {
			return failure("No billing address saved.");
		}
		JSONObject info = new JSONObject();
		for (String key : new String[] { "first_name", "last_name", "address", "appartment", "city", "state",
				"country", "zipcode" }) {
			Backend.put(info, key, billing.optString(key));
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		return Backend.put(r, "Billing", info);
	}

	// The user's stored cards, as Stripe's customer object lists them.
	private JSONObject cards(String userId) {
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return Backend.put(new JSONObject(), "code", "404");
		}
		JSONArray list = new JSONArray();
		JSONArray rows = b.table("cards");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString("user_id").equals(userId)) {
				JSONObject c = new JSONObject();
				for (String key : new String[] { "card_id", "last4", "card_type", "exp_month", "exp_year" }) {
					Backend.put(c, key, row.optString(key));
				}
				list.put(c);
			}
		}
		JSONObject r = Backend.put(new JSONObject(), "code", "200");
		return Backend.put(r, "card_data", list);
	}

	/** The test card a token stands for, or null when it is none of them. */
	private static String[] testCard(String token) {
		for (String[] t : TEST_TOKENS) {
			if (t[0].equals(token)) {
				return t;
			}
		}
		return null;
	}

	/** The user's address of the type with the id, else the latest one of that type; null when none. */
	private JSONObject latest(String userId, String type, String addressId) {
		JSONObject found = null;
		JSONArray rows = b.table("addresses");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString("user_id").equals(userId) && row.optString("type").equals(type)
					&& (found == null || !found.optString("address_id").equals(addressId))) {
				found = row;
			}
		}
		return found;
	}

	private JSONObject addCard(String token, String userId) {
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return failure("Please sign in first.");
		}
		String[] card = testCard(token);
		if (card == null) {
			return failure("No such token: " + token);
		}
		Calendar expiry = Calendar.getInstance();
		JSONObject row = new JSONObject();
		// The card id is "card_" plus a count from the table's length (with two cards stored, the
		// next is card_3), unlike Stripe, whose card ids are "card_" followed by a random string.
		Backend.put(row, "card_id", "card_" + (b.table("cards").length() + 1));
		Backend.put(row, "user_id", userId);
		Backend.put(row, "card_type", card[1]);
		Backend.put(row, "last4", card[2]);
		Backend.put(row, "exp_month", "12");
		Backend.put(row, "exp_year", String.valueOf(expiry.get(Calendar.YEAR) + 1));
		b.table("cards").put(row);
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "card_id", row.optString("card_id"));
	}

	// A paid checkout: the charge (a card token) pays for the item, which is sold to the buyer; the
	// order is kept in the shared order shape.
	private JSONObject order(Map<String, String> p) {
		String userId = v(p, "user_id");
		JSONObject item = b.item(v(p, "item_id"));
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return failure("Please sign in first.");
		}
		if (item == null || b.sold(item)) {
			return failure("This item is no longer for sale.");
		}
		if (item.optString("userid").equals(userId)) {
			return failure("You cannot buy your own item.");
		}
		String holder = item.optString("reserved_by_id");
		if (!holder.isEmpty() && !holder.equals(userId)) {
			return failure("Sorry Item reserved by other user.");
		}
		JSONObject card = Backend.find(b.table("cards"), "card_id", v(p, "card_id"));
		if (card == null || !card.optString("user_id").equals(userId)) {
			return failure("Please select a saved card.");
		}
		if (testCard(v(p, "token")) == null) {
			return failure("The payment was not made.");
		}
		JSONObject shipping = latest(userId, "S", v(p, "shipping_id"));
		if (shipping == null) {
			return failure("Please enter a shipping address.");
		}
		String price = v(p, "price").isEmpty() ? item.optString("price") : v(p, "price");
		JSONObject order = new JSONObject();
		String id = b.nextId("orders", "order_id");
		Backend.put(order, "order_id", id);
		Backend.put(order, "item_id", item.optString("itemid"));
		Backend.put(order, "buyer_id", userId);
		Backend.put(order, "seller_id", item.optString("userid"));
		Backend.put(order, "price", price);
		Backend.put(order, "insurance", v(p, "insurance"));
		Backend.put(order, "card_id", card.optString("card_id"));
		Backend.put(order, "shipping_address", shipping.optString("first_name") + "," + shipping.optString("last_name")
				+ "%," + shipping.optString("address") + "," + shipping.optString("appartment") + "%,"
				+ shipping.optString("city") + "," + shipping.optString("state") + "," + shipping.optString("zipcode"));
		Backend.put(order, "status", "processing");
		Backend.put(order, "carrier", "");
		Backend.put(order, "tracking_number", "");
		Backend.put(order, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		Backend.put(order, "shipped_date", "");
		Backend.put(order, "refund_requested", "N");
		Backend.put(order, "tracking_requested", "N");
		b.table("orders").put(order);
		Backend.put(item, "sold", "Y");
		Backend.put(item, "reserved_by_id", "");
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "orderid", id);
		return Backend.put(r, "message", "Your order is placed.");
	}
}
