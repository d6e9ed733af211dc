package com.telrivik.ski2themoon.leaderboards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telrivik.corelibrary.utilities.MathUtils;
import com.telrivik.ski2themoon.R;

import java.util.List;

/**
 * List adapter showing each group's name and its mDistance converted to miles, used for the
 * nearby-groups list.
 */
public class GroupDistanceItemAdapter extends BaseAdapter {

    // Variables
    private Context mCtxt;
    /**
     * Public so the fragment can swap in a new list before calling notifyDataSetChanged; the
     * adapter keeps no copy.
     */
    public List<LeaderboardGroup> mGroups;
    private LayoutInflater mLayoutInflater = null;

    /**
     * Constructor
     */
    public GroupDistanceItemAdapter(Context ctxt, List<LeaderboardGroup> groups) {
        mCtxt = ctxt;
        mGroups = groups;
        mLayoutInflater = (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // Throws if mGroups is null, so callers must never hand this adapter a null list.
        return mGroups.size();
    }

    public Object getItem(int position) {
        // Returns null rather than the group, so callers must look rows up in their own list by
        // position.
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Override of BaseAdapter method. Sets up the view for the cell at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        GroupDistanceListViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            // Inflate an instance of the cell
            v = mLayoutInflater.inflate(R.layout.cell_group_distance, null);

            // Inflate a new view holder for the cell
            viewHolder = new GroupDistanceListViewHolder(v);

            // Store the holder with the view.
            v.setTag(viewHolder);

        } else {
            viewHolder = (GroupDistanceListViewHolder) v.getTag();
        }

        // Read by position from the live list, which must not shrink between getCount and this
        // call.
        LeaderboardGroup group = mGroups.get(position);

        viewHolder.mTVName.setText(group.mName);

        float distanceInMetres = group.mDistance;
        // mDistance is taken as metres and converted here for display.
        double distanceInMiles = MathUtils.m2mi(distanceInMetres);

        // Shows one decimal place, e.g. 16093 m becomes "10.0 mi"; the metres argument is passed
        // but not used by the format string.
        viewHolder.mTVDistance.setText(String.format("%.1f mi", distanceInMiles, distanceInMetres));

        return v;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holder class containing the views
     */
    class GroupDistanceListViewHolder {

        @InjectView(R.id.tv_gd_name)
        TextView mTVName;
        @InjectView(R.id.tv_gd_distance)
        TextView mTVDistance;

        public GroupDistanceListViewHolder(View base) {
            ButterKnife.inject(this, base);
        }
    }

}
