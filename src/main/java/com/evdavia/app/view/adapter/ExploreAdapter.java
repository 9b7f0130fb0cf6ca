/*
 * Shows explore documents in one RecyclerView list, mDocs, with geolocated documents first and
 * recommended documents after them at the end. loadGeoDocuments replaces the geolocated part and
 * appends the current recommendations again. loadDocuments cuts the previous recommendations off
 * the tail and appends the new ones. onBindViewHolder tells the two kinds apart by checking
 * whether a row's document is in mRecDocs, and shows either a recommendation icon and label or a
 * geolocation icon with the distance. Each ViewHolder keeps the listener present when it was
 * created, so setDocumentListItemListener reaches only rows created after the call.
 */
package com.evdavia.app.view.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.network.dto.ExploreDocumentData;
import com.evdavia.app.view.util.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class ExploreAdapter extends RecyclerView.Adapter<ExploreAdapter.ViewHolder> {

    /**
     * Every row shown. When recommendations exist, they fill the last mRecDocs.size() entries;
     * loadDocuments depends on this when it trims the list.
     */
    private List<ExploreDocumentData> mDocs;
    /**
     * The latest recommendation list, kept by reference. It also serves as the set that marks
     * which rows in mDocs are recommendations.
     */
    private List<ExploreDocumentData> mRecDocs;
    private OnDocumentListItemListener listener;

    @Override
    public ExploreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.evdavia_explore_item, parent, false);

        return new ExploreAdapter.ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        EvdaviaApplication appInstance = EvdaviaApplication.getInstance();

        ExploreDocumentData doc = mDocs.get(position);

        // List.contains compares with the documents' equals method, not by position. A geolocated
        // document equal to a recommended one therefore gets the recommendation look.
        if(mRecDocs != null && mRecDocs.contains(doc)) {
            holder.itemRecIcon.setVisibility(View.VISIBLE);
            holder.itemGeoIcon.setVisibility(View.GONE);
            holder.itemLabel.setText(holder.itemView.getContext().getString(R.string.explore_item_recommendation_label));
        } else {
            holder.itemRecIcon.setVisibility(View.GONE);
            holder.itemGeoIcon.setVisibility(View.VISIBLE);
            // The document's distance is formatted into the distance label string resource.
            holder.itemLabel.setText(holder.itemView.getContext().getString(R.string.explore_item_distance_label, doc.getDistance()));
        }

        // An empty or null title falls back to the document code, so the title view always gets
        // text.
        if (doc.getTitle() != null && !doc.getTitle().isEmpty()) {
            holder.itemTitle.setText(doc.getTitle());
        } else {
            holder.itemTitle.setText(doc.getCode());
        }

        ViewHelper.loadDocumentThumb(appInstance, doc.getCover(), doc.getModifiedAt(), holder.itemThumb, true);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a document's id changes whenever the list is reloaded or
        // reordered.
        return position;
    }

    @Override
    public int getItemCount() {
        return (mDocs == null ? 0 : mDocs.size());
    }

    /**
     * Returns only the code of the document at that position, not the document itself.
     */
    public String getItem(int position) {
        return mDocs.get(position).getCode();
    }

    /**
     * Inserts recommended documents in the RecyclerView,
     * appending them to the documents already loaded, in place of earlier recommendations.
     */
    public void loadDocuments(ArrayList<ExploreDocumentData> docsList) {
        synchronized (this) {
            // The earlier recommendations, kept at the end of mDocs, give way to the new ones.
            if(mDocs != null && mRecDocs != null) {
                // Example: mDocs holds 5 geolocated and 3 recommended documents (size 8), so
                // subList(5, 8).clear() leaves the 5 geolocated ones. The correct slice is removed
                // only while the last mRecDocs.size() entries are the earlier recommendations.
                mDocs.subList(mDocs.size() - mRecDocs.size(), mDocs.size()).clear();
            }
            mRecDocs = docsList;

            if(mDocs == null) {
                // With no geolocated list yet, mDocs and mRecDocs become the same list object.
                mDocs = mRecDocs;
            } else {
                mDocs.addAll(mRecDocs);
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Inserts geoDocuments in the RecyclerView
     */
    public void loadGeoDocuments(ArrayList<ExploreDocumentData> geoDocsList) {
        synchronized (this) {
            // The caller's geolocated list becomes mDocs itself, and the recommendations below are
            // appended into that same list.
            mDocs = geoDocsList;

            // Appending the recommendations last keeps them at the tail, which is where
            // loadDocuments expects to find and remove them.
            if(mRecDocs != null) {
                mDocs.addAll(mRecDocs);
            }

            notifyDataSetChanged();
        }
    }

    public interface OnDocumentListItemListener {

        public void onItemClick(View view, int position, boolean longClick);
    }

    public void setDocumentListItemListener(OnDocumentListItemListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView itemThumb;
        TextView itemTitle;
        TextView itemLabel;
        ImageView itemGeoIcon;
        ImageView itemRecIcon;

        private OnDocumentListItemListener clickListener;

        ViewHolder(View v, OnDocumentListItemListener clickListener) {
            super(v);
            itemThumb = v.findViewById(R.id.item_thumb);
            itemTitle = v.findViewById(R.id.item_title);
            itemLabel = v.findViewById(R.id.item_label);
            itemGeoIcon = v.findViewById(R.id.item_geopublication_icon);
            itemRecIcon = v.findViewById(R.id.item_recommendation_icon);

            this.clickListener = clickListener;

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(@NonNull View view) {
            // getLayoutPosition gives the row's place in the current layout. The tapped row's
            // background is then reset to white.
            clickListener.onItemClick(view, getLayoutPosition(), false);
            view.setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onLongClick(@NonNull View view) {
            clickListener.onItemClick(view, getLayoutPosition(), true);
            // Returning true consumes the long press, so a plain click is not also sent for the
            // same gesture.
            return true;
        }
    }
}
