/*
 * Turns a caller-supplied list of NavigationItem values into drawer rows, each showing the item's
 * name and optional icon. Rows are inflated once with their views cached in a holder kept as the
 * view's tag, then rebound on each getView call as the list recycles them.
 */
package com.telrivik.ski2themoon.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.ski2themoon.R;

import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter {
	private Context mCtxt;
	/**
	 * Kept by reference, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<NavigationItem> mNavigationItems;
	
	public NavigationDrawerListAdapter(Context ctxt, List<NavigationItem> navigationItems) {
		mCtxt = ctxt;
		mNavigationItems = navigationItems;
	}

	@Override
	public int getCount() {
		return mNavigationItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mNavigationItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an item only while the list order
		// is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		NavigationCellViewHolder viewHolder;
		if(convertView == null){
			v = LayoutInflater.from(mCtxt).inflate(R.layout.cell_navigation_item, null);
			viewHolder = new NavigationCellViewHolder(v);
			v.setTag(viewHolder);
		}else{
			viewHolder = (NavigationCellViewHolder)v.getTag();
		}
		
		NavigationItem item = mNavigationItems.get(position);

		viewHolder.mNameTextView.setText(item.getName());
		// A null icon clears the image a recycled cell kept from its previous row.
		if(item.getDrawableResource() != null){
			viewHolder.mIconImageView.setImageResource(item.getDrawableResource());
		}else{
			viewHolder.mIconImageView.setImageDrawable(null);
		}
		
		return v;
	}
	
	/**
	 * Holds the icon and name views so findViewById runs once per inflated row, not on every bind.
	 */
	private class NavigationCellViewHolder {
		public ImageView mIconImageView;
		public TextView mNameTextView;
		
		public NavigationCellViewHolder(View base) {
			mIconImageView = (ImageView)base.findViewById(R.id.iv_cn_icon);
			mNameTextView = (TextView)base.findViewById(R.id.tv_cn_name);
		}
	}
	
}
