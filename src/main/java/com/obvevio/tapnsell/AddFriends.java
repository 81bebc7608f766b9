package com.obvevio.tapnsell;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.model.ContactsModal;
import com.obvevio.tapnsell.seller.ShareActivity;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that lists device contacts that have a phone number, lets the user tick them, and on
 * Share sends the listing by a server SMS call and then opens a mail compose to the ticked
 * addresses. The ticked values live in NameListcontact, EmailList and ContactList, which are what
 * Share reads.
 */
public class AddFriends extends Activity implements View.OnClickListener {
	private ImageView ivBackbtn, ivSkipBtn, ivShareBtn, ivAllBtn;
	private ListView lvContactList;
	/**
	 * Static so UpdateAdapter can reach it; it is replaced on every search and after contacts
	 * load.
	 */
	private static ContactCustomAdaper adapter;
	private WebServices webservice;
	private EditText etSearch;
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	private ArrayList<ContactsModal> mContactList = new ArrayList<ContactsModal>();
	private ArrayList<ContactsModal> SearchContacList = new ArrayList<ContactsModal>();
	private int TotalNoContact;
	private int Count = 0, IntStartNewListing = 0;
	private int Cnt = 0;
	private ArrayList<String> NameList = new ArrayList<String>();
	private ArrayList<String> NameListcontact = new ArrayList<String>();
	/**
	 * Keyed by display name, so two contacts with the same name share whichever phone was stored
	 * last.
	 */
	private HashMap<String, String> NumbersList = new HashMap<String, String>();
	private ArrayList<String> EmailList = new ArrayList<String>();
	private ArrayList<String> ContactList = new ArrayList<String>();
	private ArrayList<HashMap<String, String>> infoMap = new ArrayList<HashMap<String, String>>();
	/**
	 * status_Check is the select-all toggle: true means the next tap on ivAll clears every tick.
	 * StatusCheck decides whether newly built rows start ticked.
	 */
	private boolean status_Check = true, StatusCheck = true;
	private InputStream inputStream;
	private ArrayList<String> Contact_Ids = new ArrayList<String>();
	private Bitmap photo = null;
	private String[] own_email_array;
	private String message = "", url = "";
	private String strFromWhere = "SellItemFaster";
	private String branchUrl = "";
	private ArrayList<String> email_array = new ArrayList<String>();
	private String[] finalemail_array;
	private ArrayList<String> Contactid = new ArrayList<String>();
	/**
	 * Name-to-email map, keyed by display name like NumbersList.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	private ContactsModal myCateForCheck;
	private TextView tv1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellitfaster_contact);
		try
		{
		// Analytics failures are swallowed so they cannot stop the screen from opening.
		SDK_LeanPlum.TrackLeanPlumEvent("Sell_It_Faster_Contact_screen_is_shown");
		}catch (Exception e) {
		
		}
		// Keeps the keyboard from opening for the search field when the screen appears.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		InitializeView();

	}

	public void InitializeView() {
		prefs = this.getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		editor = prefs.edit();
		webservice = new WebServices();
		ivShareBtn = (ImageView) findViewById(R.id.ivShar);
		ivAllBtn = (ImageView) findViewById(R.id.ivAll);
		ivBackbtn = (ImageView) findViewById(R.id.ivBack);
		// The back control is hidden and onBackPressed does nothing, so Skip is the only way out
		// of this screen.
		ivBackbtn.setVisibility(View.GONE);
		lvContactList = (ListView) findViewById(R.id.lvContact);
		etSearch = (EditText) findViewById(R.id.evSearch);
		ivSkipBtn = (ImageView) findViewById(R.id.ivMenuSkip);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv1.setText("Send listing to friends");
		mContactList.clear();
		getIntent().getExtras();
		// Link generation is asynchronous and runs alongside the contact load; branchUrl stays ""
		// until it succeeds.
		makeBranchUrl();
		new GetContacts().execute("");
		ivSkipBtn.setOnClickListener(this);
		ivShareBtn.setOnClickListener(this);
		ivAllBtn.setOnClickListener(this);
		ivBackbtn.setOnClickListener(this);
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String serch_text = etSearch.getText().toString();
				if (serch_text.length() == 0) {
					SearchContacList.clear();
					// Empty search text lists every contact again, and the tick lists with it, as
					// when the contacts loaded.
					EmailList.clear();
					ContactList.clear();
					NameListcontact.clear();
					mContactList.clear();
					for (int i = 0; i < NameList.size(); i++) {
						EmailList.add(map.get(NameList.get(i)));
						NameListcontact.add(NameList.get(i));
						ContactList.add(NumbersList.get(NameList.get(i)));
						mContactList.add(new ContactsModal(String.valueOf(i), NameList.get(i), NumbersList.get(NameList.get(i)), map.get(NameList.get(i)), StatusCheck ? "Y" : "N"));
					}
					adapter = new ContactCustomAdaper(AddFriends.this, R.layout.sellitfaster_contact_item, mContactList);
					lvContactList.setAdapter(adapter);
				} else {
					// A non-empty search clears the tick lists and rebuilds them from the matches,
					// so earlier individual ticks are lost.
					SearchContacList.clear();
					EmailList.clear();
					ContactList.clear();
					NameListcontact.clear();
					mContactList.clear();
					ArrayList<String> listClone = new ArrayList<String>();
					for (String searchForName : NameList) {
						// Case-insensitive prefix match on the whole name; Pattern.quote makes
						// regex characters in the query literal. For example, "jo" matches "John
						// Smith" and "joanna" but not "Mary Jo".
						if (searchForName.matches("(?i)(" + Pattern.quote(serch_text) + ").*")) {
							listClone.add(searchForName);
						}
					}
					for (int i = 0; i < listClone.size(); i++) {
						Log.i("listClone data", "" + listClone.get(i));
						EmailList.add(map.get(listClone.get(i)));
						NameListcontact.add(listClone.get(i));
						ContactList.add(NumbersList.get(listClone.get(i)));
						if (StatusCheck == true) {
							// Row ids are positions in the match list, not contact ids.
							mContactList.add(new ContactsModal(String.valueOf(i), listClone.get(i), NumbersList.get(listClone.get(i)), map.get(listClone.get(i)), "Y"));
						} else {
							mContactList.add(new ContactsModal(String.valueOf(i), listClone.get(i), NumbersList.get(listClone.get(i)), map.get(listClone.get(i)), "N"));
						}
					}
					adapter = new ContactCustomAdaper(AddFriends.this, R.layout.sellitfaster_contact_item, mContactList);
					lvContactList.setAdapter(adapter);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.ivShar:
			try
			{
				SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Share_on_Contacts_Screen");
			}catch (Exception e) {
			
			}
			// Runs the SMS step first; its onPostExecute starts the email step.
			new TwillowSmsBackTask().execute();
			break;
		case R.id.ivMenuSkip:
			try
			{
				SDK_LeanPlum.TrackLeanPlumEvent("Sell_It_Faster_X_in_Top_Right_is_Clicked");
			}catch (Exception e) {
			
			}
			// Opens the board screen and closes this one.
			Intent iMenuBtn = new Intent(AddFriends.this, TapBoardActivity.class);
			startActivity(iMenuBtn);
			finish();
			finish();
			break;

		case R.id.ivAll:
			// Select all: tick every row and rebuild the tick lists without duplicates or empty
			// strings.
			if (status_Check == false) {
				status_Check = true;
				EmailList.clear();
				ContactList.clear();
				NameListcontact.clear();
				for (int i = 0; i < SearchContacList.size(); i++) {
					ContactsModal search_cate = SearchContacList.get(i);
					search_cate.setCheck("Y");
					SearchContacList.set(i, search_cate);
					adapter.notifyDataSetChanged();
					String email = search_cate.getEmailAddress().toString();
					String phone = search_cate.getPhoneNumber().toString();
					String name = search_cate.getDisplayName().toString();
					if (name.length() != 0) {
						if (!NameListcontact.contains(name)) {
							NameListcontact.add(name);
						}
					}
					if (email.length() != 0) {
						if (!EmailList.contains(email)) {
							EmailList.add(email);
						}
					}
					if (phone.length() != 0) {
						if (!ContactList.contains(phone)) {
							ContactList.add(phone);
						}
					}
				}
				for (int i = 0; i < mContactList.size(); i++) {
					ContactsModal cate = mContactList.get(i);
					cate.setCheck("Y");
					mContactList.set(i, cate);
					adapter.notifyDataSetChanged();
					String email = cate.getEmailAddress().toString();
					String phone = cate.getPhoneNumber().toString();
					String name = cate.getDisplayName().toString();
					if (name.length() != 0) {
						if (!NameListcontact.contains(name)) {
							NameListcontact.add(name);
						}
					}
					if (email.length() != 0) {
						if (!EmailList.contains(email)) {
							EmailList.add(email);
						}
					}
					if (phone.length() != 0) {
						if (!ContactList.contains(phone)) {
							ContactList.add(phone);
						}
					}
				}
			} else {
				// Clear all: untick every row and empty the tick lists.
				status_Check = false;
				EmailList.clear();
				ContactList.clear();
				NameListcontact.clear();
				for (int i = 0; i < SearchContacList.size(); i++) {
					ContactsModal search_cate = SearchContacList.get(i);
					search_cate.setCheck("N");
					SearchContacList.set(i, search_cate);
					adapter.notifyDataSetChanged();
				}
				for (int i = 0; i < mContactList.size(); i++) {
					ContactsModal cate = mContactList.get(i);
					cate.setCheck("N");
					mContactList.set(i, cate);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * Sends the listing link by phone number through the web service. Its result codes are "1"
	 * when there are no phone numbers, "true" or "false" from the server, and "network" when there
	 * is no response.
	 */
	private class TwillowSmsBackTask extends AsyncTask<String, Void, String> {

		String errorMessage;

		@Override
		protected void onPreExecute() {

		}

		private String jPhoneNo = "";
		private String jPhoneName = "";

		@Override
		protected String doInBackground(String... arg0) {
			Log.i("PhoneNoList.size()", "" + NameListcontact.size());
			// Takes the first word of each name and joins the non-empty ones with commas. For
			// example, ["Ann Lee", "Bob"] gives "Ann,Bob".
			for (int i = 0; i < NameListcontact.size(); i++) {
				if (NameListcontact.get(i) != null) {
					String _firstName = NameListcontact.get(i).toString();
					String phoneName = "";
					if (_firstName.contains(" ")) {
						String[] fullName = _firstName.split(" ");
						phoneName = fullName[0];
					} else {
						phoneName = _firstName;
					}
					if (!jPhoneName.equals("")) {
						if (phoneName.length() != 0) {
							jPhoneName = jPhoneName + "," + phoneName;
						}
					} else {
						if (phoneName.length() != 0) {
							jPhoneName = phoneName;
						}
					}

				}
			}
			Log.i("PhoneNoList.size()", "" + ContactList.size());
			// Joins the non-empty numbers with commas, so ["555", "", "777"] gives "555,777".
			// Because empty entries are skipped, this list and the name list can differ in length.
			for (int i1 = 0; i1 < ContactList.size(); i1++) {
				if (ContactList.get(i1) != null) {
					String phoneNo = ContactList.get(i1).toString();
					if (!jPhoneNo.equals("")) {
						if (phoneNo.length() != 0) {
							jPhoneNo = jPhoneNo + "," + phoneNo;
						}
					} else {
						if (phoneNo.length() != 0) {
							jPhoneNo = phoneNo;
						}
					}
				}

			}
			// With no phone numbers the server call is skipped, and onPostExecute goes on to the
			// email step.
			if (jPhoneNo.length() == 0) {
				errorMessage = "1";

			} else {
				Log.i("jPhoneNo.toString()", "" + jPhoneNo.toString());
				String userStatusNew = "N";
				// branchUrl is sent as it stands, "" if the link callback has not yet succeeded.
				JSONObject json = webservice.SendtofriendurlFunction2(jPhoneNo, "", prefs.getString("itemid", ""), jPhoneName, branchUrl, userStatusNew);
				try {
					if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
						String res = json.getString(Globals.REG_SUCCESSFULLY);
						if (res.equals(Globals.STATUS)) {
							errorMessage = "true";
						} else {
							errorMessage = "false";
						}
					} else {
						errorMessage = "network";
					}
				} catch (JSONException e) {
					e.printStackTrace();
					errorMessage = "false";
				}
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			// A server success and the "no phone numbers" case both continue to the email step.
			if (result.equals("true")) {
				new SharemailBackTask().execute("");
			} else if (result.equals("network")) {
				String message = "Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, AddFriends.this);
			} else if (result.equals("1")) {
				new SharemailBackTask().execute("");
			} else {
				Custom_Dialog.dialogCode(1, null, "Error in posting", AddFriends.this);
			}
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	private class ContactCustomAdaper extends ArrayAdapter<ContactsModal> {
		private ArrayList<ContactsModal> listSubCategories = new ArrayList<ContactsModal>();
		ViewHolder holder;

		public ContactCustomAdaper(Context context, int textViewResourceId, ArrayList<ContactsModal> listSubCategories) {
			super(context, textViewResourceId, listSubCategories);
			this.listSubCategories = listSubCategories;
		}

		/**
		 * Binds one contact row; a row shows its tick when its check is "Y".
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			holder = null;
			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.sellitfaster_contact_item, null);
				holder = new ViewHolder();
				holder.tvContactName = (TextView) convertView.findViewById(R.id.tvContactName);
				holder.rlClick = (RelativeLayout) convertView.findViewById(R.id.rlClick);
				holder.rl1 = (RelativeLayout) convertView.findViewById(R.id.rl1);
				holder.ivRight = (ImageView) convertView.findViewById(R.id.ivRight);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ContactsModal myCate = listSubCategories.get(position);
			holder.tvContactName.setText(myCate.getDisplayName());
			holder.tvContactName.setTag(myCate.getId());
			holder.rlClick.setTag(myCate.getPhoneNumber());
			holder.ivRight.setTag(myCate.getEmailAddress());
			holder.rl1.setTag(myCate);
			if ((myCate.getCheck().toString()).equals("Y")) {
				holder.ivRight.setVisibility(View.VISIBLE);
			} else {
				holder.ivRight.setVisibility(View.GONE);
			}
			// A tap toggles the row's tick and keeps the tick lists in step with it.
			holder.rlClick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myCateForCheck = listSubCategories.get(position);
					if ((myCateForCheck.getCheck()).equals("Y")) {
						holder.ivRight.setVisibility(View.GONE);
						myCateForCheck.setCheck("N");
						String marray_email = "", marray_phone = "", marray_name = "";
						// Unticking removes the first occurrence of each of the row's non-empty
						// values from the matching tick list, if it is still there (select-all
						// lists a value shared by two rows once).
						if (myCateForCheck.getDisplayName() != null && !myCateForCheck.getDisplayName().equals("")) {
							marray_name = myCateForCheck.getDisplayName().toString();
							NameListcontact.remove(marray_name);
						}
						if (myCateForCheck.getEmailAddress() != null && !myCateForCheck.getEmailAddress().equals("")) {
							marray_email = myCateForCheck.getEmailAddress().toString();
							EmailList.remove(marray_email);
						}
						if (myCateForCheck.getPhoneNumber() != null && !myCateForCheck.getPhoneNumber().equals("")) {
							marray_phone = myCateForCheck.getPhoneNumber().toString();
							ContactList.remove(marray_phone);
						}
						Log.d("data", "data" + marray_name + " " + marray_email + " " + marray_phone);
					} else {
						holder.ivRight.setVisibility(View.VISIBLE);
						myCateForCheck.setCheck("Y");
						String marray_email = "", marray_phone = "", marray_name = "";
						// Ticking adds each non-empty value only if it is not already listed, so a
						// number shared by two contacts is sent once.
						if (myCateForCheck.getDisplayName() != null && !myCateForCheck.getDisplayName().equals("")) {
							marray_name = myCateForCheck.getDisplayName().toString();
							if (marray_name.length() != 0) {
								if (!NameListcontact.contains(marray_name)) {
									NameListcontact.add(marray_name);
								}
							}
						}
						if (myCateForCheck.getEmailAddress() != null && !myCateForCheck.getEmailAddress().equals("")) {
							marray_email = myCateForCheck.getEmailAddress().toString();
							if (marray_email.length() != 0) {
								if (!EmailList.contains(marray_email)) {
									EmailList.add(marray_email);
								}
							}
						}
						if (myCateForCheck.getPhoneNumber() != null && !myCateForCheck.getPhoneNumber().equals("")) {
							marray_phone = myCateForCheck.getPhoneNumber().toString();

							if (marray_phone.length() != 0) {
								if (!ContactList.contains(marray_phone)) {
									ContactList.add(marray_phone);
								}
							}
						}
						Log.d("data1", "data1" + marray_name + " " + marray_email + " " + marray_phone);
					}
					listSubCategories.set(position, myCateForCheck);
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout rlClick, rl1;
			ImageView ivRight;
			TextView tvContactName;
		}
	}

	/**
	 * Back is swallowed on purpose; the screen is left through Skip or the share flow.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Hides the keyboard when a touch ends outside the focused text field. The event is dispatched
	 * first so the field still gets the touch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		View v = getCurrentFocus();
		boolean ret = super.dispatchTouchEvent(event);
		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			w.getLocationOnScreen(scrcoords);
			// Turns raw screen coordinates into the parent's coordinates. For example, with left
			// 20 and screen x 50, a raw x of 40 gives 10, which is left of the field.
			float x = event.getRawX() + w.getLeft() - scrcoords[0];
			float y = event.getRawY() + w.getTop() - scrcoords[1];
			if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
			}
		}
		return ret;
	}

	/**
	 * Builds a short referral link carrying the user id. Only a successful callback updates
	 * branchUrl; on error it keeps its previous value.
	 */
	public void makeBranchUrl() {
		BranchUniversalObject branchUniversalObject = new BranchUniversalObject().setCanonicalIdentifier("ItemPost").setTitle(prefs.getString(Globals.FIRSTNAME, "")).setContentDescription("Download this app and give me a quick like, please?").setContentImageUrl(prefs.getString("user_image", "")).setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
		LinkProperties linkProperties = new LinkProperties().setFeature("Referring").addControlParameter("$ios_url", "itms-apps://itunes.apple.com/us/app/sample-app/idYOUR_APP_ID?mt=8").addControlParameter("$marketing_title", "marketing_title").addControlParameter(Globals.USER_ID, prefs.getString(Globals.USER_ID, ""));
		branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
			@Override
			public void onLinkCreate(String url, BranchError error) {
				if (error == null) {
					Log.i("MyApp", "got my Branch link to share: " + url);
					branchUrl = url;
				}
			}
		});
	}

	/**
	 * Collects the addresses that pass isValidEmail into finalemail_array, then opens the mail
	 * compose.
	 */
	private class SharemailBackTask extends AsyncTask<String, Void, String> {
		String errorMessage;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(AddFriends.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... arg0) {
			try {
				email_array.clear();
				for (int i = 0; i < EmailList.size(); i++) {
					if (WebServices.isValidEmail(EmailList.get(i))) {
						email_array.add(EmailList.get(i));
					}
				}
				// An empty selection gives an empty array, and compose still opens with no
				// recipients.
				finalemail_array = new String[email_array.size()];
				finalemail_array = email_array.toArray(new String[email_array.size()]);
			} catch (Exception e) {
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			Log.e("email_array", " " + email_array.size());
			String first_name = "", last_name = "";
			first_name = prefs.getString("reg_fname", "");
			last_name = prefs.getString("reg_lname", "");
			String name = first_name + " " + last_name;
			if (name.length() != 0) {
				name.replaceAll("null", "");
			}
			initShareIntent("com.google.android.gm", "https://invite.example/sms_invite10");
		}
	}

	/**
	 * Targets the first activity whose package or class name contains type. The names are
	 * lowercased before comparing, so type must be lowercase.
	 */
	private void initShareIntent(String type, String msg) {
		boolean found = false;
		Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		share.setType("vnd.android.cursor.item/email");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
					share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Can you help me out?");
					share.putExtra(Intent.EXTRA_EMAIL, finalemail_array);
					share.putExtra(android.content.Intent.EXTRA_TEXT, msg);
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			// If no matching app exists nothing is launched, so onActivityResult does not run and
			// ShareActivity is not reached.
			if (!found)
				return;
			try {
				// Request code 1; the result is handled in onActivityResult.
				startActivityForResult(Intent.createChooser(share, "Select"), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any result, including a cancelled compose, continues to ShareActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent i = new Intent(this, ShareActivity.class);
		i.putExtra("flag", "sellfastercontact");
		startActivity(i);
	}

	/**
	 * Reads contacts off the UI thread and builds the rows, all starting ticked while StatusCheck
	 * is true.
	 */
	private class GetContacts extends AsyncTask<String, Void, String> {
		ProgressDialog progressDialog;
		String errorMessage;

		@Override
		protected void onPreExecute() {
			try {
				progressDialog = new ProgressDialog(AddFriends.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			} catch (Exception e) {

			}
		}

		@Override
		protected String doInBackground(String... params) {
			getContactDetails();
			Log.i("map.size()", "" + map.size());
			for (int i = 0; i < NameList.size(); i++) {
				Log.i("Email", "" + map.get(NameList.get(i)));
				if (StatusCheck == true) {
					mContactList.add(new ContactsModal(String.valueOf(i), NameList.get(i), NumbersList.get(NameList.get(i)), map.get(NameList.get(i)), "Y"));
				} else {
					mContactList.add(new ContactsModal(String.valueOf(i), NameList.get(i), NumbersList.get(NameList.get(i)), map.get(NameList.get(i)), "N"));
				}
			}
			errorMessage = "true";
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			if (result.equals("true")) {
				// An empty contact list leaves the adapter unset, and UpdateAdapter needs it set.
				if (mContactList.size() != 0) {
					adapter = new ContactCustomAdaper(AddFriends.this, R.layout.sellitfaster_contact_item, mContactList);
					lvContactList.setAdapter(adapter);
				}
				// Count is 0 here, so the list opens at the top.
				lvContactList.setSelectionFromTop(Count, 0);
				lvContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
		}
	}

	/**
	 * Only valid once an adapter exists, which happens after contacts load with at least one entry
	 * or after a search.
	 */
	public static void UpdateAdapter() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills the parallel lists with one entry per contact that has a phone number, using "" where
	 * no email or phone was found. All three tick lists start with every contact.
	 */
	public void getContactDetails() {
		ContentResolver cr = getContentResolver();

		// Both queries are ordered by contact id ascending, which the merge loop below depends on.
		Cursor phones = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + " != 0", null, ContactsContract.Contacts._ID + " ASC");
		Cursor emails = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?", new String[] { ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE }, ContactsContract.Data.CONTACT_ID + " ASC");
		int indexId = phones.getColumnIndexOrThrow(ContactsContract.Contacts._ID);
		int indexDisplayName = phones.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME);
		int indexContactId = emails.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
		int indexData1 = emails.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
		boolean hasEmail = emails.moveToNext();
		// Both cursors are sorted by contact id, so the data rows are consumed alongside the contacts
		while (phones.moveToNext()) {
			long id = phones.getLong(indexId);
			System.out.println("Contact(" + id + "): " + phones.getString(indexDisplayName));
			String strName = phones.getString(indexDisplayName), strEmailId = "", strPhone = "";
			if (hasEmail) {
				long idc = emails.getLong(indexContactId);
				int newi = 0;
				// Moves the data cursor up to this contact's id. Rows for ids that are not in the
				// contact list are passed over, and the cursor is never moved back.
				while (idc <= id && hasEmail) {
					if (idc == id) {
						System.out.println("\t(" + idc + "/" + id + ")" + ".data1:" + emails.getString(indexData1) + " " + newi);
						if (emails.getString(indexData1).contains("@")) {
							strEmailId = emails.getString(indexData1);
						} else {
							strPhone = emails.getString(indexData1);
						}
						newi++;
					}
					hasEmail = emails.moveToNext();
					if (hasEmail) {
						idc = emails.getLong(indexContactId);
						System.out.println("has" + idc);
					}
				}
			}
			EmailList.add(strEmailId);
			ContactList.add(strPhone);
			NumbersList.put(strName, strPhone);
			NameList.add(strName);
			NameListcontact.add(strName);
			map.put(strName, strEmailId);
			Log.v("strPhone", "strPhone" + strPhone);
		}
	}
}
