/*
 * Fills a ListView with contact rows, pairing each label from the contact_labels resource with the
 * value at the same index in data. When a Badges object with at least one badge is given, one
 * extra last row holds a RecyclerView of badges driven by BadgesAdapter. getItemViewType decides
 * which row is the badge row and getView hands it to the matching binder. The row count follows
 * the labels array, so data needs at least as many entries as there are labels.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.model.Badges;

public class ContactAdapter extends BaseAdapter {

    /**
     * ListView requires view type ids from 0 to getViewTypeCount() - 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_BADGES = 1;

    private String[] labels;
    private String[] data;
    private Context context;
    private final Badges badges;

    public ContactAdapter(Context context, String[] data) {
        this.context = context;
        this.labels = context.getResources().getStringArray(R.array.contact_labels);
        this.data = data;
        // Without badges hasBadges() is false and no badge row is added.
        this.badges = null;
    }

    public ContactAdapter(Context context, String[] data, Badges badges) {
        this.context = context;
        this.labels = context.getResources().getStringArray(R.array.contact_labels);
        this.data = data;
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // One extra row for badges: with 5 labels and badges present the count is 6.
        return hasBadges() ? labels.length + 1 : labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        int rowType = getItemViewType(position);

        View view;

        switch (rowType) {
            case TYPE_BADGES:
                view = bindBadgeView(convertView, parent);
                break;

            case TYPE_ITEM:
            default:
                view = bindItemView(position, convertView, parent);
                break;
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // The badge row is the last one: with 5 labels the count is 6, so position 5 gets
        // TYPE_BADGES and positions 0 to 4 get TYPE_ITEM.
        if (hasBadges() && getCount() == position + 1) {
            return TYPE_BADGES;
        }

        return TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Two types so ListView only hands a recycled view to a row of the same kind.
        return 2;
    }

    private View bindItemView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.contact_item, parent, false);
        } else {
            view = convertView;
        }

        TextView textLabel = (TextView) view.findViewById(R.id.text_label);
        TextView textValue = (TextView) view.findViewById(R.id.text_value);

        textLabel.setText(labels[position]);
        // data is indexed by the label position, so it must be at least as long as labels.
        textValue.setText(data[position]);

        return view;
    }

    private View bindBadgeView(View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.contact_badge_list, parent, false);
        } else {
            view = convertView;
        }

        RecyclerView rvBadges = (RecyclerView) view.findViewById(R.id.rv_badges);
        // A new BadgesAdapter is set on every getView for the badge row, so the row reflects the
        // current badges whenever it is shown.
        rvBadges.setAdapter(new BadgesAdapter(badges));

        return view;
    }

    /**
     * True only for a non-null Badges, a non-null list and at least one badge; only then does the
     * extra row appear.
     */
    private Boolean hasBadges() {
        return badges != null
                && badges.getBadges() != null
                && badges.getBadges().size() > 0;
    }
}
