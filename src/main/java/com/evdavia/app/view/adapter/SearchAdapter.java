/*
 * Shows search suggestions from a Cursor in simple one-line list rows. Each row's text comes from
 * the items list at the cursor's current position, not from cursor columns. The list must
 * therefore follow the cursor's row order and hold at least as many entries as the cursor has
 * rows.
 */
package com.evdavia.app.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.evdavia.app.model.EvdaviaDocument;

import java.util.List;

public class SearchAdapter extends CursorAdapter {
    private List<EvdaviaDocument> items;
    private TextView text;
    public SearchAdapter(Context context, Cursor cursor, List<EvdaviaDocument> items) {
        // The false argument turns off automatic requery of the cursor.
        super(context, cursor, false);
        this.items=items;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        text = (TextView) view.findViewById(android.R.id.text1);
        // cursor.getPosition() is used as the index into items, tying row n to the n-th document.
        text.setText(items.get(cursor.getPosition()).title);
    }
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        text= (TextView) view.findViewById(android.R.id.text1);
        return view;
    }
}
