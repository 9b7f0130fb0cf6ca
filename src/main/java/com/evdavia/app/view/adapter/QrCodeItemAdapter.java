/*
 * Lists captured QR codes, each with an icon picked from the item's type and its title. load
 * copies the given items into a fresh list and refreshes every row. Row taps and share button taps
 * report the row position to the listener held when each ViewHolder was created.
 * setDocumentListItemListener therefore reaches only rows created after it is called.
 */
package com.evdavia.app.view.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.model.QrCodeItem;

import java.util.ArrayList;
import java.util.List;

public class QrCodeItemAdapter extends RecyclerView.Adapter<QrCodeItemAdapter.ViewHolder> {

    private List<QrCodeItem> mQrCodes;
    private OnDocumentListItemListener listener;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.captured_qr_code_item, parent, false);

        return new ViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QrCodeItem item = mQrCodes.get(position);
        // Type "VCARD" gives the contact icon and "URL" the link icon. Any other type keeps the
        // document icon. The match is case-sensitive and calls equals on getType, so the type must
        // not be null.
        int drawable = R.drawable.ic_document;
        if(item.getType().equals("VCARD")){
            drawable = R.drawable.ic_contact;
        }else if(item.getType().equals("URL")){
            drawable = R.drawable.ic_link;
        }
        holder.imgThumb.setImageResource(drawable);
        holder.itemTitle.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return mQrCodes != null ? mQrCodes.size() : 0;
    }

    public QrCodeItem getItemAt(int position){
        return mQrCodes.get(position);
    }

    public void load(List<QrCodeItem> items){
        synchronized (this){
            // Copying the items means later changes to the caller's list do not reach the rows
            // until load is called again. A null argument makes addAll throw.
            mQrCodes = new ArrayList<>();
            mQrCodes.addAll(items);
            notifyDataSetChanged();
        }
    }

    public interface OnDocumentListItemListener {
        void onItemClick(View view, int position, boolean longClick);
        void onItemShareListener(int position);
    }

    public void setDocumentListItemListener(OnDocumentListItemListener listener) {
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and change with every load.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imgThumb;
        TextView itemTitle;
        Button btnShare;

        private OnDocumentListItemListener clickListener;

        public ViewHolder(View item, OnDocumentListItemListener clickListener) {
            super(item);
            imgThumb = item.findViewById(R.id.item_thumb);
            itemTitle = item.findViewById(R.id.item_title);
            btnShare = item.findViewById(R.id.btn_share);
            this.clickListener = clickListener;
            item.setOnClickListener(this);
            // The row and its share button share one handler, which tells them apart by view id.
            btnShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_share) {
                clickListener.onItemShareListener(getLayoutPosition());
            } else {
                // A row tap is always reported as a short click, because no long-click handler is
                // registered.
                clickListener.onItemClick(v, getLayoutPosition(), false);
            }
        }
    }
}
