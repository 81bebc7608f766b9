// Back-end replacement, part of Backend: payouts: earnings, bank accounts and debit cards (issue 15).
package tapnsell.backend;

import org.json.JSONObject;

import java.util.Map;

class Payouts extends Area {

	Payouts(Backend b) {
		super(b);
	}

	@Override
	JSONObject answer(String name, Map<String, String> p, String base) {
		switch (name) {
		default:
			return null;
		}
	}
}
