/*
 * Robolectric tests that walk the seller flow screen by screen against a local backend, from the
 * item-details draft through price, category, preview, posting, pictures, uploads, sharing and the
 * final screen. Each test builds an activity, clicks its views, then checks the draft in shared
 * preferences, the next started intent, any dialog or toast, and the backend's tables. setUp takes
 * a Backend from TestBackend.start() and deletes the camera and video slots, so pictures from
 * another test cannot reach this one. Work that runs on other threads is waited on with await, and
 * tearDown restores the static base URL that one test points at a closed port.
 */
package com.obvevio.tapnsell;

import static com.obvevio.tapnsell.TestBackend.answering;
import static com.obvevio.tapnsell.TestBackend.await;
import static com.obvevio.tapnsell.TestBackend.awaitStarted;
import static com.obvevio.tapnsell.TestBackend.dialogMessage;
import static com.obvevio.tapnsell.TestBackend.prefs;
import static com.obvevio.tapnsell.TestBackend.signIn;
import static com.obvevio.tapnsell.TestBackend.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvevio.tapnsell.seller.AddNewPictureActivity;
import com.obvevio.tapnsell.seller.FinalSellActivity;
import com.obvevio.tapnsell.seller.GoogleShareactivity;
import com.obvevio.tapnsell.seller.ItemSellDetails;
import com.obvevio.tapnsell.seller.ItemSellPriceDetails;
import com.obvevio.tapnsell.seller.MyIntentService;
import com.obvevio.tapnsell.seller.PostItemActivity;
import com.obvevio.tapnsell.seller.PriviewItem;
import com.obvevio.tapnsell.seller.SelectItemsCategory;
import com.obvevio.tapnsell.seller.SellItemFasterActivity;
import com.obvevio.tapnsell.seller.SellItemFasterContact;
import com.obvevio.tapnsell.seller.ShareActivity;
import com.obvevio.tapnsell.seller.StripeAuthenticate;
import com.obvevio.tapnsell.seller.TwitterShareActivity;
import com.obvevio.tapnsell.seller.UploadPic;
import com.obvevio.tapnsell.tabboard.MyListingActive_List;
import com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactSms;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import tapnsell.backend.Backend;

/**
 * The Robolectric runner supplies the Android framework on the JVM, so activities, services,
 * dialogs and the main looper are all shadows that the tests can drive and inspect directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SellingTest {

	/**
	 * Set again before each test; the tests read its items and users tables to see what the
	 * screens and services sent.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestBackend.start();
		// Deleting the four picture slots and the video matters because the preview, the picture
		// step and both upload services read whatever sits in these slots. File.delete on a
		// missing file only returns false, so a clean folder is not an error.
		for (String name : new String[] { "1.jpeg", "2.jpeg", "3.jpeg", "4.jpeg" }) {
			new File(Globals.FILEPATH + "/CameraImage/" + name).delete();
		}
		new File(Globals.FILEPATH + "/CameraVideo/TapnSellVideo.mp4").delete();
	}

	@After
	public void tearDown() {
		// newBaseUrl is static, so without this reset the closed port set by
		// aStripeCheckThatFailsLetsTheSellerTryAgain would stay in place for every later test in
		// the same JVM.
		WebServices.newBaseUrl = WebServices.localBaseUrl + "api/";
	}

	// Globals.FILEPATH keeps the first test's storage folder; MyIntentService builds it anew, as on a device.

	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup() runs the activity through create, start, resume and visible, so its views exist
		// and onCreate's listeners are attached before the test clicks anything.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Returns the intent that `from` started, after asserting that it targets `screen`, so callers
	 * can also check its extras and flags. If nothing was started, started(from) gives null and
	 * getComponent() throws NullPointerException, which fails the test.
	 */
	private static Intent next(Activity from, Class<?> screen) {
		Intent next = started(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** A draft as the sell screens store it. */
	private static void draft() {
		// Each value is one the sell screens write themselves. Condition "1" is what ivNew stores
		// and "0" is what ivUsed stores; delivery "1" is what ivPick stores. j114J118J119 shows
		// how these reach the server: condition "1" becomes "New" and delivery "1" becomes
		// local_pickup "Y".
		prefs().edit().putString("item_name", "Lamp").putString("item_description", "Brass desk lamp")
				.putString("item_condition", "1").putString("asking_price", "12").putString("quantity", "2")
				.putString("delevery_option", "1").putString("category_id", "8").putString("lat", "37.77")
				.putString("long", "-122.42").commit();
	}

	/** A picture in the draft's slot (the seed's image n, so each slot differs). */
	private static byte[] picture(String slot, int n) throws Exception {
		return picture(Globals.FILEPATH, slot, n);
	}

	private static byte[] picture(String folder, String slot, int n) throws Exception {
		// Copies the seed image n.png into folder/slot, creating the parent folders first, and
		// returns the bytes so a test can compare them with what the backend later serves. The
		// slot name may end in .jpeg or .mp4, but the checks compare bytes only.
		byte[] data = Files.readAllBytes(new File("stubs/backend/images/items/" + n + ".png").toPath());
		File file = new File(folder + "/" + slot);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return data;
	}

	/**
	 * A linear search of the items table by itemid. It returns null when no row matches, which
	 * j125 uses to see that a relisted item was removed.
	 */
	private JSONObject item(String id) {
		JSONArray items = backend.table("items");
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString("itemid").equals(id)) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	private static byte[] served(String relative) throws Exception {
		// Downloads an image from the backend's image URL. The loop reads 8 KB at a time until
		// read reports the end of the stream, and the byte array it returns can be compared to the
		// bytes picture wrote.
		try (InputStream in = new URL(WebServices.localImageUrl + relative).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static void awaitDialog(String message) throws Exception {
		// The null check comes first, so dialogMessage is only called once an alert exists.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && dialogMessage().equals(message));
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the ConnectivityManager reports no connection, so screens
		// that check it take their no-internet branch. The state lasts for the rest of the test.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static String text(Activity screen, int id) {
		// The view is cast to TextView, which also covers EditText inputs.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void j110ItemDetailsStoreTheDraftAndGoToThePrice() {
		// The first half builds a new draft. ivNew sets condition "1", and rlNext stores the three
		// fields, starts the price step and finishes this screen. Opened again with Priview
		// "true", the screen fills its fields from the draft, labels the button Update, stores
		// ivUsed as "0" and returns to the preview instead of the price step.
		ItemSellDetails details = open(ItemSellDetails.class, new Intent());
		assertEquals("Item Details", text(details, R.id.tvHeader));
		((EditText) details.findViewById(R.id.evitem_details1_evname)).setText("Lamp");
		((EditText) details.findViewById(R.id.item_details1_evdec)).setText("Brass desk lamp");
		details.findViewById(R.id.ivNew).performClick();
		details.findViewById(R.id.rlNext).performClick();
		assertEquals("Lamp", prefs().getString("item_name", ""));
		assertEquals("Brass desk lamp", prefs().getString("item_description", ""));
		assertEquals("1", prefs().getString("item_condition", ""));
		next(details, ItemSellPriceDetails.class);
		assertTrue(details.isFinishing());

		ItemSellDetails update = open(ItemSellDetails.class, new Intent().putExtra("Priview", "true"));
		assertEquals("Lamp", text(update, R.id.evitem_details1_evname));
		assertEquals("Update", text(update, R.id.tvNext));
		update.findViewById(R.id.ivUsed).performClick();
		update.findViewById(R.id.rlNext).performClick();
		assertEquals("0", prefs().getString("item_condition", ""));
		next(update, PriviewItem.class);
	}

	@Test
	public void anEmptyNameOrDescriptionIsAskedFor() {
		// Validation picks its message by which fields are empty. Both empty gives the combined
		// message, a description alone asks for the name, and a name alone asks for the
		// description. None of the three starts another screen.
		ItemSellDetails details = open(ItemSellDetails.class, new Intent());
		details.findViewById(R.id.rlNext).performClick();
		assertEquals("Please enter Item name and description.", dialogMessage());
		((EditText) details.findViewById(R.id.item_details1_evdec)).setText("Brass desk lamp");
		details.findViewById(R.id.rlNext).performClick();
		assertEquals("Please enter Item name.", dialogMessage());
		((EditText) details.findViewById(R.id.item_details1_evdec)).setText("");
		((EditText) details.findViewById(R.id.evitem_details1_evname)).setText("Lamp");
		details.findViewById(R.id.rlNext).performClick();
		assertEquals("Please enter description.", dialogMessage());
		assertNull(started(details));
	}

	@Test
	public void j111CancellingTheListingGoesHome() {
		ItemSellDetails details = open(ItemSellDetails.class, new Intent());
		// Back and ivBack both open the same confirm dialog. ivNo only dismisses it. ivYes goes
		// home with NEW_TASK and CLEAR_TASK, which empties the task of the sell screens.
		details.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to cancel posting this item?",
				((TextView) dialog.findViewById(R.id.tvMsg)).getText().toString());
		dialog.findViewById(R.id.ivNo).performClick();
		assertFalse(dialog.isShowing());
		details.findViewById(R.id.ivBack).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ivYes).performClick();
		Intent home = next(details, HomeActivity.class);
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
		assertTrue(details.isFinishing());
	}

	@Test
	public void j112ThePriceStepStoresPriceQuantityAndDelivery() {
		// Quantity starts at "1". Up twice and down once traces 1 → 2 → 3 → 2, so "2" is stored.
		// An empty asking price is refused before anything is saved. The category step receives
		// CATCOUNT "0".
		ItemSellPriceDetails price = open(ItemSellPriceDetails.class, new Intent());
		assertEquals("Item details", text(price, R.id.tvHeader));
		assertEquals("1", text(price, R.id.evQty));
		price.findViewById(R.id.rlNext).performClick();
		assertEquals("Please enter valid asking price.", dialogMessage());
		((EditText) price.findViewById(R.id.evAskingPrice)).setText("12");
		price.findViewById(R.id.ivItemdetails_arrow_up).performClick();
		price.findViewById(R.id.ivItemdetails_arrow_up).performClick();
		price.findViewById(R.id.ivItemdetails_arrow_down).performClick();
		price.findViewById(R.id.ivPick).performClick();
		price.findViewById(R.id.rlNext).performClick();
		assertEquals("12", prefs().getString("asking_price", ""));
		assertEquals("2", prefs().getString("quantity", ""));
		assertEquals("1", prefs().getString("delevery_option", ""));
		assertEquals("0", next(price, SelectItemsCategory.class).getStringExtra("CATCOUNT"));

		ItemSellPriceDetails update = open(ItemSellPriceDetails.class, new Intent().putExtra("Priview", "true"));
		assertEquals("12", text(update, R.id.evAskingPrice));
		((EditText) update.findViewById(R.id.evQty)).setText("0");
		offline();
		update.findViewById(R.id.rlNext).performClick();
		assertEquals("1", prefs().getString("quantity", ""));
		next(update, PriviewItem.class);
		ItemSellPriceDetails fresh = open(ItemSellPriceDetails.class, new Intent());
		fresh.findViewById(R.id.rlNext).performClick();
		assertEquals("No internet connecton", dialogMessage());
	}

	@Test
	public void j113BackFromThePriceSavesNothing() {
		// ivBack returns to the details step and finishes without storing the typed "99", so
		// asking_price stays empty. In update mode the back key leads to the preview.
		ItemSellPriceDetails price = open(ItemSellPriceDetails.class, new Intent());
		((EditText) price.findViewById(R.id.evAskingPrice)).setText("99");
		price.findViewById(R.id.ivBack).performClick();
		next(price, ItemSellDetails.class);
		assertTrue(price.isFinishing());
		assertEquals("", prefs().getString("asking_price", ""));
		ItemSellPriceDetails update = open(ItemSellPriceDetails.class, new Intent().putExtra("Priview", "true"));
		update.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		next(update, PriviewItem.class);
	}

	@Test
	public void theCategoryStepStoresTheCategoryAndOpensThePreview() {
		// The list position and the stored id differ: row 6, "Electronics", stores category_id
		// "8". The back press returns to the price step.
		SelectItemsCategory category = open(SelectItemsCategory.class, new Intent().putExtra("CATCOUNT", "0"));
		ListView list = (ListView) category.findViewById(R.id.lvCategory);
		assertEquals("Electronics", list.getItemAtPosition(6));
		list.performItemClick(null, 6, 6);
		assertEquals("8", prefs().getString("category_id", ""));
		next(category, PriviewItem.class);
		category = open(SelectItemsCategory.class, new Intent());
		category.onBackPressed();
		next(category, ItemSellPriceDetails.class);
	}

	@Test
	public void j114ThePreviewShowsTheDraft() {
		// The stale image_path set here must be gone once the preview opens. The preview's main
		// picture is tagged with the path of slot 1.
		draft();
		prefs().edit().putString("image_path", "old").commit();
		PriviewItem preview = open(PriviewItem.class, new Intent());
		assertEquals("Preview", text(preview, R.id.tvHeader));
		assertEquals("Lamp", text(preview, R.id.tvTitle));
		assertEquals("12", text(preview, R.id.tvPrice));
		assertEquals(Globals.FILEPATH + "/CameraImage/1.jpeg", preview.findViewById(R.id.ivDefault).getTag());
		assertFalse(prefs().contains("image_path"));
	}

	@Test
	public void j115ThePreviewEditsPriceNameAndPicture() {
		draft();
		// rlPrice and ivNameEdit each reopen their step with Priview "true", so that step returns
		// here. With a copied item id, ivImageEdit opens the picture step, stores slot 1 as
		// image_path and finishes the preview.
		PriviewItem preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.rlPrice).performClick();
		assertEquals("true", next(preview, ItemSellPriceDetails.class).getStringExtra("Priview"));
		preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.ivNameEdit).performClick();
		assertEquals("true", next(preview, ItemSellDetails.class).getStringExtra("Priview"));
		preview = open(PriviewItem.class, new Intent().putExtra("strCopy_itemid", "2"));
		preview.findViewById(R.id.ivImageEdit).performClick();
		next(preview, AddNewPictureActivity.class);
		assertEquals(Globals.FILEPATH + "/CameraImage/1.jpeg", prefs().getString("image_path", ""));
		assertTrue(preview.isFinishing());
	}

	@Test
	public void j116BackFromThePreviewGoesToTheCategory() {
		// Back from the preview leads to the category step and finishes the preview.
		PriviewItem preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.ivBack).performClick();
		next(preview, SelectItemsCategory.class);
		assertTrue(preview.isFinishing());
	}

	@Test
	public void j117PostingAskForSignInThenFriendsThenChecksStripe() throws Exception {
		draft();
		// With no user signed in, posting first asks for sign-in with request code 115 and
		// savetype "post". The title keeps its leading space. After signIn and an OK result, the
		// friends screen opens for request 230 with back "yes". Once that returns OK,
		// PostItemActivity starts on another thread, so awaitStarted is used, and stripeStatus "Y"
		// is stored.
		final PriviewItem preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.rlPost).performClick();
		IntentForResult login = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(Login_Dialog_Activity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(" post", login.intent.getStringExtra("title"));
		assertEquals("post", login.intent.getStringExtra("savetype"));
		assertEquals(115, login.requestCode);
		signIn("1", "Ann");
		shadowOf(preview).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
		IntentForResult friends = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(SellItemFasterContact.class.getName(), friends.intent.getComponent().getClassName());
		assertEquals("yes", friends.intent.getStringExtra("back"));
		assertEquals(230, friends.requestCode);
		shadowOf(preview).receiveResult(friends.intent, Activity.RESULT_OK, new Intent());
		assertEquals("yes", awaitStarted(preview, PostItemActivity.class).getStringExtra("showtest"));
		assertEquals("Y", prefs().getString("stripeStatus", ""));

		// A second preview, with Ann now signed in, starts PostItemActivity straight away on the
		// click.
		PriviewItem linked = open(PriviewItem.class, new Intent());
		linked.findViewById(R.id.rlPost).performClick();
		next(linked, PostItemActivity.class);
	}

	@Test
	public void anUnverifiedSellerIsAskedToVerify() throws Exception {
		// User "3" gets a toast asking to verify the email, and no screen is started.
		signIn("3", "Cora");
		PriviewItem preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.rlPost).performClick();
		await(() -> "Please verify your email before listing item.".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(started(preview));
	}

	@Test
	public void aStripeCheckThatFailsLetsTheSellerTryAgain() throws Exception {
		signIn("2", "Ben");
		final PriviewItem preview = open(PriviewItem.class, new Intent());
		// Nothing listens on port 1, so the request made by the post click fails. The test checks
		// for the slow-connection toast and that rlPost is enabled again, so the seller can tap it
		// once more.
		WebServices.newBaseUrl = "http://127.0.0.1:1/";
		preview.findViewById(R.id.rlPost).performClick();
		await(() -> "Your internet connection is too slow".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(preview.findViewById(R.id.rlPost).isEnabled());

		// newBaseUrl still points at the closed port here. A redirect carrying a code therefore
		// ends the screen with RESULT_CANCELED, where the reachable backend in the next test gives
		// RESULT_OK.
		final StripeAuthenticate auth = open(StripeAuthenticate.class, new Intent().putExtra("url", "https://connect.stripe.com/"));
		WebView web = (WebView) auth.findViewById(R.id.webView1);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://seller-app.example/?scope=read_write&code=ac_ben");
		await(() -> auth.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(auth).getResultCode());
	}

	@Test
	public void aSellerWithoutStripeLinksItThenPosts() throws Exception {
		// Ben is signed in but has no linked account, so the post click raises the link dialog.
		// The looper is idled after the positive button so its posted work runs and the link
		// screen is started for result with a URL that contains his email.
		signIn("2", "Ben");
		final PriviewItem preview = open(PriviewItem.class, new Intent());
		preview.findViewById(R.id.rlPost).performClick();
		awaitDialog("Please link your stripe account to sell item");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult stripe = shadowOf(preview).getNextStartedActivityForResult();
		assertEquals(StripeAuthenticate.class.getName(), stripe.intent.getComponent().getClassName());
		assertTrue(stripe.intent.getStringExtra("url").contains("ben@example.com"));

		final StripeAuthenticate auth = open(StripeAuthenticate.class, stripe.intent);
		WebView web = (WebView) auth.findViewById(R.id.webView1);
		// The redirect's code is handed over, so the screen returns RESULT_OK with oauthVerifier
		// "ac_ben". The backend stores "acct_ac_ben" on users row 1, which is Ben.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://seller-app.example/?scope=read_write&code=ac_ben");
		await(() -> auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("ac_ben", shadowOf(auth).getResultIntent().getStringExtra("oauthVerifier"));
		assertEquals("acct_ac_ben", backend.table("users").optJSONObject(1).optString("stripe_account"));

		// Passing that result back to the preview lets the post go on and stores stripeStatus "Y".
		shadowOf(preview).receiveResult(stripe.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		next(preview, PostItemActivity.class);
		assertEquals("Y", prefs().getString("stripeStatus", ""));
	}

	/** The camera, asked by the picture step, writes the seed's image n where it is told to. */
	private static byte[] take(Activity step, String action, int n) throws Exception {
		// The step must have asked for the given action with an EXTRA_OUTPUT file. The seed image
		// is written to that file, and an OK result with an empty intent is returned, so the step
		// reads the picture from the path it chose.
		IntentForResult camera = shadowOf(step).getNextStartedActivityForResult();
		assertEquals(action, camera.intent.getAction());
		File out = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] data = picture(out.getParent(), out.getName(), n);
		shadowOf(step).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		return data;
	}

	@Test
	public void j114J118J119PicturesAndVideoOfThePictureStepArePreviewedListedAndUploaded() throws Exception {
		signIn("1", "Ann");
		draft();
		// strAction "camera" makes the step ask for the camera on start, which gives the main
		// picture from seed 4. The gallery result carries the file's Uri as its data. Then a
		// second camera picture (seed 3) and a video (seed 7) are taken before moving on to the
		// details step.
		AddNewPictureActivity step = open(AddNewPictureActivity.class, new Intent().putExtra("strAction", "camera"));
		byte[] main = take(step, MediaStore.ACTION_IMAGE_CAPTURE, 4);
		step.findViewById(R.id.btnGallery).performClick();
		byte[] second = picture("gallery.png", 2);
		shadowOf(step).receiveResult(shadowOf(step).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(Globals.FILEPATH + "/gallery.png"))));
		step.findViewById(R.id.btnCamera).performClick();
		byte[] third = take(step, MediaStore.ACTION_IMAGE_CAPTURE, 3);
		step.findViewById(R.id.btnVideo).performClick();
		byte[] video = take(step, MediaStore.ACTION_VIDEO_CAPTURE, 7);
		step.findViewById(R.id.btnNext).performClick();
		next(step, ItemSellDetails.class);

		final PriviewItem preview = open(PriviewItem.class, new Intent());
		// The preview loads its main picture on another thread, so posting waits until the image
		// view has a drawable.
		await(() -> ((ImageView) preview.findViewById(R.id.ivDefault)).getDrawable() != null);
		preview.findViewById(R.id.rlPost).performClick();
		final PostItemActivity post = open(PostItemActivity.class, awaitStarted(preview, PostItemActivity.class));
		await(() -> post.isFinishing());
		JSONObject item = item("9");
		assertEquals("9", prefs().getString("itemid", ""));
		// The backend row shows how the draft maps to server fields. For user 1 the item gets id
		// 9, condition "1" is sent as "New", delivery "1" as local_pickup "Y", plus price,
		// quantity, category and latitude.
		assertEquals("1|Lamp|Brass desk lamp|New|12|2|Y|8|37.77", item.optString("userid") + "|" + item.optString("name") + "|"
				+ item.optString("item_description") + "|" + item.optString("item_condition") + "|" + item.optString("price")
				+ "|" + item.optString("quantity") + "|" + item.optString("local_pickup") + "|" + item.optString("category_id")
				+ "|" + item.optString("latitude"));
		// Posting starts two services in this order, UploadPic and then MyIntentService, and each
		// carries user 1 and item 9.
		Intent[] uploads = { shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() };
		Class<?>[] services = { UploadPic.class, MyIntentService.class };
		for (int i = 0; i < 2; i++) {
			assertEquals(services[i].getName(), uploads[i].getComponent().getClassName());
			assertEquals("1|9", uploads[i].getStringExtra("strUserId") + "|" + uploads[i].getStringExtra("strItemId"));
		}
		next(post, SellItemFasterActivity.class);
		// UploadPic works on another thread, so the test waits for the item to reach three images:
		// the main picture plus the gallery and second camera pictures.
		Robolectric.buildService(UploadPic.class, uploads[0]).create().startCommand(0, 1);
		final JSONArray images = item.getJSONArray("images");
		await(() -> images.length() == 3);
		// as on a device, the service's storage is the app's
		ShadowEnvironment.setExternalStorageDirectory(new File(Globals.FILEPATH).getParentFile().toPath());
		// handleIntent runs the intent service on this thread, so the count can be checked right
		// after it. It stays at three while the service sends the video.
		Robolectric.buildIntentService(MyIntentService.class, uploads[1]).create().handleIntent();
		assertEquals(3, images.length());
		// The served images keep the order main, gallery, camera, each byte for byte as written.
		byte[][] pictures = { main, second, third };
		for (int i = 0; i < 3; i++) {
			assertArrayEquals(pictures[i], served(images.getJSONObject(i).getString("image")));
		}
		assertArrayEquals(video, served(item.getString("video")));
	}

	@Test
	public void j118UploadPicSendsTheOtherPictures() throws Exception {
		// Slots 2 and 3 get seeds 2 and 3, and item 1 already has one image, so three are expected
		// in all.
		byte[] second = picture("CameraImage/2.jpeg", 2);
		byte[] third = picture("CameraImage/3.jpeg", 3);
		Intent upload = new Intent().putExtra("strUserId", "1").putExtra("strItemId", "1");
		// not restarted without its intent, which it needs
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(UploadPic.class, upload).create().get().onStartCommand(upload, 0, 1));
		final JSONArray images = item("1").getJSONArray("images");
		// The pause after the count reaches three catches any picture that arrives late and would
		// push it past three. The first image stays the default, and the two added ones are not.
		await(() -> images.length() == 3);
		Thread.sleep(300);
		assertEquals(3, images.length());
		assertArrayEquals(second, served(images.getJSONObject(1).getString("image")));
		assertArrayEquals(third, served(images.getJSONObject(2).getString("image")));
		assertEquals("Y|N|N", images.getJSONObject(0).getString("default") + "|" + images.getJSONObject(1).getString("default")
				+ "|" + images.getJSONObject(2).getString("default"));
	}

	@Test
	public void j119MyIntentServiceSendsPicturesAndTheVideo() throws Exception {
		// Globals.FILEPATH keeps the first test's storage folder; the service takes this test's, as on a device.
		String storage = Environment.getExternalStorageDirectory() + "/TapNSell";
		byte[] second = picture(storage, "CameraImage/2.jpeg", 5);
		picture(storage, "CameraImage/4.jpeg", 6);
		byte[] video = picture(storage, "CameraVideo/TapnSellVideo.mp4", 7);
		// Slots 2 and 4 and the video are filled. Item 4 ends with two images, the second being
		// slot 2's seed 5, and the served video matches seed 7.
		Robolectric.buildIntentService(MyIntentService.class, new Intent().putExtra("strUserId", "2").putExtra("strItemId", "4"))
				.create().handleIntent();
		JSONObject item = item("4");
		assertEquals(2, item.getJSONArray("images").length());
		assertArrayEquals(second, served(item.getJSONArray("images").getJSONObject(1).getString("image")));
		assertArrayEquals(video, served(item.getString("video")));
	}

	@Test
	public void j120ToJ122SellItFasterFetchesTheShareLinkThenLeadsOn() throws Exception {
		// The screen fetches the share data for itemid 1 on another thread, so the test waits
		// until SharUrl is stored along with the image URL and item name. Back is ignored.
		prefs().edit().putString("itemid", "1").commit();
		final SellItemFasterActivity faster = open(SellItemFasterActivity.class, new Intent());
		await(() -> prefs().contains("SharUrl"));
		assertEquals("tapnsell://open?item_id=1", prefs().getString("SharUrl", ""));
		assertEquals(WebServices.localImageUrl + "items/1.png", prefs().getString("SharImage", ""));
		assertEquals("Mountain bike", prefs().getString("itemname", ""));
		faster.onBackPressed();
		assertFalse(faster.isFinishing());
		// ivYes passes the link, type "smsa" and an empty message to the friends screen. ivNo
		// opens ShareActivity with this screen's flag.
		faster.findViewById(R.id.ivYes).performClick();
		Intent contact = next(faster, SellItemFasterContact.class);
		assertEquals("tapnsell://open?item_id=1|smsa|", contact.getStringExtra("url") + "|" + contact.getStringExtra("type")
				+ "|" + contact.getStringExtra("msg"));
		faster.findViewById(R.id.ivNo).performClick();
		assertEquals("sellItfasteractivity", next(faster, ShareActivity.class).getStringExtra("flag"));

		// An unknown item id makes the screen show "Item not found.".
		prefs().edit().putString("itemid", "404").commit();
		open(SellItemFasterActivity.class, new Intent());
		awaitDialog("Item not found.");
	}

	@Test
	public void aShareLinkReplyWithoutItsLinkShowsAnError() throws Exception {
		prefs().edit().putString("itemid", "1").commit();
		// While the backend answers with the success field only, the screen shows an alert and
		// stores no SharUrl.
		answering("{\"successfull\":\"true\"}", () -> {
			open(SellItemFasterActivity.class, new Intent());
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		});
		assertFalse(prefs().contains("SharUrl"));
	}

	@Test
	public void tellFriendsLeadsToTheContactScreensAndBack() {
		prefs().edit().putString("itemid", "1").commit();
		Intent in = new Intent().putExtra("msg", "").putExtra("url", "tapnsell://open?item_id=1").putExtra("type", "smsa");
		// btnSms passes the draft's itemid and the type, and btnEmail passes the link. btnDone
		// returns RESULT_OK and finishes, which is the result the preview's request 230 waits for.
		SellItemFasterContact contact = open(SellItemFasterContact.class, in);
		contact.findViewById(R.id.btnSms).performClick();
		Intent sms = next(contact, MyListingSellItFasterContactSms.class);
		assertEquals("1|smsa", sms.getStringExtra("itemid") + "|" + sms.getStringExtra("type"));
		contact.findViewById(R.id.btnEmail).performClick();
		assertEquals("tapnsell://open?item_id=1", next(contact, com.obvevio.tapnsell.tabboard.MyListingSellItFasterContactEmail.class)
				.getStringExtra("url"));
		contact.findViewById(R.id.btnAddFriends).performClick();
		next(contact, AddFriends.class);
		contact.findViewById(R.id.btnDone).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(contact).getResultCode());
		assertTrue(contact.isFinishing());

		// ShareActivity forwards its flag unchanged to the social share screen.
		ShareActivity share = open(ShareActivity.class, new Intent().putExtra("flag", "sellfastercontact"));
		assertEquals("sellfastercontact", next(share, TwitterShareActivity.class).getStringExtra("flag"));
	}

	/** The social share screen as ShareActivity opens it after SellItemFasterActivity stored the link. */
	private TwitterShareActivity shareScreen(String copyRelist, String removeId) {
		// Copy_Relist and RemoveID decide where ivCnt leads, as j125 traces, and the draft's name
		// and price go into the shared text.
		signIn("1", "Ann");
		draft();
		prefs().edit().putString("SharUrl", "tapnsell://open?item_id=1").putString("SharImage", WebServices.localImageUrl + "items/1.png")
				.putString("Copy_Relist", copyRelist).putString("RemoveID", removeId).commit();
		return open(TwitterShareActivity.class, new Intent().putExtra("flag", "sellItfasteractivity"));
	}

	@Test
	public void j123AndJ124TheShareScreenTweetsTheListing() throws Exception {
		final TwitterShareActivity share = shareScreen("", "");
		// Back is ignored. ivFb builds the post on another thread, and the started intent carries
		// the post inside EXTRA_INTENT, as Intent.createChooser does.
		share.onBackPressed();
		assertFalse(share.isFinishing());
		share.findViewById(R.id.ivFb).performClick();
		await(() -> shadowOf(share).peekNextStartedActivity() != null);
		Intent tweet = started(share).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I’m selling Lamp (12). Help me by retweeting this.\ntapnsell://open?item_id=1",
				tweet.getStringExtra(Intent.EXTRA_TEXT));
		// the item's picture (24 px wide), not the launcher icon (48)
		assertEquals(24, BitmapFactory.decodeFile(((Uri) tweet.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).getWidth());
		// With no network, the same click only shows a toast.
		offline();
		share.findViewById(R.id.ivFb).performClick();
		await(() -> "No Network Connection Available !!!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j125ContinueGoesOnByTheRelistState() throws Exception {
		// An empty Copy_Relist leads to the final screen, and "Y" leads to the listings. "N" with
		// RemoveID "2" first has the backend remove item 2, then finishes and opens the listings,
		// while item 1 stays.
		TwitterShareActivity share = shareScreen("", "");
		share.findViewById(R.id.ivCnt).performClick();
		next(share, FinalSellActivity.class);
		share = shareScreen("Y", "");
		share.findViewById(R.id.ivCnt).performClick();
		next(share, MyListingActive_List.class);
		final TwitterShareActivity relist = shareScreen("N", "2");
		relist.findViewById(R.id.ivCnt).performClick();
		await(() -> relist.isFinishing());
		next(relist, MyListingActive_List.class);
		assertNull(item("2"));
		assertTrue(item("1") != null);
	}

	@Test
	public void j126NotNowOpensTheGoogleShare() {
		// ivNotNow opens the Google share screen and finishes this one.
		TwitterShareActivity share = shareScreen("", "");
		share.findViewById(R.id.ivNotNow).performClick();
		next(share, GoogleShareactivity.class);
		assertTrue(share.isFinishing());
	}

	@Test
	public void j127ToJ129TheSharedScreenClosesOrShops() {
		// Back is ignored and keeps the draft. ivClose opens the listings and clears the draft,
		// and ivShop opens the search and clears it as well.
		draft();
		FinalSellActivity done = open(FinalSellActivity.class, new Intent());
		done.onBackPressed();
		assertFalse(done.isFinishing());
		assertEquals("Lamp", prefs().getString("item_name", ""));
		done.findViewById(R.id.ivClose).performClick();
		next(done, MyListingActive_List.class);
		assertFalse(prefs().contains("item_name"));
		draft();
		done = open(FinalSellActivity.class, new Intent());
		done.findViewById(R.id.ivShop).performClick();
		next(done, SearchCategoryActivity.class);
		assertFalse(prefs().contains("item_name"));
		// Offline, ivShop shows a message instead of leaving the screen.
		done = open(FinalSellActivity.class, new Intent());
		offline();
		done.findViewById(R.id.ivShop).performClick();
		assertEquals("Internet connection is not available!", dialogMessage());
	}

	@Test
	public void j130SellingAgainClearsTheDraftOnceTheMediaArrived() throws Exception {
		// User "4" has no listing, so the backend refuses and its message is shown. Slot 1 is kept
		// because the draft is cleared only after a success.
		signIn("4", "Dan");
		draft();
		picture("CameraImage/1.jpeg", 1);
		final FinalSellActivity refused = open(FinalSellActivity.class, new Intent());
		refused.findViewById(R.id.ivSell).performClick();
		awaitDialog("You have no listing yet.");
		assertTrue(new File(Globals.FILEPATH + "/CameraImage/1.jpeg").exists());

		signIn("1", "Ann");
		// For Ann the sell-again call succeeds. The screen restarts the picture step with
		// sell_back "Home" in a cleared task, deletes slot 1 and removes the draft keys.
		final FinalSellActivity done = open(FinalSellActivity.class, new Intent());
		done.findViewById(R.id.ivSell).performClick();
		await(() -> done.isFinishing());
		Intent again = next(done, AddNewPictureActivity.class);
		assertEquals("Home", again.getStringExtra("sell_back"));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags());
		assertFalse(new File(Globals.FILEPATH + "/CameraImage/1.jpeg").exists());
		assertFalse(prefs().contains("item_name") || prefs().contains("asking_price") || prefs().contains("category_id"));
	}

	@Test
	public void aReplyWithoutItsStatusShowsAnError() throws Exception {
		// While the backend answers with an empty object, the sell call shows an alert and deletes
		// no picture.
		signIn("1", "Ann");
		picture("CameraImage/1.jpeg", 1);
		answering("{}", () -> {
			FinalSellActivity done = open(FinalSellActivity.class, new Intent());
			done.findViewById(R.id.ivSell).performClick();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(new File(Globals.FILEPATH + "/CameraImage/1.jpeg").exists());

			// Resetting the shadow forgets the first alert, so the next await only passes on a new
			// one. After ivCont, a failed reply leaves the PayPal dialog open.
			ShadowAlertDialog.reset();
			done.OpenPaypalDialog();
			Dialog paypal = ShadowDialog.getLatestDialog();
			((EditText) paypal.findViewById(R.id.evPayFName)).setText("Ann");
			((EditText) paypal.findViewById(R.id.evPayLName)).setText("Lee");
			((EditText) paypal.findViewById(R.id.evPaypalEmail)).setText("ann@example.com");
			paypal.findViewById(R.id.ivCont).performClick();
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(paypal.isShowing());
		});
	}

	@Test
	public void myListingsRelistAnItemThroughThePreviewOrLeadToShipping() throws Exception {
		// Ann has one listing, shown as name, two spaces and the price. Clicking it loads the item
		// on another thread.
		signIn("1", "Ann");
		final MyListingActive_List listings = open(MyListingActive_List.class, new Intent());
		final ListView list = (ListView) listings.findViewById(R.id.lvListings);
		await(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		assertEquals("Mountain bike  $180", list.getItemAtPosition(0));
		list.performItemClick(null, 0, 0);
		await(() -> shadowOf(listings).peekNextStartedActivity() != null);
		// The copied item is written into the draft as a relist: Copy_Relist "N" and RemoveID set
		// to its own id "1". Its picture is downloaded into slot 1, and the preview opens with
		// strCopy_itemid "1".
		assertEquals("1", next(listings, PriviewItem.class).getStringExtra("strCopy_itemid"));
		assertEquals("Mountain bike|180|N|1", prefs().getString("item_name", "") + "|" + prefs().getString("asking_price", "") + "|"
				+ prefs().getString("Copy_Relist", "") + "|" + prefs().getString("RemoveID", ""));
		assertArrayEquals(served("items/1.png"), Files.readAllBytes(new File(Globals.FILEPATH + "/CameraImage/1.jpeg").toPath()));
		// btnToShip opens the shipping screen with the activitySend extra.
		listings.findViewById(R.id.btnToShip).performClick();
		assertTrue(next(listings, com.obvevio.tapnsell.tapboardsell.ToShipActivity.class).hasExtra("activitySend"));
	}
}
