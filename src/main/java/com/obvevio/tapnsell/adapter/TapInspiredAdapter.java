/*
 * Shows a list of items for sale, one row each with image, price, name, like count and seller
 * picture, and wires every button in the row. getView binds a recycled or new row. It stores the
 * row position in each clickable view's tag and attaches handlers that delete, favorite, chat,
 * make an offer or open details. The delete handler writes strUserId, strProductId and
 * DeletePosition into shared fields before it starts DeleteBackTask, which reads them on a worker
 * thread and reports back through static methods of TapInspireActivity. LockItemBackTask reads the
 * item, seller and distance that the details handler commits to preferences.
 */
package com.obvevio.tapnsell.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.obvevio.tapnsell.R;
import com.obvevio.tapnsell.chat.ChatActivity;
import com.obvevio.tapnsell.makeoffer.MakeOffer;
import com.obvevio.tapnsell.model.ItemGetterStters;
import com.obvevio.tapnsell.shop.BuyItemFragmentActivity;
import com.obvevio.tapnsell.shop.ItemDetails;
import com.obvevio.tapnsell.tabboard.TapInspireActivity;
import com.obvevio.tapnsell.tabboard.downmenu.TapSellReviewUser;
import com.obvevio.tapnsell.utils.ConnectionDetector;
import com.obvevio.tapnsell.utils.Custom_Dialog;
import com.obvevio.tapnsell.utils.Globals;
import com.obvevio.tapnsell.utils.ItemDetailsGetterSetter;
import com.obvevio.tapnsell.utils.Login_Dialog_Activity;
import com.obvevio.tapnsell.utils.WebServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backs the list with the caller's mList and shares the caller's image loader and display options.
 * Click handlers and the background tasks pass data through the instance fields below.
 */
public class TapInspiredAdapter extends BaseAdapter
{
	private Context con;
	/**
	 * strProductId is written by the delete click and read by DeleteBackTask. strAddressReg is
	 * filled by a successful reserve and sent as "firsttime_login".
	 */
	private String strProductId, strProductReserve, strAddressReg;
	/**
	 * Re-read from preferences on each click. Its default is "" in the delete and favorite
	 * handlers but "0" in the offer handler.
	 */
	private String strUserId;
	private ImageLoader iLoader_item;
	private WebServices webservice;
	private Intent intent;
	/**
	 * Assigned only inside click handlers, so it stays null until a row button has been tapped.
	 */
	private	SharedPreferences pref;
	private	DisplayImageOptions  options;
	private	ArrayList<ItemGetterStters> mList;
	
	private String INTERNETMSG = "No Internet Connection!";
	private String MSG = "Item already reserved";
	private ConnectionDetector cd;
	/**
	 * strFromWhere picks the delete endpoint and the back labels in LockItemBackTask.
	 * strListingType picks the chat back label.
	 */
	private String strFromWhere = "",strListingType = "";
	/**
	 * Row index of the latest delete tap. DeleteBackTask removes this index on success, so a later
	 * tap before the task ends replaces it.
	 */
	private int DeletePosition = 0;
	/**
	 * Gets the id of every item in mList on each chat tap and goes to ChatActivity as "ItemArray".
	 */
	private ArrayList<String> mItem_IdList = new ArrayList<String>();

	/**
	 * Keeps the list reference as given, so changes the caller makes to it show up after the host
	 * notifies the adapter. webservice is created later, in each task's onPreExecute.
	 */
	public TapInspiredAdapter(Context context, String strListingType, String strFromWhere, ArrayList<ItemGetterStters> mList, ImageLoader iLoader_item, DisplayImageOptions options,String userid ) 
	{
		this.con = context;
		this.mList = mList;
		this.iLoader_item = iLoader_item;
		this.options = options;
		this.strListingType = strListingType;
		cd = new ConnectionDetector(con);
		Log.e("hell", "hello");
		this.strFromWhere = strFromWhere;
		Log.e("strFromWhere",""+strFromWhere);
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0. The handlers find their row through the position tags instead.
		return 0;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent)
	{
		final Holder holder;

		// Inflates and looks up child views only when there is no recycled row. Otherwise the
		// Holder saved in the row's tag gives the same views without new lookups.
		if(v == null)
		{
			LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new Holder();
			v = inflater.inflate(R.layout.tapinspire_child, null);
			holder.ivDeletebtn = (ImageView)v.findViewById(R.id.ivDelete);
			// mainImg and main both look up ivDefault, so they are the same ImageView: the image
			// goes into mainImg and the click is set on main.
			holder.mainImg = (ImageView)v.findViewById(R.id.ivDefault);
			holder.favorite = (Button)v.findViewById(R.id. btnFav);
			holder.price = (TextView)v.findViewById(R.id.tvPrice);
			holder.name = (TextView)v.findViewById(R.id.tvName);
			holder.mOffer =(ImageView)v.findViewById(R.id.ivMakeOffer);
			holder.main =(ImageView)v.findViewById(R.id.ivDefault);
			holder.Chat =(ImageView)v.findViewById(R.id.ivChat);
			holder.user_pic=(ImageView)v.findViewById(R.id.user_pic);
			v.setTag(holder);
		}
		else
		{
			holder = (Holder)v.getTag();
		}

		// Tags are reset on every bind because a recycled row still carries the position it showed
		// before. All handlers except chat and details read their row from these tags.
		holder.favorite.setTag(position);
		holder.mOffer.setTag(position);
		holder.Chat.setTag(position);
		holder.main.setTag(position);
		holder.ivDeletebtn.setTag(position);
		holder.user_pic.setTag(position);
		
		holder.ivDeletebtn.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				pref = con.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
				strUserId  = pref.getString(Globals.USER_ID, "");
				
				// This tag was set to the current position just above, so it names the row being
				// tapped even when the view was recycled.
				DeletePosition= (Integer)holder.ivDeletebtn.getTag();
				strProductId = mList.get(DeletePosition).getItemid();
				
				// When offline the delete only shows a toast; no shared field read by the task is
				// used.
				if (cd.checkConnection())
				{
					new DeleteBackTask().execute("");
				} 
				else
				{
					Toast.makeText(con, INTERNETMSG, Toast.LENGTH_LONG).show();
				}
			}
		});
		
		if (mList.size() != 0) 
		{
			holder.favorite.setText(""+ mList.get(position).getNo_of_likes());
			// Only "Y" shows the liked icon; any other value shows the unliked one.
			if (mList.get(position).getHas_like().equals("Y")) 
			{
				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(null,con.getResources().getDrawable(R.drawable.fav_like), null,null);
			} 
			else 
			{
				holder.favorite.setCompoundDrawablesWithIntrinsicBounds(null,con.getResources().getDrawable(R.drawable.fav_unlike), null,null);
			}
			holder.price.setText("$" + mList.get(position).getPrice());
			holder.name.setText("" + mList.get(position).getName());
			
			// AQuery's image(url, memCache, fileCache) loads the seller picture from the file
			// cache but not the memory cache.
			AQuery androidAQuery = new AQuery(con);
			
			androidAQuery.id(holder.user_pic).image(mList.get(position).getUserimage(), false, true);
	  		// The listener callbacks are empty, so loading progress and failures have no effect
	  		// beyond what options sets.
	  		iLoader_item.displayImage(mList.get(position).getImage(), holder.mainImg, options, new SimpleImageLoadingListener() 
	  		{
				@Override
				public void onLoadingStarted(String imageUri, View view) 
				{
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) 
				{
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
				{
				}
			}, new ImageLoadingProgressListener() 
			{
				@Override
				public void onProgressUpdate(String imageUri, View view,int current, int total)
				{

				}
			});
	  		
		}
		holder.mOffer.setOnClickListener(new OnClickListener() 
		  {
			 @Override
			 public void onClick(View v) 
			 {
				 int ps = (Integer) v.getTag();
				 
				 ItemGetterStters im = mList.get(ps);
				 
				 Log.e("adapter_nmae", ""+im.getName());
				 
				 // Builds the offer payload with an empty like flag and the real item id. The
				 // favorite handler does the reverse.
				 ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(im.getName(),im.getImage(), im.getShort_url(),"",ps,im.getItemid());
					
					pref = con.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
					// Defaulting to "0" makes a missing user id and a stored "0" both count as
					// logged out, as does an empty string.
					strUserId  = pref.getString(Globals.USER_ID, "0");
					
					// Stores this context in a static field of TapInspireActivity before either
					// branch runs.
					TapInspireActivity.adapterContext=con;
					
					if (strUserId.length()!=0 && !strUserId.equals("0")) 
					{	
						Intent i = new Intent(con,MakeOffer.class);
						i.putExtra("values", values);
						con.startActivity(i);
						
					}
					else
					{
						// not logged in: ask for login before making an offer
						Intent intent = new Intent(con,Login_Dialog_Activity.class);
						// con must be an Activity for the cast. Request code 17 sends the login
						// result back to that activity's onActivityResult along with the offer
						// values.
						intent.putExtra("title"," MakeOffer");
						intent.putExtra("values", values);
						((Activity) con).startActivityForResult(intent, 17);
					}
				 
			 }
			 
		  });
		
		holder.user_pic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				
				int ps = (Integer) v.getTag();
				ItemGetterStters im=mList.get(ps);
				
				Log.e("adapter_nmae", ""+im.getName());
				
				// Opens the seller's profile using the user id of the tapped item and the fixed
				// flag "watch".
				Intent i = new Intent(con,TapSellReviewUser.class);
				i.putExtra("othersUserID", mList.get(ps).getUserid());
				i.putExtra("MyAccount_Flag", "watch");
				((Activity) con).startActivity(i);
				
			}
		});
		
		holder.favorite.setOnClickListener(new OnClickListener() 
		{
	
			public void onClick(View v) 
			{
				// Connectivity is checked before anything else. Offline, only a dialog appears and
				// the like state stays the same.
				if (cd.checkConnection())
				{
					int ps =(Integer) v.getTag();
					ItemGetterStters im=mList.get((Integer)v.getTag()); 
					String has_Like=im.getHas_like();
					Log.e("adapter_nmae", ""+im.getName());  
					// The payload holds the current like flag and the row position, but an empty
					// item id.
					ItemDetailsGetterSetter values = new ItemDetailsGetterSetter(im.getName(), im.getImage(), im.getShort_url(),has_Like,ps,"");
					pref = con.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
					strUserId  = pref.getString(Globals.USER_ID, "");
					
					TapInspireActivity.adapterContext=con;
					
					
					if (strUserId.length()!=0 && !strUserId.equals("0")) 
					{	
						// Calls methods on a new TapInspireActivity built by its constructor, not
						// on the running activity, and sets the static islogin flag.
						TapInspireActivity tapInspire=new TapInspireActivity();
						tapInspire.getSetterValue(values);
						TapInspireActivity.islogin=true;
						
						// toggle the like state
						if (has_Like.equals("Y")) 
						{
							// Flips the local flag, Y to N or anything else to Y, and sends the
							// new value with the item id to the favorite task. This adapter does
							// not redraw the row itself.
							mList.get((Integer)v.getTag()).setHas_like("N");
							tapInspire.executeFavTask("N", im.getItemid() , mList, ps, strUserId);
						} 
						else 
						{
							mList.get((Integer)v.getTag()).setHas_like("Y");
							tapInspire.executeFavTask("Y", im.getItemid(), mList, ps, strUserId);
						}
					}
					else
					{
						// Request code 15 separates the favorite login result from the offer one
						// (17) in the host activity.
						Intent intent = new Intent(con,Login_Dialog_Activity.class);
						intent.putExtra("title"," add to favorites");
						intent.putExtra("values", values);
						((Activity) con).startActivityForResult(intent, 15);  
					}
				}
				else
				{
					Custom_Dialog.dialogCode(2, null, "No internet connection!", con);
				}
			}
		});
	
		holder.Chat.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				int ps = (Integer) v.getTag();
				ItemGetterStters im = mList.get((Integer) v.getTag());
				
				for (int i = 0; i < mList.size(); i++) 
				{
					mItem_IdList.add(mList.get(i).getItemid());
				}
				// Opens chat with the tapped item's id, seller id and distance. The host activity
				// is then finished, after startActivity.
				Intent i = new Intent(con,ChatActivity.class);
				i.putExtra("itemid", im.getItemid());
				i.putExtra("from_id", im.getUserid());
				i.putExtra("Distance", im.getDistance());
				if(strListingType.equals("tap"))
				{
					i.putExtra("Chat_Back", "tap");
				}
				else
				{
					i.putExtra("Chat_Back", "Watch List");
				}
				i.putExtra("ItemArray",mItem_IdList);
				// Uses the position captured at bind time rather than the view tag, and sends it
				// as a string.
				i.putExtra("ITEMPOSITION", ""+position);
				((Activity)con).startActivity(i);
				((Activity)con).finish();
			}
		});
		
		holder.main.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View vi) 
			{
				if (cd.checkConnection()) 
				{
					// Commits the chosen item's id, image, name, price, seller and distance
					// synchronously. LockItemBackTask later reads ITEMID, SELLERID and DISTANCE
					// from here.
					pref = con.getSharedPreferences(Globals.APP_PREF, Context.MODE_PRIVATE);
					Editor editor = pref.edit();
					editor.putString(Globals.ITEMID,"" + mList.get(position).getItemid());
					editor.putString(Globals.ITEMIMAGE,"" + mList.get(position).getImage());
					editor.putString(Globals.ITEMNAME, "" + mList.get(position).getName());
					editor.putString(Globals.ITEMPRICE, ""+ mList.get(position).getPrice());
					editor.putString(Globals.SELLERID,"" + mList.get(position).getUserid());
	
					editor.putString(Globals.DISTANCE,"" + mList.get(position).getDistance());
					editor.commit();
			
					// Sends the ids of all items so the details screen can page through them,
					// starting at "pos".
					ArrayList<String> idList = new ArrayList<String>();
					for (int i = 0; i < mList.size(); i++)
					{
						ItemGetterStters item = mList.get(i);
						idList.add(item.getItemid());
					}

					// Checked again after the commit; both offline branches show the same dialog.
					if (cd.checkConnection()) 
					{
						Intent iParent = new Intent(con, ItemDetails.class);
						iParent.putExtra("idlist", idList);
						iParent.putExtra("pos", "" + vi.getTag());
						con.startActivity(iParent);
					}
					else 
					{
						Custom_Dialog.dialogCode(2, null,"No Internet Connection",con);
					}
				}
				else 
				{
					Custom_Dialog.dialogCode(2, null, "No Internet Connection", con);
				}
				
			}
		});
		
		return v;
	}

	/**
	 * Caches the row's child views so a recycled row needs no further findViewById calls.
	 */
	class Holder
	{
		ImageView mainImg,main,mOffer,Chat;
		Button favorite;
		TextView name, price,Ptype;
		ImageView user_pic,ivDeletebtn;
	}
	
	/**
	 * Deletes the item named by strProductId for strUserId. It returns "true" when the server
	 * status matches, "network" when no JSON comes back, and "false" otherwise.
	 */
	private class DeleteBackTask extends AsyncTask<String, Void, String> 
	{
		ProgressDialog progressDialog;
		String errorMessage;

		@Override
		protected void onPreExecute()
		{
			webservice = new WebServices();
			progressDialog = new ProgressDialog(con);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			// The blocking dialog stays up until onPostExecute, so the list can't be tapped while
			// the request runs.
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.e("userid", " " + strUserId);
			Log.e("itemid", " " + strProductId);
			JSONObject json = null;
			// A "tap" source deletes the listing; any other source removes it from the watch list,
			// with "N" as the third argument.
			if(strFromWhere.equals("tap"))
			{
				json = webservice.DeleteItemFunction(strUserId, strProductId);
			}else
			{
				json = webservice.WatchListDeleteItemFunction(strUserId, strProductId, "N");
			}

			try 
			{
				// org.json getString throws when the key is missing, so a reply without it ends in
				// the catch as "false", not "network".
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS))
					{
						errorMessage = "true";
					} else
					{
						errorMessage = "false";
					}
				} else 
				{
					errorMessage = "network";
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			String message;
			
			// Dismissed only if it is still showing, then the result is handled.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}

			if (result.equals("true"))
			{
				// On success the row at DeletePosition is removed and refreshed through static
				// methods of TapInspireActivity, not through this adapter's own list.
				TapInspireActivity.RemoveListItem(DeletePosition);
				TapInspireActivity.notifYAdapter();
				Custom_Dialog.dialogCode(2, null, "Item removed successfully.", con);
				
			} 
			else if(result.equals("network")) 
			{
				message="Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, con);
			}
			else
			{
				// Every non-success reply, including a JSON error, shows this text.
				message="No items found.";
				Custom_Dialog.dialogCode(2, null, message, con);
			}
		}
	}

	
	/**
	 * Reserves an item. The item id is read from preferences under Globals.ITEMID, and the task
	 * also uses strUserId, strProductReserve and pref, which must already be assigned before
	 * execute(); on success it opens the buy screen for the item, seller and distance stored there.
	 */
	public class LockItemBackTask extends AsyncTask<String, Void, String> 
	{
		/**
		 * message holds the server's text. optString gives "" when the key is missing, and message
		 * stays null if no JSON arrived.
		 */
		String errorMessage, message;

		@Override
		protected void onPreExecute()
		{
			webservice =  new WebServices();
		}

		@Override
		protected String doInBackground(String... params)
		{

			Log.e("userid", " " + strUserId);
			Log.e("itemid", " " + pref.getString(Globals.ITEMID, ""));
			Log.e("reserve", " " + strProductReserve);

			// The item to reserve is the one last committed under ITEMID by a details tap.
			JSONObject json = webservice.ReserveFunction(strUserId,pref.getString(Globals.ITEMID, ""),strProductReserve);
			try
			{
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					Log.i("LandLitAdapterjson",""+json);
				
					Log.i("LandLitAdapterjson",""+json.length());
					if (res.equals(Globals.STATUS))
					{
						// The server's "address" value is kept for the buy screen's
						// "firsttime_login" extra.
						strAddressReg  = json.optString("address");
						errorMessage = "true";
					} 
					else
					{
						message  = json.optString("message");
						errorMessage = "false";
					}
				} 
				else 
				{
					// A reply without the success key may still carry a message. A null reply
					// leaves message as it was.
					if (json != null)
					{
						message  = json.optString("message");
					}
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

			if (result.equals("true"))
			{						
				Log.i("strFromWhere",""+strFromWhere);
				intent = new Intent(con, BuyItemFragmentActivity.class);
				intent.putExtra("itemid", pref.getString(Globals.ITEMID, ""));
				intent.putExtra("from_id", pref.getString(Globals.SELLERID, ""));
				intent.putExtra("Distance", pref.getString(Globals.DISTANCE, ""));
				// The two branches differ only in "ProductDetail_back": "tap" for a tap source and
				// "Watch List" otherwise.
				if(strFromWhere.equals("tap"))
				{
					intent.putExtra("position", ""+pref.getString(Globals.ITEMPOSITION, ""));
					intent.putExtra("firsttime_login",strAddressReg);
					intent.putExtra("ProductDetail_back", "tap");
					intent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					con.startActivity(intent);
				}
				else
				{
					intent.putExtra("position", ""+pref.getString(Globals.ITEMPOSITION, ""));
					intent.putExtra("firsttime_login",strAddressReg);
					intent.putExtra("ProductDetail_back", "Watch List");
					intent.putExtra("shop_back", pref.getString(Globals.SHOPBACK, ""));
					con.startActivity(intent);
				}		
			} 
			else if(result.equals("network")) 
			{
				message="Your internet connection is too slow";
				Custom_Dialog.dialogCode(2, null, message, con);
			}
			else
			{
				// A rejected reserve shows the server's own message, read from the JSON by
				// optString.
				Custom_Dialog.dialogCode(2, null, message, con);
			}
		}
	}
}
