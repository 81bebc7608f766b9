/*
 * Lets a seller pick contacts that have e-mail addresses and send them a listing link through a
 * mail app. On creation, a background task reads every non-empty e-mail row from the contacts
 * provider into a name-to-address map, a name list and EmailList, then shows one checked row per
 * distinct name. Search text, the select-all button and row taps check or uncheck rows, and each
 * of them updates EmailList to match. Share runs a second task that keeps the addresses passing
 * WebServices.isValidEmail, builds a message around the "url" extra and the stored user name, and
 * offers it to a matching mail activity through a chooser. The screen finishes when that activity
 * returns.
 */
package com.obvevio.tapnsell.tabboard;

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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.model.ContactsModal;
import com.obvevio.tapnsell.seller.ShareActivity;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class MyListingSellItFasterContactEmail extends Activity implements View.OnClickListener {
    private TextView tv1;
    private ImageView ivShareBtn, ivAllBtn, ivBackbtn, ivSkipBtn;
    private ListView lvContactList;
    private EditText etSearch;
    /**
     * strUrl holds the "url" extra and is placed in the outgoing message; message itself is
     * rebuilt each time a share finishes its background step.
     */
    private String strUrl = "", strType = "", strMsg = "", message = "", url = "";
    private String strFromWhere = "MyListingSellItFasterContactEmail";
    /**
     * One model per distinct contact name, built by GetContacts; its check flags stay as they are
     * while a search shows a different list.
     */
    private ArrayList<ContactsModal> mContactList = new ArrayList<ContactsModal>();
    /**
     * Rebuilt with new model objects on every non-empty search change, so checks made here are
     * held apart from the models in mContactList.
     */
    private ArrayList<ContactsModal> SearchContacList = new ArrayList<ContactsModal>();
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private int TotalNoContact;
    private int Count = 0;
    private int IntStartNewListing = 0;
    private int Cnt = 0;
    /**
     * finalemail_array is filled by SharemailBackTask.doInBackground and read by initShareIntent
     * as EXTRA_EMAIL, so a share must pass through that task first.
     */
    private String[] own_email_array, finalemail_array;
    /**
     * NameList holds names in first-seen order; row id j in mContactList is built from
     * NameList.get(j).
     */
    private ArrayList<String> NameList = new ArrayList<String>();
    /**
     * NumbersList maps each name to the value of the PHOTO_ID column, column 2 of the projection
     * in getContactDetails.
     */
    private HashMap<String, String> NumbersList = new HashMap<String, String>();
    /**
     * EmailList is the set of addresses to send; each path that changes a check also adds or
     * removes the row's address here.
     */
    private ArrayList<String> EmailList = new ArrayList<String>();
    private ArrayList<HashMap<String, String>> infoMap = new ArrayList<HashMap<String, String>>();
    /**
     * status_Check is the select-all toggle and starts true, so the first tap on ivAll unchecks
     * everything. StatusCheck is the starting check flag for rows built on load and on search.
     */
    private boolean status_Check = true, StatusCheck = true;
    ContactsModal myCateForCheck;
    private ArrayList<String> Contact_Ids = new ArrayList<String>();
    private Bitmap photo = null;
    private InputStream inputStream;
    private ArrayList<String> email_array = new ArrayList<String>();
    /**
     * Static and replaced whenever contacts load or the search text changes, so it always refers
     * to the adapter of the list on screen.
     */
    private static ContactCustomAdaper adapter;
    private ArrayList<String> Contactid = new ArrayList<String>();
    /**
     * Maps each contact name to the single address kept for it by getContactDetails.
     */
    HashMap<String, String> map = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sellitfaster_contact);
        try {
            // Kept in its own try so a failure in the marketing SDK does not stop the screen from
            // opening.
            SDK_LeanPlum.TrackLeanPlumEvent("Sell_It_Faster_Contact_screen_is_shown");
        } catch (Exception e) {
        }
        InitializeView();
    }

    public void InitializeView() {
        prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
        editor = prefs.edit();
        tv1 = (TextView) findViewById(R.id.tv1);
        ivShareBtn = (ImageView) findViewById(R.id.ivShar);
        ivAllBtn = (ImageView) findViewById(R.id.ivAll);
        ivBackbtn = (ImageView) findViewById(R.id.ivBack);
        lvContactList = (ListView) findViewById(R.id.lvContact);
        etSearch = (EditText) findViewById(R.id.evSearch);
        ivSkipBtn = (ImageView) findViewById(R.id.ivMenuSkip);
        // Starts the list empty, because GetContacts appends to it rather than replacing it.
        mContactList.clear();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strUrl = bundle.getString("url");
            strMsg = bundle.getString("msg");
        }
        // Loading runs off the main thread and reaches the list only in GetContacts.onPostExecute,
        // so attaching listeners after this call still happens before any rows appear.
        new GetContacts().execute("");
        ivSkipBtn.setOnClickListener(this);
        ivShareBtn.setOnClickListener(this);
        ivAllBtn.setOnClickListener(this);
        ivBackbtn.setOnClickListener(this);
        tv1.setText("Email your listing to friends");
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String serch_text = etSearch.getText().toString();
                if (serch_text.length() == 0) {
                    SearchContacList.clear();
                    Log.i("mContactList.size()", mContactList.size() + "");
                    // An empty search shows mContactList as it currently stands, and EmailList
                    // again holds the addresses of its checked rows. The list is not reloaded from
                    // the contacts provider.
                    EmailList.clear();
                    for (ContactsModal cate : mContactList) {
                        if (cate.getCheck().equals("Y") && !EmailList.contains(cate.getEmailAddress())) {
                            EmailList.add(cate.getEmailAddress());
                        }
                    }
                    adapter = new ContactCustomAdaper(MyListingSellItFasterContactEmail.this, R.layout.sellitfaster_contact_item, mContactList);
                    lvContactList.setAdapter(adapter);
                } else {
                    // Typing shows a list of the matching names only and rebuilds EmailList from
                    // them; mContactList keeps every contact and its check for when the search is
                    // cleared. Matches come back checked. Row ids become positions in the filtered
                    // list.
                    SearchContacList.clear();
                    EmailList.clear();
                    ArrayList<String> listClone = new ArrayList<String>();
                    // Case-insensitive prefix match on the contact name
                    for (String string : NameList)
                        if (string.matches("(?i)(" + Pattern.quote(serch_text) + ").*")) {
                            listClone.add(string);
                        }
                    for (int i = 0; i < listClone.size(); i++) {
                        Log.i("listClone data", listClone.get(i) + "");
                        // Each match takes the address kept in map for its name. For example, the
                        // search "an" matches "Ann" and "andy" but not "Dan", and adds both of
                        // their addresses.
                        EmailList.add(map.get(listClone.get(i)));
                        if (StatusCheck) {
                            SearchContacList.add(new ContactsModal(i + "", listClone.get(i), "", map.get(listClone.get(i)), "Y"));
                        } else {
                            SearchContacList.add(new ContactsModal(i + "", listClone.get(i), "", map.get(listClone.get(i)), "N"));
                        }
                    }
                    adapter = new ContactCustomAdaper(MyListingSellItFasterContactEmail.this, R.layout.sellitfaster_contact_item, SearchContacList);
                    lvContactList.setAdapter(adapter);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Back and skip both close the screen without sending; share and select-all do the work.
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.ivMenuSkip:
                finish();
                break;
            case R.id.ivShar:
                try {
                    SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Share_on_Contacts_Screen");
                } catch (Exception e) {
                }
                new SharemailBackTask().execute("");
                break;
            case R.id.ivAll:
                if (status_Check) {
                    // Unchecking clears EmailList and sets "N" on every model in both lists, so a
                    // later cleared search shows the same unchecked state.
                    status_Check = false;
                    EmailList.clear();
                    for (int j = 0; j < SearchContacList.size(); j++) {
                        ContactsModal search_cate = SearchContacList.get(j);
                        search_cate.setCheck("N");
                        SearchContacList.set(j, search_cate);
                        adapter.notifyDataSetChanged();
                    }
                    for (int k = 0; k < mContactList.size(); k++) {
                        ContactsModal cate = mContactList.get(k);
                        cate.setCheck("N");
                        mContactList.set(k, cate);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    status_Check = true;
                    // Checking rebuilds EmailList from both lists, search rows first, leaving out
                    // empty and repeated addresses. For example, rows with "a@x", "" and "a@x"
                    // leave EmailList as ["a@x"].
                    EmailList.clear();
                    for (int j = 0; j < SearchContacList.size(); j++) {
                        ContactsModal search_cate = SearchContacList.get(j);
                        search_cate.setCheck("Y");
                        SearchContacList.set(j, search_cate);
                        adapter.notifyDataSetChanged();
                        String emaill = search_cate.getEmailAddress().toString();
                        if (emaill.length() != 0) {
                            if (!EmailList.contains(emaill)) {
                                EmailList.add(emaill);
                            }
                        }
                    }
                    // mContactList is also changed while a search is showing, so every contact,
                    // not only the matches, ends up checked.
                    for (int k = 0; k < mContactList.size(); k++) {
                        ContactsModal cate = mContactList.get(k);
                        cate.setCheck("Y");
                        mContactList.set(k, cate);
                        adapter.notifyDataSetChanged();
                        String emaill = cate.getEmailAddress().toString();
                        if (emaill.length() != 0) {
                            if (!EmailList.contains(emaill)) {
                                EmailList.add(emaill);
                            }
                        }
                    }
                }
                break;
        }
    }

    private class SharemailBackTask extends AsyncTask<String, Void, String> {
        /**
         * The progress dialog cannot be dismissed by touch or back, so the user cannot act while
         * the address array is being built.
         */
        ProgressDialog progressDialog;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyListingSellItFasterContactEmail.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Cleared first so that a second tap on share does not carry over addresses from
                // the previous attempt.
                email_array.clear();
                for (int i = 0; i < EmailList.size(); i++) {
                    // Only addresses that pass WebServices.isValidEmail reach the recipient list;
                    // the others stay in EmailList but are not sent.
                    if (WebServices.isValidEmail(EmailList.get(i))) {
                        email_array.add(EmailList.get(i));
                    }
                }
                finalemail_array = new String[email_array.size()];
                finalemail_array = email_array.toArray(new String[email_array.size()]);

            } catch (Exception e) {
            }
            // errorMessage is never assigned in this task, and onPostExecute does not read its
            // result.
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Missing preference keys give empty strings, so name is at least the single joining
            // space.
            String first_name = prefs.getString(Globals.REG_FNAME, "");
            String last_name = prefs.getString(Globals.REG_LNAME, "");
            String name = first_name + " " + last_name;
            if (name.length() != 0) {
                // Removes the literal text "null" wherever it appears, so a stored last name of
                // "null" turns "Ann null" into "Ann ".
                name = name.replaceAll("null", "");
            }
            message = "Need a small favor. \n\n" + "I'm selling this item on TapNSell: \n" + strUrl + " \n\n"
                    + "If you Know anyone who might be interested can you please forward this email? \n\n" + url + "\n\n\nThanks!\n" + name + " \n \nP.S. Turn unwanted stuff into cash with this cool app: \n\n " + WebServices.ShorturlPlayStore;
            // The package text passed here is matched against installed activities by
            // initShareIntent.
            initShareIntent("com.google.android.gm", message);
        }
    }

    /**
     * Finds an activity that handles ACTION_SEND_MULTIPLE for the e-mail MIME type and whose
     * package or class name contains type, then puts the subject, recipients and body on that
     * intent and shows it through a chooser.
     */
    private void initShareIntent(String type, String msg) {
        boolean found = false;
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        share.setType("vnd.android.cursor.item/email");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            for (ResolveInfo info : resInfo) {
                // The first matching activity wins; the extras and the target package are set only
                // on that match, and the loop stops there.
                if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type)) {
                    share.putExtra(android.content.Intent.EXTRA_SUBJECT, "Can you help me out?");
                    share.putExtra(android.content.Intent.EXTRA_EMAIL, finalemail_array);
                    share.putExtra(android.content.Intent.EXTRA_TEXT,msg);
                    share.setPackage(info.activityInfo.packageName);
                    found = true;
                    break;
                }
            }
            // With no handler or no matching one, the method returns silently and the screen stays
            // open.
            if (!found)
                return;
            try {
                // Request code 1 leads to onActivityResult, which finishes this activity whatever
                // the mail app returns.
                startActivityForResult(Intent.createChooser(share, "Select"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Binds contact models to rows that show a name and a check mark; tapping a row flips that
     * model's check and updates EmailList.
     */
    private class ContactCustomAdaper extends ArrayAdapter<ContactsModal> {
        private ArrayList<ContactsModal> listSubCategories = new ArrayList<ContactsModal>();
        ViewHolder holder;

        public ContactCustomAdaper(Context context, int textViewResourceId, ArrayList<ContactsModal> listSubCategories) {
            super(context, textViewResourceId, listSubCategories);
            // The adapter keeps the caller's list object, so setting checks here changes the same
            // models that onClick and the search code read.
            this.listSubCategories = listSubCategories;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // holder is an adapter field, so it is reset and then filled from a new inflation or
            // from the tag of a recycled view.
            holder = null;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sellitfaster_contact_item, null);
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
            // The row views carry the model's id, the NumbersList value, the address and the model
            // itself as tags.
            holder.tvContactName.setTag(myCate.getId());
            holder.rlClick.setTag(myCate.getPhoneNumber());
            holder.ivRight.setTag(myCate.getEmailAddress());
            holder.rl1.setTag(myCate);
            // The check mark is shown only for "Y", so a recycled view always takes the visibility
            // of its current model.
            if (myCate.getCheck().toString().equals("Y")) {
                holder.ivRight.setVisibility(View.VISIBLE);
            } else {
                holder.ivRight.setVisibility(View.GONE);
            }
            holder.rlClick.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    myCateForCheck = listSubCategories.get(position);
                    if (myCateForCheck.getCheck().equals("Y")) {
                        holder.ivRight.setVisibility(View.GONE);
                        myCateForCheck.setCheck("N");
                        String email = myCateForCheck.getEmailAddress().toString();
                        // indexOf and remove(index) take out only the first matching entry in
                        // EmailList.
                        int index = EmailList.indexOf(email);
                        if (index != -1) {
                            EmailList.remove(index);
                        }
                    } else {
                        holder.ivRight.setVisibility(View.VISIBLE);
                        myCateForCheck.setCheck("Y");
                        String email = myCateForCheck.getEmailAddress().toString();
                        // An empty address is checked on screen but never added to EmailList.
                        if (email.length() != 0) {
                            if (!EmailList.contains(email)) {
                                EmailList.add(email);
                            }
                        }
                    }
                    listSubCategories.set(position, myCateForCheck);
                    // Uses the activity's static adapter, which is this adapter while its list is
                    // on screen, so every row is redrawn from its model.
                    adapter.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tvContactName;
            ImageView ivRight;
            RelativeLayout rlClick;
            RelativeLayout rl1;
        }
    }

    /**
     * adapter is assigned only after contacts load or the search text changes, so calling this
     * before then dereferences null.
     */
    public static void UpdateAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * For each contact in the provider, records its id and name, then reads that contact's e-mail
     * rows into EmailList and a local name-to-address map, which is added to infoMap at the end.
     */
    public void getContactEmails() {
        // This local map hides the map field, so the field keeps only what getContactDetails put
        // in it.
        HashMap<String, String> map = new HashMap<String, String>();

        ContentResolver cr = getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        try {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String contactName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Log.i("CURSOR", cur + "");
                    Contactid.add(id);
                    NameList.add(contactName);
                    map.put(contactName, "");
                    cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                    while (emailCur.moveToNext()) {
                        String emailIdOfContact = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                        contactName = emailCur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        Log.i("contactName13213213", contactName + "");
                        if (!emailIdOfContact.isEmpty()) {
                            Log.i("Full Detail", "...COntact Name ...." + contactName + "...contact Number..." + emailIdOfContact.toString());
                            EmailList.add(emailIdOfContact);
                            emailCur.getInt(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
                            map.put(contactName, emailIdOfContact);
                        } else {
                            EmailList.add(emailIdOfContact);
                            map.put(contactName, "");
                            Log.i("Full Detail", "...COntact Name ...." + contactName + "...contact Number...  NO Email");
                        }
                        if (emailCur.isAfterLast()) {
                            emailCur.close();
                        }
                    }
                }
            }
            cur.close();
        } catch (Exception e) {
            // Any exception stops the scan where it happened, and infoMap still receives the
            // partial map.
            Log.i("Exception", e.getMessage() + "");
        }
        infoMap.add(map);
    }


    /**
     * Reads every e-mail row in a single query. The projection puts _ID at index 0, DISPLAY_NAME
     * at 1, PHOTO_ID at 2, DATA (the address) at 3 and CONTACT_ID at 4, and the reads below depend
     * on those indexes.
     */
    public void getContactDetails() {
        ContentResolver cr = getContentResolver();
        String[] PROJECTION = new String[]{ContactsContract.CommonDataKinds.Email._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.PHOTO_ID, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.CONTACT_ID,};
        // Names that are not themselves e-mail addresses come first
        String order = "CASE WHEN " + ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%' THEN 1 ELSE 2 END, " + ContactsContract.Contacts.DISPLAY_NAME + ", " + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";
        // Rows with an empty address are left out by the query itself.
        String filter = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, PROJECTION, filter, null, order);

        // An empty result skips the loop, leaving map, NameList and EmailList as they were.
        if (cur.moveToFirst()) {
            do {
                String strEmailId = cur.getString(3);
                String strName = cur.getString(1);
                String strPhone = cur.getString(2);
                NumbersList.put(strName, strPhone);
                // A repeated name overwrites the earlier entry, in map and in EmailList, and adds
                // no second name. Because rows arrive sorted by name and then by address, the name
                // keeps its alphabetically last address.
                if (map.containsKey(strName)) {
                    EmailList.remove(map.get(strName));
                } else {
                    NameList.add(strName);
                }
                EmailList.add(strEmailId);
                map.put(strName, strEmailId);
            }
            while (cur.moveToNext());
        }
    }

    private class GetContacts extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String errorMessage;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(MyListingSellItFasterContactEmail.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Fills map, NameList, NumbersList and EmailList on this background thread; the loop
            // below reads them right after.
            getContactDetails();
            // The loop runs map.size() times, which is the number of distinct names, because map
            // is keyed by name. NameList holds each name once, so every name gets a list row. Each
            // row takes the last address the sort put under its name.
            for (int j = 0; j < map.size(); j++) {
                // StatusCheck is never set to false here, so every row starts checked. This
                // matches EmailList, which getContactDetails has already filled with each row's
                // address.
                if (StatusCheck) {
                    mContactList.add(new ContactsModal(String.valueOf(j), NameList.get(j), NumbersList.get(NameList.get(j)), map.get(NameList.get(j)), "Y"));
                } else {
                    mContactList.add(new ContactsModal(String.valueOf(j), NameList.get(j), NumbersList.get(NameList.get(j)), map.get(NameList.get(j)), "N"));
                }
            }
            // Always "true" here, so onPostExecute takes its main branch on every load.
            errorMessage = "true";
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result.equals("true")) {
                // With no rows, a dialog shows "No email address found." and receives an intent
                // for ShareActivity instead of the list being filled.
                if (mContactList.size() == 0) {
                    Intent i = new Intent(MyListingSellItFasterContactEmail.this, ShareActivity.class);
                    Custom_Dialog.dialogCode(3, i, "No email address found.", MyListingSellItFasterContactEmail.this);
                } else {
                    adapter = new ContactCustomAdaper(MyListingSellItFasterContactEmail.this, R.layout.sellitfaster_contact_item, mContactList);
                    lvContactList.setAdapter(adapter);
                }
                // Count is 0 on the first load, so the list opens at the top; on later loads it is
                // the row count the scroll listener recorded.
                lvContactList.setSelectionFromTop(Count, 0);
                lvContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // A reload is considered only when this task's dialog is gone and the
                        // search box is empty, because search rows are not part of mContactList.
                        if (!progressDialog.isShowing() && etSearch.getText().toString().length() == 0) {
                            int threshold = 1;
                            Count = 0;
                            Count = lvContactList.getCount();
                            // A new GetContacts starts only when TotalNoContact exceeds Cnt,
                            // scrolling has stopped and the last visible row is within threshold
                            // of the end.
                            if (TotalNoContact > Cnt) {
                                if (scrollState == SCROLL_STATE_IDLE) {
                                    if (lvContactList.getLastVisiblePosition() >= Count - threshold) {
                                        if (!progressDialog.isShowing()) {
                                            IntStartNewListing += 50;
                                            new GetContacts().execute("");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false instead of passing the event to
        // Activity; other keys are handled as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
