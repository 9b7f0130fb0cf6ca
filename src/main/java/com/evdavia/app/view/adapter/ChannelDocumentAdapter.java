/*
 * Lists a channel's documents in a RecyclerView, each row with a thumbnail and a title. The list
 * is null, giving zero rows, until loadDocuments supplies one. Taps reach the owner through one
 * OnDocumentListItemListener, which each ViewHolder captures when it is created, so
 * setDocumentListItemListener has to come before rows are built. A short tap also paints the row
 * white after notifying the listener, and unpublished documents show a blocked image instead of
 * their cover.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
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
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;

public class ChannelDocumentAdapter extends RecyclerView.Adapter<ChannelDocumentAdapter.ViewHolder> {
    private List<EvdaviaDocument> mcvDocs;
    private OnDocumentListItemListener listener;

    public interface OnDocumentListItemListener {
        void onItemClick(View view, int position, boolean longClick);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView itemThumb;
        public TextView itemTitle;
        private OnDocumentListItemListener clickListener;

        public ViewHolder(View itemView, OnDocumentListItemListener clickListener) {
            super(itemView);

            this.itemThumb = (ImageView) itemView.findViewById(R.id.item_thumb);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);

            // Captured once; a listener set later reaches only holders created after that call.
            this.clickListener = clickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(@NonNull View view) {
            // The listener runs first, then the row background is set to white.
            this.clickListener.onItemClick(view, getLayoutPosition(), false);
            view.setBackgroundColor(Color.WHITE);
        }

        @Override
        public boolean onLongClick(@NonNull View view) {
            // Returning true consumes the long press so no short click follows.
            this.clickListener.onItemClick(view, getLayoutPosition(), true);
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return this.mcvDocs == null ? 0 : this.mcvDocs.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.channel_document_item, viewGroup, false);

        return new ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // The application instance serves as the context for the thumbnail loader.
        EvdaviaApplication mcvApp = EvdaviaApplication.getInstance();
        EvdaviaDocument mcvDoc = this.mcvDocs.get(i);

        // Falls back to the code when the title is null or empty, e.g. title "" and code "A12"
        // shows "A12".
        if (mcvDoc.title != null && !mcvDoc.title.isEmpty()) {
            viewHolder.itemTitle.setText(mcvDoc.title);
        }else {
            viewHolder.itemTitle.setText(mcvDoc.code);
        }

        // Unpublished documents never load their cover; published ones pass cover URL and
        // modifiedAt to ViewHelper.loadDocumentThumb.
        if(!mcvDoc.isPublished()){
            viewHolder.itemThumb.setImageResource(R.drawable.document_blocked);
        }else{
            ViewHelper.loadDocumentThumb(mcvApp, mcvDoc.coverURL, mcvDoc.modifiedAt, viewHolder.itemThumb);
        }
    }

    /**
     * Swaps the list reference and refreshes all rows; null shows an empty list.
     */
    public void loadDocuments(List<EvdaviaDocument> mcvDocs) {
        this.mcvDocs = mcvDocs;
        this.notifyDataSetChanged();
    }

    public void setDocumentListItemListener(OnDocumentListItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not follow a document if the list is reordered.
        return position;
    }
}
