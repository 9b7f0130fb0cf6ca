/*
 * Feeds a list-style drawer with one label per channel document. It reuses row views: when a row
 * is first inflated, its found views go into a DrawerItemHolder stored as the view's tag, and
 * recycled views read that tag back. The label shows the document title; the icon view is looked
 * up but not filled.
 */
package com.evdavia.app.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavia.app.R;
import com.evdavia.app.newmodel.EvdaviaDocument;

import java.util.ArrayList;
import java.util.List;

public class FSChannelDrawerAdapter extends ArrayAdapter<EvdaviaDocument> {

    static class DrawerItemHolder{
        ImageView itemIcon;
        TextView itemLabel;
    }

    private Context context;
    private int itemLayout = R.layout.drawer_bottom_item;
    private List<EvdaviaDocument> drawerItemList = new ArrayList<>();

    /**
     * context must be an Activity, because getView casts it to get the layout inflater. The layout
     * passed in needs item_icon and item_label ids.
     */
    public FSChannelDrawerAdapter(Activity context, List<EvdaviaDocument> items, int itemLayout){
        super(context, itemLayout, items);

        this.drawerItemList = items;
        this.itemLayout = itemLayout;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        DrawerItemHolder drawerHolder;
        View view = convertView;

        // A null convertView means there is no recycled row, so a new one is inflated and tagged.
        if(view == null){
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerHolder = new DrawerItemHolder();

            view = inflater.inflate(itemLayout, parent, false);
            drawerHolder.itemIcon = view.findViewById(R.id.item_icon);
            drawerHolder.itemLabel = view.findViewById(R.id.item_label);

            view.setTag(drawerHolder);
        }else{
            // The tag set at inflation gives back the views without another findViewById.
            drawerHolder = (DrawerItemHolder) view.getTag();
        }

        // Reads from the same list reference that was handed to the ArrayAdapter constructor.
        EvdaviaDocument dItem = this.drawerItemList.get(position);

        //No images for now

        drawerHolder.itemLabel.setText(dItem.getTitle());

        return view;
    }
}
