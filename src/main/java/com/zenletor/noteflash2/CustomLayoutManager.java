/*
 * Provides a linear list layout whose smooth scrolling runs at a fixed, density-adjusted speed.
 * Each smoothScrollToPosition call creates a new LinearSmoothScroller aimed at the target
 * position, and that scroller's per-pixel time comes from MILLISECONDS_PER_INCH. Ordinary and
 * instant scrolling work as in LinearLayoutManager.
 */
package com.zenletor.noteflash2;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CustomLayoutManager extends LinearLayoutManager {

    /**
     * Time a smooth scroll spends per inch of screen distance.
     */
    private static final float MILLISECONDS_PER_INCH = 100f;

    public CustomLayoutManager(Context context) {

        super(context);
    }

    public CustomLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CustomLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return super.computeScrollVectorForPosition(targetPosition);
            }

            //This controls the speed of smoothScroll
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Returns milliseconds per pixel: at 480 dpi this is 100 / 480, about 0.208 ms, so
                // 1000 pixels take roughly 208 ms.
                return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
            }
        };

        smoothScroller.setTargetPosition(position);
        // Each call starts a new scroller toward the requested position.
        startSmoothScroll(smoothScroller);
    }
}
