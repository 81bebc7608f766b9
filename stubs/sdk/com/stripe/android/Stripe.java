// Stand-in for Stripe Android (com.stripe.android.Stripe). No Stripe service is reached: billing
// answers unpaid, so createToken reports an error. Only a test may set tokenSupplier to have
// tokens made.
package com.stripe.android;

import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

	public interface TokenSupplier {
		Token createToken(Card card);
	}

	// Set by tests only; the app never sets it.
	public static TokenSupplier tokenSupplier;

	public Stripe(String publishableKey) {
	}

	public void createToken(final Card card, final TokenCallback callback) {
		final TokenSupplier supplier = tokenSupplier;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (supplier == null) {
					callback.onError(new Exception("Card payments are not available."));
				} else {
					callback.onSuccess(supplier.createToken(card));
				}
			}
		});
	}
}
