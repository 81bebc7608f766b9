// Back-end replacement, part of Backend: payouts: earnings, bank accounts and debit cards.
// A seller's earnings: the orders sold (orders, seller_id; pending until "delivered") less the
// transfers table's rows {transfer_id, user_id, order_id, amount, type, date}: "transfer" (paid out
// to the seller's account), "refund" (given back to the buyer) and "chargeback" (taken back by the
// buyer's bank). Payout accounts: bank_accounts {user_id, account_holder_type, first_name, last_name,
// website_url, address, city, state, postal_code, phone, routing_number, account_last4, date} and
// debit_cards {user_id, first_name, last_name, address, city, state, zipcode, exp_month, exp_year,
// card_last4, date}, one of each per user, replaced when the user adds another.
package tapnsell.backend;

import static tapnsell.backend.Backend.failure;
import static tapnsell.backend.Backend.find;
import static tapnsell.backend.Backend.put;
import static tapnsell.backend.Backend.wrap;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

class Payouts extends Area {

	Payouts(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		case "MyEarnFunction":
			return myEarn(p.get("user_id"));
		case "add_bank_account.php":
			return addBankAccount(p);
		case "add_debit_card.php":
			return addDebitCard(p);
		case "user_current_balance.php":
			return currentBalance(p.get("user_id"), p.get("fromdate"), p.get("todate"), p.get("type"));
		default:
			return null;
		}
	}

	// Balances, whether payout accounts are linked, and the payout name and address to prefill.
	private JSONObject myEarn(String userId) {
		JSONObject user = b.user(userId);
		if (user == null) {
			return put(failure(), "message", "Please sign in to continue");
		}
		double earned = 0, pending = 0, paid = 0, returned = 0;
		JSONArray orders = b.table("orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject order = orders.optJSONObject(i);
			if (userId.equals(order.optString("seller_id"))) {
				earned += amount(order.optString("price"));
				pending += "delivered".equals(order.optString("status")) ? 0 : amount(order.optString("price"));
			}
		}
		JSONArray transfers = b.table("transfers");
		for (int i = 0; i < transfers.length(); i++) {
			JSONObject t = transfers.optJSONObject(i);
			if (userId.equals(t.optString("user_id"))) {
				if ("transfer".equals(t.optString("type"))) {
					paid += amount(t.optString("amount"));
				} else {
					returned += amount(t.optString("amount"));
				}
			}
		}
		JSONObject bank = find(b.table("bank_accounts"), "user_id", userId);
		JSONObject card = find(b.table("debit_cards"), "user_id", userId);
		// The account saved last gives the address; a business account's name is no person's name.
		JSONObject last = bank == null || card != null && card.optString("date").compareTo(bank.optString("date")) >= 0
				? card : bank;
		JSONObject names = last == null || "company".equals(last.optString("account_holder_type")) ? user : last;
		JSONObject r = put(new JSONObject(), "successfull", "true");
		put(r, "amount", money(earned));
		put(r, "current_balance", money(earned - pending - paid - returned));
		put(r, "panding_balance", money(pending));
		put(r, "withdraw", money(paid));
		put(r, "account_linked", bank != null ? "Y" : "N");
		put(r, "debit_linked", card != null ? "Y" : "N");
		put(r, "first_name", names.optString("first_name"));
		put(r, "last_name", names.optString("last_name"));
		put(r, "city", last == null ? "" : last.optString("city"));
		put(r, "state", last == null ? "" : last.optString("state"));
		put(r, "zipcode", last == null ? "" : last.optString(last == bank ? "postal_code" : "zipcode"));
		// The app puts this value in the street address box of the payout forms: the address given last.
		put(r, "country", last == null ? "" : last.optString("address"));
		return r;
	}

	private JSONObject addBankAccount(Map<String, String> p) {
		JSONObject user = b.user(p.get("user_id"));
		String type = value(p, "account_holder_type");
		String error = user == null ? "Please sign in to continue"
				: !type.equals("individual") && !type.equals("company") ? "Invalid account holder type."
				: !value(p, "account_number").matches("\\d{4,17}") ? "Invalid account number."
				: !value(p, "routing_number").matches("\\d{9}") ? "Routing number must have 9 digits."
				: type.equals("individual") && !value(p, "four_digit_number").matches("\\d{4}")
						? "Enter the last 4 digits of your social security number."
				: type.equals("company") && !value(p, "tax_id").matches("\\d{9}") ? "Tax ID must have 9 digits."
				: null;
		if (error != null) {
			return result(user == null ? "404" : "400", error);
		}
		JSONObject account = replace("bank_accounts", user.optString("user_id"));
		for (String key : new String[] { "account_holder_type", "first_name", "last_name", "website_url", "address",
				"city", "state", "postal_code", "phone", "routing_number" }) {
			put(account, key, value(p, key));
		}
		put(account, "account_last4", last4(value(p, "account_number")));
		return result("200", "Your bank account was added.");
	}

	private JSONObject addDebitCard(Map<String, String> p) {
		JSONObject user = b.user(p.get("user_id"));
		String number = value(p, "card_number");
		String error = user == null ? "Please sign in to continue"
				: !luhn(number) ? "Your card number is incorrect."
				: !expiryValid(value(p, "exp_month"), value(p, "exp_year")) ? "Your card's expiration date is invalid."
				: !value(p, "cvc").matches("\\d{3,4}") ? "Your card's security code is invalid."
				: null;
		if (error != null) {
			return result(user == null ? "404" : "400", error);
		}
		JSONObject card = replace("debit_cards", user.optString("user_id"));
		for (String key : new String[] { "first_name", "last_name", "address", "city", "state", "zipcode", "exp_month",
				"exp_year" }) {
			put(card, key, value(p, key));
		}
		put(card, "card_last4", last4(number));
		return result("200", "Your debit card was added.");
	}

	// The seller's transactions of one type between two dates (d-M-yyyy, both included), with their total.
	private JSONObject currentBalance(String userId, String from, String to, String type) {
		LocalDate first = date(from, "d-M-yyyy"), last = date(to, "d-M-yyyy");
		JSONObject r = new JSONObject();
		JSONArray data = new JSONArray();
		double total = 0;
		String kind = "transfers".equals(type) ? "transfer" : "refunds".equals(type) ? "refund"
				: "charge_backs".equals(type) ? "chargeback" : "itemsold".equals(type) ? "itemsold" : "";
		if (b.user(userId) != null && first != null && last != null) {
			JSONArray rows = b.table(kind.equals("itemsold") ? "orders" : "transfers");
			for (int i = 0; i < rows.length(); i++) {
				JSONObject t = rows.optJSONObject(i);
				boolean sold = kind.equals("itemsold") && userId.equals(t.optString("seller_id"));
				if ((sold || userId.equals(t.optString("user_id")) && kind.equals(t.optString("type")))
						&& within(t.optString("date"), first, last)) {
					JSONObject order = sold ? t : find(b.table("orders"), "order_id", t.optString("order_id"));
					String amount = t.optString(sold ? "price" : "amount");
					data.put(row(order == null ? "" : order.optString("item_id"), amount, kind));
					total += amount(amount);
				}
			}
		}
		put(r, "code", data.length() > 0 ? "200" : "404");
		put(r, "totalAll", money(total));
		put(r, "data", data);
		return wrap(r);
	}

	private JSONObject row(String itemId, String amount, String type) {
		JSONObject item = b.item(itemId);
		JSONObject r = put(new JSONObject(), "item_name", item == null ? "" : item.optString("name"));
		put(r, "amount", money(amount(amount)));
		return put(r, "type", type);
	}

	// A new row of the table for the user, in place of the one it had.
	private JSONObject replace(String table, String userId) {
		JSONArray rows = b.table(table);
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (userId.equals(rows.optJSONObject(i).optString("user_id"))) {
				rows.remove(i);
			}
		}
		JSONObject row = put(new JSONObject(), "user_id", userId);
		rows.put(row);
		return put(row, "date", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
	}

	private static JSONObject result(String code, String message) {
		return put(put(new JSONObject(), "code", code), "message", message);
	}

	private static boolean within(String stored, LocalDate first, LocalDate last) {
		LocalDate d = date(stored.length() >= 10 ? stored.substring(0, 10) : stored, "yyyy-MM-dd");
		return d != null && !d.isBefore(first) && !d.isAfter(last);
	}

	private static LocalDate date(String text, String pattern) {
		try {
			return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean luhn(String number) {
		if (!number.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < number.length(); i++) {
			int d = number.charAt(number.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	private static boolean expiryValid(String month, String year) {
		try {
			int m = Integer.parseInt(month), y = Integer.parseInt(year);
			y = y < 100 ? y + 2000 : y;
			LocalDate now = LocalDate.now();
			return m >= 1 && m <= 12 && (y > now.getYear() || y == now.getYear() && m >= now.getMonthValue());
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static String value(Map<String, String> p, String key) {
		return p.get(key) == null ? "" : p.get(key).trim();
	}

	private static String last4(String digits) {
		return digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
	}

	private static double amount(String text) {
		try {
			return Double.parseDouble(text.replace("$", "").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String money(double value) {
		return String.format(Locale.US, "%.2f", value);
	}
}
