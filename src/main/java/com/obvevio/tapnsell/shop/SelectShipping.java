/*
 * Loads the signed-in user's saved shipping addresses from a web service and shows them as a list,
 * followed by an extra row for adding a new address. The chosen or newly entered address is then
 * handed back to the activity that opened this screen. onCreate calls init, which starts
 * ShippingAddressBackTask. That task parses the response into mShippingAddress and _idArray in the
 * background, then on the UI thread builds shipAddressList and mButtonClick and attaches
 * CustomAddressListAdapter. Tapping a row opens AddBillingShippingAddress with request code 115
 * for an existing address or 117 for a new one, and onActivityResult turns the editor's result
 * into this activity's own result. billingSelectedpos is set by the click and read back in
 * onActivityResult, so it must still point at the row that was opened.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns its choice only through setResult and finish. The caller receives data only after the
 * address editor comes back with RESULT_OK for request 115 or 117.
 */
public class SelectShipping extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.creditcard_info);
        // init must run before GetPreferences because GetPreferences reads pref, which init
        // assigns. init also starts the address load, so that task can later overwrite the userId
        // and names set here.
        init();
        GetPreferences();
        // The shared country list is emptied before Globals.MakeCountryArray fills it again for
        // this screen.
        Globals.mcountry.clear();
        Globals.MakeCountryArray();

    }

    /**
     * Display text for each list row: one entry per saved address in response order, then "Enter
     * New Address" as the last entry. Filled in onPostExecute and handed to the adapter by
     * reference.
     */
    private ArrayList<String> shipAddressList = new ArrayList<String>();

    private String billingId;
    private String itemId;
    private String userId;
    private String offer_price = "";
    private String strFName;
    private String strLName;
    private String strEmail;
    private String strMoibleNo;
    private String address;
    private String country;
    private String city;
    private String state;
    private String zip;
    private String strJoinAddress;
    private String strBillingFname;
    private String strBillingLname;
    private String strBillingADD;
    private String strBillingAPT;
    private String strBillingCity;
    private String strBillingState;
    private String strBillingCountry;
    private String strBillingZip;
    private String strAddress;
    private String strState;
    private String strApartment;
    private String strCity;
    private String strCountry;
    private String strZip;
    private String strType;
    private String actType = "";
    private String strAddressId;
    private String firstName;
    private String lastName;
    private SharedPreferences pref;
    private WebServices webservice;
    private String strStatusNewEmail;
    private String strNewEmail;
    private String shippingFname;
    private String shippingLname;
    private String shippingADD;
    private String shippingCity;
    private String shippingCountry;
    private String shippingState;
    private String shippingZip;
    private String shippingAPT;
    private String shippingMobile;
    private String shippingEmail;
    private String shippingAddId;
    private ListView shipAddlistview;
    ImageView back;


    ImageView ivNext;
    ConnectionDetector cd;
    /**
     * One map per parsed address, each under the key "address_id" and holding the response's
     * opposite_address_id. onActivityResult reads entry billingSelectedpos as the billing address
     * id.
     */
    private ArrayList<HashMap<String, String>> _idArray;
    private static CustomAddressListAdapter adapter;
    /**
     * Parsed saved addresses in response order. A list position below the last row indexes
     * straight into this list.
     */
    private ArrayList<BillingModal> mShippingAddress = new ArrayList<BillingModal>();
    /**
     * Selection flags parallel to shipAddressList; a true entry draws that row's icon as selected.
     * Only index 0 is set true after a load.
     */
    private ArrayList<Boolean> mButtonClick = new ArrayList<>();
    /**
     * Set by a row click just before request 115 starts, and read when that request returns. It
     * stays 0 if no row was clicked.
     */
    private int billingSelectedpos = 0;


    /**
     * Finds the views, opens the app preferences, and starts the address load only when a
     * connection is present. Without a connection, only a message dialog appears and no adapter is
     * ever set, so the list stays empty.
     */
    public void init() {
        cd = new ConnectionDetector(SelectShipping.this);
        shipAddlistview = (ListView) findViewById(R.id.ShipAddlistview);
        back = (ImageView) findViewById(R.id.ivBack);
        _idArray = new ArrayList<>();
        ivNext = (ImageView) findViewById(R.id.ivNext);
        // ivNext is hidden and gets no click handler here; a choice is made only by tapping a list
        // row.
        ivNext.setVisibility(View.INVISIBLE);
        webservice = new WebServices();
        pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
        if (cd.checkConnection()) {
            new ShippingAddressBackTask().execute("");
        } else {
            Custom_Dialog.dialogCode(2, null, "Please connect to network",
                    SelectShipping.this);
        }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // finish runs without setResult, so the caller gets RESULT_CANCELED and no data.
                finish();
            }
        });
    }


    /**
     * Each missing key falls back to an empty string.
     */
    public void GetPreferences() {


        userId = pref.getString(Globals.USER_ID, "");
        firstName = pref.getString(Globals.REG_FNAME, "");
        lastName = pref.getString(Globals.REG_LNAME, "");

    }

    /**
     * Rows map by index to mShippingAddress, plus one extra last row for a new address. For
     * example, 3 saved addresses give getCount() == 4, and position 3 opens the new-address
     * screen. mButtonClick must have the same size as ShipAddress, or getView throws on the last
     * rows.
     */
    public class CustomAddressListAdapter extends BaseAdapter {
        Context con;
        Intent intent;
        SharedPreferences pref;
        DisplayImageOptions options;
        ImageLoader iLoader_item;
        String ITEM_ID, ProductReserve, ADDRESS_REG, userid;
        ArrayList<String> ShipAddress = new ArrayList<>();

        ArrayList<ItemGetterStters> mList;
        ArrayList<Boolean> mButtonClick = new ArrayList<>();

        /**
         * Keeps the passed lists by reference, not as copies. The adapter therefore reads the
         * activity's own shipAddressList and mButtonClick.
         */
        public CustomAddressListAdapter(Context context, ArrayList<String> ShipAddress, ArrayList<Boolean> mButtonClick) {

            con = context;
            this.ShipAddress = ShipAddress;
            this.mButtonClick = mButtonClick;
            Log.i("Size_ShipAddress", "" + ShipAddress.size());
            Log.i("Size_mButtonClick", "" + mButtonClick.size());

        }


        @Override
        public int getCount() {
            return ShipAddress.size();
        }

        @Override
        public Object getItem(int arg0) {
            return ShipAddress.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Rows are identified by position, stored as view tags, so the item id is unused and
            // always 0.
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup arg2) {
            CustomAddressListAdapter.Holder holder;

            // A recycled row view already carries its Holder, so inflating and view lookups happen
            // only for new rows.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new Holder();
                v = inflater.inflate(R.layout.creditcard_info_item, null);

                holder.tvAddress = (TextView) v.findViewById(R.id.tvAddress);
                holder.top_relative = (RelativeLayout) v.findViewById(R.id.top_relative);
                holder.ivSelect = (ImageView) v.findViewById(R.id.ivSelect);
                holder.newAccImg = (ImageView) v.findViewById(R.id.newAccImg);

                v.setTag(holder);
            } else {
                holder = (CustomAddressListAdapter.Holder) v.getTag();
            }


            // Positions go into tags because row views are recycled. The click listeners read the
            // tag at click time to learn which row is currently shown.
            holder.tvAddress.setTag(position);
            holder.ivSelect.setTag(position);
            holder.top_relative.setTag(position);

            // The last row is the "Enter New Address" entry
            boolean status = mButtonClick.get(position);
            // The selection flag is checked before the last-row test, but the last flag is always
            // false, so the last row gets the add icon. Example with 2 addresses: flags
            // [true,false,false] give row 0 the selected icon, row 1 the default icon, and row 2
            // the add icon.
            if (status) {

                holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.add_creditcard_address_selected_icon));
            } else if (position == (ShipAddress.size() - 1)) {
                holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.check_out_add_new_address_add_icon));
            } else {
                holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.add_creditcard_address_default_icon));
            }
            // The last row shows the add-account image instead of text, so its "Enter New Address"
            // string is never displayed.
            if (position == ShipAddress.size() - 1) {
                holder.newAccImg.setVisibility(View.VISIBLE);
                holder.tvAddress.setVisibility(View.GONE);
            } else {
                holder.newAccImg.setVisibility(View.GONE);
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setText("" + ShipAddress.get(position));
            }

            final CustomAddressListAdapter.Holder finalHolder = holder;
            // Tapping the row body and tapping the icon (the ivSelect listener below) do the same
            // thing.
            holder.top_relative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int pos = (int) finalHolder.top_relative.getTag();

                    // The last row opens an empty address form under request 117, with editFill
                    // "true" and this screen's own itemid extra passed along. Any other row opens
                    // the editor for that saved address under request 115.
                    if (pos == (ShipAddress.size() - 1)) {
                        // A failed tracking call is only printed, so navigation still goes ahead.
                        try {
                            SDK_LeanPlum.TrackLeanPlumEvent("Tapped_Add_New_Shipping");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent addressintent = new Intent(SelectShipping.this, AddBillingShippingAddress.class);
                        addressintent.putExtra("editFill", "true");
                        addressintent.putExtra("itemid", getIntent().getStringExtra("itemid"));
                        startActivityForResult(addressintent, 117);
                    } else {
                        try {
                            SDK_LeanPlum.TrackLeanPlumEvent("Selected_Different_Shipping");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Recorded so onActivityResult can find the same address when request 115
                        // comes back.
                        billingSelectedpos = pos;
                        Log.i("ValueSet/Clicked on", "" + pos);
                        Intent addint = new Intent(SelectShipping.this, AddBillingShippingAddress.class);
                        Log.v("addressId", "addressId" + mShippingAddress.get(pos).getAddress_id());
                        addint.putExtra("addressId", mShippingAddress.get(pos).getAddress_id());
                        // The BillingModal travels as an intent extra, which requires it to be
                        // Serializable or Parcelable.
                        addint.putExtra("addressModel", mShippingAddress.get(pos));
                        startActivityForResult(addint, 115);
                    }
                }
            });

            // Same branching as the row-body listener, using the position taken from ivSelect's
            // tag.
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    int pos = (int) finalHolder.ivSelect.getTag();
                    if (pos == (ShipAddress.size() - 1)) {

                        try {
                            SDK_LeanPlum.TrackLeanPlumEvent("Tapped_Add_New_Shipping");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent addressintent = new Intent(SelectShipping.this, AddBillingShippingAddress.class);
                        addressintent.putExtra("itemid", getIntent().getStringExtra("itemid"));
                        addressintent.putExtra("editFill", "true");
                        startActivityForResult(addressintent, 117);
                    } else {

                        try {
                            SDK_LeanPlum.TrackLeanPlumEvent("Selected_Different_Shipping");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        billingSelectedpos = pos;
                        Log.i("ValueSet/Clicked on", "" + pos);
                        Intent addint = new Intent(SelectShipping.this, AddBillingShippingAddress.class);
                        Log.v("addressId", "addressId" + mShippingAddress.get(pos).getAddress_id());
                        addint.putExtra("addressId", mShippingAddress.get(pos).getAddress_id());
                        addint.putExtra("addressModel", mShippingAddress.get(pos));
                        startActivityForResult(addint, 115);
                    }
                }
            });
            return v;

        }

        class Holder {

            TextView tvAddress;
            ImageView ivSelect;
            ImageView newAccImg;
            RelativeLayout top_relative;


        }
    }


    /**
     * Only RESULT_OK for request 115 or 117 closes this screen. Any other result leaves the list
     * open for another choice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && requestCode == 115) {
            Log.v("checkhere44", "checkhere44");
            // The intent names RequestItem, but setResult only delivers it back to whichever
            // activity started this one.
            Intent addint = new Intent(SelectShipping.this, RequestItem.class);
            // Both ids come from index billingSelectedpos. This relies on mShippingAddress and
            // _idArray having been appended in step in the same parse loop.
            addint.putExtra("addressId", mShippingAddress.get(billingSelectedpos).getAddress_id());
            addint.putExtra("addressIdBill", _idArray.get(billingSelectedpos).get("address_id"));
            addint.putExtra("addressIdBill", _idArray.get(billingSelectedpos).get("address_id"));
            addint.putExtra("addressModel", mShippingAddress.get(billingSelectedpos));
            setResult(RESULT_OK, addint);
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == 117) {
            Log.v("checkhere222", "checkhere222");
            // Relays every billing and shipping field the editor returned under the same keys, and
            // sets editFill to an empty string. data is read without a null check, so RESULT_OK
            // here is expected to carry an intent.
            Intent addint = new Intent();
            addint.putExtra("editFill", "");
            addint.putExtra("strBillingFname", data.getStringExtra("strBillingFname"));
            addint.putExtra("strBillingLname", data.getStringExtra("strBillingLname"));
            addint.putExtra("strBillingADD", data.getStringExtra("strBillingADD"));
            addint.putExtra("strBillingCity", data.getStringExtra("strBillingCity"));
            addint.putExtra("strBillingState", data.getStringExtra("strBillingState"));
            addint.putExtra("strBillingCountry", data.getStringExtra("strBillingCountry"));
            addint.putExtra("strBillingZip", data.getStringExtra("strBillingZip"));
            addint.putExtra("strBillingAPT", data.getStringExtra("strBillingAPT"));

            addint.putExtra("strShippingFname", data.getStringExtra("strShippingFname"));
            addint.putExtra("strShippingLname", data.getStringExtra("strShippingLname"));
            addint.putExtra("strShippingphone", data.getStringExtra("strShippingphone"));
            addint.putExtra("strShippingADD", data.getStringExtra("strShippingADD"));
            addint.putExtra("strShippingCity", data.getStringExtra("strShippingCity"));
            addint.putExtra("strShippingState", data.getStringExtra("strShippingState"));
            addint.putExtra("strShippingCountry", data.getStringExtra("strShippingCountry"));
            addint.putExtra("strShippingZip", data.getStringExtra("strShippingZip"));
            addint.putExtra("strShippingemail", data.getStringExtra("strShippingemail"));
            addint.putExtra("strShippingAPT", data.getStringExtra("strShippingAPT"));
            addint.putExtra("shippingAddId", data.getStringExtra("shippingAddId"));
            addint.putExtra("strBillingAddId", data.getStringExtra("strBillingAddId"));

            setResult(RESULT_OK, addint);
            finish();
        }
    }

    /**
     * Fetches billing details in the background and stores them in the strBilling* fields. Its
     * result string ("true", "false", "error in posting", or "" after a JSON error) is not acted
     * on in onPostExecute.
     */
    public class AddressInfoBackTask extends AsyncTask<String, Void, String> {
        String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            // userId here may already hold the user_id of the last parsed shipping address,
            // because ShippingAddressBackTask overwrites that field while parsing.
            JSONObject json = webservice.getAddressInfoFunction(userId, itemId, billingId, "");
            try {
                // org.json's getString throws for a missing key instead of returning null. A
                // response without the status key therefore ends in the catch block with
                // errorMessage still "".
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);

                    if (res.equals(Globals.STATUS)) {

                        JSONObject jBilling = json.getJSONObject("Billing");

                        strBillingFname = jBilling.getString("first_name");
                        strBillingLname = jBilling.getString("last_name");
                        strBillingADD = jBilling.getString("address");
                        strBillingAPT = jBilling.getString("appartment");
                        strBillingCity = jBilling.getString("city");
                        strBillingState = jBilling.getString("state");
                        strBillingCountry = jBilling.getString("country");
                        strBillingZip = jBilling.getString("zipcode");

                        errorMessage = "true";

                    } else {
                        errorMessage = "false";
                    }

                } else {
                    errorMessage = "error in posting";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

    }

    /**
     * Shows a non-cancelable progress dialog, downloads the shipping addresses (type "S"), and
     * rebuilds the list once the download ends.
     */
    public class ShippingAddressBackTask extends AsyncTask<String, Void, String> {
        String errorMessage;
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SelectShipping.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("Inside", "ShippingAddressBackTask");
            // Reads the user id straight from preferences rather than from the userId field, which
            // this same task overwrites below.
            JSONObject json = webservice.getBillingAddressFunction(pref.getString(Globals.USER_ID, ""), "S");
            try {
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);

                    if (res.equals(Globals.STATUS)) {
                        // Only a successful response clears the earlier display rows and models
                        // before refilling them.
                        shipAddressList.clear();
                        mShippingAddress.clear();
                        JSONArray jArray = json.getJSONArray("Shipping");
                        // Each element's values pass through the shared activity fields into a new
                        // BillingModal. A missing key throws, which keeps the addresses parsed so
                        // far and leaves errorMessage null.
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject c = jArray.getJSONObject(i);
                            strAddressId = c.getString("address_id");
                            userId = c.getString("user_id");
                            strType = c.getString("type");
                            firstName = c.getString("first_name");
                            lastName = c.getString("last_name");
                            strMoibleNo = c.getString("mobile_no");
                            strAddress = c.getString("address");
                            strApartment = c.getString("appartment");
                            strJoinAddress = c.getString("joinaddress");
                            strCity = c.getString("city");
                            strState = c.getString("state");
                            strCountry = c.getString("country");
                            strZip = c.getString("zipcode");
                            strEmail = c.getString("email");
                            HashMap<String, String> _addMap = new HashMap<String, String>();
                            // Stored at the same index as the address added below;
                            // onActivityResult sends it back as the billing address id.
                            _addMap.put("address_id", c.getString("opposite_address_id"));
                            _idArray.add(_addMap);


                            mShippingAddress.add(new BillingModal(strAddressId, userId, strType, firstName, lastName, strMoibleNo, strAddress, strApartment, strJoinAddress, strCity, strState, strCountry, strZip, strEmail));

                        }
                        errorMessage = "true";

                    } else {
                        errorMessage = "false";
                    }

                } else {
                    // getString never returns null, so this branch runs only when the service
                    // returned no JSON at all.
                    errorMessage = "network";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // null here means a JSON error; onPostExecute then shows no message.
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Log.i("onPostExecute", "" + shipAddressList.size());

            // The billing lookup starts after every load, whether or not it succeeded.
            new AddressInfoBackTask().execute("");
            // Rebuilds the row text and flags together so they keep the same size. Example: 3
            // saved addresses give rows [a0, a1, a2, "Enter New Address"] and flags [true, false,
            // false, false]. With no addresses, only the new-address row remains, with flags
            // [false].
            mButtonClick.clear();
            for (int i = 0; i < mShippingAddress.size(); i++) {
                shipAddressList.add(mShippingAddress.get(i).getAddress());
                if (i == 0) {
                    mButtonClick.add(true);
                } else {
                    mButtonClick.add(false);
                }
            }
            shipAddressList.add("Enter New Address");

            mButtonClick.add(false);


            // A new adapter is built on each load and stored in the static field before being
            // attached to the list.
            adapter = new SelectShipping.CustomAddressListAdapter(SelectShipping.this, shipAddressList, mButtonClick);
            shipAddlistview.setAdapter(adapter);

            // Only the "network" result raises a dialog. "false" and null still show the list,
            // holding just the new-address row on a first load.
            if ("true".equals(result)) {


            } else if ("network".equals(result)) {
                String message = "Your internet connection is too slow";


                Custom_Dialog.dialogCode(2, null, message,
                        SelectShipping.this);
            }


        }

    }


}
