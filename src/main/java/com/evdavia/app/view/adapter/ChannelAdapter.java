/*
 * Pages through channels in a ViewPager, each page showing a cover thumbnail and a title and
 * taking 70% of the pager's width. Tapping a page opens ChannelActivity with the channel's code
 * and title as extras when an internet connection is available, and otherwise shows a long toast.
 * instantiateItem builds a page, adds it to the container and returns the view itself as the page
 * key; isViewFromObject and destroyItem both rely on that key being the page's LinearLayout root.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdavia.app.R;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.view.activity.ChannelActivity;
import com.evdavia.app.view.dto.EvdaviaViewDocument;
import com.evdavia.app.view.util.ViewHelper;

import java.util.List;

public class ChannelAdapter extends PagerAdapter {
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private List<EvdaviaViewDocument> mcvDocs;

    public ChannelAdapter(Context context, List<EvdaviaViewDocument> mcvDocs) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mcvDocs = mcvDocs;
    }

    @Override
    public int getCount() {
        return this.mcvDocs == null ? 0 : this.mcvDocs.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page is 0.7 of the pager width: with a 1000 px pager a page is 700 px wide, leaving
        // room for part of the next page.
        return 0.7f;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the page view, so an identity check is enough;
        // the cast assumes channel_item's root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the container explicitly below and
        // then returned.
        View itemView = this.mLayoutInflater.inflate(R.layout.channel_item, container, false);

        ImageView image = (ImageView) itemView.findViewById(R.id.image_channel);
        TextView text = (TextView) itemView.findViewById(R.id.text_channel_title);

        EvdaviaViewDocument mcvDoc = this.mcvDocs.get(position);

        ViewHelper.loadDocumentThumb(mContext, mcvDoc.coverURL, mcvDoc.modifiedAt, image);
        text.setText(mcvDoc.title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (HelperFunctions.isInternetConnectionAvailable()) {
                    // The document is read again at tap time from the captured position, so the
                    // tap uses whatever sits at that index then.
                    EvdaviaViewDocument mcvDoc = mcvDocs.get(position);
                    Intent intent = new Intent(mContext, ChannelActivity.class);

                    // The channel travels to ChannelActivity under these two extra keys.
                    intent.putExtra("EVDAVIA_CHANNEL_CODE", mcvDoc.code);
                    intent.putExtra("EVDAVIA_CHANNEL_TITLE", mcvDoc.title);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, R.string.no_network_connection, Toast.LENGTH_LONG).show();
                }
            }
        });

        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the same view that instantiateItem added.
        container.removeView((LinearLayout) object);
    }
}
