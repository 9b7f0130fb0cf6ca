/*
 * Lists a channel's documents by title and thumbnail, and loadDocuments swaps in a whole new list.
 * Unpublished documents show a fixed blocked image instead of loading their cover. Taps and long
 * presses report the row position to the OnDocumentListItemListener that the adapter held when the
 * row's ViewHolder was created. The listener should therefore be set before the RecyclerView
 * creates rows.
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
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;

public class FSChannelDocumentAdapter extends RecyclerView.Adapter<FSChannelDocumentAdapter.ViewHolder> {

    /**
     * Null until loadDocuments is first called, and getItemCount reports zero until then.
     */
    private List<EvdaviaDocument> mcvDocs;

    private OnDocumentListItemListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.channel_document_item, parent, false);

        return new FSChannelDocumentAdapter.ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EvdaviaApplication appInstance = EvdaviaApplication.getInstance();

        EvdaviaDocument doc = mcvDocs.get(position);

        // A null or empty title falls back to the document code.
        if (doc.title != null && !doc.title.isEmpty()) {
            holder.itemTitle.setText(doc.title);
        } else {
            holder.itemTitle.setText(doc.code);
        }

        // isPublished decides whether the row shows the blocked placeholder or the cover loaded
        // from coverURL.
        if(!doc.isPublished()) {
            holder.itemThumb.setImageResource(R.drawable.document_blocked);
        } else {
            ViewHelper.loadDocumentThumb(appInstance, doc.coverURL, doc.modifiedAt, holder.itemThumb);
        }

    }

    @Override
    public int getItemCount() {
        return (mcvDocs == null ? 0 : mcvDocs.size());
    }

    public void loadDocuments(List<EvdaviaDocument> docs) {
        // The list is held by reference. Later changes the caller makes to it reach the screen
        // only after another notify call.
        mcvDocs = docs;
        notifyDataSetChanged();
    }

    public interface OnDocumentListItemListener {

        void onItemClick(View view, int position, boolean longClick);

    }

    public void setDocumentListItemListener(OnDocumentListItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across loadDocuments calls.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public ImageView itemThumb;
        public TextView itemTitle;

        private OnDocumentListItemListener clickListener;

        public ViewHolder(View v, OnDocumentListItemListener clickListener) {
            super(v);
            itemThumb = (ImageView) v.findViewById(R.id.item_thumb);
            itemTitle = (TextView) v.findViewById(R.id.item_title);

            this.clickListener = clickListener;

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        @Override
        public void onClick(@NonNull View view) {
            clickListener.onItemClick(view, getLayoutPosition(), false);
            // After reporting a tap, the row background is set to white.
            view.setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onLongClick(@NonNull View view) {
            clickListener.onItemClick(view, getLayoutPosition(), true);
            // Consuming the long press keeps onClick from firing for the same gesture.
            return true;
        }
    }
}
