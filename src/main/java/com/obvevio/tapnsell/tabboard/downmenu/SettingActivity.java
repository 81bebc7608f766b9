/*
 * Android settings screen that lists profile, sound, terms, feature-suggestion and notification
 * rows, and opens a separate screen when one is tapped. The "Setting_Flag" extra read at startup
 * records which screen opened this one. The back arrow and the hardware back key both use it to
 * relaunch that screen before finishing: TapBoardActivity, or MyAccountActivity with a matching
 * "MyAccount_Flag". Each tapped control plays a slide animation as its target screen starts.
 */
package com.obvevio.tapnsell.tabboard.downmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.utils.Notification_Settings;

public class SettingActivity extends Activity implements View.OnClickListener {
	private ImageView ivBackBtn, ivMenuBtn;
	private TextView tvHeader;
	private RelativeLayout rlMyProfile, rlSound, rlViewTerms, rlfeature,
			rlnotifications;
	/**
	 * Stays null when the activity is started without extras or without the "Setting_Flag" key. In
	 * that case going back only finishes and starts no screen. Also forwarded as "Back_Flag" to
	 * the sound and feature screens.
	 */
	private String strCameFrom;

	private Animation RightSwipe;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		InitializeView();
	}

	// Initialization
	public void InitializeView() {
		// get Intent values
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strCameFrom = extras.getString("Setting_Flag");
		}

		// Button
		ivMenuBtn = (ImageView) findViewById(R.id.ivMenu);
		ivBackBtn = (ImageView) findViewById(R.id.ivBack);

		// TextView
		tvHeader = (TextView) findViewById(R.id.tvHeader);

		// RelativeLayout
		rlMyProfile = (RelativeLayout) findViewById(R.id.rlMyProfile);
		rlSound = (RelativeLayout) findViewById(R.id.rlSound);
		rlViewTerms = (RelativeLayout) findViewById(R.id.rlViewTerms);
		rlfeature = (RelativeLayout) findViewById(R.id.rlfeature);
		rlnotifications = (RelativeLayout) findViewById(R.id.rlnotifications);

		tvHeader.setText("Settings");

		ivMenuBtn.setVisibility(View.VISIBLE);
		ivMenuBtn.setOnClickListener(this);
		ivBackBtn.setOnClickListener(this);
		rlMyProfile.setOnClickListener(this);
		rlSound.setOnClickListener(this);
		rlViewTerms.setOnClickListener(this);
		rlfeature.setOnClickListener(this);
		rlnotifications.setOnClickListener(this);

	}

	// On Click Interface For View
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ivBack:

			if (strCameFrom != null) {
				if (strCameFrom.equals("TapBoard")) {
					Intent i = new Intent(SettingActivity.this,
							TapBoardActivity.class);
					startActivity(i);
				} else if (strCameFrom.equals("MyAccount")
						|| strCameFrom.equals("TODOS")) {
					Intent i = new Intent(SettingActivity.this,
							MyAccountActivity.class);
					if (strCameFrom.equals("MyAccount")) {
						i.putExtra("MyAccount_Flag", "TapBoard");
					} else if (strCameFrom.equals("TODOS")) {
						i.putExtra("MyAccount_Flag", "TODOS");
					}
					startActivity(i);
				}
			}

			// Runs on every path, so this screen is removed even when no return screen was
			// started.
			finish();
			break;

		// Goes straight to TapBoardActivity whatever strCameFrom holds, then closes this screen.
		case R.id.ivMenu:

			buttonAnimation(ivMenuBtn);

			Intent i = new Intent(SettingActivity.this, TapBoardActivity.class);
			startActivity(i);
			finish();

			break;

		case R.id.rlMyProfile:

			buttonAnimation(rlMyProfile);

			Intent myprofileIntent = new Intent(SettingActivity.this,
					FootReviewUser.class);
			startActivity(myprofileIntent);

			break;

		case R.id.rlSound:

			buttonAnimation(rlSound);
			// Unlike the profile, terms, feature and notification rows, this path finishes the
			// settings screen. The sound screen therefore gets the origin flag so it can route
			// back itself.
			Intent soundIntent = new Intent(SettingActivity.this,
					SoundSettingActivity.class);
			soundIntent.putExtra("Back_Flag", strCameFrom);
			startActivity(soundIntent);
			finish();

			break;

		case R.id.rlViewTerms:

			buttonAnimation(rlViewTerms);
			Intent viewtermIntent = new Intent(SettingActivity.this,
					ViewTermActivity.class);
			startActivity(viewtermIntent);

			break;

		case R.id.rlfeature:

			buttonAnimation(rlfeature);
			Intent featureIntent = new Intent(SettingActivity.this,
					SuggetionActivity.class);
			featureIntent.putExtra("Back_Flag", strCameFrom);
			startActivity(featureIntent);

			break;

		case R.id.rlnotifications:

			buttonAnimation(rlnotifications);
			Intent notificationIntent = new Intent(SettingActivity.this,
					Notification_Settings.class);
			startActivity(notificationIntent);

			break;

		default:
			break;
		}

	}

	// For Key Handling ( back )
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Repeats the back-arrow routing in onClick, so a change to the return targets must be
		// made in both places.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (strCameFrom != null) {
				if (strCameFrom.equals("TapBoard")) {
					Intent i = new Intent(SettingActivity.this,
							TapBoardActivity.class);
					startActivity(i);
				} else if (strCameFrom.equals("MyAccount")
						|| strCameFrom.equals("TODOS")) {
					Intent i = new Intent(SettingActivity.this,
							MyAccountActivity.class);
					if (strCameFrom.equals("MyAccount")) {
						i.putExtra("MyAccount_Flag", "TapBoard");
					} else if (strCameFrom.equals("TODOS")) {
						i.putExtra("MyAccount_Flag", "TODOS");
					}
					startActivity(i);
				}
			}

			finish();
			// Returns false after finishing instead of passing the back key to the superclass.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void buttonAnimation(View v) {
		// Loads a fresh animation on each call and keeps only the latest in the field.
		RightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
		v.startAnimation(RightSwipe);
	}

}
