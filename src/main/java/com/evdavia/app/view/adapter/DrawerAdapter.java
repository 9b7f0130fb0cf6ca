/*
 * Fills a navigation drawer list with icon-and-label rows from GenericListItem entries, using a
 * row layout chosen by the caller. Each new row view stores a DrawerItemHolder in its tag, so
 * recycled views reuse the found child views instead of looking them up again.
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
import com.evdavia.app.view.dto.GenericListItem;

import java.util.ArrayList;
import java.util.List;

public class DrawerAdapter extends ArrayAdapter<GenericListItem> {

    /**
     * The constructor overwrites both initial values, so these defaults never reach getView.
     */
    private List<GenericListItem> drawerItemList = new ArrayList<>();
    private int itemLayout = R.layout.drawer_bottom_item;
    private Context context;

    public DrawerAdapter(Activity context, List<GenericListItem> drawerItemList, int layoutResID) {
        super(context, layoutResID, drawerItemList);
        this.drawerItemList = drawerItemList;
        this.itemLayout = layoutResID;
        // Stored as a Context but always an Activity, since the constructor takes one and getView
        // casts it back to get its layout inflater.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        DrawerItemHolder drawerItemHolder;
        if (view == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            drawerItemHolder = new DrawerItemHolder();

            // The layout passed in must contain item_icon and item_label views.
            view = inflater.inflate(itemLayout, parent, false);
            drawerItemHolder.itemIcon = (ImageView) view.findViewById(R.id.item_icon);
            drawerItemHolder.itemLabel = (TextView)view.findViewById(R.id.item_label);

            view.setTag(drawerItemHolder);
        } else {
            // A recycled view already carries its holder, set when it was first inflated.
            drawerItemHolder = (DrawerItemHolder)view.getTag();
        }

        GenericListItem drawerItem = drawerItemList.get(position);

        // Every row resets both icon and label, so a recycled view shows nothing of its previous
        // item.
        drawerItemHolder.itemIcon.setImageResource(drawerItem.imgResID);
        drawerItemHolder.itemLabel.setText(drawerItem.itemResLabel);

        return view;
    }

    static class DrawerItemHolder {
        TextView itemLabel;
        ImageView itemIcon;
    }
}
