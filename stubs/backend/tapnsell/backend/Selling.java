// Back-end replacement, part of Backend: selling: posting an item, its images and the Stripe link.
package tapnsell.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

class Selling extends Area {

	Selling(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "AddItemFunction":
			return addItem(p);
		case "/Items/additemimage":
			return addItemImage(p);
		case "conn_create_account_mannaged.php":
			return stripeAccount(p.get("user_id"));
		case "connectStripUser.php":
			return connectStripe(p.get("code"), p.get("user_id"));
		case "SharUrlFunction":
			return shareUrl(p.get("item_id"));
		case "DeleteItemFromExpireListFunction":
			return deleteExpired(p.get("user_id"), p.get("item_id"));
		case "CheckMediaUploadFunction":
			return checkMedia(p.get("user_id"));
		default:
			return null;
		}
	}

	// A new listing from the seller's draft, with its main picture (base64 JPEG) when there is one.
	private JSONObject addItem(Map<String, String> p) {
		String userId = p.get("user_id");
		if (Backend.anonymous(userId) || b.user(userId) == null) {
			return Backend.put(Backend.failure(), "message", "Please log in to post an item.");
		}
		String name = p.getOrDefault("name", "").trim();
		try {
			Double.parseDouble(p.getOrDefault("price", ""));
		} catch (NumberFormatException e) {
			name = "";
		}
		if (name.isEmpty()) {
			return Backend.put(Backend.failure(), "message", "Please enter the item name and a valid price.");
		}
		String id = b.nextId("items", "itemid");
		JSONObject item = new JSONObject();
		Backend.put(item, "itemid", id);
		Backend.put(item, "userid", userId);
		Backend.put(item, "name", name);
		for (String key : new String[] { "item_description", "price", "quantity", "latitude", "longitude", "category_id" }) {
			Backend.put(item, key, p.getOrDefault(key, ""));
		}
		Backend.put(item, "item_condition", "1".equals(p.get("item_condition")) ? "New" : "Used");
		Backend.put(item, "item_address", "");
		Backend.put(item, "local_pickup", "1".equals(p.get("delevery_option")) ? "Y" : "N");
		Backend.put(item, "images", new JSONArray());
		Backend.put(item, "video", "");
		Backend.put(item, "reserved_by_id", "");
		Backend.put(item, "sold", "N");
		Backend.put(item, "url", "tapnsell://open?item_id=" + id);
		Backend.put(item, "created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		b.table("items").put(item);
		String image = p.getOrDefault("image", "");
		if (!image.isEmpty()) {
			addImage(item, Base64.getMimeDecoder().decode(image), "Y");
		}
		return Backend.put(Backend.put(new JSONObject(), "successfull", "true"), "itemid", id);
	}

	// One more picture (type "I") or the video (type "V") of the seller's own item.
	private JSONObject addItemImage(Map<String, String> p) {
		JSONObject item = b.item(p.get("itemid"));
		boolean video = "V".equals(p.get("type"));
		byte[] data = Backend.bytes(p.get(video ? "video" : "image"));
		String msg;
		if (item == null || !item.optString("userid").equals(p.get("userid"))) {
			msg = "Item not found";
		} else if (data.length == 0) {
			msg = "No file received";
		} else if (video) {
			Backend.put(item, "video", keep(item, data, ".mp4"));
			return uploaded("Video uploaded");
		} else {
			addImage(item, data, p.get("is_default"));
			return uploaded("Image uploaded");
		}
		return Backend.put(Backend.failure(), "response", Backend.put(new JSONObject(), "msg", msg));
	}

	private static JSONObject uploaded(String msg) {
		return Backend.put(Backend.wrap(Backend.put(new JSONObject(), "msg", msg)), "successfull", "true");
	}

	// The same file sent twice is kept once; the first default picture stays the main one.
	private void addImage(JSONObject item, byte[] data, String isDefault) {
		String path = keep(item, data, ".jpg");
		JSONArray images = item.optJSONArray("images");
		if (Backend.find(images, "image", path) == null) {
			boolean main = "Y".equals(isDefault) && Backend.mainImage(item).isEmpty();
			images.put(Backend.put(Backend.put(new JSONObject(), "image", path), "default", main ? "Y" : "N"));
		}
	}

	private String keep(JSONObject item, byte[] data, String extension) {
		String path;
		try {
			path = "uploads/" + item.optString("itemid") + "/"
					+ new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)).toString(16) + extension;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		b.store(path, data);
		return path;
	}

	// 200: the seller's Stripe account is linked; 301: not yet, with the link to connect it; 302: not verified.
	private JSONObject stripeAccount(String userId) {
		JSONObject user = b.user(userId);
		if (user == null) {
			return Backend.code("404");
		}
		if (!"Y".equals(user.optString("is_verified"))) {
			return Backend.code("302");
		}
		if (!user.optString("stripe_account").isEmpty()) {
			return Backend.code("200");
		}
		JSONObject r = Backend.put(new JSONObject(), "code", "301");
		Backend.put(r, "email", user.optString("email"));
		Backend.put(r, "connect_link", "https://connect.stripe.com/oauth/authorize?response_type=code&scope=read_write&state="
				+ userId + "&stripe_user[email]=" + user.optString("email"));
		return Backend.wrap(r);
	}

	// Stripe's authorization code for the user: the account it names is stored as the user's link.
	private JSONObject connectStripe(String code, String userId) {
		JSONObject user = b.user(userId);
		String msg = "Success";
		if (user == null) {
			msg = "User not found";
		} else if (code == null || code.isEmpty()) {
			msg = "Authorization code missing";
		} else {
			// This stub stores "acct_" plus the authorization code as the user's Stripe account
			// and never contacts Stripe, whereas Stripe's Connect OAuth flow exchanges the code at
			// its token endpoint, and the connected account's id comes back in that reply.
			Backend.put(user, "stripe_account", "acct_" + code);
		}
		return Backend.wrap(Backend.put(new JSONObject(), "msg", msg));
	}

	private JSONObject shareUrl(String itemId) {
		JSONObject item = b.item(itemId);
		if (item == null) {
			return Backend.put(Backend.failure(), "message", "Item not found.");
		}
		JSONObject r = Backend.put(new JSONObject(), "successfull", "true");
		Backend.put(r, "url", item.optString("url"));
		Backend.put(r, "image", Backend.mainImage(item));
		return Backend.put(r, "itemname", item.optString("name"));
	}

	// The old listing of a relisted item goes away.
	private JSONObject deleteExpired(String userId, String itemId) {
		JSONArray items = b.table("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item.optString("itemid").equals(itemId) && item.optString("userid").equals(userId)) {
				items.remove(i);
				return Backend.put(new JSONObject(), "successfull", "true");
			}
		}
		return Backend.put(Backend.failure(), "message", "Item not found.");
	}

	// Before a new listing: the seller's last posted item must have its pictures.
	private JSONObject checkMedia(String userId) {
		JSONObject last = null;
		JSONArray items = b.table("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item.optString("userid").equals(userId)
					&& (last == null || Long.parseLong(item.optString("itemid")) > Long.parseLong(last.optString("itemid")))) {
				last = item;
			}
		}
		if (last == null) {
			return Backend.put(Backend.failure(), "message", "You have no listing yet.");
		}
		if (Backend.mainImage(last).isEmpty()) {
			return Backend.put(Backend.failure(), "message", "Your item's pictures are still uploading. Please try again.");
		}
		return Backend.put(new JSONObject(), "successfull", "true");
	}
}
