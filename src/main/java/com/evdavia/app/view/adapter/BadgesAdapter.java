/*
 * Shows a list of badges in a RecyclerView, each row an icon loaded with Glide plus a title, and a
 * tap on a row passes that badge's URL to HelperFunctions.handleUrl. The adapter keeps only the
 * Badges object and calls getBadges() again on every count and bind rather than caching a list, so
 * changes show once the RecyclerView is told to refresh.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evdavia.app.R;
import com.evdavia.app.helpers.HelperFunctions;
import com.evdavia.app.model.Badges;
import com.evdavia.app.network.dto.BadgeData;

public class BadgesAdapter extends RecyclerView.Adapter<BadgesAdapter.ViewHolder> {

    private final Badges badges;

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView ivBadge;
        private final TextView tvBadge;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivBadge = (ImageView) itemView.findViewById(R.id.iv_badge);
            tvBadge = (TextView) itemView.findViewById(R.id.tv_badge);
        }

        /**
         * Runs on every bind, including rebinds of recycled holders, so the click listener is
         * replaced each time and always opens the badge now shown. DiskCacheStrategy.NONE keeps
         * Glide from storing the icon on disk.
         */
        public void bindView(BadgeData badge) {
            Glide.with(itemView.getContext())
                    .load(badge.getIconUrl())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(this.ivBadge);

            tvBadge.setText(badge.getTitle());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HelperFunctions.handleUrl(itemView.getContext(), badge.getUrl());
                }
            });
        }
    }


    public BadgesAdapter(Badges badges) {
        this.badges = badges;
    }

    @NonNull
    @Override
    public BadgesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.contact_badge_item, parent, false);

        return new BadgesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BadgesAdapter.ViewHolder holder, int position) {
        // position must be below getItemCount(), which reads the same list.
        BadgeData badge = badges.getBadges().get(position);
        holder.bindView(badge);
    }

    @Override
    public int getItemCount() {
        // No null check here; ContactAdapter only builds this adapter for its badge row, which
        // exists only when getBadges() is non-null and non-empty.
        return badges.getBadges().size();
    }
}
