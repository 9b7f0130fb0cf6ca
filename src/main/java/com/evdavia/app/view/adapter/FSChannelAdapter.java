/*
 * Shows a fixed list of channel documents, each row a thumbnail and title, with the list given
 * once to the constructor. The constructor's Context supplies the inflater and is also used for
 * thumbnail loading in bind. A tap passes the row's EvdaviaDocument to AdapterClickListener. The
 * click handler reads the adapter's listener field at tap time, so setListener also works when
 * called after rows are bound.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.newmodel.EvdaviaDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.ArrayList;
import java.util.Objects;

public class FSChannelAdapter extends RecyclerView.Adapter<FSChannelAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * The constructor's list is held by reference. If it is null, getItemCount reports zero rows.
     */
    private ArrayList<EvdaviaDocument> mcvDocs;

    private AdapterClickListener listener;

    public FSChannelAdapter(Context context, ArrayList<EvdaviaDocument> docs) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mcvDocs = docs;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.channel_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FSChannelAdapter.ViewHolder holder, int position) {
        holder.bind(mcvDocs.get(position));
    }

    @Override
    public int getItemCount() {
        return (mcvDocs == null ? 0 : mcvDocs.size());
    }

    public void setListener(AdapterClickListener listener) {
        this.listener = listener;
    }

    /**
     * A non-static inner class, so bind can use the adapter's mContext and listener fields.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.image_channel);
            textView = itemView.findViewById(R.id.text_channel_title);
        }

        public void bind(EvdaviaDocument document) {

            // requireNonNull throws for a null document before any view is touched.
            ViewHelper.loadDocumentThumb(mContext, Objects.requireNonNull(document).coverURL, document.modifiedAt, imageView);
            textView.setText(document.title);
            // Each bind sets a new click handler on the recycled row, replacing the one for the
            // row's previous document.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClickListener(document);
                }
            });
        }
    }

    public interface AdapterClickListener {
        void onItemClickListener(EvdaviaDocument document);
    }
}
