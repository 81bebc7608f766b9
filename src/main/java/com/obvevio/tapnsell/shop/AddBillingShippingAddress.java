/*
 * Collects a billing address and then a shipping address on one shared form, saves both to the
 * server and returns them to the calling screen. The field _addTyp selects the step: 0 is billing
 * and 1 is shipping. The same EditTexts show whichever step is active, while the strBilling* and
 * strShipping* fields hold each step's values between switches. Pressing next on the billing step
 * validates the form and moves to shipping. Pressing next on the shipping step validates and
 * starts AddAddressBackTask, whose success starts AddAddressShippingBackTask, whose success
 * finishes with RESULT_OK and every value plus both address ids. When the intent carries
 * "addressId" the screen opens on the shipping step, prefilled from a BillingModal, and saves only
 * the shipping address.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.adapter.Adapter;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Started for a result: the only finishing path in this class sets RESULT_OK with an Intent whose
 * extra keys are the names of the fields they carry.
 */
public class AddBillingShippingAddress extends Activity {
    /**
     * billadd and shipadd are the two step tabs, billshipadd's background shows which tab is
     * active, and spinnerCountry_Linear opens the country picker.
     */
    LinearLayout billadd, shipadd, spinnerCountry_Linear,billshipadd;
    Button ivNextBtn;
    private EditText edFName, edLName, edAddress, edAPT, edCity, edState, edZip;
    private EditText edEmail, edMobile;
    ArrayList<HashMap<String, String>> _cardArray,_addressArray,_addressArryBilling;
    /**
     * Shown when cd.checkConnection reports no connection at the moment a save is requested.
     */
    private String INTERNETMSG = "Internet connection failed!";
    private SharedPreferences pref;
    private ConnectionDetector cd;
    private WebServices webservice;
    /**
     * Set only in edit mode, from the "addressModel" extra; setShipData and the billing tab both
     * read it whenever the intent has "addressId".
     */
    private BillingModal billingModal;
    private TextView txspinnerCountry;
    private Adapter countryAdapter;
    private ListView countryListView;
    /**
     * Country picker dialog; replaced on each ShowListDialog call, and its item listener dismisses
     * it.
     */
    private Dialog dialog;
    String strAddressId = "", strType = "", strMoibleNo = "", strAddress = "", strApartment = "", strJoinAddress = "", strCity = "", strState = "", strCountry = "", strZip = "";
    String strUserId = "", strItemId = "";
    /**
     * Billing values, captured from the form when the billing step is left through the shipping
     * tab or the next button; AddAddressBackTask sends them and the result Intent returns them.
     */
    String strFirstName = "", strLastName = "", strBillingFname = "", strBillingLname = "", strBillingAPT = "", strBillingADD = "", strBillingCountry = "", strBillingCity = "", strBillingState = "", strBillingZip = "";
    String strPhine = "", strEmail = "";
    /**
     * Shipping values plus the two server ids; shippingAddId and strBillingAddId are filled only
     * by a successful response and stay empty otherwise.
     */
    String strShippingFname = "", strShippingLname = "", strShippingAPT = "", strShippingADD = "", strShippingCountry = "", strShippingCity = "", strShippingState = "", shippingAddId = "",strBillingAddId="";
    String strShippingZip = "", strShippingphone = "", strShippingemail = "";
    /**
     * Active step, 0 for billing and 1 for shipping. It decides what the next button validates and
     * sends; setShipData, the shipping tab and a valid billing step set it to 1, and the billing
     * tab sets it to 0.
     */
    int _addTyp = 0;
    static CustomAddressListAdapter adapter;
    private TextView emailtext,addtext;
    /**
     * Coordinates as text, taken from the "lat" and "log" preferences or from GPSTracker;
     * getaddressFromLatLong parses them with Double.parseDouble.
     */
    String strLatitude = "", strLongitude = "";
    /**
     * Created only when no stored coordinates are found; GetLocation reads from it.
     */
    private GPSTracker getLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_address);
        // init looks up every view and wires every listener, so it has to run after setContentView
        // or findViewById would return null.
        init();
    }

    public void init() {
        webservice = new WebServices();
        cd = new ConnectionDetector(this);
        emailtext = (TextView) findViewById(R.id.emailtext);
        addtext = (TextView) findViewById(R.id.addtext);
        edFName = (EditText) findViewById(R.id.evFName);
        edLName = (EditText) findViewById(R.id.evLName);
        edAddress = (EditText) findViewById(R.id.evAddress);
        edAPT = (EditText) findViewById(R.id.evAPT);
        edCity = (EditText) findViewById(R.id.evCity);
        edState = (EditText) findViewById(R.id.evState);
        edZip = (EditText) findViewById(R.id.evZip);
        ivNextBtn = (Button) findViewById(R.id.ivNext);
        edEmail = (EditText) findViewById(R.id.evEmail);
        edMobile = (EditText) findViewById(R.id.evMobile);
        txspinnerCountry = (TextView) findViewById(R.id.tvspinnerCountry);
        spinnerCountry_Linear = (LinearLayout) findViewById(R.id.llSpinnerCountry);
        billadd = (LinearLayout) findViewById(R.id.billadd);
        shipadd = (LinearLayout) findViewById(R.id.shipadd);
        billshipadd=(LinearLayout)findViewById(R.id.billshipadd);
        _cardArray = new ArrayList<HashMap<String, String>>();
        _addressArray = new ArrayList<HashMap<String, String>>();
        _addressArryBilling = new ArrayList<>();
        webservice = new WebServices();
        // pref supplies the stored coordinates, the registered name, email and phone, and the user
        // id that both save tasks send.
        pref = getSharedPreferences(Globals.APP_PREF, Activity.MODE_PRIVATE);
        // Globals.mcountry is read right after MakeCountryArray, here for the default entry at
        // index 237 and later by the picker; get throws IndexOutOfBoundsException if the list
        // holds 237 entries or fewer.
        Globals.MakeCountryArray();
        txspinnerCountry.setText(Globals.mcountry.get(237));
        Log.v("lat","lat"+pref.getString("lat", ""));
        // Both stored values must be non-empty to skip GPS; for example, "lat" set with "log"
        // empty falls through to GPSTracker. If GPS cannot give a location, the address fields
        // keep their layout contents and the country stays at the default entry.
        if (!pref.getString("lat", "").equals("") && !pref.getString("log", "").equals("")) {
            strLatitude = pref.getString("lat", "");
            strLongitude = pref.getString("log", "");
            getaddressFromLatLong();
        } else {
            getLocation = new GPSTracker(this);
            if (getLocation.canGetLocation()) {
                GetLocation();
            }
        }
        // Name, email and phone come from the registration preferences; geocoding writes only
        // city, state, zip and country, so the two fills touch different fields.
        edFName.setText(pref.getString(Globals.REG_FNAME, ""));
        edLName.setText(pref.getString(Globals.REG_LNAME, ""));
        edEmail.setText(pref.getString(Globals.REG_EMAIL, ""));
        edMobile.setText(pref.getString(Globals.REG_PHONE, ""));

        // Edit mode. setShipData runs after geocoding and the preference fill, so the model's
        // values replace both and the screen opens on the shipping step.
        if (getIntent().hasExtra("addressId")) {

            billingModal = (BillingModal) getIntent().getSerializableExtra("addressModel");
            setShipData();
        }


        spinnerCountry_Linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker row is disabled while the dialog is open so a second tap cannot stack
                // another dialog; ShowListDialog re-enables it on cancel or on selection.
                spinnerCountry_Linear.setClickable(false);
                spinnerCountry_Linear.setEnabled(false);
                ShowListDialog();
            }
        });

        // Shipping tab: the same checks and step change as next on the billing step, plus a
        // tracking event. The billing values are captured before the checks, so strBilling* holds
        // the entries even when a check fails.
        shipadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tracking call is wrapped so that a failure there is only logged and does
                    // not stop the step change.
                    SDK_LeanPlum.TrackLeanPlumEvent("Added_Shipping_Address");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                strBillingFname = edFName.getText().toString().trim();
                strBillingLname = edLName.getText().toString().trim();
                strBillingAPT = edAPT.getText().toString().trim();
                strBillingADD = "" + edAddress.getText().toString().trim();
                strBillingCountry = txspinnerCountry.getText().toString().trim();
                strBillingCity = edCity.getText().toString().trim();
                strBillingState = edState.getText().toString().trim();
                strBillingZip = edZip.getText().toString().trim();

                // Checks run in a fixed order and only the first empty field is reported. For
                // example, an empty last name and an empty city show only the last-name message.
                if (strBillingFname.length() == 0) {
                    String msg = "First Name cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingLname.length() == 0) {
                    String msg = "Last Name cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingADD.length() == 0) {
                    String msg = "Address cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingCity.length() == 0) {
                    String msg = "City cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingState.length() == 0) {
                    String msg = "State cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingCountry.length() == 0 || strBillingCountry.equals("Select Country")) {
                    String msg = "Country cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else if (strBillingZip.length() == 0) {
                    String msg = "zipcode cannot be empty!";
                    Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                } else {
                    // On success only the step flag, tab background, heading and the visibility of
                    // mobile and email change; the form keeps showing the billing entries.
                    billshipadd.setBackgroundResource(R.drawable.billing_buttontwo);
                    _addTyp=1;
                    addtext.setText("Shipping address");
                    emailtext.setVisibility(View.VISIBLE);
                    edMobile.setVisibility(View.VISIBLE);
                    edEmail.setVisibility(View.VISIBLE);
                }
            }
        });
        // Returns to the billing step. The same EditTexts serve both steps, so the entries on
        // screen are copied into strShipping* and the billing values kept on the billing step are
        // put back. Mobile and email are hidden because the billing request does not send them.
        billadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SDK_LeanPlum.TrackLeanPlumEvent("Added_Billing_Address");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                billshipadd.setBackgroundResource(R.drawable.billing_buttonone);
                _addTyp=0;
                addtext.setText("Billing address");
                // In edit mode the form is refilled from billingModal, not from strBilling*, and
                // those model values are then copied into strShipping*. Any shipping edits made on
                // screen before the switch are therefore replaced.
                if (getIntent().hasExtra("addressId")) {

                    emailtext.setVisibility(View.GONE);
                    edMobile.setVisibility(View.GONE);
                    edEmail.setVisibility(View.GONE);
                    edFName.setText(billingModal.getFirst_name());
                    edLName.setText(billingModal.getLast_name());
                    edAPT.setText(billingModal.getAppartment());
                    edAddress.setText(billingModal.getAddress());
                    txspinnerCountry.setText(billingModal.getCountry());
                    edCity.setText(billingModal.getCity());
                    edState.setText(billingModal.getState());
                    edZip.setText(billingModal.getZipcode());
                    edMobile.setText(billingModal.getMobile_no());
                    edEmail.setText(billingModal.getEmail());

                    strShippingFname = edFName.getText().toString().trim();
                    strShippingLname = edLName.getText().toString().trim();
                    strShippingAPT = edAPT.getText().toString().trim();
                    strShippingADD = "" + edAddress.getText().toString().trim();
                    strShippingCountry = txspinnerCountry.getText().toString().trim();
                    strShippingCity = edCity.getText().toString().trim();
                    strShippingState = edState.getText().toString().trim();
                    strShippingZip = edZip.getText().toString().trim();
                    strShippingphone = edMobile.getText().toString().trim();
                    strShippingemail = edEmail.getText().toString().trim();


                }
                else {
                    emailtext.setVisibility(View.GONE);
                    edMobile.setVisibility(View.GONE);
                    edEmail.setVisibility(View.GONE);
                    strShippingFname = edFName.getText().toString().trim();
                    strShippingLname = edLName.getText().toString().trim();
                    strShippingAPT = edAPT.getText().toString().trim();
                    strShippingADD = "" + edAddress.getText().toString().trim();
                    strShippingCountry = txspinnerCountry.getText().toString().trim();
                    strShippingCity = edCity.getText().toString().trim();
                    strShippingState = edState.getText().toString().trim();
                    strShippingZip = edZip.getText().toString().trim();
                    // Mobile and email are read after being hidden; a hidden view keeps its text,
                    // so the shipping phone and email survive the switch.
                    strShippingphone = edMobile.getText().toString().trim();
                    strShippingemail = edEmail.getText().toString().trim();
                    edFName.setText(strBillingFname);
                    edLName.setText(strBillingLname);
                    edAPT.setText(strBillingAPT);
                    edAddress.setText(strBillingADD);
                    txspinnerCountry.setText(strBillingCountry);
                    edCity.setText(strBillingCity);
                    edState.setText(strBillingState);
                    edZip.setText(strBillingZip);
                }

            }
        });
        ivNextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The step flag decides whether this press validates billing and advances, or
                // validates shipping and saves.
                if(_addTyp==0)
                {
                    strBillingFname = edFName.getText().toString().trim();
                    strBillingLname = edLName.getText().toString().trim();
                    strBillingAPT = edAPT.getText().toString().trim();
                    strBillingADD = "" + edAddress.getText().toString().trim();
                    strBillingCountry = txspinnerCountry.getText().toString().trim();
                    strBillingCity = edCity.getText().toString().trim();
                    strBillingState = edState.getText().toString().trim();
                    strBillingZip = edZip.getText().toString().trim();

                    if (strBillingFname.length() == 0) {
                        String msg = "First Name cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingLname.length() == 0) {
                        String msg = "Last Name cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingADD.length() == 0) {
                        Toast.makeText(AddBillingShippingAddress.this, strBillingADD, Toast.LENGTH_SHORT).show();
                        String msg = "Address cannot be empty!";
                               Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingCity.length() == 0) {
                        String msg = "City cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingState.length() == 0) {
                        String msg = "State cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingCountry.length() == 0 || strBillingCountry.equals("Select Country")) {
                        String msg = "Country cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else if (strBillingZip.length() == 0) {
                        String msg = "zipcode cannot be empty!";
                        Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                    } else {
                        // Same transition as the shipping tab, without the tracking event.
                        _addTyp=1;
                        billshipadd.setBackgroundResource(R.drawable.billing_buttontwo);
                        addtext.setText("Shipping address");
                        emailtext.setVisibility(View.VISIBLE);
                        edMobile.setVisibility(View.VISIBLE);
                        edEmail.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // In edit mode the shipping values on screen, filled from billingModal by
                    // setShipData and maybe edited, are validated and saved.
                    if (getIntent().hasExtra("addressId")) {

                        strShippingFname = edFName.getText().toString().trim();
                        strShippingLname = edLName.getText().toString().trim();
                        strShippingAPT = edAPT.getText().toString().trim();
                        strShippingADD = "" + edAddress.getText().toString().trim();
                        strShippingCountry = txspinnerCountry.getText().toString().trim();
                        strShippingCity = edCity.getText().toString().trim();
                        strShippingState = edState.getText().toString().trim();
                        strShippingZip = edZip.getText().toString().trim();
                        strShippingphone = edMobile.getText().toString().trim();
                        strShippingemail = edEmail.getText().toString().trim();


                        // Shipping adds three checks after zip: phone, then email, then email
                        // format through checkEmail.
                        if (strShippingFname.length() == 0) {
                            String msg = "First Name cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingLname.length() == 0) {
                            String msg = "Last Name cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingADD.length() == 0) {
                            Toast.makeText(AddBillingShippingAddress.this, strBillingADD, Toast.LENGTH_SHORT).show();
                            String msg = "Address cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingCity.length() == 0) {
                            String msg = "City cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingState.length() == 0) {
                            String msg = "State cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingCountry.length() == 0 || strShippingCountry.equals("Select Country")) {
                            String msg = "Country cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingZip.length() == 0) {
                            String msg = "zipcode cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingphone.length() == 0) {
                            String msg = "phone number cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingemail.length() == 0) {
                            String msg = "email cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (!checkEmail(strShippingemail)) {
                            String msg = "Invalid email address";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else {
                            // The connection check gates the request; without a connection only
                            // the INTERNETMSG dialog appears and nothing is sent.
                            if (cd.checkConnection()) {
                                Log.v("checkhere11", "checkhere11");
                                // Edit mode saves the shipping address alone, and ends with RESULT_OK
                                // once it is saved.
                                new AddAddressShippingBackTask().execute();
                            } else {
                                Custom_Dialog.dialogCode(2, null, INTERNETMSG, AddBillingShippingAddress.this);
                            }
                        }
                    }
                    else
                    {
                        // New address: the entries on screen become the shipping values, while the
                        // billing values are the ones captured when the billing step was left.
                        strShippingFname = edFName.getText().toString().trim();
                        strShippingLname = edLName.getText().toString().trim();
                        strShippingAPT = edAPT.getText().toString().trim();
                        strShippingADD = "" + edAddress.getText().toString().trim();
                        strShippingCountry = txspinnerCountry.getText().toString().trim();
                        strShippingCity = edCity.getText().toString().trim();
                        strShippingState = edState.getText().toString().trim();
                        strShippingZip = edZip.getText().toString().trim();
                        strShippingphone = edMobile.getText().toString().trim();
                        strShippingemail = edEmail.getText().toString().trim();


                        if (strShippingFname.length() == 0) {
                            String msg = "First Name cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingLname.length() == 0) {
                            String msg = "Last Name cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingADD.length() == 0) {
                            Toast.makeText(AddBillingShippingAddress.this, strBillingADD, Toast.LENGTH_SHORT).show();
                            String msg = "Address cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingCity.length() == 0) {
                            String msg = "City cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingState.length() == 0) {
                            String msg = "State cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingCountry.length() == 0 || strShippingCountry.equals("Select Country")) {
                            String msg = "Country cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingZip.length() == 0) {
                            String msg = "zipcode cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingphone.length() == 0) {
                            String msg = "phone number cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (strShippingemail.length() == 0) {
                            String msg = "email cannot be empty!";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else if (!checkEmail(strShippingemail)) {
                            String msg = "Invalid email address";
                            Custom_Dialog.dialogCode(2, null, msg, AddBillingShippingAddress.this);
                        } else {
                            if (cd.checkConnection()) {
                                // Billing is saved first, and its onPostExecute starts the
                                // shipping save. The two requests therefore run one after the
                                // other, and the shipping request goes out only after billing
                                // succeeds.
                                new AddAddressBackTask().execute("");
                            } else {
                                Custom_Dialog.dialogCode(2, null, INTERNETMSG, AddBillingShippingAddress.this);
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds a new Dialog on each call with a ListView over Globals.mcountry; picking a row writes
     * that country into txspinnerCountry and closes the dialog.
     */
    public void ShowListDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.itemdetails_listview);
        dialog.setTitle("Select Country");
        dialog.show();
        // Touching outside cancels the dialog, which runs the cancel listener below and re-enables
        // the picker row.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                spinnerCountry_Linear.setClickable(true);
                spinnerCountry_Linear.setEnabled(true);
            }
        });
        countryListView = (ListView) dialog.findViewById(R.id.lvDialog);
        countryAdapter = new Adapter(this, Globals.mcountry);
        countryListView.setAdapter(countryAdapter);
        countryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // position indexes Globals.mcountry directly, the same list the adapter was built
                // on.
                String Country = Globals.mcountry.get(position);
                txspinnerCountry.setText(Country);
                // dismiss does not run the OnCancelListener, so the row has to be re-enabled here
                // too, or the picker could not be opened again.
                spinnerCountry_Linear.setClickable(true);
                spinnerCountry_Linear.setEnabled(true);
                dialog.dismiss();
            }
        });

    }

    /**
     * Uses matches, not find, so the whole value must fit Globals.EMAIL_ADDRESS_PATTERN; callers
     * pass the trimmed entry.
     */
    private boolean checkEmail(String email) {
        return Globals.EMAIL_ADDRESS_PATTERN.matcher(email).matches();
    }


    /**
     * Fills every field, mobile and email included, from billingModal and switches the screen to
     * the shipping step; it dereferences billingModal, so it runs only after that field is set
     * from the intent.
     */
    public void setShipData()
    {
        edFName.setText(billingModal.getFirst_name());
        edLName.setText(billingModal.getLast_name());
        edAPT.setText(billingModal.getAppartment());
        edAddress.setText(billingModal.getAddress());
        txspinnerCountry.setText(billingModal.getCountry());
        edCity.setText(billingModal.getCity());
        edState.setText(billingModal.getState());
        edZip.setText(billingModal.getZipcode());
        edMobile.setText(billingModal.getMobile_no());
        edEmail.setText(billingModal.getEmail());

        billshipadd.setBackgroundResource(R.drawable.billing_buttontwo);
        _addTyp=1;
        addtext.setText("Shipping address");
        emailtext.setVisibility(View.VISIBLE);
        edMobile.setVisibility(View.VISIBLE);
        edEmail.setVisibility(View.VISIBLE);

    }

    /**
     * Reverse geocodes strLatitude and strLongitude with the device locale and asks for at most
     * one result. Any exception, such as NumberFormatException from unparsable text or IOException
     * from Geocoder, is swallowed and the fields stay as they were.
     */
    public void getaddressFromLatLong() {

        Geocoder geoCoder = new Geocoder(getBaseContext(), Locale.getDefault());
        try {
            List<Address> addresses = geoCoder.getFromLocation(Double.parseDouble(strLatitude), Double.parseDouble(strLongitude), 1);
            // An empty result list leaves every field untouched.
            if (addresses.size() > 0) {

                // City comes from getSubAdminArea and state from getSubLocality; either can be
                // null, and setText(null) shows an empty field.
                edCity.setText(addresses.get(0).getSubAdminArea());
                edState.setText(addresses.get(0).getSubLocality());
                edZip.setText(addresses.get(0).getPostalCode());
                txspinnerCountry.setText(addresses.get(0).getCountryName());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Turns the tracker's coordinates into strings, for example 12.5 becomes "12.5", then geocodes
     * them; getLocation must already have been created in init.
     */
    public void GetLocation() {
        strLatitude = String.valueOf(getLocation.getLatitude());
        strLongitude = String.valueOf(getLocation.getLongitude());
        Log.i("Latitude", "" + strLatitude);
        Log.i("Longitude", "" + strLongitude);
        getaddressFromLatLong();
    }
    //************************ADD ADDRESS BACKTASK***************************//

    private class AddAddressBackTask extends AsyncTask<String, Void, String> {
        /**
         * AddAddressBackTask saves the billing address. errorMessage carries the outcome to
         * onPostExecute as "true", "false" or "network", and message carries the server's text.
         */
        ProgressDialog progressDialog;
        String errorMessage, message;


        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled by touch or back, so the form stays blocked
            // until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(AddBillingShippingAddress.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Sends type "B" with the billing values; phone and email go as empty strings because
            // the billing step does not collect them. The user id comes from preferences and the
            // item id from the "itemid" extra.
            JSONObject json = webservice.BillingFunction(pref.getString(Globals.USER_ID, ""), getIntent().getStringExtra("itemid"), "B", strBillingFname, strBillingLname, "", strBillingADD, strBillingCity, strBillingState, strBillingCountry, strBillingZip, "",strBillingAPT);
            try {
                // A null response maps to "network". A missing success key makes getString throw,
                // which the catch turns into "false" with no message set. Only a success value
                // equal to Globals.STATUS counts as saved.
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);
                    if (res.equals(Globals.STATUS)) {
                        // optString yields an empty string when address_id is absent, so
                        // strBillingAddId is never null after a success.
                        strBillingAddId = json.optString("address_id");
                        errorMessage = "true";
                    } else {
                        errorMessage = "false";
                        message=json.optString("message");
                    }
                } else {
                    if (json != null) {
                        message=json.optString("message");
                    }
                    errorMessage = "network";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "false";
            }
            return errorMessage;
        }

        /**
         * Runs on the UI thread once the request ends; the progress dialog is dismissed first on
         * every outcome.
         */
        protected void onPostExecute(final String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (result.equals("true")) {

                try {
                    SDK_LeanPlum.TrackLeanPlumEvent("Added_Billing_Address");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Chains the shipping save, which reads the strShipping* values captured before
                // this task started.
                new AddAddressShippingBackTask().execute();

            } else if (result.equals("network")) {
                // The "network" case replaces any server message with a fixed slow-connection
                // text.
                message ="Your internet connection is too slow";
                Custom_Dialog.dialogCode(2, null, message, AddBillingShippingAddress.this);
            } else {
                Custom_Dialog.dialogCode(2, null, message, AddBillingShippingAddress.this);
            }
        }
    }

    //************************ADD SHIPPING ADDRESS BACKTASK***************************//

    private class AddAddressShippingBackTask extends AsyncTask<String, Void, String> {
        /**
         * AddAddressShippingBackTask saves the shipping address, with the same outcome codes as
         * AddAddressBackTask. On success it ends the Activity, so it is the last step of both the
         * new flow and the edit flow.
         */
        ProgressDialog progressDialog;
        String errorMessage, message;


        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(AddBillingShippingAddress.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Type "S", sending the phone and email that only the shipping step collects.
            JSONObject json = webservice.BillingFunction(pref.getString(Globals.USER_ID, ""), getIntent().getStringExtra("itemid"), "S", strShippingFname, strShippingLname, strShippingphone, strShippingADD, strShippingCity, strShippingState, strShippingCountry, strShippingZip, strShippingemail,strShippingAPT);
            try {
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);
                    if (res.equals(Globals.STATUS)) {
                        // address_id becomes shippingAddId; optString leaves it empty when the key
                        // is absent.
                        shippingAddId = json.optString("address_id");
                        errorMessage = "true";
                    } else {
                        errorMessage = "false";
                        message=json.optString("message");
                    }
                } else {
                    if (json != null) {
                        message=json.optString("message");
                    }
                    errorMessage = "network";
                }

            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "false";
            }
            return errorMessage;
        }

        protected void onPostExecute(final String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            if (result.equals("true")) {
                try {
                    SDK_LeanPlum.TrackLeanPlumEvent("Added_Shipping_Address");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The extra keys match the field names. Both address ids come from the two server
                // responses, and the billing values are those kept on the billing step (edit mode
                // sends no billing, so its billing id is empty).
                Intent bckint = new Intent();
                bckint.putExtra("strBillingFname",strBillingFname);
                bckint.putExtra("strBillingLname",strBillingLname);
                bckint.putExtra("strBillingADD",strBillingADD);
                bckint.putExtra("strBillingCity",strBillingCity);
                bckint.putExtra("strBillingState",strBillingState);
                bckint.putExtra("strBillingCountry",strBillingCountry);
                bckint.putExtra("strBillingZip",strBillingZip);
                bckint.putExtra("strBillingAPT",strBillingAPT);
                bckint.putExtra("strShippingFname",strShippingFname);
                bckint.putExtra("strShippingLname",strShippingLname);
                bckint.putExtra("strShippingphone",strShippingphone);
                bckint.putExtra("strShippingADD",strShippingADD);
                bckint.putExtra("strShippingCity",strShippingCity);
                bckint.putExtra("strShippingState",strShippingState);
                bckint.putExtra("strShippingCountry",strShippingCountry);
                bckint.putExtra("strShippingZip",strShippingZip);
                bckint.putExtra("strShippingemail",strShippingemail);
                bckint.putExtra("strShippingAPT",strShippingAPT);
                bckint.putExtra("shippingAddId",shippingAddId);
                bckint.putExtra("strBillingAddId",strBillingAddId);
                // setResult comes before finish so the caller receives RESULT_OK together with
                // these extras.
                setResult(RESULT_OK,bckint);
                finish();
            } else if (result.equals("network")) {
                message ="Your internet connection is too slow";
                Custom_Dialog.dialogCode(2, null, message, AddBillingShippingAddress.this);
            } else {
                // On "false" the server's message is shown and the form stays on the shipping step
                // with its entries, so next can be pressed again.
                Custom_Dialog.dialogCode(2, null, message, AddBillingShippingAddress.this);
            }
        }
    }

    //**********************CUSTOM ADDRESS ADAPTER CLASS STARTS*******************************//
    public class CustomAddressListAdapter extends BaseAdapter {
        /**
         * Row labels. The last entry is the "add new" row, so a list of n rows holds n-1
         * addresses.
         */
        ArrayList<String> ShipAddress = new ArrayList<String>();
        /**
         * Selection flag per row, parallel to ShipAddress; getView calls
         * mButtonClick.get(position), so this list must be at least as long as ShipAddress.
         */
        ArrayList<Boolean> mButtonClick = new ArrayList<Boolean>();
        DisplayImageOptions options;
        Context con;
        Intent intent;
        String userid;
        SharedPreferences pref;

        /**
         * Stores the caller's list references, so flags changed by clicks are visible to whoever
         * passed them in.
         */
        public CustomAddressListAdapter(Context context, ArrayList<String> ShipAddress, ArrayList<Boolean> mButtonClick) {
            this.con = context;
            this.ShipAddress = ShipAddress;
            this.mButtonClick = mButtonClick;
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
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup arg2) {

            Holder holder = null;


            // Holder pattern: a new row inflates creditcard_info_item and keeps its views in the
            // tag, and a recycled row reuses them without another lookup.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) con
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new Holder();
                v = inflater.inflate(R.layout.creditcard_info_item, null);


                holder.tvAddress = (TextView) v
                        .findViewById(R.id.tvAddress);

                holder.top_relative = (RelativeLayout) v.findViewById(R.id.top_relative);
                holder.ivSelect = (ImageView) v.findViewById(R.id.ivSelect);
                holder.newAccImg = (ImageView) v.findViewById(R.id.newAccImg);
                v.setTag(holder);

            } else {
                holder = (Holder) v.getTag();
            }

            // Positions are re-tagged on every bind because recycled views move between rows; the
            // click handlers read these tags.
            holder.tvAddress.setTag(position);
            holder.ivSelect.setTag(position);
            holder.top_relative.setTag(position);

            // Icon choice: a flagged row shows the selected icon, otherwise the last row shows the
            // add icon and the others the default. For example, with 3 rows flagged false, true,
            // false, row 1 is selected and row 2 shows the add icon.
            boolean status = mButtonClick.get(position);

            if (status) {
                holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.add_creditcard_address_selected_icon));
            } else {
                if (position == ShipAddress.size() - 1) {
                    holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.check_out_add_new_address_add_icon));
                } else {
                    holder.ivSelect.setImageDrawable(con.getResources().getDrawable(R.drawable.add_creditcard_address_default_icon));
                }
            }

            // the last row is the "add new" entry
            if (position == ShipAddress.size() - 1) {
                holder.newAccImg.setVisibility(View.VISIBLE);
                holder.tvAddress.setVisibility(View.GONE);
            } else {
                holder.newAccImg.setVisibility(View.GONE);
                holder.tvAddress.setVisibility(View.VISIBLE);
                holder.tvAddress.setText("" + ShipAddress.get(position));
            }

            final Holder finalHolder = holder;
            holder.top_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int pos = (Integer) finalHolder.top_relative.getTag();
                    if (pos == ShipAddress.size() - 1) {
                    }
                }
            });
            // Tapping a row other than the last sets its flag true and clears every other flag
            // except the last row's, then refreshes through
            // SelectBillingAddressFragment.UpdateAdapter. Tapping the last row changes nothing
            // here.
            holder.ivSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    int pos = (Integer) finalHolder.ivSelect.getTag();
                    Log.i("ValueSet/Clicked on", "" + pos);
                    if (pos != ShipAddress.size() - 1) {
                        for (int j = 0; j < ShipAddress.size(); j++) {
                            Log.e("Pos", " " + pos);
                            // Compares with position, the row this view was last bound to; it
                            // equals pos because the tag and this listener are set in the same
                            // bind.
                            if (j == position) {
                                Log.e("ValueSet", "true " + pos);
                                mButtonClick.set(j, true);
                            } else {
                                if(j!=ShipAddress.size()-1) {
                                    Log.e("ValueSet", "false " + pos);
                                    mButtonClick.set(j, false);
                                }
                            }


                        }

                        SelectBillingAddressFragment.UpdateAdapter();
                    }
                }
            });


            return v;
        }

        /**
         * Caches one row's views so recycled rows skip findViewById.
         */
        class Holder {
            TextView tvAddress;
            RelativeLayout top_relative;
            ImageView ivSelect, newAccImg;
        }
    }
    //**********************CUSTOM ADDRESS ADAPTER CLASS ENDS*******************************//
}
