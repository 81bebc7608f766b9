/*
 * Robolectric tests for the screens that invite phone contacts to a listing: AddFriends and the
 * e-mail and SMS contact lists. setUp starts a test back end, signs in user "1", stores the item
 * id and the seller's names in prefs, serves the contacts authority from the
 * ScreensOpenTest.Contacts fixture, and registers a mail app for multi-recipient e-mail sends.
 * Each test waits for the contact list to fill, ticks or unticks rows and taps share. It then
 * checks two things: the compose intent wrapped in the chooser the screen starts, and the rows
 * written to the back end's invitations table. addContact inserts extra rows into the provider
 * before a screen is built, so they appear in that screen's first load.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.ListView;

import com.obvevio.tapnsell.model.ContactsModal;
import com.obvevio.tapnsell.seller.ShareActivity;
import com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactEmail;
import com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactSms;
import com.obvevio.tapnsell.utils.Globals;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tapnsell.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * Back end started for each test; tests read its invitations table to see which numbers and
	 * names a share sent.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		TestBackend.signIn("1", "Ann");
		// These values come back out of the screens: item id "1" becomes item_id in each
		// invitation, and first and last name together form "Ann Baker" in the mail body.
		prefs().edit().putString("itemid", "1").putString("reg_fname", "Ann").putString("reg_lname", "Baker").commit();
		// Without this provider the contact list never fills, so contacts() would keep waiting.
		Robolectric.setupContentProvider(ScreensOpenTest.Contacts.class, ContactsContract.AUTHORITY);
		// the phone's mail app, which the screens hand the compose to
		ResolveInfo gmail = new ResolveInfo();
		// The shadow package manager resolves only an intent with this exact action and mime type
		// to this entry; any other send intent finds no app.
		gmail.activityInfo = new ActivityInfo();
		gmail.activityInfo.packageName = "com.google.android.gm";
		gmail.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("vnd.android.cursor.item/email"), gmail);
	}

	/**
	 * Contacts are loaded after setup, so the list is returned only once its adapter exists and
	 * has at least one row; callers then count or tap rows.
	 */
	private static ListView contacts(Activity activity) throws Exception {
		ListView list = activity.findViewById(R.id.lvContact);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	private static void tapRow(ListView list, int position) {
		// Builds the row through the adapter with no recycled view and clicks its rlClick child,
		// flipping that row's tick without the ListView laying out any rows. Rows start ticked, so
		// one tap leaves a contact out.
		list.getAdapter().getView(position, null, list).findViewById(R.id.rlClick).performClick();
	}

	/** The compose that the chooser carries. */
	private static Intent compose(Activity activity) throws Exception {
		// The chooser is started for a result. peek only waits for it; get then removes it from
		// the for-result queue, and EXTRA_INTENT unwraps the compose it carries.
		await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		return shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void addFriendsTextsAndMailsTheTickedFriendsThenShares() throws Exception {
		Activity activity = Robolectric.buildActivity(AddFriends.class).setup().get();
		ListView list = contacts(activity);
		// The fixture holds two contacts: Ben at position 0, Cora at position 1.
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, 1); // Cora is left out
		activity.findViewById(R.id.ivShar).performClick();
		Intent mail = compose(activity);
		// One invitation per ticked number. The phone keeps the stored form "+15550100102", and
		// the item id is taken from prefs.
		JSONArray invitations = backend.table("invitations");
		assertEquals(1, invitations.length());
		assertEquals("+15550100102", invitations.getJSONObject(0).getString("phone"));
		assertEquals("Ben", invitations.getJSONObject(0).getString("name"));
		assertEquals("1", invitations.getJSONObject(0).getString("item_id"));
		// The invite link carries the signed-in user's id as a query parameter, here USER_ID=1.
		assertTrue(invitations.getJSONObject(0).getString("url").contains(Globals.USER_ID + "=1"));
		assertEquals("Can you help me out?", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertArrayEquals(new String[] { "ben@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// receiveResult matches the pending request by its intent, so the chooser intent is taken
		// again from the plain started queue. Even a cancelled mail moves on to ShareActivity with
		// flag "sellfastercontact".
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		Intent next = started(activity);
		assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("sellfastercontact", next.getStringExtra("flag"));
	}

	@Test
	public void searchKeepsTheNamesThatStartWithIt() throws Exception {
		Activity activity = Robolectric.buildActivity(AddFriends.class).setup().get();
		ListView list = contacts(activity);
		((EditText) activity.findViewById(R.id.evSearch)).setText("co");
		// Only names starting with "co" are kept, so Cora remains; the lower-case query still
		// matches her capitalised name.
		assertEquals(1, list.getAdapter().getCount());
		activity.findViewById(R.id.ivShar).performClick();
		compose(activity);
		// Sharing straight after the search invites only the filtered row, and her number is
		// stored without a country code.
		assertEquals("5550100103", backend.table("invitations").getJSONObject(0).getString("phone"));
	}

	@Test
	public void clearingTheSearchListsAndTicksEveryContactAgain() throws Exception {
		Activity activity = Robolectric.buildActivity(AddFriends.class).setup().get();
		ListView list = contacts(activity);
		EditText search = activity.findViewById(R.id.evSearch);
		search.setText("co");
		// Clearing the search brings both rows back, each ticked, so the share writes two
		// invitations.
		search.setText("");
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.ivShar).performClick();
		compose(activity);
		assertEquals(2, backend.table("invitations").length());
	}

	@Test
	public void aFriendSavedTwiceIsListedTwiceAndBothRowsCanBeUnticked() throws Exception {
		// Contact 4 gets data rows 40 and 41 from addContact's formula. It is a second "Ben
		// Carter" with the same number and address as the fixture's Ben.
		addContact(4, "Ben Carter", "+15550100102", Phone.CONTENT_ITEM_TYPE);
		addEmail(4, "Ben Carter", "ben@example.com");
		Activity activity = Robolectric.buildActivity(AddFriends.class).setup().get();
		ListView list = contacts(activity);
		// The duplicate gets its own row: the two fixture rows plus one makes 3, and Cora sits at
		// position 1.
		assertEquals(3, list.getAdapter().getCount());
		activity.findViewById(R.id.ivAll).performClick(); // none
		activity.findViewById(R.id.ivAll).performClick(); // all, each value once
		// Unticking both Ben rows must drop the shared number and address from every send. Only
		// Cora's address and her number 5550100103 remain.
		tapRow(list, 0);
		tapRow(list, 2);
		activity.findViewById(R.id.ivShar).performClick();
		assertArrayEquals(new String[] { "cora@example.com" }, compose(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));
		JSONArray invitations = backend.table("invitations");
		// Count and first phone are joined so one assertion checks both: "1 5550100103".
		assertEquals("1 5550100103", invitations.length() + " " + invitations.getJSONObject(0).getString("phone"));
	}

	@Test
	public void skipGoesToTheTapBoard() throws Exception {
		Activity activity = Robolectric.buildActivity(AddFriends.class).setup().get();
		activity.findViewById(R.id.ivMenuSkip).performClick();
		assertEquals(TapBoardActivity.class.getName(), started(activity).getComponent().getClassName());
		// Skip does more than start the tap board; AddFriends finishes as well.
		assertTrue(activity.isFinishing());
	}

	/**
	 * Shared listing extras for the e-mail screen. The SMS tests keep them and only swap the
	 * target class with setClass; the url is expected in the mail body.
	 */
	private static Intent listing() {
		return new Intent(RuntimeEnvironment.getApplication(), MyListingSellItFasterContactEmail.class)
				.putExtra("url", "tapnsell://open?item_id=1").putExtra("msg", "Mountain bike").putExtra("itemid", "1").putExtra("type", "sms");
	}

	@Test
	public void emailScreenMailsTheTickedAddressesWithTheLink() throws Exception {
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactEmail.class, listing()).setup().get();
		ListView list = contacts(activity);
		activity.findViewById(R.id.ivAll).performClick(); // none
		activity.findViewById(R.id.ivAll).performClick(); // all again
		// After the none/all pair every row is ticked again, so tapping position 0 leaves only
		// Cora.
		tapRow(list, 0);
		activity.findViewById(R.id.ivShar).performClick();
		Intent mail = compose(activity);
		assertArrayEquals(new String[] { "cora@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("tapnsell://open?item_id=1"));
		// The mail body holds both the url extra and the sender's full name, built from reg_fname
		// and reg_lname.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Ann Baker"));
		// A RESULT_OK from the mail app finishes the e-mail screen.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertTrue(activity.isFinishing());
	}

	/** Adds an e-mail address or a phone number (kind: its mime type) to the phone's contacts. */
	private static void addContact(int contactId, String name, String value, String kind) throws Exception {
		// The cast holds only because setUp registered this fixture class under the contacts
		// authority. The client exposes the provider object, so the test can write to its db
		// directly.
		ScreensOpenTest.Contacts contacts = (ScreensOpenTest.Contacts) RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(ContactsContract.AUTHORITY).getLocalContentProvider();
		// The row id is 10 × contactId, plus 1 for anything other than a phone. Contact 4
		// therefore gets 40 for a phone and 41 for an address, and the two never collide.
		contacts.db.execSQL("INSERT INTO data VALUES (?, ?, ?, 1, NULL, ?, 1, NULL, ?)",
				new Object[] { 10 * contactId + (kind.equals(Phone.CONTENT_ITEM_TYPE) ? 0 : 1), contactId, name, value, kind });
	}

	private static void addEmail(int contactId, String name, String address) throws Exception {
		addContact(contactId, name, address, Email.CONTENT_ITEM_TYPE);
	}

	@Test
	public void emailScreenListsEachContactOnceAndMailsNoAddressOfAnUntickedOne() throws Exception {
		addEmail(1, "Ben Carter", "ben.work@example.com");
		addEmail(4, "Dan Evans", "dan@example.com");
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactEmail.class, listing()).setup().get();
		ListView list = contacts(activity);
		// Ben's second address adds no row and Dan adds one, so the list shows 3 contacts, with
		// Dan third.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Dan Evans", ((ContactsModal) list.getAdapter().getItem(2)).getDisplayName());
		tapRow(list, 0); // Ben, both of his addresses
		activity.findViewById(R.id.ivShar).performClick();
		// Unticking Ben drops both of his addresses; the compose lists Cora and Dan, in list
		// order.
		assertArrayEquals(new String[] { "cora@example.com", "dan@example.com" }, compose(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void emailSearchClearedShowsEveryContactAgainWithItsTick() throws Exception {
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactEmail.class, listing()).setup().get();
		ListView list = contacts(activity);
		tapRow(list, 0); // Ben left out
		EditText search = activity.findViewById(R.id.evSearch);
		search.setText("co");
		assertEquals(1, list.getAdapter().getCount());
		search.setText("");
		// Search and clear do not reset the tick: Ben comes back unticked, so only Cora's address
		// is mailed.
		assertEquals(2, list.getAdapter().getCount());
		activity.findViewById(R.id.ivShar).performClick();
		assertArrayEquals(new String[] { "cora@example.com" }, compose(activity).getStringArrayExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void smsScreenSendsTheTickedNumbersAsAList() throws Exception {
		Intent intent = listing().setClass(RuntimeEnvironment.getApplication(), MyListingSellItFasterContactSms.class);
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactSms.class, intent).setup().get();
		contacts(activity);
		activity.findViewById(R.id.ivShar).performClick();
		// The SMS screen sends through the back end and confirms with a dialog. Both fixture
		// numbers go out in one share, with Cora's row second and flagged "L".
		await(() -> dialogMessage().equals("Message sent successfully"));
		JSONArray invitations = backend.table("invitations");
		assertEquals(2, invitations.length());
		assertEquals("5550100103", invitations.getJSONObject(1).getString("phone"));
		assertEquals("Cora", invitations.getJSONObject(1).getString("name"));
		assertEquals("L", invitations.getJSONObject(1).getString("flag"));
		// the ticks stay with their numbers: a second share without Ben texts Cora alone
		tapRow(contacts(activity), 0);
		activity.findViewById(R.id.ivShar).performClick();
		// The second share writes only Cora's row, bringing the table from 2 to 3 rows.
		await(() -> invitations.length() == 3);
		assertEquals("5550100103 Cora", invitations.getJSONObject(2).getString("phone") + " " + invitations.getJSONObject(2).getString("name"));
	}

	@Test
	public void smsScreenTextsNoNumberOfAContactWhoseRowsAreUnticked() throws Exception {
		// Adds a second number for contact 1 as data row 10. The SMS list then shows Ben at
		// positions 0 and 2, one row per number.
		addContact(1, "Ben Carter", "5550100199", Phone.CONTENT_ITEM_TYPE);
		Intent intent = listing().setClass(RuntimeEnvironment.getApplication(), MyListingSellItFasterContactSms.class);
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactSms.class, intent).setup().get();
		ListView list = contacts(activity);
		tapRow(list, 0); // Ben's two numbers
		tapRow(list, 2);
		activity.findViewById(R.id.ivShar).performClick();
		await(() -> dialogMessage().equals("Message sent successfully"));
		JSONArray invitations = backend.table("invitations");
		// With both Ben rows unticked, only Cora's number is texted, so there is one invitation.
		assertEquals(1, invitations.length());
		assertEquals("5550100103 Cora", invitations.getJSONObject(0).getString("phone") + " " + invitations.getJSONObject(0).getString("name"));
	}

	@Test
	public void smsScreenAsksForAContactWhenNoneIsTicked() throws Exception {
		Intent intent = listing().setClass(RuntimeEnvironment.getApplication(), MyListingSellItFasterContactSms.class);
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactSms.class, intent).setup().get();
		contacts(activity);
		// Starting from all ticked, ivAll clears every tick. Share then shows the toast, and the
		// table stays empty.
		activity.findViewById(R.id.ivAll).performClick();
		activity.findViewById(R.id.ivShar).performClick();
		await(() -> "Please select contact...".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, backend.table("invitations").length());
	}

	@Test
	public void smsSearchSendsTheMatchUnderItsOwnNameAndAShareWithNoneTickedAsksForOne() throws Exception {
		Intent intent = listing().setClass(RuntimeEnvironment.getApplication(), MyListingSellItFasterContactSms.class);
		Activity activity = Robolectric.buildActivity(MyListingSellItFasterContactSms.class, intent).setup().get();
		contacts(activity);
		((EditText) activity.findViewById(R.id.evSearch)).setText("co");
		// Sharing with the search applied sends only the filtered row, under Cora's own name.
		activity.findViewById(R.id.ivShar).performClick();
		await(() -> dialogMessage().equals("Message sent successfully"));
		activity.findViewById(R.id.ivAll).performClick(); // none
		activity.findViewById(R.id.ivShar).performClick();
		await(() -> "Please select contact...".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray invitations = backend.table("invitations");
		// The second share, with nothing ticked, writes nothing, so the single row from the search
		// share is all there is.
		assertEquals(1, invitations.length());
		assertEquals("5550100103 Cora", invitations.getJSONObject(0).getString("phone") + " " + invitations.getJSONObject(0).getString("name"));
	}
}
