/*
 * Shows a preview of an item listing built from values other screens saved in shared preferences
 * (name, asking price and the first camera photo), and lets the seller jump back to edit the
 * price, name or image. Tapping Post leads a logged-out user through login and a contact screen;
 * it then checks a server-side Stripe account status and finally opens PostItemActivity. The
 * shared preferences and their editor are the state shared with the other screens, and
 * GetPreferences must run before InitializeView because InitializeView creates the editor from
 * prefs. Two AsyncTasks write outer fields in the background (the decoded bitmap, the Stripe code
 * and link), which the UI thread reads only in their onPostExecute or later.
 */
package com.obvevio.tapnsell.seller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.Refrence;
import com.obvevio.tapnsell.utils.WebServices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PriviewItem extends Activity implements View.OnClickListener{
	private ImageView ivBackBtn,ivDefaultImage,ivEditBtn,ivNameEditBtn;
	private RelativeLayout rlPost,rlTitle,rlPrice;
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	private TextView tvHeader,tvTitle,tvItemPrice,tvTermsOfUse;
	 
	private WebServices webservice ;
	private String strItemName,strItemPrice,strVideoFullPath,strCopyRelist;
	/**
	 * Request code for the Stripe link screen opened from dialogshow; its result is handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_PAYMENT_STRIPE = 9;
	/**
	 * Filled with four fixed photo paths by DisplayImageFromFolder, but only index 0 is loaded
	 * into a view.
	 */
	private ArrayList<String> ImagePath = new ArrayList<String>();
	private String strDefualtImage = "0",strImage1="";
    boolean Image1bool = false,Image2bool = false,Image3bool = false,Image4bool = false;
    /**
     * stripeSuccess holds the last server code, and the Stripe link and email are set only when
     * that code is 301.
     */
    String strUserID ="",stripeLink = "",stripeStatus = "",stripeSuccess ="",sellerStripeEmail ="";
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privew_listing);
		try{
			// Analytics calls are wrapped so a tracking failure never stops the screen from
			// opening.
			SDK_LeanPlum.TrackLeanPlumEvent("Preview_Screen_Is_Shown");
		}catch(Exception e){}
		// Order matters: prefs and strItemName must be loaded before InitializeView calls
		// prefs.edit() and sets the title.
		GetPreferences();
		InitializeView();
		tvItemPrice.setText(strItemPrice);
		// Clears preview keys left by earlier screens; image_path is written again only when the
		// image edit button is tapped.
		editor.remove("priviewVid");
		editor.remove("priview_image");
		editor.remove("image_path");
		editor.remove("priviewVid");
		editor.commit();
	
		
	}
	
	public void InitializeView()
	{
		editor = prefs.edit();
		strDefualtImage = prefs.getString("defaultimage", "");
		Log.i("strDefualtImage",""+strDefualtImage);
		webservice = new WebServices();
		tvHeader = (TextView)findViewById(R.id.tvHeader);
		ivDefaultImage = (ImageView)findViewById(R.id.ivDefault);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvItemPrice =   (TextView)findViewById(R.id.tvPrice);
		tvTermsOfUse =   (TextView)findViewById(R.id.txt_termsofuse);
		rlPost   = (RelativeLayout)findViewById(R.id.rlPost);
		rlTitle  = (RelativeLayout)findViewById(R.id.rlTitle);
		rlPrice  = (RelativeLayout)findViewById(R.id.rlPrice);
		ivEditBtn  = (ImageView)findViewById(R.id.ivImageEdit);
		ivNameEditBtn  = (ImageView)findViewById(R.id.ivNameEdit);
		ivBackBtn = (ImageView)findViewById(R.id.ivBack);
		
		strVideoFullPath = Globals.FILEPATH+"/CameraVideo/TapnSellVideo.mp4";
		// The terms text is parsed as HTML, and the LinkMovementMethod set below is what makes its
		// two links clickable.
		tvTermsOfUse.setText(Html.fromHtml("By posting this item I agree to the<a href=\"https://marketplace.example/site/term\">Terms of use</a>  and to the<a href=\"https://stripe.com/us/connect/account-terms\"> Account agreement</a> .I understand that listing an item is FREE and that for any items sold, a small transaction fee of nine percent will be deducted for funds collected on my behalf."));
		tvTermsOfUse.setMovementMethod(LinkMovementMethod.getInstance());
		File f = new File(strVideoFullPath);
		if(!f.exists()){
		}
		
		// Starts the image decode in the background; the path tag is set right away, so the edit
		// button works before the bitmap arrives.
		DisplayImageFromFolder();
		
		ivBackBtn.setOnClickListener(this);
		rlPrice.setOnClickListener(this);
		ivEditBtn.setOnClickListener(this);
		ivNameEditBtn.setOnClickListener(this);
		rlPost.setOnClickListener(this);
		Log.v("strItemName","strItemName"+strItemName);
		
		tvTitle.setText(strItemName);
		tvHeader.setText("Preview");
		
		// The image edit button is shown whenever the launching intent carries a strCopy_itemid
		// extra, and hidden when the extra is absent.
		if(getIntent().hasExtra("strCopy_itemid"))
		{
			if(!getIntent().getStringExtra("strCopy_itemid").equals("")){
				ivEditBtn.setVisibility(View.VISIBLE);
			}
			else{
				ivEditBtn.setVisibility(View.GONE);
			}
			ivEditBtn.setVisibility(View.VISIBLE);
		}
		else{
			ivEditBtn.setVisibility(View.GONE);
		}
		}
		
	/**
	 * Caches the listing and user values; it is called again before posting and in
	 * onActivityResult, so stripeStatus reflects values written since onCreate.
	 */
	public void GetPreferences()
	{
		prefs =  getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strCopyRelist = prefs.getString("Copy_Relist", "");
		strItemPrice = prefs.getString("asking_price", "");
		strItemName = prefs.getString("item_name", "");
		strUserID = prefs.getString("UserID", "");
		stripeStatus = prefs.getString("stripeStatus", "");

		Log.i("strDefualtImage",""+strDefualtImage);
	}

	@SuppressLint("NewApi")
	public void onClick(View v) {
		// Each navigation finishes this activity, and the edit screens get Priview=true so they
		// know they were opened from the preview.
		switch(v.getId())
		{

		case R.id.rlPrice:
			Intent iPrice = new Intent(this, ItemSellPriceDetails.class);
			iPrice.putExtra("Priview", "true");
			startActivity(iPrice);
			finish();
			break;
			
		case R.id.ivBack:
			Intent i = new Intent(this, SelectItemsCategory.class);
			startActivity(i);
			finish();
			break;
			
		case R.id.ivNameEdit:
			Intent iname = new Intent(this, ItemSellDetails.class);
			iname.putExtra("Priview", "true");
			startActivity(iname);
			finish();
			break;
			
		case R.id.ivImageEdit :
			Log.i("ivDefaultImage", "ivDefaultImage"+ivDefaultImage.getTag());
			// The tag holds the image path set in DisplayImageFromFolder; a null tag means no path
			// was assigned.
			if(ivDefaultImage.getTag()!=null){
				Intent i1 = new Intent(this, AddNewPictureActivity.class);
				// The path reaches AddNewPictureActivity through the image_path preference, not
				// through an intent extra.
				editor.putString("image_path", ivDefaultImage.getTag().toString());
				editor.commit();
				startActivity(i1);
				finish();
			}
			else
				Toast.makeText(getApplicationContext(), "Can't edit image!", Toast.LENGTH_LONG).show();

			break;
		case R.id.rlPost:
			try{
				SDK_LeanPlum.TrackLeanPlumEvent("User_taps_Post_Button_on_the_Preview_screen");
			}catch(Exception e){}
			// A user counts as logged out when UserID is empty or "0"; the login result returns
			// with request code 115.
			if(strUserID.length() == 0 || strUserID.equals("0")){
				Intent iPost = new Intent(this, Login_Dialog_Activity.class);
				iPost.putExtra("title", " post");
				iPost.putExtra("savetype", "post");
				startActivityForResult(iPost, 115);
				
			}
			else
			{
				
				// Post is disabled so repeated taps can't start several Stripe checks; it is
				// enabled again on a cancelled result or the network error branch.
				rlPost.setEnabled(false);
				GetPreferences();
				// "Y" means the Stripe account is already linked; any other value asks the server.
				if(!stripeStatus.equals("Y"))
				{
					GetPreferences();
					new CreateStripeAccount().execute();
				}else
				{
					Intent iPost = new Intent(this, PostItemActivity.class);
					startActivity(iPost);
					finish();
				}
			}
			
			break;
		}
		
	}
	 /**
	  * Non-cancelable dialog whose positive button opens the system location settings and whose
	  * negative button just closes it.
	  */
	 public void showSettingsAlert(){
		 
	        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	        alertDialog.setTitle("GPS is settings");
	        alertDialog.setCancelable(false);
	        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
	        
	        // On pressing Settings button
	        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                startActivity(intent);
	            }
	        });
	       
	        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	        });
	        // Showing Alert Message
	        alertDialog.show();
	    }
	 
// To Show saved Images 
	 
	 @SuppressLint({ "InlinedApi", "NewApi" })
	private void DisplayImageFromFolder() {
		 Log.i("strDefualtImage",""+strDefualtImage);
			// Photos are expected as 1.jpeg to 4.jpeg in the CameraImage folder under
			// Globals.FILEPATH.
			File myDir = new File (Globals.FILEPATH+"/CameraImage");
        	 ImagePath.add(0, myDir+"/1.jpeg");
        	 
        	 ImagePath.add(1, myDir+"/2.jpeg");
        	 ImagePath.add(2, myDir+"/3.jpeg");
        	 ImagePath.add(3, myDir+"/4.jpeg");
		 
				int ArrSize = ImagePath.size();
				Log.i("ImagePath.size()",""+ImagePath.size());
				// Only case 0 is handled, so only the first photo is decoded and shown in
				// ivDefaultImage.
				for (int i = 0; i < ArrSize; i++) {
					
					switch (i) {
					
					case 0:
						Log.i("INSIDE case","0");
						
						Log.i("ImagePath",""+ImagePath.get(i).toString());
						String path =   ImagePath.get(i).toString();
						Log.i("path",""+path);
							 LoadImageTask	imageTask = new LoadImageTask(ImagePath.get(i), ivDefaultImage);
								
								
								 // From Honeycomb on, execute() runs tasks one at a time, so the
								 // thread pool executor is chosen to run the decode in parallel.
								 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
									  	imageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									  else
									  	imageTask.execute();
							 Image1bool = true;
							 Log.i("ImagePath.get(i)",""+ImagePath.get(i));
							 // The tag is set even if the file does not exist; the decode then
							 // simply leaves the view unchanged.
							 ivDefaultImage.setTag(ImagePath.get(i));
						
						break;
					}
				} 
		}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cached strings only; the text views are set in onCreate and
		// InitializeView, not here.
		strDefualtImage = prefs.getString("defaultimage", "");
		strCopyRelist = prefs.getString("Copy_Relist", "");
		strItemPrice = prefs.getString("asking_price", "");
		strItemName = prefs.getString("item_name", "");
	}

	// status 1 opens the Stripe link, status 2 marks the account as linked and continues to posting
	private void dialogshow(final int status_code, String message) {
		new AlertDialog.Builder(this).setMessage(message).setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try{
							SDK_LeanPlum.TrackLeanPlumEvent("Stripe_Account_OKAY_Prompt_Shown");
						}catch(Exception e){}
						if (status_code == 1) {
							Intent intent = new Intent(PriviewItem.this, StripeAuthenticate.class);
							intent.putExtra("url", stripeLink);
							startActivityForResult(intent, REQUEST_CODE_PAYMENT_STRIPE);
						} else if (status_code == 2) {
							// Saving "Y" makes later Post taps skip the server check.
							editor.putString("stripeStatus", "Y");
							editor.commit();
							Intent iPost = new Intent(PriviewItem.this, PostItemActivity.class);
							startActivity(iPost);
							finish();
						} else {
							dialog.dismiss();
						}
					}
				}).show();
	}

	/**
	 * Decodes an image file off the UI thread, downsampled by file size and rotated by its EXIF
	 * orientation, then puts it on the given ImageView; pickimg is written in doInBackground and
	 * read in onPostExecute.
	 */
	class LoadImageTask extends AsyncTask<String, Void, String> {    
			 
		Bitmap pickimg = null;
		String errorMessage="",picturePath="";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ImageView ivImage;
		
	        public LoadImageTask(String path, ImageView image) {
	            super();
	            picturePath = path;
		        ivImage = image;
	        }
	        
	        @Override
			protected void onPreExecute() {
	
	                
	        }
	        // decodes, downsamples and rotates the image in the background
	        @Override
	        protected String doInBackground(String ... params) {
	            
	        	try {
					
	        		Log.i("inside", "LoadImageTask");
	        		Log.i("inside async",""+picturePath);
					File f = new File(picturePath);

					Log.i("File Exsits",""+f.exists());
						
					 // Size in kilobytes, truncated; a missing file has length 0 and counts as 0
					 // KB.
					 int file_size = Integer.parseInt(String.valueOf(f.length()/1024));
					 Log.e("file_size", " "+file_size);
					 
					 ExifInterface ei = new ExifInterface(f.getAbsolutePath());
					 // When the file has no orientation tag, ORIENTATION_NORMAL is used and the
					 // image is not rotated.
					 int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
					 
					 Log.d("EXIF", "Exif: " + orientation);
				
					 
					 Matrix matrix = new Matrix();
					 
						 // Maps the EXIF value to clockwise degrees for the matrix; for example
						 // ROTATE_90 gives a 90 degree turn, applied later in createBitmap.
						 if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						     matrix.postRotate(90);
						     
						     
						 }
					
						 else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						     matrix.postRotate(180);
						     
						 }
					
						 else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						     matrix.postRotate(270);
						     
						 }
						 else {
						 	matrix.postRotate(0);
						 							    
						 }

					try
					{
						BitmapFactory.Options options = new BitmapFactory.Options();
						  if(file_size < 1000){
							Log.e("image size is less","image size is less");
							  pickimg = BitmapFactory.decodeFile(f.toString());
					  	}
						// The bitmap kept uses inSampleSize 2 below 2000 KB and 4 otherwise; for
						// example a 4000x3000 photo of 1500 KB decodes to 2000x1500, and at 2500
						// KB to 1000x750.
						if(file_size < 2000)
					  	{
						    options.inSampleSize = 2;
						   	pickimg = BitmapFactory.decodeFile(f.toString(), options);
					  	}
						else
					  	{
							Log.e("image size is heavy","image size is heavy");
						   	options.inSampleSize = 4;
						   	pickimg = BitmapFactory.decodeFile(f.toString(), options);
					}
				
				  // Makes a rotated, filtered copy; if decoding returned null, getWidth throws,
				  // the Exception branch catches it and pickimg stays null.
				  pickimg = Bitmap.createBitmap(pickimg, 0, 0,pickimg.getWidth(),pickimg.getHeight(),matrix,true);
					}catch(OutOfMemoryError e){
						e.printStackTrace();
					}
					catch (Exception e) {
						Log.e("Bitmap Load Error", "Failed to load");
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
	            	  
	        // errorMessage is never changed here, so the result is always empty; onPostExecute
	        // decides by pickimg alone.
	        return errorMessage;
	        }
	        
	        // once the image is processed and associated to the bitmap we put the bitmap on the image view
	        @Override
	        protected void onPostExecute(String result) {
	                super.onPostExecute(result);
	                // pickimg is null when the file is missing or decoding failed, and the view
	                // then keeps its current image.
	                if(pickimg != null)
	                {
	                	ivImage.setImageBitmap(pickimg);
	                }
	                else
	                {
	                	Log.e("Bitmap null", "Bitmap null");
	                }
	        }
	        
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Reloads prefs first so the stripeStatus checks below see the latest saved value.
		GetPreferences();
		if (requestCode == REQUEST_CODE_PAYMENT_STRIPE) {

			if (resultCode == Activity.RESULT_OK) {
				try{
					SDK_LeanPlum.TrackLeanPlumEvent("Stripe_Account_Created");
				}catch(Exception e){}
				editor.putString("stripeStatus", "Y");
				editor.commit();
				
				
						Intent iPost = new Intent(this, PostItemActivity.class);
					startActivity(iPost);
					finish();

			} else {
				Toast.makeText(this,
						"Please link your stripe account to sell item",
						Toast.LENGTH_LONG).show();

			}
		}
		// 230 is the return from SellItemFasterContact after login; whatever its result code, the
		// flow continues with the Stripe check.
		if(requestCode == 230)
		{
					
			if(!stripeStatus.equals("Y"))
			{
				new CreateStripeAccount().execute();
			}else {
				Intent iPost = new Intent(this, PostItemActivity.class);
				startActivity(iPost);
				finish();
			}
		}
		// A successful login (115) opens the contact screen with back=yes; a cancelled result from
		// any request enables Post again.
		if (resultCode == Activity.RESULT_OK  && (requestCode == 115 ) ) {
			rlPost.setEnabled(false);
			Intent iMenuBtn = new Intent(PriviewItem.this,SellItemFasterContact.class);
			iMenuBtn.putExtra("back", "yes");
			startActivityForResult(iMenuBtn, 230);

		} else if(resultCode == Activity.RESULT_CANCELED)
		{
			rlPost.setEnabled(true);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back always goes to the category screen instead of the previous activity, and the event
		// is not passed on.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(this, SelectItemsCategory.class);
			startActivity(i);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


/**
 * Calls the server with the user id and stores response.code in stripeSuccess, then onPostExecute
 * picks the next step from that code; doInBackground always returns null, so the Boolean is
 * unused.
 */
private class CreateStripeAccount extends
AsyncTask<Void, Void, Boolean> {
JSONObject json, json2;

private ProgressDialog dialog;

@Override
protected void onPreExecute() {
// Indeterminate progress dialog shown during the request and dismissed first thing in
// onPostExecute.
dialog = ProgressDialog.show(PriviewItem.this,
    "Please wait", "", true);
// Reset before each run so an old code can't decide this run's result; an empty code leads to the
// network message.
stripeSuccess = "";

}

@Override
protected Boolean doInBackground(Void... params) {
// The user id is read from prefs again instead of using the cached strUserID.
String url = WebServices.newBaseUrl
		+"conn_create_account_mannaged.php?user_id="
 		  + prefs
 		.getString("UserID", "");

			HttpClient httpclientGet;
			HttpGet httpget;
			HttpResponse responseGet;
			try {

			httpclientGet = new DefaultHttpClient();
			Log.v("URL DAta", url);
			httpget = new HttpGet(url);
			} catch (Exception e) {
			e.printStackTrace();
			// Returning early leaves stripeSuccess "", as onPreExecute set it, so onPostExecute
			// shows the network message.
			return null;
			}
			try {
			responseGet = httpclientGet.execute(httpget);
			} catch (Exception e1) {
			// A failed request returns early with stripeSuccess still empty, which onPostExecute
			// reports as a slow connection.
			return null;

			}
			try {
			HttpEntity resEntityGet = responseGet.getEntity();
			if (resEntityGet != null) {
			InputStream instream = resEntityGet.getContent();
			String result = Refrence
				.convertStreamToString(instream);
			// Expects an object with a "response" member holding "code", plus "email" and
			// "connect_link" for code 301; parse errors are caught and keep whatever code was
			// already set.
			json = new JSONObject(result);
			Log.d("re" + result, "msg");
			json2 = json.getJSONObject("response");
			stripeSuccess = json2.getString("code");

			if (stripeSuccess
				.equalsIgnoreCase("301")) {

			sellerStripeEmail = json2
				.getString("email");

			stripeLink = json2
				.getString("connect_link");

			}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

return null;
}

protected void onPostExecute(final Boolean success) {
super.onPostExecute(success);
dialog.dismiss();
// 200 means the account is ready: "Y" is saved and PostItemActivity opens with showtest=yes.
if (stripeSuccess.equals("200")) {

editor.putString("stripeStatus", "Y");
editor.commit();
Intent iPost = new Intent(PriviewItem.this, PostItemActivity.class);
iPost.putExtra("showtest", "yes");
startActivity(iPost);
finish();

}

else if (stripeSuccess.equalsIgnoreCase("302")) 
{

Toast.makeText(PriviewItem.this,
    "Please verify your email before listing item.",
    Toast.LENGTH_LONG).show();
}
else if (stripeSuccess.equalsIgnoreCase("301"))
dialogshow(1, "Please link your stripe account to sell item");
else
{
// Any other code, including an empty one after a network or parse failure, enables Post again so
// the user can retry.
rlPost.setEnabled(true);
Toast.makeText(PriviewItem.this,
    "Your internet connection is too slow",
    Toast.LENGTH_LONG).show();
}

}

}

	
}
