/*
 * Shows the documents from a Firestore query in a RecyclerView. The FirestoreAdapter base manages
 * the query results, and this class reads them by position through getSnapshot. Each bind turns
 * the snapshot into an EvdaviaDocument and hides channel documents. For other documents it fills
 * the title, share button visibility, thumbnail and background. Row taps, long presses and share
 * taps go to the OnDocumentListItemListener given to the constructor, which every bind passes to
 * the ViewHolder.
 */
package com.evdavia.app.view.adapter;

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

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.evdavia.app.EvdaviaApplication;
import com.evdavia.app.R;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;

public class FSDocumentsAdapter extends FirestoreAdapter<FSDocumentsAdapter.ViewHolder> {

    private ViewHolder holder;
    private int position;
    private OnDocumentListItemListener listener;

    public FSDocumentsAdapter(Query query, OnDocumentListItemListener listener) {
        super(query);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.evdavia_document_item, parent, false);

        return new ViewHolder(view);
    }

    public EvdaviaDocument getItem(int position) {
        // Converts the snapshot again on each call, so the caller gets a fresh EvdaviaDocument
        // rather than the one used for binding.
        return getSnapshot(position).toObject(EvdaviaDocument.class);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(getSnapshot(position), this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Payloads are ignored, so a partial update redraws the row as fully as a normal bind.
        holder.bind(getSnapshot(position), this.listener);
    }

    public interface OnDocumentListItemListener {
        void onItemClick(View view, int position, boolean longClick);
        void onPinItemListener(int position, boolean pinned);
        void onItemShareListener(int position);
        void onDocumentSelected(DocumentSnapshot document);
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        @Bind(R.id.item_thumb)
        ImageView itemThumb;
        @Bind(R.id.item_share)
        Button itemShare;
        @Bind(R.id.item_title)
        TextView itemTitle;
        @Bind(R.id.item_pinned)
        ToggleButton itemPinned;

        private OnDocumentListItemListener clickListener;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        public void bind(DocumentSnapshot snapshot, OnDocumentListItemListener listener) {
            // The pin toggle is hidden on every row, whatever the document.
            itemPinned.setVisibility(View.GONE);

            EvdaviaDocument doc = snapshot.toObject(EvdaviaDocument.class);

            // A hidden channel row still counts as an adapter position, so positions reported to
            // the listener include channels.
            if (doc.isChannel()) {
                // Because rows are recycled, the other documents make itemView visible again
                // below.
                itemView.setVisibility(View.GONE);
                return;
            }
            itemView.setVisibility(View.VISIBLE);

            EvdaviaApplication appInstance = EvdaviaApplication.getInstance();

            // A null or empty title falls back to the document code.
            if (doc.title != null && !doc.title.isEmpty()) {
                itemTitle.setText(doc.title);
            } else {
                itemTitle.setText(doc.code);
            }

            if (doc.isShareEnabled()) {
                itemShare.setVisibility(View.VISIBLE);
            } else {
                itemShare.setVisibility(View.GONE);
            }

            // Unpublished documents get the blocked placeholder and no cover is loaded for them.
            if(!doc.isPublished()) {
                itemThumb.setImageResource(R.drawable.document_blocked);
            } else {
                ViewHelper.loadDocumentThumb(appInstance, doc.coverURL, doc.modifiedAt, itemThumb);
            }

            // Both branches set a colour, so a recycled row never keeps the highlight of the
            // document it showed before.
            if (doc.isNewDocument()) {
                itemView.setBackgroundColor(itemView.getResources().getColor(R.color.new_document_color));
            } else {
                itemView.setBackgroundColor(Color.WHITE);
            }

            if (doc.getContentType() != null) {
                if (doc.getContentType().equals("webform")) {
                    //TODO: Definir cor diferente para o ícone de WebForm
                } else if (doc.getContentType().equals("map")) {
                    //TODO: Definir ícone e cor diferentes para o tipo "mapa"
                }
            }

            // The listener is replaced on every bind, so the row reports to the one passed most
            // recently.
            this.clickListener = listener;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            // The share button uses the same handler as the row; onClick tells them apart by view
            // id.
            itemShare.setOnClickListener(this);
        }

        @Override
        public void onClick(@NonNull View view) {
            // Dispatches on the clicked view's id: the pin toggle reports its checked state, share
            // reports the position, and anything else counts as a row tap.
            if (view.getId() == R.id.item_pinned) {
                clickListener.onPinItemListener(getLayoutPosition(), ((ToggleButton) view).isChecked());
            } else if(view.getId() == R.id.item_share) {
                clickListener.onItemShareListener(getLayoutPosition());
            } else {
                clickListener.onItemClick(view, getLayoutPosition(), false);
                view.setBackgroundColor(Color.WHITE);
            }
        }

        @Override
        public boolean onLongClick(@NonNull View view) {
            clickListener.onItemClick(view, getLayoutPosition(), true);
            return true;
        }
    }
}
