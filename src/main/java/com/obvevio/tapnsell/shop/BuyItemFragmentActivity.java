package com.obvevio.tapnsell.shop;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.obvevio.tapnsell.R;

/**
 * Hosts the checkout fragments one after another and keeps the countdown of the item's
 * reservation while they are shown.
 */
public class BuyItemFragmentActivity extends FragmentActivity implements CheckOutFragment.OnTextviewTimerSet {

	// Neither the app nor the server states how long a reservation holds; 10 minutes is assumed.
	private static final long RESERVATION_TIME = 10 * 60 * 1000;

	private CountDownTimer countDownTimer;
	private long remainingTime;
	private TextView tvMin1, tvMin2, tvSec1, tvSec2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_item_fragment);
		// Checkout starts on CheckOutFragment, the one screen not on the back stack.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new CheckOutFragment())
					.commit();
	}

	public void OpenNewFragment(Fragment fragment, Bundle args) {
		if (args != null)
			fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment)
				.addToBackStack(null)
				.commit();
	}

	public void OpenPreviousFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
			getSupportFragmentManager().popBackStack();
		else
			finish();
	}

	public void cancelContdowwnTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * Shows the reservation time left in the given views, one digit each. The first call starts
	 * the countdown; later calls (a fragment shown again) only move it to the new views.
	 */
	@Override
	public void SetTimeToTextView(TextView min1, TextView min2, TextView sec1, TextView sec2) {
		tvMin1 = min1;
		tvMin2 = min2;
		tvSec1 = sec1;
		tvSec2 = sec2;
		if (countDownTimer == null) {
			remainingTime = RESERVATION_TIME;
			countDownTimer = new CountDownTimer(RESERVATION_TIME, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					remainingTime = millisUntilFinished;
					ShowTime();
				}

				@Override
				public void onFinish() {
					remainingTime = 0;
					ShowTime();
				}
			}.start();
		}
		ShowTime();
	}

	private void ShowTime() {
		long minutes = remainingTime / (60 * 1000);
		long seconds = (remainingTime / 1000) % 60;
		tvMin1.setText(String.valueOf(minutes / 10));
		tvMin2.setText(String.valueOf(minutes % 10));
		tvSec1.setText(String.valueOf(seconds / 10));
		tvSec2.setText(String.valueOf(seconds % 10));
	}
}
