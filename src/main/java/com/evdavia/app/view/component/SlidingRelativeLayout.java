/*
 * Shifts a RelativeLayout horizontally by a fraction of its own width, setting translationX to
 * width × fraction. Before layout the width is still 0, so setXFraction defers through a one-shot
 * pre-draw listener. That listener reapplies the most recently stored fraction once the view is
 * about to draw.
 */
package com.evdavia.app.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class SlidingRelativeLayout extends RelativeLayout {

    /**
     * Last requested fraction; the deferred listener reads it, so only the newest value is
     * applied.
     */
    private float xFraction = 0;

    private ViewTreeObserver.OnPreDrawListener preDrawListener = null;

    public SlidingRelativeLayout(Context context) {
        super(context);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setXFraction(float xFraction) {
        this.xFraction = xFraction;

        final int width = getWidth();
        if (width == 0) {
            // At most one listener is pending, so repeated calls while the width is 0 only update
            // xFraction.
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // Removed and cleared before reapplying so it fires once; if width is
                        // still 0, setXFraction registers a new one.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        preDrawListener = null;
                        setXFraction(SlidingRelativeLayout.this.xFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            // For example, a width of 400 with a fraction of -1 gives -400, one full width to the
            // left, and a fraction of 0.5 gives 200.
            setTranslationX(getWidth() * xFraction);
        }
    }

    public float getXFraction() {
        return xFraction;
    }
}
