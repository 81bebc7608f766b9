/*
 * Verifies a phone number by SMS through Sinch and then marks the user's account as verified on
 * the server. onCreate configures Sinch and calls InitializeView, which stores the number from the
 * "strMobileNo" extra, starts an SMS verification and runs a thread that fills the progress bar
 * over about 7.5 seconds. MyVerificationListener drives the rest: success calls check, which after
 * a second runs VerifyUsersCall to post the verification and finish; failure resets the progress
 * counter and runs CountryListing, which loads country codes and opens a dialog for entering a new
 * number. In that dialog the country field opens a list built by OpenSpinnerDialog, and
 * lvClickEvent copies the chosen code back into the field.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.adapter.Adapter;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;
import com.sinch.verification.Config;
import com.sinch.verification.SinchVerification;
import com.sinch.verification.Verification;
import com.sinch.verification.VerificationListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class VerifyUserRegister extends Activity implements OnClickListener {

    /**
     * Every Sinch config in this activity is built from this key: in onCreate, in
     * createVerification and in the edit-number dialog.
     */
    public final static String SINCH_KEY = "YOUR_SINCH_APPLICATION_KEY";
    private static final String TAG = VerifyUserRegister.class.getSimpleName();
    public ListView lvt;
    LinearLayout _changeNum;
    Button _done;
    private Animation RightSwipe;
    private Adapter countryAdapter;
    private ConnectionDetector cd;
    private android.app.Dialog dialogSpinner;
    private SharedPreferences.Editor editor;
    private Verification mVerification;
    private SharedPreferences pref;
    private ProgressDialog progressDialog;
    private WebServices webservices;
    /**
     * Read from preferences in onResume and put into the VerifyUsersCall URL; while it is empty
     * the request carries an empty user_id.
     */
    private String strUserId = "";
    /**
     * Set to "+1" when the edit dialog opens and replaced by the code picked from the country
     * list.
     */
    private String _newcntrycode = "";
    private String strCurrentCountryCode = "";
    /**
     * Parallel lists: the name at index i belongs to the code at index i; the two lists ending in
     * "one" hold only entries whose key is "1", so OpenSpinnerDialog can place them at the top.
     */
    private ArrayList<String> mcountrynamecodes = new ArrayList<String>();
    private ArrayList<String> mcountrycodes = new ArrayList<String>();
    private ArrayList<String> mcountrynamecodesone = new ArrayList<String>();
    private ArrayList<String> mcountrycodesone = new ArrayList<String>();
    ProgressBar progressBar;
    FrameLayout verifiedlayout;
    LinearLayout verifinglayout;
    LinearLayout mainlay;
    RelativeLayout rlCountrycodes;

    String msge = "";

    String phoneNumber = "";

    Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sinchphoneverify);

        SinchVerification
                .config()
                .applicationKey(SINCH_KEY)
                .context(getApplicationContext())
                .build();

        new MyVerificationListener();
        // Created on the main thread, so runnables posted from the progress threads run on the UI
        // thread; it must exist before InitializeView starts the first progress thread.
        handler = new Handler();
        InitializeView();

    }

    public void InitializeView() {
        webservices = new WebServices();
        cd = new ConnectionDetector(this);
        pref = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
        editor = pref.edit();

        progressBar = (ProgressBar) findViewById(R.id.progressIndicator);
        verifiedlayout = (FrameLayout) findViewById(R.id.verifiedlayout);
        verifinglayout = (LinearLayout) findViewById(R.id.verifinglayout);
        mainlay = (LinearLayout) findViewById(R.id.mainlay);

        try {
            SDK_LeanPlum.TrackLeanPlumEvent("Views_Regi_Enter_SMS_Pin");
        } catch (Exception e) {
        }
        // The number is kept in the field for createVerification and saved under
        // Globals.REG_PHONE; without the extra both hold null.
        phoneNumber = getIntent().getStringExtra("strMobileNo");
        editor.putString(Globals.REG_PHONE, getIntent().getStringExtra("strMobileNo"));
        editor.apply();
        initiateVerification();

        // Runs 25 steps of 300 ms and posts progressBarValue * 4 at each step, so the bar reaches
        // 100 after about 7.5 s (step 10 shows 40); if the counter is already 25 the loop exits at
        // once.
        new Thread(new Runnable() {
            public void run() {
                while (progressBarValue < 25) {
                    progressBarValue += 1;
                    handler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressBarValue * 4);
                        }
                    });
                    try {

                        Thread.sleep(300);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read under the key "UserID", with an empty string when it is absent.
        strUserId = pref.getString("UserID", "");
    }

    // Handle click events
    @Override
    public void onClick(View v) {

        v.getId();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With the "typeacc" extra no result is set; otherwise the caller gets RESULT_CANCELED.
        if (getIntent().hasExtra("typeacc")) {
            finish();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }


    }

    // Initiates phone number verification, SMS by default
    void initiateVerification() {
        initiateVerification(false);
    }

    /**
     * Starts an SMS verification for the current phone number.
     *
     * @param skipPermissionCheck passed on to createVerification.
     */
    void initiateVerification(boolean skipPermissionCheck) {


        // The only check is that an intent exists, and the method is fixed to "sms", so the SMS
        // branch of createVerification is always the one taken from here.
        Intent intent = getIntent();

        if (intent != null) {

            Log.v("sms", "sms");
            String method = "sms";
            createVerification(phoneNumber, method, skipPermissionCheck);
        }


    }


    /**
     * Creates and starts an SMS verification, or a flash call verification for any other method.
     *
     * @param skipPermissionCheck not used.
     */
    void createVerification(String phoneNumber, String method, boolean skipPermissionCheck) {
        // Each call builds its own config and a fresh listener, so the callbacks of the newest
        // verification reach this activity's views.
        final Config config = SinchVerification.config().applicationKey(SINCH_KEY)
                .context(VerifyUserRegister.this.getApplicationContext()).build();

        VerificationListener listener = new MyVerificationListener();
        // Any method other than "sms" (case ignored) gives a flash call verification.
        if (method.equalsIgnoreCase("sms")) {
            mVerification = SinchVerification.createSmsVerification(config, phoneNumber, listener);
            mVerification.initiate();
        } else {

            mVerification = SinchVerification.createFlashCallVerification(config, phoneNumber, listener);
            mVerification.initiate();
        }
    }

    // ---------------------------------------------------------------------------
    // User interface management
    // ---------------------------------------------------------------------------
    void hideProgressBarAndShowMessage(int message) {

        // The integer is appended to the toast text as is, then hideProgressBar runs.
        Toast.makeText(this, "hideProgressBarAndShowMessage" + message, Toast.LENGTH_LONG).show();
        hideProgressBar();

    }

    void hideProgressBar() {

    }

    void showProgress() {

    }

    void showCompleted() {

    }

    public void check() {
        // Waits one second on a background thread, then executes VerifyUsersCall from that thread;
        // an exception in either step is swallowed, and the server is then never updated.
        Thread th = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(1000);
                    new VerifyUsersCall().execute();

                } catch (Exception e) {

                }

            }
        };
        th.start();
    }


    public void editUserPhone() {

        // Full-screen dialog that cannot be cancelled by back; only the close icon or a valid
        // entry dismisses it.
        final Dialog dialog = new Dialog(VerifyUserRegister.this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.edit_phonedialog);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();


        final EditText evCountryCode = (EditText) dialog.findViewById(R.id.evAddress);
        final EditText ecphone = (EditText) dialog.findViewById(R.id.evCity);
        TextView ivComplete = (TextView) dialog.findViewById(R.id.ivComplete);
        ImageView ivClose = (ImageView) dialog.findViewById(R.id.ivClose);

        // The code field starts at "+1", and the field copy kept in _newcntrycode matches it until
        // a list row is picked.
        evCountryCode.setText("+1");
        _newcntrycode = evCountryCode.getText().toString();
        ivClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        evCountryCode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                OpenSpinnerDialog(VerifyUserRegister.this, evCountryCode);
            }
        });

        ivComplete.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String msg = "";
                // Empty input and input shorter than 10 characters both show an error and keep the
                // dialog open; any length of 10 or more is accepted, e.g. 9 digits are rejected
                // and 11 pass.
                if (ecphone.getText().toString().length() == 0) {
                    msg = "You must enter: Mobile";
                    Custom_Dialog.dialogCode(2, null, msg, VerifyUserRegister.this);
                    ecphone.requestFocus();
                } else if (ecphone.getText().toString().length() < 10) {
                    msg = "Mobile number must be 10 digit";
                    Custom_Dialog.dialogCode(2, null, msg, VerifyUserRegister.this);
                    ecphone.requestFocus();
                } else {
                    dialog.dismiss();

                    // The full number is the trimmed code followed by the trimmed digits, e.g.
                    // "+1" and "2025550123" give "+12025550123"; it replaces the field, so later
                    // verifications use the new number.
                    phoneNumber = evCountryCode.getText().toString().trim() + ecphone.getText().toString().trim();
                    Log.v("phoneNumber", "phoneNumber" + phoneNumber);

                    final Config config = SinchVerification.config().applicationKey(SINCH_KEY)
                            .context(VerifyUserRegister.this.getApplicationContext()).build();

                    VerificationListener listener = new MyVerificationListener();
                    mVerification = SinchVerification.createSmsVerification(config, phoneNumber,
                            listener);
                    mVerification.initiate();

                    // Restarts the progress loop; onVerificationFailed has reset progressBarValue
                    // to 0, so the bar runs the full 25 steps again.
                    new Thread(new Runnable() {
                        public void run() {
                            while (progressBarValue < 25) {
                                progressBarValue += 1;
                                handler.post(new Runnable() {
                                    public void run() {
                                        progressBar.setProgress(progressBarValue * 4);
                                    }
                                });
                                try {

                                    Thread.sleep(300);

                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                }
            }
        });


    }

    /**
     * Posts to CountryCodesURL in the background, returns the body as a string, then parses it
     * into the country lists and opens the edit-number dialog.
     */
    private class CountryListing extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // Showing progress dialog

            try {
                // Failures while showing the dialog are swallowed so the request still runs.
                progressDialog = new ProgressDialog(VerifyUserRegister.this);
                progressDialog.setMessage("Please wait...");
                progressDialog.show();
            } catch (Exception e) {
            }
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... urls) {

            String result = "";

            try {

                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(
                        WebServices.CountryCodesURL);


                httpPost.setHeader("Accept", "application/json");
                httpPost.setHeader("Content-type", "application/json");


                HttpResponse httpResponse = httpclient.execute(httpPost);
                InputStream inputStream = null;

                // receive response as inputStream
                inputStream = httpResponse.getEntity().getContent();

                // convert inputstream to string
                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Error";

                int statusCode = httpResponse.getStatusLine().getStatusCode();
                if (statusCode == 200) {
                } else {
                }

            } catch (Exception e) {
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Clearing first means each failed verification reloads the lists instead of appending
            // the same countries again.
            strCurrentCountryCode = "";

            mcountrycodes.clear();
            mcountrynamecodes.clear();
            mcountrycodesone.clear();
            mcountrynamecodesone.clear();
            Log.e("result", "result " + result);
            try {
                // Dismiss the progress dialog
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                JSONObject countries = new JSONObject(result);

                Map<String, String> map = new HashMap<String, String>();
                // Each key is a dialling code and its value the display name; key "1" goes to the
                // separate lists so it can be pinned to the top.
                Iterator<String> iter = countries.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = countries.getString(key);
                    map.put(key, value);
                    Log.e("key", "key " + key);

                    if (!key.equalsIgnoreCase("1")) {
                        mcountrycodes.add(key);
                        mcountrynamecodes.add(value);
                    } else {
                        mcountrycodesone.add(key);
                        mcountrynamecodesone.add(value);
                    }
                }
                Log.e("", "mcountrynamecodes " + mcountrynamecodes.size());
                // Opened only after the lists are filled, so the country list shown from this
                // dialog has data.
                editUserPhone();
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }

    /**
     * Shows the country list in a full-screen dialog that closes on an outside touch, after
     * sorting names case-insensitively and moving the codes with them.
     */
    public void OpenSpinnerDialog(Context ctx, final TextView tvCountryCode) {

        dialogSpinner = new android.app.Dialog(ctx);
        dialogSpinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogSpinner.setCancelable(false);
        dialogSpinner.setContentView(R.layout.itemdetails_listview);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogSpinner.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialogSpinner.getWindow().setAttributes(lp);
        dialogSpinner.show();
        dialogSpinner.setCanceledOnTouchOutside(true);
        lvt = (ListView) dialogSpinner.findViewById(R.id.lvDialog);
        // The codes follow their names into the sorted order, so a row's position finds its own code
        ArrayList<String> unsortedNames = new ArrayList<String>(mcountrynamecodes);
        ArrayList<String> unsortedCodes = new ArrayList<String>(mcountrycodes);
        Collections.sort(mcountrynamecodes, String.CASE_INSENSITIVE_ORDER);
        for (int i = 0; i < mcountrynamecodes.size(); i++) {
            // Each sorted name looks up its old index to fetch its code, e.g. names ["b","A"] with
            // codes ["2","3"] become ["A","b"] with ["3","2"]; indexOf finds the first match, so
            // duplicate names both take the first code.
            mcountrycodes.set(i, unsortedCodes.get(unsortedNames.indexOf(mcountrynamecodes.get(i))));
        }
        // Inserting at index i keeps the "1" entries at the top in their own order, and adding to
        // both lists at the same index keeps names and codes aligned.
        for (int i = 0; i < mcountrynamecodesone.size(); i++) {
            mcountrynamecodes.add(i, mcountrynamecodesone.get(i));
            mcountrycodes.add(i, mcountrycodesone.get(i));
        }
        Log.e("", "mcountrynamecodes " + mcountrynamecodes.size());
        countryAdapter = new Adapter(this, mcountrynamecodes);
        lvt.setAdapter(countryAdapter);

        lvClickEvent(tvCountryCode);
    }

    private void lvClickEvent(final TextView tvCountryCode) {
        lvt.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // Row positions match list indices because the adapter was built from
                // mcountrynamecodes in this order.
                strCurrentCountryCode = mcountrycodes.get(position);
                Log.d("code", "code" + mcountrynamecodes.get(position));
                String _cntrycode = mcountrynamecodes.get(position);
                // The code is the text between the first "(" and the next ")", e.g. "Canada (+1)"
                // gives "+1"; a name with no "(" throws ArrayIndexOutOfBoundsException here.
                _cntrycode = _cntrycode.split("\\(")[1];
                Log.d("code", "code" + _cntrycode);
                _newcntrycode = _cntrycode.split("\\)")[0];
                Log.d("code", "code" + _newcntrycode);


                // ivComplete reads this field, so the chosen code becomes the prefix of the new
                // number.
                tvCountryCode.setText(_newcntrycode);


                dialogSpinner.dismiss();

            }
        });

    }

    // Handles callbacks from sinch verification
    class MyVerificationListener implements VerificationListener {
        @Override
        public void onInitiated() {
            // onInitiated and onInitiationFailed only log; neither changes the screen or starts a
            // retry.
            Log.d(TAG, "Initialized!");
        }

        @Override
        public void onInitiationFailed(Exception exception) {
            Log.e(TAG, "Verification initialization failed: " + exception.getMessage());
        }

        @Override
        public void onVerified() {
            Log.d(TAG, "Verified!");

            try {
                SDK_LeanPlum.TrackLeanPlumEvent("Successfully_Verified_Phone_Verification");

            } catch (Exception e) {
            }

            // Starts the server update, then swaps the verifying layout for the verified one.
            check();
            mainlay.setBackground(null);
            verifinglayout.setVisibility(View.GONE);
            verifiedlayout.setVisibility(View.VISIBLE);

        }

        @Override
        public void onVerificationFailed(Exception exception) {
            Log.e(TAG, "Verification failed: " + exception.getMessage());

            // Reset so the progress thread started from the edit dialog runs from zero again.
            progressBarValue = 0;
            new CountryListing().execute();
        }
    }

    /**
     * Joins the lines with no separators between them; a read error is logged and whatever was
     * read so far is returned.
     */
    public String convertInputStreamToString(InputStream inputStream) throws IOException {
        String result = "";
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null)
                result += line;

            inputStream.close();
        } catch (Exception e) {
            Log.e("Error", "convertInputStreamToString " + e.toString());
        }
        return result;
    }


    /**
     * Shared by the progress threads and their posted runnables; each runnable reads the value
     * when it runs, not the value at the moment it was posted.
     */
    int progressBarValue = 0;

    // Marks the user account as verified on the server
    public class VerifyUsersCall extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Stays empty when the request or the parse fails, which onPostExecute treats as a failed
         * verification.
         */
        String code = "";


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Boolean doInBackground(Void... unused) {

            try {

                String url = WebServices.newBaseUrl + "user_verify_account.php?user_id=" + strUserId + "&verifyed=Y";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost;

                httppost = new HttpPost(url);

                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);

                HttpEntity resEntity = response.getEntity();

                if (resEntity != null) {

                    InputStream instream = resEntity.getContent();

                    // Get the result from server as string
                    String result = Refrence.convertStreamToString(instream);
                    Log.d("result", "result" + result);
                    JSONObject jobj = new JSONObject(result);

                    code = (jobj.getJSONObject("response")).getString("code");

                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            // The outcome is carried in the code field, so the Boolean result is always null and
            // onPostExecute ignores it.
            return null;
        }


        @Override
        protected void onPostExecute(Boolean unused) {
            super.onPostExecute(unused);

            // Only the server's code 200 marks the account verified; anything else reports the failure
            boolean verified = code.equals("200");
            Toast.makeText(VerifyUserRegister.this, verified ? "Successfully verified" : "Verification failed, please try again", Toast.LENGTH_LONG).show();
            // With the "typeacc" extra the activity finishes without a result; otherwise the
            // caller gets RESULT_OK only for code "200".
            if (getIntent().hasExtra("typeacc")) {
                finish();
            } else {
                Intent intent = new Intent();
                setResult(verified ? RESULT_OK : RESULT_CANCELED, intent);
                finish();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }
    }

}
