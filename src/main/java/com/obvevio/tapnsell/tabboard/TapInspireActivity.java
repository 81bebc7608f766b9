/*
 * Shows a paged list of items fetched from a web service for the user's GPS position, either as
 * the "tap" feed sortable by price, distance or popularity or as the watch list, and lets the user
 * share a liked item on Facebook, Google+ or Twitter. onCreate sets up the Facebook
 * UiLifecycleHelper and a Google API client, then InitializeView reads the "type" extra, gets the
 * location and starts GetNewListing. GetNewListing fills the static mList shared with
 * TapInspiredAdapter, and scrolling to the end requests the next page at an offset 50 higher. A
 * like goes through FavBackTask, which updates the row, then getBitmapFromUrl saves the item image
 * to external storage and opens OpenShareDialog. The item's name, image and short URL are kept in
 * fields so that the share paths and the Facebook session callbacks, which fire later, can read
 * them.
 */
package com.obvevio.tapnsell.tabboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.adapter.TapInspiredAdapter;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.tapboardsell.Twitt_Sharing;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.GPSTracker;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.WebServices;
import com.facebook.HttpMethod;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the "Tap Inspired" or "Watch List" items and lets the user share a
 * liked item on Facebook, Google+ or Twitter.
 */
public class TapInspireActivity extends Activity implements
        View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Static so notifYAdapter and FavBackTask can reach it. GetNewListing replaces it with a new
     * adapter on each successful page, and it stays null until the first success, so notifYAdapter
     * must not run before then.
     */
    private static TapInspiredAdapter adapter = null;
    private TextView tvHeader;
    private ImageView ivPriceBtn, ivDistanceBtn, ivPopularBtn, ivBackBtn;
    private ListView listView;
    /**
     * Static list behind the adapter, edited by RemoveListItem, FavBackTask and GetNewListing.
     * Because it is static it outlives this activity instance, and an earlier screen's rows are
     * still in it when a new instance starts.
     */
    private static ArrayList<ItemGetterStters> mList = new ArrayList<ItemGetterStters>();
    private Animation RightSwipe;
    private WebServices webservice;
    private ConnectionDetector cd;
    private ImageView ivMenu;
    private LinearLayout llShort;
    private SharedPreferences prefs;
    private TextView txHeader;
    /**
     * Row index in mList of the item being liked. It is set by executeFavTask, getSetterValue or a
     * request-15 result, and FavBackTask.onPostExecute updates the row at this index.
     */
    private int PosForFav;
    private GPSTracker gpsTracker;
    private final String TAG = "TapInspireActivity";
    private final String SIGNIN_ERRORMSG = "Unable to sign the user in. Please try again later..";
    /**
     * strListingType holds the "type" extra, where "tap" picks the tap feed and any other value
     * the watch list. strLatitude and strLongitude are the GPS position as text. strType is the
     * sort code sent to the tap service. strIsLast is the "is_last" value of the latest page, and
     * only "N" lets scrolling request another page.
     */
    private String strListingType = "", strLatitude = "", strLongitude = "",
            strType = "", strIsLast = "";
    /**
     * Scratch values for the row being parsed in GetNewListing.doInBackground; each is overwritten
     * by the next row.
     */
    private String strName = "";
    private String strItemId = "";
    private String strPrice = "";
    private String strDistance = "";
    private String strImage = "";
    private String strReserved = "";
    private String strHasLike = "";
    private String strNoOfLikes = "";
    /**
     * Item being shared. These are set before a share starts and read later by publishStory,
     * getInteractivePostIntent and the share dialog handlers, so each share path sets all three
     * first.
     */
    private String strItemName = "";
    private String strItemImage = "";
    private String strItemShortUrl = "";
    private String strUserId;
    /**
     * Reserve flag sent by LockItemBackTask; a successful request-14 result sets it to "Y".
     */
    private String strReserve = "";
    private String strAddressReg = "";
    private String strShopBack = "";
    /**
     * Row offset of the next page request. It is 0 for a first load or a new sort and goes up by
     * 50 for each page requested by scrolling. GetNewListing.onPostExecute clears mList only when
     * it is 0.
     */
    private int intStartNewListing = 0;
    private ImageLoader iLoader_item = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Row count of the list view at the last idle scroll check; each sort button resets it to 0.
     */
    private int Count = 0;
    /**
     * Request codes for onActivityResult. REQUEST_CODE_SIGN_IN and
     * REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES both go to handleResult, and
     * REQUEST_CODE_INTERACTIVE_POST marks a finished Google+ share. The codes 14, 15 and 20
     * handled there are literals.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQUEST_CODE_INTERACTIVE_POST = 2;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
    private static final String LABEL_VIEW_ITEM = "VIEW_ITEM";
    private static final int RC_SIGN_IN = 0;
    /**
     * Facebook publish permission. publishStory checks for it with isSubsetOf and requests it when
     * the session lacks it.
     */
    private static final List<String> PERMISSIONS = Arrays.asList(new String[]{"publish_actions"});
    boolean StatusofGooglePlus=false;
    private boolean mSignInClicked;
    private boolean mIntentInProgress;
    /**
     * Google API client with the Plus scope. onCreate only builds it; handleResult connects it
     * after a successful sign-in or Play services result.
     */
    private GoogleApiClient mPlusClient;
    private ConnectionResult mConnectionResult;

    private String strFromWhere = "";
    /**
     * Play services availability code from onCreate. It is separate from the resultCode parameter
     * of onActivityResult, which hides it inside that method.
     */
    int resultCode;

    /* Whether failed Google+ connections should be resolved for sharing */
    private boolean mSharing;

    /**
     * Bundle key from which onCreate restores mSharing.
     */
    private static final String STATE_SHARING = "state_sharing";

    /**
     * Static context used for the progress dialogs of FavBackTask and getBitmapFromUrl, for the
     * share dialog and for the Facebook session code, which casts it to TapInspireActivity. It
     * must refer to a live TapInspireActivity before any of those run.
     */
    public static Context adapterContext;
    public String shareImagePath = "";
    RelativeLayout rlSearch;
    /**
     * Static flag that a request-15 result sets to false.
     */
    public static boolean islogin = false;
    /**
     * Last file written by String_to_File, getBitmapFromURL or getFileFromBitmap. The Google+
     * share reads it, and an IOException in getBitmapFromURL or getBitmapFromURLs sets it to null.
     */
    private File casted_image = null;

    // facebook
    private UiLifecycleHelper uiHelper;
    private Session mCurrentSession;
    /**
     * Given to UiLifecycleHelper, and added to or removed from the active session in onStart and
     * onStop; its call does nothing.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * Last item details received from another screen through onActivityResult or from
     * getSetterValue.
     */
    ItemDetailsGetterSetter setter;
    /**
     * Records which sort button was pressed last; each sort handler sets one of the three to true
     * and the other two to false.
     */
    boolean boolPopular = false, boolPrice = false, boolDistance = false;

    /**
     * Sets up the Facebook helper and the Google API client before InitializeView, so the list
     * load and any later share find them ready. A failed Play services check only shows an error
     * dialog and does not stop the screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemlisting);
        gpsTracker = new GPSTracker(TapInspireActivity.this);
        // facebook and google+
        uiHelper = new UiLifecycleHelper(this, statusCallback);
        // UiLifecycleHelper has to receive each lifecycle call to track the Facebook session.
        // onResume, onPause, onDestroy and onActivityResult forward theirs below.
        uiHelper.onCreate(savedInstanceState);
        mPlusClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Restores whether a Google+ connection failure should start a resolution. It is false on
        // a fresh start or when the key is absent.
        mSharing = savedInstanceState != null && savedInstanceState
                .getBoolean(STATE_SHARING, false);
        resultCode = GooglePlayServicesUtil
                .isGooglePlayServicesAvailable(this);
        // The error dialog uses REQUEST_CODE_SIGN_IN as its request code, so its result is passed
        // to handleResult in onActivityResult.
        if (resultCode != ConnectionResult.SUCCESS) {
            GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                    REQUEST_CODE_SIGN_IN).show();
        }
        InitializeView();
    }

    /**
     * Copies the tracker's current latitude and longitude into the strings sent with each listing
     * request. InitializeView calls it only after canGetLocation returns true.
     */
    public void GetLocation()
    {
        strLatitude = String.valueOf(gpsTracker.getLatitude());
        strLongitude = String.valueOf(gpsTracker.getLongitude());
    }
    // Method to initialize all the widgets of this screen
    public void InitializeView() {
        // The service, connection helper and preferences are created first because GetPreferences
        // and GetNewListing read them.
        webservice = new WebServices();
        cd= new ConnectionDetector(TapInspireActivity.this);
        prefs= getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
        GetPreferences();
        llShort = (LinearLayout) findViewById(R.id.llShort);
        listView = (ListView) findViewById(R.id.lvt_Product);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        ivPriceBtn = (ImageView) findViewById(R.id.ivPrice);
        ivDistanceBtn = (ImageView) findViewById(R.id.ivDistance);
        ivPopularBtn = (ImageView) findViewById(R.id.ivPopular);
        ivBackBtn = (ImageView) findViewById(R.id.ivBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        rlSearch = (RelativeLayout) findViewById(R.id.rlSearch);
        rlSearch.setVisibility(View.GONE);

        // The "type" extra chooses the listing. "tap" shows the tap feed with the sort bar, and
        // any other value shows the watch list with the sort bar hidden.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("type")) {
                strListingType = bundle.getString("type");
            }
        }
        // With no "type" extra, strListingType stays "", so the else branch shows the watch list.
        // Only a null value reaches the outer else, which sets the type but leaves the header text
        // and the sort bar unchanged.
        if (strListingType != null) {
            if (strListingType.equals("tap")) {
                strFromWhere ="tapinspired";
                tvHeader.setText("Tap Inspired");
            } else {
                strFromWhere = "wacthlist";
                tvHeader.setText("Watch List");
                llShort.setVisibility(View.GONE);

            }
        } else {
            strListingType = "wacthlist";}

        // Price is the default sort, so the first tap-feed request sends "P".
        strType = "P";
        ivPriceBtn.setOnClickListener(TapInspireActivity.this);
        ivDistanceBtn.setOnClickListener(TapInspireActivity.this);
        ivPopularBtn.setOnClickListener(TapInspireActivity.this);
        ivBackBtn.setOnClickListener(TapInspireActivity.this);
        ivMenu.setOnClickListener(TapInspireActivity.this);
        ivMenu.setVisibility(View.VISIBLE);
        // ImageLoader is a process-wide singleton. The options show a frame while loading and
        // no_image for an empty or failed URL, cache in memory and on disk, and decode to RGB_565,
        // which uses two bytes per pixel instead of four for ARGB_8888.
        iLoader_item.init(ImageLoaderConfiguration.createDefault(TapInspireActivity.this)); // Configuratin of Image loader
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.list_item_image_frame)
                .showImageForEmptyUri(R.drawable.no_image).showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        // When no location is available, the list is not requested on this path; only the settings
        // dialog is shown.
        if (!gpsTracker.canGetLocation()) {      // Check whether GPS location enabled or not
            showSettingsAlert();                 // If Location is not true then go to GPS settigs to enable
        } else {
            GetLocation();              // Calling GetLocation method to get latitutde and longitude through gps
            // Stale rows from an earlier visit are dropped first; the first page then replaces
            // mList when it arrives.
            if (mList.size() > 0) {
                /* the list is shared, so clear the old items before loading new ones */
                mList.clear();
            }
            // doInBackground does not read the empty-string argument; strListingType, strType and
            // intStartNewListing decide the request.
            new GetNewListing().execute(new String[]{""});
        }
    }

    /**
     * Reads the stored user id, or "" when none is saved. GetNewListing, FavBackTask and
     * LockItemBackTask send this value to the service.
     */
    public void GetPreferences() {
        strUserId = prefs.getString(Globals.USER_ID, "");
    }

    // Removes an item from the static list shared with the adapter
    public static void RemoveListItem(int Itemposition) {
        // Itemposition must be a valid index, or remove throws IndexOutOfBoundsException. Later
        // rows shift down by one, so the adapter has to be notified, for example through
        // notifYAdapter, before the list redraws.
        mList.remove(Itemposition);
    }

    // Function to show alert  if GPS is turned off
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // The dialog is not cancelable, so Back cannot dismiss it; the user has to pick Settings
        // or Cancel.
        alertDialog.setCancelable(false);
        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system location settings on top of this activity, which stays on the
                // back stack.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public void getPreferences() {
        // Same read as GetPreferences; onResume and onActivityResult repeat it inline.
        strUserId = prefs.getString(Globals.USER_ID, "");

    }

    /* Handles clicks on the buttons of the screen */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Back and menu both return to TapBoardActivity and finish this screen. The three sort
        // buttons reset paging, swap the sort bar background and reload from offset 0 when a
        // connection exists.
        switch (v.getId()) {
            case R.id.ivBack:
                buttonAnimation(ivBackBtn);
                Intent i = new Intent(TapInspireActivity.this,
                        TapBoardActivity.class);
                startActivity(i);
                // finish() after starting TapBoardActivity keeps this screen off the back stack.
                finish();
                break;
            case R.id.ivMenu:
                Intent imenu = new Intent(TapInspireActivity.this, TapBoardActivity.class);
                startActivity(imenu);
                finish();
                break;
            case R.id.ivPrice:
                // Each sort restarts paging from offset 0 with the new strType. The page read at
                // offset 0 replaces the list when it arrives.
                Count = 0;
                intStartNewListing = 0;
                strType = "P";
                // setBackground exists from API 16 (Jelly Bean) onward, so older devices use the
                // deprecated setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    llShort.setBackground(getResources().getDrawable(
                            R.drawable.list_item_short_bar_price));
                } else {
                    llShort.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.list_item_short_bar_price));
                }
                // A zero-distance smooth scroll stops any fling in progress before the list is
                // reloaded.
                listView.smoothScrollBy(0, 0);
                // When offline, only a toast is shown. strType and the offset have already
                // changed, so the next load uses the new sort.
                if(cd.checkConnection()) {
                    boolPopular=false;
                    boolPrice=true;
                    boolDistance=false;
                    new GetNewListing().execute(new String[]{""});
                }else {
                    Toast.makeText(TapInspireActivity.this,"internet_conn_failed",Toast.LENGTH_LONG).show();
                }

                break;
            case R.id.ivDistance:
                // Same steps as the price button, with sort code "D" and the distance bar.
                strType = "D";
                Count = 0;
                intStartNewListing = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    llShort.setBackground(getResources().getDrawable(
                            R.drawable.list_item_short_bar_distance));
                } else {
                    llShort.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.list_item_short_bar_distance));
                }
                listView.smoothScrollBy(0, 0);
                if(cd.checkConnection()) {
                    boolPopular=false;
                    boolPrice=false;
                    boolDistance=true;
                    new GetNewListing().execute(new String[]{""});
                }else {
                    Toast.makeText(TapInspireActivity.this,"internet_conn_failed",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivPopular:
                // Same steps as the price button, with sort code "PO" and the popular bar.
                strType = "PO";
                Count = 0;
                intStartNewListing = 0;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    llShort.setBackground(getResources().getDrawable(
                            R.drawable.list_item_short_bar_popular));
                } else {
                    llShort.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.list_item_short_bar_popular));
                }
                listView.smoothScrollBy(0, 0);
                if (cd.checkConnection()) {
                    boolPopular = true;
                    boolPrice=false;
                    boolDistance=false;
                    new GetNewListing().execute(new String[]{""});
                } else {
                    Toast.makeText(TapInspireActivity.this,"internet_conn_failed",Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Forwards the pause so the Facebook helper can track the session with the activity.
        uiHelper.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
        // Re-reads the user id, which another screen may have changed while this one was paused.
        strUserId = prefs.getString(Globals.USER_ID, "");

        // Caches the active Facebook session. onStart, onStop, onSaveInstanceState and
        // onActivityResult touch the session only when this cache is non-null.
        mCurrentSession = Session.getActiveSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles every result in order: first the Facebook helper and session, then Google+ by
        // request code, and last the literal codes 20, 15 and 14 returned by item screens.
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
            @Override
            public void onError(FacebookDialog.PendingCall pendingCall,
                                Exception error, Bundle data) {
                Log.e("Activity",
                        String.format("Error: %s", error.toString()));
            }

            @Override
            public void onComplete(FacebookDialog.PendingCall pendingCall,
                                   Bundle data) {
                Log.i("Activity", "Success!");
            }
        });
        // Re-read in case the returning screen signed the user in.
        strUserId = prefs.getString(Globals.USER_ID, "");
        if (mCurrentSession != null) {
            Session.getActiveSession().onActivityResult(this, requestCode,
                    resultCode, data);
        }
        // Codes 1 and 3 both mean a sign-in or Play services step has ended. Code 2 is a finished
        // Google+ share and clears mSharing whatever its result.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
            case REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES:
                handleResult(resultCode);
                break;

            case REQUEST_CODE_INTERACTIVE_POST:
                mSharing = false;
                if (resultCode == RESULT_OK) {

                } else {
                    Log.e("g+",
                            "Failed to create interactive post");
                }
                break;
        }

        // Code 20 only stores the returned item details and position. With RESULT_OK, data must
        // not be null because its extras are read directly.
        if (resultCode == RESULT_OK && requestCode == 20) {
            Log.e("chat", "yes");
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("values")) {
                    ItemDetailsGetterSetter setter = bundle
                            .getParcelable("values");
                    this.setter = setter;

                    PosForFav = setter.PosForFav;
                }
            }
            String username = prefs.getString(Globals.REG_FNAME, "");

            if (username.equals("") && !username.equals(null)) {


            }
        }

        // Code 15 toggles the like of the row at PosForFav: a row whose has_like is "Y" is sent
        // "N", and any other value is sent "Y". For example, a row with has_like "N" starts
        // FavBackTask with "Y", which on success sets the row to "Y" and opens the share flow.
        // PosForFav comes from "values" when present; otherwise it keeps its last value.
        if (resultCode == RESULT_OK && requestCode == 15) {
            Log.e("mylist", "" + mList);
            islogin = false;
            Bundle bundle = data.getExtras();
            if (bundle.containsKey("values")) {
                ItemDetailsGetterSetter setter = bundle
                        .getParcelable("values");
                this.setter = setter;

                strItemImage=setter.strItemImage;
                strItemName=setter.strItemName;
                strItemShortUrl=setter.strItemShortUrl;
                PosForFav = setter.PosForFav;
                String strItemHasLike = setter.strItemHasLike;
            }
            Log.e("pos", "" + PosForFav);
            String hasLike = mList.get(PosForFav).getHas_like();
            if (hasLike.equals("Y")) {
                Log.e("haslike", "" + hasLike);
                if(cd.checkConnection()) {
                    // The fourth argument is the item image URL, which FavBackTask downloads for
                    // sharing after a successful call.
                    new FavBackTask("N", mList.get(PosForFav).getItemid(),mList,strItemImage).execute();
                }else Custom_Dialog.dialogCode(2, null, "No internet Connection", TapInspireActivity.this);
            } else {
                if(cd.checkConnection()) {
                    new FavBackTask("Y", mList.get(PosForFav).getItemid(),mList,strItemImage).execute();
                }else
                    Custom_Dialog.dialogCode(2, null, "No internet Connection", TapInspireActivity.this);

            }
        }

        // Code 14 sets the reserve flag for LockItemBackTask when a user id is stored.
        if (!strUserId.isEmpty() & strUserId != null
                && resultCode == RESULT_OK && requestCode == 14) {
            strReserve = "Y";
        }
        Log.i("ListActivity_Inside", "OnActivityForResult");


    }




    /**
     * Static so other classes can refresh the list after editing mList through RemoveListItem.
     * adapter is null until the first successful load.
     */
    public static void notifYAdapter() {
        adapter.notifyDataSetChanged();
    }

    //for Getting the sette from different class
    public void getSetterValue(ItemDetailsGetterSetter itemgetterObj) {
        Log.e("name"+ itemgetterObj.strItemName,""+itemgetterObj.PosForFav);
        // Copies the item details into the share fields and PosForFav, so a later share or
        // FavBackTask result applies to this item and row.
        this.setter = itemgetterObj;
        this.strItemImage=itemgetterObj.strItemImage;
        this.strItemName=itemgetterObj.strItemName;
        this.strItemShortUrl=itemgetterObj.strItemShortUrl;
        this.PosForFav=itemgetterObj.PosForFav;
    }



    /**
     * Records the row's name, image, short URL and position, replaces strUserId with UserId, then
     * starts FavBackTask with the like value. position must be a valid index in itemslistArr, and
     * FavBackTask's result updates mList at that same position.
     */
    public void executeFavTask(String is_like, String itemId,ArrayList<ItemGetterStters> itemslistArr, int position, String UserId)
    {

        new TapInspireActivity();
        strItemName = itemslistArr.get(position).getName();
        strItemImage = itemslistArr.get(position).getImage();
        strItemShortUrl = itemslistArr.get(position).getShort_url();
        PosForFav = position;
        Log.e("name11"+strItemName,""+strItemShortUrl);
        this.strUserId= UserId;
        FavBackTask fb = new FavBackTask(is_like, itemId,itemslistArr, strItemImage);
        fb.execute();
    }


    /**
     * Sends one like or unlike to the service. On success it updates the row at PosForFav in
     * mList, refreshes the adapter and starts getBitmapFromUrl, which ends in the share dialog.
     * The result is "true", "false", "network" or null.
     */
    public class FavBackTask extends AsyncTask<String, Void, String> {

        String message;
        String is_like = "";
        String itemId;
        ArrayList<ItemGetterStters> itemslistArr = new ArrayList<ItemGetterStters>();
        String no_of_likes = "";
        ProgressDialog progressDialog;
        String errorMessage;
        String name, image, url;
        /**
         * url is the item image URL that is downloaded for sharing after a successful call.
         */
        public FavBackTask(String is_like, String itemId,ArrayList<ItemGetterStters> itemslistArr, String url) {
            this.is_like = is_like;
            this.itemId = itemId;
            this.itemslistArr = itemslistArr;
            this.url = url;
        }

        @Override
        protected void onPreExecute() {
            Log.i("preExecute", "" + itemslistArr.size());
            // The dialog uses the static adapterContext, which must be a live activity because a
            // dialog needs a window.
            progressDialog = ProgressDialog.show(adapterContext, "", "Loading, please wait...", true);
            webservice = new WebServices();
        }

        @Override
        protected String doInBackground(String... params) {

            // Runs on the worker thread and sends strUserId as it stands when this line executes.
            JSONObject json = webservice.FavFunction(itemId, strUserId, is_like);
            try {
                // A null response leaves errorMessage null. A missing success key makes getString
                // throw, and the catch also returns null. onPostExecute then only dismisses the
                // dialog.
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {

                    String res = json.getString(Globals.REG_SUCCESSFULLY);
                    Log.i("LandLitAdapterjson", "" + json);
                    Log.i("LandLitAdapterjson", "" + json.length());
                    // Only a value equal to Globals.STATUS counts as success; no_of_likes then
                    // holds the new count from the server.
                    if (res.equals(Globals.STATUS)) {
                        no_of_likes = json.getString("no_of_likes");
                        errorMessage = "true";
                    } else {
                        message = json.optString("message");
                        errorMessage = "false";
                    }
                } else {
                    if (json != null) {
                        message = json.optString("message");
                        errorMessage = "network";
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return errorMessage;

        }

        @Override
        protected void onPostExecute(String result) {

            if (progressDialog.isShowing())
                progressDialog.dismiss();
            Log.e("result",""+result);
            if (result != null) {
                // On success the row takes the server's like count and the sent like flag, and the
                // adapter redraws it at once.
                if (result.equals("true")) {
                    mList.get(PosForFav).setNo_of_likes(no_of_likes);
                    mList.get(PosForFav).setHas_like(is_like);
                    adapter.notifyDataSetChanged();
                    String strShortUrl= mList.get(PosForFav).getShort_url();
                    Log.e("url",""+url);
                    // The image download runs before the share dialog opens. getBitmapFromURL
                    // writes attachment.PNG, which is the file the Twitter path attaches.
                    new getBitmapFromUrl(url).execute();


                } else if (result.equals("network")) {
                    // The network case uses a fixed text in place of any server message.
                    message = "Your internet connection is too slow";
                    Custom_Dialog.dialogCode(2, null, message, TapInspireActivity.this);
                } else {
                    Custom_Dialog.dialogCode(2, null, message, TapInspireActivity.this);
                }
            }
        }
    }

    // Shows the dialog for sharing an item on Facebook, Google+ or Twitter
    public void OpenShareDialog(final Context con, final String name, final String image, final String shortUrl) {
        // con is cast to Activity or TapInspireActivity in the Google+, Facebook and Twitter
        // paths, so it has to be this activity.
        final Dialog shareDialog = new Dialog(con);
        shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //no header
        shareDialog.setContentView(R.layout.sharesocial_dialog);
        // A fresh LayoutParams with MATCH_PARENT width and height makes the dialog window fill the
        // screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        shareDialog.getWindow().setAttributes(lp);
        // Fully transparent, so only the dialog layout is drawn over the full-screen
        // window.
        shareDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ImageView ivTwitter = (ImageView) shareDialog.findViewById(R.id.ivTwitter);
        ImageView ivFacebook = (ImageView) shareDialog.findViewById(R.id.ivFacebook);
        ImageView ivGoogle = (ImageView) shareDialog.findViewById(R.id.ivGoogle);
        ImageView ivClose = (ImageView) shareDialog.findViewById(R.id.ivClose);
        final TextView tvSignIn = (TextView) shareDialog.findViewById(R.id.tvSignIn);
        final TextView tvRegister = (TextView) shareDialog.findViewById(R.id.tvRegister);
        TextView tvHeader = (TextView) shareDialog.findViewById(R.id.tvHeader_Dialog);
        TextView tvHeaderBack = (TextView) shareDialog.findViewById(R.id.tvHeader);
        final TextView tx = (TextView) shareDialog.findViewById(R.id.tv1);
        tvHeader.setText("Share Using");
        tvHeaderBack.setText("");
        // The sign-in, register and tv1 views of the shared layout are hidden, leaving only the
        // share icons, header and close button.
        tvSignIn.setVisibility(View.INVISIBLE);
        tvRegister.setVisibility(View.INVISIBLE);
        tx.setVisibility(View.INVISIBLE);
        // click handler for Facebook
        ivFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler dismisses this dialog first, so the next dialog or screen is not
                // drawn underneath it.
                shareDialog.dismiss();
                // The connection check uses adapterContext rather than con.
                cd =new ConnectionDetector(adapterContext);
                if(cd.checkConnection()) {

                    ShareWithFb(con, name, image, shortUrl);
                }else Toast.makeText(con, "Interner connection is not available!",
                        Toast.LENGTH_LONG).show();

            }
        });
        // click handler for Google+
        ivGoogle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                strItemName=name;
                strItemImage=image;
                strItemShortUrl = shortUrl;
                // The download runs off the UI thread, and the share intent is built once it is done.
                // con must be a TapInspireActivity for the cast and for the result to return here.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Runs String_to_File off the UI thread because it does network I/O. It
                        // writes attachment.jpg on external storage and also sets casted_image.
                        casted_image=String_to_File(strItemImage);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        Log.e("size", ""+Uri.fromFile(casted_image));
                        // The content URL is the local file path and the stream is the file URI.
                        // The deep link id comes from resources, and the share result returns as
                        // REQUEST_CODE_INTERACTIVE_POST.
                        Intent shareIntent = new PlusShare.Builder((Activity) con)
                                .setText(":D I just liked "+strItemName+" on TapNSell. Experience the World's Garage Sale.\n" +
                                        "https://play.google.com/store/apps/details?id=com.obvevio.tapnsell")
                                .setContentUrl(Uri.parse(casted_image.getAbsolutePath()))
                                .setContentDeepLinkId(con.getString(R.string.plus_example_deep_link_id),
                                        null, null, null)
                                .setStream(Uri.fromFile(casted_image))
                                .getIntent();

                        ((TapInspireActivity) con).startActivityForResult(shareIntent, REQUEST_CODE_INTERACTIVE_POST);
                    }
                }.execute();
            }
        });
        // click handler for Twitter
        ivTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                // The Twitter path attaches attachment.PNG, the file written by getBitmapFromURL
                // in the like flow.
                onClickTwitt(con, name, image, shortUrl);

            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                shareDialog.dismiss();
            }
        });

        shareDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Attaches statusCallback only when a session was cached; onStop removes it under the same
        // test.
        if (mCurrentSession != null) {
            Session.getActiveSession().addCallback(statusCallback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mCurrentSession != null) {
            Session.getActiveSession().removeCallback(statusCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the Facebook helper release what it holds for this activity.
        uiHelper.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the active Facebook session into the bundle so it can be restored with the
        // activity.
        if (mCurrentSession != null) {
            Session session = Session.getActiveSession();
            Session.saveSession(session, outState);
        }
    }

    /**
     * Stores the item in the share fields, then takes one of three paths. With no active session,
     * it creates one and opens it for reading. With an existing session that is not open, it opens
     * a new one for publishing with PERMISSIONS. With an open session, it posts at once. The first
     * two paths reach publishStory through statuscallback when the session reports OPENED.
     */
    public void ShareWithFb(Context con, String name, String imgae, String shortUrl) {

        strItemName= name;
        strItemImage = imgae;
        strItemShortUrl = shortUrl;
        mCurrentSession = Session.getActiveSession();
        if (mCurrentSession == null) {
            mCurrentSession = new Session(TapInspireActivity.this);
            Session.setActiveSession(mCurrentSession);

            // A newly built session is neither opened nor closed, so this branch runs for it.
            if (!mCurrentSession.isOpened() && !mCurrentSession.isClosed()) {
                Log.e("1", "1");

                mCurrentSession.openForRead(new Session.OpenRequest(
                        (TapInspireActivity) con).setCallback(statuscallback));
            }
        } else {
            if (!mCurrentSession.isOpened()) {
                Log.e("2", "2");
                openActiveSession(true, statuscallback, PERMISSIONS);
            } else {
                Log.e("3", "3");
                publishStory((TapInspireActivity) con);
            }
        }

    }

    /**
     * Fires on each session state change. Only the OPENED state starts publishStory, which uses
     * adapterContext as the activity.
     */
    Session.StatusCallback statuscallback = new Session.StatusCallback() {

        @Override
        public void call(Session session, SessionState state, Exception exception) {

            if (state.equals(SessionState.OPENED)) {
                Session.setActiveSession(session);

                publishStory((TapInspireActivity) adapterContext);
            }

        }
    };

    /**
     * Builds a new session on adapterContext and opens it for publishing with the given
     * permissions and callback. With allowLoginUI false, it does so only when a cached token was
     * loaded, and otherwise returns null. ShareWithFb passes true.
     */
    Session openActiveSession(boolean allowLoginUI,
                              Session.StatusCallback callback, List<String> permissions) {
        Session.OpenRequest openRequest = new Session.OpenRequest(
                (TapInspireActivity) adapterContext).setPermissions(permissions)
                .setCallback(callback);
        Session session = new Session.Builder((TapInspireActivity) adapterContext).build();
        if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState())
                || allowLoginUI) {
            Session.setActiveSession(session);
            session.openForPublish(openRequest);
            return session;
        }
        return null;
    }

    /**
     * Posts the shared item to the user's feed with an asynchronous Graph request. The loading
     * dialog is closed when permission is missing or when the request completes, whether it
     * succeeds or fails.
     */
    public void publishStory(final Context con) {
        Log.e("publish story", "yup");
        Session session = Session.getActiveSession();

        final ProgressDialog mProgressDialog = ProgressDialog.show(con, "", "Loading, please wait...", true);
        mProgressDialog.setCancelable(false);
        if (session != null) {
            // Check for publish permissions
            List<String> permissions = session.getPermissions();
            // If publish_actions is missing, the method asks for it, closes its loading dialog and
            // returns without posting. The added callback only logs, so the user has to share
            // again after granting it.
            if (!isSubsetOf(PERMISSIONS, permissions)) {
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, PERMISSIONS);
                session.requestNewPublishPermissions(newPermissionsRequest);
                session.addCallback(new Session.StatusCallback() {
                    @Override
                    public void call(Session session, SessionState state,
                                     Exception exception) {

                        if (session != null) {
                            List<String> permissions = session.getPermissions();
                            if (permissions.contains("publish_actions")) {
                                Log.e("publish story1", "yup");
                            }
                        }
                    }
                });
                mProgressDialog.dismiss();
                return;
            } else {
                Log.e("name 123 ", "" + strItemName);
                Log.e("name", "" + strItemName);
                Log.e("publish story2 itemname", "yup   " + strItemName);

                // The post reads the share fields, so they must be set before this runs;
                // ShareWithFb and the share dialog do so.
                Bundle postParams = new Bundle();
                postParams.putString("name", strItemName);
                postParams
                        .putString(
                                "description",
                                ":D COOL! I just liked " + strItemName + " on TapNSell. Experience the World's Garage Sale");
                postParams.putString("picture", strItemImage);
                postParams.putString("link", strItemShortUrl);


                com.facebook.Request.Callback callback = new com.facebook.Request.Callback() {
                    public void onCompleted(com.facebook.Response response) {

                        if (response != null) {
                            // A response without a graph object counts as a failure. With one,
                            // response.getError decides between the error toast and the success
                            // toast.
                            GraphObject graphObject = response.getGraphObject();
                            if (graphObject != null) {
                                Log.e("response", " " + response);
                                JSONObject graphResponse = response.getGraphObject().getInnerJSONObject();
                                String postId = null;
                                try {
                                    postId = graphResponse.getString("id");
                                } catch (JSONException e) {
                                }

                                com.facebook.FacebookRequestError error = response.getError();
                                if (error != null) {
                                    if (mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                    Toast.makeText(con, error.getErrorMessage(), Toast.LENGTH_LONG).show();
                                    Log.e("error", "" + error.getErrorMessage());
                                } else {
                                    if (mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                    Log.e("test", "test");

                                    Toast.makeText(con, "Facebook posting successfully...", Toast.LENGTH_LONG).show();
                                    Log.e("error", "Facebook posting successfully ...");
                                }

                            } else {
                                if (mProgressDialog.isShowing())
                                    mProgressDialog.dismiss();
                                Toast.makeText(con, "Facebook posting failed ...", Toast.LENGTH_LONG).show();
                                Log.e("error", "Facebook posting failed ...");
                            }

                        } else {
                            if (mProgressDialog.isShowing())
                                mProgressDialog.dismiss();
                        }

                    }
                };

                // A POST to "me/feed" creates a post on the timeline of the session's user.
                com.facebook.Request request = new com.facebook.Request(session, "me/feed", postParams,
                        HttpMethod.POST, callback);

                // RequestAsyncTask runs the Graph request off the UI thread and then calls
                // callback.
                com.facebook.RequestAsyncTask task = new com.facebook.RequestAsyncTask(request);
			 		/*FB posting*/
                task.execute();
            }
        }
    }

    /**
     * Returns true when every string in subset is also in superset, and true for an empty subset.
     * For example, ["publish_actions"] against a superset without that string returns false on the
     * first check.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }


    // Downloads the image at the url into a file on external storage
    public File String_to_File(String img_url) {
        // Deletes and recreates attachment.jpg in the root of external storage, then copies the
        // HTTP response into it in 1 KB chunks. Every exception is printed and dropped, so the
        // returned file can be empty or partial. Because it does network I/O, it has to run off
        // the UI thread.
        try {
            File rootSdDirectory = Environment.getExternalStorageDirectory();// fetching
            // root
            // path
            casted_image = new File(rootSdDirectory, "attachment.jpg");
            if (casted_image.exists()) {
                casted_image.delete();
            }

            casted_image.createNewFile();
            FileOutputStream fos = new FileOutputStream(casted_image);

            URL url = new URL(img_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoOutput(true);
            connection.connect();

            InputStream in = connection.getInputStream();

            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at end of stream, and the loop also stops on a read of 0.
            while ((bufferLength = in.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.close();

        } catch (Exception e) {
            System.out.print(e);

        }
        return casted_image;
    }
    /**
     * Stores the item in the share fields. When online, it hands Twitt_Sharing the item name with
     * a store link and the file attachment.PNG; when offline, it shows a dialog on adapterContext.
     * context must be a TapInspireActivity.
     */
    public void onClickTwitt(Context context, String name, String imgae,String shortUrl) {

        cd= new ConnectionDetector(context);
        strItemName=name;
        strItemImage=imgae;
        strItemShortUrl=shortUrl;
        if (cd.checkConnection()) {

            Twitt_Sharing twitt = new Twitt_Sharing((TapInspireActivity) context,
                    Globals.TWITTER_CONSUMER_KEY,
                    Globals.TWITTER_CONSUMER_SECRET);
            File rootSdDirectory = Environment.getExternalStorageDirectory();
            File f = new File(rootSdDirectory, "attachment.PNG");
            twitt.shareToTwitter(strItemName+"\nhttps://play.google.com/store/apps/details?id=com.obvevio.tapnsell",f);
        }else {

            Custom_Dialog.dialogCode(2, null, "Check internet connection..",adapterContext);
        }

    }

    /**
     * Writes the bitmap as JPEG at quality 50 to attachment.jpeg on external storage, replacing
     * any earlier file. A null bitmap leaves an empty file. It works on a local variable, so the
     * casted_image field is unchanged.
     */
    public File Bitmap_to_File(Bitmap bitmapImage) {

        File casted_image = null;
        try {

            File rootSdDirectory = Environment.getExternalStorageDirectory();// fetching
            // root
            // path
            casted_image = new File(rootSdDirectory, "attachment.jpeg");
            if (casted_image.exists()) {
                casted_image.delete();
            }

            casted_image.createNewFile();
            FileOutputStream fos = new FileOutputStream(casted_image);
            if (bitmapImage != null) {
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print(e);

        }

        return casted_image;
    }


    /**
     * On RESULT_OK, connects the Google API client unless it is already connecting or connected,
     * which avoids a second connect. Any other result logs and shows the sign-in error toast.
     */
    private void handleResult(int resultCode) {

        if (resultCode == RESULT_OK) {

            if (!mPlusClient.isConnecting() && !mPlusClient.isConnected()) {
                mPlusClient.connect();
            }

        } else {
            // The operation was a failure; tell the user to try again.
            Log.e(TAG, "Unable to sign the user in.");
            Toast.makeText(this, SIGNIN_ERRORMSG, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Builds a Google+ share intent for casted_image. It adds a VIEW_ITEM call-to-action whose URL
     * and deep link id are resource values followed by "/?view=true", the item short URL as
     * content, and the liked-item text. It returns null when no image file exists.
     */
    private Intent getInteractivePostIntent() {
        Intent i = null;
        if (casted_image != null) {
            Log.e("file exist", "file exist " +casted_image.exists());
            if (casted_image.exists()) {
                Uri _image = Uri.fromFile(casted_image);
                String action = "/?view=true";
                Uri callToActionUrl = Uri.parse(getString(R.string.plus_example_deep_link_url)
                        + action);

                String callToActionDeepLinkId = getString(R.string.plus_example_deep_link_id)
                        + action;

                PlusShare.Builder builder = new PlusShare.Builder(this);

                builder.addCallToAction(LABEL_VIEW_ITEM, callToActionUrl,
                        callToActionDeepLinkId);
                builder.setContentUrl(Uri.parse(strItemShortUrl));


                builder.setContentDeepLinkId(getString(R.string.plus_example_deep_link_id), null, null,
                        null);

                String msg = ":D I just liked "+strItemName+" on TapNSell. Experience the World's Garage Sale";
                builder.setText(msg);

                builder.setStream(_image);
                i = builder.getIntent();
            }
        }


        return i;
    }

    /**
     * Same as Bitmap_to_File, except that the file name carries the current time in
     * yyyyMMdd_HHmmss form, so files written in different seconds do not replace each other. It
     * also stores the file in casted_image.
     */
    public File getFileFromBitmap(Bitmap bitmapImage) {

        try {
            File rootSdDirectory = Environment.getExternalStorageDirectory();// fetching
            // root
            // path
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            casted_image = new File(rootSdDirectory, "attachment"+timeStamp+".jpeg");
            if (casted_image.exists()) {
                casted_image.delete();
            }

            casted_image.createNewFile();
            FileOutputStream fos = new FileOutputStream(casted_image);
            if (bitmapImage != null) {
                bitmapImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            }
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            System.out.print(e);

        }

        return casted_image;
    }




    /**
     * Bitmap most recently decoded by getBitmapFromURL.
     */
    private Bitmap bitmapFromUrl;
    /**
     * Downloads and decodes the image, then writes it as PNG to attachment.PNG. PNG is lossless,
     * so the quality argument 15 has no effect. A decode failure leaves casted_image as it was,
     * and an IOException sets it to null. getBitmapFromUrl calls this on a worker thread.
     */
    public void getBitmapFromURL(String img_url) {

        // Installs, on the calling thread, a policy that detects all violations and only logs
        // them.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        try {
            URL url = new URL(img_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            bitmapFromUrl = BitmapFactory.decodeStream(input);
            if (bitmapFromUrl != null) {
                try {
                    File rootSdDirectory = Environment.getExternalStorageDirectory();// fetching
                    // root
                    // path
                    casted_image = new File(rootSdDirectory, "attachment.PNG");
                    if (casted_image.exists()) {
                        casted_image.delete();
                    }

                    casted_image.createNewFile();
                    FileOutputStream fos = new FileOutputStream(casted_image);

                    bitmapFromUrl.compress(Bitmap.CompressFormat.PNG, 15, fos);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    System.out.print(e);

                }
            }

        } catch (IOException e) {
            Log.e("catch", "catch");
            e.printStackTrace();
            casted_image = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to TapBoardActivity and finishes this screen, returning false; other keys get
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(TapInspireActivity.this, TapBoardActivity.class);
            startActivity(i);
            finish();
            return false;
        } else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns the decoded image, or null on an I/O failure or undecodable data, without writing a
     * file. The I/O failure path also sets casted_image to null.
     */
    public Bitmap getBitmapFromURLs(String img_url) {
        Bitmap bitmapFromUrl = null;
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectAll()
                .penaltyLog().build();
        StrictMode.setThreadPolicy(policy);
        try {
            Log.e("" ,""+img_url);
            URL url = new URL(img_url);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            bitmapFromUrl = BitmapFactory.decodeStream(input);



        } catch (IOException e) {
            Log.e("catch", "catch");
            e.printStackTrace();
            casted_image = null;
        }
        return bitmapFromUrl;
    }

    /**
     * Plays the slide animation on the given view
     */
    private void buttonAnimation(View v) {
        RightSwipe = AnimationUtils.loadAnimation(this, R.anim.slide_left);
        v.startAnimation(RightSwipe);
    }

    // Google+ connection callbacks
    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        // Only while mSharing is true, a failure is resolved through the system UI. The resolution
        // result returns as REQUEST_CODE_SIGN_IN and goes to handleResult. If the resolution
        // intent cannot be sent, the client reconnects.
        if (mSharing) {
            try {
                result.startResolutionForResult(this, REQUEST_CODE_SIGN_IN);

            } catch (IntentSender.SendIntentException e) {
                mPlusClient.connect();
            }
        }

    }

    /**
     * Callback given to UiLifecycleHelper that does nothing; sharing reacts to session changes
     * through statuscallback instead.
     */
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
        }
    }


    // Download images from url
    class getBitmapFromUrl extends AsyncTask<String, Void, String> {

        ProgressDialog progressDialog;
        String img_url, name, image;

        /**
         * Only img_url is set; name and image stay null, and onPostExecute reads the activity's
         * share fields instead.
         */
        public getBitmapFromUrl(String img_url) {
            Log.e("imgurl",""+img_url);
            this.img_url = img_url;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(adapterContext, "",
                    "Loading, please wait...", true);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("imageurl",""+img_url);
            // Does the download and file write on the worker thread; the returned string is not
            // read.
            getBitmapFromURL(img_url);
            return "";

        }

        @Override
        protected void onPostExecute(String result) {


            // The share dialog opens whether or not the download worked, using the item stored in
            // the share fields.
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            Log.e("name   :        " + strItemName, "  image   :"
                    + strItemImage);
            OpenShareDialog(adapterContext, strItemName, strItemImage, strItemShortUrl);
        }
    }






    /**
     * Reserves the item whose id is stored under Globals.ITEMID with the strReserve flag and saves
     * the returned address under ADDREGSTATUS. On success it opens BuyItemFragmentActivity with
     * the item, seller, distance and position read from preferences.
     */
    public class LockItemBackTask extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog = null;
        String message, errorMessage;

        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(TapInspireActivity.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("userid", " " + strUserId);
            Log.e("itemid", " " + prefs.getString(Globals.ITEMID, ""));
            Log.e("reserve", " " + strReserve);

            // Uses the WebServices instance created in InitializeView and the item id saved in
            // preferences by another screen.
            JSONObject json = webservice.ReserveFunction(strUserId, prefs.getString(Globals.ITEMID, ""), strReserve);
            try {
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);
                    if (res.equals(Globals.STATUS)) {
                        strAddressReg = json.optString("address");
                        errorMessage = "true";
                    } else {
                        message = json.optString("message");
                        errorMessage = "false";
                    }
                } else {
                    if (json != null) {
                        message = json.optString("message");
                    }
                    // Unlike FavBackTask, a null response still yields "network" here, and a
                    // JSONException yields "false".
                    errorMessage = "network";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                errorMessage = "false";
            }
            return errorMessage;
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();

            // Written on every outcome. After a failure, strAddressReg keeps its previous value,
            // which is "" if it was never set.
            final SharedPreferences.Editor editor = prefs.edit();
            editor.putString(Globals.ADDREGSTATUS, strAddressReg);
            editor.commit();

            // result is never null here because each branch of doInBackground sets errorMessage.
            if (result.equals("true")) {
                Intent intent = new Intent(TapInspireActivity.this, BuyItemFragmentActivity.class);
                intent.putExtra("itemid", prefs.getString(Globals.ITEMID, ""));
                intent.putExtra("from_id", prefs.getString(Globals.SELLERID, ""));
                intent.putExtra("Distance", prefs.getString(Globals.DISTANCE, ""));
                intent.putExtra("position",""+prefs.getString(Globals.ITEMPOSITION,""));
                intent.putExtra("firsttime_login", strAddressReg);
                // These extras tell the buy screen where it was opened from, for its back
                // navigation.
                intent.putExtra("ProductDetail_back","ListingActivity");
                intent.putExtra("shop_back",strShopBack);
                startActivity(intent);
            } else if (result.equals("network")) {
                message = "Your internet connection is too slow";
                Custom_Dialog.dialogCode(2, null, message, TapInspireActivity.this);

            } else {
                Custom_Dialog.dialogCode(2, null, message, TapInspireActivity.this);
            }
        }
    }
    /**
     * Fetches one page of the tap feed or the watch list at offset intStartNewListing and parses
     * it into rows off the UI thread. onPostExecute merges the rows into mList and, on success,
     * installs a new adapter with a scroll listener that requests the next page.
     */
    private class GetNewListing extends AsyncTask<String, Void, String> {
        ProgressDialog progressDialog;
        String errorMessage;
        // Filled off the UI thread and put in mList on it, so the shown list never changes under its adapter.
        private final ArrayList<ItemGetterStters> rows = new ArrayList<ItemGetterStters>();

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(TapInspireActivity.this);
            progressDialog.setMessage("Please wait");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // A freshly built dialog is not showing, so show always runs here.
            if (!progressDialog.isShowing())
                progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.e("userid", " " + strUserId);
            Log.e("latitude", " " + strLatitude);
            Log.e("longitude", " " + strLongitude);
            Log.e("start", " " + intStartNewListing);
            Log.e("limit", "50");
            Log.e("type", " " + strType);
            JSONObject json;
            // Only the tap feed sends the sort code; the watch list request has no sort.
            if (strListingType.equals("tap")) {
                json = webservice.TapInspireFunction(strUserId,strLatitude, strLongitude,
                        ""+ intStartNewListing, strType);
            } else {
                Log.e("watch", "watch");
                json = webservice.WatchListFunction(strUserId,
                        strLatitude, strLongitude, ""+ intStartNewListing);
            }

            try {
                // A null response gives "network". A missing success key makes getString throw,
                // and the catch then gives "false" with rows emptied.
                if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null) {
                    String res = json.getString(Globals.REG_SUCCESSFULLY);
                    // is_last is read before the status check. A missing key gives "", which is
                    // not "N", so scrolling requests no further page.
                    strIsLast = json.optString("is_last");
                    if (res.equals(Globals.STATUS)) {
                        JSONArray Item = json.getJSONArray("Item");

                        // A row missing any key fetched with getString aborts the whole page
                        // through the catch, which empties rows so no partial page is added.
                        for (int i = 0; i < Item.length(); i++) {
                            JSONObject c = Item.getJSONObject(i);
                            strItemId = c.getString("itemid");
                            String strSellerId = c.getString("userid");
                            strName = c.getString("name");
                            strPrice = c.getString("price");
                            strDistance = c.getString("distance");
                            // The image URL is the service's base image URL plus the row's image
                            // path; a missing image gives the base URL alone.
                            strImage = WebServices.localImageUrl;
                            strImage += c.optString("image");
                            strReserved = c.getString("reserved");
                            strHasLike = c.getString("has_like");
                            strNoOfLikes = c.getString("no_of_likes");
                            String user_image = c.getString("user_image");
                            String short_url = c.optString("url");
                            rows.add(new ItemGetterStters(strItemId, strSellerId, strName, strPrice, strDistance, strImage,
                                    strHasLike, strNoOfLikes, strPrice, strReserved, short_url, user_image,"", "", ""));
                        }

                        errorMessage = "true";

                    } else {

                        errorMessage = "false";
                    }
                } else {

                    errorMessage = "network";
                }
            } catch (JSONException e) {
                e.printStackTrace();
                rows.clear();
                errorMessage = "false";
            }
            return errorMessage;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A page read at offset 0 (first load or sort) replaces the list; a later page is
            // appended to it.
            if (intStartNewListing == 0)
                mList.clear();
            mList.addAll(rows);
            // The old adapter is refreshed first because mList has just changed under it, even
            // when no new adapter follows.
            if (adapter != null)
                adapter.notifyDataSetChanged();
            try {
                if (result.equals("true")) {
                    // Each successful page builds a new adapter over the whole mList and sets it
                    // on the list view, and setAdapter shows the list from the top again.
                    adapter = new TapInspiredAdapter(TapInspireActivity.this,strListingType,strFromWhere, mList,iLoader_item, options, strUserId);
                    listView.setAdapter(adapter);
                    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {

                            // progressDialog here is the dialog of the task that installed this
                            // listener.
                            if (!progressDialog.isShowing()) {
                                // With threshold 1, the next page is requested when the last
                                // visible position reaches the last row. For 50 rows, position 49
                                // is at least 50 - 1, so the request starts.
                                int threshold = 1;
                                Count = 0;
                                Count = listView.getCount();

                                if (strIsLast.equals("N") && scrollState == SCROLL_STATE_IDLE
                                        && listView.getLastVisiblePosition() >= Count - threshold) {
                                    // Pages are 50 rows, matching the logged limit, so the offset
                                    // goes 0, 50, 100 as each page is requested. The sort buttons
                                    // reset it to 0. The new rows are appended to the shared
                                    // mList when the page arrives, and a new adapter is built over
                                    // the whole list.
                                    intStartNewListing = intStartNewListing + 50;
                                    if (!progressDialog.isShowing()) {
                                        new GetNewListing().execute("");
                                    }
                                }
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                             int visibleItemCount, int totalItemCount) {
                        }
                    });


                } else if (result.equals("network")) {
                    // A network failure shows the dialog and also finishes this screen.
                    Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", TapInspireActivity.this);
                    TapInspireActivity.this.finish();

                } else if (Count == 0) {

                    Custom_Dialog.dialogCode(2, null,  "No items found", TapInspireActivity.this);
                } else {
                    Custom_Dialog.dialogCode(2, null,  "No items found", TapInspireActivity.this);
                }
            } catch (Exception e) {
                // Any exception while handling the result is printed, and the screen stays as it
                // is.
                e.printStackTrace();
            }

        }
    }

}
