/*
 * Toolbar that hides every added child except the ActionMenuView, whose width depends on the
 * stored actions count. setActionsCount must run before the menu view is added, since the width is
 * fixed in addView.
 */
package com.evdavia.app.view.component;

import android.content.Context;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SplitToolbar extends Toolbar {

    private int mActionsCount;

    public SplitToolbar(Context context) {
        super(context);
    }

    public SplitToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplitToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (child instanceof ActionMenuView) {
            // Exactly one action wraps its content; any other count, including the default 0,
            // stretches the menu across the toolbar.
            if (mActionsCount == 1) {
                params.width = LayoutParams.WRAP_CONTENT;
            } else {
                params.width = LayoutParams.MATCH_PARENT;
            }
        } else {
            // Other children, such as a title view, are kept but set GONE.
            child.setVisibility(View.GONE);
        }
        super.addView(child, params);
    }

    public void setActionsCount(int mActionsCount) {
        this.mActionsCount = mActionsCount;
    }
}
