/*
 * Shows the signed-in user's scheduled meetup orders in a list. onCreate binds the views through
 * getView, which also reads the stored user id, and then starts MyMeetingService if a connection
 * is available. The task's background step fetches orders with WebServices.meetuporders and turns
 * each JSON entry into a MyOrderModal added to myOrderArray. It returns a status string, and
 * onPostExecute uses that string either to bind a SellerBuyerMeetupAdapter or to show a
 * Custom_Dialog. The back and menu controls open another screen and finish this one.
 */
package com.obvevio.tapnsell.tapboardsell;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.TapBoardActivity;
import com.obvevio.tapnsell.adapter.SellerBuyerMeetupAdapter;
import com.obvevio.tapnsell.model.MyOrderModal;
import com.obvevio.tapnsell.tabboard.TODOS_Activity;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.WebServices;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerBuyerMeetUpActivity extends Activity implements View.OnClickListener {
	
	private SharedPreferences prefs;
	private ConnectionDetector cd;
	private ListView lvMessage;
	private TextView tvHeader;
	private Context context;
	private ProgressDialog progressDialog;
	/**
	 * strUserId is read by doInBackground as the request key; getView sets it to "0" when no user
	 * id is stored in preferences.
	 */
	private String strUserId="",strDistance="",strReserved="",strHas_like="",strNo_of_likes="",strLatitude="",strLongitude="",strIs_last="";
	/**
	 * Scratch fields that doInBackground overwrites for each order before passing them to a
	 * MyOrderModal; after the loop they hold the last entry's values.
	 */
	private String strOrderId="",strItemId="",strItemuserId="",strName="",strPrice="",strImage="",strOrderDate="",strDeliveryEstimate="",strType="p",strShippingService="",strDeliveredDate="",
			strProcessing="",strPrice_Type="",strShipping="",strTransit="",strDelivered="";
	/**
	 * Written on the background thread and read in onPostExecute to build the adapter; entries are
	 * only appended, never cleared.
	 */
	private ArrayList<MyOrderModal>myOrderArray=new ArrayList<MyOrderModal>();
	private String strOrderType="D";
	private boolean status=false;
	private String INTERNETMSG="Interner connection is not available!";
	private ImageView ivMenu;
	private ImageView ivBack;
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_board);
	
		// Must run first, because it sets context, cd and the view fields used by the following
		// lines.
		getView();
		progressDialog=new ProgressDialog(this);
		tvHeader.setText("Schedule Meetups");
		ivMenu.setVisibility(View.VISIBLE);
		lvMessage.setDividerHeight(5);
		lvMessage.setPadding(0,10,0,0);
		ivBack.setOnClickListener(this);
		ivMenu.setOnClickListener(this);
		// From Honeycomb on, executeOnExecutor runs the task on the shared thread pool instead of
		// the default serial executor; older versions use plain execute.
		if(cd.checkConnection()){
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				new MyMeetingService().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			else
				new MyMeetingService().execute();
		}else{
			// Without a connection no task runs and the list stays empty.
			Toast.makeText(context, INTERNETMSG, Toast.LENGTH_LONG).show();
		}
	
	}

	public void getView(){
		context=this;
		lvMessage=(ListView)findViewById(R.id.lvMessage);
		ivMenu=(ImageView)findViewById(R.id.ivMenu);
		ivBack=(ImageView)findViewById(R.id.ivBack);
		tvHeader=(TextView)findViewById(R.id.tvHeader);
		cd=new ConnectionDetector(context);
		prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
		strUserId=prefs.getString(Globals.USER_ID, "0");
	}
	public class MyMeetingService extends AsyncTask<String,Void,String> {
		/**
		 * errorMessage is the result code: "true", "false" or "network", or "" if a JSONException
		 * is thrown before any of these is set.
		 */
		private String errorMessage="",msg="";
		@Override
		protected void onPreExecute() {
			if(progressDialog==null){
				progressDialog=new ProgressDialog(SellerBuyerMeetUpActivity.this);
				progressDialog.setMessage("Please Wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			WebServices services=new WebServices();
			JSONObject json=services.meetuporders(strUserId);
			try {
				// A null response gives "network". getString throws JSONException when the success
				// key is absent, which is caught below.
				if(json!=null && json.getString(Globals.REG_SUCCESSFULLY)!=null){
					String res=json.getString(Globals.REG_SUCCESSFULLY);
					// Only a success value equal to Globals.STATUS reads the "Order" array; any
					// other value yields "false" together with the server's "message".
					if(res.equals(Globals.STATUS)){
						JSONArray Item = json.getJSONArray("Order");
						for (int i = 0; i < Item.length(); i++) {
							JSONObject c = Item.getJSONObject(i);
							strOrderId =  c.getString("orderid");
							strItemId =c.getString("itemid");
							strItemuserId =c.getString("itemuserid");
							strName =c.getString("name");
							// The image URL is the localImageUrl prefix followed by the path in
							// "image", e.g. prefix plus "a.jpg". The last MyOrderModal argument is
							// always "".
							strImage = WebServices.localImageUrl;
							strImage =strImage+ c.getString("image");
							strPrice =c.getString("price");
							strOrderDate = c.getString("orderdate");
							strDeliveryEstimate =c.getString("deliveryestimate");
							strShippingService =c.getString("shippingservice");
							strDeliveredDate =c.getString("delivereddate");
							strProcessing =c.getString("processing");
							strShipping =c.getString("shipping");
							strTransit =c.getString("transit");
							strDelivered = c.getString("delivered");
							myOrderArray.add(new MyOrderModal(strOrderId, strItemId, strItemuserId, strName, strImage, strPrice, strOrderDate, strDeliveryEstimate, strShippingService, strDeliveredDate, strProcessing, strShipping, strTransit, strDelivered, ""));
						}
						errorMessage="true";
					}else if(res.equals("false")){
						errorMessage="false";
						msg=json.optString("message");
					}else{
						errorMessage="false";
						msg=json.optString("message");
					}
				}else{
					errorMessage="network";
				}
			} catch (JSONException e) {
			
				// Orders parsed before the exception stay in myOrderArray, and the task returns
				// whatever errorMessage held at that point.
				e.printStackTrace();
			}
			return errorMessage;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(progressDialog.isShowing())
				progressDialog.dismiss();
			
			// On "true", the adapter is bound to myOrderArray here on the UI thread, after parsing
			// has finished.
			if(result!=null &&  !result.equals("") && result.equals("true")){			
				Log.e("1","1");
			SellerBuyerMeetupAdapter adapter=new SellerBuyerMeetupAdapter(context, myOrderArray);
            lvMessage.setAdapter(adapter);

			}else if(result!=null && !result.equals("") && result.equals("network")){
				Log.e("2","2");
             Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", context);
			}else if(result.equals("false")){
					 Custom_Dialog.dialogCode(10, null, msg, context);
			}else{
				Log.e("3","3");
				 Custom_Dialog.dialogCode(2, null, msg, context);
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.ivBack:
			i =new Intent(context,TODOS_Activity.class);
			startActivity(i);
			finish();
			break;
		case R.id.ivMenu:
			  i =new Intent(context,TapBoardActivity.class);
				startActivity(i);
				finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode==KeyEvent.KEYCODE_BACK)
	    {
	    	  Intent i =new Intent(context,TODOS_Activity.class);
			startActivity(i);
			finish();
	        // The back key is handled here and returns without calling super, so the default back
	        // handling does not run.
	        return false;
	    }

	    return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDestroy(){
		super.onDestroy();	
		// Dismisses the dialog if it is still showing, so it does not outlive the activity's
		// window.
		if(progressDialog.isShowing())
			progressDialog.dismiss();
	}
}
