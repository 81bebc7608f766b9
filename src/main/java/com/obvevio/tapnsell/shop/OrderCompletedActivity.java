/*
 * Shows the success screen after an order is placed and sends "Purchased" to UXCam and
 * "Completed_Order" to LeanPlum. Its only setup step, IntializeView, runs from onCreate. It reads
 * the item, sender and order number from the launch intent, and the item and user image URLs from
 * the app preferences. The chat image opens ChatActivity in a new cleared task, continue closes
 * only this screen, and the device back key returns to HomeActivity. The chat path, and the back
 * and menu paths if those views are shown, also finish any ItemDetails activity still held in
 * ItemDetails._itemdetail.
 */
package com.obvevio.tapnsell.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.HomeActivity;
import com.obvevio.tapnsell.MarketingSDK.SDK_LeanPlum;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ImageLoaderforRounded;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.uxcam.UXCam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderCompletedActivity extends Activity implements View.OnClickListener{

	private ImageView ivBack, ivItemImage,ivMenu,_chat,_userpic;       
	private ConnectionDetector cd;
	private TextView tvOrderNo, tvHeader;
	private SharedPreferences.Editor editor;
	private String INTERNETMSG="No internet connection!";
	Button continue_button;
	private SharedPreferences prefs;
	public String  strRatting_Image,strRatting_UserName, strRatting_Review ="";
	private String strItemId="",strIsLast="",strMeetupRequied="";
	private String strDeleveryoption="",strImage="",strUserImag="",strFromId="";
	private DisplayImageOptions options;
	private String strPosition="",strOrderId="",strUserId="",strLatitude="",strLongitude="";
	public ImageLoaderforRounded imageLoader;
	private WebServices webservice;
	/**
	 * Replaced by the "ItemArray" extra when the intent has extras, and it becomes null if that
	 * extra is absent.
	 */
	ArrayList<String> mItemList =new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ordercomplete);
		IntializeView();
	}

	public void IntializeView()
	{
		webservice=new WebServices();
		imageLoader=new ImageLoaderforRounded(this);
		cd = new ConnectionDetector(OrderCompletedActivity.this);
		
		// Tags the UXCam session with the purchase property as soon as the screen is set up.
		Map<String ,String> _Uxmap = new HashMap<>();
		_Uxmap.put("property","Purchased");
		UXCam.addTagWithProperties("Tag",_Uxmap);
		
		prefs = getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
		editor = prefs.edit();
		
		// A tracking failure is swallowed so the success screen still appears.
		try{SDK_LeanPlum.TrackLeanPlumEvent("Completed_Order");}catch(Exception e){}
		
		// Transparent placeholders leave the item slot empty while loading, for an empty URL and
		// on failure.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.transperant)
		.showImageForEmptyUri(R.drawable.transperant)
		.showImageOnFail(R.drawable.transperant)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565) 
		.build();

		tvOrderNo=(TextView)findViewById(R.id.tvOrderNo);
		ivItemImage=(ImageView)findViewById(R.id.ivItem);
		continue_button=(Button)findViewById(R.id.continue_button);
		_userpic=(ImageView)findViewById(R.id.userImageview);
		ivBack=(ImageView)findViewById(R.id.ivBack);
		ivMenu=(ImageView)findViewById(R.id.ivMenu);
		tvHeader=(TextView)findViewById(R.id.tvHeader);
		_chat=(ImageView)findViewById(R.id.imageView_chat);
		_chat.setOnClickListener(this);
		continue_button.setOnClickListener(this);
		
		// With extras present, a missing key yields null; with no extras at all, the fields keep
		// their "" defaults.
		Bundle b = getIntent().getExtras();
		if(b!=null){
			strItemId=b.getString("itemid");
			strFromId=b.getString("from_id");
			mItemList = (ArrayList<String>) b.getSerializable("ItemArray");
			strPosition=b.getString("position");
			strOrderId=b.getString("orderid");
		}
		
		// Clears two flags from the app preferences and commits right away.
		editor.remove("S_ComefromonePageCheck");
		editor.remove("ComefromonePageCheck");
		editor.commit();
		
		tvHeader.setText("Success!");
		tvHeader.setTextSize(20);
		// Back and menu are hidden here, so their onClick branches run only if something makes
		// these views visible again.
		ivBack.setVisibility(View.GONE);
		ivMenu.setVisibility(View.GONE);
		ivBack.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		
		//=============getting from preferances================================================================================
		GetPreferences();
		//=============================================================================================================================================
		ImageLoader.getInstance().displayImage(strImage, ivItemImage, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
               
            }
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            	
            }
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
            }
        });
		//=============================================================================================================================================
	     AQuery androidAQuery=new AQuery(this);
		// GetPreferences must already have run so strUserImag is set; AQuery skips its memory
		// cache and uses its file cache.
		androidAQuery.id(_userpic).image(strUserImag, false, true);
		// The empty-string prefix turns a null order id into the text "null".
		tvOrderNo.setText(""+strOrderId);
	}

	public void GetPreferences()
	{
		// Every value defaults to "" when its key was never stored.
		strUserId	 = prefs.getString(	"UserID", "");
	    strLatitude	 = prefs.getString("lat", "");
	    strLongitude = prefs.getString("long", "");
	    strImage	 = prefs.getString("CHKImage", "");
	    strUserImag=prefs.getString("user_image", "");
	}

	 @Override
	 public void onClick(View v) {
	  switch (v.getId()) {
	  case R.id.ivBack:
		  
		  // Opens home, also closes the item details screen if one is still referenced, then
		  // closes this screen.
		  Intent intent=new Intent(OrderCompletedActivity.this,HomeActivity.class);
	       startActivity(intent);
	       if(ItemDetails._itemdetail!=null)
	    	    ItemDetails._itemdetail.finish();
	       finish();
	    	    
		
	   break;
	  case R.id.ivMenu:
			// Any exception while opening the board is ignored and this screen stays open.
			try{
			Intent in = new Intent(OrderCompletedActivity.this, TapBoardActivity.class);
			// NEW_TASK with CLEAR_TASK empties the current task, so TapBoardActivity becomes its
			// only activity.
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(in);
			
			if(ItemDetails._itemdetail!=null)
			ItemDetails._itemdetail.finish();
			
		     finish();
			
	     
	  } 
	  catch (Exception e) {
			}
	    break;
	  case R.id.continue_button:
		  try{SDK_LeanPlum.TrackLeanPlumEvent("Tapped_Continue_Shopping_On_OCS");}catch(Exception e){
				e.printStackTrace();
			  }
		  // Continue closes only this screen and does not touch ItemDetails, so whatever lies
		  // beneath it is shown again.
		  finish();
		  
		  break;
		  

         case R.id.imageView_chat:
         
	 	          try {
	 	  		    // Chat opens in a cleared task, like the menu path, and carries the item and
	 	  		    // sender ids read in IntializeView.
	 	  		    Intent i = new Intent(OrderCompletedActivity.this, ChatActivity.class);
	 	  		    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	 	  		    i.putExtra("itemid",strItemId);
	 	  		    i.putExtra("from_id",strFromId);
	 	  		    // Position and list id are always passed as "0".
	 	  		    i.putExtra("ITEMPOSITION","0");
	 		        i.putExtra("Chat_Back","home");
	 		        i.putExtra("idlist", "0");
	 	  		    startActivity(i);
	 	  			
	 	  			if(ItemDetails._itemdetail!=null)
	 		 	        ItemDetails._itemdetail.finish();
	 		        
	 		 	    finish();
	 	  		   
	 	          } 
	 	          catch (Exception e) {
	 				}
	 	    
	    break;
	  default:
	   break;
	  }
	 }

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	

	  if(keyCode == KeyEvent.KEYCODE_BACK){
		  // CLEAR_TOP brings an existing HomeActivity forward and removes the activities above it.
		  Intent intent=new Intent(OrderCompletedActivity.this,HomeActivity.class);
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	          startActivity(intent);
	          finish();
	   // Returns false without calling super, so the default back handling in Activity.onKeyDown
	   // does not run here.
	   return false;
	  }
	   return super.onKeyDown(keyCode, event);

	 }
}
