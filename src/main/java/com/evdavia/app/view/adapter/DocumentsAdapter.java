/*
 * Shows documents in a RecyclerView, each row with a thumbnail, a title, a pin toggle and a share
 * button, and hands row, pin and share taps to one OnDocumentListItemListener. Rows are drawn from
 * the EvdaviaViewDocument list given to loadDocuments, while getItem fetches the stored
 * EvdaviaDocument from the database by that row's code through a Sprinkles query. Binding picks
 * what each row shows: the code when the title is empty, the share button only when sharing is
 * enabled, a blocked image for unpublished documents and a highlight colour for new ones. Each
 * ViewHolder captures the listener when it is created, so it must be set before rows are built.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.helpers.Queries;
import com.evdavia.app.model.EvdaviaDocument;
import com.evdavia.app.view.dto.EvdaviaViewDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;

import se.emilsjolander.sprinkles.Query;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {
    private List<EvdaviaViewDocument> mcvDocs;
    private OnDocumentListItemListener listener;

    /**
     * Row taps come with a long-press flag, share taps with the position only, pin taps with the
     * toggle's new checked state.
     */
    public interface OnDocumentListItemListener {
        void onItemClick(View view, int position, boolean longClick);
        void onItemShareListener(int position);
        void onPinItemListener(int position, boolean isChecked);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView itemThumb;
        public TextView itemTitle;
        public TextView itemCategory;
        public ToggleButton itemPinned;
        public Button itemShare;

        private OnDocumentListItemListener clickListener;

        public ViewHolder(View itemView, OnDocumentListItemListener clickListener) {
            super(itemView);

            this.itemThumb = (ImageView) itemView.findViewById(R.id.item_thumb);
            this.itemTitle = (TextView) itemView.findViewById(R.id.item_title);
            this.itemPinned = (ToggleButton) itemView.findViewById(R.id.item_pinned);
            this.itemShare = (Button) itemView.findViewById(R.id.item_share);

            this.clickListener = clickListener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            // The pin toggle and share button use this holder as their click listener too, so
            // onClick tells them apart by view id.
            itemPinned.setOnClickListener(this);
            itemShare.setOnClickListener(this);
        }

        @Override
        public void onClick(@NonNull View view) {
            // ToggleButton flips its state before calling the listener, so isChecked() is the
            // state after the tap.
            if(view.getId() == R.id.item_pinned) {
                this.clickListener.onPinItemListener(getLayoutPosition(), ((ToggleButton)view).isChecked());
            }else if(view.getId() == R.id.item_share) {
                this.clickListener.onItemShareListener(getLayoutPosition());
            }else {
                this.clickListener.onItemClick(view, getLayoutPosition(), false);
                // After a row tap the background turns white, clearing the new-document highlight;
                // a later rebind sets it again from isNewDocument().
                view.setBackgroundColor(Color.WHITE);
            }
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

    /**
     * Looks up the stored document by the row's code with a Sprinkles query on the calling thread;
     * returns null when the code is null.
     */
    public EvdaviaDocument getItem(int position) {
        EvdaviaDocument mcvDoc = null;

        String documentCode = this.mcvDocs.get(position).code;
        if (documentCode != null && this.mcvDocs != null) {
            mcvDoc = Query.one(EvdaviaDocument.class, Queries.getDocumentsByCode, documentCode).get();
        }

        return mcvDoc;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.evdavia_document_item, viewGroup, false);

        return new ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        EvdaviaApplication mcvApp = EvdaviaApplication.getInstance();
        EvdaviaViewDocument mcvDoc = this.mcvDocs.get(i);

        if (mcvDoc.title != null && !mcvDoc.title.isEmpty()) {
            viewHolder.itemTitle.setText(mcvDoc.title);
        }else {
            viewHolder.itemTitle.setText(mcvDoc.code);
        }

        // The pin toggle is always hidden here; INVISIBLE still keeps its space in the layout,
        // unlike GONE on the share button below.
        viewHolder.itemPinned.setVisibility(View.INVISIBLE);
        if (mcvDoc.isShareEnabled()){
            viewHolder.itemShare.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the share button from the layout entirely when sharing is off.
            viewHolder.itemShare.setVisibility(View.GONE);
        }

        if(!mcvDoc.isPublished()){
            viewHolder.itemThumb.setImageResource(R.drawable.document_blocked);
        }else {
            ViewHelper.loadDocumentThumb(mcvApp, mcvDoc.coverURL, mcvDoc.modifiedAt, viewHolder.itemThumb);
        }
        // Both branches set the background so a recycled row never keeps the colour of its
        // previous document.
        if (mcvDoc.isNewDocument()){
            viewHolder.itemView.setBackgroundColor(viewHolder.itemView.getResources().getColor(R.color.new_document_color));
        }else {
            viewHolder.itemView.setBackgroundColor(Color.WHITE);
        }

    }

    /**
     * Swaps the list reference and refreshes all rows; null shows an empty list.
     */
    public void loadDocuments(List<EvdaviaViewDocument> mcvDocs) {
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
