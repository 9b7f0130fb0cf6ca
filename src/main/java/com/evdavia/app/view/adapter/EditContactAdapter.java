/*
 * Fills a ListView with editable contact rows, pairing each label from edit_contact_labels with
 * the value at the same index of data in a contact_edit_item row. The row count follows the labels
 * array, so data needs at least that many entries.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evdavia.app.R;

public class EditContactAdapter extends BaseAdapter {

    private String[] labels;
    private String[] data;
    private Context context;

    public EditContactAdapter(Context context, String[] data) {
        this.context = context;
        this.labels = context.getResources().getStringArray(R.array.edit_contact_labels);
        this.data = data;
    }

    @Override
    public int getCount() {
        return labels.length;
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
        View view;
        if (convertView == null) {
            // Inflates only when ListView has no view to recycle; otherwise the old row is reused
            // and both texts are overwritten.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.contact_edit_item, parent, false);
        } else {
            view = convertView;
        }

        TextView textLabel = (TextView) view.findViewById(R.id.text_label);
        // The cast requires an EditText under text_value in the layout; only setText is used on
        // it.
        TextView textValue = (EditText) view.findViewById(R.id.text_value);

        textLabel.setText(labels[position]);
        // Each bind sets the value from data again, so a reused row shows data[position].
        textValue.setText(data[position]);

        return view;
    }
}
