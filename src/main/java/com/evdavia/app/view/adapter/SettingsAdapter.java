package com.evdavia.app.view.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.view.dto.GenericListItem;

import java.util.List;

/**
 * Rows of the settings list. A TYPE_ITEM_SWITCHER item shows its label with a switch set from
 * getSwitchStatus() that reports changes to the item's listener; any other item shows its icon
 * (none when imgResID is 0) and label, and is handled by the list's item click.
 */
public class SettingsAdapter extends BaseAdapter {

    private final Context context;
    private final List<GenericListItem> items;

    public SettingsAdapter(Context context, List<GenericListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GenericListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).itemType == GenericListItem.TYPE_ITEM_SWITCHER ? 1 : 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Switch rows are changed through their switch, not by clicking the row.
        return items.get(position).itemType != GenericListItem.TYPE_ITEM_SWITCHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GenericListItem item = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(context);

        if (item.itemType == GenericListItem.TYPE_ITEM_SWITCHER) {
            View view = convertView != null ? convertView
                    : inflater.inflate(R.layout.settings_switch_item, parent, false);
            TextView label = (TextView) view.findViewById(R.id.settings_item_label);
            SwitchCompat switcher = (SwitchCompat) view.findViewById(R.id.settings_item_switch);

            label.setText(item.itemResLabel);
            // The stored state is applied before the listener is attached, so binding a row does
            // not report a change.
            switcher.setOnCheckedChangeListener(null);
            switcher.setChecked(item.getSwitchStatus());
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setSwitchStatus(isChecked);
                    if (item.getOnCheckedChangeListener() != null) {
                        item.getOnCheckedChangeListener().onCheckedChanged(buttonView, isChecked);
                    }
                }
            });
            return view;
        }

        View view = convertView != null ? convertView
                : inflater.inflate(R.layout.settings_item, parent, false);
        ImageView icon = (ImageView) view.findViewById(R.id.settings_item_icon);
        TextView label = (TextView) view.findViewById(R.id.settings_item_label);

        if (item.imgResID != 0) {
            icon.setImageResource(item.imgResID);
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
        }
        label.setText(item.itemResLabel);
        return view;
    }
}
