// Back-end replacement, part of Backend: orders, shipping and meet-ups.
// Orders (table "orders") hold {order_id, item_id, buyer_id, seller_id, price, shipping_address (as the to-ship
// list shows it: "first,last%,street,apartment%,city,state,zip"), status "processing"/"shipped"/"delivered",
// carrier, tracking_number, date, shipped_date, refund_requested, tracking_requested}, and may add
// delivery_option ("0" shipping, the default; "1" meet-up), shipping_service, delivery_estimate, tracking_url,
// transit_state, delivered_date and confirmed.
// Meet-up places proposed for an order (table "meetups"): {meetup_id, order_id, name, address, icon, latitude,
// longitude, date, time, confirmed}.
// It also stands in for the mailing service's campaign API that the refund request and the item-shipped step call (admin/api.php,
// api_action=campaign_send): each mail sent is kept (table "mails") as {campaign_id, email}.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

class Orders extends Area {

	Orders(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "MyOrderFunction":
			return myOrders(p.get("user_id"));
		case "OrderDetailsFunction":
			return details(p.get("user_id"), p.get("order_id"), p.get("lat"), p.get("lng"), base);
		case "RequestTrackingFunction":
			return request(p.get("user_id"), p.get("order_id"), "tracking_requested",
					"Your request for the tracking number has been sent to the seller.",
					"You have already requested the tracking number for this order.");
		case "RequestRefundFunction":
			return request(p.get("user_id"), p.get("order_id"), "refund_requested",
					"Your refund request has been sent to the seller.",
					"You have already requested a refund for this order.");
		case "ItemToShipFunction":
			return itemsToShip(p.get("user_id"), "true".equals(p.get("shipped")));
		case "OrderShipFunction":
			return ship(p.get("user_id"), p.get("order_id"), p.get("carrier"), p.get("tracking_no"));
		case "meetuporders":
			return meetupOrders(p.get("user_id"), base);
		case "admin/api.php":
			return "campaign_send".equals(p.get("api_action")) ? campaignSend(p.get("campaignid"), p.get("email")) : null;
		default:
			return null;
		}
	}

	// A campaign mail to one address, kept; the reply is the mailing service's result for it.
	private JSONObject campaignSend(String campaignId, String email) {
		// Unlike the real mailing service, which sends the campaign to the address, this stub
		// mails nothing: it only appends the campaign id and address to the "mails" table and
		// always answers result_code 1, whatever campaignId and email hold.
		JSONObject mail = Backend.put(new JSONObject(), "campaign_id", campaignId);
		b.table("mails").put(Backend.put(mail, "email", email));
		JSONObject r = Backend.put(new JSONObject(), "result_code", 1);
		return Backend.put(r, "result_message", "Campaign " + campaignId + " sent to " + email + ".");
	}

	// The buyer's orders, newest first.
	private JSONObject myOrders(String userId) {
		JSONArray list = new JSONArray();
		JSONArray orders = b.table("orders");
		for (int i = orders.length() - 1; i >= 0; i--) {
			JSONObject o = orders.optJSONObject(i);
			if (!Backend.anonymous(userId) && userId.equals(o.optString("buyer_id"))) {
				JSONObject r = summary(o);
				Backend.put(r, "status", o.optString("status"));
				list.put(r);
			}
		}
		if (list.length() == 0) {
			return Backend.put(Backend.failure(), "message", "You have no orders yet.");
		}
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "Order", list);
	}

	private JSONObject details(String userId, String orderId, String lat, String lng, String base) {
		JSONObject o = Backend.find(b.table("orders"), "order_id", orderId);
		if (o == null || !party(o, userId)) {
			return Backend.put(Backend.failure(), "message", "No order found");
		}
		JSONObject item = item(o);
		JSONObject seller = b.user(o.optString("seller_id"));
		JSONObject r = summary(o);
		Backend.put(r, "owner_email", seller == null ? "" : seller.optString("email"));
		Backend.put(r, "userimage", seller == null ? "" : Backend.image(base, seller.optString("user_image")));
		Backend.put(r, "delevery_option", o.optString("delivery_option", "0"));
		Backend.put(r, "is_refunded", o.optString("refund_requested", "N"));
		Backend.put(r, "is_shipped", shipped(o) ? "Y" : "N");
		Backend.put(r, "transit_state", o.optString("transit_state", "Pending"));
		Backend.put(r, "trackingurl", o.optString("tracking_url"));
		Backend.put(r, "trackingno", o.optString("tracking_number"));
		Backend.put(r, "meetupconfirm", confirmedPlace(orderId) != null ? "Y" : "N");
		double m = Backend.metres(item, lat, lng);
		Backend.put(r, "distance", m < 0 ? "" : Math.round(m) + " m");
		Backend.put(r, "latitude", item.optString("latitude"));
		Backend.put(r, "longitude", item.optString("longitude"));
		Backend.put(r, "confirmed", o.optString("confirmed", "N"));
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "Order", r);
	}

	// The buyer asks the seller for something about the order, once: stored on the order under key.
	private JSONObject request(String userId, String orderId, String key, String done, String again) {
		JSONObject o = Backend.find(b.table("orders"), "order_id", orderId);
		if (o == null || Backend.anonymous(userId) || !userId.equals(o.optString("buyer_id"))) {
			return Backend.put(Backend.failure(), "message", "No order found");
		}
		if ("Y".equals(o.optString(key))) {
			return Backend.put(Backend.failure(), "message", again);
		}
		Backend.put(o, key, "Y");
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "message", done);
	}

	// The seller's orders to be sent by post, not yet shipped or shipped.
	private JSONObject itemsToShip(String userId, boolean wantShipped) {
		JSONArray list = new JSONArray();
		JSONArray orders = b.table("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			if (Backend.anonymous(userId) || !userId.equals(o.optString("seller_id"))
					|| !"0".equals(o.optString("delivery_option", "0")) || shipped(o) != wantShipped) {
				continue;
			}
			JSONObject item = item(o);
			JSONObject buyer = b.user(o.optString("buyer_id"));
			JSONObject seller = b.user(userId);
			JSONObject r = new JSONObject();
			Backend.put(r, "is_shipped", shipped(o) ? "Y" : "N");
			Backend.put(r, "orderid", o.optString("order_id"));
			Backend.put(r, "itemid", o.optString("item_id"));
			Backend.put(r, "userid", o.optString("buyer_id"));
			Backend.put(r, "categoryid", item.optString("category_id"));
			Backend.put(r, "name", item.optString("name"));
			Backend.put(r, "price", o.optString("price"));
			Backend.put(r, "address", o.optString("shipping_address"));
			Backend.put(r, "distance", "");
			Backend.put(r, "image", Backend.mainImage(item));
			Backend.put(r, "buyer_email", buyer == null ? "" : buyer.optString("email"));
			Backend.put(r, "seller_email", seller == null ? "" : seller.optString("email"));
			list.put(r);
		}
		if (list.length() == 0) {
			return Backend.put(Backend.failure(), "message", wantShipped ? "No item shipped." : "No item to ship");
		}
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "Item", list);
	}

	private JSONObject ship(String userId, String orderId, String carrier, String trackingNo) {
		JSONObject o = Backend.find(b.table("orders"), "order_id", orderId);
		if (o == null || Backend.anonymous(userId) || !userId.equals(o.optString("seller_id"))
				|| !"0".equals(o.optString("delivery_option", "0"))) {
			return Backend.put(Backend.failure(), "message", "No order found");
		}
		if (shipped(o)) {
			return Backend.put(Backend.failure(), "message", "This order has already been shipped.");
		}
		if (!Arrays.asList("USPS", "FEDEX", "UPS").contains(carrier)) {
			return Backend.put(Backend.failure(), "message", "Please select carrier");
		}
		if (trackingNo == null || trackingNo.trim().isEmpty()) {
			return Backend.put(Backend.failure(), "message", "Please enter tracking no.");
		}
		Backend.put(o, "status", "shipped");
		Backend.put(o, "carrier", carrier);
		Backend.put(o, "tracking_number", trackingNo.trim());
		Backend.put(o, "shipped_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		Backend.put(o, "transit_state", "InfoReceived");
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "message", "The order has been marked as shipped.");
		return Backend.put(r, "account_linked_stripe", payoutLinked(userId) ? "Y" : "N");
	}

	// The user's meet-up orders, bought or sold, with the other party and the places proposed for them.
	private JSONObject meetupOrders(String userId, String base) {
		JSONArray list = new JSONArray();
		JSONArray orders = b.table("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.optJSONObject(i);
			if (!"1".equals(o.optString("delivery_option")) || !party(o, userId)) {
				continue;
			}
			String orderId = o.optString("order_id");
			JSONObject r = summary(o);
			String other = userId.equals(o.optString("buyer_id")) ? o.optString("seller_id") : o.optString("buyer_id");
			JSONObject otherUser = b.user(other);
			Backend.put(r, "userid", other);
			Backend.put(r, "userimage", otherUser == null ? "" : Backend.image(base, otherUser.optString("user_image")));
			JSONObject place = confirmedPlace(orderId);
			Backend.put(r, "meetupconfirm", place != null ? "Y" : "N");
			Backend.put(r, "title", place == null ? "" : place.optString("name"));
			Backend.put(r, "address", place == null ? "" : place.optString("address"));
			Backend.put(r, "day", place == null ? "" : place.optString("date"));
			Backend.put(r, "time", place == null ? "" : place.optString("time"));
			JSONArray places = new JSONArray();
			JSONArray meetups = b.table("meetups");
			for (int j = 0; j < meetups.length(); j++) {
				JSONObject m = meetups.optJSONObject(j);
				if (orderId.equals(m.optString("order_id"))) {
					JSONObject s = new JSONObject();
					for (String key : new String[] { "name", "address", "icon", "latitude", "longitude" }) {
						Backend.put(s, key, m.optString(key));
					}
					places.put(s);
				}
			}
			Backend.put(r, "places", places);
			list.put(r);
		}
		if (list.length() == 0) {
			return Backend.put(Backend.failure(), "message", "You have no meet-ups yet.");
		}
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "Order", list);
	}

	// The keys the order screens share: the order, its item and its progress.
	private JSONObject summary(JSONObject o) {
		JSONObject item = item(o);
		JSONObject r = new JSONObject();
		Backend.put(r, "orderid", o.optString("order_id"));
		Backend.put(r, "itemid", o.optString("item_id"));
		Backend.put(r, "itemuserid", o.optString("seller_id"));
		Backend.put(r, "name", item.optString("name"));
		Backend.put(r, "image", Backend.mainImage(item));
		Backend.put(r, "price", o.optString("price"));
		Backend.put(r, "orderdate", o.optString("date"));
		Backend.put(r, "deliveryestimate", o.optString("delivery_estimate"));
		Backend.put(r, "shippingservice", o.optString("shipping_service"));
		Backend.put(r, "delivereddate", o.optString("delivered_date"));
		String state = o.optString("transit_state");
		Backend.put(r, "processing", "Y");
		Backend.put(r, "shipping", shipped(o) ? "Y" : "N");
		Backend.put(r, "transit", shipped(o) && !state.equals("InfoReceived") && !state.equals("Pending") ? "Y" : "N");
		Backend.put(r, "delivered", "delivered".equals(o.optString("status")) ? "Y" : "N");
		return r;
	}

	private JSONObject item(JSONObject order) {
		JSONObject item = b.item(order.optString("item_id"));
		return item == null ? new JSONObject() : item;
	}

	private static boolean party(JSONObject order, String userId) {
		return !Backend.anonymous(userId)
				&& (userId.equals(order.optString("buyer_id")) || userId.equals(order.optString("seller_id")));
	}

	private static boolean shipped(JSONObject order) {
		String status = order.optString("status");
		return "0".equals(order.optString("delivery_option", "0"))
				&& (status.equals("shipped") || status.equals("delivered"));
	}

	private JSONObject confirmedPlace(String orderId) {
		JSONArray meetups = b.table("meetups");
		for (int i = 0; i < meetups.length(); i++) {
			JSONObject m = meetups.optJSONObject(i);
			if (m.optString("order_id").equals(orderId) && "Y".equals(m.optString("confirmed"))) {
				return m;
			}
		}
		return null;
	}

	// A seller can be paid out once a bank account or a debit card is on file.
	private boolean payoutLinked(String userId) {
		return Backend.find(b.table("bank_accounts"), "user_id", userId) != null
				|| Backend.find(b.table("debit_cards"), "user_id", userId) != null;
	}
}
