/*
 * Fills a list with one row per leaderboard group, showing its rank, its name and a line with
 * total distance and fundraising. The adapter reads the groups list that the caller passes in, and
 * GroupListFragment replaces mGroups and then calls notifyDataSetChanged to refresh the rows.
 * getView reuses a recycled row when there is one: the row carries its view holder as its tag, so
 * its text views are looked up only once, when the row is first inflated.
 */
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

public class GroupFullStatItemAdapter extends BaseAdapter {

    // Variables
    private Context mCtxt;
    /**
     * Public so the owning fragment can swap in a new list in place. The row count, and every
     * position passed to getView, come from this list, so it must not be null while the list is on
     * screen.
     */
    public List<LeaderboardGroup> mGroups;
    private LayoutInflater mLayoutInflater = null;

    /**
     * Constructor
     */
    public GroupFullStatItemAdapter(Context ctxt, List<LeaderboardGroup> groups) {
        mCtxt = ctxt;
        mGroups = groups;
        mLayoutInflater = (LayoutInflater) mCtxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return mGroups.size();
    }

    public Object getItem(int position) {
        return null;
    }

    /**
     * The row id is the position, so ids follow the list order rather than any particular group.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Override of BaseAdapter method. Sets up the view for the cell at the given position
     */
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        View v = convertView;

        GroupFullStatListViewHolder viewHolder; // view lookup cache stored in tag

        // A new row is inflated only when the list has no recycled view to offer. A recycled view
        // is expected to carry the holder that this branch stored as its tag, because the other
        // branch casts that tag back.
        if (convertView == null) {

            // Inflate an instance of the cell
            v = mLayoutInflater.inflate(R.layout.cell_group_full_stat, null);

            // Inflate a new view holder for the cell
            viewHolder = new GroupFullStatListViewHolder(v);

            // Store the holder with the view.
            v.setTag(viewHolder);

        } else {
            viewHolder = (GroupFullStatListViewHolder) v.getTag();
        }

        LeaderboardGroup group = mGroups.get(position);

        viewHolder.mTVName.setText(group.mName);

        // Rank is the position counted from one, so the first group in the list shows "1" and the
        // tenth shows "10". The ranking therefore relies on the list already arriving in
        // leaderboard order.
        viewHolder.mTVPosition.setText(Integer.valueOf(position + 1).toString());

        float distanceInMetres = group.mTotalDistance;
        double distanceInMiles = MathUtils.m2mi(distanceInMetres);

        float fundraising = group.mFundraising;

        // Both values are rounded to whole numbers, and the pound sign is joined into the format
        // string. For example, if distanceInMiles is 12.6 and fundraising is 250.4, the row reads
        // "Distance: 13mi Fundraising: £250".
        viewHolder.mTVValue.setText(String.format("Distance: %.0fmi Fundraising: " + '£' + "%.0f", distanceInMiles, fundraising));

        return v;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Holder class containing the views
     */
    class GroupFullStatListViewHolder {

        @InjectView(R.id.tv_gfs_position)
        TextView mTVPosition;
        @InjectView(R.id.tv_gfs_name)
        TextView mTVName;
        @InjectView(R.id.tv_gfs_values)
        TextView mTVValue;

        public GroupFullStatListViewHolder(View base) {
            ButterKnife.inject(this, base);
        }
    }

}
