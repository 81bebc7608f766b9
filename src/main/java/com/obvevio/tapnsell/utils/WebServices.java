/*
 * Wraps every back-end call as a form POST to newBaseUrl plus the method name and returns the
 * parsed JSON object, or null on failure. Each public method only lists its field names and values
 * in pairs for post(), which encodes them, sends them and parses the reply. Every call blocks on
 * the network, so callers run them off the main thread, as ListLoader and Login_Dialog_Activity
 * do. Each call builds and shuts down its own HTTP client, so calls share no state apart from the
 * static URL fields.
 */
package com.obvevio.tapnsell.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

public class WebServices {

	// The back end's address: the system property "tapnsell.server", by default this machine.
	private static final String server = System.getProperty("tapnsell.server", "http://127.0.0.1:8080/");

	public static String newBaseUrl = server + "api/";
	public static String localBaseUrl = server;
	/**
	 * ScheduleMeetupActivity prefixes item image file names with this value.
	 */
	public static String localImageUrl = server + "images/";

	/**
	 * These three are computed once at class load, so a later change to newBaseUrl does not affect
	 * them; post() does not use them.
	 */
	public static final String UpdateAppVersion = newBaseUrl + "update_app_version.php?";
	public static final String LogoutUser = newBaseUrl + "logout_user.php?";
	public static final String Addfriend = newBaseUrl + "add_friend.php?";

	public static String CountryCodesURL = newBaseUrl + "country_codes.php";
	public static String LocalPayPalSignUrl = localBaseUrl + "paypal_signup.php";
	/**
	 * A fixed store link that does not depend on the server setting.
	 */
	public static String ShorturlPlayStore = "https://play.google.com/store/apps/details?id=com.obvevio.tapnsell";

	public static boolean isValidEmail(CharSequence email) {
		return !TextUtils.isEmpty(email) && Globals.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
	}

	public JSONObject AcceptDeclineFunction(String offer_ids, String user_id, String accept) {
		// Arguments go to post() as alternating name and value, in the order the back end expects
		// to read them.
		return post("AcceptDeclineFunction", "offer_ids", offer_ids, "user_id", user_id, "accept", accept);
	}

	public JSONObject AddCards(String token, String user_id) {
		return post("AddCards", "token", token, "user_id", user_id);
	}

	// The seller's new listing; image is the main picture as base64 JPEG ("" without one).
	public JSONObject AddItemFunction(String user_id, String name, String item_description, String item_condition,
			String price, String quantity, String delevery_option, String category_id, String latitude,
			String longitude, String image) {
		// Eleven name/value pairs; any null argument is sent as an empty field, not left out.
		return post("AddItemFunction", "user_id", user_id, "name", name, "item_description", item_description,
				"item_condition", item_condition, "price", price, "quantity", quantity, "delevery_option",
				delevery_option, "category_id", category_id, "latitude", latitude, "longitude", longitude, "image",
				image);
	}

	public JSONObject AllActiveSold(String user_id, String type) {
		return post("AllActiveSold", "user_id", user_id, "type", type);
	}

	public JSONObject BillingFunction(String user_id, String item_id, String type, String first_name,
			String last_name, String mobile_no, String address, String city, String state, String country,
			String zipcode, String email, String appartment) {
		return post("BillingFunction", "user_id", user_id, "item_id", item_id, "type", type, "first_name",
				first_name, "last_name", last_name, "mobile_no", mobile_no, "address", address, "city", city,
				"state", state, "country", country, "zipcode", zipcode, "email", email, "appartment", appartment);
	}

	public JSONObject BlockOtherUser(String user_id, String other_user_id, String block) {
		return post("BlockOtherUser", "user_id", user_id, "other_user_id", other_user_id, "block", block);
	}

	public JSONObject CheckMediaUploadFunction(String user_id) {
		return post("CheckMediaUploadFunction", "user_id", user_id);
	}

	// The paid checkout (FinalCheckoutFragment): stores the order of the item for the buyer.
	public JSONObject CheckoutFunction(String user_id, String item_id, String token, String card_id,
			String shipping_id, String price, String insurance) {
		return post("CheckoutFunction", "user_id", user_id, "item_id", item_id, "token", token, "card_id", card_id,
				"shipping_id", shipping_id, "price", price, "insurance", insurance);
	}

	public JSONObject CommentFunction(String user_id, String item_id, String comment) {
		return post("CommentFunction", "user_id", user_id, "item_id", item_id, "comment", comment);
	}

	public JSONObject DeleteItemFromExpireListFunction(String user_id, String item_id) {
		return post("DeleteItemFromExpireListFunction", "user_id", user_id, "item_id", item_id);
	}

	public JSONObject DeleteItemFunction(String user_id, String item_id) {
		return post("DeleteItemFunction", "user_id", user_id, "item_id", item_id);
	}

	public JSONObject FavFunction(String item_id, String user_id, String is_like) {
		return post("FavFunction", "item_id", item_id, "user_id", user_id, "is_like", is_like);
	}

	public JSONObject FollowOtherUser(String user_id, String other_user_id, String follow) {
		return post("FollowOtherUser", "user_id", user_id, "other_user_id", other_user_id, "follow", follow);
	}

	public JSONObject getAddressInfoFunction(String user_id, String item_id, String billing_id, String x) {
		return post("getAddressInfoFunction", "user_id", user_id, "item_id", item_id, "billing_id", billing_id,
				"x", x);
	}

	public JSONObject getBillingAddressFunction(String user_id, String type) {
		return post("getBillingAddressFunction", "user_id", user_id, "type", type);
	}

	public JSONObject ItemToShipFunction(String user_id, boolean shipped) {
		// The boolean is sent as the text "true" or "false".
		return post("ItemToShipFunction", "user_id", user_id, "shipped", String.valueOf(shipped));
	}

	public JSONObject LoginFunction(String email, String password) {
		// Login_Dialog_Activity's task calls this; a reply counts as successful only when its
		// REG_SUCCESSFULLY field equals STATUS.
		return post("LoginFunction", "email", email, "password", password);
	}

	public JSONObject MakeOfferFunction(String user_id, String item_id, String amount) {
		return post("MakeOfferFunction", "user_id", user_id, "item_id", item_id, "amount", amount);
	}

	public JSONObject meetuporders(String user_id) {
		// ScheduleMeetupActivity expects the reply to hold an "Order" array.
		return post("meetuporders", "user_id", user_id);
	}

	public JSONObject MessageBoardFunction(String user_id) {
		return post("MessageBoardFunction", "user_id", user_id);
	}

	public JSONObject MyEarnFunction(String user_id) {
		return post("MyEarnFunction", "user_id", user_id);
	}

	public JSONObject MyOrderFunction(String user_id) {
		return post("MyOrderFunction", "user_id", user_id);
	}

	public JSONObject NearbyitemsFunction(String user_id, String lat, String lng, String start, String type,
			String category_id) {
		return post("NearbyitemsFunction", "user_id", user_id, "lat", lat, "lng", lng, "start", start, "type",
				type, "category_id", category_id);
	}

	public JSONObject OfferReciveFunction(String user_id, String start, boolean made) {
		// The flag is sent as the text "true" or "false".
		return post("OfferReciveFunction", "user_id", user_id, "start", start, "made", String.valueOf(made));
	}

	public JSONObject OrderDetailsFunction(String user_id, String order_id, String lat, String lng) {
		return post("OrderDetailsFunction", "user_id", user_id, "order_id", order_id, "lat", lat, "lng", lng);
	}

	public JSONObject OrderShipFunction(String user_id, String order_id, String carrier, String tracking_no) {
		return post("OrderShipFunction", "user_id", user_id, "order_id", order_id, "carrier", carrier,
				"tracking_no", tracking_no);
	}

	public JSONObject PayPalFunction(String user_id, String paypal_email, String first_name, String last_name) {
		return post("PayPalFunction", "user_id", user_id, "paypal_email", paypal_email, "first_name", first_name,
				"last_name", last_name);
	}

	public JSONObject ProductDetailFunction(String user_id, String item_id, String lat, String lng) {
		return post("ProductDetailFunction", "user_id", user_id, "item_id", item_id, "lat", lat, "lng", lng);
	}

	public JSONObject RequestRefundFunction(String user_id, String order_id) {
		return post("RequestRefundFunction", "user_id", user_id, "order_id", order_id);
	}

	public JSONObject RequestTrackingFunction(String user_id, String order_id) {
		return post("RequestTrackingFunction", "user_id", user_id, "order_id", order_id);
	}

	public JSONObject ReserveFunction(String user_id, String item_id, String reserve) {
		return post("ReserveFunction", "user_id", user_id, "item_id", item_id, "reserve", reserve);
	}

	public JSONObject ReviewListFunction(String viewer_id, String user_id, String start) {
		return post("ReviewListFunction", "viewer_id", viewer_id, "user_id", user_id, "start", start);
	}

	public JSONObject SearchFunction(String user_id, String query, String lat, String lng, String start,
			String type) {
		return post("SearchFunction", "user_id", user_id, "query", query, "lat", lat, "lng", lng, "start", start,
				"type", type);
	}

	public JSONObject SendtofriendurlFunction2(String phones, String x, String item_id, String names, String url,
			String flag) {
		return post("SendtofriendurlFunction2", "phones", phones, "x", x, "item_id", item_id, "names", names,
				"url", url, "flag", flag);
	}

	public JSONObject SharUrlFunction(String item_id, String type) {
		return post("SharUrlFunction", "item_id", item_id, "type", type);
	}

	public JSONObject TapInspireFunction(String user_id, String lat, String lng, String start, String type) {
		return post("TapInspireFunction", "user_id", user_id, "lat", lat, "lng", lng, "start", start, "type",
				type);
	}

	public JSONObject UrlConvertFunction(String url) {
		return post("UrlConvertFunction", "url", url);
	}

	public JSONObject WatchListDeleteItemFunction(String user_id, String item_id, String flag) {
		return post("WatchListDeleteItemFunction", "user_id", user_id, "item_id", item_id, "flag", flag);
	}

	public JSONObject WatchListFunction(String user_id, String lat, String lng, String start) {
		return post("WatchListFunction", "user_id", user_id, "lat", lat, "lng", lng, "start", start);
	}

	// POSTs the name/value pairs as a form to newBaseUrl + method; null when there is no JSON object reply.
	private static JSONObject post(String method, String... namesAndValues) {
		// The varargs must be an even count of alternating names and values: even indexes are
		// names and the following odd index is the value.
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			String value = namesAndValues[i + 1];
			// A null value becomes an empty string, so every listed name is always present in the
			// form.
			form.add(new BasicNameValuePair(namesAndValues[i], value == null ? "" : value));
		}
		// A new client per call means concurrent calls from different tasks never share a
		// connection.
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpPost request = new HttpPost(newBaseUrl + method);
			// The form body is URL-encoded as UTF-8, so a value such as "Blue chair" goes out as
			// "Blue+chair".
			request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// A status outside 200-299, or a reply with no body, returns null just as a network
			// error does, so callers cannot tell the two apart and show their slow-connection
			// message.
			if (status < 200 || status >= 300 || response.getEntity() == null) {
				return null;
			}
			// The body must be a single JSON object; an array, HTML or an empty body throws
			// JSONException and yields null.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException | JSONException e) {
			return null;
		} finally {
			// The finally block runs on every path, including the early returns, and releases the
			// client's connections.
			client.getConnectionManager().shutdown();
		}
	}
}
