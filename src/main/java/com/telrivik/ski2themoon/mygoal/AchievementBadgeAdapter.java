/*
 * Feeds a list or grid with three badge cells, each pairing a medal image with one day-distance
 * value read from the app-wide Ski2TheMoon instance. getView inflates a cell once and caches its
 * two child views in a holder stored as the view's tag, so recycled cells skip the lookups. The
 * position picks both the value and the medal.
 */
package com.telrivik.ski2themoon.mygoal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrivik.ski2themoon.R;
import com.telrivik.ski2themoon.Ski2TheMoon;

import java.util.List;

public class AchievementBadgeAdapter extends BaseAdapter {
	
	private Context mCtxt;
	private LayoutInflater mInflater;
	
	public AchievementBadgeAdapter(Context ctxt) {
		mCtxt = ctxt;
		mInflater = LayoutInflater.from(mCtxt);
	}

	@Override
	public int getCount() {
		// Fixed at three, so the achievements list from Ski2TheMoon must hold at least three
		// entries or getView's get(position) throws.
		return 3;	// TODO: dynamic
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private class ViewHolder {
		public ImageView badge;
		public TextView value;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.cell_achievement_badge, null);
			holder = new ViewHolder();
			holder.badge = (ImageView)convertView.findViewById(R.id.iv_ab_badge);
			holder.value = (TextView)convertView.findViewById(R.id.tv_ab_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		String valueToSet = null;
		// The same params object is edited and set back, which gives the label a 10-pixel margin
		// on every side.
		RelativeLayout.LayoutParams valueParams = (RelativeLayout.LayoutParams)holder.value.getLayoutParams();
		if (position < 3) {	// TODO: Dynamic
			valueParams.setMargins(10, 10, 10, 10);
			List<Float> dayDistanceAchievements = Ski2TheMoon.getInstance().dayDistanceAchievements();
			valueToSet = dayDistanceAchievements.get(position).toString();
		}
		holder.value.setLayoutParams(valueParams);
		holder.value.setText(valueToSet);
		
		// Bronze is the starting value, so a position past 2 would also show bronze; positions 0,
		// 1 and 2 map to bronze, silver and gold.
		int badgeResId = R.drawable.badge_straight_medal_bronze;
		switch (position) {
		case 0:
			badgeResId = R.drawable.badge_straight_medal_bronze;
			break;
		case 1:
			badgeResId = R.drawable.badge_straight_medal_silver;
			break;
		case 2:
			badgeResId = R.drawable.badge_straight_medal_gold;
			break;
		}
		holder.badge.setImageResource(badgeResId);
		
		return convertView;
	}

}
