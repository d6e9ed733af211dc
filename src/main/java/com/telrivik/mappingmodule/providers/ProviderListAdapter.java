/*
 * Feeds a list of Provider objects to a list view, one row per provider showing its name and icon.
 * A row is inflated only when no view is handed in for reuse. A holder stored in the row's tag
 * keeps its two child views, so recycled rows skip the view lookups.
 */
package com.telrivik.mappingmodule.providers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrivik.mappingmodule.R;

import java.util.List;

/**
 * The goal of this class is to provide an adapter for the provider list which will be under the navigation drawer
 */
public class ProviderListAdapter extends BaseAdapter {

    private Context mCtxt;
    private List<Provider> mProviders;
    private LayoutInflater mLayoutInflater;

    public ProviderListAdapter(Context ctxt, List<Provider> providers){
        mCtxt = ctxt;
        mProviders = providers;
        mLayoutInflater = LayoutInflater.from(mCtxt);
    }

    @Override
    public int getCount() {
        return mProviders.size();
    }

    @Override
    public Object getItem(int i) {
        return mProviders.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        View returnView = view;
        if(view == null){
            // Inflated with no parent, so the cell's root layout parameters are not applied from a
            // parent.
            returnView = mLayoutInflater.inflate(R.layout.mm_provider_list_cell, null);
            ProviderListViewHolder plvh = new ProviderListViewHolder(returnView);
            returnView.setTag(plvh);
        }

        // Works for both new and recycled rows, because every row is tagged with a holder when it
        // is inflated.
        ProviderListViewHolder holder = (ProviderListViewHolder)returnView.getTag();
        Provider provider = mProviders.get(i);
        holder.mProviderNameTxtView.setText(provider.getName());
        Integer resourceID = provider.getIconResource();
        if(resourceID != null){
            holder.mProviderIconImgView.setImageResource(resourceID);
        }
        else{
            holder.mProviderIconImgView.setImageDrawable(null);
        }

        return returnView;
    }


    class ProviderListViewHolder{
        public TextView mProviderNameTxtView;
        public ImageView mProviderIconImgView;

        public ProviderListViewHolder(View base){
            mProviderNameTxtView = (TextView) base.findViewById(R.id.txtview_provider_name);
            mProviderIconImgView = (ImageView) base.findViewById(R.id.imgview_provider_icon);
        }

    }

}
