// Stand-in for card.io's CardIOActivity (io.card.payment): the camera scan screen. No camera is used:
// it returns the CreditCard its start Intent carries under EXTRA_SCAN_RESULT, and handed none it is
// cancelled. Needs an <activity> entry in the manifest.
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CardIOActivity extends Activity {

	public static final String EXTRA_REQUIRE_EXPIRY = "io.card.payment.requireExpiry";
	public static final String EXTRA_REQUIRE_CVV = "io.card.payment.requireCVV";
	public static final String EXTRA_REQUIRE_POSTAL_CODE = "io.card.payment.requirePostalCode";
	public static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CreditCard card = getIntent().getParcelableExtra(EXTRA_SCAN_RESULT);
		if (card == null) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, card));
		}
		finish();
	}
}
