package com.obvevio.tapnsell;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

// The identity step after a payout account is added; the server has no call for a licence, so it only
// confirms. Continue returns RESULT_OK to a caller waiting for
// it (AddDebitCard, request 110). After AddBankAccount, which has finished, it routes on by itself: begun
// from the to-ship list (screnTyp "toship"), PaymentInfo closes too and the user is back at that list;
// otherwise the user is back at PaymentInfo.
public class ScanDrivLicence extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scandrivlicence);
		((TextView) findViewById(R.id.tvHeader)).setText("Verify Identity");
		findViewById(R.id.continue_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("toship".equals(getIntent().getStringExtra("screnTyp")) && PaymentInfo.paymeninfo != null) {
					PaymentInfo.paymeninfo.finish();
				}
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
