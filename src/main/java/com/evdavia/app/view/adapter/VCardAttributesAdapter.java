/*
 * Feeds a list view from a VCardAttribute list kept by reference, so changes the caller makes to
 * that list show once the view refreshes. Each row reuses the recycled view when given one,
 * otherwise inflates vcard_attribute_item, then puts the attribute's key in the label and its
 * value in the value field.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.model.VCardAttribute;

import java.util.List;

/**
 * The fields of a scanned contact card, one label/value row each; the label is the attribute's
 * key as already mapped to a readable name by the dialog.
 */
public class VCardAttributesAdapter extends BaseAdapter {

    private final Context context;
    private final List<VCardAttribute> attributes;

    public VCardAttributesAdapter(Context context, List<VCardAttribute> attributes) {
        this.context = context;
        this.attributes = attributes;
    }

    @Override
    public int getCount() {
        return attributes.size();
    }

    @Override
    public VCardAttribute getItem(int position) {
        return attributes.get(position);
    }

    /**
     * Ids are just positions, so they do not follow an attribute if the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already has both text views; only their text is replaced below.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.vcard_attribute_item, parent, false);

        TextView label = (TextView) view.findViewById(R.id.vcard_attribute_label);
        TextView value = (TextView) view.findViewById(R.id.vcard_attribute_value);

        VCardAttribute attribute = attributes.get(position);
        label.setText(attribute.getKey());
        value.setText(attribute.getValue());
        return view;
    }
}
