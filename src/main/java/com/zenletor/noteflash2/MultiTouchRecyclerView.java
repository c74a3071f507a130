/*
 * A RecyclerView whose vertical scrolling can be switched off at runtime; it starts enabled. While
 * scrolling is off, it reports a vertical scroll range of zero and returns false from touch
 * interception, so it does not take gestures away from its child views.
 */
package com.zenletor.noteflash2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

public class MultiTouchRecyclerView extends RecyclerView {
    private boolean verticleScrollingEnabled = true;
    public MultiTouchRecyclerView(Context context) {
        super(context);
    }

    public MultiTouchRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiTouchRecyclerView(Context context, AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Takes effect at the next scroll-range query or touch-interception check.
     */
    public void enableVersticleScroll(boolean isEnable) {
        verticleScrollingEnabled = isEnable;
    }

    public boolean isVerticleScrollingEnabled() {
        return verticleScrollingEnabled;
    }

    @Override
    public int computeVerticalScrollRange() {
        if (isVerticleScrollingEnabled()) {
            return super.computeVerticalScrollRange();
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (isVerticleScrollingEnabled()) {
            return super.onInterceptTouchEvent(e);
        }
        return false;
    }
}
