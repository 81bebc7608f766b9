/*
 * Shows a grid of category tiles and turns a tap into a launch of ListActivity with the filter
 * extras for that tile. onCreate inflates the layout and calls InitializeView, which binds the
 * header, back icon and GridView and gives imageId to CustomCatGrid. The grid position is the only
 * link between a tile and its filter: the adapter draws imageId[position] and the click listener
 * switches on that same position. Because of this, the order of imageId and the switch cases must
 * change together. Both the back icon and the hardware back key replace this screen with
 * HomeActivity.
 */
package com.obvevio.tapnsell;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvevio.tapnsell.shop.ListActivity;

public class SearchCategoryActivity extends Activity implements View.OnClickListener{
	private TextView tvHeader;
	private ImageView ivBack;
	private GridView gridview;
	private CustomCatGrid adapter;
	/**
	 * Drawable for each tile in display order. Its length (13) sets the grid size, and index i
	 * must match case i in the click switch; for example, index 5 draws the furniture button and
	 * case 5 sends category id "107".
	 */
	int imageId[] = { R.drawable.new_listing_category_btn,
            R.drawable.nearby_category_btn,
            R.drawable.friends,
			R.drawable.sporting_category_btn,
			R.drawable.appliances_category_btn,
			R.drawable.furniture_category_btn,
			R.drawable.kids_category_btn, R.drawable.women_category_btn,
			R.drawable.jewellery_category_btn,
			R.drawable.electronics_category_btn,
			R.drawable.men_category_btn, R.drawable.motors_category_btn,
			R.drawable.collectibles_category_btn,};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_cat_activity);
		InitializeView();
	}
	
	/**
	 * Must run after setContentView, because every findViewById here searches the
	 * search_cat_activity layout.
	 */
	public void InitializeView(){
		tvHeader = (TextView) findViewById(R.id.tvHeader);
		ivBack = (ImageView)findViewById(R.id.ivBack);
		tvHeader.setText("Browse Categories");
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new CustomCatGrid(this, imageId);
		gridview.setAdapter(adapter);
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        Log.i("clicked_position", position+"");
		        // Each case builds a fresh Intent with three string extras. categoryid is empty
		        // for new listings and nearby and a fixed id otherwise, ListingType names the
		        // listing, and shop_back is SearchCat in every case. getCount returns 13, so
		        // positions run 0 to 12 and the default branch is only a guard.
		        switch (position) {
					
				case 0:{   //new listings
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "");
					intent.putExtra("ListingType", "Listings");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
					
				case 1:{   //Nearby
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "");
					intent.putExtra("ListingType", "Nearby");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
					
				case 2:{   //friends
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "11");
					intent.putExtra("ListingType", "friends");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 3:{   //sporting
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "2");
					intent.putExtra("ListingType", "Sports");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 4:{  //appliances
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "3");
					intent.putExtra("ListingType", "Appliances");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 5:{  //furniture
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "107");
					intent.putExtra("ListingType", "Furniture");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 6:{  //kids
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "5");
					intent.putExtra("ListingType", "Kids");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 7:{  //women
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "6");
					intent.putExtra("ListingType", "Women");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 8:{  //jewellery
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "7");
					intent.putExtra("ListingType", "Jewelry");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 9:{  //electronics
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "8");
					intent.putExtra("ListingType", "Electronics");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 10:{  //men
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "9");
					intent.putExtra("ListingType", "Men");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 11:{  //motors
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "10");
					intent.putExtra("ListingType", "Motors");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				
				case 12:{  //collectibles
					Intent intent = new Intent(SearchCategoryActivity.this, ListActivity.class);
					intent.putExtra("categoryid", "1");
					intent.putExtra("ListingType", "Collectibles");
					intent.putExtra("shop_back", "SearchCat");
					startActivity(intent);
					break;
				}
				default:
					break;
				}
		    }
		});
		ivBack.setOnClickListener(this);
	}
	
	/**
	 * Adapter over the drawable ids only. It keeps the array it is given rather than a copy, so
	 * tile count and images follow imageId.
	 */
	public class CustomCatGrid extends BaseAdapter {
        private Context mContext;
        private final int[] Imageid;
        /**
         * Holds the Holder of the row bound most recently; getView overwrites it on every call, so
         * it means nothing outside one call.
         */
        Holder holder = null;

        public CustomCatGrid(Context c, int[] Imageid) {
            mContext = c;
            this.Imageid = Imageid;
        }

        @Override
        public int getCount() {
            return Imageid.length;
        }

        /**
         * No item objects or ids are exposed. The click listener works from position alone, so
         * this returns null and getItemId returns 0 for every position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates grid_single only when there is no recycled view, and stores a Holder with its
         * ImageView as the view's tag so recycled views skip the lookup. In both cases the image
         * is reset from Imageid[position], because a recycled view still shows the drawable of the
         * tile it last held.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View grid;
            if (convertView == null) {
            	holder = new Holder();
                grid = inflater.inflate(R.layout.grid_single, null);
                holder.ItemImage = (ImageView) grid.findViewById(R.id.imageView1);
                grid.setTag(holder);
            } else {
                grid = convertView;
                // reuse the holder that belongs to the recycled view
                holder = (Holder) grid.getTag();
            }

            // Each ImageView is tagged with its position; nothing in this file reads that tag.
            holder.ItemImage.setTag(position);
            holder.ItemImage.setImageResource(Imageid[position]);

            return grid;
        }
        
        private class Holder
        {
            ImageView ItemImage;
        }

}

	/**
	 * Back icon: starts HomeActivity as a new screen and then finishes this one, so this screen is
	 * not left beneath Home.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			Intent newint = new Intent(SearchCategoryActivity.this, HomeActivity.class);
			startActivity(newint);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * The back key takes the same route as the back icon and is still reported as not handled
	 * (false). Every other key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent newint = new Intent(SearchCategoryActivity.this, HomeActivity.class);
			startActivity(newint);
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
