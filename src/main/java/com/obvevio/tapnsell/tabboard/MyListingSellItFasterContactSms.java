/*
 * Loads the device's phone contacts on a background task and shows them as a checkable list with a
 * name-prefix search and a select-all toggle. On share, it sends the chosen numbers and first
 * names to a web service. getContactDetails fills NameList, PhoneNoList and NumbersList, and
 * GetContacts turns them into ContactsModal rows in mContactList. Row taps and the all button then
 * rewrite NameList and PhoneNoList as the selection. SharsmsAsync packs PhoneNoList into jPhoneNo,
 * then starts TwillowSmsBackTask, which joins first names and posts both with itemid and strUrl.
 * After loading, every row is checked and both lists hold every contact, so sharing without
 * changes targets all of them.
 */
package com.obvevio.tapnsell.tabboard;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyListingSellItFasterContactSms extends Activity implements View.OnClickListener
{
	
	private ImageView ivShareBtn,ivAllBtn,ivBackbtn, ivSkipBtn;
	private ListView lvContactList;
	/**
	 * Static so UpdateAdapter can reach it; it is replaced with a new adapter each time the list
	 * is rebuilt by loading or searching.
	 */
	private static ContactCustomAdaper adapter;
	private EditText etSearch;
	/**
	 * strUrl, strType, strMsg and itemid are filled from the launching intent's extras; strUrl and
	 * itemid go to the web service call.
	 */
	private String strUrl = "", strType = "", strMsg = "",itemid="",message="",url="";
	private SharedPreferences prefs;
	private WebServices webservice;
	private String strMainPhoneString = "";
	private SharedPreferences.Editor editor;
	private String strFromWhere = "MyListingSellItFasterSMS";
	/**
	 * Rows for the full contact list; SearchContacList below holds the rows for the current search
	 * text.
	 */
	private ArrayList<ContactsModal> mContactList = new ArrayList<ContactsModal>();
	private ArrayList<ContactsModal> SearchContacList = new ArrayList<ContactsModal>();
	private ContactsModal myCateForCheck;
	private TextView tv1;
	/**
	 * Count is the list position restored after a load and, once scrolling starts, the last
	 * measured row count used for the near-bottom test.
	 */
	private int Count = 0,IntStartNewListing = 0,Cnt = 0,TotalNoContact;
	/**
	 * Right after a load this holds every contact name; after taps, the select-all button or a
	 * search, it holds only the selected names, kept index-aligned with PhoneNoList.
	 */
	private ArrayList<String> NameList = new ArrayList<String>();
	/**
	 * Display name to number map that the search scans by key.
	 */
	private HashMap<String,String> NumbersList = new HashMap<String, String>();
	private ArrayList<String> PhoneNoList = new ArrayList<String>();
	private ArrayList<HashMap<String,String>> infoMap = new ArrayList<HashMap<String,String>>();
	/**
	 * status_Check is the select-all toggle state, starting true, so the first tap on the all
	 * button clears everything. StatusCheck is the check value given to newly built rows and is
	 * only read here, so new rows start as "Y".
	 */
	private boolean status_Check = true, StatusCheck = true;
	private ArrayList<String> Contact_Ids=new ArrayList<String>();
	private Bitmap photo = null;
	private ArrayList<String> email_array = new ArrayList<String>();
	private ArrayList<String> Contactid = new ArrayList<String>();
	private String[] finalemail_array,own_email_array;
	/**
	 * Numbers to send, rebuilt by SharsmsAsync and read by TwillowSmsBackTask when it posts.
	 */
	private JSONArray jPhoneNo = new JSONArray();
	private InputStream inputStream;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sellitfaster_contact);
		// Analytics failures are swallowed so they cannot stop the screen from being set up.
		try
		{
			SDK_LeanPlum.TrackLeanPlumEvent("Sell_It_Faster_Contact_screen_is_shown");
		}
		catch (Exception e)
		{
		}
		InitializeView();
	}
		public void InitializeView()
		{
			webservice = new WebServices();
			prefs = getSharedPreferences(Globals.APP_PREF, MODE_PRIVATE);
			editor = prefs.edit();
			ivShareBtn = (ImageView) findViewById(R.id.ivShar);
			ivAllBtn = (ImageView) findViewById(R.id.ivAll);
			ivBackbtn = (ImageView) findViewById(R.id.ivBack);
			lvContactList = (ListView) findViewById(R.id.lvContact);
			etSearch = (EditText) findViewById(R.id.evSearch);
			ivSkipBtn = (ImageView) findViewById(R.id.ivMenuSkip);
			tv1=(TextView) findViewById(R.id.tv1);	
			tv1.setText("Send your listing to friends");
			// Starts the background load from an empty row list.
			mContactList.clear();
		
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				strUrl = bundle.getString("url");
				strType = bundle.getString("type");
				strMsg = bundle.getString("msg");
				itemid=bundle.getString("itemid");
				
			}
			// Contacts are read off the UI thread; the adapter is attached only in
			// GetContacts.onPostExecute.
			new GetContacts().execute("");
				
			ivSkipBtn.setOnClickListener(this);
			ivShareBtn.setOnClickListener(this);
			ivAllBtn.setOnClickListener(this);
			ivBackbtn.setOnClickListener(this);

			/*
			 * search contacts by name...
			 */
			etSearch.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence cs, int start, int before, int count)
				{
					final String serch_text = etSearch.getText().toString();
					// Clearing the search re-reads all contacts, which also discards the current
					// selection: NameList and PhoneNoList are refilled with every contact and each
					// row is checked again.
					if (serch_text.length() == 0)
					{
						SearchContacList.clear();
						NumbersList.clear();
						NameList.clear();
						PhoneNoList.clear();
						mContactList.clear();
						getContactDetails();
						for(int i=0; i<NameList.size();i++)
						{
							if (StatusCheck)
							{
								mContactList.add(new ContactsModal(String.valueOf(i),NameList.get(i),PhoneNoList.get(i),"","Y"));
							} else {
								mContactList.add(new ContactsModal(String.valueOf(i),NameList.get(i),PhoneNoList.get(i),"","N"));
							}
						}
						adapter = new ContactCustomAdaper(MyListingSellItFasterContactSms.this,R.layout.sellitfaster_contact_item, mContactList);
						lvContactList.setAdapter(adapter);
					} else {
						SearchContacList.clear();
						PhoneNoList.clear();
						NameList.clear();
						mContactList.clear();
						// Collects the names that match before the lists are rebuilt from them.
						List<String> listClone = new ArrayList<String>();
						Iterator<String> it = NumbersList.keySet().iterator(); 
                        while (it.hasNext()) {
                            String oldString = it.next();
                            // Case-insensitive prefix match on the display name, with the typed
                            // text quoted so characters such as "." or "+" match literally. For
                            // example, "an" matches "Anna Lee" and "andy" but not "Dan".
                            if (oldString.matches("(?i)("+Pattern.quote(serch_text)+").*"))
                                listClone.add(oldString);
                        }
                        Log.i("listClone items",""+listClone);
                        // NameList and PhoneNoList become just the matches, so after typing, the
                        // selection equals every matching contact.
                        for(int i=0;i<listClone.size();i++)
                        {
                        	Log.i("listClone data",""+listClone.get(i));
                        	PhoneNoList.add(NumbersList.get(listClone.get(i)));
                        	NameList.add(listClone.get(i));
                        	if (StatusCheck)
							{
								// Row ids here are positions within the match list, not within the
								// full list.
								SearchContacList.add(new ContactsModal(String.valueOf(i),listClone.get(i),NumbersList.get(listClone.get(i)),"","Y"));
							} else {
								SearchContacList.add(new ContactsModal(String.valueOf(i),listClone.get(i),NumbersList.get(listClone.get(i)),"","N"));
							}
                        }
                        adapter = new ContactCustomAdaper(MyListingSellItFasterContactSms.this,R.layout.sellitfaster_contact_item, SearchContacList);
						lvContactList.setAdapter(adapter);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
			});
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.ivBack:
				{
					finish();
				}
				break;
				case R.id.ivShar:
				{
					try
					{
						SDK_LeanPlum.TrackLeanPlumEvent("User_Taps_Share_on_Contacts_Screen");
					}
					catch (Exception e)
					{
					}
					// Packs the selected numbers first; SharsmsAsync then starts the send task
					// only if at least one number was found.
					new SharsmsAsync().execute("");
				}
				break;
				case R.id.ivMenuSkip:
				{
					finish();
				}
				break;
				case R.id.ivAll:
				{
					// When the toggle is off, every row in both lists is checked and the selection
					// is rebuilt from them.
					if (status_Check == false)
					{
						status_Check = true;
						// The selection is rebuilt with duplicates and empty values skipped,
						// checking names and numbers separately. For example, two rows named "Sam"
						// with different numbers give one "Sam" in NameList but both numbers in
						// PhoneNoList.
						PhoneNoList.clear();
						NameList.clear();
						for (int i = 0; i < SearchContacList.size(); i++)
						{
							ContactsModal search_cate = SearchContacList.get(i);
							search_cate.setCheck("Y");
							SearchContacList.set(i, search_cate);
							adapter.notifyDataSetChanged();
							String phone = search_cate.getPhoneNumber().toString();
							String name = search_cate.getDisplayName().toString();
							if (phone.length()!=0&&PhoneNoList.contains(phone) == false)
							{
								PhoneNoList.add(phone);
								
							}
							if (name.length()!=0&&NameList.contains(name) == false)
							{
								NameList.add(name);
								
							}
						}
						for (int i = 0; i < mContactList.size(); i++)
						{
							ContactsModal cate = mContactList.get(i);
							cate.setCheck("Y");
							mContactList.set(i, cate);
							adapter.notifyDataSetChanged();
							String phone = cate.getPhoneNumber().toString();
							String name = cate.getDisplayName().toString();
							if (name.length()!=0&&NameList.contains(name) == false)
							{
								NameList.add(name);
								
							}
							if (phone.length()!=0&&PhoneNoList.contains(phone) == false)
							{
								PhoneNoList.add(phone);
								
							}
						}
						
					} else {
						// Deselect path: every row is marked "N" and the selection lists are
						// emptied, so a share right after this shows the "Please select
						// contact..." toast.
						status_Check = false;
						PhoneNoList.clear();
						NameList.clear();
						for (int i = 0; i < SearchContacList.size(); i++)
						{
							ContactsModal search_cate = SearchContacList.get(i);
							search_cate.setCheck("N");
							SearchContacList.set(i, search_cate);
							adapter.notifyDataSetChanged();
							
						}
						for (int i = 0; i < mContactList.size(); i++)
						{
							ContactsModal cate = mContactList.get(i);
							cate.setCheck("N");
							mContactList.set(i, cate);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				default:
					break;
			}
		}

		/**
		 * Picks the first app that handles multi-item email sends whose package or activity name
		 * contains type, fills in the subject, recipients, text and BCC list, and opens a chooser
		 * with request code 1; onActivityResult then moves on to ShareActivity.
		 */
		private void initShareIntent(String type, String msg)
		{
			boolean found = false;
			Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
			share.setType("vnd.android.cursor.item/email");
			List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
			if (!resInfo.isEmpty())
			{
				for (ResolveInfo info : resInfo)
				{
					// Only the app names are lowercased, so type must already be lowercase to
					// match.
					if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type) )
					{
						share.putExtra(Intent.EXTRA_SUBJECT,"Can you help me out?");
						share.putExtra(Intent.EXTRA_EMAIL,own_email_array);
						share.putExtra(Intent.EXTRA_TEXT, msg);
						share.putExtra(Intent.EXTRA_BCC, finalemail_array);
						share.setPackage(info.activityInfo.packageName);
						found = true;
						break;
					}
				}
				// Returns without showing anything when no matching app exists.
				if (!found)
					return;
				try
				{
					startActivityForResult(Intent.createChooser(share, "Select"), 1);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		/**
		 * adapter class for all contact list
		 */
		private class ContactCustomAdaper extends ArrayAdapter<ContactsModal>
		{
			/**
			 * Holds the views of the row most recently bound by getView, and the click listener
			 * reads it when a row is tapped.
			 */
			ViewHolder holder;
			class ViewHolder
			{
				TextView tvContactName;
				ImageView ivRight;
				RelativeLayout rl1,rlClick;
			}

			/**
			 * The same list object the adapter was built with (mContactList or SearchContacList),
			 * so check changes made here also appear in that list.
			 */
			private ArrayList<ContactsModal> listSubCategories = new ArrayList<ContactsModal>();

			public ContactCustomAdaper(Context context, int textViewResourceId, ArrayList<ContactsModal> listSubCategories)
			{
				super(context, textViewResourceId, listSubCategories);
				this.listSubCategories = listSubCategories;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent)
			{
				holder = null;
				View v = convertView;

				// Inflates a row only when no recycled view is offered; recycled views carry their
				// ViewHolder in the tag.
				if (v == null)
				{
					LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.sellitfaster_contact_item, null);
					holder = new ViewHolder();
					holder.tvContactName = (TextView) v.findViewById(R.id.tvContactName);
					holder.rlClick = (RelativeLayout) v.findViewById(R.id.rlClick);
					holder.rl1 = (RelativeLayout) v.findViewById(R.id.rl1);
					holder.ivRight = (ImageView) v.findViewById(R.id.ivRight);
					v.setTag(holder);
				} else {
					holder = (ViewHolder) v.getTag();
				}
				final ContactsModal myCate = listSubCategories.get(position);
				
				holder.tvContactName.setText(myCate.getDisplayName());
				holder.tvContactName.setTag(myCate.getId());
				holder.rlClick.setTag(myCate.getPhoneNumber());
				holder.ivRight.setTag(myCate.getEmailAddress());
				holder.rl1.setTag(myCate);
				// Only the exact value "Y" shows the tick; any other value hides it.
				if (myCate.getCheck().toString().equals("Y"))
					holder.ivRight.setVisibility(View.VISIBLE);
				else
					holder.ivRight.setVisibility(View.GONE);
				
				holder.rlClick.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						try
						{
							 myCateForCheck = listSubCategories.get(position);
							
							// Unchecking removes the phone and the name found at the phone's index
							// in PhoneNoList, which assumes both lists share positions. If the
							// number is absent, indexOf gives -1, remove throws, and the catch
							// below swallows it. The row stays marked "N" and the lists are left
							// unchanged.
							if (myCateForCheck.getCheck().equals("Y"))
							{
								holder.ivRight.setVisibility(View.GONE);
								myCateForCheck.setCheck("N");
								String marray_phone = myCateForCheck.getPhoneNumber().toString();
								int index = PhoneNoList.indexOf(marray_phone);
								PhoneNoList.remove(index);
								NameList.remove(index);
							} else {
								// Checking adds the number and name only when they are non-empty
								// and not already present.
								holder.ivRight.setVisibility(View.VISIBLE);
								myCateForCheck.setCheck("Y");
								String marray_phone = myCateForCheck.getPhoneNumber().toString();
								if(marray_phone.length()!=0)
								{
									if(PhoneNoList.contains(marray_phone)==false)
										PhoneNoList.add(marray_phone);
								}
								String marray_name = myCateForCheck.getDisplayName().toString();
								if(marray_name.length()!=0)
								{
									if(NameList.contains(marray_name)==false)
									NameList.add(marray_name);
								}
							}
							// Writes the updated row back and redraws through the shared adapter.
							listSubCategories.set(position, myCateForCheck);
							adapter.notifyDataSetChanged();
						}
						catch (Exception e)
						{
						}
					}
				});

				return v;
			}
		}
		/**
		 * Refreshes whichever adapter was created last; it throws a NullPointerException if called
		 * before any adapter exists.
		 */
		public static void UpdateAdapter()
		{
			adapter.notifyDataSetChanged();
		}
		
		/*
		 * reads all phone contacts (name and number)...
		 */
		public void  getContactDetails()
		{ 
			// Queries phone data rows, so a contact with two numbers gives two entries with the
			// same name.
			Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
			String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
			Cursor people = getContentResolver().query(uri, projection, null, null, null);
			// A null cursor or an empty result adds nothing, leaving the lists as they were.
			if (people == null)
			{
				return;
			}
			
			int indexName = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			int indexNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			
			if (!people.moveToFirst())
			{
				return;
			}
			do
			{
				String strName   = people.getString(indexName);
				String strPhone  = people.getString(indexNumber);
				
				// Keyed by display name, so when two phone rows share a name the map keeps the
				// number from the later row, and a search row built for that name shows that
				// number. The full list's rows take their own numbers from PhoneNoList.
				NumbersList.put(strName, strPhone);
				NameList.add(strName);
				PhoneNoList.add(strPhone);
				
			} while (people.moveToNext());
			
		}
		
		/**
		 * Any returning activity, whatever its request or result code, is followed by opening
		 * ShareActivity with the "sellfastercontact" flag.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
			Intent i = new Intent(MyListingSellItFasterContactSms.this,ShareActivity.class);
			i.putExtra("flag", "sellfastercontact");
			startActivity(i);
		}
		/**
		 * Back finishes the screen and returns false; other keys get the default handling.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			boolean blnFlag = true;
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				finish();
				blnFlag = false;
			} else {
				blnFlag = super.onKeyDown(keyCode, event);
			}
			return blnFlag;
		}
		/**
		 * Loads contacts behind a non-cancelable progress dialog, then attaches the adapter and
		 * sets up scroll-triggered reloads.
		 */
		private class GetContacts extends AsyncTask<String, Void, String>
		{
			ProgressDialog progressDialog;
			String errorMessage;

			@Override
			protected void onPreExecute()
			{
				progressDialog = new ProgressDialog(MyListingSellItFasterContactSms.this);
				progressDialog.setMessage("Please wait");
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setCancelable(false);
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params)
			{
				// Row ids are indices into NameList, and every row takes the StatusCheck value as
				// its check flag.
				getContactDetails();
					for(int i=0; i<NameList.size();i++)
					{
						if (StatusCheck)
						{
							mContactList.add(new ContactsModal(String.valueOf(i),NameList.get(i),PhoneNoList.get(i),"","Y"));
						} else {
							mContactList.add(new ContactsModal(String.valueOf(i),NameList.get(i),PhoneNoList.get(i),"","N"));
						}
					}
				
				// Always reports "true"; no failure result is produced here.
				errorMessage = "true";
				return errorMessage;
			}

			@Override
			protected void onPostExecute(String result)
			{
				if (progressDialog.isShowing())
				{
					progressDialog.dismiss();
				}
				if (result.equals("true"))
				{
					// With no contacts at all, a dialog built with ShareActivity as its target is
					// shown instead of the list.
					if (mContactList.size() == 0)
					{
						Intent i = new Intent(MyListingSellItFasterContactSms.this,ShareActivity.class);
						Custom_Dialog.dialogCode(3, i, "No email address found.", MyListingSellItFasterContactSms.this);
					} else {
						adapter = new ContactCustomAdaper(MyListingSellItFasterContactSms.this,R.layout.sellitfaster_contact_item, mContactList);
						lvContactList.setAdapter(adapter);
					}
					lvContactList.setSelectionFromTop(Count, 0);
					lvContactList.setOnScrollListener(new AbsListView.OnScrollListener()
					{
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState)
						{
							// Reloading is considered only when no dialog is showing and the
							// search box is empty, so scrolling through search results never loads
							// more.
							if (progressDialog.isShowing()==false&&etSearch.getText().toString().length()==0)
							{
								int threshold = 1;
								Count = 0;
								Count = lvContactList.getCount();
								// A new load runs only when TotalNoContact exceeds Cnt, the list
								// is idle, and the last visible row is within threshold (1) of the
								// end; each such load adds 50 to IntStartNewListing.
								if (TotalNoContact>Cnt&&scrollState == SCROLL_STATE_IDLE)
								{
									if (lvContactList.getLastVisiblePosition() >= Count - threshold&&progressDialog.isShowing()==false)
									{
										IntStartNewListing +=50;
										new GetContacts().execute("");
									}
								}
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount){}
					});
				}
			}
		}
		
	/**
	 * Posts the selected numbers and first names to the web service and reports the outcome in a
	 * dialog.
	 */
	private class TwillowSmsBackTask extends AsyncTask<String, Void, String>
	{
		ProgressDialog progressDialog;
		String errorMessage;
		/**
		 * Comma-joined first names built by doInBackground.
		 */
		String jPhoneName = "";

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(MyListingSellItFasterContactSms.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("startAPi","startAPi"+NameList.size());
			// Takes the part of each non-null name before its first space and joins the non-empty
			// ones with commas. For example, ["Anna Lee", "Bo", " Lee", ""] gives "Anna,Bo", since
			// " Lee" splits to an empty first word.
			for (int i1 = 0; i1 < NameList.size(); i1++)
			{
				if(NameList.get(i1)!=null)
				{
					String _firstName = NameList.get(i1).toString();
					String phoneName;
					if (_firstName.contains(" "))
					{
						
						phoneName = _firstName.split(" ")[0];
					}
					else
					{
						phoneName = _firstName;
					}
					if(!jPhoneName.equals(""))
					{
						if(phoneName.length()!=0)
							jPhoneName += ","+phoneName;
					}
					else
					{
						if(phoneName.length()!=0)
						jPhoneName = phoneName;
					}
				}
			}
			Log.i("startAPi","startAPi"+jPhoneName);
			// Sends the numbers as a JSON array string along with the names string, itemid and
			// strUrl. The name and number counts can differ because each list was deduplicated on
			// its own.
			JSONObject json = webservice.SendtofriendurlFunction2(jPhoneNo.toString(),"",itemid,jPhoneName,strUrl,"L");
			try
			{
				// A null response maps to "network" and a success value equal to Globals.STATUS
				// maps to "true". Any other value maps to "false", and a missing key throws
				// JSONException from getString, which also gives "false".
				if (json != null && json.getString(Globals.REG_SUCCESSFULLY) != null)
				{
					String res = json.getString(Globals.REG_SUCCESSFULLY);
					if (res.equals(Globals.STATUS))
					{
						errorMessage = "true";
					} else {
						errorMessage = "false";
					}
				} else {
					errorMessage = "network";
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				errorMessage = "false";
			}
			return errorMessage;
		}

		@Override
		protected void onProgressUpdate(Void... values)
		{

		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// "network" gets a slow-connection dialog with code 2; success and other failures both
			// use code 1 with different messages.
			if (result.equals("true"))
			{
				Custom_Dialog.dialogCode(1, null, "Message sent successfully", MyListingSellItFasterContactSms.this);
			} else if (result.equals("network")) {
				Custom_Dialog.dialogCode(2, null, "Your internet connection is too slow", MyListingSellItFasterContactSms.this);
			} else {
				Custom_Dialog.dialogCode(1, null, "Error in posting", MyListingSellItFasterContactSms.this);
			}
		}
	}
	/**
	 * Turns the selected numbers into jPhoneNo and, if any exist, starts the send task.
	 */
	private class SharsmsAsync extends AsyncTask<String, Void, String>
	{
		private ProgressDialog progressDialog;
		String errorMessage;

		@Override
		protected void onPreExecute()
		{
			progressDialog = new ProgressDialog(MyListingSellItFasterContactSms.this);
			progressDialog.setMessage("Please wait");
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params)
		{
			Log.i("PhoneNoList.size()",""+PhoneNoList.size());
			// A fresh array on each share, so numbers from an earlier share are not sent again.
			jPhoneNo = new JSONArray();
			for (int i1 = 0; i1 < PhoneNoList.size(); i1++)
			{
				String phoneNo = PhoneNoList.get(i1).toString();
				if (phoneNo != null&&!phoneNo.equals("")&&!phoneNo.startsWith("1"))
				{
				}
				// Empty numbers are skipped; every other number goes into both jPhoneNo and the
				// comma-separated strMainPhoneString.
				if (phoneNo.length()!=0)
				{
					if (strMainPhoneString.length() == 0)
					{
						strMainPhoneString = phoneNo;
					} else {
						strMainPhoneString = strMainPhoneString + ", " + phoneNo;
					}
					jPhoneNo.put(phoneNo);
				}
			}
	
			Log.e("jPhoneNo", " "+String.valueOf(jPhoneNo));
			// The result is not used; onPostExecute decides from jPhoneNo alone.
			return errorMessage;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			// The send task starts only after packing is done, because it reads jPhoneNo as it
			// posts.
			if(jPhoneNo.length()==0)
			{
				Toast.makeText(MyListingSellItFasterContactSms.this, "Please select contact...", Toast.LENGTH_LONG).show();
			}else{
			new TwillowSmsBackTask().execute("");
			}
		}
	}


}
