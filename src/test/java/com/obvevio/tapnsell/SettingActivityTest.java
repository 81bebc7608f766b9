/*
 * Checks SettingActivity's navigation under Robolectric. Each test builds the screen with a
 * "Setting_Flag" extra naming where it was opened from, then clicks a view. It reads the Intent
 * the screen started next and checks the target class and, where the flag is passed on, the extra
 * that carries it. No back end is started, since only taps and started screens are checked.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.obvevio.tapnsell.tabboard.downmenu.FootReviewUser;
import com.obvevio.tapnsell.tabboard.downmenu.MyAccountActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SettingActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SoundSettingActivity;
import com.obvevio.tapnsell.tabboard.downmenu.SuggetionActivity;
import com.obvevio.tapnsell.tabboard.downmenu.ViewTermActivity;
import com.obvevio.tapnsell.utils.Notification_Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static SettingActivity settings(String flag) {
		// setup() takes the screen through create, start and resume, so its views exist and their
		// click listeners are set before a test taps them.
		return Robolectric.buildActivity(SettingActivity.class, new Intent().putExtra("Setting_Flag", flag)).setup().get();
	}

	/** Taps the view and returns the screen it opened. */
	private static Intent tap(SettingActivity settings, int view, Class<?> screen) {
		settings.findViewById(view).performClick();
		Intent next = started(settings);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void backGoesWhereTheSettingsWereOpenedFrom() {
		SettingActivity fromBoard = settings("TapBoard");
		tap(fromBoard, R.id.ivBack, TapBoardActivity.class);
		assertTrue(fromBoard.isFinishing());
		// A "MyAccount" flag goes back to MyAccountActivity with that screen's own flag set to
		// "TapBoard", not "MyAccount".
		assertEquals("TapBoard", tap(settings("MyAccount"), R.id.ivBack, MyAccountActivity.class).getStringExtra("MyAccount_Flag"));
		SettingActivity fromTodos = settings("TODOS");
		fromTodos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("TODOS", started(fromTodos).getStringExtra("MyAccount_Flag"));
		assertTrue(fromTodos.isFinishing());
	}

	@Test
	public void menuOpensTheBoard() {
		SettingActivity settings = settings("TODOS");
		tap(settings, R.id.ivMenu, TapBoardActivity.class);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void eachRowOpensItsScreen() {
		tap(settings("TapBoard"), R.id.rlMyProfile, FootReviewUser.class);
		SettingActivity settings = settings("MyAccount");
		// The sound screen receives the settings flag as Back_Flag, and the settings screen closes
		// behind it.
		assertEquals("MyAccount", tap(settings, R.id.rlSound, SoundSettingActivity.class).getStringExtra("Back_Flag"));
		assertTrue(settings.isFinishing());
		tap(settings("TapBoard"), R.id.rlViewTerms, ViewTermActivity.class);
		assertEquals("TODOS", tap(settings("TODOS"), R.id.rlfeature, SuggetionActivity.class).getStringExtra("Back_Flag"));
		tap(settings("TapBoard"), R.id.rlnotifications, Notification_Settings.class);
	}
}
