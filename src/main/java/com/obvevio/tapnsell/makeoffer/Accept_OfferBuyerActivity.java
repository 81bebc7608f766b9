/*
 * Shows the accepted offer's item name and message from the notification extras. Its one listener,
 * on View Deal, copies the offer, item and sender extras to ItsDealActivity and closes this
 * notice.
 */
package com.obvevio.tapnsell.makeoffer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvevio.tapnsell.R;

// The buyer's notice that the seller accepted the offer; it leads on to the deal screen.
public class Accept_OfferBuyerActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_offer_buyer);
		((TextView) findViewById(R.id.tvName)).setText(getIntent().getStringExtra("notification_itemname"));
		((TextView) findViewById(R.id.tvMessage)).setText(getIntent().getStringExtra("notification_text"));
		findViewById(R.id.btnViewDeal).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Two keys are renamed on the way: notification_fromid becomes to_id and
		// notification_itemname becomes itemname; the others keep their names.
		Intent in = getIntent();
		Intent i = new Intent(this, ItsDealActivity.class);
		i.putExtra("notification_offerid", in.getStringExtra("notification_offerid"));
		i.putExtra("notification_itemimage", in.getStringExtra("notification_itemimage"));
		i.putExtra("notification_itemid", in.getStringExtra("notification_itemid"));
		i.putExtra("to_id", in.getStringExtra("notification_fromid"));
		i.putExtra("itemname", in.getStringExtra("notification_itemname"));
		startActivity(i);
		// Finishing here means that back from the deal screen skips this notice.
		finish();
	}
}
