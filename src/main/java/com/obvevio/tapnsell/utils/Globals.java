/*
 * Holds the app-wide constants: the shared-preference file and its keys, the success marker every
 * reply is checked against, the media folder, the e-mail pattern, and a country-name list built
 * when the class is first used. ListLoader and Login_Dialog_Activity compare a reply's
 * REG_SUCCESSFULLY field with STATUS, and screens read and write the user fields under the
 * preference keys.
 */
package com.obvevio.tapnsell.utils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

import android.os.Environment;

public class Globals {

	/**
	 * Name of the private preference file that both ScheduleMeetupActivity and
	 * Login_Dialog_Activity open.
	 */
	public static final String APP_PREF = "TapNSellPref";
	/**
	 * Login_Dialog_Activity stores the user id under this key, and readers fall back to "0" when
	 * it is absent.
	 */
	public static final String USER_ID = "UserID";

	// Every service reply carries REG_SUCCESSFULLY, equal to STATUS on success.
	public static final String REG_SUCCESSFULLY = "successfull";
	/**
	 * The success test is a string comparison, so the field's value must read as "true"; any other
	 * value or a missing field counts as a failure.
	 */
	public static final String STATUS = "true";

	// The signed-in user.
	public static final String REG_FNAME = "reg_fname";
	public static final String REG_LNAME = "reg_lname";
	public static final String REG_EMAIL = "reg_email";
	public static final String REG_PHONE = "reg_phone";
	/**
	 * FIRSTNAME and REG_FNAME are the same key, so both names read and write one stored value.
	 */
	public static final String FIRSTNAME = "reg_fname";
	public static final String NEW_EMAIL = "New_email";
	public static final String NEWMOBILE = "New_mobile_no";
	public static final String STATUS_NEWEMAIL = "Status_NewEmail";

	// The listing being written by the seller.
	public static final String SELLITEMNAME = "item_name";
	public static final String SELLITEMDESC = "item_description";
	public static final String SELLITEMCONDITION = "item_condition";
	public static final String ASKINGPRICE = "asking_price";
	public static final String ITEMQUANTITY = "quantity";
	public static final String ITEMDELIVERYOPTION = "delevery_option";

	// The item being bought.
	public static final String ITEMID = "CHKItemid";
	public static final String ITEMIMAGE = "CHKImage";
	public static final String ITEMNAME = "CHKName";
	public static final String ITEMPRICE = "CHKPrice";
	public static final String SELLERID = "CHKSellerid";
	public static final String DISTANCE = "CHKDistance";
	public static final String ADDREGSTATUS = "address_reg";

	// Where the list was left.
	public static final String ITEMPOSITION = "item_position";
	public static final String SHOPBACK = "shop_back";

	public static final String ALLOWCHATNOTIFI = "allow_chat_notification";
	public static final String ALLOWOFFERNOTIFI = "allow_offer_notification";

	// A comment typed before logging in, sent afterwards.
	public static final String COMMENTMESSAGE = "comment_message";
	public static final String COMMENTITEMID = "comment_itemid";
	public static final String COMMENTITEMPOS = "comment_itempos";

	// The chosen shipping address.
	public static final String SHIPPINGADDRESS = "shipping_address";
	public static final String SHIPPINGAPT = "shipping_apt";
	public static final String SHIPPINGCITY = "shipping_city";
	public static final String SHIPPINGCOUNTRY = "shipping_country";
	public static final String SHIPPINGSTATE = "shipping_state";
	public static final String SHIPPINGZIP = "shipping_zip";
	public static final String SHIPPINGEMAIL = "shipping_email";
	public static final String SHIPPINGEMOBILE = "shipping_mobile";

	// The billing address entered at checkout.
	public static final String CHECKOUT_FNAME = "checkout_fname";
	public static final String CHECKOUT_LNAME = "checkout_lname";
	public static final String CHECKOUT_ADD = "checkout_address";
	public static final String CHECKOUT_CITY = "checkout_city";
	public static final String CHECKOUT_STATE = "checkout_state";
	public static final String CHECKOUT_ZIP = "checkout_zip";
	public static final String CHECKOUT_COUNTRY = "checkout_country";
	public static final String CHECKOUT_APT = "checkout_apt";

	// No Twitter application credentials exist for this build.
	public static final String TWITTER_CONSUMER_KEY = "";
	public static final String TWITTER_CONSUMER_SECRET = "";

	// Holds CameraImage/1..4.jpeg and CameraVideo/TapnSellVideo.mp4.
	public static final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/TapNSell";

	public static final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
			"[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" + "\\@" + "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" + "(" + "\\."
					+ "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" + ")+");

	// Country names in English, alphabetical; callers show entry 237 ("United States") as the default.
	public static ArrayList<String> mcountry = new ArrayList<String>();

	static {
		// Runs once, when the class is first used, so mcountry is filled before any caller can
		// read it.
		MakeCountryArray();
	}

	/**
	 * Can be called again; each call rebuilds the whole list.
	 */
	public static void MakeCountryArray() {
		ArrayList<String> names = new ArrayList<String>();
		// getISOCountries gives two-letter codes, and each is turned into its English display
		// name; how many there are depends on the platform's locale data.
		for (String code : Locale.getISOCountries()) {
			names.add(new Locale("", code).getDisplayCountry(Locale.ENGLISH));
		}
		// The Collator ignores accent differences at its default strength, so a name starting with
		// "Å" sorts among the A names instead of after Z, which plain String order would do.
		Collections.sort(names, Collator.getInstance(Locale.ENGLISH));
		// The names are built and sorted in a separate list first, so mcountry is emptied only
		// once the replacement is ready, and repeated calls replace the list rather than append
		// duplicates.
		mcountry.clear();
		mcountry.addAll(names);
	}
}
