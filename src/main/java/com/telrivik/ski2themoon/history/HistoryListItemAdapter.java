/*
 * Supplies history list rows from ActivityManager's history, which leaves out the activity the
 * recorder currently holds. Each entry is a ContentValues row carrying an id, name, distance,
 * timestamp and activity type, and the row id doubles as the list item id. Before first use, the
 * constructor rebuilds the sections of any activity whose id repeats in consecutive rows, then
 * reloads, until no neighbours repeat. notifyDataSetChanged reloads the list, so calling it is how
 * owners refresh.
 */
package com.telrivik.ski2themoon.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.telrivik.android.activitymanager.ActivityManager;
import com.telrivik.android.activitymanager.activities.ActivityType;
import com.telrivik.android.activityrecorder.ActivityRecorder;
import com.telrivik.corelibrary.utilities.DateTimeUtils;
import com.telrivik.ski2themoon.R;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HistoryListItemAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater = null;
    /**
     * Each element is cast to ContentValues on use. The whole list is replaced on every reload.
     */
    private List<Object> mHistoryActivities;
    private Activity mContext;

    public HistoryListItemAdapter( Activity context ) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // while an activity id appears twice in a row, rebuild that activity's sections and reload the history
        boolean freeOfIncorrectSections = false;
        // Ends only once a full pass finds no adjacent repeat. For ids 4, 7, 7, 9, the pass stops
        // at the second 7, rebuilds activity 7's sections and reloads for another pass.
        while (!freeOfIncorrectSections) {

            boolean processedSection = false;
            // Only consecutive rows are compared. A first row whose id is 0 matches this starting
            // value and counts as a repeat.
            long lastID = 0;

            mHistoryActivities = ActivityManager.getInstance().historyWithoutActivity(ActivityRecorder.getInstance().mActivity);
            for (Object object : mHistoryActivities) {
                long id = ((ContentValues) object).getAsLong("id");
                if (id == lastID) {
                    ActivityRecorder.updateSectionsForActivity(ActivityManager.getInstance().activityWithID(id));
                    processedSection = true;
                    break;
                }
                lastID = id;
            }

            if (!processedSection) {
                freeOfIncorrectSections = true;
            }
        }

    }

    public int getCount() {
        return mHistoryActivities.size();
    }

    public Object getItem( int pos ) {
        // Rows expose no object here. Callers go by getItemId and getView instead.
        return null;
    }

    @Override
    public long getItemId( int position ) {
        ContentValues activity = (ContentValues) mHistoryActivities.get(position);
        return activity.getAsLong("id");
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent ) {

        View v = convertView;
        HistoryListViewHolder viewHolder;
        // A recycled row keeps its holder in the tag, so the view lookups run once per inflated
        // row.
        if (convertView == null) {
            v = mLayoutInflater.inflate(R.layout.cell_history_item, null);
            viewHolder = new HistoryListViewHolder(v);
            v.setTag(viewHolder);
        }
        else {
            viewHolder = (HistoryListViewHolder) v.getTag();
        }

        ContentValues activity = (ContentValues) mHistoryActivities.get(position);
        Log.d("HistoryListItemAdapter", activity.toString());

        // SET THE TITLE
        viewHolder.mTVTitle.setText(activity.getAsString("name"));

        // SET THE DISTANCE
        viewHolder.mTVDistance.setText(String.format("%.1f", activity.getAsFloat("distance_mi")) + " mi");

        // SET THE DATE
        DateTimeFormatter fmt = DateTimeFormat.forPattern("dd MMM yy");
        // The ISO 8601 timestamp is shown as two-digit day, short month name and two-digit year.
        DateTime date = DateTimeUtils.dateFromISO8601(activity.getAsString("timestamp"));
        viewHolder.mTVDate.setText(fmt.print(date));

        // SET THE ICON
        ActivityType type = ActivityType.fromInt(activity.getAsInteger("activity"));
        // Only these two types set an icon. Any other type leaves whatever image the row already
        // had, including one from a recycled row.
        if (type == ActivityType.SNOWBOARDING) {
            viewHolder.mIVActivity.setImageDrawable(mContext.getResources().getDrawable(R.drawable.hare_history_action));
        }
        else if (type == ActivityType.SKIING) {
            viewHolder.mIVActivity.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tortoise_history_action));
        }

        return v;
    }

    @Override
    public void notifyDataSetChanged() {
        // The list is reloaded before observers are notified, so they read the new count.
        mHistoryActivities = ActivityManager.getInstance().historyWithoutActivity(ActivityRecorder.getInstance().mActivity);
        super.notifyDataSetChanged();
    }

    /**
     * Built once per inflated row and kept in its tag. It holds the four child views that getView
     * fills.
     */
    class HistoryListViewHolder {
        @InjectView(R.id.tv_hc_title) TextView mTVTitle;
        @InjectView(R.id.tv_hc_distance) TextView mTVDistance;
        @InjectView(R.id.tv_hc_date) TextView mTVDate;
        @InjectView(R.id.iv_hc_activity) ImageView mIVActivity;

        public HistoryListViewHolder( View base ) {
            ButterKnife.inject(this, base);
        }
    }
}
