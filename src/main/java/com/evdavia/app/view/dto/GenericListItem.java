/*
 * Describes one row of a list: a label string resource, an optional drawable, and a row type that
 * is either a plain open action or a switch. Setters return this so a row can be built in one
 * chained expression. The switch state and its listener are only stored here, for whatever code
 * binds the row to read back.
 */
package com.evdavia.app.view.dto;

import android.support.annotation.DrawableRes;
import android.support.annotation.IntDef;
import android.support.annotation.StringRes;
import android.widget.CompoundButton;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class GenericListItem {

    public static final int TYPE_ITEM_ACTION_OPEN = 0;
    public static final int TYPE_ITEM_SWITCHER = 1;
    /**
     * 0 means no image; the one-argument constructor leaves it at 0.
     */
    @DrawableRes public int imgResID = 0;
    @StringRes public int itemResLabel = 0;
    /**
     * Rows are open actions unless setType is called.
     */
    @ItemType public int itemType = TYPE_ITEM_ACTION_OPEN;
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;
    private boolean isChecked;

    public GenericListItem(@StringRes int itemResLabel) {
        this.itemResLabel = itemResLabel;
    }

    public GenericListItem(@DrawableRes int imgResID, @StringRes int itemResLabel) {
        this.imgResID = imgResID;
        this.itemResLabel = itemResLabel;
    }

    public GenericListItem setType(@ItemType int itemType) {
        this.itemType = itemType;
        return this;
    }

    public GenericListItem setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        this.onCheckedChangeListener = onCheckedChangeListener;
        return this;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return onCheckedChangeListener;
    }

    /**
     * Stores the state only; it does not invoke the stored listener.
     */
    public GenericListItem setSwitchStatus(boolean isChecked) {
        this.isChecked = isChecked;
        return this;
    }

    public boolean getSwitchStatus() {
        return isChecked;
    }

    /**
     * The source-retained IntDef lets lint check that itemType values are one of the two
     * constants; it has no effect at run time.
     */
    @IntDef({TYPE_ITEM_ACTION_OPEN, TYPE_ITEM_SWITCHER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ItemType {}

}
